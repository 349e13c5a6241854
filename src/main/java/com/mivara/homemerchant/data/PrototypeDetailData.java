/*
 * Holds one case detail record as a Serializable bean, with fields named after the keys in the
 * sample payload below. The record centres on three parties, deployer, designer and user, each
 * with a role id, a uid, a message and three image slots lettered a to c, plus company names and
 * logos, a title and two images. Every accessor is a plain getter or setter with no conversion or
 * validation, and equals is not overridden, so two records compare by identity even when their ids
 * match.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;

/**
 * "id": "1",//案例编号
 "title": "...",//标题
 "des_company_logo": 'path",//设计公司LOGO，在补全请求头下面的版本号后面可以直接访问，下同
 "des_company_name": "...",//设计公司名
 "dep_company_logo": 'path", //施工公司logo
"dep_company_name": "...",//施工装饰公司名
 "deployer_roleid": "20001",//施工责任施工工长标识
 "designer_roleid": "20002",//设计责任设计师标识
 "user_roleid": "10001",//业主留言标识
 "deployer_uid": "...",//施工工长ID
 "designer_uid": "...",//设计师ID
 "user_uid": "...",//业主ID
 "deployer_content": "...",//施工工长留言
 "designer_content": "...",//设计师留言
 "user_content": "...",//施工业主留言
 "case_id": "46",//关联的一条装修案例
 "status": "1",//案例精选状态
 "is_deleted": "0",//案例精选删除状态
 "user_avatar_url": "设计师头像",//必须，头像url
 "deployer_img_a": '施工公司logo',//施工公司logo上传图片地址
 "deployer_img_b": '施工公司logo', //施工公司logo上传图片地址
 "deployer_img_c": '施工公司logo',//施工公司logo上传图片地址
 "designer_img_a": 'path', //设计公司Logo上传图片地址
 "designer_img_b": 'path', //设计公司Logo上传图片地址
 "designer_img_c": 'path ',//设计公司Logo上传图片地址
 "user_img_a": 'path',//业主头像上传图片地址
 "user_img_b": 'path',//业主头像上传图片地址
 "user_img_c": 'path',//业主头像上传图片地址
 "head_img": "首页显示图片路径",//上传后显示的路径，用于在展示心语故事的时候用
 "before_img": "设计之前图片路径",
 */
public class PrototypeDetailData implements Serializable {
    /**
     * Fixed version id; changing it breaks deserialization of instances that were serialized under
     * the old value.
     */
    private static final long serialVersionUID = -6793053560978445913L;

    /**
     * Fields are not grouped by party, so each party's fields are spread across these lines.
     * Company fields use the shorter dep_ and des_ prefixes, while person fields use deployer_ and
     * designer_, so a search for one prefix will not find the other.
     */
    private String des_company_logo, dep_company_logo, deployer_img_a, deployer_roleid, user_roleid;
    private String is_deleted, user_uid, user_img_a, title, deployer_uid, deployer_img_c, dep_company_name;
    private String designer_img_c, user_img_b, deployer_content, des_company_name, user_content, head_img;
    /**
     * user_name has no key in the sample above; it is still an ordinary stored String and reads as
     * null unless set.
     */
    private String user_name, designer_img_a, user_img_c, id, deployer_img_b, before_img;

    /**
     * user_avatar_url is the only avatar field; designer and deployer have no counterpart here.
     */
    private String designer_content, user_avatar_url;
    /**
     * case_id, status and the role ids are all Strings, even where the sample shows numeric text,
     * so compare them as strings or parse them first.
     */
    private String case_id, status, designer_roleid, designer_uid, designer_img_b;


    /**
     * Returns the logo value exactly as stored; any base address the caller needs is not added
     * here.
     */
    public String getDes_company_logo() {
        return des_company_logo;
    }

    public void setDes_company_logo(String des_company_logo) {
        this.des_company_logo = des_company_logo;
    }

    public String getDep_company_logo() {
        return dep_company_logo;
    }

    public void setDep_company_logo(String dep_company_logo) {
        this.dep_company_logo = dep_company_logo;
    }

    /**
     * The three deployer image slots a, b and c are independent fields; filling one does not shift
     * or clear the others.
     */
    public String getDeployer_img_a() {
        return deployer_img_a;
    }

    public void setDeployer_img_a(String deployer_img_a) {
        this.deployer_img_a = deployer_img_a;
    }

    public String getDeployer_roleid() {
        return deployer_roleid;
    }

    public void setDeployer_roleid(String deployer_roleid) {
        this.deployer_roleid = deployer_roleid;
    }

    public String getUser_roleid() {
        return user_roleid;
    }

    public void setUser_roleid(String user_roleid) {
        this.user_roleid = user_roleid;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public String getUser_img_a() {
        return user_img_a;
    }

    public void setUser_img_a(String user_img_a) {
        this.user_img_a = user_img_a;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeployer_uid() {
        return deployer_uid;
    }

    public void setDeployer_uid(String deployer_uid) {
        this.deployer_uid = deployer_uid;
    }

    public String getDeployer_img_c() {
        return deployer_img_c;
    }

    public void setDeployer_img_c(String deployer_img_c) {
        this.deployer_img_c = deployer_img_c;
    }

    public String getDep_company_name() {
        return dep_company_name;
    }

    public void setDep_company_name(String dep_company_name) {
        this.dep_company_name = dep_company_name;
    }

    public String getDesigner_img_c() {
        return designer_img_c;
    }

    public void setDesigner_img_c(String designer_img_c) {
        this.designer_img_c = designer_img_c;
    }

    public String getUser_img_b() {
        return user_img_b;
    }

    public void setUser_img_b(String user_img_b) {
        this.user_img_b = user_img_b;
    }

    public String getDeployer_content() {
        return deployer_content;
    }

    public void setDeployer_content(String deployer_content) {
        this.deployer_content = deployer_content;
    }

    public String getDes_company_name() {
        return des_company_name;
    }

    public void setDes_company_name(String des_company_name) {
        this.des_company_name = des_company_name;
    }

    public String getUser_content() {
        return user_content;
    }

    public void setUser_content(String user_content) {
        this.user_content = user_content;
    }

    /**
     * head_img and before_img are separate image values; neither getter falls back to the other
     * when one is unset.
     */
    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDesigner_img_a() {
        return designer_img_a;
    }

    public void setDesigner_img_a(String designer_img_a) {
        this.designer_img_a = designer_img_a;
    }

    public String getUser_img_c() {
        return user_img_c;
    }

    public void setUser_img_c(String user_img_c) {
        this.user_img_c = user_img_c;
    }

    /**
     * Returns the stored text id; callers that match records must compare ids themselves, since
     * equals does not.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeployer_img_b() {
        return deployer_img_b;
    }

    public void setDeployer_img_b(String deployer_img_b) {
        this.deployer_img_b = deployer_img_b;
    }

    public String getBefore_img() {
        return before_img;
    }

    public void setBefore_img(String before_img) {
        this.before_img = before_img;
    }

    public String getDesigner_content() {
        return designer_content;
    }

    public void setDesigner_content(String designer_content) {
        this.designer_content = designer_content;
    }

    public String getUser_avatar_url() {
        return user_avatar_url;
    }

    public void setUser_avatar_url(String user_avatar_url) {
        this.user_avatar_url = user_avatar_url;
    }

    /**
     * case_id links this detail record to another case by a text id; nothing here checks that it
     * is set.
     */
    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The role id is stored independently of designer_uid; setting one never updates the other.
     */
    public String getDesigner_roleid() {
        return designer_roleid;
    }

    public void setDesigner_roleid(String designer_roleid) {
        this.designer_roleid = designer_roleid;
    }

    public String getDesigner_uid() {
        return designer_uid;
    }

    public void setDesigner_uid(String designer_uid) {
        this.designer_uid = designer_uid;
    }

    /**
     * Last of the three designer image slots; like a and c, it is stored and returned unchanged
     * and may be null.
     */
    public String getDesigner_img_b() {
        return designer_img_b;
    }

    public void setDesigner_img_b(String designer_img_b) {
        this.designer_img_b = designer_img_b;
    }
}
