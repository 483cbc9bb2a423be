/*
 * Describes one display card: title, numeric type, image, description, click action, an optional
 * page address and a secret string. Only getUrl adds behaviour; every other accessor returns or
 * stores its field directly.
 */
package com.zenvolio.core.bean;

import android.text.TextUtils;

public class CommonCard {
	private String cardTitle;//卡片的标题
	private int cardType;//卡片的类型
	private String cardImage;//卡片的显示图片
	private String cardDescr;//卡片的描述
	private String cardClick;//卡片的点击操作
	private String url;//跳转到h5网页的时候 h5网页的链接
	private String secret;//跳转到app的时候图片的秘钥

	public String getCardClick() {
		return cardClick;
	}

	public String getCardDescr() {
		return cardDescr;
	}

	public String getCardImage() {
		return cardImage;
	}

	public String getCardTitle() {
		return cardTitle;
	}

	public int getCardType() {
		return cardType;
	}

	public String getSecret() {
		return secret;
	}

	public String getUrl() {
		// TextUtils.isEmpty is true for null and for "", so both fall back to a fixed default
		// address and getUrl never returns null or empty; setUrl still stores the raw value, so
		// the fallback is applied on each read.
		if(TextUtils.isEmpty(url)){
			return "http://m.shop.example";
		}else {
			return url;
		}
	}

	public void setCardClick(String cardClick) {
		this.cardClick = cardClick;
	}

	public void setCardDescr(String cardDescr) {
		this.cardDescr = cardDescr;
	}

	public void setCardImage(String cardImage) {
		this.cardImage = cardImage;
	}

	public void setCardTitle(String cardTitle) {
		this.cardTitle = cardTitle;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
