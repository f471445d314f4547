/*
 * Creates the beauty video filter the SDK asks for and forwards settings to it. The listener and
 * animation filter set here are given to each new filter in create. Look-table, beauty-level and
 * sticker calls reach only a current filter and are dropped otherwise.
 */
package com.zaltatro.common.videofilter;

import android.util.Log;

import com.dorvatia.love.modul.liveroom.entity.StatusListener;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.filter.AnimationRenderFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;

public class BeautyFilterFactory extends ZegoVideoFilterFactory {

	private BeautyVideoFilter filter = null;
	private StatusListener callback = null;
	private AnimationRenderFilter animationFilter;

	@Override
	protected ZegoVideoFilter create() {
		Log.d("ZEGO", "VideoFilterFactory create");
		filter = new BeautyVideoFilter();
		if(callback != null){
			filter.setCallback(callback);
		}
		if(animationFilter !=null){
			filter.setAnimationFilter(animationFilter);
		}
		return filter;
	}

	@Override
	protected void destroy(ZegoVideoFilter zegoVideoFilter) {
		Log.d("ZEGO", "VideoFilterFactory destroy");
		// After this, setting calls are dropped until create runs again.
		filter = null;
	}

	/**
	 * Stored for filters created later, and passed at once to the current one.
	 */
	public void setCallback(StatusListener inteface){
		this.callback = inteface;
		if(filter != null){
			filter.setCallback(inteface);
		}
	}
	
	public void setFilterTable(int filterId, String filterTablePath,float level){
		if(filter != null){
			filter.setLookTable(filterId, filterTablePath, level);
		}
	}
	
	public void setBeautyLevel(int key, float value) {
		if(filter != null){
			filter.setBeautyLevel(key, value);
		}
	}

	public void setSticker(String path, int type) {
		if(filter != null){
			filter.setSticker(path, type);
		}
	}

}
