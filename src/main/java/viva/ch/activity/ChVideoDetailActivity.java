/*
 * Shows a video detail screen: a JZ video player on top, a web page below, and a bottom menu with
 * back, collect, share and comment buttons. Everything is built once in initView from the Intent
 * extras that invoke packs. The cover image is loaded with Glide, the saved position is cued, and
 * playback starts by clicking the player's start button. A comment panel opens from the menu and
 * closes again when its text field loses focus or when send is pressed. On pause all players are
 * released, and on destroy the WebView is torn down.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;

import viva.ch.R;
import viva.ch.widget.ChCollectMenu;

/**
 * 类描述：视频详情页
 */
public class ChVideoDetailActivity extends ChBaseActivity implements View.OnClickListener{

    private JZVideoPlayerStandard player;
    private TextView timeTV;
    private ChCollectMenu collect;
    private ImageView back, comment, share;
    private RelativeLayout commentPart;
    private EditText commentEt;
    private TextView commentSend;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView needs non-null extras, because the bundle is read without a null check.
        initView(getIntent().getExtras());
    }

    private void initView(Bundle bundle) {
        setContentView(R.layout.ch_activity_video_detail);
        player = (JZVideoPlayerStandard) findViewById(R.id.player_video);
        timeTV = (TextView) findViewById(R.id.video_detail_TV_time);
        back = (ImageView) findViewById(R.id.menu_back);
        collect = (ChCollectMenu) findViewById(R.id.menu_collect);
        share = (ImageView) findViewById(R.id.menu_share);
        comment = (ImageView)findViewById(R.id.menu_comment);
        back.setOnClickListener(this);
        collect.setOnClickListener(this);
        share.setOnClickListener(this);
        comment.setOnClickListener(this);

        commentPart = (RelativeLayout)findViewById(R.id.video_detail_comment_part);
        commentEt = (EditText)findViewById(R.id.comment_editext);
        commentSend = (TextView)findViewById(R.id.comment_input);
        // The send button starts disabled with the grey background, matching the empty text field;
        // the watcher below keeps the two in step after that.
        commentSend.setEnabled(false);
        commentSend.setBackgroundResource(R.drawable.ch_article_comment_input);
        commentSend.setOnClickListener(this);
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This checks the whole field after each edit. Typing "a" enables the button and
                // switches to the black background; deleting back to empty disables it again.
                if(TextUtils.isEmpty(commentEt.getText())){
                    commentSend.setEnabled(false);
                    commentSend.setBackgroundResource(R.drawable.ch_article_comment_input);
                }else{
                    commentSend.setEnabled(true);
                    commentSend.setBackgroundResource(R.drawable.ch_article_comment_black);
                }
            }
        });
        commentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the whole comment panel, so tapping elsewhere dismisses it
                // without sending.
                if(!hasFocus){
                    commentPart.setVisibility(View.GONE);
                }

            }
        });

        // These keys must hold Strings, or the casts throw ClassCastException; a missing key
        // yields null.
        String thumbUrl = (String) bundle.get("coverUrl");
        String videoUrl = (String) bundle.get("videoUrl");
        String webUrl = (String) bundle.get("webUrl");
        // 设置视频
        player.setUp(videoUrl,
                0,
                "");
        // 设置列表封面
        Glide.with(this)
                .load(thumbUrl)
                .error(R.drawable.default_img)
                .into(player.thumbImageView);

        // These are static fields on JZVideoPlayer, so they change the fullscreen and normal
        // orientation for every player in the process, not only this one.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;  //横向
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  //纵向

        // 根据列表真实的位置回显
        player.seekToInAdvance = (int) bundle.getLong("position");
        // 自动播放
        player.startButton.performClick();
        bundle.getInt("position");

        webView = (WebView)findViewById(R.id.video_web_view);
        // Installing a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
    }

    /**
     * The caller's bundle is copied into the Intent as extras, and initView later reads it back
     * through getIntent().getExtras().
     */
    public static void invoke(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChVideoDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // releaseAllVideos is static, so leaving the screen stops playback for any JZ player, not
        // just this one.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy. Nulling the field makes a
        // repeated call skip this block.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.menu_back:
                finish();
                break;
            case R.id.menu_collect:
                // Collect flips between collected and not collected, always passing false as the
                // second argument.
                if(collect.isCollected()){
                    collect.setCollected(false,false);
                }else{
                    collect.setCollected(true,false);
                }
                break;
            case R.id.menu_comment:
                // The panel is made visible before focus is requested, so the field can take focus
                // and the keyboard has a visible target.
                commentPart.setVisibility(View.VISIBLE);
                commentEt.setFocusable(true);//获取焦点
                commentEt.setFocusableInTouchMode(true);
                commentEt.requestFocus();
                //弹出软键盘
                InputMethodManager inputManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 asks for the keyboard with no extra show or hide behaviour.
                inputManager.showSoftInput(commentEt, 0);
                break;
            case R.id.comment_input:
                // Send only hides the panel. The typed text is kept, so the button stays enabled
                // if the panel is opened again.
                commentPart.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
