/*
 * Serves both as a stream parsed from the server and as one display row cut from a stream, so a
 * single list can hold head, image, action-bar and comment rows. A row usually starts as a copy
 * made by the copy constructor and then gets its row fields set; every row of one stream shares a
 * trendIndex. equals and hashCode identify a row by stream id and kind, and narrow image and
 * comment rows further, so list lookups and removals hit exactly one row. setComments turns a
 * comment page into the comment and comments pair.
 */
package com.mivara.homemerchant.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One stream (trend) as the server sends it; the same type wraps a page of streams in data with
 * total_nums. The lists also hold display rows built from a stream: dataKind 0 head, 1 image,
 * 2 praise/comment bar, 3 comment. trendIndex, dataKind, imageIndex, hasDownloadDataSize,
 * itemImage, commentId, expand, loading and the deal* texts are set on the client.
 */
public class TrendData {
	private String id;
	private String roleid;
	private String uid;
	private String username;
	private String avatar_url;
	private String content;
	private String create_time;
	private String signed_order;
	private String usergroup;
	private String is_digest;
	private String is_top;
	/**
	 * Tags come as DefData entries.
	 */
	private ArrayList<DefData> tags_text;
	private ArrayList<String> images;
	private String design_order_id;
	private String deploy_order_id;
	/**
	 * The design and deploy fields form parallel pairs of order id, progress, progress id and
	 * progress name.
	 */
	private String design_order_progress;
	private String deploy_order_progress;
	private String design_order_progress_id;
	private String deploy_order_progress_id;
	private String design_order_progressName;
	private String deploy_order_progressName;
	private String user_uid;
	private String topic_id;
	private String topic_text;
	private String is_praised;
	private String praised_id;
	/**
	 * supports_num, praises_num and praise_num are three separate counters, each with its own
	 * getter; nothing here keeps them in step.
	 */
	private int supports_num;
	private int praises_num;
	private int praise_num;
	/**
	 * praises, praise and supports are separate lists; supports holds Thuler entries rather than
	 * PraiseData.
	 */
	private List<PraiseData> praises;
	private List<PraiseData> praise;
	private List<Thuler> supports;
	/**
	 * On a comment row TrendListAdapter reads this as the comment to show; after setComments it
	 * holds the whole page object instead.
	 */
	private CommentData comment;
	private ArrayList<CommentData> comments;
	private int comments_num;
	private int comment_num;
	private String reply_to_uid;
	private String reply_to_roleid;
	private String reply_to_username;
	private int total_nums;
	/**
	 * Set only on the page wrapper, where it holds the parsed streams.
	 */
	private ArrayList<TrendData> data;

	/**
	 * Read and written directly.
	 */
	public String union_id;
	public String reply_to_unionid;
	public String reply_union_id;

	/**
	 * Index of the source stream; TrendListAdapter finds a stream's first and last rows by walking
	 * neighbours that share this value.
	 */
	private int trendIndex;
	/**
	 * Defaults to 0, so any instance whose kind was never set counts as a head row, both for the
	 * view type and in equals.
	 */
	private int dataKind;
	/**
	 * Position of the picture within its stream; it is passed to the photo view and compared in
	 * equals for image rows.
	 */
	private int imageIndex;
	private int hasDownloadDataSize;
	private int expand;
	private boolean loading;
	private String itemImage;
	/**
	 * Tells comment rows of the same stream apart in equals.
	 */
	private String commentId;
	/**
	 * The deal fields hold display text that has already been prepared, and the head row and
	 * action bar show them in place of the raw fields.
	 */
	private String dealContent;
	private String dealCreateTime;
	private String supportsString;
	private long timeTag;

	public TrendData() {
	}

	/**
	 * An image row: the image url and the index of its stream.
	 */
	public TrendData(String itemImage, int trendIndex) {
		// dataKind stays 0 here, so the row matches as a head row in equals until setDataKind(1)
		// is called.
		this.itemImage = itemImage;
		this.trendIndex = trendIndex;
	}

	/**
	 * Copies every field; the lists are shared with the source.
	 */
	public TrendData(TrendData source) {
		// Because the lists are shared, changing a list through one row, such as images or
		// comments, changes it for every row copied from the same stream.
		id = source.id;
		roleid = source.roleid;
		uid = source.uid;
		username = source.username;
		avatar_url = source.avatar_url;
		content = source.content;
		create_time = source.create_time;
		signed_order = source.signed_order;
		usergroup = source.usergroup;
		is_digest = source.is_digest;
		is_top = source.is_top;
		tags_text = source.tags_text;
		images = source.images;
		design_order_id = source.design_order_id;
		deploy_order_id = source.deploy_order_id;
		design_order_progress = source.design_order_progress;
		deploy_order_progress = source.deploy_order_progress;
		design_order_progress_id = source.design_order_progress_id;
		deploy_order_progress_id = source.deploy_order_progress_id;
		design_order_progressName = source.design_order_progressName;
		deploy_order_progressName = source.deploy_order_progressName;
		user_uid = source.user_uid;
		topic_id = source.topic_id;
		topic_text = source.topic_text;
		is_praised = source.is_praised;
		praised_id = source.praised_id;
		supports_num = source.supports_num;
		praises_num = source.praises_num;
		praise_num = source.praise_num;
		praises = source.praises;
		praise = source.praise;
		supports = source.supports;
		comment = source.comment;
		comments = source.comments;
		comments_num = source.comments_num;
		comment_num = source.comment_num;
		reply_to_uid = source.reply_to_uid;
		reply_to_roleid = source.reply_to_roleid;
		reply_to_username = source.reply_to_username;
		total_nums = source.total_nums;
		data = source.data;
		union_id = source.union_id;
		reply_to_unionid = source.reply_to_unionid;
		reply_union_id = source.reply_union_id;
		// The row fields are copied too, so copying a row keeps its kind, image index and comment
		// id.
		trendIndex = source.trendIndex;
		dataKind = source.dataKind;
		imageIndex = source.imageIndex;
		hasDownloadDataSize = source.hasDownloadDataSize;
		expand = source.expand;
		loading = source.loading;
		itemImage = source.itemImage;
		commentId = source.commentId;
		dealContent = source.dealContent;
		dealCreateTime = source.dealCreateTime;
		supportsString = source.supportsString;
		timeTag = source.timeTag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSigned_order() {
		return signed_order;
	}

	public void setSigned_order(String signed_order) {
		this.signed_order = signed_order;
	}

	public String getUsergroup() {
		return usergroup;
	}

	public void setUsergroup(String usergroup) {
		this.usergroup = usergroup;
	}

	public String getIs_digest() {
		return is_digest;
	}

	public void setIs_digest(String is_digest) {
		this.is_digest = is_digest;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public ArrayList<DefData> getTags_text() {
		return tags_text;
	}

	public void setTags_text(ArrayList<DefData> tags_text) {
		this.tags_text = tags_text;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getDesign_order_id() {
		return design_order_id;
	}

	public void setDesign_order_id(String design_order_id) {
		this.design_order_id = design_order_id;
	}

	public String getDeploy_order_id() {
		return deploy_order_id;
	}

	public void setDeploy_order_id(String deploy_order_id) {
		this.deploy_order_id = deploy_order_id;
	}

	public String getDesign_order_progress() {
		return design_order_progress;
	}

	public String getDeploy_order_progress() {
		return deploy_order_progress;
	}

	public String getDesign_order_progress_id() {
		return design_order_progress_id;
	}

	public void setDesign_order_progress_id(String design_order_progress_id) {
		this.design_order_progress_id = design_order_progress_id;
	}

	public String getDeploy_order_progress_id() {
		return deploy_order_progress_id;
	}

	public void setDeploy_order_progress_id(String deploy_order_progress_id) {
		this.deploy_order_progress_id = deploy_order_progress_id;
	}

	public String getDesign_order_progressName() {
		return design_order_progressName;
	}

	public String getDeploy_order_progressName() {
		return deploy_order_progressName;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getTopic_text() {
		return topic_text;
	}

	public void setTopic_text(String topic_text) {
		this.topic_text = topic_text;
	}

	public String getIs_praised() {
		return is_praised;
	}

	public void setIs_praised(String is_praised) {
		this.is_praised = is_praised;
	}

	public String getPraised_id() {
		return praised_id;
	}

	public void setPraised_id(String praised_id) {
		this.praised_id = praised_id;
	}

	public int getSupports_num() {
		return supports_num;
	}

	public void setSupports_num(int supports_num) {
		this.supports_num = supports_num;
	}

	public int getPraises_num() {
		return praises_num;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public List<PraiseData> getPraises() {
		return praises;
	}

	public void setPraises(List<PraiseData> praises) {
		this.praises = praises;
	}

	public List<PraiseData> getPraise() {
		return praise;
	}

	public List<Thuler> getSupports() {
		return supports;
	}

	public CommentData getComment() {
		return comment;
	}

	public ArrayList<CommentData> getComments() {
		return comments;
	}

	/**
	 * Takes a comment page: its total becomes comment and its rows become comments. null clears
	 * both.
	 */
	public void setComments(CommentData comments) {
		// Passing null clears both fields; otherwise comment keeps the page object, and comments
		// points to the page's own data list, which is not copied.
		this.comment = comments;
		this.comments = comments == null ? null : comments.getData();
	}

	public int getComments_num() {
		return comments_num;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public String getReply_to_uid() {
		return reply_to_uid;
	}

	public void setReply_to_uid(String reply_to_uid) {
		this.reply_to_uid = reply_to_uid;
	}

	public String getReply_to_roleid() {
		return reply_to_roleid;
	}

	public void setReply_to_roleid(String reply_to_roleid) {
		this.reply_to_roleid = reply_to_roleid;
	}

	public String getReply_to_username() {
		return reply_to_username;
	}

	public void setReply_to_username(String reply_to_username) {
		this.reply_to_username = reply_to_username;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	public ArrayList<TrendData> getData() {
		return data;
	}

	public void setData(ArrayList<TrendData> data) {
		this.data = data;
	}

	public int getTrendIndex() {
		return trendIndex;
	}

	public void setTrendIndex(int trendIndex) {
		this.trendIndex = trendIndex;
	}

	public int getDataKind() {
		return dataKind;
	}

	public void setDataKind(int dataKind) {
		this.dataKind = dataKind;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public int getHasDownloadDataSize() {
		return hasDownloadDataSize;
	}

	public void setHasDownloadDataSize(int hasDownloadDataSize) {
		this.hasDownloadDataSize = hasDownloadDataSize;
	}

	public void setExpand(int expand) {
		this.expand = expand;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public String getItemImage() {
		return itemImage;
	}

	public void setItemImage(String itemImage) {
		this.itemImage = itemImage;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getDealContent() {
		return dealContent;
	}

	public void setDealContent(String dealContent) {
		this.dealContent = dealContent;
	}

	public String getDealCreateTime() {
		return dealCreateTime;
	}

	public void setDealCreateTime(String dealCreateTime) {
		this.dealCreateTime = dealCreateTime;
	}

	public String getSupportsString() {
		return supportsString;
	}

	public void setSupportsString(String supportsString) {
		this.supportsString = supportsString;
	}

	public long getTimeTag() {
		return timeTag;
	}

	/**
	 * Rows are found in the lists by stream id and kind; an image row also by its index and a
	 * comment row by its comment id.
	 */
	@Override
	public boolean equals(Object o) {
		// Returns false for null and for any other type.
		if (!(o instanceof TrendData)) return false;
		TrendData other = (TrendData) o;
		// Worked example: two image rows of stream "7" with imageIndex 0 and 1 differ, while two
		// head rows of "7" are equal whatever their imageIndex. Ids are compared with
		// Objects.equals, so two null ids count as equal.
		return java.util.Objects.equals(id, other.id) && dataKind == other.dataKind
				&& (dataKind != 1 || imageIndex == other.imageIndex)
				&& (dataKind != 3 || java.util.Objects.equals(commentId, other.commentId));
	}

	@Override
	public int hashCode() {
		// Uses only id and dataKind, which equals always compares, so equal rows get equal hashes;
		// image rows of one stream share a hash.
		return java.util.Objects.hash(id, dataKind);
	}

	/**
	 * One supporter of a stream.
	 */
	public static class Thuler {
		/**
		 * Only id has a getter; name is set through the constructor and is never read here.
		 */
		private String id;
		private String name;

		public Thuler(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}
	}
}
