package com.solnorix.listeners;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * 广告视图的图片由宿主应用加载（见 Utils.setImageUrl / setImagePath）。
 */
public interface OnLoadImageListener {

	/** 本地文件，size/placeId/scaleId 依次为宽、高、圆角 */
	void loadImage(Context context, File file, ImageView image, int size, int placeId, int scaleId);

	/** 网络图片；type 为占位图资源 id（0 为无），desc 非空时显示带底色的占位 */
	void loadImage(Context context, ImageView image, int type, String url, String desc);
}
