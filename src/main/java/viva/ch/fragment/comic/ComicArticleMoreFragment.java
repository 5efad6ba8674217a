/*
 * Builds a comic chapter's extra panel: buttons that open the neighbouring chapter, up to six
 * newest comics, a short comment preview, an optional footer banner ad and a heat button that the
 * reader holds to raise a counter. onCreateView reads the arguments and works out chapter order
 * and button states. It then fills the banner, builds the comic list, starts the comment request
 * and finally attaches the heat ad view, whose presence turns the press sound off. A press runs a
 * Timer that calls setHotNum every 50 ms; setHotNum posts counter updates to the main-thread
 * handler and loops a SoundPool sound. Releasing calls showAnimation, which submits the count
 * through heat and a background HeatTask and shows a toast. Fields i, j, limit, isStop and the
 * sound flags are shared by the timer thread, posted runnables and lifecycle callbacks.
 */
package viva.ch.fragment.comic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ComicPageActivity;
import viva.ch.activity.ComicPictureActivity;
import viva.ch.activity.VPlayerActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.article.CommentAdapter;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.article.ArticleMoreMetaInterface;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.article.NewsMeta;
import viva.ch.meta.comic.Chapter;
import viva.ch.meta.comic.ChapterDetail;
import viva.ch.meta.comic.Comic;
import viva.ch.meta.comic.NewestListItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.ScreenManager;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.HeatButton;
import viva.ch.widget.HeatNumberView;

/**
 * Listens to clicks on its own views, and as Handler.Callback backs the handler that is also
 * handed to the heat button; all view state is built in onCreateView rather than in the
 * constructor.
 */
@SuppressLint("ResourceAsColor")
public class ComicArticleMoreFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback{

    /**
     * Packs every argument into the fragment's Bundle under the keys that onCreateView reads back
     * one by one, so the framework can rebuild the fragment with the same arguments; any key
     * renamed here must be renamed there too.
     */
    public static ComicArticleMoreFragment newInstance(ChapterDetail galleryMeta,
                                                       boolean isMoreMargin, String comeFrom, String newsTitle, String newsSource, String tagId, int positionChapter, Comic comic, String tagType, boolean isFromZQ) {
        ComicArticleMoreFragment f = new ComicArticleMoreFragment();
        Bundle data = new Bundle();
        data.putSerializable("mGalleryMeta", galleryMeta);
        data.putBoolean("moreMargin", isMoreMargin);
        data.putString("comeFrom", comeFrom);
        data.putString("newsTitle", newsTitle);
        data.putString("newsSource", newsSource);
        data.putString("tagid", tagId);
        data.putInt("position", positionChapter);
        data.putSerializable("comic", comic);
        data.putString("tagType", tagType);
        data.putBoolean("isFromZQ", isFromZQ);
        f.setArguments(data);

        return f;
    }

    /**
     * Root view inflated in onCreateView; getLayout returns it, and every child view is looked up
     * from it.
     */
    private View mLayout;
    private static final String TAG = "ComicArticleMoreFragment";
    private static final String KEY_HAS_ANIMATED = "has_animated";
	private LinearLayout con;
	private LinearLayout con_linear_new;
	private VPlayerActivity magActivity;
	private ComicPictureActivity pictureActivity;
	private String mArticleId;
	private String mArticleType;
	private int magType;
	/**
	 * Created only in onSucceed, so it is null until comments have loaded; onResume checks for
	 * that before recolouring.
	 */
	public CommentAdapter mCommentAdapter;
	/**
	 * Collects comment items from each successful request; the adapter displays the activity's
	 * newModel list instead of this one.
	 */
	public List<CommentListNewModel.CommentListNewModelItem> newModelItems = new ArrayList<>();

	/**
	 * Row container for the newest-comic list that showRelativeNews fills.
	 */
	private ViewGroup mRelativeContainer;

    private HeatButton mHeatButton;
    private HeatNumberView mHeatLabel;

    private ChapterDetail mGalleryMeta;
    /**
     * Chapters of the current comic, taken by reference from VivaApplication.listChapter when that
     * list is non-empty; the navigation bounds in onCreateView and onClick are checked against its
     * size.
     */
    private ArrayList<Chapter> chapterList;
    private Toast toast;
    /**
     * toastNum shows the count live while a press lasts; toastNumD shows the final count during
     * the end animation.
     */
    private TextView toastNum, toastNumD;
    private Handler handler;
    /**
     * Count for one heat press: setHotNum raises it to at most 100, showAnimation reads it and
     * passes it to heat, and it returns to 0 when the end animation finishes or a new press
     * starts.
     */
    private int i = 0;
    /**
     * Picks the toast variant for presses below 100: it starts at 0, which selects the plain
     * layout, and becomes 1 after the first toast, which switches later toasts to the second-image
     * layout.
     */
    private int j;
    /**
     * Number of timer ticks in the current press; the TimerTask cancels its timer once this passes
     * 99, that is after 100 ticks of 50 ms, about five seconds.
     */
    private int limit;
    /**
     * Built anew for each view in onCreateView and released in onDestroyView.
     */
    private SoundPool sp;// 声明一个SoundPool
    /**
     * Sound id returned by SoundPool.load; the id of the stream that plays it is held in getMusic.
     */
    private int music;
    private String newsTitle;
    private String newsSource;
    private int newPosition;
    private Comic comic;
    private RelativeLayout rlHeatContainer;
    /**
     * Holds at most six items copied from VivaApplication.newestList; it feeds both the
     * newest-comic rows and the slot pingbacks in dataReporting.
     */
    private List<NewestListItem> mag_List;

    private LinearLayout bottom_left_share;
    private LinearLayout bottom_center_share;
    private LinearLayout bottom_right_share;
    private boolean isFromZQ;
    private TextView tvBackWard;
    private TextView tvForward;
    /**
     * True when the cached page order for this comic reads "true"; it reverses which neighbour
     * each chapter button opens and which button is disabled at each end.
     */
    private boolean isReverse;
    /**
     * Position passed by the caller. In normal order it equals the chapterList index; in reversed
     * order position p stands for index size-1-p.
     */
    private int positionChapter;

    /**
     * Registers this fragment as the click listener for the three share areas and sets no size;
     * onClick forwards these clicks to the picture activity.
     */
    private void setShareMenuSize() {
        bottom_left_share.setOnClickListener(this);
        bottom_center_share.setOnClickListener(this);
        bottom_right_share.setOnClickListener(this);
    }

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	/**
	 * Returns the inflated root, or null before onCreateView has run.
	 */
	public View getLayout() {
		return mLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Tag of the opening activity. onCreateView, dataReporting and showAnimation compare it with
	 * ArticleActivity.TAG and ComicPictureActivity.TAG to pick page and event codes.
	 */
	private String comeFrom = "";
	private ArticleMoreMetaInterface mArticleMoreMeta;
	private boolean isMoreMargin;
	/**
	 * Set once the heat entrance animation has played. onSaveInstanceState saves it so a recreated
	 * fragment does not replay the animation, and onClick also uses it to accept clicks.
	 */
	private boolean hasAnimated;
	/**
	 * Comment text background colours, indexed in onResume by the saved background preference, so
	 * that preference must lie between 0 and 3.
	 */
	private String[] white = { "#f5f5f5", "#fff1e0", "#f2efd7", "#eeebf4" };
	private String[] black = { "#2e2e2e", "#392e2b", "#3c3a33", "#2e2f39" };
	/**
	 * Set when the hosting activity showed its own heat task tip; the next count toast is then
	 * skipped once and the flag is cleared.
	 */
	private boolean taskTipShow = false;

	private String tagid = "";
	private String tagType = "";
	private boolean isADImage = false;
	private boolean isAll = false;
	/**
	 * True once addSdkHeatView has attached an ad view to the heat container; setHotNum then plays
	 * no sound.
	 */
	private boolean isAdShow;
	/**
	 * Set by the ad view's popup callback. While it is set, showAnimation clears the task tip flag
	 * and shows no count toast; the flag is cleared after each end animation.
	 */
	private boolean isAdPopViewShow;

	private AdView adView = null;
	private AdHotView adHotView = null;

    /**
     * Clears both ad view references and restores hasAnimated from a saved state; the arguments
     * are read later, in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHotView = null;
        adView = null;
        if (savedInstanceState != null) {
            hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read on every view creation, so each new view reflects the Bundle; with no
		// Bundle the fields keep their earlier values.
		Bundle bundle = getArguments();
        if (bundle != null) {
            mGalleryMeta = (ChapterDetail) bundle.getSerializable("mGalleryMeta");
            isMoreMargin = bundle.getBoolean("moreMargin");
            comeFrom = bundle.getString("comeFrom");
            newsTitle = bundle.getString("newsTitle");
            newsSource = bundle.getString("newsSource");

            positionChapter = bundle.getInt("position");
            tagid = bundle.getString("tagid");
            comic = (Comic) bundle.getSerializable("comic");
            tagType = bundle.getString("tagType");
            isFromZQ = bundle.getBoolean("isFromZQ");
            // Chooses the page id by opening activity; any other value of comeFrom leaves pageID
            // unchanged.
            if (comeFrom != null) {
                if (comeFrom.equals(ArticleActivity.TAG)) {
                    pageID = "01121";
                } else if (comeFrom.equals(ComicPictureActivity.TAG)) {
                    pageID = "01127";
                }
            }
        }
        // Created on the main thread, so runnables that the timer ticks and showAnimation post to
        // it run there; handleMessage declines every message sent to it.
        handler = new Handler(this);
        mLayout = inflater.inflate(R.layout.fragment_comic_article_more,
                container, false);
        con = (LinearLayout) mLayout.findViewById(R.id.source_uri_container);
        con_linear_new = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);
        llCommentContainer = (LinearLayout) mLayout.findViewById(R.id.article_comment_container_ll);
        commentListView = (ExpandableListView) mLayout.findViewById(R.id.article_comment_list_lv);
        rlHeatContainer = (RelativeLayout) mLayout.findViewById(R.id.image_ad);

        tvForward = (TextView) mLayout.findViewById(R.id.comic_more_forward);
        tvBackWard = (TextView) mLayout.findViewById(R.id.comic_more_backward);
        bottom_left_share = (LinearLayout) mLayout.findViewById(R.id.bottom_left_share);
        bottom_center_share = (LinearLayout) mLayout.findViewById(R.id.bottom_center_share);
        bottom_right_share = (LinearLayout) mLayout.findViewById(R.id.bottom_right_share);
        setShareMenuSize();

        // The page order is cached per comic id as a byte array and decoded as UTF-8; only the
        // exact text "true" selects reversed order. A missing entry, or a failed decode that
        // leaves the text empty, keeps normal order.
        if (FileUtil.instance().getComicXml("ComicComicPageOrder" + comic.getId()) != null) {
            byte[] tempbytes = FileUtil.instance().getComicXml("ComicComicPageOrder" + comic.getId());
            String encoding = "";
            try {
                encoding = new String(tempbytes, VivaHttpRequest.CHARSET_UTF8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (encoding.equals("true")) {
                isReverse = true;
            } else {
                isReverse = false;
            }
        } else {
            isReverse = false;
        }

		// Uses the application-wide chapter list itself, not a copy, so later changes to that list
		// show up here.
		if (!VivaApplication.listChapter.isEmpty()) {
			chapterList = VivaApplication.listChapter;
		} else {
			chapterList = new ArrayList<Chapter>();
		}
		// Reversed order: position 0 greys out and disables the backward button, and the last
		// position does the same to forward. The checks run in sequence, so the single-chapter
		// check after them overrides both and greys out both buttons. Positions in between keep
		// the layout's default look.
		if (isReverse) {
			//当没有章节和只有一章时，默认均为灰色
			if (positionChapter == 0) {
				tvBackWard
						.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvBackWard.setTextColor(Color.parseColor("#777777"));
				tvForward
						.setBackgroundResource(R.drawable.comic_bg_more_seleter);
				tvBackWard.setClickable(false);
				tvForward.setClickable(true);
			}
			// With an empty chapterList, size()-1 is -1, so this check and the single-chapter
			// check never match and only the position-0 branch can run.
			if (positionChapter == chapterList.size() - 1) {
				tvBackWard
						.setBackgroundResource(R.drawable.comic_bg_more_seleter);
				tvForward
						.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvForward.setTextColor(Color.parseColor("#777777"));
				tvBackWard.setClickable(true);
				tvForward.setClickable(false);
			}

			if (positionChapter == 0 && positionChapter == chapterList.size() - 1) {
				tvForward
						.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvBackWard
						.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvForward.setTextColor(Color.parseColor("#777777"));
				tvBackWard.setTextColor(Color.parseColor("#777777"));
				tvForward.setClickable(false);
				tvBackWard.setClickable(false);
			}
		} else {
			//当没有章节和只有一章时，默认均为灰色
			if (positionChapter == 0) {
				tvForward
						.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvForward.setTextColor(Color.parseColor("#777777"));
				tvBackWard
						.setBackgroundResource(R.drawable.comic_bg_more_seleter);
				tvForward.setClickable(false);
				tvBackWard.setClickable(true);
			}
			// Normal order swaps the roles: position 0 disables forward and the last position
			// disables backward, and the single-chapter check below again overrides both.
			if (positionChapter == chapterList.size() - 1) {
				tvForward
						.setBackgroundResource(R.drawable.comic_bg_more_seleter);
				tvBackWard
						.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvBackWard.setTextColor(Color.parseColor("#777777"));
				tvForward.setClickable(true);
				tvBackWard.setClickable(false);
			}

			if (positionChapter == 0 && positionChapter == chapterList.size() - 1) {
				tvForward
						.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvBackWard
						.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvForward.setTextColor(Color.parseColor("#777777"));
				tvBackWard.setTextColor(Color.parseColor("#777777"));
				tvForward.setClickable(false);
				tvBackWard.setClickable(false);
			}
		}
		// onClick checks positionChapter against the list bounds again before it opens any
		// chapter.
		tvForward.setOnClickListener(this);
		tvBackWard.setOnClickListener(this);

		// Article id and type come only from a hosting ComicPictureActivity; under any other host
		// they stay null and go to the comment request in HttpTask as null.
		mArticleId = null;
		mArticleType = null;
		if (getActivity() != null
				&& getActivity() instanceof ComicPictureActivity) {
			pictureActivity = (ComicPictureActivity) getActivity();
			mArticleId = ((ComicPictureActivity) getActivity()).getArticleId();
			mArticleType = ((ComicPictureActivity) getActivity())
					.getArticleType();
		} else if (getActivity() != null
				&& getActivity() instanceof VPlayerActivity) {
			magActivity = (VPlayerActivity) getActivity();
		}
		mHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);
		magType = mGalleryMeta.getType();
		mag_List = new ArrayList<NewestListItem>();
		resId = R.drawable.night_default_loading_internest;

		// Copies at most the first six newest comics; for example, ten entries give six and four
		// entries give all four.
		if (VivaApplication.newestList.size() > 6) {
			for (int i = 0; i < 6; i++) {
				mag_List.add(VivaApplication.newestList.get(i));
			}
		} else {
			mag_List.addAll(VivaApplication.newestList);
		}

        // Adds a top margin of 50 dp, converted to pixels with the screen density and truncated to
        // int; at density 2.0 this gives 100 px.
        if (isMoreMargin) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) con.getLayoutParams();
            final float scale = getActivity().getResources().getDisplayMetrics().density;
            params.topMargin = (int) (50.0f * scale);
            con.setLayoutParams(params);
        }
        mLayout.findViewById(R.id.button_heat).setOnClickListener(this);
        mRelativeContainer = (ViewGroup) mLayout.findViewById(R.id.relative_list_container);
        toastNum = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
        toastNumD = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview_da);

        // isAdShow is cleared here and set only by addSdkHeatView, which runs later in this
        // method, so the SoundPool is built for every new view.
        isAdShow = false;
        if (!isAdShow) {
            // SoundPool.Builder exists only from Lollipop onwards; older devices use the
            // constructor with the same two streams on the system stream type.
            if (AppUtil.hasLollipop()) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(2);
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
                builder.setAudioAttributes(attrBuilder.build());
                sp = builder.build();
            } else {
                sp = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
            }

            // load returns a sound id at once while decoding continues in the background. The
            // three resets below make the first press of this view start a new looping stream
            // rather than resume an old one.
            music = sp.load(getActivity(), R.raw.hott, 1); // 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
            isPlay = true;
            getMusic = -1;
            resume = false;
        }


        // The button starts with isADImage, which is false here; addSdkHeatView switches it to
        // true when it attaches an ad view.
        mHeatButton.setBoolean(isADImage);
        mHeatButton.setHandler(handler);
        int hot = mGalleryMeta.getHot();
        // Reads the logged-in user's default heat count from the local user table; the button
        // receives both the chapter's heat and that default.
        int defCount = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
        mHeatButton.setHot(hot, defCount);
        mHeatButton.setOnClickListener(this);

        mLayout.findViewById(R.id.text_ad).setOnClickListener(this);

        mHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
        mHeatLabel.setTotalNumber(mGalleryMeta.getHot());

        // The order of these calls matters. The banner call may derive tagType from tagid, and
        // addSdkHeatView, which runs last, reuses that value and sets isAdShow, which setHotNum
        // checks.
        addSdkArticleBannerView(); // add popularize banner area.
        showRelative(true);
        // Starts the comment preview request; its result reaches onSucceed on the main thread.
        AppUtil.startTask(new HttpTask());

        addSdkHeatView();

        return mLayout;
    }


    /**
     * Clears isStop so that presses count again, paints the fixed dark background, and recolours
     * the comment adapter from the saved preference index, which must fall within the four entries
     * of white.
     */
    @Override
    public void onResume() {
        super.onResume();
        isStop = false;
        int pos = SharedPreferencesUtil.getWhiteBackgound(getActivity());
        mLayout.setBackgroundColor(Color.parseColor("#212121"));
        if (mCommentAdapter != null) {
            mCommentAdapter.setArticleColor(Color.parseColor(white[pos]));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);
    }

    /**
     * Whether the heat label was on screen at the last scroll. It starts true, and the first
     * onScrollChanged call sets it false once (indexScreen tracks this), so a label that is
     * already visible can still start the entrance animation.
     */
    boolean inScreen = true;
    int indexScreen = 0;
    /**
     * Stream id of the looping sound; it stays -1 until the first press of this view plays the
     * sound, and pauseMusic skips pausing while it is -1.
     */
    int getMusic = -1;
    /**
     * True until the first press starts the loop; onCreateView sets it back to true for each new
     * SoundPool.
     */
    boolean isPlay = true;
    /**
     * Set by pauseMusic so that the next press resumes the paused stream instead of starting
     * another.
     */
    boolean resume = false;

    /**
     * Ignores its parameters and checks where the heat label sits in the window. The first time
     * the label's top lies between 0 and the screen height while inScreen is false, the button and
     * label animate and hasAnimated stops later calls. For example, with a 1920 px screen, a label
     * at y 2100 leaves inScreen false; after scrolling so that it sits at 1500, the animation
     * starts.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (indexScreen == 0) {
            inScreen = false;
            indexScreen++;
        }

        if (mHeatLabel == null || hasAnimated) {
            return;
        }

        final int[] location = new int[2];
        mHeatLabel.getLocationInWindow(location);
        int y = getResources().getDisplayMetrics().heightPixels;
        if (location[1] > 0 && location[1] < y) {
            if (!inScreen) {
                mHeatButton.setAnimDuration(1500);
                mHeatButton.startAnimation();
                mHeatLabel.perfromWholeAnim();
                inScreen = true;
                hasAnimated = true;
            }
        } else {
            inScreen = false;
        }
    }

    /**
     * Ignores every click while the entrance animation has not played and the label is off screen.
     * Otherwise it dispatches by view id and then sends a pingback for the same view through
     * dataReporting.
     */
    @Override
    public void onClick(View v) {
        if (!hasAnimated && !inScreen) {
            return;
        }
        int clickID = v.getId();
        switch (clickID) {
            case R.id.bottom_left_share:
            case R.id.bottom_center_share:
            case R.id.bottom_right_share:
                // Forwards the clicked share id to the picture activity; under any other host the
                // click only reaches dataReporting.
                if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
                    ((ComicPictureActivity) getActivity()).intentToShare(true, clickID);
                }
                break;
            case R.id.source_uri_container_mag:
                VPlayerActivity.genIntent(getActivity(), mArticleMoreMeta.getPriurl(),
                        mArticleMoreMeta.getNewMeta_Brand_Mag().getId());

                break;
            case R.id.comic_more_backward:
                // Reversed order: position p shows index size-1-p, so the previous position p-1 is
                // index size-p. With 5 chapters at position 2 this opens index 3 and passes
                // position 1. destroyActivityPic runs first, so the current picture screen closes
                // before the new one opens.
                if (isReverse) {
                    if (positionChapter > 0) {
                        ScreenManager.destroyActivityPic();
                        int chapter = chapterList.size() - 1 - positionChapter + 1;
                        String chapterId = chapterList.get(chapter).getId();
                        ComicPictureActivity.invoke(
                                getActivity(),
                                chapterId,
                                "15", false,
                                "", comic.getId(), comic, (positionChapter - 1), tagType,
                                false);
                    }
                } else {
                    // Normal order: position equals index, so backward opens index p+1 and passes
                    // p+1; the bound keeps p+1 inside the list, which allows positions 0 to 3 when
                    // there are 5 chapters.
                    if (positionChapter >= 0 && positionChapter < chapterList.size() - 1) {
                        ScreenManager.destroyActivityPic();
                        String chapterId = chapterList.get(positionChapter + 1).getId();
                        ComicPictureActivity.invoke(
                                getActivity(),
                                chapterId,
                                "15", false,
                                "", comic.getId(), comic, (positionChapter + 1), tagType,
                                false);
                    }
                }

                break;
            case R.id.comic_more_forward:
                // Reversed order: forward moves to position p+1, which is index size-2-p; with 5
                // chapters at position 2 that is index 1. The bound p < size-1 keeps the index at
                // 0 or above.
                if (isReverse) {
                    if (positionChapter >= 0 && positionChapter < chapterList.size() - 1) {
                        ScreenManager.destroyActivityPic();
                        int chapter = chapterList.size() - 1 - positionChapter - 1;
                        String chapterId = chapterList.get(chapter).getId();
                        ComicPictureActivity.invoke(
                                getActivity(),
                                chapterId,
                                "15", false,
                                "", comic.getId(), comic, (positionChapter + 1), tagType,
                                false);
                    }
                } else {
                    // Normal order: forward opens index p-1 and passes p-1, so position 0 has
                    // nothing to open.
                    if (positionChapter > 0 && positionChapter <= chapterList.size() - 1) {
                        ScreenManager.destroyActivityPic();
                        String chapterId = chapterList.get(positionChapter - 1).getId();
                        ComicPictureActivity.invoke(
                                getActivity(),
                                chapterId,
                                "15", false,
                                "", comic.getId(), comic, (positionChapter - 1), tagType,
                                false);
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every click that passed the gate above, including ids with no case here;
        // dataReporting decides whether anything is sent.
        dataReporting(v);
    }

    /**
     * Maps the clicked view to a pingback event for the opening activity. The three newest-comic
     * slots send their own event, with the comic id under e42, and leave eventId null so no second
     * event goes out. Unmatched ids, or a comeFrom other than the two known tags, send nothing. A
     * key and value are attached only when a value was set.
     */
    private void dataReporting(View view) {

        String eventId = null;
        String ref = "";
        String eventKey = null;
        String eventValue = null;
        int viewId = view.getId();

        if (comeFrom.equals(ArticleActivity.TAG)) {
            ref = "01121";
            switch (viewId) {
                case R.id.relative_mag_one:
                    PingBackBean bean1 = new PingBackBean("011210011", "",
                            "01121", "01132");
                    PingBackExtra extra1 = new PingBackExtra();
                    // Slots one to three read mag_List at indexes 0, 1 and 2, so each needs that
                    // many items.
                    extra1.setMap("e42",
                            String.valueOf(mag_List.get(0).getId()));
                    bean1.setJsonBeanExtra(extra1);
                    PingBackUtil.JsonToString(bean1, getActivity());
                    break;
                case R.id.relative_mag_two:
                    PingBackBean bean2 = new PingBackBean("011210011", "",
                            "01121", "01132");
                    PingBackExtra extra2 = new PingBackExtra();
                    extra2.setMap("e42",
                            String.valueOf(mag_List.get(1).getId()));
                    bean2.setJsonBeanExtra(extra2);
                    PingBackUtil.JsonToString(bean2, getActivity());
                    break;
                case R.id.relative_mag_three:
                    PingBackBean bean3 = new PingBackBean("011210011", "",
                            "01121", "01132");
                    PingBackExtra extra3 = new PingBackExtra();
                    extra3.setMap("e42",
                            String.valueOf(mag_List.get(2).getId()));
                    bean3.setJsonBeanExtra(extra3);
                    PingBackUtil.JsonToString(bean3, getActivity());
                    break;
                case R.id.news_relative_item_container:
                    eventId = "011210009";
                    eventKey = "e45";
                    // The position is read from the NewsMeta stored as the clicked view's tag.
                    eventValue = String
                            .valueOf(((NewsMeta) view.getTag()).getPosition());
                    break;
                case R.id.button_heat:
                    eventId = "011210004";
                    break;
                default:
                    break;
            }
        } else if (comeFrom.equals(ComicPictureActivity.TAG)) {
            ref = "01127";
            switch (viewId) {
                case R.id.button_heat:
                    eventId = "011270001";
                    break;
                case R.id.news_relative_item_container:
                    eventId = "011270003";
                    eventKey = "e45";
                    eventValue = String
                            .valueOf(((NewsMeta) view.getTag()).getPosition());
                    break;
                default:
                    break;
            }
        }
        if (eventId != null) {
            PingBackBean bean = new PingBackBean(eventId, "", ref, "");
            if (eventValue != null) {
                PingBackExtra extra = new PingBackExtra();
                extra.setMap(eventKey, eventValue);
                bean.setJsonBeanExtra(extra);
            }
            PingBackUtil.JsonToString(bean, getActivity());
        }
    }

    /**
     * Count of the last press, stored so that HeatTask can read it on its background thread.
     */
    private int numCount;

    /**
     * Raises the chapter's stored heat by one whatever the count, while the label and the server
     * receive the full count. For example, a press of 37 adds 1 to mGalleryMeta and passes 37 to
     * handleHeat and to HeatTask.
     */
    private void heat(int count) {
        numCount = count;
        int newHotConut = mGalleryMeta.getHot() + 1;
        mGalleryMeta.setHot(newHotConut);

        mHeatButton.setAnimDuration(800);
        mHeatButton.heat();
        mHeatLabel.handleHeat(count);
        AppUtil.startTask(new HeatTask());
    }

    /**
     * Sends the comic id and numCount as text off the main thread; the response is not used.
     */
    private class HeatTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... a) {
            HttpHelper helper = new HttpHelper();
            helper.heatComic(comic.getId(), numCount + "");
            return null;
        }

    }

    private void showRelative(boolean refresh) {
        showRelativeNews(refresh);
    }

    /**
     * shadow relative news
     * 
     * @param refresh
     */
    private void showRelativeNews(boolean refresh) {
        // Clears earlier rows so that a repeated call does not add duplicate items.
        mRelativeContainer.removeAllViews();
        List<NewestListItem> list = mag_List;
        // With no items, the section title, divider and header row are hidden, and the loop below
        // adds nothing.
        if (list.size() == 0) {
            mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
            mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
            con_linear_new.setVisibility(View.GONE);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < list.size(); i++) {
            final NewestListItem newsMeta = list.get(i);
            View itemView = inflater.inflate(R.layout.article_relative_layout,
                    mRelativeContainer, false);
            itemView.setTag(newsMeta);
            // Each row closes the open comic page and picture screens through ScreenManager,
            // starts ComicPageActivity for that row's comic id, and then reports the read with the
            // same id.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ScreenManager.destroyActivityPage();
                    ScreenManager.destroyActivityPic();

                    Intent intent = new Intent(getActivity(), ComicPageActivity.class);
                    intent.putExtra("comicId", newsMeta.getId());
                    startActivity(intent);
                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.reportRead(newsMeta.getId(), String.valueOf(111), "");
                }
            });
            TextView titleTextView = (TextView) itemView.findViewById(R.id.relative_list_item_title);
            titleTextView.setText(newsMeta.getTitle());
            TextView subTitleTextView = (TextView) itemView.findViewById(R.id.relative_list_item_subtitle);
            // lastTime is a boxed Long, unboxed here and formatted by DateUtil; a null value would
            // throw on longValue.
            subTitleTextView.setText("" + DateUtil.parserComicTimeLongToMD(newsMeta.getLastTime().longValue()));
            ImageView couverImage = (ImageView) itemView.findViewById(R.id.relative_imageview);
            // Sets a default image first so the view shows something while the cover loads; rows
            // with an empty cover hide the image entirely.
            couverImage.setImageResource(R.drawable.night_default_image);
            titleTextView.setTextColor(getActivity().getResources().getColor(R.color.night_139));
            subTitleTextView.setTextColor(getActivity().getResources().getColor(R.color.night_140));

            if (StringUtil.isEmpty(newsMeta.getCover())) {
                couverImage.setVisibility(View.GONE);
            } else {
                couverImage.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this, newsMeta.getCover(), 0.1f, 0, couverImage, null);
            }
            mRelativeContainer.addView(itemView);
        }
    }

    /**
     * Releases the SoundPool built in onCreateView; the next view builds a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sp != null) {
            sp.release();
        }
    }

    /**
     * Cancels any count toast still showing so it does not outlive the fragment, and clears isAll.
     */
    @Override
    public void onDetach() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        isAll = false;
        super.onDetach();
    }

    /**
     * Cancels the toast and sets isStop, which stops setHotNum counting and makes a pending
     * showAnimation runnable skip its work. It then pauses the looping sound before the base class
     * pauses.
     */
    @Override
    public void onPause() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        isStop = true;
        pauseMusic();
        super.onPause();
    }

    /**
     * 是否已暂停
     */
    private boolean isStop;

    /**
     * Hides both number views 30 ms after a press ends. If a count exists and the fragment is not
     * paused, it asks the host for its heat task tip, then plays hot_num_long on the second number
     * view. When that animation ends, heat(i) submits the count, one toast is chosen and i returns
     * to 0. A count of 0 or a paused fragment only hides the views.
     */
    public void showAnimation() {
        if (toastNum != null && toastNumD != null && getActivity() != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    toastNum.setVisibility(View.GONE);
                    toastNumD.setVisibility(View.GONE);

                    if (i != 0 && !isStop) {
                        taskTipShow = false;
                        // While an ad popup is open, CommonUtils is told so during the activity
                        // call and reset to false right after; in that case taskTipShow is cleared
                        // again afterwards.
                        if (isAdPopViewShow) {
                            CommonUtils.getCommonInstance().setIfAdShow(true);
                        }
                        if (getActivity() instanceof ArticleActivity) {
                            if (true == ((ArticleActivity) getActivity()).showArticleAnimation(CommonUtils.CommonAction.common_heat)) {
                                taskTipShow = true;
                            }
                        } else if (getActivity() instanceof ComicPictureActivity) {
                            if (true == ((ComicPictureActivity) getActivity()).showPicAnimation(CommonUtils.CommonAction.common_heat)) {
                                taskTipShow = true;
                            }
                        }
                        CommonUtils.getCommonInstance().setIfAdShow(false);
                        if (isAdPopViewShow) {
                            taskTipShow = false;
                        }
                        toastNum.setVisibility(View.GONE);
                        toastNumD.setVisibility(View.VISIBLE);

                        if (getActivity() != null) {

                            Animation shake = AnimationUtils.loadAnimation(
                                    getActivity(), R.anim.hot_num_long);
                            toastNumD.setAnimation(shake);
                            // setFillAfter keeps the last frame on screen until onAnimationEnd
                            // hides the view.
                            shake.setFillAfter(true);

                            shake.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation arg0) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation arg0) {
                                }

                                @Override
                                public void onAnimationEnd(Animation arg0) {
                                    toastNumD.setVisibility(View.GONE);
                                    // Submits the final count before i is cleared at the end of
                                    // this callback.
                                    heat(i);
                                    if (toast != null) {
                                        toast.cancel();
                                        toast = null;
                                    }

                                    // A full count of 100 shows the toast variant with only the
                                    // third image visible; the two visibility checks leave that
                                    // image shown and the other two hidden, whatever the layout's
                                    // defaults are.
                                    if (i == 100) {
                                        LayoutInflater inflater = getActivity()
                                                .getLayoutInflater();
                                        View toastView = inflater.inflate(
                                                R.layout.toast_font, null);
                                        ImageView imageviewThree = (ImageView) toastView
                                                .findViewById(R.id.toast_font_imageview_three);
                                        ImageView imageviewTow = (ImageView) toastView
                                                .findViewById(R.id.toast_font_imageview_two);
                                        ImageView imageviewOne = (ImageView) toastView
                                                .findViewById(R.id.toast_font_imageview);

                                        if (imageviewThree.getVisibility() == View.GONE) {
                                            imageviewThree
                                                    .setVisibility(View.VISIBLE);
                                        }
                                        if (imageviewThree.getVisibility() == View.VISIBLE) {
                                            imageviewTow
                                                    .setVisibility(View.GONE);
                                            imageviewOne
                                                    .setVisibility(View.GONE);
                                        }
                                        // The toast is skipped when the activity showed a task tip
                                        // or an ad popup is open; skipping also clears taskTipShow
                                        // for the next press.
                                        if (!taskTipShow && !isAdPopViewShow) {
                                            toast = new Toast(getActivity());
                                            toast.setDuration(Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0,
                                                    0);
                                            toast.setView(toastView);
                                            toast.show();
                                        } else {
                                            taskTipShow = false;
                                        }

                                        // After the full-count toast j is 1, so later presses
                                        // below 100 use the second-image variant.
                                        j = 1;

                                    } else if (j == 0) {

                                        LayoutInflater inflater = getActivity()
                                                .getLayoutInflater();
                                        View toastView = inflater.inflate(
                                                R.layout.toast_font, null);
                                        if (!taskTipShow && !isAdPopViewShow) {
                                            toast = new Toast(getActivity());
                                            toast.setDuration(Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0,
                                                    0);
                                            toast.setView(toastView);
                                            toast.show();

                                        } else {
                                            taskTipShow = false;
                                        }
                                        j = 1;
                                    } else if (j == 1) {

                                        // Later presses below 100 show the variant in which only
                                        // the second image is visible.
                                        LayoutInflater inflater = getActivity()
                                                .getLayoutInflater();
                                        View toastView = inflater.inflate(
                                                R.layout.toast_font, null);

                                        ImageView imageviewThree = (ImageView) toastView
                                                .findViewById(R.id.toast_font_imageview_three);
                                        ImageView imageviewTow = (ImageView) toastView
                                                .findViewById(R.id.toast_font_imageview_two);
                                        ImageView imageviewOne = (ImageView) toastView
                                                .findViewById(R.id.toast_font_imageview);

                                        if (imageviewTow.getVisibility() == View.GONE) {
                                            imageviewTow
                                                    .setVisibility(View.VISIBLE);
                                        }
                                        if (imageviewTow.getVisibility() == View.VISIBLE) {
                                            imageviewThree
                                                    .setVisibility(View.GONE);
                                            imageviewOne
                                                    .setVisibility(View.GONE);

                                        }
                                        if (!taskTipShow && !isAdPopViewShow) {
                                            toast = new Toast(getActivity());
                                            toast.setDuration(Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0,
                                                    0);
                                            toast.setView(toastView);
                                            toast.show();
                                        } else {
                                            taskTipShow = false;
                                        }
                                    }
                                    // Clears the popup flag and the count so the next press starts
                                    // from zero.
                                    isAdPopViewShow = false;

                                    i = 0;
                                }
                            });
                        }
                        // Sends the heat pingback when the end animation starts, with an empty
                        // extra, using the same codes that dataReporting uses for button_heat.
                        String eventId = null;
                        String ref = "";
                        if (comeFrom.equals(ArticleActivity.TAG)) {
                            ref = "01121";
                            eventId = "011210004";
                        } else if (comeFrom.equals(ComicPictureActivity.TAG)) {
                            ref = "01127";
                            eventId = "011270001";
                        }
                        if (eventId != null) {
                            PingBackBean bean = new PingBackBean(eventId, "",
                                    ref, "");
                            PingBackExtra extra = new PingBackExtra();
                            bean.setJsonBeanExtra(extra);
                            PingBackUtil
                                    .JsonToString(bean, getActivity());
                        }
                        toastNum.setVisibility(View.GONE);
                    }
                }
            }, 30L);
        }
    }

    /**
     * set N
     */
    public void setHotNum() {
        // Called by the press timer on its own thread every 50 ms. The counter and the text change
        // inside a runnable posted to the main-thread handler, because TextViews must be touched
        // there. The text size grows by one point per tick for the first nine ticks, from 21 to
        // 29, and then stays; tick 3, for example, gives 23.
        if (i <= 99 && !isStop) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    i++;
                    if (i < 10) {
                        toastNum.setTextSize(i + 20);
                    }

                    if (!toastNum.isShown()) {
                        toastNum.setVisibility(View.VISIBLE);
                    }
                    toastNum.setText("" + i);
                    toastNumD.setText("" + i);
                }
            });

            // Sound is used only when no heat ad view was attached.
            if (!isAdShow) {
                // The looping sound starts once per view (loop -1 repeats until paused). Later
                // presses only resume it after pauseMusic has set resume.
                if (isPlay) {
                    isPlay = false;
                    getMusic = sp.play(music, 1, 1, 0, -1, 1);
                }

                if (resume) {
                    resume = false;
                    sp.resume(getMusic);
                }
            }
        }

    }

    /**
     * Public so the host can silence the loop. Every call arms resume, but the stream is paused
     * only once one has been started.
     */
    public void pauseMusic() {
        resume = true;
        if (sp != null && getMusic != -1) {
            sp.pause(getMusic);
        }
    }

    /**
     * Time of the last accepted isFastDoubleClick call in epoch milliseconds; it is 0 until the
     * first call, so the first call is always accepted.
     */
    private long lastShowTime;
    int resId;
    private ExpandableListView commentListView;
    private LinearLayout llCommentContainer;

    /**
     * Returns true for calls within 8 s of the last accepted one and leaves lastShowTime unchanged
     * in that case, so the window counts from the last false result. For example, after an accept
     * at time t, a call at t+5000 gives true and a call at t+9000 gives false and restarts the
     * window. A clock moved backwards gives a non-positive difference and is accepted.
     */
    private boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastShowTime;
        if (0L < timeD && timeD < 8000L) {
            return true;
        }
        lastShowTime = currentTime;
        return false;
    }

    /**
     * Get heat number
     */
    public int getHeatNumber() {
        // Reads the label's total, or 0 before the view exists.
        if (mHeatLabel == null) {
            return 0;
        }
        return mHeatLabel.getTotalNumber();
    }

    /**
     * Returning false leaves every message to the Handler's default handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Has no body, so a failed comment request changes nothing on screen.
     */
    private void onError() {
    }

    private void forwardArticle(NewestListItem meta) {
    }

    /**
     * Loads the comment preview for mArticleId and mArticleType in the background, passing the
     * numeric arguments as they stand. onPostExecute treats a null result or any non-zero code as
     * failure.
     */
    class HttpTask extends
            AsyncTask<Void, Void, Result<CommentListNewModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            HttpHelper helper = new HttpHelper();
            return helper.getCommentList(
                    mArticleId, mArticleType, "0", "5", 3);

        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> newsResult) {
            if (newsResult == null || newsResult.getCode() != 0) {
                onError();
                return;
            } else {
                onSucceed(newsResult);
            }
        }

    }

    /**
     * Runs on the main thread and returns at once if the fragment is detached. Otherwise it
     * reports the comment count (0 when the body is missing) to a hosting ComicPictureActivity.
     * When comments exist, it shows the container, appends them to newModelItems, stores them in
     * the activity's newModel and builds the adapter from that list.
     */
    private void onSucceed(Result<CommentListNewModel> newsResult) {
        if (getActivity() == null) {
            return;
        }
        CommentListNewModel mNewModel = newsResult.getData();
        int commentCount = 0;
        if (mNewModel != null) {
            commentCount = mNewModel.getCommentCount();
        }
        if (getActivity() != null
                && getActivity() instanceof ComicPictureActivity) {
            ((ComicPictureActivity) getActivity())
                    .setCommentCount(commentCount);
        }
        if (mNewModel != null && mNewModel.getListNewModelItems().size() > 0) {
            llCommentContainer.setVisibility(View.VISIBLE);
            newModelItems.addAll(mNewModel.getListNewModelItems());
            if (getActivity() != null
                    && getActivity() instanceof ComicPictureActivity) {
                pictureActivity.newModel.setListNewModelItems(mNewModel
                        .getListNewModelItems());
                mCommentAdapter = new CommentAdapter(getActivity(),
                        pictureActivity.newModel.getListNewModelItems(), null);
            }

            commentListView.setAdapter(mCommentAdapter);
            mCommentAdapter.setArticleFlag(true);
            // Marks the adapter as coming from the picture screen for every opener other than
            // ArticleActivity.
            if (!comeFrom.equals(ArticleActivity.TAG)) {
                mCommentAdapter.setFromPicture(true);
            }
            commentListView
                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        // Returning true consumes the group click, so groups never expand; a tap
                        // opens the full comment screen instead, and under the picture host it
                        // also sends a pingback.
                        @Override
                        public boolean onGroupClick(ExpandableListView parent,
                                View v, int groupPosition, long id) {
                            if (getActivity() != null
                                    && getActivity() instanceof ComicPictureActivity) {
                                ((ComicPictureActivity) getActivity())
                                        .intentToComment(false);
                                PingBackBean bean = new PingBackBean(
                                        "011250009", "",
                                        "01176", "");
                                PingBackUtil.JsonToString(bean, getActivity());

                            } else if (getActivity() != null
                                    && getActivity() instanceof VPlayerActivity) {
                                ((VPlayerActivity) getActivity())
                                        .intentToComment(false);
                            }
                            return true;
                        }
                    });
        }

    }

    /**
     * Resets both ad flags, builds a channel of the form tagType.tagid, and attaches at most one
     * ad view to the heat container. That view is built from the first cached hot ad when isFromZQ
     * is set and that list has items; otherwise it is whatever GetAd returns for the channel.
     * Either view feeds its press start and end into the same counter as the heat button.
     */
    private void addSdkHeatView() {
        isAdShow = false;
        isAdPopViewShow = false;
        if (getActivity() == null) {
            return;
        }

        String channel = "";
        VivaLog.d(TAG, "tag id: " + tagid);
        VivaLog.d(TAG, "tag type: " + tagType);
        // Example: tagType "3" and tagid "12" give the channel "3.12". With no tagType, the type
        // is looked up from tagid and written back to the field; with no tagid, the channel stays
        // empty.
        if (!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid)) {
            channel = tagType + "." + tagid;
        } else if (!TextUtils.isEmpty(tagid)) {
            tagType = String.valueOf(CommonUtils.getTagType(tagid));
            channel = tagType + "." + tagid;
        }
        VivaLog.d(TAG, "addSdkHeatView(). channel: " + channel);

        if (isFromZQ && GetAd.instance().getmHotViewList() != null && GetAd.instance().getmHotViewList().size() > 0) {
            adHotView = new AdHotView(getActivity());
            adHotView.setAdData(GetAd.instance().getmHotViewList().get(0));
            adHotView.create();
            adHotView.setListener(new AdHotView.OnShowPopupListener() {
                @Override
                public void onPopupShow(View view) {
                    if (view != null) {
                        isAdPopViewShow = true;
                    }
                }
            }, new AdHotView.OnHotAdViewListener() {
                @Override
                public void onLongClickStart() {
                    longClickStart();
                }

                @Override
                public void onLongClickEnd() {
                    longClickEnd();
                }

                // A single tap becomes a press that ends 50 ms later; the timer's first tick runs
                // at once, so the tap counts only the ticks within that window.
                @Override
                public void onClick() {
                    longClickStart();
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            longClickEnd();
                        }
                    }, 50);
                }
            });
        } else {
            adView = GetAd.instance().getHotView(getActivity(), channel,
                    new AdHotView.OnShowPopupListener() {
                        @Override
                        public void onPopupShow(View view) {
                            if (view != null) {
                                isAdPopViewShow = true;
                            }
                        }
                    }, new AdHotView.OnHotAdViewListener() {
                        @Override
                        public void onLongClickStart() {
                            longClickStart();
                        }

                        @Override
                        public void onLongClickEnd() {
                            longClickEnd();
                        }

                        @Override
                        public void onClick() {
                            longClickStart();
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    longClickEnd();
                                }
                            }, 50);
                        }
                    });
        }


        // The container stays hidden unless one of the ad views was created.
        rlHeatContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        if (adHotView != null) {
            adHotView.setShareListener(new OnShareListener() {
                @Override
                public void onShare(AdData mData) {
                    GetAd.instance().adShare(getActivity(), mData);
                }

                @Override
                public void onJumpApp(Context context, AdData mData) {

                }
            });
        } else if (adView != null) {
            adView.setShareListener(new OnShareListener() {
                @Override
                public void onShare(AdData mData) {
                    GetAd.instance().adShare(getActivity(), mData);
                }

                @Override
                public void onJumpApp(Context context, AdData adData) {

                }
            });
        }

    	// Attaching an ad view marks the heat button and sets isAdShow, which silences the press
    	// sound in setHotNum.
    	if (adHotView != null) {
    		rlHeatContainer.addView(adHotView,params);
    		rlHeatContainer.setVisibility(View.VISIBLE);
    		mHeatButton.setBoolean(true);
    		isAdShow = true;
    	} else if (adView != null) {
    		rlHeatContainer.addView(adView,params);
    		rlHeatContainer.setVisibility(View.VISIBLE);
    		mHeatButton.setBoolean(true);
    		isAdShow = true;
    	}
    }

    /**
     * Shows a footer banner ad when one is available. With isFromZQ set and a cached banner list
     * present, even an empty one, that list is used; otherwise GetAd is asked for FOOT_BAN ads on
     * the channel. Only the first item is used, and its type decides which view class AdView
     * returns.
     */
    private void addSdkArticleBannerView() {
        if (getActivity() == null) {
            return;
        }
        ViewGroup bannerContainer = (ViewGroup) mLayout.findViewById(R.id.popularize_container);
        bannerContainer.setVisibility(View.GONE);
        String channel = "";
        VivaLog.d(TAG, "tag id: " + tagid);
        VivaLog.d(TAG, "tag type: " + tagType);
        // Same channel rule as in addSdkHeatView; because this method runs first, a tagType
        // derived here is reused there.
        if (!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid)) {
            channel = tagType + "." + tagid;
        } else if (!TextUtils.isEmpty(tagid)) {
            tagType = String.valueOf(CommonUtils.getTagType(tagid));
            channel = tagType + "." + tagid;
        }
        VivaLog.d(TAG, "addSdkArticleBannerView(). channel: "
                + channel);
        List<AdData> adDatas = null;
        if (isFromZQ && GetAd.instance().getmBannerViewList() != null) {
            adDatas = GetAd.instance().getmBannerViewList();
        } else {
            adDatas = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), channel, "FOOT_BAN");
        }
        AdView adBasBannerView = null;
        if (adDatas != null && adDatas.size() > 0) {
            if (adDatas.get(0) != null) {
                AdData data = adDatas.get(0);
                adBasBannerView = AdView.getAdViewByAdViewType(getActivity(), data.type);
                // A type with no matching view gives null, and the container then stays hidden.
                if (adBasBannerView != null) {
                    adBasBannerView.setAdData(data);
                    adBasBannerView.setShareListener(new OnShareListener() {
                        @Override
                        public void onShare(AdData mData) {
                            GetAd.instance().adShare(getActivity(), mData);
                        }

                        @Override
                        public void onJumpApp(Context context, AdData adData) {
                            TopicItemClickUtil.adOnClick(getActivity(), adData, "");
                        }
                    });
                    adBasBannerView.create();
                }

            }
        }
        if (adBasBannerView != null) {
            // The banner takes the full width and wraps its height, pinned to the container's
            // bottom edge.
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerContainer.addView(adBasBannerView, layoutParams);
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timer and task of the current press; each press start replaces them and each press end
     * cancels the timer.
     */
    private TimerTask mAdTask;
    private Timer mAdTimer;

    /**
     * Cancels any earlier timer so that only one counter runs, resets the count and tick total,
     * and schedules a tick every 50 ms starting now. Each tick calls setHotNum. After 100 ticks,
     * about 5 s, the task cancels its own timer, and setHotNum also stops raising i once it
     * reaches 100.
     */
    private void longClickStart() {
        VivaLog.d(TAG, "longClickStart(). current time: "
                + System.currentTimeMillis());
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }

        i = 0;
        limit = 0;
        // The task holds this local timer rather than mAdTimer, so it cancels its own timer even
        // after mAdTimer has been replaced or set to null.
        final Timer timer = new Timer();
        mAdTimer = timer;
        mAdTask = new TimerTask() {
            @Override
            public void run() {
                setHotNum();
                limit++;
                if (limit > 99) {
                    timer.cancel();
                }
            }
        };
        mAdTimer.schedule(mAdTask, 0, 50);
    }

    /**
     * Schedules showAnimation, which reads i 30 ms later, and then stops the tick timer.
     */
    private void longClickEnd() {
        VivaLog.d(TAG, "longClickEnd(). current time: "
                + System.currentTimeMillis());
        showAnimation();
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
    }

    /**
     * Implements AdapterView.OnItemClickListener with an empty body, so item clicks have no
     * effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

}
