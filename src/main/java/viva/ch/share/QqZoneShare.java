/*
 * Prepares a QQ Zone share from the stored model: share() gives an empty title a default, picks
 * one image into a local list and then calls doShareToQQ with a fresh Bundle.
 */
package viva.ch.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import viva.ch.app.VivaApplication;
import viva.ch.meta.ShareModel;

public class QqZoneShare {

	private Context context;
	private ShareModel shareModel;
	
	public QqZoneShare(Context context,ShareModel shareModel) {
		this.context = context;
		this.shareModel = shareModel;
	}

	public void share() {
		// A null model ends the call before anything is built.
		if (shareModel == null)
			return;

		// The title is dereferenced here, so the model must carry a non-null title.
		if (shareModel.title.equals("")) {
			shareModel.title = "VIVA分享";
		}

		final Bundle params = new Bundle();

		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(shareModel.imageUrl)) {
			// With an imageUrl, type "4" or "18" puts the local picPath in place of imageUrl.
			// Without an imageUrl, the app icon is the only image.
			if (!TextUtils.isEmpty(shareModel.getType()) && shareModel.getType().equals(String.valueOf(4))) {
				list.add(shareModel.picPath);
			} else if (!TextUtils.isEmpty(shareModel.getType()) && shareModel.getType().equals(String.valueOf(18))) {
				list.add(shareModel.picPath);
			}else{
				list.add(shareModel.imageUrl);
			}
		} else {
			// Falls back to the icon set in the application config.
			list.add(VivaApplication.config.AppIcon);
		}
		doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {
	}


}
