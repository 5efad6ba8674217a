/*
 * Sends share content to the WX app through the IWXAPI that the constructor creates and registers.
 * share() first stops on a missing app, or on a timeline share whose app API is too old. It then
 * picks a path by share type: SINA_WB and WX_FRIEND go to shareArticle, TENCENT_WB to shareImage
 * and WX to shareBigImage. The timeline flag picks the scene for each request except in
 * sendWebPage, which takes it from its caller. shareArticle builds its message in the shared msg
 * field, which sendWX later sends, at times from shareUrl's background task.
 */
package viva.ch.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import viva.ch.R;
import viva.ch.ad.util.GetAd;
import viva.ch.app.ShareConfig;
import viva.ch.magazine.Zine;
import viva.ch.meta.ShareModel;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.widget.ToastUtils;

/**
 * 微信分享
 */

public class WxShare {
	private static final String TAG = "WxShare";

	/**
	 * Lowest getWXAppSupportAPI() value that allows a timeline share; below it share() and
	 * shareArticle show a toast and stop.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private final static String APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI wxapi;

	/**
	 * True sends to WXSceneTimeline, false to WXSceneSession.
	 */
	private boolean timeline = false;
	/**
	 * Filled by shareArticle and read by sendWX and the shareUrl task, so it must be set before
	 * either runs.
	 */
	WXMediaMessage msg;
	private Context mContext;
	private ShareModel mShareModel;
	
	public WxShare(Context context, boolean timeline, ShareModel shareModel) {
		this.mContext = context;
		this.timeline = timeline;
		this.mShareModel = shareModel;
		wxapi = WXAPIFactory.createWXAPI(context, APP_ID, false);
		wxapi.registerApp(APP_ID);
	}

	public void share() {
		if (!wxapi.isWXAppInstalled()) {
			String fail_info = mContext.getResources().getString(
					R.string.fail_no_weixin);
			ToastUtils.instance().showTextToast(fail_info);
			return;
		}

		if (timeline && wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			String fail_info = mContext.getResources().getString(
					R.string.fail_not_support_wx_timeline);
			ToastUtils.instance().showTextToast(fail_info,
					Toast.LENGTH_LONG);
			return;
		}

		// SINA_WB falls through to the WX_FRIEND case; unknown share types reach default and send
		// nothing.
		switch (mShareModel.getShareType()) {
		case ShareInterface.SHARE_TYPE_SINA_WB:
		case ShareInterface.SHARE_TYPE_WX_FRIEND:
			
			shareArticle();
			break;

		case ShareInterface.SHARE_TYPE_TENCENT_WB:
			shareImage();
			break;

		case ShareInterface.SHARE_TYPE_WX:
			shareBigImage();
			break;

		default:
			break;
		}

	}

	/**
	 * 分享大图
	 */

	private void shareBigImage() {
		
		
		// The image comes from the fixed config path and bigmap is used without a null check, so
		// that file must decode to a bitmap.
		Bitmap bigmap = BitmapFactory.decodeFile(ShareConfig.SHARE_IMG_PATH);
		// 初始化一个WXImageObject对象
		WXImageObject imageObject = new WXImageObject(bigmap);
		// 用WXImageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		// 设置缩略图 ,0.4
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bigmap,
				(int) (bigmap.getWidth() * 0.4),
				(int) (bigmap.getHeight() * 0.4), true);
		// The thumbnail is 0.4 of each side, e.g. 1000x800 becomes 400x320, before getBitmapBytes
		// shrinks its JPEG bytes.
		msg.thumbData = getBitmapBytes(thumbBmp);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		wxapi.sendReq(req);
	}

	private byte[] getBitmapBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Size is checked in whole KB, so 31.9 KB already passes. Loop qualities run 100, 90, and
		// so on down to 0, after which options is -10 and the last output is returned even if it
		// is still over 31 KB.
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// 循环判断如果压缩后图片是否大于31kb,大于继续压缩
		while (out.toByteArray().length / 1024 > 31 && options >= 0) {
			// 重置baos即清空baos
			out.reset();
			// 这里压缩options% 把压缩后的数据存放到baos中
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
			// 每次都减少10
			options -= 10;
		}

		return out.toByteArray();
	}

	/**
	 * PNG at 100 keeps every pixel, and the bytes are taken out before close. With needRecycle the
	 * caller must not use bmp afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 分享一张图片
	 */
	private void shareImage() {

		// 初始化一个WXImageObject对象
		WXImageObject imageObj = new WXImageObject();
		String filePath = mShareModel.picPath;
		// The full image goes as the file path. The decoded bitmap only makes a 150x150 thumbnail,
		// and a file that fails to decode sends the message without one.
		imageObj.setImagePath(filePath);

		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		
		Bitmap thumbBmp = null;
		if (bmp != null) {
			thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
		}

		// 用WXImageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		if (thumbBmp != null) {
			msg.setThumbImage(thumbBmp);
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		wxapi.sendReq(req);
	}

	/**
	 * type goes straight to req.scene in sendWebPage, so the timeline flag does not apply here;
	 * the url gets a fixed share prefix.
	 */
	@Deprecated
	public void shareCover(int type, String url, Zine entity) {

		// Page 0's first image path, which genThumbnail decodes as a local file.
		final String picUrl = entity.getFirstImgFromPage(0);
		// 增加周刊网址
		String url_ = "http://wap.share.example/u.ashx?i=fenxiang;" + url;

		final String mag_name = entity.getMagName();
		sendWebPage(type, url_, mag_name, genThumbnail(picUrl));
	}

	private Bitmap genThumbnail(String picUrl) {
		Bitmap bmp = null;
		if (picUrl != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// The decoder rounds a sample size of 10 down to 8, so a 1600x1200 file decodes at
			// 200x150. A null path or failed decode gives null, and the page is sent without a
			// thumbnail.
			opts.inSampleSize = 10;
			bmp = BitmapFactory.decodeFile(picUrl, opts);
		}
		return bmp;
	}

	private void sendWebPage(int type, String urlStr, String title,
			Bitmap thumbBmp) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = urlStr;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// The description repeats the page url.
		msg.description = urlStr;
		if (thumbBmp != null) {
			msg.setThumbImage(thumbBmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = type;
		wxapi.sendReq(req);
	}

	/**
	 * 分享新闻
	 */
	public String shareArticle() {

		// Repeats share()'s checks so direct callers get them too; every path returns null.
		if (!wxapi.isWXAppInstalled()) {
			String fail_info = mContext.getResources().getString(
					R.string.fail_no_weixin);
			ToastUtils.instance().showTextToast(fail_info);
			return null;
		}

		if (timeline && wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			String fail_info = mContext.getResources().getString(
					R.string.fail_not_support_wx_timeline);
			ToastUtils.instance().showTextToast(fail_info,
					Toast.LENGTH_LONG);
			return null;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareModel.link;
		msg = new WXMediaMessage(webpage);
		// Timeline messages carry only the title; chat messages also get the content as
		// description.
		if (timeline) {
			msg.title = mShareModel.title;
		} else {
			msg.title = mShareModel.title;
			msg.description = mShareModel.content;
		}
		// Types "4" and "18" take their thumbnail from the video picture for the model id, and
		// still send when it fails to decode.
		if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(4))) {
			
			Bitmap thumb = BitmapFactory.decodeFile(CommonUtils.getViodePic(mShareModel.getId()));

			if (thumb != null)
				setThumbBimap(msg, thumb);

			sendWX();
		} else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))) {
			
			Bitmap thumb = BitmapFactory.decodeFile(CommonUtils.getViodePic(mShareModel.getId()));

			if (thumb != null)
				setThumbBimap(msg, thumb);

			sendWX();
		} else {
			// A picPath that fails to decode falls back to downloading imageUrl, or sends without
			// a thumbnail when imageUrl is empty.
			if (!TextUtils.isEmpty(mShareModel.picPath)) {

				Bitmap thumb = BitmapFactory.decodeFile(mShareModel.picPath);

				if (thumb != null) {
					setThumbBimap(msg, thumb);
					sendWX();
				} else {
					if (!TextUtils.isEmpty(mShareModel.imageUrl)) {
						shareUrl();
					}else{
						sendWX();
					}
				}

			} else if (!TextUtils.isEmpty(mShareModel.imageUrl)) {

				// shareUrl sends later from a background task, so this method returns before the
				// message goes out.
				shareUrl();
			} else {

				// With neither picPath nor imageUrl, the default icon is scaled to 150x150 and the
				// source bitmap is recycled.
				Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.share_default_icon);
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				bmp.recycle();

				if (thumb != null)
					msg.setThumbImage(thumb);

				sendWX();
			}
		}

		return null;

	}

	private void shareUrl() {
		// Downloads imageUrl off the main thread and falls back to the default icon when the
		// stream does not decode. sendWX runs after the try, so a bad URL or I/O error still sends
		// the message, only without a thumbnail.
		AppUtil.startTask(new AsyncTask<Void, Void, Result<ShareModel>>() {

			@Override
			protected Result<ShareModel> doInBackground(Void... params) {
				try {
					InputStream in = new URL(mShareModel.imageUrl).openStream();
					Bitmap bmp;
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						// Closing in finally releases the stream even if decoding throws.
						in.close();
					}

					if (bmp == null) {
						bmp = BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.share_default_icon);
					}

					if (bmp == null) {
						return null;
					}

					Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);

					if (thumb != null) {
						msg.setThumbImage(thumb);
					}

					// Recycled after scaling, since only the 150x150 copy goes into msg.
					bmp.recycle();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				sendWX();
				return null;
			}

		}, new Void[0]);
	}

	/**
	 * Sends whatever msg holds, with no transaction id, after closing the ad window; when called
	 * from shareUrl this runs on the background thread.
	 */
	private void sendWX() {
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		GetAd.instance().closeAdWindow();
		wxapi.sendReq(req);
	}

	/**
	 * Divides both sides by getSuitableScale's power of two and recycles the input when a new
	 * bitmap was made; e.g. 400x400 gives scale 8 and a 50x50 thumbnail.
	 */
	public void setThumbBimap(WXMediaMessage msg, Bitmap thumb) {
		int w = thumb.getWidth();
		int h = thumb.getHeight();

		int scale = getSuitableScale(w, h);
		w /= scale;
		h /= scale;
		Bitmap bmp = Bitmap.createScaledBitmap(thumb, w, h, true);
		if (thumb != bmp)
			thumb.recycle();
		if (bmp != null) {
			msg.setThumbImage(bmp);
		}
	}

	/**
	 * Estimates 4 bytes per pixel and halves both sides until the estimate is at most 32768 bytes:
	 * 400x400 is 640000, then 160000, 40000 and 10000, so scale goes 2, 4, 8.
	 */
	private int getSuitableScale(int w, int h) {
		int byteSize = w * h * 4;
		int scale = 1;
		while (byteSize > 1024 * 32) {
			w /= 2;
			h /= 2;
			byteSize = w * h * 4;
			scale *= 2;
		}

		return scale;
	}

}
