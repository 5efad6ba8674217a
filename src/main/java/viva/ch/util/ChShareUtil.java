/*
 * Shows a share dialog and, when the user picks an item, builds share parameters from a
 * ChShareModel. It then hands them to the matching ShareSDK platform, or copies the address to the
 * clipboard. doShare stores the context in a static field, and each platform branch stores a label
 * in another static field just before sharing. ShareCallBack later reads both to build its toasts,
 * so they hold whatever the most recent call and click set. A completed share whose model has a
 * non-empty id is also reported through HttpHelper.
 */
package viva.ch.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import viva.ch.model.ChShareModel;
import viva.ch.network.HttpHelper;
import viva.ch.widget.ChShareDialog;

/**
 * 分享方法的封装类<br>
 */
public class ChShareUtil {
	/**
	 * Set on every doShare call and read by ShareCallBack and the copy-link branch; because it is
	 * static, the most recent caller's context is the one used.
	 */
	private static Context mContext;
	/**
	 * Label placed before the result word in callback toasts; it is rewritten by each platform
	 * branch just before share, so a callback shows the label of the latest pick.
	 */
	private static String shareToastTxt;
	/**
	 * share方法
	 */

	public void doShare(Context context, final ChShareModel shareModel) {
		mContext = context;
		// One callback per doShare call, bound to this model, so the completion report uses the
		// same id, type and tag id that were shared.
		final ShareCallBack shareCallBack = new ShareCallBack(shareModel);
		final ChShareDialog dialog = new ChShareDialog(context);
		dialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each dialog item is a map whose "ItemText" entry is its label; the chain below
				// matches that label exactly, and a label with no match only closes the dialog.
				HashMap map = (HashMap) parent
						.getItemAtPosition(position);
				// Common parameters for the image-and-text platforms; the email branch ignores
				// them and builds its own set.
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(4);
				sp.setText(shareModel.getTxt());
				sp.setTitle(shareModel.getTitle());
				sp.setTitleUrl(shareModel.getAddress()); // 标题的超链接
				sp.setImageUrl(shareModel.getImg());
				sp.setTitleUrl(shareModel.getAddress());
				sp.setUrl(shareModel.getAddress());
				sp.setSite(shareModel.getTitle());
				sp.setSiteUrl(shareModel.getAddress());

				/** 微博 **/
				if (map.get("ItemText").equals("微博")) {
					Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
					shareToastTxt = "微博";
					plat.setPlatformActionListener(shareCallBack);
					plat.share(sp);// 执行图文分享
					/** 微信好友 **/
				} else if (map.get("ItemText").equals("微信好友")) {
					Platform plat = ShareSDK.getPlatform(Wechat.NAME);
					shareToastTxt = "微信";
					plat.setPlatformActionListener(shareCallBack);
					plat.share(sp);// 执行图文分享
					/** 微信朋友圈 **/
				} else if (map.get("ItemText").equals("朋友圈")) {
					Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
					shareToastTxt = "朋友圈";
					plat.setPlatformActionListener(shareCallBack);
					plat.share(sp);// 执行图文分享
					/** QQ 好友 **/
				} else if (map.get("ItemText").equals("QQ好友")) {
					Platform plat = ShareSDK.getPlatform(QQ.NAME);
					shareToastTxt = "QQ";
					plat.setPlatformActionListener(shareCallBack);
					plat.share(sp);// 执行图文分享
					/** QQ 空间 **/
				} else if (map.get("ItemText").equals("QQ空间")) {
					Platform plat = ShareSDK.getPlatform(QZone.NAME);
					shareToastTxt = "空间";
					plat.setPlatformActionListener(shareCallBack);
					plat.share(sp);// 执行图文分享
					/** 邮箱 **/
				} else if (map.get("ItemText").equals("邮箱")) {
					// Email gets its own parameter set with the address appended to the body after
					// a space, e.g. text "Hi" and address "x/y" give "Hi x/y".
					Platform.ShareParams emailParams = new Platform.ShareParams();
					emailParams.setShareType(1);
					emailParams.setTitle(shareModel.getTitle());
					emailParams.setText(shareModel.getTxt() + " "
							+ shareModel.getAddress());
					Platform plat = ShareSDK.getPlatform(Email.NAME);
					shareToastTxt = "邮箱";
					plat.setPlatformActionListener(shareCallBack); 
					plat.share(emailParams);
					/** 复制链接 **/
				} else if (map.get("ItemText").equals("复制链接")) {
					// Copying uses no platform or callback, so its toast is shown directly and
					// shareToastTxt keeps its previous value.
					ClipboardManager cmb = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(shareModel.getAddress());
					Toast.makeText(mContext, "复制成功", Toast.LENGTH_LONG).show();
				}
				// Runs after every branch, including an unmatched label, so a pick always closes
				// the dialog.
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	/**
	 * Turns the platform's outcome into a toast; only completion also reports the share to the
	 * server helper.
	 */
	private static class ShareCallBack implements PlatformActionListener {
		private ChShareModel chShareModel = null;
		/**
		 * Leaves the model null, so onComplete skips the report and only shows the toast.
		 */
		public ShareCallBack(){}
		public ShareCallBack(ChShareModel chShareModel){
			this.chShareModel = chShareModel;
		}
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> hashMap) {
			// The report needs a model with a non-null, non-empty id; otherwise only the success
			// toast appears.
			if(chShareModel != null && chShareModel.getId() != null && !"".equals(chShareModel.getId())){
				HttpHelper httpHelper = new HttpHelper();
				httpHelper.reportShare(chShareModel.getId(), chShareModel.getType(), chShareModel.getTagId());
			}
			Toast.makeText(mContext, shareToastTxt+"分享成功",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			Toast.makeText(mContext, shareToastTxt+"分享失败",
					Toast.LENGTH_SHORT).show();
			// The error text is logged under the tag share_error alongside the failure toast.
			Log.e("share_error", error.toString());
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Toast.makeText(mContext, shareToastTxt+"分享取消",
					Toast.LENGTH_SHORT).show();
		}
	}

}
