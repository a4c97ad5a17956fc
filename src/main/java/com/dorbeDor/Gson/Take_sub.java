/*
 * Holds one chat entry from a JSON list, bound key by key through @SerializedName. getTalk_text is
 * the only accessor that rewrites its value on the way out. Numeric and boolean fields are
 * primitives, so missing keys read as 0 or false.
 */
package com.dorbeDor.Gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Take_sub {

	@SerializedName("chat_id")
	@Expose
	private String chat_id;

	@SerializedName("create_time")
	@Expose
	private String create_time;

	/**
	 * Comes from a separate key from create_time, and nothing here keeps the two consistent.
	 */
	@SerializedName("create_timestamp")
	@Expose
	private long create_timestamp;

	@SerializedName("is_favor_chat")
	@Expose
	private boolean is_favor_chat;

	@SerializedName("name")
	@Expose
	private String name;

	@SerializedName("p_sub_id")
	@Expose
	private String p_sub_id;

	@SerializedName("sub_dep")
	@Expose
	private String sub_dep;

	@SerializedName("talk_message_id")
	@Expose
	private int talk_message_id;

	@SerializedName("talk_text")
	@Expose
	private String talk_text;

	@SerializedName("unread")
	@Expose
	private int unread;


	public String getChat_id() {
		return chat_id;
	}

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public long getCreate_timestamp() {
		return create_timestamp;
	}

	public void setCreate_timestamp(long create_timestamp) {
		this.create_timestamp = create_timestamp;
	}

	public boolean isIs_favor_chat() {
		return is_favor_chat;
	}

	public void setIs_favor_chat(boolean is_favor_chat) {
		this.is_favor_chat = is_favor_chat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getP_sub_id() {
		return p_sub_id;
	}

	public void setP_sub_id(String p_sub_id) {
		this.p_sub_id = p_sub_id;
	}

	public String getSub_dep() {
		return sub_dep;
	}

	public void setSub_dep(String sub_dep) {
		this.sub_dep = sub_dep;
	}

	public int getTalk_message_id() {
		return talk_message_id;
	}

	public void setTalk_message_id(int talk_message_id) {
		this.talk_message_id = talk_message_id;
	}

	// the server marks line breaks as {{br}}
	public String getTalk_text() {
		// For example, a stored "Hi{{br}}there" returns "Hi\nthere". The field keeps the markers,
		// and setTalk_text stores text as given. talk_text must be non-null, since replace is
		// called on it.
		return talk_text.replace("{{br}}", "\n");
	}

	public void setTalk_text(String talk_text) {
		this.talk_text = talk_text;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

}
