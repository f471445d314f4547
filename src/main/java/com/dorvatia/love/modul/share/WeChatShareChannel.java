/*
 * Turns a share Bundle into a WeChat WXMediaMessage for its subclasses. The Bundle's type picks
 * one media-object builder, and title and description are copied over. A JPEG thumbnail is then
 * attached: up to 400 px within a byte cap for mini programs, and 100 px otherwise.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public abstract class WeChatShareChannel extends ShareChannelBase {

    public WeChatShareChannel(Activity activity) {
        super(activity);
    }

    protected WXMediaMessage buildMediaMessage(Bundle args) {
        WXMediaMessage.IMediaObject mediaObject = null;
        // Mapping: 1 text, 2 image, 3 and 6 music, 4 video, 10 mini program; any other value,
        // including 0 when the key is missing, builds a webpage.
        int type = getMediaType(args);
        if (type == 1) {
            mediaObject = buildTextObject(args);
        } else if (type == 2) {
            mediaObject = buildImageObject(args);
        } else if (type == 3) {
            mediaObject = buildMusicObject(args);
        } else if (type == 4) {
            mediaObject = buildVideoObject(args);
        } else if (type == 6) {
            mediaObject = buildMusicObject(args);
        } else if(type == 10) {
            mediaObject = buildMiniProgramObject(args);
        } else {
            mediaObject = buildWebpageObject(args);
        }

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        // The description may be null, while getTitle always supplies text.
        msg.description = getDesc(args);
        msg.title = getTitle(args);
        if(type == 10){
            // 小程序缩略图：400 像素起，压缩后不超过 129024 字节
            Bitmap bitmap = getThumbnailWithinSize(args, 400, 129024);
            // The thumbnail is encoded at quality 100 and recycled afterwards.
            msg.thumbData = toJpegBytes(bitmap, true);
        }else{
            // Other types get a 100×100 center-cropped thumbnail, or the app icon.
            Bitmap bitmap = getThumbnail(args, 100);
            msg.thumbData = toJpegBytes(bitmap, true);
        }

        return msg;
    }

    protected WXMiniProgramObject buildMiniProgramObject(Bundle arg) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = getUrl(arg); // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "gh_000000000000";     // 小程序原始id
        // Null when the wxpath key is absent.
        miniProgramObj.path = arg.getString("wxpath");            //小程序页面路径
        return miniProgramObj;
    }

    protected WXWebpageObject buildWebpageObject(Bundle arg) {
        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = getUrl(arg);
        return obj;
    }

    protected WXTextObject buildTextObject(Bundle arg) {
        WXTextObject obj = new WXTextObject();
        // Text messages carry desc, not title, as their body.
        obj.text = getDesc(arg);
        return obj;
    }

    protected WXImageObject buildImageObject(Bundle arg) {
        WXImageObject image = new WXImageObject();
        // imgPath wins over everything; otherwise the image bitmap is sent as data.
        if (arg.containsKey("imgPath")) {
            // With an imgPath key present, its value is used even if it is null.
            String imgPath = arg.getString("imgPath");
            image.imagePath = imgPath;
        } else {
            // A quality-85 JPEG of the image bitmap, which is left unrecycled; null when no usable
            // image is present.
            image.imageData = compressJpeg(getImage(arg), 85, false);
        }

        return image;
    }

    protected WXMusicObject buildMusicObject(Bundle arg) {
        WXMusicObject obj = new WXMusicObject();
        // musicUrl comes from url, and the low-band and data URLs are set only when their keys
        // exist.
        obj.musicUrl = getUrl(arg);
        if (arg.containsKey("musicLowBandUrl")) {
            obj.musicLowBandUrl = arg.getString("musicLowBandUrl");
        }

        if (arg.containsKey("AUDIO_URL")) {
            obj.musicDataUrl = arg.getString("AUDIO_URL");
        }

        return obj;
    }

    protected WXVideoObject buildVideoObject(Bundle arg) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = getUrl(arg);
        // The low-band video URL is optional in the same way and stays unset without its key.
        if (arg.containsKey("videoLowBandUrl")) {
            video.videoLowBandUrl = arg.getString("videoLowBandUrl");
        }

        return video;
    }
}
