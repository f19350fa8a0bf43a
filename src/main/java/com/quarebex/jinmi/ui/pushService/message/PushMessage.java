package com.quarebex.jinmi.ui.pushService.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 推送消息: one line of the push stream, e.g.
 * {"id":"7","type":"biao","title":"新标上线","content":"…","lid":"123"}. Type "noop" keeps the
 * stream alive and is never shown; "zhi" and "biao" pick the screen a tap opens. Also the row of
 * DataHelper's table, keyed by the message id.
 */
@DatabaseTable
public class PushMessage {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String type;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String lid;
	@DatabaseField
	private boolean read;

	/**
	 * For OrmLite.
	 */
	public PushMessage() {
	}

	public PushMessage(JSONObject json) {
		id = json.optString("id");
		type = json.optString("type");
		title = json.optString("title");
		content = json.optString("content");
		lid = json.optString("lid");
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLid() {
		return lid;
	}

	public boolean isRead() {
		return read;
	}

	@Override
	public String toString() {
		return "PushMessage [id=" + id + ", type=" + type + ", title=" + title + ", content=" + content
				+ ", lid=" + lid + ", read=" + read + "]";
	}
}
