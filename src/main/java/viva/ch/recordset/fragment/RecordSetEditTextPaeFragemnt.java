/*
 * Hosts a web-based editor page inside either RecordSetActivity or CreateArticleActivity, and
 * picks its bottom bar, JS handler and URL parameters by which of the two it is attached to. After
 * onCreate reads the arguments written by invoke, initView builds a fresh web view, then getData
 * fetches a token on an IO thread and loads the edit URL with public parameters and the token
 * appended. One overlay, container, switches between a loading layout, a network-error layout and
 * hidden once the page reports it has finished, while mContentState records load progress that
 * gates the font and save buttons. Bar clicks and host-activity calls become JS calls on the web
 * view. Picture picking runs through activity results 1001 to 1003 and ends in onReceiveUrl
 * handing the uploaded URL to the page.
 */
package viva.ch.recordset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.app.VivaApplication;
import viva.ch.article.ArticleJsHandler;
import viva.ch.fragment.BaseFragment;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.CreateArticleActivity;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.activity.RecordSetAddArticleActivity;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.Article;
import viva.ch.recordset.widget.CustomRecordSetWebview;
import viva.ch.util.AppUtil;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.AndroidBug5497Workaround;
import viva.ch.widget.ToastUtils;

public class RecordSetEditTextPaeFragemnt extends BaseFragment implements View.OnClickListener, PicChooseUtil.OnReceiveUrlListener, PicChooseUtil.OnHideLoadingListener {

    /**
     * Host activity captured in onAttach; the instanceof checks on it throughout decide which
     * host-specific branch runs.
     */
    private Activity mContext;
    /**
     * Base page address from the arguments; getData appends query parameters to a copy of it and
     * never changes it.
     */
    private String editTextUrl;
    private FrameLayout record_edittext_content;
    private ImageView record_edittext_fontszie;
    private ImageView record_edittext_add;
    private TextView record_edittext_save;
    private TextView record_edittext_cancle;
    private LinearLayout record_edittext_bottom_bar;
    /**
     * Compared with RecordSetActivity.CATALOG, COVER and BACKCOVER to decide which bar buttons are
     * wired and which pingback ids a save sends.
     */
    private int type;
    /**
     * Rebuilt by initWebView and set to null in onDestroyView, so only the methods that null-check
     * it are guarded after the view is gone.
     */
    private CustomRecordSetWebview webview;
    /**
     * Record set id passed to the JS handler, to the add-article request and to the pingback
     * extra.
     */
    private String recordId;
    /**
     * Sent as the recordId query parameter when the host is RecordSetActivity.
     */
    private String jumpArticleId;
    /**
     * Overlay above the page that holds either the loading layout or the error layout; hidden once
     * the page finishes loading.
     */
    private LinearLayout container;
    /**
     * Starts at 1, becomes 2 when the page reports finishing with a false flag and code 0, and 4
     * after a successful finish; ArticleActivity.isContentLoaded reads it before font and save
     * clicks act.
     */
    private int mContentState = 1;
    /**
     * Created lazily by getData or addAricle, and cleared and nulled in onDestroy so any later
     * request starts a new one.
     */
    CompositeDisposable disposables;
    /**
     * Passed as the last argument of setIdAndTypeAndArtType so the web view knows which page kind
     * it serves; CREATE_ARTICLE_PAGE is used for the CreateArticleActivity host.
     */
    public static final int EDITTEXTPAGE = -1;
    public static final int CREATE_ARTICLE_PAGE = -2;
    private static final int PIC_MAX_SIZE = 1;
    /**
     * True while the font-size frame is open; each bar button first closes that frame and returns
     * without doing its own action.
     */
    boolean isloadEditFontNumber = false;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to come from invoke; a fragment built without them has no bundle
        // to read here.
        Bundle bundle = getArguments();
        recordId = bundle.getString("recordid", "");
        editTextUrl = bundle.getString("edittexturl", "");
        // getInt yields 0 when the key is absent, which matches none of the type branches in
        // initView unless a constant happens to equal 0.
        type = bundle.getInt("type");
        jumpArticleId = bundle.getString("jumpArticleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordsetedittext, container, false);
        AndroidBug5497Workaround.ins(mContext);
        initView(view);
        return view;
    }

    /**
     * Order matters: initWebView must create the web view before its listeners are set below, and
     * getData runs last because it loads a URL into that view.
     */
    private void initView(View view) {
        this.container = (LinearLayout) view.findViewById(R.id.recordset_edittext_progress_container);
        record_edittext_fontszie = (ImageView) view.findViewById(R.id.record_edittext_fontszie);
        record_edittext_add = (ImageView) view.findViewById(R.id.record_edittext_add);
        record_edittext_save = (TextView) view.findViewById(R.id.record_edittext_save);
        record_edittext_cancle = (TextView) view.findViewById(R.id.record_edittext_cancle);
        record_edittext_bottom_bar = (LinearLayout) view.findViewById(R.id.record_edittext_bottom_bar);//底部bar的布局
        record_edittext_content = (FrameLayout) view.findViewById(R.id.record_edittext_content);//h5布局
        initWebView();
        record_edittext_bottom_bar.setOnClickListener(this);//拦截点击事件
        // CATALOG wires all four buttons; COVER and BACKCOVER hide font size and add and wire only
        // cancel and save; any other type leaves the four buttons unwired.
        if (type == RecordSetActivity.CATALOG) {
            record_edittext_fontszie.setOnClickListener(this);
            record_edittext_cancle.setOnClickListener(this);
            record_edittext_save.setOnClickListener(this);
            record_edittext_add.setOnClickListener(this);
        } else if (type == RecordSetActivity.COVER) {
            record_edittext_cancle.setOnClickListener(this);
            record_edittext_save.setOnClickListener(this);
            record_edittext_fontszie.setVisibility(View.GONE);
            record_edittext_add.setVisibility(View.GONE);
        } else if (type == RecordSetActivity.BACKCOVER) {
            record_edittext_cancle.setOnClickListener(this);
            record_edittext_save.setOnClickListener(this);
            record_edittext_fontszie.setVisibility(View.GONE);
            record_edittext_add.setVisibility(View.GONE);
        }
        // File inputs in the page open a system chooser under request code 1001, and
        // onActivityResult hands 1001 results back to the web view.
        webview.setOnOpenFileListener(new CustomRecordSetWebview.OnOpenFileListener() {
            @Override
            public void openFile(ValueCallback uploadMsg, Intent chooserIntent) {
                RecordSetEditTextPaeFragemnt.this.startActivityForResult(
                        Intent.createChooser(chooserIntent, "请选择"),
                        1001);
            }
        });
        // Page-to-native data is forwarded only when the host is CreateArticleActivity; under
        // RecordSetActivity these callbacks do nothing.
        webview.setGetDataFromH5Listener(new CustomRecordSetWebview.GetDataFromH5Listener() {
            @Override
            public void isEditPage(String content) {
                if (mContext != null && mContext instanceof CreateArticleActivity) {
                    CreateArticleActivity activity = (CreateArticleActivity) mContext;
                    activity.verifyIsEditPage(content);
                }
            }

            @Override
            public void getArticleId(String articleId) {
                if (mContext != null && mContext instanceof CreateArticleActivity) {
                    CreateArticleActivity activity = (CreateArticleActivity) mContext;
                    activity.setArticleId(articleId);
                }
            }
        });
        getData();
    }

    /**
     * With no network it shows a toast plus the error layout and stops; otherwise the token is
     * fetched off the main thread and the URL is assembled and loaded on the main thread. Example:
     * a base ending in "?a=1" becomes "?a=1&" plus public params plus "&token=T", then
     * "&recordId=" or "&userImg=" by host.
     */
    private void getData() {
        if (!NetworkUtil.isNetConnected(mContext)) {
            ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
            onErrorM();
            return;
        }
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        final HttpHelper mHttpHelper = new HttpHelper();
        // The emitted value only triggers the chain; the mapper ignores it and makes the token
        // call.
        disposables.add(Observable.just("")
                .map(new Function<String, Result<String>>() {
                    @Override
                    public Result<String> apply(@NonNull String s) throws Exception {
                        // Runs on an IO thread because of subscribeOn; an exception thrown here
                        // reaches onError and shows the error layout.
                        return mHttpHelper.getToken();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<String>>() {
                    @Override
                    public void onNext(@NonNull Result<String> result) {
                        if (result != null) {
                            if (result.getCode() == 0) {

                                // For CreateArticleActivity the host's error state is cleared, and
                                // on devices older than KitKat the view's history and cache are
                                // wiped and it is blanked before the new load.
                                if (mContext != null && mContext instanceof CreateArticleActivity) {
                                    CreateArticleActivity activity = (CreateArticleActivity) mContext;
                                    activity.showPageError(false);
                                    if (!AppUtil.hasKitkat()) {
                                        webview.clearHistory();// 清除网页访问历史记录
                                        webview.clearCache(true);// 清除网页访问留下的缓存
                                        webview.loadUrl("about:blank");
                                    }
                                }
                                StringBuilder url = new StringBuilder(editTextUrl);
                                // Chooses "&" or "?" so parameters extend an existing query rather
                                // than opening a second one.
                                if (editTextUrl.contains("?")) {
                                    url.append("&");
                                    url.append(mHttpHelper.buildPublicParams());
                                    url.append("&token=");
                                    url.append(result.getData());
                                } else {
                                    url.append("?");
                                    url.append(mHttpHelper.buildPublicParams());
                                    url.append("&token=");
                                    url.append(result.getData());
                                }
                                if (mContext != null) {
                                    if (mContext instanceof RecordSetActivity) {
                                        url.append("&recordId=");
                                        url.append(jumpArticleId);
                                    } else if (mContext instanceof CreateArticleActivity) {
                                        url.append("&userImg=");
                                        url.append(VivaApplication.getUser(mContext).getmUserInfo().getUser_image());
                                    }
                                }
                                webview.loadUrl(url.toString());
                                url.setLength(0);
                            } else {
                                // A non-zero result code and a null result both end in the same
                                // error layout.
                                onErrorM();
                            }
                        } else {
                            onErrorM();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        onErrorM();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Skipped when isDestroy is set, since the views may already be torn down. Otherwise it swaps
     * the overlay's children for the network-error view, whose image and text both retry through
     * onClick, and tells a CreateArticleActivity host to show its error state.
     */
    private void onErrorM() {
        if (isDestroy) {
            return;
        }
        if (mContext != null && mContext instanceof CreateArticleActivity) {
            CreateArticleActivity activity = (CreateArticleActivity) mContext;
            activity.showPageError(true);
        }
        container.removeAllViews();
        if (!container.isShown()) {
            container.setVisibility(View.VISIBLE);
        }
        View error_view = LayoutInflater.from(mContext).inflate(R.layout.net_connection_failed, container, false);
        ImageView mErrorImage = (ImageView) error_view.findViewById(R.id.discover_net_error_image);
        TextView mErrorText = (TextView) error_view.findViewById(R.id.discover_net_error_flush_text);
        mErrorImage.setOnClickListener(this);
        mErrorText.setOnClickListener(this);
        container.setBackgroundColor(getResources().getColor(R.color.color_white));
        container.addView(error_view);
        // Top padding pushes the error view below the header: 43.3 dp converted with the screen
        // density plus a header dimension, e.g. density 2 gives (int)86.6 = 86 px plus that
        // dimension.
        container.setPadding(0, (int) (43.3d * VivaApplication.config.getDensity()) + (int) getResources().getDimension(R.dimen.new_me_layout_new_header_experience), 0, 0);
    }

    /**
     * Replaces any previous view in the content frame with a new JS-enabled web view that fills
     * it, then attaches the load listener and the host-specific JS handler.
     */
    private void initWebView() {
        record_edittext_content.removeAllViews();
        //1.创建WebView
        webview = new CustomRecordSetWebview(mContext);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        //添加到FrameLayout中，与webview宽高一样
        record_edittext_content.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webview.setLoadPageFinishListener(new CustomRecordSetWebview.LoadPageFinishListener() {
            @Override
            public void status(boolean bool, int errorCode) {
                // Load callbacks can arrive after the fragment is destroyed, so they are dropped
                // then.
                if (isDestroy || container == null) {
                    return;
                }
                // Success with code 0 reveals the page after 600 ms and hides the overlay; a false
                // flag with code 0 only marks state 2; any non-zero code shows the error layout.
                if (bool && errorCode == 0) {
                    container.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (webview != null && !webview.isShown()) {
                                webview.setVisibility(View.VISIBLE);
                            }
                            container.setVisibility(View.GONE);
                            // Pre-KitKat devices in CreateArticleActivity get focus moved into the
                            // page once it is shown.
                            if (mContext instanceof CreateArticleActivity) {
                                if (!AppUtil.hasKitkat()) {
                                    webview.requestFocus();
                                }
                            }
                            mContentState = 4;
                        }
                    }, 600);
                } else if (errorCode == 0) {
                    mContentState = 2;
                } else {//此时整个请求页面加载错误
                    onErrorM();
                }
            }
        });
        // Under RecordSetActivity the host gets a callback that routes chosen articles into
        // addAricle, and the JS handler is given the record id and edit mode.
        if (mContext instanceof RecordSetActivity) {
            RecordSetActivity activity = (RecordSetActivity) mContext;
            activity.setArticleInterface(new RecordSetActivity.addArticleInterface() {
                @Override
                public void addArticle(Article article) {
                    addAricle(recordId, article);
                }
            });
            ArticleJsHandler jsHandler = new ArticleJsHandler((FragmentActivity) mContext);
            jsHandler.setRecordId(recordId);
            jsHandler.setEditext(true);
            webview.setArticleJsHandler(jsHandler);
            webview.setIdAndTypeAndArtType("", "", type, EDITTEXTPAGE);
        } else if (mContext instanceof CreateArticleActivity) {
            record_edittext_bottom_bar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) record_edittext_content.getLayoutParams();
            layoutParams.bottomMargin = 0;
            record_edittext_content.setLayoutParams(layoutParams);
            ArticleJsHandler jsHandler = new ArticleJsHandler((FragmentActivity) mContext);
            jsHandler.setmArticleId("");
            jsHandler.setTagid("419280");
            jsHandler.setTagType("");
            webview.setArticleJsHandler(jsHandler);
            webview.setIdAndTypeAndArtType("", "419280", 0, CREATE_ARTICLE_PAGE);
        }
    }

    /**
     * Sends the ids of every article in article.getList() to the server on an IO thread. On
     * success it reloads the page, refreshes a RecordSetActivity host and shows the loading
     * overlay; any other outcome shows the add_fail toast. The check uses the recordId parameter
     * while the request uses the field; the one shown caller passes that same field.
     */
    public void addAricle(final String recordId, final Article article) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        // A null article or empty record id shows the failure toast and sends nothing.
        if (article == null || StringUtil.isEmpty(recordId)) {
            ToastUtils.instance().showTextToast(mContext, R.string.add_fail);
            return;
        }
        disposables.add(Observable.just(article)
                .map(new Function<Article, Result>() {
                    @Override
                    public Result apply(@NonNull Article s) throws Exception {
                        Result<List<AlbumSet>> result = null;
                        // If getList() is null the mapper returns null, which RxJava 2 delivers as
                        // onError, and onError shows the add_fail toast. A null entry in the
                        // list leaves a null id at the same index of articleIds.
                        if (article.getList() != null) {
                            ArrayList<Article> list = article.getList();
                            // Ids keep the list order, e.g. articles with ids a, b, c give ["a",
                            // "b", "c"].
                            String[] articleIds = new String[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                Article article = list.get(i);
                                if (article != null) {
                                    articleIds[i] = article.getId();
                                }
                            }
                            result = new HttpHelper().articleToAlbumSet(RecordSetEditTextPaeFragemnt.this.recordId,
                                    articleIds);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(@NonNull Result result) {
                        if (result != null) {
                            if (result.getCode() == 0) {
                                ToastUtils.instance().showTextToast(R.string.add_to_album_set_success);
                                // The reload brings the page up to date, and addLoadLayout keeps
                                // the overlay up until the load listener hides it.
                                getData();
                                if (mContext != null && mContext instanceof RecordSetActivity) {
                                    RecordSetActivity activity = (RecordSetActivity) mContext;
                                    activity.refresh();
                                }
                                addLoadLayout();
                            } else {
                                ToastUtils.instance().showTextToast(R.string.add_fail);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils.instance().showTextToast(R.string.add_fail);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The web view is detached from its parent before it is stopped, blanked and destroyed, and
     * nulling it lets the null-checking methods skip afterwards. The host's article callback is
     * removed so it no longer calls into this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webview != null) {
            record_edittext_content.removeAllViews();
            webview.stopLoading();
            webview.loadUrl("about:blank");
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
        if (mContext instanceof RecordSetActivity) {
            RecordSetActivity activity = (RecordSetActivity) mContext;
            activity.setArticleInterface(null);
        }
    }

    /**
     * Releases the bar listeners, and clear disposes any running token or add request so their
     * callbacks no longer reach the views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        record_edittext_bottom_bar.setOnClickListener(null);
        record_edittext_fontszie.setOnClickListener(null);
        record_edittext_cancle.setOnClickListener(null);
        record_edittext_save.setOnClickListener(null);
        record_edittext_add.setOnClickListener(null);
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
    }

    /**
     * Factory whose bundle keys must match those read in onCreate.
     */
    public static RecordSetEditTextPaeFragemnt invoke(String recordId, String editTextUrl, int type, String articleId) {
        RecordSetEditTextPaeFragemnt fragemnt = new RecordSetEditTextPaeFragemnt();
        Bundle bundle = new Bundle();
        bundle.putString("recordid", recordId);
        bundle.putString("edittexturl", editTextUrl);
        bundle.putInt("type", type);
        bundle.putString("jumpArticleId", articleId);
        fragemnt.setArguments(bundle);
        return fragemnt;
    }

    /**
     * Font, add, save and retry first require a network; font and save also require loaded
     * content; an open font frame is closed first by font, add, save and cancel. Cases that return
     * early send no pingback, while those that break fall through to pingback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_edittext_fontszie:
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                    return;
                }
                if (!ArticleActivity.isContentLoaded(mContext, mContentState)) {
                    return;
                }
                // A second tap on the font button closes the frame instead of reopening it.
                if (isloadEditFontNumber == true) {
                    webview.loadFontFrameDisappearing();
                    isloadEditFontNumber = false;
                    return;
                }
                isloadEditFontNumber = true;
                webview.loadEditFontNumber();
                //字号设置
                break;
            case R.id.record_edittext_add:
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                    return;
                }
                if (isloadEditFontNumber == true) {
                    webview.loadFontFrameDisappearing();
                    isloadEditFontNumber = false;
                    return;
                }
                //点击+号
                webview.loadAddArticleJs();
                RecordSetAddArticleActivity.invoke(mContext, recordId, false);
                break;
            case R.id.record_edittext_save:
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                    return;
                }
                if (!ArticleActivity.isContentLoaded(mContext, mContentState)) {
                    return;
                }
                if (isloadEditFontNumber == true) {
                    webview.loadFontFrameDisappearing();
                    isloadEditFontNumber = false;
                    return;
                }
                webview.loadSaveJs();
                //保存
                break;
            case R.id.record_edittext_cancle:
                if (isloadEditFontNumber == true) {
                    webview.loadFontFrameDisappearing();
                    isloadEditFontNumber = false;
                    return;
                }
                // Cancel acts only under RecordSetActivity, whose dialogBack handles leaving.
                if (mContext instanceof RecordSetActivity) {
                    RecordSetActivity activity = (RecordSetActivity) mContext;
                    activity.dialogBack(0);
                }
                //取消
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                    return;
                }
                // Retry reloads and puts the loading layout where the error view was.
                getData();
                addLoadLayout();
                break;
            default:
                break;
        }
        pingback(v.getId());
    }

    /**
     * Resets the padding that onErrorM sets, so the loading view sits at the top of the overlay.
     */
    private void addLoadLayout() {
        if (container != null) {
            container.removeAllViews();
            View loading = LayoutInflater.from(mContext).inflate(R.layout.loading_layout, container, false);
            container.addView(loading);
            container.setPadding(0, 0, 0, 0);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the clicked view to pingback ids; for save the ids depend on type. For any other view
     * or type all four fields stay null and the bean is still built and sent.
     */
    private void pingback(int viewId) {
        String currentPage = null;
        String prevPage = null;
        String parentPage = null;
        String pingbackId = null;
        switch (viewId) {
            case R.id.record_edittext_add:
                pingbackId = "10017003";
                currentPage = "10017";
                prevPage = "10016";
                parentPage = "";
                break;
            case R.id.record_edittext_fontszie:
                pingbackId = "10017004";
                currentPage = "10017";
                prevPage = "10016";
                parentPage = "10016";
                break;
            case R.id.record_edittext_save:
                if (type == RecordSetActivity.CATALOG) {
                    pingbackId = "10017005";
                    currentPage = "10017";
                    prevPage = "10016";
                    parentPage = "10016";
                } else if (type == RecordSetActivity.COVER) {
                    pingbackId = "10015005";
                    currentPage = "10015";
                    prevPage = "10014";
                    parentPage = "10014";
                }
                break;
            default:
                break;
        }
        PingBackBean pingBackBean = new PingBackBean(pingbackId, prevPage, currentPage, parentPage);
        PingBackExtra extra = new PingBackExtra();
        // Every pingback carries the record id under extra key e1002.
        extra.setMap("e1002", recordId);
        pingBackBean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(pingBackBean, mContext);
    }


    /**
     * Null-checked, so a host may call it even after the view is destroyed.
     */
    public void deleteArticleJs() {
        if (webview != null) {
            webview.loadDeleteArticleJs();
        }
    }

    /**
     * This and the following host-driven JS calls do not null-check the web view, so they must be
     * called while the view exists.
     */
    public void clickPreview() {
        webview.preview();
    }

    public void clickPublish() {
        webview.publish();
    }

    public void clickEdit() {
        webview.closepvw();
    }

    public void keepon() {
        webview.keepon();
    }

    public void confirmDelete() {
        webview.confirmDelete();
    }

    public void pageis() {
        webview.getDataFromH5("pageis()", 0);
    }

    public void rtnph() {
        webview.getDataFromH5("rtnph()", 1);
    }

    /**
     * Lets the host set the font-frame flag; the frame is told to close whatever value is passed,
     * as long as the view exists.
     */
    public void isloadEditFontNumber(boolean isloadEditFontNumber) {
        this.isloadEditFontNumber = isloadEditFontNumber;
        if (webview != null) {
            webview.loadFontFrameDisappearing();
        }
    }

    /**
     * 1001 returns a page file-chooser result to the web view; 1002 is a picked picture whose kind
     * decides between cropping and direct compressing; 1003 is the crop or camera result, which is
     * compressed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                webview.onActivityResult(requestCode, resultCode, data);
                break;
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    if (mContext instanceof CreateArticleActivity) {
                        CreateArticleActivity activity = (CreateArticleActivity) mContext;
                        activity.upLoadStart();
                    }
                    Uri uri = PicChooseUtil.getUriFromChoosePicResultIntent(mContext, data);
                    // This local type is the picture kind from PicChooseUtil and hides the
                    // page-type field inside this block.
                    String type = PicChooseUtil.getPicType();
                    switch (type) {
                        case "pageOther":
                        case "pageTop":
                        case "assembleBack":
                        case "assembleCover":
                        case "assembleList":
                            int aspectX = PicChooseUtil.getAspectX();
                            int aspectY = PicChooseUtil.getAspectY();
                            // Cropping uses the aspect ratio held by PicChooseUtil and reports
                            // back under 1003, which then compresses the cropped image.
                            PicChooseUtil.cropPic(mContext, uri,
                                    aspectX, aspectY, 0, 0, 1003);
                            break;
                        case "pageTest":
                            // The overlay stays visible during compression until hideLoading runs.
                            container.setVisibility(View.VISIBLE);
                            String path = PicChooseUtil.getPathFromChoosePicResultIntent(mContext, data);
                            PicChooseUtil.compressPic(mContext, uri, path, true, 1, 2, PicChooseUtil.getReqWidth(), PicChooseUtil.getReqHeight());
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1003:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(mContext);
                    container.setVisibility(View.VISIBLE);
                    String path = PicChooseUtil.getPathFromCameraOrCropResultIntent();
                    PicChooseUtil.compressPic(mContext, uri, path, true, 1, 2, PicChooseUtil.getReqWidth(), PicChooseUtil.getReqHeight());
                }
                break;
        }
    }

    @Override
    public void onReceiveUrl(String url) {
        // escape so the url cannot break out of the JS string literal
        String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
        // Passes the uploaded image URL to the page's loadImgSrc function; a null url ends up as
        // the text null inside the quotes.
        webview.loadUrl("javascript:loadImgSrc('" + safeUrl + "')");
    }

    @Override
    public void hideLoading() {
        // Hides the overlay shown while a picked picture is compressed and uploaded.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
