/*
 * Collects share fields into a Bundle through chained setters, under the keys url, title, desc,
 * imgUrl and image; this is the form in which the share channels receive them.
 */
package com.dorvatia.love.modul.share;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 分享参数构造类
 *
 * @ClassName: ShareParamsBuilder
 */
public class ShareParamsBuilder {
	
	private Bundle params;
	
	public ShareParamsBuilder() {
		this.params = new Bundle();
	}
	
	public static ShareParamsBuilder create() {
		return new ShareParamsBuilder();
	}
	
	public ShareParamsBuilder setUrl(String url) {
		params.putString("url", url);
		return this;
	}
	
	public ShareParamsBuilder setTitle(String title) {
		params.putString("title", title);
		return this;
	}
	
	public ShareParamsBuilder setDesc(String desc) {
		params.putString("desc", desc);
		return this;
	}
	
	public ShareParamsBuilder setImgUrl(String imgUrl) {
		params.putString("imgUrl", imgUrl);
		return this;
	}
	
	public ShareParamsBuilder setImage(Bitmap bitmap) {
		params.putParcelable("image", bitmap);
		return this;
	}
	
	/**
	 * Returns the builder's own bundle, not a copy, so setters called afterwards still change it.
	 */
	public Bundle build() {
		return this.params;
	}

}
