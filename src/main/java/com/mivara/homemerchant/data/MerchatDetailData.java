/*
 * Holds one merchant detail record as a tree of plain serializable value objects that callers fill
 * through setters and read through getters. The top-level object owns five sections: company info,
 * a comment block, and three order blocks. The three order block types share one shape, an array
 * of DataObject entries plus a total that is stored separately. Comment and CompanyLiveCase can
 * each hold more instances of their own type, so either can nest to any depth. Apart from equals
 * and hashCode in CompanyLiveCase, every method only returns or replaces a field; nothing parses,
 * converts, validates or copies, so numeric-looking values stay strings and arrays and lists are
 * shared with the caller. No field of the top-level class has type CompanyLiveCase or
 * CompanyStats.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商家详情bean类
 */

public class MerchatDetailData implements Serializable {

	/**
	 * Fixed stream version. Keeping this value lets previously serialized instances still be read
	 * after compatible field changes, while changing it makes reading an older stream fail with
	 * InvalidClassException. The six inner classes that declare their own value follow the same
	 * rule.
	 */
	private static final long serialVersionUID = 7713891842340467106L;
	/**
	 * Each object field stays null until its setter runs. Serialization writes whatever graph is
	 * attached at that moment, including each section's nested arrays.
	 */
	private CompanyInfo company_info;
	private Comment comment;// 评论
	private OrderCase order_case;// 成功案例
	private OrderEnd order_end;// 已完成订单
	private OrderIng order_ing;// 正在进行的订单
	/**
	 * A plain long whose unit and meaning this class does not fix; it reads 0 until setTimeTag is
	 * called. It is independent of the timeTag fields inside CompanyInfo, CompanyLiveCase and
	 * CompanyStats, so setting one leaves the others unchanged.
	 */
	private long timeTag;

	/**
	 * Getters hand back the stored section object itself, so changes made through it are seen by
	 * every holder of this MerchatDetailData.
	 */
	public Comment getComment() {
		return comment;
	}

	public CompanyInfo getCompany_info() {
		return company_info;
	}

	public OrderCase getOrder_case() {
		return order_case;
	}

	public OrderEnd getOrder_end() {
		return order_end;
	}

	public OrderIng getOrder_ing() {
		return order_ing;
	}

	public long getTimeTag() {
		return timeTag;
	}

	/**
	 * Setters keep the reference they are given with no null check. Passing null clears the
	 * section, and later getters then return null.
	 */
	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public void setCompany_info(CompanyInfo company_info) {
		this.company_info = company_info;
	}

	public void setOrder_case(OrderCase order_case) {
		this.order_case = order_case;
	}

	public void setOrder_end(OrderEnd order_end) {
		this.order_end = order_end;
	}

	public void setOrder_ing(OrderIng order_ing) {
		this.order_ing = order_ing;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	/**
	 * One entry of an order section, referenced from the order_data arrays of OrderCase, OrderEnd
	 * and OrderIng. As a non-static inner class, each instance carries a hidden reference to an
	 * enclosing MerchatDetailData. Code outside the class must create one as outer.new
	 * DataObject(), and Java serialization of an entry also writes that enclosing object and
	 * everything it reaches.
	 */
	public class DataObject implements Serializable {

		private static final long serialVersionUID = -3379373117511721046L;

		private String avatar_url;
		/**
		 * The array and images_total are stored independently. Nothing derives the total from
		 * images.length or checks that they agree, and images can be null while the total is set.
		 */
		private String[] images;
		private String images_total;
		/**
		 * is_hot and is_show_case are strings, not booleans, so a caller has to compare the raw
		 * text and handle null.
		 */
		private String is_hot;
		private String is_show_case;
		/**
		 * Identifiers are kept as strings, so they compare as text: "07" and "7" are different
		 * values to String.equals.
		 */
		private String order_id;
		/**
		 * order_progress and progress_id are separate strings that are set by separate setters;
		 * nothing keeps them consistent.
		 */
		private String order_progress;
		private String order_uniqid;
		private String progress_id;
		private String realname;
		private String ref_order_id;
		private String stream_id;
		private String uid;
		private String user_uid;
		private String username;

		public String getAvatar_url() {
			return avatar_url;
		}

		/**
		 * Returns the stored array itself, so writing into it changes this entry's images.
		 */
		public String[] getImages() {
			return images;
		}

		public String getImages_total() {
			return images_total;
		}

		public String getIs_hot() {
			return is_hot;
		}

		public String getIs_show_case() {
			return is_show_case;
		}

		public String getOrder_id() {
			return order_id;
		}

		public String getOrder_progress() {
			return order_progress;
		}

		public String getOrder_uniqid() {
			return order_uniqid;
		}

		public String getProgress_id() {
			return progress_id;
		}

		public String getRealname() {
			return realname;
		}

		public String getRef_order_id() {
			return ref_order_id;
		}

		public String getStream_id() {
			return stream_id;
		}

		public String getUid() {
			return uid;
		}

		public String getUser_uid() {
			return user_uid;
		}

		public String getUsername() {
			return username;
		}

		public void setAvatar_url(String avatar_url) {
			this.avatar_url = avatar_url;
		}

		/**
		 * Keeps the caller's array without copying it, so later writes the caller makes to that
		 * array show up here.
		 */
		public void setImages(String[] images) {
			this.images = images;
		}

		public void setImages_total(String images_total) {
			this.images_total = images_total;
		}

		public void setIs_hot(String is_hot) {
			this.is_hot = is_hot;
		}

		public void setIs_show_case(String is_show_case) {
			this.is_show_case = is_show_case;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public void setOrder_progress(String order_progress) {
			this.order_progress = order_progress;
		}

		public void setOrder_uniqid(String order_uniqid) {
			this.order_uniqid = order_uniqid;
		}

		public void setProgress_id(String progress_id) {
			this.progress_id = progress_id;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public void setRef_order_id(String ref_order_id) {
			this.ref_order_id = ref_order_id;
		}

		public void setStream_id(String stream_id) {
			this.stream_id = stream_id;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUser_uid(String user_uid) {
			this.user_uid = user_uid;
		}

		public void setUsername(String username) {
			this.username = username;
		}

	}

	// 内部类
	public class Comment implements Serializable {

		/**
		 * The same type describes both the block held by the top-level comment field and each
		 * element of its comment_list. A container and its entries therefore expose the same
		 * accessors.
		 */
		private static final long serialVersionUID = 8834362965949989823L;
		private String avatar_url;
		/**
		 * An array of the same type, so a Comment can hold Comments that hold more. Code that
		 * walks it recursively must stop on a null or empty comment_list, and a Comment placed
		 * inside its own list would make such a walk loop forever.
		 */
		private Comment[] comment_list;
		/**
		 * A separate int that defaults to 0 and is not tied to comment_list.length. For example, a
		 * list of 3 entries can sit beside a total of 40, or of 0, so read whichever field matches
		 * what is being shown.
		 */
		private int comment_total_nums;
		private String content;
		/**
		 * A timestamp kept as raw text; no format is parsed or enforced here, so sorting comments
		 * by it means the caller must parse it.
		 */
		private String create_time;
		private String id;
		/**
		 * A string flag, not a boolean. Entries whose text marks them deleted are still stored and
		 * returned through comment_list, because no getter filters them.
		 */
		private String is_deleted;
		private String realname;
		private String roleid;
		private String uid;
		private String uniform_loc;
		private String username;

		public String getAvatar_url() {
			return avatar_url;
		}

		/**
		 * Returns the stored array rather than a copy, and null when no list was set.
		 */
		public Comment[] getComment_list() {
			return comment_list;
		}

		public int getComment_total_nums() {
			return comment_total_nums;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getId() {
			return id;
		}

		public String getIs_deleted() {
			return is_deleted;
		}

		public String getRealname() {
			return realname;
		}

		public String getRoleid() {
			return roleid;
		}

		public String getUid() {
			return uid;
		}

		public String getUniform_loc() {
			return uniform_loc;
		}

		public String getUsername() {
			return username;
		}

		public void setAvatar_url(String avatar_url) {
			this.avatar_url = avatar_url;
		}

		/**
		 * Replacing the array does not update comment_total_nums; set both when the count should
		 * match.
		 */
		public void setComment_list(Comment[] comment_list) {
			this.comment_list = comment_list;
		}

		public void setComment_total_nums(int comment_total_nums) {
			this.comment_total_nums = comment_total_nums;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIs_deleted(String is_deleted) {
			this.is_deleted = is_deleted;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public void setRoleid(String roleid) {
			this.roleid = roleid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUniform_loc(String uniform_loc) {
			this.uniform_loc = uniform_loc;
		}

		public void setUsername(String username) {
			this.username = username;
		}

	}

	// 内部类
	public class OrderCase implements Serializable {
		/**
		 * OrderCase, OrderEnd and OrderIng have identical members but are distinct types, none
		 * assignable to another. An array moved between them has to go through the matching
		 * setter.
		 */
		private static final long serialVersionUID = -3904231173148664993L;
		/**
		 * May be null, or shorter or longer than order_total_nums suggests; the count is stored on
		 * its own and never checked against the array length.
		 */
		private DataObject[] order_data;
		/**
		 * Defaults to 0 when never set. As an int it cannot hold a total above 2147483647.
		 */
		private int order_total_nums;

		/**
		 * Returns the shared array. Callers that iterate it must handle null, since the field
		 * stays null until setOrder_data runs.
		 */
		public DataObject[] getOrder_data() {
			return order_data;
		}

		public int getOrder_total_nums() {
			return order_total_nums;
		}

		public void setOrder_data(DataObject[] order_data) {
			this.order_data = order_data;
		}

		public void setOrder_total_nums(int order_total_nums) {
			this.order_total_nums = order_total_nums;
		}

	}

	// 内部类
	public class OrderEnd implements Serializable {

		/**
		 * Same layout as OrderCase. Its array and count are independent of the other two order
		 * sections.
		 */
		private static final long serialVersionUID = -1062953587310090306L;
		private DataObject[] order_data;
		private int order_total_nums;

		public DataObject[] getOrder_data() {
			return order_data;
		}

		public int getOrder_total_nums() {
			return order_total_nums;
		}

		public void setOrder_data(DataObject[] order_data) {
			this.order_data = order_data;
		}

		public void setOrder_total_nums(int order_total_nums) {
			this.order_total_nums = order_total_nums;
		}

	}

	// 内部类
	public class OrderIng implements Serializable {

		/**
		 * Same layout again. The three classes share no base type, so code that handles all of
		 * them has to branch on each type or read the two members one by one.
		 */
		private static final long serialVersionUID = 4362225480190752346L;
		private DataObject[] order_data;
		private int order_total_nums;

		public DataObject[] getOrder_data() {
			return order_data;
		}

		public int getOrder_total_nums() {
			return order_total_nums;
		}

		public void setOrder_data(DataObject[] order_data) {
			this.order_data = order_data;
		}

		public void setOrder_total_nums(int order_total_nums) {
			this.order_total_nums = order_total_nums;
		}

	}

	// 内部类
	public class CompanyInfo implements Serializable {

		/**
		 * A flat record in which every field is a String except timeTag, whether or not the value
		 * looks numeric. Because nothing converts them, amounts such as account_balance and counts
		 * such as order_nums must be parsed by the caller, which then has to handle null, empty
		 * and non-numeric text.
		 */
		private static final long serialVersionUID = -8069813300829861836L;

		/**
		 * Kept as text, so a value such as "12.50" keeps its exact digits and trailing zero until
		 * a caller converts it.
		 */
		private String account_balance;// 账户余额
		private String ach_next_month;
		private String ach_next_next_month;
		private String addAreaDistrict; // 补充地址
		private String area_code;
		/**
		 * Six *_id fields are each paired with a text field: area_code, deposit_range, district,
		 * goodat_style, goodat_tech and price_range. Each half of a pair has its own setter, and
		 * nothing keeps the two consistent.
		 */
		private String area_code_id; // 服务范围iD
		private String company_name; // 公司名
		private String dealAch_next_next_month;
		private String deposit_range;
		private String deposit_range_id; // 保证金ID
		private String district;
		private String district_id; // 区域ID
		private String goodat_style;
		private String goodat_style_id; // 擅长风格ID
		private String goodat_tech;
		private String goodat_tech_id; // 擅长工艺ID
		private String had_insurance; // 保险
		private String hit;

		private String insurance_order_number; // 保险投保数量
		private String intro; // 公司介绍
		/**
		 * Flags such as is_balance, had_insurance, is_certified, is_deleted and
		 * is_quality_assurance are plain strings. Both null and unexpected text are possible, and
		 * whoever reads them must handle both.
		 */
		private String is_balance;
		private String is_certified; // 认证
		private String is_deleted; // 是否已删除
		private String is_quality_assurance;
		private String logo;
		private String mobile;
		private String order_nums; // 订单数
		private String p_status;
		private String password;
		private String paypassword;
		private String phone400;
		/**
		 * The only primitive in CompanyInfo. It reads 0 until set and is separate from
		 * MerchatDetailData's own timeTag.
		 */
		private long timeTag;
		private String price_range;
		private String price_range_id; // 价格范围ID
		private String profile_id;
		private String qq;
		private String quality_assurance;
		private String quality_text;
		private String quotation_nums; // 报价数量
		private String roleid;
		private String salt;
		private String sort_id;
		private String special_url;
		private String status;
		private String stream_balance;
		private String telephone;
		private String uid;
		private String user_key;
		private String username;
		/**
		 * Start and end are independent strings; nothing checks that either parses or that the
		 * start comes before the end.
		 */
		private String valid_end_time; // 有效时间
		private String valid_start_time; // 有效时间
		private String visit_total_nums;
		private String weixin;

		/**
		 * These getters and setters do no trimming or null checks, so an empty string and null
		 * stay distinct values.
		 */
		public String getAccount_balance() {
			return account_balance;
		}

		public String getAch_next_month() {
			return ach_next_month;
		}

		public String getAch_next_next_month() {
			return ach_next_next_month;
		}

		public String getAddAreaDistrict() {
			return addAreaDistrict;
		}

		public String getArea_code() {
			return area_code;
		}

		public String getArea_code_id() {
			return area_code_id;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getDealAch_next_next_month() {
			return dealAch_next_next_month;
		}

		public String getDeposit_range() {
			return deposit_range;
		}

		public String getDeposit_range_id() {
			return deposit_range_id;
		}

		public String getDistrict() {
			return district;
		}

		public String getDistrict_id() {
			return district_id;
		}

		public String getGoodat_style() {
			return goodat_style;
		}

		public String getGoodat_style_id() {
			return goodat_style_id;
		}

		public String getGoodat_tech() {
			return goodat_tech;
		}

		public String getGoodat_tech_id() {
			return goodat_tech_id;
		}

		public String getHad_insurance() {
			return had_insurance;
		}

		public String getHit() {
			return hit;
		}

		public String getInsurance_order_number() {
			return insurance_order_number;
		}

		public String getIntro() {
			return intro;
		}

		public String getIs_balance() {
			return is_balance;
		}

		public String getIs_certified() {
			return is_certified;
		}

		public String getIs_deleted() {
			return is_deleted;
		}

		public String getIs_quality_assurance() {
			return is_quality_assurance;
		}

		public String getLogo() {
			return logo;
		}

		public String getMobile() {
			return mobile;
		}

		public String getOrder_nums() {
			return order_nums;
		}

		public String getP_status() {
			return p_status;
		}

		public String getPassword() {
			return password;
		}

		public String getPaypassword() {
			return paypassword;
		}

		public String getPhone400() {
			return phone400;
		}

		public String getPrice_range() {
			return price_range;
		}

		public String getPrice_range_id() {
			return price_range_id;
		}

		public String getProfile_id() {
			return profile_id;
		}

		public String getQq() {
			return qq;
		}

		public String getQuality_assurance() {
			return quality_assurance;
		}

		public String getQuality_text() {
			return quality_text;
		}

		public String getQuotation_nums() {
			return quotation_nums;
		}

		public String getRoleid() {
			return roleid;
		}

		public String getSalt() {
			return salt;
		}

		public String getSort_id() {
			return sort_id;
		}

		public String getSpecial_url() {
			return special_url;
		}

		public String getStatus() {
			return status;
		}

		public String getStream_balance() {
			return stream_balance;
		}

		public String getTelephone() {
			return telephone;
		}

		public long getTimeTag() {
			return timeTag;
		}

		public String getUid() {
			return uid;
		}

		public String getUser_key() {
			return user_key;
		}

		public String getUsername() {
			return username;
		}

		public String getValid_end_time() {
			return valid_end_time;
		}

		public String getValid_start_time() {
			return valid_start_time;
		}

		public String getVisit_total_nums() {
			return visit_total_nums;
		}

		public String getWeixin() {
			return weixin;
		}

		public void setAccount_balance(String account_balance) {
			this.account_balance = account_balance;
		}

		public void setAch_next_month(String ach_next_month) {
			this.ach_next_month = ach_next_month;
		}

		public void setAch_next_next_month(String ach_next_next_month) {
			this.ach_next_next_month = ach_next_next_month;
		}

		public void setAddAreaDistrict(String addAreaDistrict) {
			this.addAreaDistrict = addAreaDistrict;
		}

		public void setArea_code(String area_code) {
			this.area_code = area_code;
		}

		public void setArea_code_id(String area_code_id) {
			this.area_code_id = area_code_id;
		}

		public void setCompany_name(String company_name) {
			this.company_name = company_name;
		}

		public void setDealAch_next_next_month(String dealAch_next_next_month) {
			this.dealAch_next_next_month = dealAch_next_next_month;
		}

		public void setDeposit_range(String deposit_range) {
			this.deposit_range = deposit_range;
		}

		public void setDeposit_range_id(String deposit_range_id) {
			this.deposit_range_id = deposit_range_id;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public void setDistrict_id(String district_id) {
			this.district_id = district_id;
		}

		public void setGoodat_style(String goodat_style) {
			this.goodat_style = goodat_style;
		}

		public void setGoodat_style_id(String goodat_style_id) {
			this.goodat_style_id = goodat_style_id;
		}

		public void setGoodat_tech(String goodat_tech) {
			this.goodat_tech = goodat_tech;
		}

		public void setGoodat_tech_id(String goodat_tech_id) {
			this.goodat_tech_id = goodat_tech_id;
		}

		public void setHad_insurance(String had_insurance) {
			this.had_insurance = had_insurance;
		}

		public void setHit(String hit) {
			this.hit = hit;
		}

		public void setInsurance_order_number(String insurance_order_number) {
			this.insurance_order_number = insurance_order_number;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public void setIs_balance(String is_balance) {
			this.is_balance = is_balance;
		}

		public void setIs_certified(String is_certified) {
			this.is_certified = is_certified;
		}

		public void setIs_deleted(String is_deleted) {
			this.is_deleted = is_deleted;
		}

		public void setIs_quality_assurance(String is_quality_assurance) {
			this.is_quality_assurance = is_quality_assurance;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setOrder_nums(String order_nums) {
			this.order_nums = order_nums;
		}

		public void setP_status(String p_status) {
			this.p_status = p_status;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setPaypassword(String paypassword) {
			this.paypassword = paypassword;
		}

		public void setPhone400(String phone400) {
			this.phone400 = phone400;
		}

		public void setPrice_range(String price_range) {
			this.price_range = price_range;
		}

		public void setPrice_range_id(String price_range_id) {
			this.price_range_id = price_range_id;
		}

		public void setProfile_id(String profile_id) {
			this.profile_id = profile_id;
		}

		public void setQq(String qq) {
			this.qq = qq;
		}

		public void setQuality_assurance(String quality_assurance) {
			this.quality_assurance = quality_assurance;
		}

		public void setQuality_text(String quality_text) {
			this.quality_text = quality_text;
		}

		public void setQuotation_nums(String quotation_nums) {
			this.quotation_nums = quotation_nums;
		}

		public void setRoleid(String roleid) {
			this.roleid = roleid;
		}

		public void setSalt(String salt) {
			this.salt = salt;
		}

		public void setSort_id(String sort_id) {
			this.sort_id = sort_id;
		}

		public void setSpecial_url(String special_url) {
			this.special_url = special_url;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStream_balance(String stream_balance) {
			this.stream_balance = stream_balance;
		}

		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}

		public void setTimeTag(long timeTag) {
			this.timeTag = timeTag;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUser_key(String user_key) {
			this.user_key = user_key;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setValid_end_time(String valid_end_time) {
			this.valid_end_time = valid_end_time;
		}

		public void setValid_start_time(String valid_start_time) {
			this.valid_start_time = valid_start_time;
		}

		public void setVisit_total_nums(String visit_total_nums) {
			this.visit_total_nums = visit_total_nums;
		}

		public void setWeixin(String weixin) {
			this.weixin = weixin;
		}

	}

	// 内部类
	public class CompanyLiveCase implements Serializable {
		/**
		 * Compile-time string constants. Before Java 16, an inner class like this one may declare
		 * static fields only when they are constant variables such as these. No method of this
		 * class reads them.
		 */
		public static final String DATA = "CompanyLiveCase_data";
		public static final String DATA_ID = "CompanyLiveCase_id";
		public static final String DATA_ORDER_ID = "CompanyLiveCase_order_id";
		public static final String DATA_SELECTED_PROGRESS_ID = "CompanyLiveCase_progress_id";

		private String address;
		private String adminid;
		private String albumid;
		private String area_code;
		private String area_size;
		private String author;
		private String colortag;
		private String colortag_name;
		private String company_name;
		private String count;
		/**
		 * cover and cover_img are independent fields, like title and longTitle; nothing copies one
		 * into the other.
		 */
		private String cover;
		private String cover_img;
		/**
		 * create_time and createtime are two separate fields with their own accessors, so setting
		 * one leaves the other null.
		 */
		private String create_time;
		private String createtime;
		/**
		 * An int, unlike the string order_progress_id. The two are not linked, so setting one
		 * leaves the other at 0 or null.
		 */
		private int currentProgressId;
		/**
		 * Child cases of the same type. Because equals compares ids only, data.contains(x) matches
		 * any element with x's id, and data.remove(x) removes only the first such element.
		 */
		private ArrayList<CompanyLiveCase> data;// 内部列表
		private String description;
		private String display_price;
		private String favs;
		private String house_type;
		private String house_type_text;
		private String id;
		/**
		 * Shared by reference through getImages and setImages, so adding to the returned list
		 * changes this case.
		 */
		private ArrayList<String> images;
		private String is_deleted;
		private String is_digest;
		private String is_top;
		private String iscase;
		private String isclose;
		private String ishot;
		private String ispreview;
		private String lastmodify;
		/**
		 * Counters such as likes, favs and views are strings. Incrementing one means parsing it,
		 * adding, and writing the result back through the setter.
		 */
		private String likes;// 赞
		private String livecase_isclose;
		private String livecase_isdigest;
		private String livecase_istop;
		private String logo;
		private String longTitle;
		private String order_progress;// 第几期
		private String order_progress_id;
		private String order_uniqid;// 项目ID
		private String pushtime;
		private String roleid;
		private String roomtag;
		private String roomtag_name;
		private String seqid;
		private String service_type;
		private String shopid;// 商店ID
		private String sroleid;
		private String status;
		private String structag;
		private String structag_name;
		private String style;
		private String style_text;
		private String styletag;
		private String styletag_name;
		private String subject;
		private String subtype;
		private String suid;
		private String sysseqid;
		private String tagids;
		private String thread;
		private long timeTag;
		private String title;
		/**
		 * An int that is not derived from data.size(); for example, a data list of 10 cases can
		 * sit beside total_nums 250.
		 */
		private int total_nums;
		private String typeid;
		private String uid;
		private String uptime;
		private String user_id;
		private String user_uid;
		private String username;
		private String views;// 看过

		/**
		 * Two live cases are equal when their ids are equal; every other field is ignored.
		 * ArrayList.contains, indexOf and remove use this, so on a data list they match by id
		 * alone. Null or another type is never equal, and the hash code follows the id.
		 */
		@Override
		public boolean equals(Object object) {
			// instanceof ignores the enclosing MerchatDetailData, so cases created under different
			// outer objects still compare by id alone. An instance of a subclass also passes this
			// test.
			if (!(object instanceof CompanyLiveCase)) {
				return false;
			}
			// The local name matches the class name. In the next line, CompanyLiveCase.getId()
			// resolves to this variable, because Java prefers a variable over a type when a name
			// could mean either.
			CompanyLiveCase CompanyLiveCase = (CompanyLiveCase) object;
			// Objects.equals treats two null ids as equal, so cases that never had setId called
			// all count as the same case. For example, ids "12" and "12" match even when titles
			// differ, while "12" and null do not.
			return java.util.Objects.equals(CompanyLiveCase.getId(), getId());
		}

		/**
		 * Equal ids give equal hash codes, as HashMap and HashSet require, and a null id hashes to
		 * 0. Changing the id with setId while the case sits in a hash-based set or map leaves it
		 * in the wrong bucket, so lookups stop finding it.
		 */
		@Override
		public int hashCode() {
			return java.util.Objects.hashCode(getId());
		}

		public String getAddress() {
			return address;
		}

		public String getAdminid() {
			return adminid;
		}

		public String getAlbumid() {
			return albumid;
		}

		public String getArea_code() {
			return area_code;
		}

		public String getArea_size() {
			return area_size;
		}

		public String getAuthor() {
			return author;
		}

		public String getColortag() {
			return colortag;
		}

		public String getColortag_name() {
			return colortag_name;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getCount() {
			return count;
		}

		public String getCover() {
			return cover;
		}

		public String getCover_img() {
			return cover_img;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getCreatetime() {
			return createtime;
		}

		public int getCurrentProgressId() {
			return currentProgressId;
		}

		/**
		 * Returns the live list. It is null until setData runs, so callers must check it before
		 * iterating.
		 */
		public ArrayList<CompanyLiveCase> getData() {
			return data;
		}

		public String getDescription() {
			return description;
		}

		public String getDisplay_price() {
			return display_price;
		}

		public String getFavs() {
			return favs;
		}

		public String getHouse_type() {
			return house_type;
		}

		public String getHouse_type_text() {
			return house_type_text;
		}

		public String getId() {
			return id;
		}

		public ArrayList<String> getImages() {
			return images;
		}

		public String getIs_deleted() {
			return is_deleted;
		}

		public String getIs_digest() {
			return is_digest;
		}

		public String getIs_top() {
			return is_top;
		}

		public String getIscase() {
			return iscase;
		}

		public String getIsclose() {
			return isclose;
		}

		public String getIshot() {
			return ishot;
		}

		public String getIspreview() {
			return ispreview;
		}

		public String getLastmodify() {
			return lastmodify;
		}

		public String getLikes() {
			return likes;
		}

		public String getLivecase_isclose() {
			return livecase_isclose;
		}

		public String getLivecase_isdigest() {
			return livecase_isdigest;
		}

		public String getLivecase_istop() {
			return livecase_istop;
		}

		public String getLogo() {
			return logo;
		}

		public String getLongTitle() {
			return longTitle;
		}

		public String getOrder_progress() {
			return order_progress;
		}

		public String getOrder_progress_id() {
			return order_progress_id;
		}

		public String getOrder_uniqid() {
			return order_uniqid;
		}

		public String getPushtime() {
			return pushtime;
		}

		public String getRoleid() {
			return roleid;
		}

		public String getRoomtag() {
			return roomtag;
		}

		public String getRoomtag_name() {
			return roomtag_name;
		}

		public String getSeqid() {
			return seqid;
		}

		public String getService_type() {
			return service_type;
		}

		public String getShopid() {
			return shopid;
		}

		public String getSroleid() {
			return sroleid;
		}

		public String getStatus() {
			return status;
		}

		public String getStructag() {
			return structag;
		}

		public String getStructag_name() {
			return structag_name;
		}

		public String getStyle() {
			return style;
		}

		public String getStyle_text() {
			return style_text;
		}

		public String getStyletag() {
			return styletag;
		}

		public String getStyletag_name() {
			return styletag_name;
		}

		public String getSubject() {
			return subject;
		}

		public String getSubtype() {
			return subtype;
		}

		public String getSuid() {
			return suid;
		}

		public String getSysseqid() {
			return sysseqid;
		}

		public String getTagids() {
			return tagids;
		}

		public String getThread() {
			return thread;
		}

		public long getTimeTag() {
			return timeTag;
		}

		public String getTitle() {
			return title;
		}

		public int getTotal_nums() {
			return total_nums;
		}

		public String getTypeid() {
			return typeid;
		}

		public String getUid() {
			return uid;
		}

		public String getUptime() {
			return uptime;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getUser_uid() {
			return user_uid;
		}

		public String getUsername() {
			return username;
		}

		public String getViews() {
			return views;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setAdminid(String adminid) {
			this.adminid = adminid;
		}

		public void setAlbumid(String albumid) {
			this.albumid = albumid;
		}

		public void setArea_code(String area_code) {
			this.area_code = area_code;
		}

		public void setArea_size(String area_size) {
			this.area_size = area_size;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public void setColortag(String colortag) {
			this.colortag = colortag;
		}

		public void setColortag_name(String colortag_name) {
			this.colortag_name = colortag_name;
		}

		public void setCompany_name(String company_name) {
			this.company_name = company_name;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public void setCover_img(String cover_img) {
			this.cover_img = cover_img;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public void setCurrentProgressId(int currentProgressId) {
			this.currentProgressId = currentProgressId;
		}

		/**
		 * Stores the caller's list. If that list contains this same case, the nesting becomes
		 * cyclic and a recursive walk over data would not end.
		 */
		public void setData(ArrayList<CompanyLiveCase> data) {
			this.data = data;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setDisplay_price(String display_price) {
			this.display_price = display_price;
		}

		public void setFavs(String favs) {
			this.favs = favs;
		}

		public void setHouse_type(String house_type) {
			this.house_type = house_type;
		}

		public void setHouse_type_text(String house_type_text) {
			this.house_type_text = house_type_text;
		}

		/**
		 * Equality and the hash code both depend on this value, so set it before the case goes
		 * into a HashSet or is used as a HashMap key.
		 */
		public void setId(String id) {
			this.id = id;
		}

		public void setImages(ArrayList<String> images) {
			this.images = images;
		}

		public void setIs_deleted(String is_deleted) {
			this.is_deleted = is_deleted;
		}

		public void setIs_digest(String is_digest) {
			this.is_digest = is_digest;
		}

		public void setIs_top(String is_top) {
			this.is_top = is_top;
		}

		public void setIscase(String iscase) {
			this.iscase = iscase;
		}

		public void setIsclose(String isclose) {
			this.isclose = isclose;
		}

		public void setIshot(String ishot) {
			this.ishot = ishot;
		}

		public void setIspreview(String ispreview) {
			this.ispreview = ispreview;
		}

		public void setLastmodify(String lastmodify) {
			this.lastmodify = lastmodify;
		}

		public void setLikes(String likes) {
			this.likes = likes;
		}

		public void setLivecase_isclose(String livecase_isclose) {
			this.livecase_isclose = livecase_isclose;
		}

		public void setLivecase_isdigest(String livecase_isdigest) {
			this.livecase_isdigest = livecase_isdigest;
		}

		public void setLivecase_istop(String livecase_istop) {
			this.livecase_istop = livecase_istop;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public void setLongTitle(String longTitle) {
			this.longTitle = longTitle;
		}

		public void setOrder_progress(String order_progress) {
			this.order_progress = order_progress;
		}

		public void setOrder_progress_id(String order_progress_id) {
			this.order_progress_id = order_progress_id;
		}

		public void setOrder_uniqid(String order_uniqid) {
			this.order_uniqid = order_uniqid;
		}

		public void setPushtime(String pushtime) {
			this.pushtime = pushtime;
		}

		public void setRoleid(String roleid) {
			this.roleid = roleid;
		}

		public void setRoomtag(String roomtag) {
			this.roomtag = roomtag;
		}

		public void setRoomtag_name(String roomtag_name) {
			this.roomtag_name = roomtag_name;
		}

		public void setSeqid(String seqid) {
			this.seqid = seqid;
		}

		public void setService_type(String service_type) {
			this.service_type = service_type;
		}

		public void setShopid(String shopid) {
			this.shopid = shopid;
		}

		public void setSroleid(String sroleid) {
			this.sroleid = sroleid;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStructag(String structag) {
			this.structag = structag;
		}

		public void setStructag_name(String structag_name) {
			this.structag_name = structag_name;
		}

		public void setStyle(String style) {
			this.style = style;
		}

		public void setStyle_text(String style_text) {
			this.style_text = style_text;
		}

		public void setStyletag(String styletag) {
			this.styletag = styletag;
		}

		public void setStyletag_name(String styletag_name) {
			this.styletag_name = styletag_name;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setSubtype(String subtype) {
			this.subtype = subtype;
		}

		public void setSuid(String suid) {
			this.suid = suid;
		}

		public void setSysseqid(String sysseqid) {
			this.sysseqid = sysseqid;
		}

		public void setTagids(String tagids) {
			this.tagids = tagids;
		}

		public void setThread(String thread) {
			this.thread = thread;
		}

		public void setTimeTag(long timeTag) {
			this.timeTag = timeTag;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTotal_nums(int total_nums) {
			this.total_nums = total_nums;
		}

		public void setTypeid(String typeid) {
			this.typeid = typeid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUptime(String uptime) {
			this.uptime = uptime;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public void setUser_uid(String user_uid) {
			this.user_uid = user_uid;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setViews(String views) {
			this.views = views;
		}

	}

	// 内部类
	public class CompanyStats implements Serializable {
		/**
		 * No serialVersionUID is declared here or in CompanyLiveCase, so the runtime computes one
		 * from the class's structure. Any change to the members changes that value and makes
		 * previously serialized instances unreadable.
		 */
		private long TimeTag;

		/**
		 * The three counts are strings that are set independently; no total is computed from them.
		 */
		private String follow_nums;
		private String inquire_nums;
		private String order_nums;

		public String getFollow_nums() {
			return follow_nums;
		}

		public String getInquire_nums() {
			return inquire_nums;
		}

		public String getOrder_nums() {
			return order_nums;
		}

		/**
		 * Reads the capitalised TimeTag field, even though the accessor names use the usual
		 * getTimeTag form.
		 */
		public long getTimeTag() {
			return TimeTag;
		}

		public void setFollow_nums(String follow_nums) {
			this.follow_nums = follow_nums;
		}

		public void setInquire_nums(String inquire_nums) {
			this.inquire_nums = inquire_nums;
		}

		public void setOrder_nums(String order_nums) {
			this.order_nums = order_nums;
		}

		/**
		 * The parameter differs from the field only in case, so the plain assignment writes the
		 * field without needing this.
		 */
		public void setTimeTag(long timeTag) {
			TimeTag = timeTag;
		}

	}
}
