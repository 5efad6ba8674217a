package viva.ch.app;

import android.os.Environment;

/**
 * 分享用的公共设置。
 */
public class ShareConfig {
	/** 分享图片的本地缓存路径 */
	public static final String SHARE_IMG_PATH = Environment.getExternalStorageDirectory() + "/viva/share/share_img.jpg";
}
