/*
 * Data holder for one user message: its id, title, content and time. MsgCenterAct sends the id to
 * mark the message read and shows the title and content in a dialog.
 */
package com.quarebex.jinmi.model.msgRecord;

/**
 * 消息
 */
public class MsgInfoModel {
	private String id;// 消息id
	private String title;// 标题
	private String content;// 内容
	private String datetime;// 时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
