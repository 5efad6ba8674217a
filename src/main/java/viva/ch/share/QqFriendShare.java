/*
 * Holds a context and share model. share() does nothing for a null model and sends a WX-type model
 * to shareBigImage. For any other type it gives an empty title a default and passes a fresh Bundle
 * to doShareToQQ.
 */
package viva.ch.share;

import android.content.Context;
import android.os.Bundle;

import viva.ch.app.ShareConfig;
import viva.ch.meta.ShareModel;

public class QqFriendShare {

	private Context context;
	private ShareModel shareModel;

	public QqFriendShare(Context context, ShareModel shareModel) {
		this.context = context;
		this.shareModel = shareModel;
	}

	public void share() {
		if (shareModel == null) {
			return;
		}

		if (shareModel.getShareType() == ShareInterface.SHARE_TYPE_WX) {
			shareBigImage();

		} else {

			if (shareModel.title.equals("")) {
				shareModel.title = "VIVA分享";
			}
			final Bundle params = new Bundle();
			doShareToQQ(params);
		}
	}

	
	
	private void shareBigImage() {
		final Bundle params = new Bundle();
		String big_img_p = ShareConfig.SHARE_IMG_PATH;
	}
	
	private void doShareToQQ(final Bundle params) {
	}

}
