/*
 * Robolectric tests drive the me tab, the personal home page, the messages screens, the live
 * entry, the discovery set and the self-media tab through their real activities. The Me helper
 * logs a user in, starts activities and waits for rows; Shown taps views and checks their layout.
 * Started intents are only recorded, so each test reads the next started intent from the
 * activity's shadow and starts that screen itself with Me.start. Many checks read
 * StandInListener's records (dynamics, messages, follows) to confirm that a tap reached the
 * server. Private helpers give shared starts (systemMessages, fashionSet), a gesture (swipeUp) and
 * queries (read, follows, textView, middle, opened).
 */
package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.solnorix.activity.LivePushActivity;
import com.solnorix.activity.LivePushPersonalVerifyActivity;
import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.discover.DiscoverDetailActivity;
import viva.ch.activity.MessagesActivity;
import viva.ch.app.VivaApplication;
import viva.ch.home.MagazineActivity;
import viva.ch.home.SelfMediaActivity;
import viva.ch.meta.brand.BrandGroupItem;
import viva.ch.meta.community.CommunityUser;
import viva.ch.mine.activity.EditPersonalHomePageInfoActivity;
import viva.ch.mine.activity.MeActivityMe;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.activity.SubscriptionAndReaderActivity;
import viva.ch.mine.adapter.PersonalDynamicAdapter;
import viva.ch.mine.bean.PersonalDynamicCommentBean;
import viva.ch.mine.bean.PersonalDynamicItem;
import viva.ch.mine.fragment.PersonalAlbumSetFragment;
import viva.ch.mine.fragment.PersonalArticleFragment;
import viva.ch.mine.template.TemplatePersonalDynamicCommentView;
import viva.ch.widget.XListView;

/** The me tab, the personal home page, messages and the live entry of user 1 (stubs/data/users.json). */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * Goes from the me tab header to the user's own home page, checks the owner's edit menu and
	 * the rows of all three tabs, deletes the first dynamic, then checks the layout after a drag
	 * up; the count of two counts every dynamics record, so it depends on how many the data starts
	 * with.
	 */
	@Test
	public void meTabShowsNameGoldAndLevelAndOpensTheHomePageWithTheSummary() throws Exception {
		Me.login("13800000001");
		MeActivityMe me = Me.start(MeActivityMe.class, new Intent());
		// The gold text comes from an asynchronous load, so waiting for it first means the name
		// and level read below are already filled in.
		Me.waitShows(Me.root(me), "金币：40");
		assertEquals("Lin", ((TextView) me.findViewById(R.id.me_layout_new_user_name)).getText().toString());
		assertEquals("Lv1", ((TextView) me.findViewById(R.id.me_layout_new_user_lv)).getText().toString());
		assertTrue(Shown.beside(me.findViewById(R.id.me_layout_new_user_lv), me.findViewById(R.id.me_layout_new_user_gold))); // one header row
		// The click is only recorded; the intent it made is read back and started by hand on the
		// next lines.
		me.findViewById(R.id.me_layout_me).performClick();
		Intent home = shadowOf(me).getNextStartedActivity();
		// The default of 0 makes an intent without user_id fail the check instead of passing by
		// accident.
		assertEquals(1, home.getIntExtra("user_id", 0));
		PersonalHomePageActivity p = Me.start(PersonalHomePageActivity.class, home);
		Me.waitShows(Me.root(p), "likes museums");
		Shown.tap(p.findViewById(R.id.more_or_share_button)); // the owner's menu over the cover: edit
		// The application's shadow keeps the most recent popup, which is the one this tap opened.
		assertTrue(Shown.onPanel(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())); // on a panel
		View edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_popup_window_personal_home_page_more_edit);
		Shown.tap(edit);
		assertEquals(viva.ch.util.AndroidUtil.dip2px(edit.getContext(), 48), edit.getHeight()); // a 48dp row
		assertEquals(EditPersonalHomePageInfoActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		Me.waitRow(p.findViewById(R.id.scroll), "博物馆一日"); // the dynamics tab
		assertTrue(Me.row(p.findViewById(R.id.scroll), "更新了文集")); // and its record-set update
		View articles = null; // the articles tab beside it
		View sets = null; // and the record-set tab: the newest set on top, the older ones below
		// The ternaries keep the last matching fragment of each type; if a tab's fragment is
		// missing its variable stays null and the waitRow below fails.
		for (Fragment f : p.getSupportFragmentManager().getFragments()) {
			articles = f instanceof PersonalArticleFragment ? f.getView().findViewById(R.id.scroll) : articles;
			sets = f instanceof PersonalAlbumSetFragment ? f.getView().findViewById(R.id.scroll) : sets;
		}
		Me.waitRow(articles, "Notes on ink");
		Me.waitRow(sets, "Lantern nights");
		Me.waitRow(sets, "Brush basics");

		// the owner deletes a dynamic (the first row): a touch on its 删除, then the dialog's right button
		View row = ((ViewGroup) p.findViewById(R.id.scroll)).getChildAt(0);
		// The first child of the scroll list is the newest dynamic row, the one that gets deleted.
		TextView delete = (TextView) row.findViewById(R.id.dynamic_delete);
		View type = row.findViewById(R.id.tv_community_track_article_item_option_and_type), time = row.findViewById(R.id.tv_community_track_article_item_time);
		// dip2px turns 48dp into pixels for the density the test runs with, so the size checks
		// hold at any density.
		int dp48 = viva.ch.util.AndroidUtil.dip2px(p, 48); // type, time and 删除 (whole, 48dp) on a line above the title
		// Besides the order of type, time and delete, the delete word must fit on one line and
		// give a touch target at least 48dp in both directions.
		assertTrue(Me.shows(row, "博物馆一日") && Shown.beside(type, time) && Shown.beside(time, delete) && Shown.above(time, row.findViewById(R.id.tv_community_track_article_item_title))
				&& delete.getLineCount() == 1 && delete.getWidth() >= dp48 && delete.getHeight() >= dp48);
		Shown.touch(delete);
		// The confirm dialog is a fragment found by the tag "dialog"; its right button confirms
		// the delete.
		p.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.dialog_right_button).performClick();
		// The toast is only set once the server has answered, so waiting on it also waits for the
		// delete request.
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "删除动态成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// StandInListener.start() returns the listener whose records reflect the delete.
		assertEquals(2, viva.ch.StandInListener.start().records("dynamics").size());

		// a drag up moves the pages over the cover and tabs, on the page's own opaque background; the comment row
		// shows its icon, and its like count, like and comment (48dp) on one row
		swipeUp(Me.root(p));
		// The comment row is looked up only after the swipe, which has laid it out on screen.
		View comment = p.findViewById(R.id.PERSONAL_DYNAMIC_COMMENT), icon = comment.findViewById(R.id.icon), like = comment.findViewById(R.id.dynamic_like_btn);
		assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0 && like.getHeight() >= dp48
				&& Shown.beside(comment.findViewById(R.id.dynamic_like_num), like) && Shown.beside(like, comment.findViewById(R.id.dynamic_comment_btn)));
		View pager = p.findViewById(R.id.pager);
		// A pager that the tabs no longer sit above has been dragged over them; an alpha of 255
		// means its background colour is fully opaque, so nothing behind it shows through.
		assertTrue(!Shown.above(p.findViewById(R.id.sliding_tabs), pager) && pager.getBackground() instanceof ColorDrawable
				&& Color.alpha(((ColorDrawable) pager.getBackground()).getColor()) == 255);
	}

	/**
	 * Likes and answers a comment dynamic on the user's own page, then opens the page again to
	 * check that both came from the server and not only from the first screen's state.
	 */
	@Test
	public void aCommentDynamicIsLikedAndAnsweredOnTheHomePage() throws Exception {
		Me.login("13800000001");
		// userType 20 is the value this page is opened with here for a user's own page.
		Intent lin = new Intent(RuntimeEnvironment.getApplication(), PersonalHomePageActivity.class).putExtra("user_id", 1)
				.putExtra("userType", 20); // Lin's own page
		PersonalHomePageActivity p = Me.start(PersonalHomePageActivity.class, lin);
		Me.waitRow(p.findViewById(R.id.scroll), "好看的展览");
		swipeUp(Me.root(p));
		View comment = p.findViewById(R.id.PERSONAL_DYNAMIC_COMMENT);
		ImageView like = (ImageView) comment.findViewById(R.id.dynamic_like_btn);
		// The middle pixel is read before the tap, so the later compare sees the picture change
		// and not only the selected flag.
		int before = middle(like);
		Shown.tap(like); // 点赞成功: the like then looks liked
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "点赞成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Both checks are needed: the selected state and a visibly different picture.
		assertTrue(like.isSelected() && middle(like) != before);
		Shown.tap(comment.findViewById(R.id.dynamic_comment_btn)); // a reply: its sender and words under the comment
		Shown.type(p.findViewById(R.id.comment_editext), "我也去看了");
		Shown.tap(p.findViewById(R.id.comment_input));
		Me.waitRow(p.findViewById(R.id.scroll), "我也去看了");
		swipeUp(Me.root(p));
		assertTrue(Shown.rows(p.findViewById(R.id.scroll)));
		// The reply's sender is looked up in the same parent as its words, so it belongs to that
		// reply.
		View words = textView(p.findViewById(R.id.scroll), "我也去看了"), name = ((View) words.getParent()).findViewById(R.id.reply_user_name);
		int[] at = new int[2];
		words.getLocationInWindow(at);
		// The words must end inside the root's width, so long replies do not run off the right
		// edge, and the sender name sits between the comment and the words.
		assertTrue(words.isShown() && words.getWidth() > 0 && at[0] + words.getWidth() <= Me.root(p).getWidth() && Shown.above(name, words)
				&& "Lin".contentEquals(((TextView) name).getText()) && Shown.above(comment, name));
		// The like count is read now to compare with the count shown after reopening.
		CharSequence likes = ((TextView) comment.findViewById(R.id.dynamic_like_num)).getText();
		Shown.tap(p.findViewById(R.id.back_button)); // opened again: the like and the reply last
		// A new activity instance holds none of the old views, so the like and the reply must come
		// back from the server.
		p = Me.start(PersonalHomePageActivity.class, lin);
		Me.waitRow(p.findViewById(R.id.scroll), "我也去看了");
		comment = p.findViewById(R.id.PERSONAL_DYNAMIC_COMMENT);
		assertTrue(comment.findViewById(R.id.dynamic_like_btn).isSelected()
				&& likes.toString().contentEquals(((TextView) comment.findViewById(R.id.dynamic_like_num)).getText()));
	}

	/** The colour at the middle of the picture an ImageView shows. */
	private static int middle(ImageView v) {
		// getCurrent picks the drawable a state list shows now; it must be a BitmapDrawable, or
		// the cast throws. For a 40×40 bitmap the sampled pixel is (20, 20).
		android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) v.getDrawable().getCurrent()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * userType 0 must still open the page: its container is shown and the activity is not
	 * finishing.
	 */
	@Test
	public void aPersonalHomePageOfUserTypeZeroOpens() throws Exception {
		Me.login("13800000001");
		PersonalHomePageActivity p = Me.start(PersonalHomePageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PersonalHomePageActivity.class).putExtra("user_id", 1).putExtra("userType", 0));
		assertTrue(p.findViewById(R.id.container).isShown() && !p.isFinishing());
	}

	/**
	 * Opens another user's page (user 2, type 20) to check its title bar sizes and that its share
	 * copies a link to the clipboard.
	 */
	@Test
	public void homePageTitleBarHoldsBackNameAndMoreAndItsShareCopiesTheUsersLink() throws Exception {
		Me.login("13800000001");
		PersonalHomePageActivity p = Me.start(PersonalHomePageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PersonalHomePageActivity.class).putExtra("user_id", 2).putExtra("userType", 20)); // Zhou's page
		Me.waitShows(Me.root(p), "Zhou");
		View back = p.findViewById(R.id.back_button), name = p.findViewById(R.id.top_user_name), more = p.findViewById(R.id.more_or_share_button);
		int bar = viva.ch.util.AndroidUtil.dip2px(p, 48);
		assertTrue(Shown.beside(back, name) && Shown.beside(name, more)); // one row: back, the name, more
		// The bar is exactly 48dp high and the more button at least 48dp in both directions.
		assertTrue(p.findViewById(R.id.top_title_bar).getHeight() == bar && more.getWidth() >= bar && more.getHeight() >= bar);
		// On another user's page the more button opens sharing straight away; copy_line is its
		// copy-link entry.
		Shown.tap(more); // another's page shares at once: 复制链接 copies the user's own shareUrl with the page's id
		Shown.tap(p.findViewById(R.id.copy_line));
		String link = ((android.content.ClipboardManager) p.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		// Passing the link as the message prints it when the prefix does not match; uid=-201 and
		// id=2 are what this page puts in its query.
		assertTrue(link, link.startsWith("https://share.example.org/bars/home?uid=-201&id=2&"));
	}

	/** The class (and settings page) that a tap on v (laid out on the screen) starts; taps again while the me tab's 500 ms debounce drops it. */
	private static String opened(final MeActivityMe me, final View v) throws Exception {
		// A one-element array lets the anonymous Callable hand back the intent, since captured
		// locals must be final.
		final Intent[] i = new Intent[1];
		// waitFor calls again until it returns true, so a tap dropped by the debounce is simply
		// followed by another tap.
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Shown.tap(v);
				i[0] = shadowOf(me).getNextStartedActivity();
				return i[0] != null;
			}
		});
		String c = i[0].getComponent().getClassName();
		// The simple class name plus the toIndexView extra (default 0): a.b.SettingActivity with
		// no extra gives "SettingActivity0".
		return c.substring(c.lastIndexOf('.') + 1) + i[0].getIntExtra("toIndexView", 0);
	}

	@Test
	public void meTabEntriesAndSourceDataItemsOpenTheirScreens() throws Exception {
		Me.login("13800000001");
		MeActivityMe me = Me.start(MeActivityMe.class, new Intent());
		// The trailing digit tells apart entries that start the same activity with a different
		// toIndexView.
		assertEquals("MeHandleFragmentActivity2", opened(me, me.findViewById(R.id.me_layout_sign)));
		assertEquals("FeedbackActivity0", opened(me, me.findViewById(R.id.me_layout_feedback)));
		assertEquals("SettingActivity0", opened(me, me.findViewById(R.id.me_layout_administration)));
		assertEquals("MyCalendarListActivity0", opened(me, me.findViewById(R.id.me_layout_day_label)));
		assertEquals("BrowsingHistoryActivity0", opened(me, me.findViewById(R.id.me_layout_history)));
		assertEquals("RecordSetListActivity0", opened(me, me.findViewById(R.id.me_layout_composition)));
		ViewGroup items = (ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout);
		// A height above zero shows the item grid was laid out on the default screen before its
		// first item is tapped.
		assertTrue(items.getChildAt(0).getHeight() > 0); // on the default screen, below the experience ring
		assertEquals("TaskAcitvity0", opened(me, items.getChildAt(0)));
		assertEquals("MeHandleFragmentActivity3", opened(me, items.getChildAt(1)));
	}

	/**
	 * Runs the me tab through its whole lifecycle up to destroy, then checks that no receiver
	 * whose class is nested in MeActivityMe is still registered; top-level receivers have no
	 * enclosing class and always pass.
	 */
	@Test
	public void leavingTheMeTabUnregistersItsReceivers() throws Exception {
		Robolectric.buildActivity(MeActivityMe.class, new Intent()).setup().pause().stop().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// The receiver's toString is the failure message, naming the receiver left behind.
			assertFalse(w.broadcastReceiver.toString(), w.broadcastReceiver.getClass().getEnclosingClass() == MeActivityMe.class);
		}
	}

	/**
	 * Runs without logging in; getExpGold is called inside Me.expGoldCut, and the test passes if
	 * the me tab is still not finishing afterwards.
	 */
	@Test
	public void anExpGoldReplyCutOffAfterItsStatusLeavesTheMeTabRunning() throws Exception {
		final MeActivityMe me = Me.start(MeActivityMe.class, new Intent());
		Me.expGoldCut(me, new Runnable() {
			public void run() {
				me.getExpGold();
			}
		});
		assertFalse(me.isFinishing());
	}

	@Test
	public void messagesShowTheSystemMessageAndMarkOneOrAllRead() throws Exception {
		// A tap on the welcome row must mark only message 1 read; clean all must then mark every
		// message of user 1 read.
		MessagesActivity a = systemMessages();
		// a tap on the row marks it read on the server, "clean all" the user's other messages too
		android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.system_listview);
		View row = null;
		// The loop has no upper bound: it stops at the first row showing the welcome text and
		// relies on that row existing. getView with a null convertView builds each row fresh.
		for (int i = 0; row == null; i++) { // after the day's heading row
			row = list.getAdapter().getView(i, null, list);
			row = Me.shows(row, "欢迎来到个人中心") ? row : null;
		}
		row.performClick();
		Me.waitFor(read("1"));
		// Called once, without waiting: message 2 must still be unread right after the single row
		// was tapped.
		assertFalse(read("2").call());
		a.findViewById(R.id.message_clean_all).performClick();
		// read(null) matches every message of user 1, so it is true only when all of them are
		// read.
		Me.waitFor(read(null));
	}

	@Test
	public void aPullRefreshOfTheSystemMessagesKeepsThemShown() throws Exception {
		MessagesActivity a = systemMessages();
		final XListView list = (XListView) a.findViewById(R.id.system_listview);
		// The finger goes down at y 10 and moves to 210 and then 410, a 400 px pull at one x; all
		// events share one down time and step 10 ms apart.
		long t = android.os.SystemClock.uptimeMillis(); // pulled down from the top, past the header's height
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 210, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 410, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 410, 0));
		// mPullRefreshing is read straight from the list, the flag the pull sets.
		assertTrue(list.mPullRefreshing);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.mPullRefreshing;
			}
		});
		// no newer message: the list stays, without the "no messages" view over it
		assertTrue(Me.row(list, "欢迎来到个人中心"));
		// The empty view must not be visible over the kept rows after the refresh finished with
		// nothing new.
		assertTrue(a.findViewById(R.id.system_null_view).getVisibility() != View.VISIBLE);
	}

	/**
	 * Opening a collect message's content from the topic tab must mark message 3 read on the
	 * server.
	 */
	@Test
	public void openingACollectMessageMarksItRead() throws Exception {
		Me.login("13800000001");
		MessagesActivity a = Me.start(MessagesActivity.class, new Intent());
		Me.waitRow(a.findViewById(R.id.messagecommunity_listview), "收藏了你的文章");
		ListView list = (ListView) a.findViewById(R.id.messagecommunity_listview);
		View row = null;
		// Same search as on the system tab: rows are built with getView until one shows the
		// collect text, with no upper bound.
		for (int i = 0; row == null; i++) {
			row = list.getAdapter().getView(i, null, list);
			row = Me.shows(row, "收藏了你的文章") ? row : null;
		}
		row.findViewById(R.id.message_item_temple1_content).performClick(); // opens Zhou's collected article
		Me.waitFor(read("3"));
	}

	/** Whether the stand-in holds user 1's message of messageId (any, when null) read. */
	private static Callable<Boolean> read(final String messageId) {
		// Starts at true and ANDs in each matching record's status == 1, so two matches with
		// status 1 and 0 give false; when no record matches at all it returns true.
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				boolean read = true;
				for (com.google.gson.JsonObject o : viva.ch.StandInListener.start().records("messages")) {
					// A null messageId makes the condition match every message of user 1.
					if (o.get("uid").getAsInt() == 1 && (messageId == null || messageId.equals(o.get("messageId").getAsString()))) {
						read &= o.get("status").getAsInt() == 1;
					}
				}
				return read;
			}
		};
	}

	/**
	 * MessagesActivity with no extras opens on its topic tab; the rows must include a comment, a
	 * follow and the user who follows user 1 in the follows data.
	 */
	@Test
	public void messagesOpenOnTheTopicTabWithWhoFollowedTheUser() throws Exception {
		Me.login("13800000001");
		// what the reader home's message entry (activity_tab_news) starts: no extras, the topic tab
		MessagesActivity a = Me.start(MessagesActivity.class, new Intent());
		Me.waitRow(a.findViewById(R.id.messagecommunity_listview), "Zhou");
		// Each Me.row call looks for one text in the list's rows.
		assertTrue(Me.row(a.findViewById(R.id.messagecommunity_listview), "评论了你")); // Zhou's comment (type 6)
		assertTrue(Me.row(a.findViewById(R.id.messagecommunity_listview), "关注了你"));
		// and Wu, who follows user 1 in the data's follows
		assertTrue(Me.row(a.findViewById(R.id.messagecommunity_listview), "Wu"));
		// Shown.rows checks the list's rows as a whole after the single-row checks.
		assertTrue(Shown.rows(a.findViewById(R.id.messagecommunity_listview)));
	}

	/**
	 * The live entry must start the verify page with a URL under the server's live verify path;
	 * that page must hand a loaded rtmp address to the pusher in its url extra.
	 */
	@Test
	public void liveEntryOpensTheVerifyPageWhichHandsAnRtmpAddressToThePusher() throws Exception {
		Me.login("13800000001");
		MeActivityMe me = Me.start(MeActivityMe.class, new Intent());
		me.findViewById(R.id.me_layout_live).performClick();
		Intent v = shadowOf(me).getNextStartedActivity();
		assertTrue(v.getStringExtra("url").startsWith(VivaApplication.SERVER + "/x1/api/live/verify?"));
		LivePushPersonalVerifyActivity page = Me.start(LivePushPersonalVerifyActivity.class, v);
		// The verify page's WebView is the first child of the content frame, not a view with an
		// id.
		WebView w = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Calling the page's WebViewClient straight away acts as if the web page had navigated to
		// the rtmp address.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "rtmp://127.0.0.1/live/1");
		Intent push = shadowOf(page).getNextStartedActivity();
		assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("rtmp://127.0.0.1/live/1", push.getStringExtra("url"));
	}

	/**
	 * The item carries three replies and a commentCount of 7; the adapter must end the comment
	 * with a show-all row built from the count, not from the list's size.
	 */
	@Test
	public void aCommentWithMoreRepliesThanItCarriesEndsInShowAll() throws Exception {
		Me.login("13800000001");
		// the server sends the newest three replies of seven, and the count of all
		String json = "{\"dynamicType\": 2, \"communityMessageCardVo\": {\"commentObject\": {\"communityMessageId\": \"31\", \"content\": \"好看的展览\"},"
				+ " \"communityUser\": {\"uid\": 1, \"nickName\": \"Lin\"}, \"communityCommentInfo\": {\"commentCount\": 7, \"commentList\": ["
				+ "{\"uid\": 2, \"nickName\": \"Zhou\", \"commentContent\": \"一\"}, {\"uid\": 2, \"nickName\": \"Zhou\", \"commentContent\": \"二\"},"
				+ " {\"uid\": 2, \"nickName\": \"Zhou\", \"commentContent\": \"三\"}]}}}";
		java.util.List<PersonalDynamicItem> items = new java.util.ArrayList<PersonalDynamicItem>();
		// Gson fills the item from the JSON, the same way a server reply is parsed.
		items.add(new com.google.gson.Gson().fromJson(json, PersonalDynamicItem.class));
		Activity a = Me.host(0);
		ExpandableListView list = new ExpandableListView(a);
		// The adapter takes the hosting activity, the one-item list and null as its third
		// argument.
		list.setAdapter(new PersonalDynamicAdapter(a, items, null));
		assertTrue(Me.row(list, "显示全部7条回复"));
	}

	/**
	 * User 2 has one reader, so the first page holds the whole list and it must end with its
	 * no-more row.
	 */
	@Test
	public void theReadersListEndsInItsNoMoreRow() throws Exception {
		Me.login("13800000002"); // Zhou, one reader: the whole list on the first page
		Activity list = Me.start(SubscriptionAndReaderActivity.class, new Intent().putExtra("subscriptionOrReader", SubscriptionAndReaderActivity.READER).putExtra("uid", 2));
		ListView rows = (ListView) list.findViewById(R.id.lv_activity_subscription_and_reader_subscription);
		Me.waitRow(rows, "Lin");
		assertTrue(Me.row(rows, "已加载全部"));
	}

	/** User 1's messages on the system tab, once the welcome message is shown. */
	private static MessagesActivity systemMessages() throws Exception {
		// Switches to the system tab, then Me.sleep gives it time before waiting for the welcome
		// row.
		Me.login("13800000001");
		MessagesActivity a = Me.start(MessagesActivity.class, new Intent());
		a.findViewById(R.id.message_system_rb).performClick();
		Me.sleep();
		Me.waitRow(a.findViewById(R.id.system_listview), "欢迎来到个人中心");
		return a;
	}

	/** The number of follows records whose field is uid. */
	private static String follows(String field, String uid) throws Exception {
		// JsonObject.get returns null for a missing member, so a follows record without the field
		// throws here.
		int n = 0;
		for (com.google.gson.JsonObject o : viva.ch.StandInListener.start().records("follows")) {
			n += uid.equals(o.get(field).getAsString()) ? 1 : 0;
		}
		// The count is returned as a String so it compares directly with a TextView's text.
		return String.valueOf(n);
	}

	/**
	 * Logged in as user 2, checks the reader and subscribe counts against the follows records,
	 * follows a reader back from the readers list, then unfollows from that reader's page.
	 */
	@Test
	public void homePageCountsTheFollowsAndItsReaderIsFollowedBackFromTheReadersList() throws Exception {
		Me.login("13800000002"); // Zhou, followed by Lin (stubs/data/follows.json)
		MeActivityMe me = Me.start(MeActivityMe.class, new Intent());
		me.findViewById(R.id.me_layout_me).performClick();
		PersonalHomePageActivity own = Me.start(PersonalHomePageActivity.class, shadowOf(me).getNextStartedActivity());
		final TextView readers = (TextView) own.findViewById(R.id.tv_activity_personal_home_page_reader_count);
		// Readers are follows whose objectId is 2; the count is taken before the page finishes
		// loading and waited for.
		final String fans = follows("objectId", "2");
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fans.equals(readers.getText().toString());
			}
		});
		// Subscriptions are follows whose uid is 2.
		assertEquals(follows("uid", "2"), ((TextView) own.findViewById(R.id.tv_activity_personal_home_page_subscribe_count)).getText().toString());
		readers.performClick();
		Activity list = Me.start(SubscriptionAndReaderActivity.class, shadowOf(own).getNextStartedActivity());
		ListView rows = (ListView) list.findViewById(R.id.lv_activity_subscription_and_reader_subscription);
		Me.waitRow(rows, "Lin");
		assertTrue(Shown.rows(rows));
		assertEquals(View.GONE, list.findViewById(R.id.layout_empty).getVisibility());
		View row = rows.getChildAt(0);
		// Zhou does not follow Lin yet: a touch on the row's 关注 (48dp high, its word whole) follows back
		TextView follow = (TextView) row.findViewById(R.id.btn_template_subscription_and_reader_subscribe);
		// The tap comes before the size checks; the button must then be exactly 48dp high and fit
		// one line and the whole word inside its paddings.
		Shown.tap(follow);
		assertEquals(viva.ch.util.AndroidUtil.dip2px(follow.getContext(), 48), follow.getHeight());
		assertTrue(follow.getLineHeight() <= follow.getHeight() - follow.getCompoundPaddingTop() - follow.getCompoundPaddingBottom()
				&& follow.getPaint().measureText("关注") <= follow.getWidth() - follow.getCompoundPaddingLeft() - follow.getCompoundPaddingRight());
		// Me.stored waits until a follows record with uid 2 exists, proving the follow reached the
		// server.
		Me.waitFor(Me.stored("follows", "uid", "2"));
		// Lin's page shows Zhou as following; its button unfollows again
		row.performClick();
		PersonalHomePageActivity lin = Me.start(PersonalHomePageActivity.class, shadowOf(list).getNextStartedActivity());
		final ImageView sub = (ImageView) lin.findViewById(R.id.sub_btn);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The drawable's resource id tells the followed state: mag_brand_sub is what the
				// button shows once user 2 follows this user.
				return sub.getDrawable() != null && shadowOf(sub.getDrawable()).getCreatedFromResId() == R.drawable.mag_brand_sub;
			}
		});
		sub.performClick();
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Back to "0" means the unfollow removed the follow, assuming user 2 follows no
				// one else in the data.
				return "0".equals(follows("uid", "2"));
			}
		});
	}

	/** The discovery set 潮流 of the magazine tab, opened by its "more", with its covers listed. */
	private static DiscoverDetailActivity fashionSet() throws Exception {
		Me.login("13800000001");
		MagazineActivity tab = Me.start(MagazineActivity.class, new Intent());
		final ListView sets = (ListView) tab.findViewById(R.id.discover_mag_list);
		// Waits for more than two sets because the third row (index 2) is opened next.
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sets.getAdapter() != null && sets.getAdapter().getCount() > 2;
			}
		});
		// getView builds a fresh row for index 2; its more button still carries the click listener
		// that starts the set's screen.
		sets.getAdapter().getView(2, null, sets).findViewById(R.id.more).performClick(); // the set 潮流
		DiscoverDetailActivity set = Me.start(DiscoverDetailActivity.class, shadowOf(tab).getNextStartedActivity());
		Me.waitRow(set.findViewById(R.id.detail_list), "花园月刊");
		return set;
	}

	@Test
	public void aDiscoverySetShowsItsCoversSideBySideAndEachOpensItsBrand() throws Exception {
		DiscoverDetailActivity set = fashionSet();
		assertTrue(Shown.beside(set.findViewById(R.id.discover_back), set.findViewById(R.id.discover_to_search))); // one title bar, not stacked
		View row = ((ListView) set.findViewById(R.id.detail_list)).getChildAt(0);
		View left = row.findViewById(R.id.left_mag), middle = row.findViewById(R.id.middle_mag);
		int[] l = new int[2], m = new int[2];
		left.getLocationInWindow(l);
		middle.getLocationInWindow(m);
		// The same top and the left cover ending before the middle one begins means the covers
		// stand side by side.
		assertTrue(l[1] == m[1] && l[0] + left.getWidth() <= m[0]); // one beside the other
		assertTrue(row.getBottom() <= set.findViewById(R.id.detail_list).getHeight()); // the row fits the screen
		// A set row with two magazines hides the third cell whole, not only its picture.
		assertFalse(row.findViewById(R.id.right_mag_sub).isShown()); // no third magazine: its cell is hidden whole
		Shown.tap(middle);
		// subid is the magazine's id; 0 would mean the extra was missing.
		assertEquals(9, shadowOf(set).getNextStartedActivity().getIntExtra("subid", 0)); // 花园月刊
	}

	/** The TextView under v that shows text. */
	private static View textView(View v, String text) {
		// contentEquals compares characters only, so styled text still matches plain text.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		View found = null;
		// Depth-first in child order; the loop stops at the first match, and null comes back when
		// nothing under v shows the text.
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = textView(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}

	/** A finger drawn up the screen from near its bottom to near its top. */
	private static void swipeUp(View root) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down at (160, 440), then twenty moves every 20 px up to y 40, 20 ms apart (t+20 to
		// t+400), and up at t+420.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 440, 0));
		for (int y = 420; y >= 40; y -= 20) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 440 - y, MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 160, 40, 0));
		// Idling the main looper runs the scroll and layout work the gesture posted.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Tapping the first cover of the set opens its brand on the home page screen with its name,
	 * reader count and issues grouped by year.
	 */
	@Test
	public void aMagazineCoverOfADiscoverySetOpensTheBrandPageWithItsNameAndIssues() throws Exception {
		DiscoverDetailActivity set = fashionSet();
		Shown.tap(((ListView) set.findViewById(R.id.detail_list)).getChildAt(0).findViewById(R.id.left_mag));
		PersonalHomePageActivity brand = Me.start(PersonalHomePageActivity.class, shadowOf(set).getNextStartedActivity());
		final TextView name = (TextView) brand.findViewById(R.id.user_name);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "时尚周刊".equals(name.getText().toString()); // brand 6 of stubs/data/brands.json
			}
		});
		// The reader count comes from the brand's data, not from follows records.
		assertEquals("500", ((TextView) brand.findViewById(R.id.tv_activity_personal_home_page_reader_count)).getText().toString());
		// its issue (stubs/data/magazines.json) under its year
		ExpandableListView issues = (ExpandableListView) brand.findViewById(R.id.scroll);
		Me.waitRow(issues, "2024年");
		// The group at 0 is the year, and its first magazine's caption is the issue.
		assertEquals("2024年第2期", ((BrandGroupItem) issues.getExpandableListAdapter().getGroup(0)).getMagaList().get(0).getCatpion());
		assertTrue(Shown.rows(issues));
		// below the cover at first; two swipes up bring the issue onto the screen
		swipeUp(Me.root(brand));
		// One swipe is not enough to bring the issue onto the screen from below the cover.
		swipeUp(Me.root(brand));
		assertTrue(Shown.rows(issues)); // laid out as the next frame
		View issue = textView(issues, "2024年第2期");
		int[] at = new int[2];
		issue.getLocationInWindow(at);
		// The issue's top is at or below the window top and its bottom inside the root's height:
		// fully on screen.
		assertTrue(issue.isShown() && at[1] >= 0 && at[1] + issue.getHeight() <= Me.root(brand).getHeight());
	}

	/**
	 * A self-media row of the self-media tab opens its home page, with its name and a reader count
	 * of 90.
	 */
	@Test
	public void aSelfMediaOfTheSelfMediaTabOpensItsPageWithItsNameAndReaders() throws Exception {
		// subscription 7 of stubs/data/subscriptions.json (type 10): its page asks zimeiti=1
		SelfMediaActivity media = Me.start(SelfMediaActivity.class, new Intent());
		Me.waitShows(Me.root(media), "旅行者小李");
		View row = media.findViewById(R.id.media_dis_name_tv);
		// Climbs from the name to the first ancestor with a click listener, the row that starts
		// the page.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		PersonalHomePageActivity self = Me.start(PersonalHomePageActivity.class, shadowOf(media).getNextStartedActivity());
		Me.waitShows(self.findViewById(R.id.user_name), "旅行者小李");
		assertEquals("90", ((TextView) self.findViewById(R.id.tv_activity_personal_home_page_reader_count)).getText().toString());
	}

	/**
	 * Fills a comment dynamic template with a card holding only an empty user, then touches its
	 * article and like; neither may start an activity or close the page.
	 */
	@Test
	public void aCommentDynamicWithoutItsObjectOrLikesIgnoresTouchesOnItsArticleAndLike() throws Exception {
		Activity a = Me.start(Activity.class, new Intent());
		// The template is inflated into a plain Activity, so nothing else on screen can react to
		// the touches.
		TemplatePersonalDynamicCommentView v = (TemplatePersonalDynamicCommentView) a.getLayoutInflater().inflate(R.layout.template_personal_dynamic_comment, null);
		a.setContentView(v);
		PersonalDynamicCommentBean card = new PersonalDynamicCommentBean(); // a card with its user only
		card.setCommunityUser(new CommunityUser());
		PersonalDynamicItem item = new PersonalDynamicItem();
		item.setCommunityMessageCardVo(card);
		// getData receives the item with no comment object and no like data; the two zeros are its
		// other arguments.
		v.getData(item, 0, 0);
		Shown.touch(v.findViewById(R.id.article_layout));
		Shown.tap(v.findViewById(R.id.dynamic_like_btn));
		// A null next intent means neither touch started a screen.
		assertTrue(shadowOf(a).getNextStartedActivity() == null && !a.isFinishing());
	}
}
