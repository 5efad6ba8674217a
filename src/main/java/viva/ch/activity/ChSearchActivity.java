/*
 * Lets the user pick a search term, either by typing it and pressing the keyboard's search action
 * or by tapping an entry in a history list fetched from the server when the screen opens. Every
 * term goes through search, which drops empty input. It then either hands the term back as a
 * result under "aim", when the screen was opened by invokeForMap, or opens the results screen with
 * it, and closes this screen in both cases. historyList backs historyAdapter, so the fetch
 * callback refills it in place and notifies the adapter.
 */
package viva.ch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.util.ChUrlHelper;

/**
 * 搜索页：输入搜索词或点选搜索历史。一般打开搜索结果页（"aim" 为搜索词）；
 * 由地图打开时（invokeForMap）把搜索词交回地图.
 */
public class ChSearchActivity extends ChBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /** 地图页 onActivityResult 中的 requestCode. */
    public static final int REQUEST_MAP_SEARCH = 2;
    /**
     * Intent extra that onCreate reads into forMap; only invokeForMap sets it, so a screen opened
     * by invoke sees false.
     */
    private static final String EXTRA_FOR_MAP = "forMap";

    private EditText searchET;
    private TextView searchCancel;
    private ListView historyLV;
    /**
     * historyAdapter holds this same instance, so the list is refilled in place rather than
     * reassigned.
     */
    private ArrayList<String> historyList = new ArrayList<String>();
    private ArrayAdapter<String> historyAdapter;
    private boolean forMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_search);
        forMap = getIntent().getBooleanExtra(EXTRA_FOR_MAP, false);
        initView();
        getHistory();
    }

    private void initView() {
        searchET = (EditText) findViewById(R.id.search_editview);
        searchCancel = (TextView) findViewById(R.id.search_TV_cancel);
        historyLV = (ListView) findViewById(R.id.search_history_LV);
        searchET.setOnEditorActionListener(this);
        searchCancel.setOnClickListener(this);
        historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, historyList);
        historyLV.setAdapter(historyAdapter);
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(historyList.get(position));
            }
        });
    }

    /**
     * 取搜索历史（最新的在前），同一搜索词只列一次.
     */
    private void getHistory() {
        RequestParams params = new RequestParams(ChUrlHelper.getSearchHistoryListUrl());
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.optJSONArray("data");
                    // With optInt defaulting to -1, a missing code counts as failure; a nonzero
                    // code or a missing data array leaves the current list untouched.
                    if (json.optInt("code", -1) != 0 || array == null) {
                        return;
                    }
                    historyList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        // Null items and absent or empty keywords are skipped, and a repeated
                        // keyword keeps only its first position: data [a, b, a] shows as a, b.
                        String keyword = item == null ? null : item.optString("keyword", null);
                        if (!TextUtils.isEmpty(keyword) && !historyList.contains(keyword)) {
                            historyList.add(keyword);
                        }
                    }
                    historyAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are ignored, so the history stays as it was, which is empty
            // on first load.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void search(String aim) {
        if (TextUtils.isEmpty(aim)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("aim", aim);
        // In map mode the term returns through setResult with RESULT_OK, and the map page's
        // onActivityResult sees requestCode REQUEST_MAP_SEARCH.
        if (forMap) {
            Intent data = new Intent();
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        } else {
            ChSearchResultActivity.invoke(this, bundle);
        }
        // Reached by both branches, so after any accepted term this screen closes.
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The text is trimmed, so input made only of spaces becomes empty and search ignores
            // it.
            search(searchET.getText().toString().trim());
            return true;
        }
        // Other editor actions return false, so the system's default handling still applies.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_TV_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * 地图页的搜索：搜索词以 "aim" 交回地图页的 onActivityResult.
     */
    public static void invokeForMap(Activity activity) {
        Intent intent = new Intent(activity, ChSearchActivity.class);
        intent.putExtra(EXTRA_FOR_MAP, true);
        activity.startActivityForResult(intent, REQUEST_MAP_SEARCH);
    }
}
