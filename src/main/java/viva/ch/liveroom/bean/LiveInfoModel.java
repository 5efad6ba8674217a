/*
 * A serializable holder for one live broadcast's data, filled either from a JSON object by key or
 * copied field by field from another instance with addData. Most JSON keys match the field names,
 * but id, title, type, startTime, endTime and pic fill liveId, liveTitle, liveType, liveStartTime,
 * liveEndTime and liveCoverUrl. The JSON constructor and addData cover the same set of fields.
 * That set leaves out tagId, type, isRecodeVideo and chatTabStatus, so those keep whatever a
 * caller assigns to them directly.
 */
package viva.ch.liveroom.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频直播数据
 */
public class LiveInfoModel implements Serializable {

	/**
	 * Fixed version id. Java serialization compares it when reading an instance back, so changing
	 * it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Read from the JSON key "id" as a string, even when the server sends a number.
	 */
	public String liveId; // 视频ID
	public String liveTitle; // 标题
	/**
	 * Read from the JSON key "type" as an int. It is separate from the String field type below,
	 * which neither the JSON constructor nor addData fills.
	 */
	public int liveType; // 直播类型
	public int templateId;
	public long liveStartTime; // 开始时间
	public long liveEndTime; // 结束时间
	/**
	 * Read from the JSON key "pic".
	 */
	public String liveCoverUrl; // 封面
	public int isLiveTab;
	public int isChatTab;
	public int totalNum; // 总人数
	public int onlineNum; // 当前在线人数
	public int bulletCurtain; // 是否有弹幕
	public int status; // 状态
	public int weight;
	public String editor;
	public long createTime;
	public long updateTime;
	public long releaseTime; // 发布时间
	public int liveRoomType;
	public int liveRoomId;
	public String liveSrcUrl;
	public String liveUploadPath;
	public int chatRoomId; // 聊天室ID
	public int liveChannelId;
	public int liveTemplateId; // 模板ID
	public String livePushUrl; // 直播推流地址
	public String liveHlsUrl; // 直播Hls(m3u8）地址
	public String liveRtmpUrl; // 直播rtmp地址
	public String liveOfflineUrl; // 直播回看地址
	public int isFeed; // 是否是Feed
	public String videoId;
	/**
	 * Read with optDouble, so a missing key gives NaN here, not 0.
	 */
	public double videoDuration; // 视频时长
	public int liveTaskId;
	public int liveTaskStatus;
	public int liveStatus;// 直播状态
	public String liveShareUrl; // 分享地址url
	public String tagId;//标签ID
    public String type;//直播类型

	public String chatToken;
	public int isFollowed;
	/**
	 * The no-arg constructor keeps these four hosts as "". The JSON constructor replaces them
	 * through optString, which also gives "" for a missing key.
	 */
	public String liveBroadcastLoginHost="";
	public String liveBroadcastRoomHost="";
	public String liveBroadcastBarrageHost="";
	public String liveBroadcastIMHost="";
	public boolean isRecodeVideo;//是否是录播

	public String aliLiveHlsUrl;//阿里云上Hls直播地址
	public String aliLiveRtmpUrl;//阿里云上Rtmp直播地址
	/**
	 * Read with optLong, so a fractional JSON number loses its fraction, unlike videoDuration,
	 * which keeps it as a double.
	 */
	public long aliVideoDuration;//阿里云上Rtmp直播的视频时长
	public String aliRecordId;//阿里云上直播录像ID
	public String aliRecordUrl;//阿里云上直播录像地址
	public String aliLiveStart;//阿里云上开始直播接口地址
	public String aliLiveEnd;//阿里云上结束直播接口地址

	//直播显示标签
	public String chatTabStatus;

	/**
	 * Leaves every field at its Java default except the four broadcast host strings, which start
	 * as "".
	 */
	public LiveInfoModel() {

	}

	/**
	 * jsonObj must not be null. Each opt call returns a default when the key is missing or has an
	 * unusable type: "" for strings, 0 for ints and longs, NaN for the double.
	 */
	public LiveInfoModel(JSONObject jsonObj) {
		this.liveId = jsonObj.optString("id");
		this.liveTitle = jsonObj.optString("title");
		this.liveType = jsonObj.optInt("type");
		this.templateId = jsonObj.optInt("templateId");
		this.liveStartTime = jsonObj.optLong("startTime");
		this.liveEndTime = jsonObj.optLong("endTime");
		this.liveCoverUrl = jsonObj.optString("pic");
		this.isLiveTab = jsonObj.optInt("isLiveTab");
		this.isChatTab = jsonObj.optInt("isChatTab");
		this.totalNum = jsonObj.optInt("totalNum");
		this.onlineNum = jsonObj.optInt("onlineNum");
		this.bulletCurtain = jsonObj.optInt("bulletCurtain");
		this.status = jsonObj.optInt("status");
		this.weight = jsonObj.optInt("weight");
		this.editor = jsonObj.optString("editor");
		this.createTime = jsonObj.optLong("createTime");
		this.updateTime = jsonObj.optLong("updateTime");
		this.releaseTime = jsonObj.optLong("releaseTime");
		this.liveRoomType = jsonObj.optInt("liveRoomType");
		this.liveRoomId = jsonObj.optInt("liveRoomId");
		this.liveSrcUrl = jsonObj.optString("liveSrcUrl");
		this.liveUploadPath = jsonObj.optString("liveUploadPath");
		this.chatRoomId = jsonObj.optInt("chatRoomId");
		this.liveChannelId = jsonObj.optInt("liveChannelId");
		this.liveTemplateId = jsonObj.optInt("liveTemplateId");
		this.livePushUrl = jsonObj.optString("livePushUrl");
		this.liveHlsUrl = jsonObj.optString("liveHlsUrl");
		this.liveRtmpUrl = jsonObj.optString("liveRtmpUrl");
		this.liveOfflineUrl = jsonObj.optString("liveOfflineUrl");
		this.isFeed = jsonObj.optInt("isFeed");
		this.videoId = jsonObj.optString("videoId");
		this.videoDuration = jsonObj.optDouble("videoDuration");
		this.liveTaskId = jsonObj.optInt("liveTaskId");
		this.liveTaskStatus = jsonObj.optInt("liveTaskStatus");
		this.liveStatus = jsonObj.optInt("liveStatus");
		this.liveShareUrl = jsonObj.optString("liveShareUrl");
		this.chatToken = jsonObj.optString("chatToken");
		this.isFollowed = jsonObj.optInt("isFollowed");
		this.liveBroadcastLoginHost = jsonObj.optString("liveBroadcastLoginHost");
		this.liveBroadcastRoomHost = jsonObj.optString("liveBroadcastRoomHost");
		this.liveBroadcastBarrageHost = jsonObj.optString("liveBroadcastBarrageHost");
		this.liveBroadcastIMHost = jsonObj.optString("liveBroadcastIMHost");
		this.aliLiveHlsUrl = jsonObj.optString("aliLiveHlsUrl");
		this.aliLiveRtmpUrl = jsonObj.optString("aliLiveRtmpUrl");
		this.aliVideoDuration = jsonObj.optLong("aliVideoDuration");
		this.aliRecordId = jsonObj.optString("aliRecordId");
		this.aliRecordUrl = jsonObj.optString("aliRecordUrl");
		this.aliLiveStart = jsonObj.optString("aliLiveStart");
		this.aliLiveEnd = jsonObj.optString("aliLiveEnd");
	}
	
	
	/**
	 * Overwrites this instance with the other one's values for the same fields the JSON
	 * constructor sets, sharing its string references. A null argument throws NullPointerException
	 * on the first read.
	 */
	public void addData(LiveInfoModel  jsonObj) {
		this.liveId = jsonObj.liveId;
		this.liveTitle = jsonObj.liveTitle;
		this.liveType = jsonObj.liveType;
		this.templateId = jsonObj.templateId;
		this.liveStartTime = jsonObj.liveStartTime;
		this.liveEndTime = jsonObj.liveEndTime;
		this.liveCoverUrl = jsonObj.liveCoverUrl;
		this.isLiveTab = jsonObj.isLiveTab;
		this.isChatTab = jsonObj.isChatTab;
		this.totalNum = jsonObj.totalNum;
		this.onlineNum = jsonObj.onlineNum;
		this.bulletCurtain = jsonObj.bulletCurtain;
		this.status = jsonObj.status;
		this.weight = jsonObj.weight;
		this.editor = jsonObj.editor;
		this.createTime = jsonObj.createTime;
		this.updateTime = jsonObj.updateTime;
		this.releaseTime = jsonObj.releaseTime;
		this.liveRoomType = jsonObj.liveRoomType;
		this.liveRoomId = jsonObj.liveRoomId;
		this.liveSrcUrl = jsonObj.liveSrcUrl;
		this.liveUploadPath = jsonObj.liveUploadPath;
		this.chatRoomId = jsonObj.chatRoomId;
		this.liveChannelId = jsonObj.liveChannelId;
		this.liveTemplateId = jsonObj.liveTemplateId;
		this.livePushUrl = jsonObj.livePushUrl;
		this.liveHlsUrl = jsonObj.liveHlsUrl;
		this.liveRtmpUrl = jsonObj.liveRtmpUrl;
		this.liveOfflineUrl = jsonObj.liveOfflineUrl;
		this.isFeed = jsonObj.isFeed;
		this.videoId = jsonObj.videoId;
		this.videoDuration = jsonObj.videoDuration;
		this.liveTaskId = jsonObj.liveTaskId;
		this.liveTaskStatus = jsonObj.liveTaskStatus;
		this.liveStatus = jsonObj.liveStatus;
		this.liveShareUrl = jsonObj.liveShareUrl;
		this.chatToken = jsonObj.chatToken;
		this.isFollowed = jsonObj.isFollowed;
		this.liveBroadcastLoginHost = jsonObj.liveBroadcastLoginHost;
		this.liveBroadcastRoomHost = jsonObj.liveBroadcastRoomHost;
		this.liveBroadcastBarrageHost = jsonObj.liveBroadcastBarrageHost;
		this.liveBroadcastIMHost = jsonObj.liveBroadcastIMHost;
		this.aliLiveHlsUrl = jsonObj.aliLiveHlsUrl;
		this.aliLiveRtmpUrl = jsonObj.aliLiveRtmpUrl;
		this.aliVideoDuration = jsonObj.aliVideoDuration;
		this.aliRecordId = jsonObj.aliRecordId;
		this.aliRecordUrl = jsonObj.aliRecordUrl;
		this.aliLiveStart = jsonObj.aliLiveStart;
		this.aliLiveEnd = jsonObj.aliLiveEnd;
	}
}
