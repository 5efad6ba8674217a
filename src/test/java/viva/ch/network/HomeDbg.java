package viva.ch.network;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.activity.ChTabActivity;

/** temporary debug (network2), to be removed */
@RunWith(RobolectricTestRunner.class)
public class HomeDbg {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out; org.xutils.x.Ext.setDebug(true);
		StandInListener.start();
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(viva.ch.util.ChUrlHelper.HOME_PAGER_URL
				+ "?currentPage=1" + viva.ch.util.ChUrlHelper.getUrlCommonParamter());
		System.out.println("DBG url " + params.getUri());
		org.xutils.x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
			public void onSuccess(String r) { System.out.println("DBG ok " + r.length()); try { viva.ch.model.ChModelHome m = viva.ch.util.ChGsonUtil.jsonToBean(r, viva.ch.model.ChModelHome.class); System.out.println("DBG model " + m.getData().getRallyList().getRecords().size()); } catch (Throwable t) { t.printStackTrace(System.out); } }
			public void onError(Throwable ex, boolean b) { System.out.println("DBG err"); ex.printStackTrace(System.out); }
			public void onCancelled(org.xutils.common.Callback.CancelledException c) { System.out.println("DBG cancel"); }
			public void onFinished() { System.out.println("DBG fin"); }
		});
		for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
		ChTabActivity a = Robolectric.buildActivity(ChTabActivity.class).setup().get();
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			System.out.println("DBG frag " + f);
		}
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
			System.out.println("DBG " + i + " have=" + a.findViewById(R.id.layout_have_data).getVisibility()
					+ " 404=" + a.findViewById(R.id.layout_404).getVisibility());
		}
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof viva.ch.fragment.tab.ChHomeFragment) {
				java.lang.reflect.Field m = f.getClass().getDeclaredField("model"); m.setAccessible(true);
				Object o = m.get(f);
				viva.ch.model.ChModelHome.DataBean d = ((viva.ch.model.ChModelHome) m.get(f)).getData();
				String[] names = {"adapter", "banner", "func", "portfolio", "consult", "campaign", "venue", "new"};
				for (int k = 0; k < names.length; k++) {
					try {
						switch (k) {
						case 0: new viva.ch.adapter.ChAdapterLVHome(a, R.layout.ch_item_lv_home, d.getRallyList().getRecords()); break;
						case 1: new viva.ch.widget.homewidget.ChHomeBanner(a, d.getTopBanner().getItems(), 0); break;
						case 2: new viva.ch.widget.homewidget.ChHomeGridFunction(a, d.getFuncAreaLinkList()); break;
						case 3: new viva.ch.widget.homewidget.ChHomeGradualPortfolio(a, d.getRandomArticleList(), d.getCurrentTimestamp()); break;
						case 4: new viva.ch.widget.homewidget.ChHomeRVConsult(a, d.getMidBanner().getItems()); break;
						case 5: new viva.ch.widget.homewidget.ChHomeGVCampaign(a, d.getRandomRallyList().getRecords()); break;
						case 6: new viva.ch.widget.homewidget.ChHomeRVVenue(a, d.getHotHallList()); break;
						default: new viva.ch.widget.homewidget.ChHomeNewCampaign(a);
						}
						System.out.println("DBG view ok " + names[k]);
					} catch (Throwable t) {
						System.out.println("DBG view FAIL " + names[k]);
						t.printStackTrace(System.out);
					}
				}
				System.out.println("DBG model field " + o + " " + (o == null ? "" : new com.google.gson.Gson().toJson(o)));
			}
		}
	}
}
