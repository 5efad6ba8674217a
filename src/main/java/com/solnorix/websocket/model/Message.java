package com.solnorix.websocket.model;

import java.io.Serializable;

/**
 * 聊天室消息（由 Gson 从服务端推送或历史消息的 JSON 解析）
 * type: MESSAGE, STAMP, UNSTAMP, DELETE, STICK, UNSTICK, BANNED, UNBANNED, UR_BANNED,
 * CONTENT_INVALIDATE, USER_COUNT, STATUS, BULLET_STATUS
 * location: LIVE, CHAT, BOTH
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int roomId;
	public String type;
	public String location;
	public String content;
	public long createTime;
	/** 是否是历史消息（历史消息不作为弹幕） */
	public boolean history;

	/** 图片消息 */
	public String image;
	public int imageWidth;
	public int imageHeight;

	/** 表情消息 */
	public boolean messageImage;
	public String messageImagePackageId;
	public String messageImageId;
	public String messageImageUrl;

	/** 印章编号 */
	public String stamp;
	/** 置顶排序，0 为不置顶 */
	public double order;

	/** 回复的消息 */
	public Message refer;
	/** 发送者 */
	public User user;

	/** USER_COUNT：在线人数 */
	public int count;
	/** STATUS：直播状态，及开播时的线路和地址 */
	public String status;
	public int liveRoomType;
	public String liveUrl;
	/** BULLET_STATUS：ON 或 OFF */
	public String supportBulletCurtain;

	public static class User implements Serializable {

		private static final long serialVersionUID = 1L;

		public String userId;
		public String name;
		public String avatar;
		/** HOST, GUEST, GENERAL */
		public String role;
		public int status;
	}

	/**
	 * 同一条消息（id、类型、印章、置顶都相同）服务端可能推送两次，用它过滤
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Message)) {
			return false;
		}
		Message m = (Message) o;
		if (id <= 0 || id != m.id) {
			return false;
		}
		return same(type, m.type) && same(stamp, m.stamp) && order == m.order;
	}

	@Override
	public int hashCode() {
		return id * 31 + (type == null ? 0 : type.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
