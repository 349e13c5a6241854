/*
 * Holds one order record as a Serializable bean: most attributes are kept as text, with a few ints
 * and a long, and plain getters and setters copy values in and out unchanged. A handful of read
 * methods return derived display text instead of the stored value: getP_invoice cuts an
 * eight-character run out of the stored invoice text and hyphenates it, and the getDateFrom
 * methods return the first ten characters of a time field. equals treats two records as the same
 * order when both carry a non-blank id and the ids match, and otherwise falls back to object
 * identity. The public data and type members let one record carry further ProjectData records as
 * an array and as a list.
 */
package com.mivara.homemerchant.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable so a whole record, including the nested data and type members, can be
 * passed as one serialized object; every field type here (String, int, long, arrays and ArrayList
 * of this class) is itself serializable.
 */
public class ProjectData implements Serializable {

    /**
     * Fixed version id; leaving it unchanged lets records serialized before a field change still
     * deserialize, while changing it makes previously serialized records fail to load.
     */
    private static final long serialVersionUID = 1889035989231520552L;
    private String init_fee;
    // 整笔订单详细信息
    private String id, uid, company_uid, trans_id, deposit_fee, position, order_type, is_order_complete, order_complete_time;
    private String is_show_case, title, begin_time, can_request_pay, create_time, progress_id, company_finish;
    private String is_user_confirm, auto_complete_time, is_company_confirm, status, is_deleted, alias_name;
    // CHARGE_AMOUNT_(所需公司代付)
    private String charge_amount, username, realname, payment_price, payment_ratio, payment_title, payment_availible;
    /**
     * timeTag is the only long field, and nothing here reads it except its getter; unlike the time
     * strings it has no date helper.
     */
    private long timeTag;

    /**
     * 工程进度
     * ***********************
     */
    private String progress_fee1, progress_fee2, progress_fee3, progress_fee4, progress_name;

    /**
     * 发票
     * *******************************************
     */
    private int order_current_status;// 当前的发票状态
    /**
     * p_invoice keeps the raw text passed to setP_invoice; only getP_invoice reshapes it, so the
     * stored value and the returned value differ.
     */
    private String p_invoice, p_invoice_charge, p_stream, p_invoice_status, p_invoice_paid;


    /**
     * 价格
     * ********************************************
     */
    private String price;
    /**
     * display_price is stored separately from price; neither getter derives one from the other.
     */
    private String display_price;

    private String ref_order, ref_order_id, company_name;

    /**
     * total_nums is an int, so it reads as 0 when never set, while the String fields read as null.
     */
    private int total_nums;

    /**
     * Another identifier kept apart from id; equals does not look at it.
     */
    private String order_uniqid;

    /**
     * Nested records held as an array; it is public, so callers read and write it directly without
     * accessors, and it is null until assigned.
     */
    public ProjectData[] data;
    /**
     * Nested records held as a list of the same type, also public and null until assigned; it is
     * serialized along with the record that holds it.
     */
    public ArrayList<ProjectData> type;


    public String getOrder_uniqid() {
        return order_uniqid;
    }

    public void setOrder_uniqid(String order_uniqid) {
        this.order_uniqid = order_uniqid;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }


    /**
     * Both ids are trimmed only for the blank test; the final comparison uses the untrimmed ids,
     * so " 12" and "12" are unequal. Example: ids "12" and "12" give true; id "12" against a blank
     * id falls back to Object.equals, which is true only for the same instance.
     */
    @Override
    public boolean equals(Object o) {
        String tmp = ((ProjectData) o).getId();
        String id = getId();
        // A null, empty or whitespace-only id on either side means there is no id to compare, so
        // identity decides.
        if (tmp == null || tmp.trim().equals("") || id == null || id.trim().equals("")) {
            return super.equals(o);
        } else {
            return id.equals(tmp);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCompany_uid() {
        return company_uid;
    }

    public void setCompany_uid(String company_uid) {
        this.company_uid = company_uid;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getDeposit_fee() {
        return deposit_fee;
    }

    public void setDeposit_fee(String deposit_fee) {
        this.deposit_fee = deposit_fee;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getIs_order_complete() {
        return is_order_complete;
    }

    public void setIs_order_complete(String is_order_complete) {
        this.is_order_complete = is_order_complete;
    }

    public String getOrder_complete_time() {
        return order_complete_time;
    }

    public void setOrder_complete_time(String order_complete_time) {
        this.order_complete_time = order_complete_time;
    }

    public String getIs_show_case() {
        return is_show_case;
    }

    public void setIs_show_case(String is_show_case) {
        this.is_show_case = is_show_case;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getCan_request_pay() {
        return can_request_pay;
    }

    public void setCan_request_pay(String can_request_pay) {
        this.can_request_pay = can_request_pay;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getProgress_id() {
        return progress_id;
    }

    public void setProgress_id(String progress_id) {
        this.progress_id = progress_id;
    }

    public String getCompany_finish() {
        return company_finish;
    }

    public void setCompany_finish(String company_finish) {
        this.company_finish = company_finish;
    }

    public String getIs_user_confirm() {
        return is_user_confirm;
    }

    public void setIs_user_confirm(String is_user_confirm) {
        this.is_user_confirm = is_user_confirm;
    }

    public String getAuto_complete_time() {
        return auto_complete_time;
    }

    public void setAuto_complete_time(String auto_complete_time) {
        this.auto_complete_time = auto_complete_time;
    }

    public String getIs_company_confirm() {
        return is_company_confirm;
    }

    public void setIs_company_confirm(String is_company_confirm) {
        this.is_company_confirm = is_company_confirm;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getAlias_name() {
        return alias_name;
    }

    public void setAlias_name(String alias_name) {
        this.alias_name = alias_name;
    }

    public String getCharge_amount() {
        return charge_amount;
    }

    public void setCharge_amount(String charge_amount) {
        this.charge_amount = charge_amount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPayment_price() {
        return payment_price;
    }

    public void setPayment_price(String payment_price) {
        this.payment_price = payment_price;
    }

    public String getPayment_ratio() {
        return payment_ratio;
    }

    public void setPayment_ratio(String payment_ratio) {
        this.payment_ratio = payment_ratio;
    }

    public String getPayment_title() {
        return payment_title;
    }

    public void setPayment_title(String payment_title) {
        this.payment_title = payment_title;
    }

    public String getPayment_availible() {
        return payment_availible;
    }

    public void setPayment_availible(String payment_availible) {
        this.payment_availible = payment_availible;
    }

    public String getRef_order() {
        return ref_order;
    }

    public void setRef_order(String ref_order) {
        this.ref_order = ref_order;
    }

    public String getRef_order_id() {
        return ref_order_id;
    }

    public void setRef_order_id(String ref_order_id) {
        this.ref_order_id = ref_order_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }


    public String getProgress_fee1() {
        return progress_fee1;
    }

    public void setProgress_fee1(String progress_fee1) {
        this.progress_fee1 = progress_fee1;
    }

    public String getProgress_fee2() {
        return progress_fee2;
    }

    public void setProgress_fee2(String progress_fee2) {
        this.progress_fee2 = progress_fee2;
    }

    public String getProgress_fee3() {
        return progress_fee3;
    }

    public void setProgress_fee3(String progress_fee3) {
        this.progress_fee3 = progress_fee3;
    }

    public String getProgress_fee4() {
        return progress_fee4;
    }

    public void setProgress_fee4(String progress_fee4) {
        this.progress_fee4 = progress_fee4;
    }

    public String getProgress_name() {
        return progress_name;
    }

    public void setProgress_name(String progress_name) {
        this.progress_name = progress_name;
    }

    public String getInit_fee() {
        return init_fee;
    }

    public void setInit_fee(String init_fee) {
        this.init_fee = init_fee;
    }

    public String getDisplay_price() {
        return display_price;
    }

    public void setDisplay_price(String display_price) {
        this.display_price = display_price;
    }

    /**
     * Null or blank text gives "", as does text with no '2'. Otherwise it takes the eight
     * characters starting at the first '2' and inserts hyphens after the fourth and sixth of them:
     * "x23456789" gives index 1, token "23456789", then "2345-6789" and finally "2345-67-89".
     */
    public String getP_invoice() {
        if (p_invoice == null || p_invoice.trim().equals("")) {
            return "";
        } else {
            int begindex = p_invoice.indexOf("2");
            if (begindex < 0) {
                return "";
            } else {
                String token = p_invoice.substring(begindex, p_invoice.length()).substring(0, 8);
                StringBuffer sb = new StringBuffer(token);
                // The second insert position is 7, not 6, because the first hyphen has already
                // shifted the later characters one place to the right.
                sb.insert(4, "-");
                sb.insert(7, "-");
                return sb.toString();
            }
        }

    }

    /**
     * Stores the text as given; the formatting happens on each read in getP_invoice, not here.
     */
    public void setP_invoice(String p_invoice) {
        this.p_invoice = p_invoice;
    }

    public String getP_invoice_charge() {
        return p_invoice_charge;
    }

    public void setP_invoice_charge(String p_invoice_charge) {
        this.p_invoice_charge = p_invoice_charge;
    }

    public String getP_stream() {
        return p_stream;
    }

    public void setP_stream(String p_stream) {
        this.p_stream = p_stream;
    }

    public String getP_invoice_status() {
        return p_invoice_status;
    }

    public void setP_invoice_status(String p_invoice_status) {
        this.p_invoice_status = p_invoice_status;
    }

    public String getP_invoice_paid() {
        return p_invoice_paid;
    }

    public void setP_invoice_paid(String p_invoice_paid) {
        this.p_invoice_paid = p_invoice_paid;
    }

    public int getOrder_current_status() {
        return order_current_status;
    }

    public void setOrder_current_status(int order_current_status) {
        this.order_current_status = order_current_status;
    }

    public int getTotal_nums() {
        return total_nums;
    }

    public void setTotal_nums(int total_nums) {
        this.total_nums = total_nums;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    /**
     * Returns the first ten characters of order_complete_time and drops anything after them;
     * TextUtils.isEmpty catches both null and "", so those return "" before any substring call.
     */
    public String getDateFromCompleteTime() {
        if (TextUtils.isEmpty(order_complete_time)) {
            return "";
        }
        return order_complete_time.substring(0, 10);
    }

    /**
     * Same ten-character cut applied to begin_time; the stored value itself stays whole and is
     * still available through getBegin_time.
     */
    public String getDateFromBegin_time() {
        if (TextUtils.isEmpty(begin_time)) {
            return "";
        }
        return begin_time.substring(0, 10);
    }

    /**
     * Same cut for create_time; unlike getP_invoice, these helpers test only for null or empty,
     * not for whitespace-only text.
     */
    public String getDateFromCreate_time() {
        if (TextUtils.isEmpty(create_time)) {
            return "";
        }
        return create_time.substring(0, 10);
    }

}
