package viva.ch.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import viva.ch.StandInListener;
import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.util.ChHttpUtil;
import viva.ch.util.ChUrlHelper;

/** The app's client (HttpHelper, VivaHttpRequest, ChUrlHelper) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkExchangeTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	private static JSONObject call(String url) throws Exception {
		VivaHttpResponse r = NetworkManager.execute(VivaApplication.getAppContext(),
				new VivaHttpRequest(url, VivaHttpRequest.GET), null);
		assertEquals(200, r.getResponseCode());
		return new JSONObject(new String(r.getBytes(), VivaHttpRequest.CHARSET_UTF8));
	}

	@Test
	public void pagedListFollowsPageAndFilter() throws Exception {
		JSONObject first = call(ChUrlHelper.CAMPAIGN_CLASSIFY_SON + "1&pageSize=2" + ChUrlHelper.getUrlCommonParamter());
		assertEquals(2, first.getJSONObject("data").getJSONArray("records").length());
		assertEquals(3, first.getJSONObject("data").getInt("total"));
		JSONObject second = call(ChUrlHelper.CAMPAIGN_CLASSIFY_SON + "2&pageSize=2");
		assertEquals(1, second.getJSONObject("data").getJSONArray("records").length());
		JSONObject filtered = call(ChUrlHelper.CAMPAIGN_CLASSIFY_SON + "1&rallyTypeId=2");
		assertEquals(102, filtered.getJSONObject("data").getJSONArray("records").getJSONObject(0).getInt("id"));
	}

	@Test
	public void detailByIdAndMissingId() throws Exception {
		JSONObject hall = call(ChUrlHelper.VENUE_DETAIL_URL + "201?calDistanceStatus=1" + ChUrlHelper.getUrlCommonParamter());
		assertEquals(0, hall.getInt("code"));
		assertEquals("City Museum", hall.getJSONObject("data").getJSONObject("hall").getString("name"));
		assertNotEquals(0, call(ChUrlHelper.VENUE_DETAIL_URL + "999").getInt("code"));
	}

	@Test
	public void commentIsReadBack() throws Exception {
		Result<String> posted = new HttpHelper().commitComment("502", "1", "Lin", "Steady hand", "", "", "", "", 1,
				null, 0, "", "", "");
		assertEquals(0, posted.getCode());
		CommentListNewModel list = new HttpHelper().getCommentList("502", "1", "1", "10", 0).getData();
		assertEquals(1, list.getCommentCount());
		assertEquals(posted.getData(), list.getListNewModelItems().get(0).getId());
		assertEquals("Steady hand", list.getListNewModelItems().get(0).getContent());
	}

	@Test
	public void collectIsReadBackAsTheBlocksTheCollectionScreensRead() throws Exception {
		HttpHelper http = new HttpHelper();
		assertEquals(0, http.collect(HttpHelper.buildCollectDetail("501", "1", true, "")).getCode());
		TopicItem item = http.getMyCollectionTwo(null, false, true, 0, 20, true).getData().getTopicBlockList().get(0)
				.getTopicItems().get(0);
		assertEquals("501", item.getUrl());
		assertEquals("A short history of lanterns", item.getTitle());
		assertEquals(0, http.collect(HttpHelper.buildCollectDetail("501", "1", false, "")).getCode());
		for (TopicBlock block : http.getNewMyCollection(null, false, true, 0).getData().getTopicBlockList()) {
			assertNotEquals("501", block.getTopicItems().get(0).getUrl());
		}
	}

	@Test
	public void phoneLoginWithTheSmsCodeSucceeds() throws Exception {
		Context ctx = VivaApplication.getAppContext();
		String phone = "13900000011";
		assertEquals(0, new HttpHelper().getVerifyCode(phone).getCode());
		List<JsonObject> codes = StandInListener.start().records("smscodes");
		String code = codes.get(codes.size() - 1).get("code").getAsString();
		assertEquals(0, call(HttpHelper.URL_GET_PHONE_LOGIN + HttpReq.addPhoneParams(ctx, false, true, phone, code, null))
				.getInt("code"));
		AuthorizeModel auth = new AuthorizeModel();
		auth.setType(4);
		auth.setShare_id(phone);
		Result<Login> login = new HttpHelper().login(auth);
		assertEquals(0, login.getCode());
		assertTrue(login.getData().getUid() > 0);
	}

	@Test
	public void loginFailsWithWrongCodeOrUnverifiedPhone() throws Exception {
		Context ctx = VivaApplication.getAppContext();
		String phone = "13900000022";
		new HttpHelper().getVerifyCode(phone);
		assertEquals(-6304, call(HttpHelper.URL_GET_PHONE_LOGIN
				+ HttpReq.addPhoneParams(ctx, false, true, phone, "not-the-code", null)).getInt("code"));
		AuthorizeModel auth = new AuthorizeModel();
		auth.setType(4);
		auth.setShare_id(phone);
		Result<Login> login = new HttpHelper().login(auth);
		assertNotEquals(0, login.getCode());
		assertEquals(null, login.getData());
	}

	@Test
	public void uploadedIconIsServedAndSetOnTheUser() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		String json = ChHttpUtil.sendBitmapToNet(ChUrlHelper.getPutIconUrl("1", "", null), bitmap, "a");
		assertNotNull(json);
		String url = new JSONObject(json).getJSONObject("data").getString("headIcon");
		VivaHttpResponse image = NetworkManager.execute(VivaApplication.getAppContext(),
				new VivaHttpRequest(url, VivaHttpRequest.GET), null);
		assertEquals(200, image.getResponseCode());
		assertTrue(image.getBytes().length > 0);
		assertEquals(url, call(HttpHelper.URL_NEW_USER_INFO + "?uid=1").getJSONObject("data").getString("headIcon"));
	}
}
