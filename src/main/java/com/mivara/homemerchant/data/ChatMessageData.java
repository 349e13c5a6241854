/*
 * Holds a page of received chat messages. It carries the ChatItemData list, a total count, a uinfo
 * list of ChatUserInfoData and an is_com_message flag, with a caller-set timeTag. ChatItemData is
 * one message: sender and receiver uids and role ids, text, send time, session id, an int state,
 * and string read and delete markers. Messages compare by id when both have one and by message
 * text otherwise.
 */
package com.mivara.homemerchant.data;

import java.util.ArrayList;

/**
 * 接收消息列表
 */
public class ChatMessageData {
	private long timeTag;
	private ArrayList<ChatItemData> data;
	private boolean is_com_message;
	public ArrayList<ChatItemData> getData() {
		return data;
	}
	public void setData(ArrayList<ChatItemData> data) {
		this.data = data;
	}
	public boolean isIs_com_message() {
		return is_com_message;
	}
	public void setIs_com_message(boolean is_com_message) {
		this.is_com_message = is_com_message;
	}
	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public int getTotal_nums() {
		return total_nums;
	}
	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}
	public ArrayList<ChatUserInfoData> getUinfo() {
		return uinfo;
	}
	public void setUinfo(ArrayList<ChatUserInfoData> uinfo) {
		this.uinfo = uinfo;
	}
	/**
	 * These fields are declared after their accessors, but they belong to the outer class like the
	 * rest.
	 */
	private int total_nums;
	private ArrayList<ChatUserInfoData> uinfo;
	
	/**
	 * Static nested class, so it can be created without a ChatMessageData instance.
	 */
	public static class ChatItemData{
		private String from_roleid;
		private String from_uid;
		private String id;
		private String is_deleted;
		private String is_read;
		private String isload;
		private String msg;
		private String recv_is_deleted;
		private String send_is_deleted;
		private String send_time;
		private String session_id;
		private int state;
		private String to_roleid;
		private String to_uid;
		public String getFrom_roleid() {
			return from_roleid;
		}
		public void setFrom_roleid(String from_roleid) {
			this.from_roleid = from_roleid;
		}
		public String getFrom_uid() {
			return from_uid;
		}
		public void setFrom_uid(String from_uid) {
			this.from_uid = from_uid;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getIs_deleted() {
			return is_deleted;
		}
		public void setIs_deleted(String is_deleted) {
			this.is_deleted = is_deleted;
		}
		public String getIs_read() {
			return is_read;
		}
		public void setIs_read(String is_read) {
			this.is_read = is_read;
		}
		/**
		 * getIsLoad/setIsLoad and getIsload/setIsload read and write the same isload field, so
		 * either pair gives the same value.
		 */
		public String getIsLoad() {
			return isload;
		}
		public void setIsLoad(String isload) {
			this.isload = isload;
		}
		public String getIsload() {
			return isload;
		}
		public void setIsload(String isload) {
			this.isload = isload;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getRecv_is_deleted() {
			return recv_is_deleted;
		}
		public void setRecv_is_deleted(String recv_is_deleted) {
			this.recv_is_deleted = recv_is_deleted;
		}
		public String getSend_is_deleted() {
			return send_is_deleted;
		}
		public void setSend_is_deleted(String send_is_deleted) {
			this.send_is_deleted = send_is_deleted;
		}
		public String getSend_time() {
			return send_time;
		}
		public void setSend_time(String send_time) {
			this.send_time = send_time;
		}
		public String getSession_id() {
			return session_id;
		}
		public void setSession_id(String session_id) {
			this.session_id = session_id;
		}
		public int getState() {
			return state;
		}
		public void setState(int state) {
			this.state = state;
		}
		public String getTo_roleid() {
			return to_roleid;
		}
		public void setTo_roleid(String to_roleid) {
			this.to_roleid = to_roleid;
		}
		public String getTo_uid() {
			return to_uid;
		}
		public void setTo_uid(String to_uid) {
			this.to_uid = to_uid;
		}
		
		/**
		 * Two outcomes follow from the id check. With ids "12" and "12" the result is true. If
		 * either id is null, the ids are ignored and msg text decides: "hi" against "hi" is true
		 * even with different senders. That branch needs this message's msg to be non-null.
		 */
		@Override
		public boolean equals(Object o) {
			ChatItemData messageData = (ChatItemData)o;
			if(id!=null&&messageData.getId()!=null){
				return id.equals(messageData.getId());
			}else{
				if(msg.equals(messageData.getMsg())){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Reads the same field as isIs_com_message.
	 */
	public boolean is_com_message() {
		return is_com_message;
	}
}
