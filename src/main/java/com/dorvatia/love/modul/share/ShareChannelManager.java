/*
 * Builds share channels from integer type codes and keeps the last channel built for each type in
 * a map, so that onActivityResult can be passed to all of them. The dialog's channel list comes
 * from getShareChannels, which creates new instances on each call and so replaces the map entries.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareChannelManager extends ShareResultHost {

	private Activity activity;
	protected Map<Integer, ShareChannel> channels;

	public ShareChannelManager(Activity activity) {
		super(activity);
		this.activity = activity;
		this.channels = new HashMap<Integer, ShareChannel>();
	}

	/**
	 * 根据渠道类型创建相应渠道类集合
	 * @param types
	 * @return 相应渠道类集合
	 */
	public List<ShareChannel> createChannels(int... types) {
		// A null varargs array gives an empty list. Types with no matching channel are skipped, so
		// the list can be shorter than the input.
		List<ShareChannel> result = new ArrayList<ShareChannel>();
		if (types == null) {
			return result;
		}
		for (int type : types) {
			ShareChannel channel = createChannel(type);
			if (channel != null) {
				result.add(channel);
			}
		}
		return result;
	}

	@Override
	public List<ShareChannel> getShareChannels() {
		// 微信会话、微信朋友圈、QQ、复制链接
		return createChannels(3, 4, 1, 6);
	}

	/**
	 * 根据渠道类型创建相应渠道类
	 * @param type
	 * @return 对应渠道类，若找不到相应类型，返回null
	 */
	public ShareChannel createChannel(int type) {
		ShareChannelBase channel = null;
		switch (type) {
			case 3:
				channel = new WeChatSessionChannel(activity);
				break;
			case 4:
				channel = new WeChatTimelineChannel(activity);
				break;
			case 1:
				channel = new QqShareChannel(activity);
				break;
			case 6:
				channel = new CopyLinkChannel(activity);
				break;
			default:
				break;
		}
		// Storing by type means a second channel of the same type replaces the first, which then
		// no longer receives activity results.
		if ((channels != null) && (channel != null)) {
			channels.put(type, channel);
		}
		return channel;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (channels != null) {
			Iterator<ShareChannel> selfSharers = channels.values().iterator();
			while (selfSharers.hasNext()) {
				ShareChannel next = selfSharers.next();
				next.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public boolean isShareAvailable() {
		return  true;
	}
}
