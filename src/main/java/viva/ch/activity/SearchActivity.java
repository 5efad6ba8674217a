/*
 * Runs a search screen whose single fragment container switches between a keyword list and a
 * results view. The IME search action, the search button, a tapped keyword or a preset intent
 * extra all lead to search(). It checks connectivity and non-blank input, cancels any running
 * HttpTask and starts a new one. When the task gets a zero result code, success() sets page to
 * SEARCH_RESULT_PAGE and shows the results fragment. The page field and the preset text decide
 * what back does and which pingback events are sent.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.search.SearchKeyExFragment;
import viva.ch.fragment.search.SearchResultExFragment;
import viva.ch.meta.search.SearchResultModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.widget.ToastUtils;

public class SearchActivity extends BaseFragmentActivity implements
		View.OnClickListener, SearchKeyExFragment.SearchKeyItemClickListener {
	/**
	 * Intent extra keys written by the ad variant of invoke; the ad id and show URL keys are
	 * public, so other classes can refer to them.
	 */
	private static final String SEARCH_AD = "search_ad";
	public static final String SEARCH_AD_ID = "ad_id";
	public static final String SEARCH_AD_SHOW_URL = "ad_show_url";
	private TextView search_activity_inputkeyword_left;// 输入框左边的搜索词分类
	private RelativeLayout search_activity_inputkeyword_layout;
	/**
	 * Values for page: SEARCH_KEY_PAGE while the keyword list is shown, SEARCH_RESULT_PAGE once a
	 * search succeeds; page starts at 0 until onCreate sets it.
	 */
	private static final int SEARCH_KEY_PAGE = 1;
	private static final int SEARCH_RESULT_PAGE = 2;
	private EditText editText;
	private TextView search_activity_search;
	private int page = 0;
	/**
	 * Category labels for the popup list; a row's position indexes this array both when drawing
	 * and when clicked.
	 */
	private String[] tag = { "全部", "频道", "杂志", "自媒体", "文章", "图集", "话题" };
	private int width;
	/**
	 * Holds the latest request; search() cancels the previous task before replacing this
	 * reference, so one result normally arrives per query.
	 */
	private HttpTask httpTask;
	private PopupWindow popupWindow;
	/**
	 * Preset query from the launch intent; when it is non-empty, back finishes the screen instead
	 * of returning to the keyword list, and finish() resets it to null.
	 */
	private String text = null;
	SearchKeyExFragment searchKeyFragment;
	SearchResultExFragment searchResultExFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		page = SEARCH_KEY_PAGE;
		Intent intent = getIntent();
		if (intent != null) {
			text = intent.getStringExtra("text");
		}
		// initSearch binds editText, so it must run before search() or initFragment(). The key list
		// is always shown first, and preset text then searches at once.
		initSearch(text);
		initFragment();
		if (!TextUtils.isEmpty(text)) {
			search();
		}
	}

	/**
	 * Ad extras are added only when searchAd is non-null, and then adId and showUrl are written
	 * even if they are null.
	 */
	public static void invoke(Context context, String searchAd, String adId, String showUrl) {
		Intent intent = new Intent();
		intent.setClass(context, viva.ch.activity.SearchActivity.class);
		if (searchAd != null) {
			intent.putExtra(SEARCH_AD, searchAd);
			intent.putExtra(SEARCH_AD_ID, adId);
			intent.putExtra(SEARCH_AD_SHOW_URL, showUrl);
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the screen with a preset query, which onCreate searches at once when it is non-empty.
	 */
	public static void invoke(Context context, String key) {
		Intent intent = new Intent();
		intent.setClass(context, viva.ch.activity.SearchActivity.class);
		intent.putExtra("text", key);
		context.startActivity(intent);
	}

	/**
	 * Needs editText already bound by initSearch; focuses the field and replaces the container
	 * content with a new keyword fragment.
	 */
	public void initFragment() {
		editText.setFocusable(true);
		editText.requestFocus();
		searchKeyFragment  =SearchKeyExFragment.newInstance();
		AppUtil.replaceFrament(R.id.search_fragment,
				getSupportFragmentManager(), searchKeyFragment, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Example: opened with no text, then searched, back shows a new keyword list and resets
		// page to 1; opened through invoke(ctx, "x"), text is non-empty, so back finishes even
		// from the results.
		if (page == SEARCH_RESULT_PAGE && TextUtils.isEmpty(text)) {
			page = SEARCH_KEY_PAGE;
			searchKeyFragment = SearchKeyExFragment.newInstance();
			AppUtil.replaceFrament(R.id.search_fragment,
					getSupportFragmentManager(), searchKeyFragment, false);
		}else {
			// Stops the keyword fragment's own work before the activity closes.
			if(searchKeyFragment != null){
				searchKeyFragment.cancelTask();
			}
			finish();
		}
	}

	public void initSearch(String str) {
		// Screen width is kept so the popup can be sized to a third of it.
		width = this.getResources().getDisplayMetrics().widthPixels;
		findViewById(R.id.search_back).setOnClickListener(this);
		search_activity_inputkeyword_layout = (RelativeLayout) findViewById(R.id.search_activity_inputkeyword_layout);
		editText = (EditText) findViewById(R.id.search_activity_inputkeyword);
		editText.setOnClickListener(this);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideSoftInput();
					search();
					return true;
				}
				return false;
			}
		});
		search_activity_search = (TextView) findViewById(R.id.search_activity_search);
		search_activity_search.setOnClickListener(this);
		findViewById(R.id.search_delete).setOnClickListener(this);
		// The text is set before the watcher below is added, so preset text does not change the
		// search button's selected state here.
		if (!TextUtils.isEmpty(str)) {
			editText.setText(str);
		}
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button's selected state follows whether the field is empty; whitespace-only
				// text counts as non-empty here, though search() rejects it after trimming.
				if (!editText.getText().toString().equals("")) {
					search_activity_search.setSelected(true);
				} else {
					search_activity_search.setSelected(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_activity_inputkeyword:
			editText.setCursorVisible(true);
			break;
		case R.id.search_activity_search:
			// search() already sends this event when on the keyword page, so this branch sends it
			// only from the results page and a tap logs it once.
			boolean sentBySearch = page == SEARCH_KEY_PAGE;
			search();
			if (!sentBySearch) {
				PingBackUtil.JsonToString(new PingBackBean(
						"011040001", "", "01104",
						"01105"), this);
			}
			break;
		case R.id.search_back:
			onBackPressed();
			break;
		case R.id.search_delete:
			// Clearing the text fires the watcher, which deselects the search button.
			editText.setText("");
			PingBackUtil
					.JsonToString(new PingBackBean("011040002",
							"", "01104", "01104"),
							this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSearchKeyItemClick(String key) {
		editText.setText(key);
		// Puts the cursor after the inserted keyword.
		editText.setSelection(editText.getText().toString().length()); 
		search();
		PingBackUtil.JsonToString(new PingBackBean("011040003", "",
				"01104", ""), this);
	}
	
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Checks connectivity first, then that the trimmed text is non-empty, showing a toast for
	 * either failure; the untrimmed text is sent as the query.
	 */
	private void search() {
		if (NetworkUtil.isNetConnected(this)) {
			if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
				editText.setCursorVisible(false);
				hideSoftInput();
				if (httpTask != null) {
					httpTask.cancel(true);
				}
				httpTask = new HttpTask();
				AppUtil.startTask(httpTask, editText.getText().toString());
			 if (page == SEARCH_KEY_PAGE){
					PingBackUtil.JsonToString(new PingBackBean("011040001", "",
							"01104", "01105"), this);
				}
			} else {
				ToastUtils.instance().showTextToast(this,
						R.string.error_search_edittext);
			}
		} else {
			ToastUtils.instance().showTextToast(this, R.string.error_net);
		}
	}

	/**
	 * Called on the UI thread from onPostExecute; the results fragment gets the data and the
	 * field's current text.
	 */
	private void success(Result<SearchResultModel> result) {
		page = SEARCH_RESULT_PAGE;
		searchResultExFragment = SearchResultExFragment.newInstance(
				result.getData(), editText.getText().toString());
		AppUtil.replaceFrament(R.id.search_fragment,
				getSupportFragmentManager(), searchResultExFragment, true);

	}

	/**
	 * The first call builds and shows the popup at 0.33 of the width, e.g. 1080 px gives (int)
	 * 356.4 = 356; the first show uses a -20 x offset, while later calls only toggle it with no
	 * offset.
	 */
	private void showPopupWindow() {
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_search_popup_window, null);
			ListView list = (ListView) view.findViewById(R.id.search_tag_list);
			SearchTagAdapter adapter = new SearchTagAdapter();
			list.setAdapter(adapter);
			popupWindow = new PopupWindow(view, (int) (width * 0.33),
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					android.R.color.transparent));
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(search_activity_inputkeyword_layout,
					-20, 0);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					search_activity_inputkeyword_left.setText(tag[position]);
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
		} else {
			if (!popupWindow.isShowing()) {
				popupWindow
						.showAsDropDown(search_activity_inputkeyword_layout);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	class SearchTagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tag.length;
		}

		@Override
		public Object getItem(int position) {
			return tag[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows keep their TextView in the view tag, so each row is inflated only
			// once.
			Item item;
			if (view == null) {
				item = new Item();
				view = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.activity_search_popup_window_item, null);
				item.tv = (TextView) view.findViewById(R.id.search_tag_item);
				view.setTag(item);
			} else {
				item = (Item) view.getTag();
			}
			// Clears the selected state a recycled row may still carry.
			item.tv.setSelected(false);
			item.tv.setText(tag[position]);
			return view;
		}

		class Item {
			TextView tv;
		}
	}

	class HttpTask extends AsyncTask<Object, Void, Result<SearchResultModel>> {

		@Override
		protected void onPreExecute() {
			// Shows a progress dialog that onPostExecute dismisses when the request ends.
			VivaApplication.config.showDialogP(R.string.search_now,
					SearchActivity.this);
		}

		@Override
		protected Result<SearchResultModel> doInBackground(Object... params) {
			// params[0] is the query string passed in by search(); the request passes 0 for both
			// numeric arguments.
			String key = (String) params[0];
			HttpHelper httpHelper = new HttpHelper();
			Result<SearchResultModel> result = httpHelper.getSearchResult(key,
					0, 0);
			return result;
		}

		@Override
		protected void onPostExecute(Result<SearchResultModel> result) {
			VivaApplication.config.dismissDialogP();
			int errorCode = result.getCode();
			// Any non-zero code is shown to the user as a network error.
			if (errorCode != 0) {
				ToastUtils.instance().showTextToast(SearchActivity.this,
						R.string.error_net);
			} else {// success
				success(result);
			}
		}
	}

	@Override
	public void finish() {
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so success() does not
		// replace fragments once the screen is closing.
		if (httpTask != null) {
			httpTask.cancel(true);
		}
		text = null;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the search keyword held in the shared application config when the screen is
		// destroyed.
		VivaApplication.config.mSearchKeyWord = null;
	}

}
