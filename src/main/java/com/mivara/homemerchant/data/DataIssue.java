/*
 * Describes something being published: an issue_type string plus fields for tags, activity, title
 * and topic, or for an order and its progress. Each of the three static factories fills one subset
 * of the fields and leaves the rest null. Readers should therefore check issue_type before relying
 * on any other field. The class is serializable, so it can be passed whole between screens.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;

/**
 * @发布的对象
 */
public class DataIssue implements Serializable {
    /**
     * None of these strings is referenced inside the class, and setIssue_type accepts any string,
     * not only these.
     */
    public static final String ISSUE_TYPE = "issue_type";
    public static final String HOMEREC_TYPE = "homerec_type";
    public static final String MY_BILL_TYPE = "my_bill_type";
    public static final String DYNAMIC_TYPE = "dynamic_type";
    public static final String TOPIC_TYPE = "topic_type";
    public static final String HOTPOINT_TYPE = "hotpoint_type";
    public static final String CASE_LIVE_TYPE = "case_live_type";
    private String issue_type;
    private String order_id;
    private String order_progress;
    private String order_progress_id;
    private String order_type;
    private String activity;
    private String title;
    private String tags;
    private String tags_title;
    private String topic_id;
    public String getActivity() {
        return activity;
    }

    public String getIssue_type() {
        return issue_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_progress() {
        return order_progress;
    }

    public String getOrder_progress_id() {
        return order_progress_id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getTags() {
        return tags;
    }

    public String getTags_title() {
        return tags_title;
    }

    public String getTitle() {
        return title;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setIssue_type(String issue_type) {
        this.issue_type = issue_type;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_progress(String order_progress) {
        this.order_progress = order_progress;
    }

    public void setOrder_progress_id(String order_progress_id) {
        this.order_progress_id = order_progress_id;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTags_title(String tags_title) {
        this.tags_title = tags_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    /**
     * Argument order differs from the field order: tags, activity, title, issue_type, tags_title.
     * Order and topic fields stay null.
     */
    public static DataIssue newIssueDynamic(String tags,String activity,String title,String issue_type,String tags_title){
        DataIssue dataIssue = new DataIssue();
        dataIssue.setTags(tags);
        dataIssue.setTags_title(tags_title);
        dataIssue.setActivity(activity);
        dataIssue.setTitle(title);
        dataIssue.setIssue_type(issue_type);
        return dataIssue;
    }

    /**
     * Fills only the type and the four order fields. Tags, title, activity and topic_id stay null.
     */
    public static DataIssue newBill(String issue_type,String order_id,String order_progress,String order_progress_id,String order_type){
        DataIssue dataIssue = new DataIssue();
        dataIssue.setIssue_type(issue_type);
        dataIssue.setOrder_id(order_id);
        dataIssue.setOrder_progress(order_progress);
        dataIssue.setOrder_progress_id(order_progress_id);
        dataIssue.setOrder_type(order_type);
        return dataIssue;
    }

    /**
     * Sets just three fields. Every other getter returns null for an issue built this way.
     */
    public static DataIssue newIssue(String issue_type,String tags_title,String topic_id){
        DataIssue dataIssue = new DataIssue();
        dataIssue.setIssue_type(issue_type);
        dataIssue.setTags_title(tags_title);
        dataIssue.setTopic_id(topic_id);
        return dataIssue;
    }

    /**
     * Changing this value breaks reading instances serialized with the current one.
     */
    private static final long serialVersionUID = -3719095583743641056L;
}
