/*
 * Builds share channels by numeric type and keeps each one it builds in a map. Activity results,
 * delivered through the fragment that ShareResultHost adds, are then handed to every built
 * channel. getShareChannels asks for types 8 and 7 in that order, and isShareAvailable always
 * returns true.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultShareProvider extends  ShareResultHost{

    /**
     * Keyed by type, so building the same type again replaces the earlier channel and only the
     * newest one gets results.
     */
    protected Map<Integer, ShareChannel> channels;

    private Activity activity;

    public DefaultShareProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        channels = new HashMap<>();
    }

    public List<ShareChannel> getChannels(int... types) {
        // This local list shadows the field map and holds only this call's channels; unknown types
        // are skipped, e.g. getChannels(2, 6) returns just a CopyLinkChannel.
        List<ShareChannel> channels = new ArrayList<>();
        if(types == null){
            return  channels;
        }
        for (int type : types) {
            ShareChannel channel = createChannel(type);
            if(channel!=null){
                channels.add(channel);
            }
        }
        return channels;
    }

    @Override
    public List<ShareChannel> getShareChannels() {
        return getChannels(8, 7);
    }
    public ShareChannel createChannel(int type) {
        ShareChannelBase channel = null;
        switch (type) {
            case 1:
                channel = new QqShareChannel(activity);
                break;
            case 3:
                channel = new WeChatSessionChannel(activity);
                break;
            case 4:
                channel = new WeChatTimelineChannel(activity);
                break;
            case 6:
                channel = new CopyLinkChannel(activity);
                break;
            case 8:
                channel = new SystemShareChannel(activity);
                break;
            case 7:
                channel = new QqLaunchChannel(activity);
                break;
        }
        if(channels!=null&&channel!=null){
            channels.put(type, channel);
        }
        return channel;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(channels!=null){
            // Every stored channel sees every result, whatever its request code.
            for(ShareChannel channel : channels.values()){

                channel.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean isShareAvailable() {
        return true;
    }
}
