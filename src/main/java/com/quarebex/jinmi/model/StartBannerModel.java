/*
 * Data holder for the launch-screen advert, holding only its image address.
 */
package com.quarebex.jinmi.model;

/**
 * 启动页广告
 */
public class StartBannerModel {
	private String img;// 图片地址

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
