/*
 * Data holder for one home-page advert: an image address and an optional link address, both kept
 * as strings.
 */
package com.quarebex.jinmi.model;

/**
 * 首页广告
 */
public class BannerModel {
	private String img;// 图片地址
	private String url;// 链接地址，""或"#"表示无链接

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
