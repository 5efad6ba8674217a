/*
 * Shows search results for one keyword on three pages (the campaign, venue and content search
 * fragments) in a ViewPager, with three radio buttons kept in step with the pages. The keyword
 * comes in as the "aim" extra and is kept in searchAim, which initFragment, notifyRefreshAdapter
 * and postDeleteHistory all read. Pressing the keyboard's search action rereads the field into
 * searchAim, rebuilds the pages and hides the keyboard. onCreate must run initView before setData
 * and initFragment, because those use the bound field and pager.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.fragment.search.ChFragmentSearchCampaign;
import viva.ch.fragment.search.ChFragmentSearchContent;
import viva.ch.fragment.search.ChFragmentSearchVenue;
import viva.ch.fragment.search.adapter.ChAdapterSearchFragment;
import viva.ch.util.ChUrlHelper;

public class ChSearchResultActivity extends ChBaseActivity  implements ViewPager.OnPageChangeListener, View.OnClickListener, TextView.OnEditorActionListener{
    private EditText searchResultET;
    private TextView searchResultCancel;
    private RadioGroup radioGroup;
    private RadioButton btn_first;
    private RadioButton btn_second;
    private RadioButton btn_three;
    private ViewPager viewpager;
    /**
     * The three result pages in pager order: index 0 campaign, 1 venue, 2 content; replaced by a
     * new list on every search.
     */
    private ArrayList<Fragment> fragment_list;
    private ChAdapterSearchFragment adapter;
    /**
     * The radio buttons in the same order as the pages, so a page position can index this array
     * directly.
     */
    private Button[] btnArgs;
    private String searchAim;
    private ImageView searchResultClear;
    private Intent mIntent;







    // ==========================================================
    // Override
    // ==========================================================

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_search_result);

        // Kept in a field because setData reads its extras; it must be set before setData runs.
        mIntent = getIntent();
        initView();//界面初始化
        setData();
        // The TextWatcher is already attached by initView, so this setText also shows the clear
        // icon when the keyword is non-empty.
        searchResultET.setText(searchAim);
        initFragment(searchAim);
    }

    @Override
    protected void onResume() {
        // The field and the three result pages are filled from searchAim in onCreate and
        // onEditorAction; searchAim is null when no "aim" extra was passed.
        super.onResume();
    }


    // ==========================================================
    // private method
    // ==========================================================

    private void setData(){
        // Extras are null when the activity was started through invoke(Context); searchAim then
        // stays null and the pages are built with a null keyword.
        if(mIntent.getExtras()!=null){
            searchAim=mIntent.getExtras().getString("aim");
        }
    }


    private void initView(){
        searchResultET=(EditText)findViewById(R.id.search_result_editview);
        searchResultCancel=(TextView) findViewById(R.id.search_result_TV_cancel);
        searchResultClear=(ImageView)  findViewById(R.id.search_result_IV_cancel);
        radioGroup=(RadioGroup)findViewById(R.id.search_result_radio_group);
        btn_first=(RadioButton)findViewById(R.id.btn_first);
        btn_second=(RadioButton)findViewById(R.id.btn_second);
        btn_three=(RadioButton)findViewById(R.id.btn_three);
        viewpager=(ViewPager)findViewById(R.id.search_result_viewpager);
        searchResultET.setOnEditorActionListener(this);
        searchResultCancel.setOnClickListener(this);
        searchResultClear.setOnClickListener(this);


        // Built after the three buttons are bound; onPageSelected and resetButtonColor rely on
        // this order and length of three.
        btnArgs=new Button[]{ btn_first, btn_second, btn_three };
        btn_first.setOnCheckedChangeListener(new InnerOnCheckedChangeListener());
        btn_second.setOnCheckedChangeListener(new InnerOnCheckedChangeListener());
        btn_three.setOnCheckedChangeListener(new InnerOnCheckedChangeListener());
        viewpager.setOnPageChangeListener(this);

        //关键词清除按钮和EditText搜索
        searchResultET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text; after the clear button
                // sets "" this branch hides it again.
                if(TextUtils.isEmpty(searchResultET.getText())) {
                    searchResultClear.setVisibility(View.GONE);
                }else{
                    searchResultClear.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    /**
     * On the first call the pager has no adapter and gets one over the new list. On later calls
     * the existing adapter is refreshed through notifyRefreshAdapter, which builds its pages from
     * searchAim; both callers pass searchAim as keyword, so the pages get the same text.
     */
    private void initFragment(final String keyword){
        fragment_list=new ArrayList<>();
        fragment_list.add(new ChFragmentSearchCampaign(keyword));
        fragment_list.add(new ChFragmentSearchVenue(keyword));
        fragment_list.add(new ChFragmentSearchContent(keyword));
        adapter=new ChAdapterSearchFragment(getSupportFragmentManager(),fragment_list);
        if (viewpager.getAdapter() == null) {
            viewpager.setAdapter(adapter);
        }else{
            notifyRefreshAdapter();
        }

    }
    /**
     * Casts the pager's adapter to ChAdapterSearchFragment, the type initFragment installs, and
     * hands it three new pages built from searchAim. Because initFragment reaches this method only
     * when an adapter already exists, postDeleteHistory runs for the second and later searches in
     * this activity, not for the first.
     */
    private void notifyRefreshAdapter() {
        fragment_list = null;
        fragment_list=new ArrayList<>();
        fragment_list.add(new ChFragmentSearchCampaign(searchAim));
        fragment_list.add(new ChFragmentSearchVenue(searchAim));
        fragment_list.add(new ChFragmentSearchContent(searchAim));
        ((ChAdapterSearchFragment)viewpager.getAdapter()).updateData(fragment_list);
        postDeleteHistory();
    }

    private void postDeleteHistory() {
        // Builds a request to the search-history list URL carrying the UA header and searchAim as
        // the "keyword" body parameter.
        RequestParams params = new RequestParams(ChUrlHelper.getSearchHistoryListUrl());
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        params.addBodyParameter("keyword", searchAim);
        // All four callbacks are empty, so neither the response nor a failure changes anything on
        // screen.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action reloads the pages; the method returns true in both branches, so
        // every editor action is reported as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Whatever is in the field becomes the new keyword, including an empty string.
            searchAim=searchResultET.getText().toString();
            // Puts the typed text back into the field and reloads every page with the new keyword.
            searchResultET.setText(searchAim);
            initFragment(searchAim);
            // The decor view's window token is used so the keyboard is hidden whichever view
            // currently has focus.
            InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);

            return true;
        }
        return true;
    }

    // ==========================================================
    // ViewPager.OnPageChangeListener
    // ==========================================================
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every button is greyed first, then the button for the new page is checked; checking it
        // fires InnerOnCheckedChangeListener, which calls setCurrentItem with the page that is
        // already showing.
        resetButtonColor();
        ((CompoundButton) btnArgs[position]).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    // ==========================================================
    // Other
    // ==========================================================

    public void resetButtonColor(){
        // Sets each of the three buttons' text to grey; no other colour is set anywhere in this
        // class.
        for(int i=0;i<btnArgs.length;i++){
            btnArgs[i].setTextColor(Color.GRAY);
        }
    }
    /**
     * Maps a checked button to its page: btn_first to 0, btn_second to 1, btn_three to 2. Calls
     * with isChecked false are ignored, so only the newly checked button moves the pager.
     */
    private class InnerOnCheckedChangeListener implements RadioButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.btn_first:
                    if (isChecked) {
                        viewpager.setCurrentItem(0);
                    }
                    break;
                case R.id.btn_second:
                    if (isChecked) {
                        viewpager.setCurrentItem(1);
                    }
                    break;
                case R.id.btn_three:
                    if (isChecked) {
                        viewpager.setCurrentItem(2);
                    }
                    break;
                default:
                    break;
            }

        }
    }
    /**
     * The bundle is expected to carry the keyword under "aim", which setData reads.
     */
    public static void invoke(Context context, Bundle bundle){
        Intent mIntent=new Intent(context,ChSearchResultActivity.class);
        mIntent.putExtras(bundle);
        context.startActivity(mIntent);
    }
    /**
     * Starts with no extras, so searchAim stays null.
     */
    public static void invoke(Context context){
        Intent mIntent=new Intent(context,ChSearchResultActivity.class);
        context.startActivity(mIntent);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Empties the field, which hides the clear icon through the TextWatcher; the result
            // pages keep the previous keyword until the next search action.
            case R.id.search_result_IV_cancel:{
                searchResultET.setText("");
                break;
            }
            case R.id.search_result_TV_cancel:{
                // The text-style cancel button closes the activity.
                finish();
                break;
            }

        }
    }
}
