/*
 * Keeps a share model and context. The constructor reads the logged-in user's type through the
 * user DAO, and share() returns at once for a null model.
 */
package viva.ch.share;

import android.content.Context;

import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;

public class TencentShare {
	
	private Context context;
	private ShareModel shareModel;
	
	public TencentShare(ShareModel shareModel,Context mContext) {
		this.context = mContext;
		this.shareModel = shareModel;
		setQQUser();
	}
	
	private void setQQUser(){
		DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getUser_type();
	}
	
	public void share(){
		if (shareModel == null)
			return;
	}

}
