/*
 * Holds one record whose fields mirror the keys in the sample payload below, as a Serializable
 * bean. Values are kept as given: every getter returns the stored field and every setter
 * overwrites it, with no parsing, checks or derived values, and equals is not overridden, so two
 * instances compare by identity.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;

/**
 * "id": "1",//编号
 "title": "生如夏花",//故事标题
 "cover_img": "2014\/10\/1421993393008.jpg",//封面图
 "before_img": "2014\/10\/1421993393008.jpg",//改造前的前后角度图
 "create_time": "102033",//创建时间
 "update_time": "12231231",//最后一次修改时间
 "design_order_id": 3232,//硬装设计关联的订单ID
 "des_order_progress": "10",//硬装设计状态
 "des_order_price": 3000,//硬装设计金额
 "dep_order_progress": "10",//硬装施工状态
 "deploy_order_id": 3000,//硬装施工关联的订单ID
 "dep_order_price": 3000,//硬装施工金额
 "is_hot": 1,//标识是否推荐到首页
 "is_deleted": 0,//标识是否被回收
 "is_published": 1,//标识是否被发表
 "status": 1,//状态
 "order_imgs": 10,//关联的订单内拥有的图片总数
 */
public class PrototypeData implements Serializable {

    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4979278258755269554L;
    /**
     * The price, progress and id fields are Strings here, although the sample shows some of them
     * as numbers, so callers must parse them before doing arithmetic or numeric comparison.
     */
    private String des_order_price, dep_order_progress, dep_order_price, create_time;
    private String is_published, deploy_order_id, before_img, des_order_progress, title;
    private String update_time, design_order_id, cover_img, is_deleted, is_hot;

    private String id, status;
    /**
     * order_imgs is the only int field, so an unset count reads as 0 rather than null.
     */
    private int order_imgs;


    /**
     * Prices come back exactly as set, with no formatting or currency handling.
     */
    public String getDes_order_price() {
        return des_order_price;
    }

    public void setDes_order_price(String des_order_price) {
        this.des_order_price = des_order_price;
    }

    public String getDep_order_progress() {
        return dep_order_progress;
    }

    public void setDep_order_progress(String dep_order_progress) {
        this.dep_order_progress = dep_order_progress;
    }

    public String getDep_order_price() {
        return dep_order_price;
    }

    public void setDep_order_price(String dep_order_price) {
        this.dep_order_price = dep_order_price;
    }

    /**
     * create_time and update_time are kept as raw text; unlike ProjectData, this class has no
     * helper that trims them to a date.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getIs_published() {
        return is_published;
    }

    public void setIs_published(String is_published) {
        this.is_published = is_published;
    }

    public String getDeploy_order_id() {
        return deploy_order_id;
    }

    public void setDeploy_order_id(String deploy_order_id) {
        this.deploy_order_id = deploy_order_id;
    }

    public String getBefore_img() {
        return before_img;
    }

    public void setBefore_img(String before_img) {
        this.before_img = before_img;
    }

    public String getDes_order_progress() {
        return des_order_progress;
    }

    public void setDes_order_progress(String des_order_progress) {
        this.des_order_progress = des_order_progress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getDesign_order_id() {
        return design_order_id;
    }

    public void setDesign_order_id(String design_order_id) {
        this.design_order_id = design_order_id;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    /**
     * id is plain data here; nothing in this class uses it for equality.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrder_imgs() {
        return order_imgs;
    }

    /**
     * Stores the count as given, with no range check.
     */
    public void setOrder_imgs(int order_imgs) {
        this.order_imgs = order_imgs;
    }

}
