package viva.ch.share;

/**
 * These codes come from ShareModel.getShareType() and choose the share path in WxShare and
 * QqFriendShare.
 */
public interface ShareInterface {
		
		public static final int SHARE_TYPE_SINA_WB = 1;
		
		public static final int SHARE_TYPE_TENCENT_WB = 2;
		
		public static final int SHARE_TYPE_WX = 3;
		
		public static final int SHARE_TYPE_WX_FRIEND = 4;
		
		/**
		 * 分享
		 * @param title 标题
		 * @param content 内容
		 * @param contentUrl 内容的详细页
		 * @param photo 分享社交用户的头像
		 */
		String shareArticle(String title, String content, String contentUrl, String photo);

}
