/*
 * Holds one fund record for the fund lists: a single class carries the fields for fund totals,
 * progress entries, transactions, withdrawals and invoices, grouped as the Chinese headings mark.
 * Setters store values as given, and the cleanup happens on read. The amount getters drop a
 * leading non-digit character, and the time getters return an empty string for dates that
 * DateTimeUtils rejects. Equality rests on the id, narrowed by paid status, while hashCode uses
 * the id alone. A record can also carry a nested list of records in data, with total_nums beside
 * it.
 */
package com.mivara.homemerchant.data;

import com.mivara.homemerchant.util.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FundData implements Serializable {

	/**
	 * Kept fixed so serialized records stay loadable while the field layout remains compatible;
	 * changing it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 2695333577320388808L;

	/**
	 * 资金管理列表过滤
	 */
	private String progress_id;//资金列表过滤进度节点
	/**
	 * Totals are kept as strings; nothing in this class parses them into numbers.
	 */
	private String in_sum;
	private String out_sum;
	private String balance_after;

	/**
	 * 进度记录列表
	 */
	private String alias_name;
	private String progress_name;
	/**
	 * Read through getCreate_time, which returns an empty string instead of a value that
	 * DateTimeUtils reports as invalid.
	 */
	private String create_time;

	/**
	 * 交易记录列表
	 */
	private String account_number;
	private String addition_msg;
	private String bank;
	/**
	 * paid_status also takes part in equals, next to the id.
	 */
	private String paid_status;
	private String paid_time;
	private String pay_via;
	private String realname;
	private String trans_id;
	private String roleid;
	private String progress_title;
	/**
	 * Flags are held as strings, not booleans, and this class gives their values no meaning.
	 */
	private String is_addition_charge;
	private String is_withdrawed;

	/**
	 * 提现记录列表
	 */
	private String bank_id;
	/**
	 * charge_amount, review_amount and paid_amount are read back with a leading non-digit
	 * character removed; see getCharge_amount.
	 */
	private String charge_amount;
	private String review_amount;
	private String review_status;
	private String review_time;
	/**
	 * statusv2 and company_status are ints, so an unset value reads as 0 rather than null.
	 */
	private int statusv2;

	private String is_refunded;

	/**
	 * 开票记录列表
	 */
	private int company_status;
	private String withdraw_apply_time;
	private String withdraw_price;
	private String invoice_time;
	private String invoice_price;
	private String order_id;
	private String charge_company_amount;
	private String paid_amount;
	private String withdraw_amount;

	private String id;
	private String sn;
	private String uid;
	private String username;
	private String is_binding;
	private String is_deleted;

	/**
	 * Public and also reachable through getData and setData; it holds records of this same type,
	 * so one instance can wrap a list while each element uses the record fields.
	 */
	public ArrayList<FundData> data;

	private String payout_uid;
	private String payout_role;
	private String payout_username;
	private String incoming_role;
	private String incoming_uid;
	private String incoming_username;
	/**
	 * A long that defaults to 0; it has no link to the string time fields of this class.
	 */
	private long timeTag;

	/**
	 * Kept beside data, but nothing here keeps it equal to data's size.
	 */
	private int total_nums;
	private String subbranch;


	/**
	 * Two records match when their ids are equal. paid_status is compared too, but only when both
	 * sides have one. Example: id "7" with a null status equals id "7" with status "1", while
	 * status "1" against status "2" differs. Any other argument, or a record without an id, is not
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		if (!(o instanceof FundData)) return false;
		FundData temp = (FundData) o;
		if (temp.getId() == null || this.getId() == null) return false;

		String status = this.getPaid_status();
		String status_temp = temp.getPaid_status();

		if(status == null || status_temp == null){
			return temp.getId().equals(this.getId());
		}else{
			return  temp.getId().equals(this.getId()) && status.equals(status_temp);
		}

	}

	/**
	 * Uses only the id, so records that equals treats as equal always share a hash code; a null id
	 * gives 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public FundData() {

	}

	public String getAccount_number() {
		return account_number;
	}

	public String getAddition_msg() {
		return addition_msg;
	}

	public String getAlias_name() {
		return alias_name;
	}

	public String getBalance_after() {
		return balance_after;
	}

	public String getBank() {
		return bank;
	}

	public String getBank_id() {
		return bank_id;
	}

	public String getCharge_amount() {
		// The value must be set and non-empty, because its first character is read. When that
		// character is not an ASCII digit, it is dropped: "-12.50" gives "12.50", "+8" gives "8",
		// and "30.00" comes back unchanged. Only one character is removed, so "--3" gives "-3".
		if(!charge_amount.substring(0, 1).matches("[0-9]{1,}")){
    		return charge_amount.substring(1);
		}else {
			return charge_amount;
		}
	}

	public String getCharge_company_amount() {
		return charge_company_amount;
	}

	public int getCompany_status() {
		return company_status;
	}

	public String getCreate_time() {
		// When DateTimeUtils.isInvalidDateTime flags the value, an empty string is returned; the
		// stored field itself stays as set.
		if(DateTimeUtils.isInvalidDateTime(create_time)) return "";
		return create_time;
	}

	public ArrayList<FundData> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getIn_sum() {
		return in_sum;
	}


	public String getIncoming_role() {
		return incoming_role;
	}

	public String getIncoming_uid() {
		return incoming_uid;
	}

	public String getIncoming_username() {
		return incoming_username;
	}

	public String getInvoice_price() {
		return invoice_price;
	}

	public String getInvoice_time() {
		return invoice_time;
	}

	public String getIs_addition_charge() {
		return is_addition_charge;
	}

	public String getIs_binding() {
		return is_binding;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	public String getIs_refunded() {
		return is_refunded;
	}

	public String getIs_withdrawed() {
		return is_withdrawed;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOut_sum() {
		return out_sum;
	}

	public String getPaid_amount() {
		// Same leading-character rule as getCharge_amount: "-5" reads as "5", so paid_amount must
		// be non-empty here.
		if(!paid_amount.substring(0, 1).matches("[0-9]{1,}")){
			return paid_amount.substring(1);
		}else {
			return paid_amount;
		}
	}

	public String getPaid_status() {
		return paid_status;
	}

	public String getPaid_time() {
		// Same date check as getCreate_time.
		if(DateTimeUtils.isInvalidDateTime(paid_time)) return "";
		return paid_time;
	}

	public String getPay_log() {
		return pay_log;
	}

	public String getPay_via() {
		return pay_via;
	}

	public String getPayout_role() {
		return payout_role;
	}

	public String getPayout_uid() {
		return payout_uid;
	}

	public String getPayout_username() {
		return payout_username;
	}

	public String getProgress_id() {
		return progress_id;
	}

	public String getProgress_name() {
		return progress_name;
	}

	public String getProgress_title() {
		return progress_title;
	}

	public String getRealname() {
		return realname;
	}

	public String getReview_amount() {

		// Same rule as getCharge_amount; review_amount must be set and non-empty before this call.
		if(!review_amount.substring(0, 1).matches("[0-9]{1,}")){
			return review_amount.substring(1);
		}else {
			return review_amount;
		}
	}

	public String getReview_status() {
		return review_status;
	}

	public String getReview_time() {
		// Same date check as getCreate_time.
		if(DateTimeUtils.isInvalidDateTime(review_time)) return "";
		return review_time;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getSn() {
		return sn;
	}

	/**
	 * status is separate from paid_status, review_status and statusv2; equals looks only at
	 * paid_status.
	 */
	public String getStatus() {
		return status;
	}

	public int getStatusv2() {
		return statusv2;
	}

	public String getSubbranch() {
		return subbranch;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public String getTrans_id() {
		return trans_id;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getWithdraw_amount() {
		return withdraw_amount;
	}

	public String getWithdraw_apply_time() {
		return withdraw_apply_time;
	}

	public String getWithdraw_price() {
		return withdraw_price;
	}

	/**
	 * Setters store values unchanged, including null and invalid dates; only some getters clean up
	 * on read.
	 */
	public void setAccount_number(String account_number) {
		this.account_number = account_number;
	}

	public void setAddition_msg(String addition_msg) {
		this.addition_msg = addition_msg;
	}

	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}

	public void setBalance_after(String balance_after) {
		this.balance_after = balance_after;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	/**
	 * Stored as given, but getCharge_amount later reads its first character, so set a non-empty
	 * value before reading it back.
	 */
	public void setCharge_amount(String charge_amount) {
		this.charge_amount = charge_amount;
	}

	public void setCharge_company_amount(String charge_company_amount) {
		this.charge_company_amount = charge_company_amount;
	}

	public void setCompany_status(int company_status) {
		this.company_status = company_status;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setData(ArrayList<FundData> data) {
		this.data = data;
	}

	/**
	 * The id drives both equality and the hash code, so change it only while the record is not
	 * held in a HashSet or used as a HashMap key.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setIn_sum(String in_sum) {
		this.in_sum = in_sum;
	}

	public void setIncoming_role(String incoming_role) {
		this.incoming_role = incoming_role;
	}

	public void setIncoming_uid(String incoming_uid) {
		this.incoming_uid = incoming_uid;
	}

	public void setIncoming_username(String incoming_username) {
		this.incoming_username = incoming_username;
	}

	public void setInvoice_price(String invoice_price) {
		this.invoice_price = invoice_price;
	}

	public void setInvoice_time(String invoice_time) {
		this.invoice_time = invoice_time;
	}

	public void setIs_addition_charge(String is_addition_charge) {
		this.is_addition_charge = is_addition_charge;
	}

	public void setIs_binding(String is_binding) {
		this.is_binding = is_binding;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setIs_refunded(String is_refunded) {
		this.is_refunded = is_refunded;
	}

	public void setIs_withdrawed(String is_withdrawed) {
		this.is_withdrawed = is_withdrawed;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOut_sum(String out_sum) {
		this.out_sum = out_sum;
	}

	public void setPaid_amount(String paid_amount) {
		this.paid_amount = paid_amount;
	}

	/**
	 * This changes equality against records with the same id, but leaves the hash code unchanged.
	 */
	public void setPaid_status(String paid_status) {
		this.paid_status = paid_status;
	}

	public void setPaid_time(String paid_time) {
		this.paid_time = paid_time;
	}

	public void setPay_log(String pay_log) {
		this.pay_log = pay_log;
	}

	public void setPay_via(String pay_via) {
		this.pay_via = pay_via;
	}

	public void setPayout_role(String payout_role) {
		this.payout_role = payout_role;
	}

	public void setPayout_uid(String payout_uid) {
		this.payout_uid = payout_uid;
	}

	public void setPayout_username(String payout_username) {
		this.payout_username = payout_username;
	}

	public void setProgress_id(String progress_id) {
		this.progress_id = progress_id;
	}

	public void setProgress_name(String progress_name) {
		this.progress_name = progress_name;
	}

	public void setProgress_title(String progress_title) {
		this.progress_title = progress_title;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setReview_amount(String review_amount) {
		this.review_amount = review_amount;
	}

	public void setReview_status(String review_status) {
		this.review_status = review_status;
	}

	public void setReview_time(String review_time) {
		this.review_time = review_time;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusv2(int statusv2) {
		this.statusv2 = statusv2;
	}

	public void setSubbranch(String subbranch) {
		this.subbranch = subbranch;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	public void setTrans_id(String trans_id) {
		this.trans_id = trans_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWithdraw_amount(String withdraw_amount) {
		this.withdraw_amount = withdraw_amount;
	}

	public void setWithdraw_apply_time(String withdraw_apply_time) {
		this.withdraw_apply_time = withdraw_apply_time;
	}

	public void setWithdraw_price(String withdraw_price) {
		this.withdraw_price = withdraw_price;
	}

	/**
	 * status and pay_log are declared after the accessors; their getters and setters above use
	 * them like any other field.
	 */
	private String status;
	private String pay_log;

}
