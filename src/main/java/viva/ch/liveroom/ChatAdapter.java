/*
 * Binds live-room chat Messages to list rows and handles taps on those rows. getView inflates or
 * reuses a row and looks up its views into adapter-wide fields. It then fills sender info, text,
 * image or sticker, stamp, pinned mark and an optional quoted reply. loadEmjio reads those same
 * fields, so it only works on the row that getView is binding at that moment. Taps either go to
 * ChatFragment (copy), open a gallery, or open a browser. LiveDetailActivity supplies the comment
 * bar whose keyboard is hidden before leaving the screen.
 */
package viva.ch.liveroom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.websocket.model.Message;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.VPlayerGalleryActivity;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.ViewHolderUtils;
import viva.ch.widget.CustomLinkMovementMethod;
import viva.ch.widget.HttpTextView;

public class ChatAdapter extends BaseAdapter{

	private ArrayList<Message> mList;
	private LiveDetailActivity pActivity;
	private Context mContext = null;
	/**
	 * These view fields point at the views of whichever row getView bound last and are overwritten
	 * on every call. For that reason the click listeners capture the final message and position
	 * rather than these fields.
	 */
	private LinearLayout messageLayout;
	private ImageView senderIcon;
	private TextView senderNickName;
	private TextView senderRole;
	private TextView sendTime;
	private HttpTextView textMessageContent;
	private ImageView imageMessageContent;
	private ImageView messageStamp;
	private ImageView messageStick;
	private RelativeLayout relativeLayout;
	private LinearLayout replyLayout;
	private ImageView replierIcon;
	private TextView replierNickName;
	private TextView replierRole;
	private TextView replierTime;
	private TextView replierTextMessageContent;
	private ImageView replierImageMessageContent;
	private ChatFragment chatFragment;
	/**
	 * Passed with the bundle and the message's own image size to GlideUtil.loadLiveImg.
	 */
	private  int densityDpi;
	// 消息显示图文的图片大小设定规则。
	private Bundle bundle;
	/**
	 * Stored from the constructor's type argument.
	 */
	private int liveType = -1;
	
	String packpagename;
	Resources res;
	/**
	 * Names from R.array._1; loadEmjio checks a built sticker name against this list before
	 * looking it up as a drawable.
	 */
	String[] names;
	/**
	 * Side length of square sticker images, five eighteenths of the configured width; for a width
	 * of 1080 that is 1080*5/18 = 300.
	 */
	int width = VivaApplication.config.getWidth()*5/18;
	
	
	/**
	 * The caller's list is kept by reference, not copied, so later add or remove calls here change
	 * that same list.
	 */
	public ChatAdapter(ArrayList<Message> list, Context context, int type, ChatFragment chatFragment, LiveDetailActivity pActivity) {
		this.mList = list;
		this.mContext = context;
		this.liveType = type;
		this.chatFragment = chatFragment;
		this.pActivity = pActivity;
		densityDpi = DeviceUtil.getDensityDpi(context);
		// Carries the configured width and a fixed height of 600 into every loadLiveImg call.
		bundle = new Bundle();
		bundle.putInt("width", VivaApplication.config.getWidth());
		bundle.putInt("height", 600);
		packpagename = mContext.getPackageName();
		res = mContext.getResources();
		names = res.getStringArray(R.array._1);
		
	}
	
	public void addData(ArrayList<Message> list) {
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * A position past the end sends the batch to the head, not the tail: with 5 items, position 8
	 * becomes 0.
	 */
	public void addDataPosition(ArrayList<Message> list, int position) {
		
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		
		if (position > mList.size()) {
			position = 0;
		}
		mList.addAll(position, list);
		notifyDataSetChanged();
	}
	
	
	/**
	 * Unlike addDataPosition, a position past the end appends: with 5 items, position 8 inserts at
	 * index 5.
	 */
	public void addDataPositionSimpleData(Message list, int position) {
		
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		
		if (position > mList.size()) {
			mList.add(mList.size(),list);
		}else{
			mList.add(position, list);	
		}
		
		notifyDataSetChanged();
	}
	
	
	/**
	 * Removes by equals, so only the first matching message goes; the list refreshes even when
	 * nothing was removed.
	 */
	public void removeAdDataPositionSimpleData(Message list) {
		
		if (mList != null) {
			mList.remove(list);
		}

		notifyDataSetChanged();
	}
		
	/**
	 * Does not call notifyDataSetChanged, so the caller must trigger a refresh for the list to
	 * redraw empty.
	 */
	public void clearData() {
		if (mList != null && !mList.isEmpty()) {
			mList.clear();
		}
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {

		// Any position at or past the end yields null: with 3 items, position 3 gives 3+1 > 3.
		if (mList == null || position + 1 > mList.size()) {
			return null;
		}

		return mList.get(position);
	}

	
	@Override
	public long getItemId(int id) {
		// The row position doubles as its id.
		return id;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		View itemView = view ;

		final Message message;
	    // A recycled row keeps the visibility and sizes set for its previous message, so every
	    // branch below must set both states explicitly.
	    if(itemView == null){
				itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_live_chat_content,null);
			}
		messageLayout = (LinearLayout)ViewHolderUtils.getViewHolderView(itemView, R.id.ll_text_message_content);
		senderIcon = (ImageView)ViewHolderUtils.getViewHolderView(itemView, R.id.sender_icon);
		senderNickName = (TextView)ViewHolderUtils.getViewHolderView(itemView, R.id.sender_nickname);
		senderRole = (TextView)ViewHolderUtils.getViewHolderView(itemView, R.id.sender_role);
		sendTime = (TextView)ViewHolderUtils.getViewHolderView(itemView, R.id.send_time);
		textMessageContent = (HttpTextView)ViewHolderUtils.getViewHolderView(itemView, R.id.text_message_content);
		imageMessageContent = (ImageView)ViewHolderUtils.getViewHolderView(itemView, R.id.image_message_content);
		messageStamp = (ImageView)ViewHolderUtils.getViewHolderView(itemView, R.id.message_stamp);
		messageStick = (ImageView)ViewHolderUtils.getViewHolderView(itemView, R.id.message_stick);
		relativeLayout = (RelativeLayout)ViewHolderUtils.getViewHolderView(itemView, R.id.rl_layout);
		
		replyLayout = (LinearLayout)ViewHolderUtils.getViewHolderView(itemView, R.id.chat_bottom_layout);
		replierIcon = (ImageView)ViewHolderUtils.getViewHolderView(itemView, R.id.replier_icon);
		replierNickName = (TextView)ViewHolderUtils.getViewHolderView(itemView, R.id.replier_nickname);
		replierRole = (TextView)ViewHolderUtils.getViewHolderView(itemView, R.id.replier_role);
		replierTime = (TextView)ViewHolderUtils.getViewHolderView(itemView, R.id.replier_time);
		replierTextMessageContent = (TextView)ViewHolderUtils.getViewHolderView(itemView, R.id.replier_text_message_content);
		replierImageMessageContent = (ImageView)ViewHolderUtils.getViewHolderView(itemView, R.id.replier_image_message_content);
		
		// There is no bounds check here, unlike getItem, so position must be below getCount.
		message = mList.get(position);
			
			if(message != null){

				senderNickName.setText(message.user.name);
				GlideUtil.loadUserImg(mContext, message.user.avatar, 1.0f, senderIcon, message.user.status);
				
				// Hidden first so a recycled row never shows the previous sender's role; a role
				// other than HOST or GUEST leaves it hidden.
				senderRole.setVisibility(View.GONE);
				if(message.user.role != null && !message.user.role.equals("")){
					if (message.user.role.equals("HOST")) {
						senderRole.setText(mContext.getString(R.string.live_detail_role_host));
						senderRole.setVisibility(View.VISIBLE);
					}else if (message.user.role.equals("GUEST")) {
						senderRole.setText(mContext.getString(R.string.live_detail_role_guest));
						senderRole.setVisibility(View.VISIBLE);
					}else if (message.user.role.equals("GENERAL")) {
						senderRole.setText("");
						senderRole.setVisibility(View.GONE);
					}
				}
				sendTime.setText(DateUtil.getDistanceTime(message.createTime));

				if(message.content != null && !StringUtil.isEmpty(message.content)){
					textMessageContent.setVisibility(View.VISIBLE);
					textMessageContent.setOpenRegionUrl(true);
					textMessageContent.setUrlText(message.content);
					textMessageContent.setMovementMethod(CustomLinkMovementMethod.getInstance());
				}else{
					textMessageContent.setVisibility(View.GONE);
				}

				// A real image wins. Without one, loadEmjio shows the sender's sticker URL, or
				// hides the view if there is none.
				if (!StringUtil.isEmpty(message.image)) {
					imageMessageContent.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageMessageContent.getLayoutParams();
					// Reset to wrap content because loadEmjio may have given this row's image
					// views a fixed square size earlier.
					layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					imageMessageContent.setLayoutParams(layoutParams);
					GlideUtil.loadLiveImg(mContext, message.image,1.0f, imageMessageContent ,bundle, densityDpi, message.imageWidth, message.imageHeight);
				}else{
					loadEmjio(message, true);
				}

				if (message.stamp != null && !StringUtil.isEmpty(message.stamp)) {
					messageStamp.setVisibility(View.VISIBLE);
					// stamp must be numeric; a non-numeric value makes Integer.valueOf throw
					// NumberFormatException.
					messageStamp.setImageResource(CommonUtils.setCommentStamp(Integer.valueOf(message.stamp)));
				}else{
					messageStamp.setVisibility(View.GONE);
				}

				// 仅第一条且 order 非 0 的消息显示置顶标记
				if (message.order == 0.0 || position != 0) {
					messageStick.setVisibility(View.GONE);
				}else{
					messageStick.setVisibility(View.VISIBLE);
				}

				// The quoted block repeats the sender logic for message.refer, with
				// message.refer.user assumed non-null.
				if (message.refer != null) {
					replyLayout.setVisibility(View.VISIBLE);
					replierNickName.setText(message.refer.user.name);
					if (message.refer.content != null && !StringUtil.isEmpty(message.refer.content)) {
						replierTextMessageContent.setVisibility(View.VISIBLE);
						replierTextMessageContent.setText(message.refer.content);
					}else{
						replierTextMessageContent.setVisibility(View.GONE);
					}

					if (!StringUtil.isEmpty(message.refer.image)) {
						replierImageMessageContent.setVisibility(View.VISIBLE);
						// Same reset as for the sender image, since the sticker branch of
						// loadEmjio sets this view to width by width.
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) replierImageMessageContent.getLayoutParams();
						layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						replierImageMessageContent.setLayoutParams(layoutParams);
						GlideUtil.loadLiveImg(mContext, message.refer.image,1.0f, replierImageMessageContent ,bundle, densityDpi, message.refer.imageWidth, message.refer.imageHeight);
					}else{
						loadEmjio(message, false);
					}

					replierRole.setVisibility(View.GONE);
					if (message.refer.user.role != null && !message.refer.user.role.equals("")) {
						if (message.refer.user.role.equals("HOST")) {
							replierRole.setText(mContext.getString(R.string.live_detail_role_host));
							replierRole.setVisibility(View.VISIBLE);
						}else if (message.refer.user.role.equals("GUEST")) {
							replierRole.setText(mContext.getString(R.string.live_detail_role_guest));
							replierRole.setVisibility(View.VISIBLE);
						}else if (message.refer.user.role.equals("GENERAL")) {
							replierRole.setText("");
							replierRole.setVisibility(View.GONE);
						}
					}
				}else{
					replyLayout.setVisibility(View.GONE);
				}
								
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {		
			
						// Tells the fragment which row was tapped and whether its author is the
						// logged-in user, comparing userId with the login id as a string.
						chatFragment.copyUserComment(position, message.user.userId.equals(String.valueOf(Login.getLoginId(mContext))));
						
					}
				});
		
				imageMessageContent.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
		
								// messageImage marks a sticker, and tapping a sticker does
								// nothing; other images open alone in the gallery at index 0.
								if (message.messageImage) {
									return;
								}
			
								if (pActivity.mArticleCommentBar != null) {
									pActivity.mArticleCommentBar.HideInputManager();
								}
								String[] imageUrlStrings = new String[1];
				
								imageUrlStrings[0] = message.image;
								
								VPlayerGalleryActivity.invoke(mContext, 0,
										imageUrlStrings);
				
							}
				});
				
				replierImageMessageContent.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
	
						if (message.refer.messageImage) {
							return;
						}
	
						if (pActivity.mArticleCommentBar != null) {
							pActivity.mArticleCommentBar.HideInputManager();
						}
	
						String[] imageUrlStrings = new String[1];
	
						imageUrlStrings[0] = message.refer.image;
						
						VPlayerGalleryActivity.invoke(mContext, 0,
								imageUrlStrings);
	
					}
				});
				
				textMessageContent.setUrlClickListener(new HttpTextView.OnUrlClickListener() {
	
					@Override
					public void OnUrlClick(View view, String url) {
						String openUrl = url;
						if(!url.trim().startsWith("http://") && !url.startsWith("https://")){
							openUrl = "http://" + url;
						}
						Intent intent= new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(openUrl));
						mContext.startActivity(intent);
					}
				});
		}
		return itemView;
	}
	
	/**
	 * Draws sticker images into the views getView has just assigned. With isSender it shows
	 * messageImageUrl at width by width or hides the view. Otherwise it sizes the reply view to
	 * width by width and prefers a bundled drawable named after the sticker. It falls back to
	 * messageImageUrl, and hides the view when nothing is usable or when there is no sticker
	 * reply.
	 */
	void loadEmjio(Message message, boolean isSender){
		if (isSender) {
			if (!StringUtil.isEmpty(message.messageImageUrl)) {
				if (!StringUtil.isEmpty(message.messageImageUrl)) {
					imageMessageContent.setVisibility(View.VISIBLE);
					GlideUtil.loadImage(mContext, message.messageImageUrl, 1.0f, 0,imageMessageContent , null, width, width);
				}else{
					imageMessageContent.setVisibility(View.GONE);
				}
			}else{
				imageMessageContent.setVisibility(View.GONE);
			}
		}else{
			if (message.refer != null) {
				if (message.refer.messageImage) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) replierImageMessageContent.getLayoutParams();
					layoutParams.width = width;
					layoutParams.height = width;
					replierImageMessageContent.setLayoutParams(layoutParams);
					replierImageMessageContent.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(message.refer.messageImagePackageId) && !StringUtil.isEmpty(message.refer.messageImageId)) {
						// The name is an underscore, then package id, then image id: package "3"
						// with image "12" gives "_312". It is loaded only if that name is in
						// names.
						String imageName = "_" + message.refer.messageImagePackageId + message.refer.messageImageId;
						if (contains(names, imageName)) {
							GlideUtil.loadEmjioImg(mContext, res.getIdentifier(imageName, "drawable", packpagename), 1.0f, 0, replierImageMessageContent, width, width, true);
						}else{
							if (!StringUtil.isEmpty(message.refer.messageImageUrl)) {
								GlideUtil.loadImage(mContext, message.refer.messageImageUrl, 1.0f, 0,replierImageMessageContent , null, width, width);
							}else{
								replierImageMessageContent.setVisibility(View.GONE);
							}
						}
					}else {
						if (!StringUtil.isEmpty(message.refer.messageImageUrl)) {
							GlideUtil.loadImage(mContext, message.refer.messageImageUrl, 1.0f, 0, replierImageMessageContent, null, width, width);
						}else{
							replierImageMessageContent.setVisibility(View.GONE);
						}
					}
				}else{
					replierImageMessageContent.setVisibility(View.GONE);
				}
			}else{
				replierImageMessageContent.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Linear search by equals; a null array or empty target returns false without searching.
	 */
	boolean contains(String[] str, String target){
		if (str != null && !StringUtil.isEmpty(target)) {
			for (String string : str) {
				if (target.equals(string)) {
					return true;
				}
			}			
		}
		return false;
	}
	
	/**
	 * 打开他人的uc主页
	 * 
	 * @param userId
	 */
	public void toTaCommunityActivity(int userId) {

		if (pActivity.mArticleCommentBar != null) {
			pActivity.mArticleCommentBar.HideInputManager();
		}

		PersonalHomePageActivity.invoke(mContext, userId, 20);
	}

	
}
