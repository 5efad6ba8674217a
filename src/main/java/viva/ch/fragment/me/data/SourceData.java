/*
 * Builds the list of entries for the personal menu and handles taps on them. getData calls
 * getCount, which calls listData to choose the name array, then maps each name to a bean whose id
 * is its index in DEFAULT_ITEM_NAME_NEW; ItemClickedRep switches on that id to open the matching
 * screen.
 */
package viva.ch.fragment.me.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.TaskAcitvity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.MeActivityMe;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.widget.ToastUtils;

public class SourceData {

	public final static String[] DEFAULT_ITEM_NAME_NEW = {"我的成就",  "道具商店"};
	String[] nameArr;
	private int[] ids;

	public List<SourceDataBean> getData() {
		List<SourceDataBean> localNameList = new ArrayList<SourceDataBean>();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			SourceDataBean bean = new SourceDataBean();
			bean.name = nameArr[i];
			bean.id = getId(nameArr[i]);
			localNameList.add(bean);
		}
		return localNameList;
	}

	/**
	 * Returns the index of name in DEFAULT_ITEM_NAME_NEW, or 0 when it is absent, so an unknown
	 * name acts like the first entry.
	 */
	private int getId(String name) {
		for (int j = 0; j < DEFAULT_ITEM_NAME_NEW.length; j++) {
			if (DEFAULT_ITEM_NAME_NEW[j].equals(name)) {
				return j;
			}
		}
		return 0;
	}

	public int getCount() {
		// listData must run first so nameArr is set before its length is read.
		listData();
		if (nameArr.length > 0)
			return nameArr.length;

		return 0;
	}

	/**
	 * Points nameArr at the default names when ids is null or empty; otherwise nameArr is left as
	 * it was.
	 */
	public void listData() {
		if (null == this.ids || this.ids.length == 0)
			nameArr = DEFAULT_ITEM_NAME_NEW;
	}

	public void ItemClickedRep(Handler mHandler, final Context context,
			SourceDataBean bean, FragmentManager manager) {
		switch (bean.id) {
		case 0: // 我的任务

			// When offline a toast is shown, and control still reaches the pingback after this if.
			if (!NetworkUtil.isNetConnected(context)) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			} else {
				VivaApplication.config.count = 1;
				UserInfoModel userNow = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
				// User types 1, -1 and 0 go to the login screen and return before the pingback
				// below is sent.
				if (userNow.getUser_type()==1||userNow.getUser_type()==-1||userNow.getUser_type()==0) {
					//去登陆界面
					UserLoginActivityNew.invoke((Activity) context);
					return;
				} else {
					TaskAcitvity.invoke(context);
				}
			}
			PingBackUtil.JsonToString(new PingBackBean("011090019", "", "01109", ""), context);
			break;
		case 1: // 道具商店

			if (!NetworkUtil.isNetConnected(context)) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			} else {
				// Sets the static MeActivityMe flag before opening screen 3; in this case the
				// pingback is sent only when online.
				MeActivityMe.isGetUserInfo = true;
				PingBackUtil.JsonToString(new PingBackBean("011090014", "", "01109", ""), context);
				MeHandleFragmentActivity.invoke(context, 3);
			}
			break;
			
		}
	}

}
