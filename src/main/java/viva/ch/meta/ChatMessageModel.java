/*
 * Plain mutable holder for one chat message and an optional reply: sender icon and name, text or
 * image content, the send time as a string, and the replier's name, role and reply content.
 */
package viva.ch.meta;

public class ChatMessageModel {
	/**
	 * 发送消息者的头像和名字
	 */
	public String senderIcon;
	public String senderNickName;
	
	/**
	 * 文本信息内容
	 */
	public String textmessageContent;
	
	/**
	 *   图片的描述
	 */
	public String imageMessageContent;
	
	/**
	 *   消息发送的时间
	 */
	public String sendTime;
	
	
	/**
	 *   回复者的名字  
	 */
	public String replierName;
	
	/**
	 *    回复者等级标示
	 */
	public String senderRole;
	
	/**
	 *     回复改消息的内容
	 */
	public String replyTextContent;
	
	/**
	 *      回复的图片内容
	 */
	public String replyImageContent;
	
}
