/*
 * Parses a live room's stream description from JSON into a three-level tree and tracks which
 * playback URL to hand out next. Each line, keyed by sid, holds stream profiles keyed by codec,
 * layout and rate, and each profile holds URL lists keyed by protocol: 1 for the "rtmp" array and
 * 2 for the "flv" array. The selection is spread over the levels: currentLine here; layout, rate,
 * codec and protocol in LineInfo; the active protocol in StreamProfile; and the read cursor in
 * UrlList. Callers build an instance with newInstance or newOCLiveInstance, may change the
 * selection with the switch methods, then call nextStreamSrc repeatedly to walk the URLs of the
 * selected list. A successful switch or a rewind restarts that walk.
 */
package com.dorvatia.love.modul.liveroom.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorvatia.love.modul.utils.StreamProfileJson;

public final class StreamInfo2 implements Entity{
	private static final int MAX_POOL_SIZE_STREAMINFO = 10;
	private static final int MAX_POOL_SIZE_LINEINFO = 20;
	private static final int MAX_POOL_SIZE_PROFILE = 160;
    
	public static final int CODEC_OF_H264 = 1;
    public static final int CODEC_OF_H265 = 2;

    /**
     * 直播分辨率，竖屏
     */
    public static final int STREAM_VERTICAL=2;
    /**
     * 直播分辨率，横屏
     * **/
    public static final int STREAM_HORIZONTAL=1;
    
    /**
     * 默认的流格式：横屏
     */
    public static final int DEFAULT_LAYOUT = STREAM_HORIZONTAL;

    
    public static final int NOT_FREE_KG_LIVE_STREAM = 2;
    
    public static final int FREE_KG_LIVE_STREAM = 1;
    
    
    //类型，2表示手机直播
    private int clienttype;

    private int status;
    /**
     * 从服务端获取到的默认线路
     */
    private int defLine,pushStreamId = 0;
    
    private long roomId;

    /**
     * 此值由服务器端返回。
     */
    private long age = 60;
    /**
     * Compared with System.currentTimeMillis in isExpire, so it must be an absolute epoch time in
     * milliseconds; until setExpire is called it is 0, which makes isExpire return true.
     */
    private long expire;
    
    
    /**
     * Sids of the parsed lines in ascending order, because SparseArray keeps its keys sorted;
     * built once by the factories and not changed by switchLines.
     */
    private int[] availableLine;
    /**
     * -1 means no line is selected; nearly every getter checks this first and returns its fallback
     * value.
     */
    private int currentLine = -1;
    private SparseArray<LineInfo> lines = new SparseArray<LineInfo>();
    
    private int blockDur;
    
    /**
     * Instances come only from the static factories, which fill the fields straight from JSON.
     */
    private StreamInfo2()
    {
    	
    }
    
    /**
     * Resets each line's profiles and URL lists and then drops them. Afterwards currentLine is -1,
     * so the getters return their fallbacks and switchLines(int) fails for every sid.
     */
    public void releae()
    {
    	for(int i = 0; i < lines.size(); i++)
    	{
    		LineInfo lineInfo = lines.valueAt(i);
    		lineInfo.release();
    	}
    	
    	lines.clear();
    	
    	currentLine = -1;
   	 
    	availableLine = null;
    	
    }
    
    /**
     * 创建OCLive流的实例，只包含一条线路
     */
    public static StreamInfo2 newOCLiveInstance(JSONObject object)
    {
    	if(object == null)
    		return null;
   	 
    	StreamInfo2 streamInfo = new StreamInfo2();
    	streamInfo.status = object.optInt("status");
    	streamInfo.clienttype = object.optInt("clienttype");
    	// The keys read here ("clienttype", "sid") differ from those newInstance reads
    	// ("clienType", "defLine").
    	streamInfo.age = object.optInt("age");//time
    	streamInfo.defLine = object.optInt("sid");
    	streamInfo.blockDur = object.optInt("blockDur");
    	// The JSON is replaced by the result of StreamProfileJson.buildStreamConfig, and the line
    	// is parsed with codec 1 (H.264) requested.
    	object = StreamProfileJson.buildStreamConfig(1, object);
    	if(object != null)
    	{
    		LineInfo lineInfo = LineInfo.parse(object, 1);
    		streamInfo.availableLine = new int[1];
    		if(lineInfo != null)
    		{
    			streamInfo.availableLine[0] = lineInfo.sid;
    			streamInfo.lines.put(lineInfo.sid, lineInfo);
    			// The single parsed line becomes current whatever its sid is.
    			streamInfo.currentLine = lineInfo.sid;
    		}
    		
    		
    	}
    	
   	 	return streamInfo;
    }
    
    public boolean setVoiceLayout(int layout)
    {
    	return switchLayout(layout);
    }
    
    public boolean isEmptyStream()
    {
    	int size = getAvailableUrlSize(getCurrentLine(), getCurrentLayout(), getCurrentRate(), 1);
    	if(size > 0)
    		return false;
    	// The stream counts as empty only when neither the rtmp (1) nor the flv (2) list has URLs
    	// for the current line, layout and rate.
    	size = getAvailableUrlSize(getCurrentLine(), getCurrentLayout(), getCurrentRate(), 2);
    	if(size > 0)
    		return false;
    	
    	return true;
    }
    
    public void setStatus(int status)
    {
   	 	this.status = status;
    }
    
    /**
     * 根据流信息创建一个新的实例
     */
    public static StreamInfo2 newInstance(JSONObject streamInfo,int codec)
    {
   	 	if(streamInfo == null)
   	 		return null;

   	 	StreamInfo2 streamInfo2 = new StreamInfo2();
   	 	
   	 	streamInfo2.roomId = streamInfo.optLong("roomId");
   	 	streamInfo2.status = streamInfo.optInt("status");
   	 	streamInfo2.clienttype = streamInfo.optInt("clienType");
   	    streamInfo2.age = streamInfo.optInt("age");//time
   	 	streamInfo2.defLine = streamInfo.optInt("defLine");
   	 	// blockDur falls back to 1800 when the key is absent, unlike newOCLiveInstance, which
   	 	// falls back to 0.
   	 	streamInfo2.blockDur = streamInfo.optInt("blockDur", 1800);
   	 	
   	 	streamInfo2.pushStreamId = streamInfo.optInt("pushStreamId", 0);
   	 	
   	 	// Without a "lines" key, availableLine stays null and currentLine stays -1, so every
   	 	// getter returns its fallback.
   	 	if(streamInfo.has("lines"))
	 	{
	 		JSONArray jsonArray = streamInfo.optJSONArray("lines");
	 		int count = jsonArray.length();
	 		LineInfo lineInfo;
	 		for(int i =0; i < count; i++)
	 		{
	 			lineInfo = LineInfo.parse(jsonArray.optJSONObject(i), codec);
	 			if(lineInfo != null)
	 			{
	 				// A later entry with the same sid replaces an earlier one, so the line count
	 				// can be smaller than the JSON array length.
	 				streamInfo2.lines.put(lineInfo.sid, lineInfo);
	 				if(streamInfo2.defLine == lineInfo.sid)
	 					streamInfo2.currentLine = lineInfo.sid;
	 			}
	 		}
	 		
	 		// Recounted from the map so that duplicate sids appear only once in availableLine.
	 		count = streamInfo2.lines.size();
	 		streamInfo2.availableLine = new int[count];
	 		for(int i = 0; i < count; i++)
	 		{
	 			streamInfo2.availableLine[i] = streamInfo2.lines.keyAt(i);
	 			
	 		}
	 		
	 		if(count > 0)
	 		{
	 			// When defLine matched no parsed sid, the lowest sid is chosen. Example: sids 5
	 			// and 3 with defLine 7 give availableLine {3, 5} and currentLine 3.
	 			if(streamInfo2.currentLine == -1)
	 				streamInfo2.currentLine = streamInfo2.availableLine[0];
	 		}
	 		

	 	}
   	 	
   	 	return streamInfo2;
    }
    
    /**
     * 根据流信息创建一个新的实例
     */
    public static StreamInfo2 newInstance(JSONObject streamInfo)
    {
   	 
    	// Requests H.264; LineInfo.parse lowers the request further to the line's defCodec if that
    	// is smaller.
    	return newInstance(streamInfo, CODEC_OF_H264);
    }
    
    public int getLinesSize()
    {
    	return lines.size();
    }
    /**
     * 获取房间直播的所有节点（线路）
     */
    public int[] getAvailableLine()
    {
   	 	return availableLine;
    }
    
    /**
     * 获取某个节点（线路）支持的所有分辨率
     */
    public List<Integer> getAvailableLayout(int lineId)
    {
    	// Returns the line's live layout list, in the order the layouts first appeared in the
    	// JSON; removeOrientation and handleErrorOrientation change it.
    	LineInfo linInfo = lines.get(lineId);
    	if(linInfo == null)
    		return null;
    	
    	return linInfo.getLayouts();
    }
    
    /**
     * 获取当前节点（线路）支持的所有分辨率
     */
    public List<Integer> getAvailableLayout()
    {
   	 	return getAvailableLayout(currentLine);
    }
    
    /**
     * 获取的某个节点（线路）的某种分辨率支持的所有码率
     */
    public List<Integer> getAvailableRate(int lineId, int layout)
    {
    	LineInfo linInfo = lines.get(lineId);
    	if(linInfo == null)
    		return null;
    	// Returns null when the layout is unknown; otherwise returns the rate list sorted
    	// ascending.
    	return linInfo.getRates(layout);
   	 	
    }
    
    /**
     * 获取当前节点（线路）在当前分辨率时支持的所有码率
     */
    public List<Integer> getAvailableRate()
    {
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return null;
    	
    	// Uses the line's own current layout; while that is -1 no list is stored under it, so null
    	// is returned.
    	return lineInfo.getRates(lineInfo.layout);
    	
    }

    /**
     * 切换编码方式
     */
    public boolean switchCodec(int codec)
    {
    	if(currentLine == -1)
    		return false;
    	
    	// Any codec other than 1 or 2 is rejected before the line is consulted.
    	if(codec != CODEC_OF_H264 && codec != CODEC_OF_H265)
    		return false;
    	
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return false;
    	return lineInfo.switchCodec(codec);
    }
    
    /**
     * 切换分辨率
     */
    public boolean switchLayout(int quality)
    {
    	if(currentLine == -1)
    		return false;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return false;
    	// Keeps the current codec and rate, so this fails for a layout that has no profile at the
    	// current rate. On success the new profile's list for the current protocol is rewound.
    	return lineInfo.switchLayout(quality);
    }
    
    /**
     * 切换当前分辨率下的码率
     */
    public boolean switchRate(int rate)
    {
    	if(currentLine == -1)
    		return false;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return false;
   	 
    	return lineInfo.switchRate(rate);
    }
    
    /**
     * 切换当前所使用的协议
     */
    public boolean switchProtc(int protc)
    {
    	if(currentLine == -1)
    		return false;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return false;
    	
    	// Succeeds only if the current profile has a URL list for protc (1 rtmp, 2 flv). That list
    	// is rewound and becomes the one that nextStreamSrc reads.
    	return lineInfo.applyProtocol(protc, null);
    }

    /**
     * 切换线路
     */
    public boolean switchLines(int sid)
    {
    	LineInfo lineInfo = lines.get(sid);
    	if(lineInfo == null)
    		return false;
    	
    	// Every profile of the target line is rewound before it is selected; the line being left
    	// is not rewound.
    	lineInfo.rewind();
    	currentLine = sid;
    	
   	 	return true;
    }
    
    /**
     * 自动切换线路
     */
    public boolean switchLines()
    {
    	int size = lines.size();
    	if(size == 0)
    		return false;
    	 
    	boolean success = false;
    	// indexOfKey is negative when currentLine is -1 or unknown, so the loop then picks the
    	// lowest sid at i = 0.
    	int currentIndex = lines.indexOfKey(currentLine);
    	for(int i = 0;i < size; i++)
    	{
    		// Moves to the next sid in ascending order and wraps to the first. Example: sids {3,
    		// 5, 9} with current 9 at index 2: i = 0 and i = 1 pass neither test, i = 2 equals
    		// size - 1, so sid 3 is chosen. With a single line, that same line is chosen again and
    		// rewound.
    		if(i > currentIndex)
    		{
    			currentLine = lines.keyAt(i);
    			success = true;
    			break;
    		}else if(i == size - 1)
    		{
    			currentLine = lines.keyAt(0);
    			success = true;
    			break;
    		}
    	}
    	
    	if(success)
    		lines.get(currentLine).rewind();
    	
    	return success;
    	
    }
    
    /**
     * 获取某条线路，某个分辨率，某个码率，某个协议列表的地址数目
     */
    public int getAvailableUrlSize(int lineId, int layout, int rate, int protocol)
    {
    	LineInfo lineInfo = lines.get(lineId);
    	if(lineInfo == null)
    		return 0;
    	// The profile is looked up with the line's current codec, which is not a parameter of this
    	// method.
    	StreamProfile streamProfile = lineInfo.getProfile(lineInfo.codec, layout, rate);
    	if(streamProfile == null)
    		return 0;
    	UrlList urlList = streamProfile.urlLists.get(protocol);
    	if(urlList == null)
    		return 0;
   	 	return urlList.urls.length;
    }
   	 
    /**
     * 根据当前状态获取下一个有效的URL地址
     */
    public String nextStreamSrc()
    {
    	if(currentLine == -1)
    		return null;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return null;
   	 	// LineInfo.currentUrl moves the cursor forward, so each call consumes one URL. After a
   	 	// rewind the first call returns urls[0], the next returns urls[1], and calls return null
   	 	// once the list is used up. The result is also null when the profile has no active
   	 	// protocol list.
   	 	return lineInfo.currentUrl();
    }

    /**
     * 根据当前状态获取下一个有效的URL地址，
     * 如果有必要，会自动修改当前状态中的码率
     */
    public String nextStreamSrc(int rate)
    {
    	if(currentLine == -1)
    		return null;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return null;
   	 	
    	// The result of switchRate is ignored. If no profile exists for that rate at the current
    	// codec and layout, the URL comes from the unchanged profile.
    	if(getCurrentRate() != rate)
    	{
    		switchRate(rate);//TODO 处理无效的返回值
    	}
    	
   	 	return lineInfo.currentUrl();
    }
    
    /**
     * Returns the index of the next URL to be handed out, not of the last one: after two
     * nextStreamSrc calls following a rewind it is 2.
     */
    public int getCurrentUrlInd()
    {
    	if(currentLine == -1)
    		return -1;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return -1;
    	return lineInfo.currentUrlIndex();
    }
    
    /**
     * The index is written into the active UrlList without a range check. An index at or past the
     * list length makes the next nextStreamSrc return null, and so does -1.
     */
    public void setCurrentUrlInd(int index)
    {
    	if(currentLine == -1)
    		return;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return;
    	lineInfo.setUrlIndex(index);
    }
    
    /**
     * 获取当前的线路（节点）
     */
    public int getCurrentLine()
    {
   	 	return currentLine;
    }
    
    /**
     * Returns the URL most recently returned by nextStreamSrc. It is null before the first call
     * and after the list has run out.
     */
    public String currentSource()
    {
    	if(currentLine == -1)
    		return null;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return null;
   	 	return lineInfo.currentSource();
    }

    /**
     * 获取当前线路的freeTag
     */
    public int getCurrentFreeTag()
    {
    	if(currentLine == -1)
    		return -1;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return -1;
    	return lineInfo.freeTag;
    }
    
    /**
     * 获取当前的线路（节点）
     */
    public int getCurrentSid()
    {
    	if(currentLine == -1)
    		return -1;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return -1;
   	 	return lineInfo.sid;
    }
    
    /**
     * 获取当前的编码方式（就是H.264和H.265之类的）
     */
    public int getCurrentCodec()
    {
    	if(currentLine == -1)
    		return -1;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return -1;
   	 	return lineInfo.codec;
    }

    /**
     * 获取当前的协议
     *
     * @return 流协议id
     */
    public int getCurrentProtc() {
    	if(currentLine == -1)
    		return -1;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return -1;
    	// -1 here means the current profile never accepted a protocol, because its JSON lacked a
    	// list for the line's protocol.
    	StreamProfile profile = lineInfo.currentProfile();
    	if(profile == null)
    		return -1;
    	
   	 	return profile.protocol;
    }

    /**
     * 获取当前线路、当前分辨率下的码率
     *
     * @return 码率
     */
    public int getCurrentRate() {
    	
    	if(currentLine == -1)
    		return -1;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return -1;
    	
    	// This is the rate stored on the line, and it is returned even when the line has no layout
    	// selected.
    	return lineInfo.rate;
    }
    
    /**
     * 获取当前线路的分辨率
     *
     * @return 分辨率
     */
    public int getCurrentLayout() {
    	
    	if(currentLine == -1)
    		return -1;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return -1;
    	
   	 	return lineInfo.layout;
    }
    
    public String getCurrentStreamName()
    {
    	if(currentLine == -1)
    		return null;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return null;
    	
   	 	return lineInfo.getStreamName();
    }

    
    public int getCurrentQuality() {
    	// Quality and rate are the same value in this class; defaultQuality likewise returns the
    	// line's defRate.
    	return getCurrentRate();
    }
    
    /**
     * 获取服务器返回的age值
     */
    public long getAge() {
   	     return age;
    }
    public void setAge(long age)
    {
   	 this.age = age;
    }
    public void setExpire(long expire)
    {
   	 this.expire = expire;
    }
    public boolean isExpire()
    {
   	 return System.currentTimeMillis() >= expire;
    }
    
    public boolean isOffline()
    {
   	 	// Only status 0 counts as offline; every other value, including a missing key read as 0 by
   	 	// optInt... is treated the same way as 0 when the key is absent.
   	 	return status == 0;
    }

    /**
     * 获取此直播的当前状态
     */
    public int getStatus()
    {
    	return status;
    }
    
    public long getRoomid() {
   	 return roomId;
    }
    
    public void setRoomId(long roomid)
    {
    	roomId = roomid;
    }
    
    /**
     * 当主播为手机开播时，此方法会返回true
     */
    public boolean isLiveFromMobile()
    {
   	 	return clienttype == 2;
    }
    
    public boolean supportVerticalStream()
    {
    	if(currentLine == -1)
    		return false;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return false;
   	 	// Layout 2 is STREAM_VERTICAL; the int is boxed, so List.indexOf(Object) matches by value.
   	 	return lineInfo.getLayouts().indexOf(2) > -1;
    }

    public boolean supportHorizontalStream()
    {
    	if(currentLine == -1)
    		return false;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return false;
   	 	// Layout 1 is STREAM_HORIZONTAL.
   	 	return lineInfo.getLayouts().indexOf(1) > -1;
    }
    
    public boolean supportOrientation(int orientation)
    {
    	
    	if(currentLine == -1)
    		return false;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return false;
   	 	return lineInfo.getLayouts().indexOf(orientation) > -1;
    	
    }
    
    public int getFreeTag()
    {
    	if(currentLine == -1)
    		return -1;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return -1;
    	return lineInfo.freeTag;
    }
    
    public void setFreeTag(int tag)
    {
    	if(currentLine == -1)
    		return;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return;
    	lineInfo.freeTag = tag;
    }
    
    /**
     * 判断某条码率是否支持使用代理
     */
    public boolean canUseProxy(int rate) {
   	 	
    	if(currentLine == -1)
    		return false;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return false;
    	
    	if(lineInfo.layout == -1)
    		return false;
    	
   	 	StreamProfile profile = lineInfo.getProfile(lineInfo.codec, lineInfo.layout, rate);
   	 	if(profile == null)
   	 		return false;
  	 	
   	 	// Proxy use is allowed only when the flv list (key 2) of the profile for that rate, at the
   	 	// current codec and layout, has at least one URL.
   	 	UrlList urlList = profile.urlLists.get(2);
   	 	if(urlList == null)
   	 		return false;
   	 	
    	return urlList.urls.length > 0;
    }
    
    
    /**
     * Removes only the current codec's profiles for that orientation. If the orientation was the
     * current layout, the line still holds it as layout, so the URL getters return null until
     * switchLayout succeeds.
     */
    public void removeOrientation(int orientation)
    {
    	if(currentLine == -1)
    		return;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return;
    	lineInfo.removeLayout(orientation);
    }

	public String getStream() {
		return "NONE";
	}

	public int getOrientationSize() {
		List<Integer> list = getAvailableLayout();
		if(list == null)
			return 0;
		return list.size();
	}
	
	public int getOrientation()
	{
		return getCurrentLayout();
	}

	public int getBlockDur() {
		return blockDur;
	}
	
	public int getPushStreamId()
	{
		return pushStreamId;
	}

	public int getSid() {
		return getCurrentLine();
	}
	
	public int defaultQuality()
	{
		// Falls back to 2 when no line is selected; otherwise returns the line's defRate, which
		// parse may have replaced with a layout's first rate.
		if(currentLine == -1)
    		return 2;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return 2;
		
		return lineInfo.defRate;
	}

	public int getLayout() {
		return getCurrentLayout();
	}

	/**
	 * return hevc type id
	 * 0: no stream available,
	 * 3: current codec is H.265,
	 * otherwise the pos of the current url list
	 * 
	 * @return hevc type id
	 */
	public int getHevcType() {
		if(currentLine == -1)
    		return 0;
		LineInfo lineInfo = lines.get(currentLine);
		if(lineInfo == null)
			return 0;
		StreamProfile profile = lineInfo.currentProfile();
		if(profile == null)
			return 0;
		UrlList list = profile.currentUrlList();
		if(list == null)
			return 0;
		if(lineInfo.codec == CODEC_OF_H265)
		{
			return 3;
		}else
		{
			return list.pos;
		}
	}
	
	/**
	 * When the requested orientation cannot be selected, the current layout's entries are
	 * relabelled as that orientation and the switch is retried. replaceLayout acts only if the
	 * orientation has no rates yet, and it moves just the profile at the lowest rate, so the retry
	 * finds a profile only if the current rate is that lowest rate.
	 */
	public void handleErrorOrientation(int orientation)
	{
		int itOrien = getCurrentLayout();
		if(orientation == itOrien)
			return;
		if(!switchLayout(orientation))
		{
			LineInfo lineInfo = lines.get(currentLine);
			if(lineInfo != null)
				lineInfo.replaceLayout(orientation, itOrien);
			switchLayout(orientation);
		}
	}
	
	public boolean isEmpty()
	{
		// Also true when no line is selected, because both support checks then return false.
		return !supportHorizontalStream() && !supportVerticalStream();
	}

	public boolean switchOrientation(int newOrientation) {
		return switchLayout(newOrientation);
	}
	
	public void rewind()
	{
		if(currentLine == -1)
    		return;
    	LineInfo lineInfo = lines.get(currentLine);
    	if(lineInfo == null)
    		return;
    	// Rewinds every profile of the current line, whatever its codec or layout.
    	lineInfo.rewind();
	}

	@Override
	public String toString() {
		// index is the next URL index reported by getCurrentUrlInd, not the position of the URL in
		// use.
		return "StreamInfo{" +
				"status=" + status +
				", sid=" + getCurrentLine() +
				", age=" + age +
				", expire=" + expire +
				", index=" + getCurrentUrlInd() +
				", roomId=" + roomId +
				'}';
	}
	
    /**
     * Holds the URLs of one protocol with a read cursor. urlIndex is the next position to hand
     * out, and -1 marks a list that holds no URLs; currentUrl is the URL handed out last.
     */
    private static class UrlList
    {
   	 	private String[] urls;
   	 	private int urlIndex = -1;
   	 	private String currentUrl;
   	 	
   	 	private int pos = 0;
   	 	
   	 	private void reset()
   	 	{
   	 		pos = 0;
   	 		urlIndex = -1;
   	 		urls = null;
   	 		currentUrl = null;
   	 	}
   	 	
   	 	/**
   	 	 * A null or empty array yields null, so a stored list always has at least one URL and
   	 	 * starts with urlIndex 0.
   	 	 */
   	 	private static UrlList parse(JSONArray array, int sid)
   	 	{
   	 		if(array == null)
   	 			return null;
   	 		int count = array.length();
   	 		
   	 		if(count <= 0)
   	 			return null;
   	 		String compatibleUrl = null;
   	 		UrlList urlList = new UrlList();
   	 		int start = 0;
   	 		if(!TextUtils.isEmpty(compatibleUrl))
   	 		{
   	 			start = 1;
   	 			count += 1;
   	 		}
   	 		
   	 		urlList.urls = new String[count];
   	 		
   	 		for(int i = start;i < count; i++)
   	 		{
   	 			urlList.urls[i] = array.optString(i);
   	 		}
   	 		
   	 		urlList.urlIndex = 0;
   	 		
   	 		return urlList;
   	 	}
   	 	
   	 	private String nextUrl()
   	 	{
   	 		
   	 		// A urlIndex of -1 means the list was never parsed. URLs are handed out in order, one
   	 		// per call. Past the end the method returns null and clears currentUrl until rewind
   	 		// sets the index back to 0.
   	 		if(urlIndex == -1)
   	 			return null;
   	 		currentUrl = null;
   	 		if(urlIndex >= urls.length)
   	 			return null;
   	 		int i = urlIndex;
   	 		urlIndex ++;
   	 		currentUrl = urls[i];
   	 		
   	 		return currentUrl;
   	 	}
   	 	
   	 	private String getCurrentUrl()
   	 	{
   	 		return currentUrl;
   	 	}

   	 	private void rewind()
   	 	{
   	 		// Moves only the cursor back to the start; currentUrl keeps its value until the next
   	 		// nextUrl call.
   	 		if(urls.length > 0)
   	 			urlIndex = 0;
   	 	}
    }
    
    
    /**
     * One codec, layout and rate combination of a line, with URL lists keyed 1 (rtmp) and 2 (flv).
     * protocol names the list that nextUrl reads; it stays -1 until switchProtocol finds that
     * list.
     */
    private static class StreamProfile
    {
   	 private int layout,rate,codec;
   	 private int protocol = -1;
   	 private SparseArray<UrlList> urlLists = new SparseArray<UrlList>();
   	 private String streamName;
   	 
   	 
   	 private void reset()
   	 {
   		 int size = urlLists.size();
   		 for(int i = 0; i < size; i++)
   		 {
   			 UrlList urlList = urlLists.valueAt(i);
   			 urlList.reset();
   		 }
   		 
   		 urlLists.clear();
   		 protocol = -1;
   	 }
   	 
   	 /**
   	  * Missing numeric keys become 0 through optInt. A profile without either URL array is still
   	  * returned, so it is counted in the line's tables while all its URL getters return null.
   	  */
   	 private static StreamProfile parse(JSONObject streamInfo, int sid)
   	 {
   	 
   		 if(streamInfo == null)
   			 return null;
       
   		 StreamProfile profile = new StreamProfile();
   		 profile.layout = streamInfo.optInt("layout");
   		 profile.codec = streamInfo.optInt("codec");
   		 profile.streamName = streamInfo.optString("streamName");
   		 profile.rate = streamInfo.optInt("rate");
   	    
   		 if(streamInfo.has("rtmp"))
   		 {
   			 UrlList urlList = UrlList.parse(streamInfo.optJSONArray("rtmp"), sid);
   			 if(urlList != null)
   				 profile.urlLists.put(1, urlList);
   		 }
   	    
   		 if(streamInfo.has("flv"))
   		 {
   			 UrlList urlList = UrlList.parse(streamInfo.optJSONArray("flv"), sid);
   			 if(urlList != null)
   				 profile.urlLists.put(2, urlList);
   		 }
   	    
   	     
   		 return profile;
   	 }
   	 
   	 /**
   	  * Fails and leaves protocol unchanged when no list exists for that protocol; on success the
   	  * chosen list is rewound.
   	  */
   	 private boolean switchProtocol(int protocol)
   	 {
   		 UrlList urlList = urlLists.get(protocol);
   		 if(urlList == null)
   			 return false;
   		 urlList.rewind();
   		 this.protocol = protocol;
   		 return true;
   		 
   	 }
   	 
   	 private String nextUrl()
   	 {
   		 
   		if(protocol == -1)
   			return null;
   		UrlList urlList = urlLists.get(protocol);
   		if(urlList == null)
   			return null;
   		return urlList.nextUrl();
   		
   		
   	 }
   	 
   	 private String currentSource()
   	 {
   		 if(protocol == -1)
   			 return null;
   		 UrlList urlList = urlLists.get(protocol);
   		 if(urlList == null)
   			 return null;
   		 
   		 return urlList.getCurrentUrl();
   		 
   	 }
   	 private int getUrlIndex()
   	 {
   		UrlList urlList = currentUrlList();
		if(urlList == null)
			return -1;
		return urlList.urlIndex;
   		 
   	 }
   	 
   	 private UrlList currentUrlList() {
		if(protocol == -1)
   			return null;
   		UrlList urlList = urlLists.get(protocol);
   		if(urlList == null)
   			return null;
   		
   		return urlList;
	}

	private void setUrlIndex(int index)
   	 {
   		UrlList urlList = currentUrlList();
		if(urlList == null)
			return ;
		// The index is stored unchecked; UrlList.nextUrl treats -1 or an index past the end as
		// exhausted.
		urlList.urlIndex = index;
   		 
   	 }
   	 
   	 
   	 private void rewind()
   	 {
   		int size = urlLists.size();
	    // Rewinds the cursor of every list while the active protocol stays as it is.
	    for(int i = 0; i < size; i++)
	    {
	   	 UrlList urlList = urlLists.valueAt(i);
	   	 urlList.rewind();
	    }
   	 }
   	 
    }
    
    /**
     * One server line, identified by sid. It keeps every profile under a packed key, plus two
     * indexes built in parse that merge all codecs: layouts in first-seen order and ratesByLayout
     * per layout. While layout is -1 no profile is selected, and the URL getters return null or
     * -1.
     */
    private static class LineInfo
    {
   	 
   	 private int defCodec,defProtocol,defRate;
   	 private int layout = -1,rate = -1,codec = -1,protocol = -1;
   	 private SparseArray<StreamProfile> profiles = new SparseArray<StreamProfile>();
   	 private List<Integer> layouts = new ArrayList<Integer>();
   	 private SparseArray<List<Integer>> ratesByLayout = new SparseArray<List<Integer>>();
   	 private int sid;
   	 
   	 private int freeTag;
   	 
   	 /**
   	  * Set on the first getRates call; lists added afterwards by replaceLayout are not sorted
   	  * again.
   	  */
   	 private boolean ratesSorted = false;
   	 
   	 private void release()
   	 {
   		 
   		 int size = profiles.size();
   		 for(int i = 0; i < size; i++)
   		 {
   			 StreamProfile profile = profiles.valueAt(i);
   			 profile.reset();
   		 }
   		 
   		 profiles.clear();
   		 layouts.clear();
   		 ratesByLayout.clear();
   		 ratesSorted = false;
   		 codec = -1;
   		 protocol = -1;
   		 rate = -1;
   		 layout = -1;
   		 
   	 }
   	 
   	 private List<Integer> getLayouts()
   	 {
   		 
   		 return layouts;
   		 
   	 }
   	 
   	 private List<Integer> getRates(int layout)
   	 {
   		 sortRates();
   		 return ratesByLayout.get(layout);
   	 }
   	 
   	 /**
   	 * 对码率进行排序，只在第一次调用时排序
   	 */
    private void sortRates()
	{
		if(ratesSorted)
			return;
		
		// Sorts each layout's list in place, ascending, so the lists that getRates hands out are
		// the sorted ones.
		ratesSorted = true;
		int size = layouts.size();
   	 int layout;
   	 List<Integer> list;
   	 for(int i = 0; i < size; i++)
   	 {
   		 layout = layouts.get(i);
   		 list = ratesByLayout.get(layout);
   		 Collections.sort(list);
   	 }
	}

   	 
   	 private static LineInfo parse(JSONObject jsonObject,int codec)
	 {
	    if(jsonObject == null)
	   	 return null;
	    LineInfo lineInfo = new LineInfo();
	    lineInfo.defCodec = jsonObject.optInt("defCodec");
	    lineInfo.defProtocol = jsonObject.optInt("defProtc");
	    lineInfo.defRate = jsonObject.optInt("defRate");
	    lineInfo.freeTag = jsonObject.optInt("freeTag");
	    lineInfo.sid = jsonObject.optInt("sid");
	    
	    // The requested codec is lowered to the line's default when that is smaller. Example: a
	    // request for 2 (H.265) with defCodec 1 gives 1, and a request for 1 with defCodec 2 stays
	    // 1. A missing defCodec reads as 0 and gives codec 0.
	    int defCodc = lineInfo.defCodec;
	    if(codec != defCodc)
	    	codec = Math.min(codec, defCodc);
	    
	    lineInfo.codec = codec;
	    lineInfo.protocol = lineInfo.defProtocol;
	    lineInfo.rate = lineInfo.defRate;//初始
	    
	    if(jsonObject.has("streamProfiles"))
	    {
	   	 	JSONArray jsonArray = jsonObject.optJSONArray("streamProfiles");
	   	 	int count = jsonArray.length();
	   	 	StreamProfile profile;
	   	 	int layoutCount = 0;
	   	 	for(int i = 0; i < count; i++)
	   	 	{
	   		 profile = StreamProfile.parse(jsonArray.optJSONObject(i), lineInfo.sid);
	   		 if(profile == null)
	   			 continue;
	   		 if(!lineInfo.layouts.contains(profile.layout))
	   		 {
	   			 layoutCount++;
	   			 lineInfo.layouts.add(profile.layout);
	   			 lineInfo.ratesByLayout.put(profile.layout, new ArrayList<Integer>());
	   		 }
	   		 
	   		 // Each rate is listed once per layout, even when several codecs supply it.
	   		 if(!lineInfo.ratesByLayout.get(profile.layout).contains(profile.rate))
	   			 lineInfo.ratesByLayout.get(profile.layout).add(profile.rate);
	   		 
	   		 // Packs codec, layout and rate into one int. Example: codec 1, layout 2, rate 3 gives
	   		 // 65536 + 512 + 3 = 66051. Layout and rate must stay below 256, otherwise their bits
	   		 // overlap, distinct profiles share a key and the later one replaces the earlier one.
	   		 int key = ((profile.codec<<16) | (profile.layout << 8) | profile.rate);
	   		 lineInfo.profiles.put(key, profile);
	   	 	}
	   	 	
	   	 	// Makes the default rate usable. At the first layout, in first-seen order, whose rate
	   	 	// list lacks the default rate, defRate and rate become that layout's first-parsed
	   	 	// rate. Example: layout 1 with rates [3, 2] and layout 2 with [2], plus defRate 4,
	   	 	// give rate 3. The lists are still unsorted at this point.
	   	 	for(int i = 0; i < layoutCount; i++)
	   	 	{
	   		 	List<Integer> rates = lineInfo.ratesByLayout.get(lineInfo.layouts.get(i));
	   		 	int index = rates.indexOf(lineInfo.rate);
	   		 	if(index == -1)
	   		 	{
	   		 		lineInfo.defRate = rates.get(0);
	   		 		lineInfo.rate = lineInfo.defRate;
	   		 		break;
	   		 	}
	   	 	}
	   	 	
	   	 	// A single layout is taken as is. Otherwise horizontal is preferred over vertical. If
	   	 	// switchLayout finds no profile for the codec, layout and rate, layout stays -1 and
	   	 	// every URL getter on this line returns null.
	   	 	if(layoutCount == 1)
	   	 	{
	   		 	lineInfo.switchLayout(lineInfo.layouts.get(0));
	   		 	return lineInfo;
	   	 	}
	   	 	
	   	 	if(lineInfo.layouts.indexOf(STREAM_HORIZONTAL) > -1)
	   	 	{
	   		 	lineInfo.switchLayout(STREAM_HORIZONTAL);
	   		 	return lineInfo;
	   	 	}
	   	 	
	   	 	if(lineInfo.layouts.indexOf(STREAM_HORIZONTAL) > -1)
	   	 	{
	   		 	lineInfo.switchLayout(STREAM_HORIZONTAL);
	   		 	return lineInfo;
	   	 	}
	   	 	
	   	 	if(lineInfo.layouts.indexOf(STREAM_VERTICAL) > -1)
	   	 	{
	   		 	lineInfo.switchLayout(STREAM_VERTICAL);
	   		 	return lineInfo;
	   	 	}

	   	 
	    }
	    
	    
	    // Reached with layout still -1 when "streamProfiles" is missing or empty, or when it has
	    // several layouts and none of them is 1 or 2.
	    return lineInfo;
   	 
   	 
	 }
   	 
   	 private void replaceLayout(int orientation, int itOrien) {
   		// Calls sortRates first, so itRates.get(0) below is the lowest rate of itOrien.
   		List<Integer> rates = getRates(orientation);
   		List<Integer> itRates = getRates(itOrien);
		if (rates == null && itRates != null) {
			// The loop runs once per rate but always uses the first rate. After the first pass
			// that profile has moved, so the later passes find no profile.
			for (int i = 0; i < itRates.size(); i++) {
				StreamProfile profile = getProfile(codec, itOrien, itRates.get(0));//只处理第一个码率
				if(profile != null){
					int newKey = ((codec << 16) | (orientation << 8) | itRates.get(0));
					profiles.put(newKey, profile);
					int itKey = ((codec << 16) | (itOrien << 8) | itRates.get(0));
					profiles.remove(itKey);
				}
			}
			layouts.add(orientation);
			// Passing a boxed Integer selects List.remove(Object), which removes the value itOrien
			// rather than the element at that index.
			layouts.remove(new Integer(itOrien));
			ratesByLayout.remove(itOrien);
			ratesByLayout.put(orientation, itRates);
		}
	}
   	 
   	 private void removeLayout(int orientation)
   	 {
   		 // Only the current codec's profiles for this orientation are reset and removed; profiles
   		 // of other codecs stay under their keys.
   		 if(layouts.indexOf(orientation) > -1)
   		 {
   			 List<Integer> rates = getRates(orientation);
   			 for(int i = 0; i < rates.size(); i++)
   			 {
   				 removeProfile(codec,orientation,rates.get(i));
   			 }
   			 
   			 // The value is boxed so that the layout value is removed and not the element at that
   			 // index.
   			 layouts.remove(new Integer(orientation));
   			 ratesByLayout.remove(orientation);
   		 }
   		 
   	 }
   	 
   	 private StreamProfile currentProfile() {
   		if(layout == -1)
   			return null;
   		return getProfile(codec, layout, rate);
	}
   	 
   	 private StreamProfile getProfile(int codec, int orientation,
			int rate) {
   		// Uses the same packing as parse, so a lookup matches only the exact codec, layout and
   		// rate.
   		int key = ((codec<<16) | (orientation << 8) | rate);
		return profiles.get(key);
	}

	private void removeProfile(int codec, int orientation,
			int rate) {
		
		int key = ((codec<<16) | (orientation << 8) | rate);
		
		StreamProfile profile = profiles.get(key);
		if(profile != null)
		{
			profiles.delete(key);
			profile.reset();
		}
		
	}

	/**
	 * Needs a profile for the new codec at the current layout and rate. The current protocol is
	 * then applied to that profile, which rewinds its list. If the profile lacks that protocol's
	 * list, false is returned after codec has already changed.
	 */
	private boolean switchCodec(int codec)
     {
    	if(layout == -1)
  			return false;
    	StreamProfile profile = getProfile(codec, layout, rate);
  		if(profile == null)
  			return false;
    	this.codec = codec;
    	return applyProtocol(protocol, profile);
     }
     
    /**
     * Works like switchCodec: rate is set before applyProtocol runs, so a false result can still
     * leave the new rate in place.
     */
    private boolean switchRate(int rate)
    {
    	if(layout == -1)
			return false;
      StreamProfile sp = getProfile(codec, layout, rate);
      if(sp == null)
    	  return false;
      this.rate = rate;
      return applyProtocol(protocol, sp);
    }
    
    /**
     * Has no layout == -1 guard because this is the call that first sets layout, both from parse
     * and from the switch methods.
     */
    private boolean switchLayout(int layout)
    {
   	 StreamProfile sp = getProfile(codec, layout, rate);
	     if(sp == null)
	   	  return false;
      this.layout = layout;
      return applyProtocol(protocol, sp);
    }
    
    /**
     * A null profile means the profile for the current codec, layout and rate. On success the
     * profile's and the line's protocol both become protocol and that list is rewound; on failure
     * both keep their values.
     */
    private boolean applyProtocol(int protocol, StreamProfile profile)
    {
    	if(layout == -1)
  			return false;
    	if(profile == null)
    		profile = getProfile(codec, layout, rate);
    	if(profile == null)
    		return false;
    	
    	boolean result = profile.switchProtocol(protocol);
    	if(result)
    		this.protocol = protocol;
    	
    	return result;
    	
    }
    
    /**
     * Advances the cursor through StreamProfile.nextUrl rather than only reading the current URL.
     */
    private String currentUrl()
    {
   	 if(layout == -1)
			return null;
   	 	StreamProfile sf = getProfile(codec, layout, rate);
   	 	if(sf == null)
   	 		return null;
   	 	
   	 	return sf.nextUrl();
   	 	
    }

    private int currentUrlIndex() {
		
    	if(layout == -1)
			return -1;
    	StreamProfile sf = getProfile(codec, layout, rate);
	 	if(sf == null)
	 		return -1;
		return sf.getUrlIndex();
	}
    
    private void setUrlIndex(int index) {
		
    	if(layout == -1)
			return ;
    	StreamProfile sf = getProfile(codec, layout, rate);
	 	if(sf == null)
	 		return ;
		sf.setUrlIndex(index);
	}
    
    private String currentSource()
    {
    	if(layout == -1)
			return null;
    	StreamProfile sf = getProfile(codec, layout, rate);
	 	if(sf == null)
	 		return null;
    	return sf.currentSource();
    }
    
    public String getStreamName()
    {
    	if(layout == -1)
			return null;
    	StreamProfile sf = getProfile(codec, layout, rate);
	 	if(sf == null)
	 		return null;
    	return sf.streamName;
    }
    
    /**
     * Rewinds every stored profile of the line, including those of other codecs and layouts, so a
     * later switch also starts from the first URL.
     */
    private void rewind()
    {
   	    int size = profiles.size();
   	    for(int i = 0; i < size; i++)
   	    {
   		 StreamProfile sp = profiles.valueAt(i);
   		 sp.rewind();
   	    }
    }
    }
    
    

     

}
