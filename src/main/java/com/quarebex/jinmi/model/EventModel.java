/*
 * Data holder for one promotional event entry: its title, image address, event time text and page
 * address. All four are plain strings with no parsing.
 */
package com.quarebex.jinmi.model;

/**
 * 活动
 */
public class EventModel {
	private String title;// 标题
	private String img;// 图片地址
	private String datetime;// 活动时间
	private String url;// 活动页面地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
