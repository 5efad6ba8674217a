/*
 * Shows one community comment, taken from the fragment arguments, as a list header, with its
 * replies listed below it inside TopicContentActivity. Topic type 17 uses an ask-style header; any
 * other type uses a header with the author, level ring, stamp, content and up to three liker
 * avatars. Replies are fetched by an AsyncTask and appended to mList; the activity pushes newly
 * posted replies in through getCommentData. A like request runs on a worker thread and reports its
 * result code through mHandler on the handler's thread, which then updates the like data and the
 * header. The back button asks the activity to refresh and then removes this fragment.
 */
package viva.ch.fragment.topic;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.TopicContentActivity;
import viva.ch.activity.UserListActivity;
import viva.ch.adapter.CommunityCommentAdapter;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommentList;
import viva.ch.meta.community.CommunityCommentInfo;
import viva.ch.meta.community.CommunityUserModel;
import viva.ch.meta.community.LikeInfo;
import viva.ch.meta.community.LikeUser;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;
import viva.ch.widget.topic.TopicArticleAskCommentFragmentLinearLayout;

public class TopicArticleAllComment extends BaseFragment implements View.OnClickListener,
        TopicContentActivity.commentData, AbsListView.OnScrollListener {


    private CommunityCommentAdapter adapter;
    private ImageView like_one, like_two, like_three, huo;
    private TextView likesize;
    /**
     * Read from the "modelItem" argument in onCreateView. Most header and click code dereferences
     * it.
     */
    private CommentListNewModel.CommentListNewModelItem modelItem;// 社区评论详情的数据

    /**
     * Reply rows shown by the adapter. setData and getCommentData add to it and then notify the
     * adapter, and it is also passed to the activity in copyUserComment.
     */
    private ArrayList<CommentList> mList = new ArrayList<CommentList>();

    private ArrayList<CommentList> mPageList = new ArrayList<CommentList>();


    private XListView fragment_topic_article_allcomment_listview;

    /**
     * Liker list taken from the comment's like info while the header is built. init reads it to
     * fill the avatar slots.
     */
    private List<LikeUser> all_Huos;
    private ArticleCommentBar mArticleCommentBar;

    private ViewGroup progress_container;

    /**
     * Position of the last visible row, updated by onScroll.
     */
    private int lastVisibleItem = 0;

    /**
     * Stays -1 until the arguments are read. Only the value 0, together with an author match,
     * shows the author badge.
     */
    private int IsAnonymous = -1;

    private Button community_comment_back;

    /**
     * -1 when the arguments have no "topicType". The value 17 selects the ask header and changes
     * where new replies are inserted.
     */
    private int type = -1;
    private int creadId = -1;

    private AllCommentListener listener;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the list, back button and progress views, and turns off pull-refresh and load-more on
     * the list. When the host is TopicContentActivity, it borrows the activity's comment bar and
     * hides it until the replies load.
     */
    public void autoLoad_fragment_topic_article_allcomment(RelativeLayout view) {
        community_comment_back =  (Button) view
                .findViewById(R.id.community_comment_back);
        fragment_topic_article_allcomment_listview =  (XListView) view
                .findViewById(R.id.fragment_topic_article_allcomment_listview);
        progress_container =  (ViewGroup) view
                .findViewById(R.id.progress_container);

        fragment_topic_article_allcomment_listview.setPullRefreshEnable(false);
        fragment_topic_article_allcomment_listview.setPullLoadEnable(false);
        fragment_topic_article_allcomment_listview.setOnScrollListener(this);
        community_comment_back.setOnClickListener(this);
        if (getActivity() instanceof TopicContentActivity) {
            mArticleCommentBar = ((TopicContentActivity) getActivity()).getmArticleCommentBar();
            mArticleCommentBar.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout _view = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_topic_article_allcomment, null, false);
        // Must run before the header is built, because both header builders use the list view, and
        // addHeaderAskView also uses the comment bar.
        autoLoad_fragment_topic_article_allcomment(_view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("topicType", -1);
            creadId = bundle.getInt("creadId", creadId);
            // Bundle.getInt without a default returns 0 for a missing key, and 0 is the value that
            // allows the author badge.
            IsAnonymous = bundle.getInt("IsAnonymous");
            modelItem = (CommentListNewModel.CommentListNewModelItem) bundle.getSerializable("modelItem");
        }

        // The header is added before setAdapter, an order that older ListView versions require.
        if (type == 17) {
            fragment_topic_article_allcomment_listview.addHeaderView(addHeaderAskView());
        } else {
            fragment_topic_article_allcomment_listview.addHeaderView(addHeaderView());
        }

        // The adapter receives mList and the topic type; -1 and true are passed through unchanged.
        adapter = new CommunityCommentAdapter(getActivity(), this, mList, -1, modelItem, true, type);

        fragment_topic_article_allcomment_listview.setAdapter(adapter);

        // Starts the reply fetch only after the adapter exists, because setData notifies the
        // adapter.
        getData();

        return _view;
    }

    /**
     * Builds the standard header for modelItem. Tapping the avatar opens the author's home page,
     * and tapping the content forwards the comment to the activity's copyUserComment with type 2.
     * Tapping a liker avatar opens the list of users who liked the comment.
     */
    private View addHeaderView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.community_comment_header, null, false);
        ImageView icon = (ImageView) v.findViewById(R.id.community_square_icon);
        TextView name = (TextView) v.findViewById(R.id.community_square_name);
        TextView time = (TextView) v.findViewById(R.id.community_square_time);
        TextView content = (TextView) v.findViewById(R.id.community_square_content);
        MasterTextView icon_name = (MasterTextView) v.findViewById(R.id.community_square_icon_name);
        CircleProgressBar circle = (CircleProgressBar) v.findViewById(R.id.me_layout_new_header_experience);
        CircleProgressBar blackCircle = (CircleProgressBar) v.findViewById(R.id.me_layout_black_circle);
        ImageView upperMiter = (ImageView) v.findViewById(R.id.me_layout_new_header_upper_miter);
        ImageView middleMiter = (ImageView) v.findViewById(R.id.me_layout_new_header_middle_milter);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.community_content_lay);
        ImageView community_comment = (ImageView) v.findViewById(R.id.community_comment);
        ImageView community_square_name_icon = (ImageView) v.findViewById(R.id.community_square_name_icon);
        huo = (ImageView) v.findViewById(R.id.community_hot);
        likesize = (TextView) v.findViewById(R.id.community_hot_size);
        like_one = (ImageView) v.findViewById(R.id.like_one);
        like_two = (ImageView) v.findViewById(R.id.like_two);
        like_three = (ImageView) v.findViewById(R.id.like_three);

        ImageView community_comment_stamp = (ImageView) v.findViewById(R.id.community_comment_stamp);

        v.setBackgroundColor(getActivity().getResources().getColor(R.color.template_bg_white));
        // The content layout in this header is hidden.
        layout.setVisibility(View.GONE);
        if (modelItem != null) {
            GlideUtil.loadUserImg(this
                    , modelItem.getCommunityUser().getHeadIcon()
                    , 1.0f, icon, modelItem.getCommunityUser().getStatus());
        }

        // The author badge needs a non-anonymous topic and a comment author uid equal to creadId;
        // otherwise the badge is hidden.
        if (IsAnonymous == 0 && modelItem.getCommunityUser().getUid() == creadId) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) community_square_name_icon.getLayoutParams();
            params1.leftMargin = AndroidUtil.dip2px(getActivity(), 8);
            community_square_name_icon.setLayoutParams(params1);
            community_square_name_icon.setVisibility(View.VISIBLE);
            community_square_name_icon.setBackgroundResource(R.drawable.topic_author_day);
        } else {
            community_square_name_icon.setVisibility(View.GONE);
        }

        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonalHomePageActivity.invoke(getActivity(), modelItem.getCommunityUser().getUid(),
                        20);
            }
        });
        blackCircle.setSignleColor(true, 0x333333);

        GlideUtil.loadUserGoods(getActivity(), modelItem.getCommunityUser().getGoods(), upperMiter, middleMiter);
        setCircleProgress(icon_name, circle, modelItem.getCommunityUser());
        name.setTextColor(getResources().getColor(R.color.community_ta));

        // Widens the left margin of the name and sets its text size for this header.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) name.getLayoutParams();
        params.leftMargin = AndroidUtil.dip2px(getActivity(), 18);
        name.setLayoutParams(params);
        name.setTextSize(15);

        name.setText(modelItem.getCommunityUser().getNickName());
        time.setText(" " + DateUtil.getDistanceTime(modelItem.getCreatedAt()));

        community_comment_stamp.setImageResource(CommonUtils.setCommentStamp(modelItem.getStamp()));

        content.setText(modelItem.getContent());
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TopicContentActivity) getActivity()).copyUserComment(
                        modelItem.getContent(), mArticleCommentBar, modelItem.getCommunityUser().getNickName(),
                        modelItem.getCommunityUser().getUid(), 2, modelItem.getPosition(), modelItem.getCommunityCommentInfo().getCommentList(),
                        modelItem
                );
            }
        });

        // The title badge appears only when the author has a non-empty title.
        if (modelItem.getCommunityUser().getTitle() != null && !modelItem.getCommunityUser().getTitle().isEmpty()) {
            icon_name.setVisibility(View.VISIBLE);
            icon_name.setText(modelItem.getCommunityUser().getTitle());
        } else {
            icon_name.setVisibility(View.GONE);
        }
        // Assigned before init, because init returns early while this list is null.
        all_Huos = modelItem.getLikeInfo().getLikeUser();
        init();
        like_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(getActivity(), UserListActivity.TYPE_LIKE, modelItem.getId());
            }
        });

        like_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(getActivity(), UserListActivity.TYPE_LIKE, modelItem.getId());
            }
        });

        like_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(getActivity(), UserListActivity.TYPE_LIKE, modelItem.getId());
            }
        });

        // The like button is clickable only while the comment is not yet liked. A liked comment
        // gets a disabled button with the liked drawable. A click without a network connection
        // shows a toast instead of sending the request.
        if (!modelItem.getLikeInfo().getLiked()) {
            huo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetConnected(getActivity())) {
                        topicLike();
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                }
            });
        } else {
            huo.setEnabled(false);
            huo.setBackgroundResource(R.drawable.comment_zan_button);
        }

        community_comment.setOnClickListener(this);

        return v;
    }

    /**
     * Builds the header for type 17. It runs before getData, so on first creation it receives 0 as
     * the reply count. The like views stay null on this path.
     */
    private View addHeaderAskView() {
        TopicArticleAskCommentFragmentLinearLayout l = (TopicArticleAskCommentFragmentLinearLayout)
                LayoutInflater.from(getActivity())
                        .inflate(R.layout.fragment_topic_article_ask_comment, null, false);
        l.getData(modelItem, mArticleCommentBar, fragment_topic_article_allcomment_listview,
                mList.size(), type, true, creadId, 0);
        l.setBackgroundColor(getActivity().getResources().getColor(R.color.template_bg_white));


        return l;
    }


    public ArticleCommentBar getCommentBar() {
        return mArticleCommentBar;
    }

    /**
     * 设置评论的外部监听
     */
    public void setAllCommentListener(AllCommentListener listener) {
        this.listener = listener;
    }


    /**
     * 将评论信息转交给所在的 TopicContentActivity 处理
     */
    public void copyUserComment(String content, String recomment, int commentId, int type, int position) {
        // Does nothing unless the host is TopicContentActivity and its comment bar was obtained in
        // autoLoad_fragment_topic_article_allcomment.
        if (getActivity() instanceof TopicContentActivity && mArticleCommentBar != null) {
            ((TopicContentActivity) getActivity())
                    .copyUserComment(content, mArticleCommentBar, recomment, commentId, type, position, mList,
                            modelItem);
        }
    }

    /**
     * A user status of 1 or less draws a half-filled ring (50) and passes -1 to the title badge. A
     * higher status colours both by the user's level.
     */
    private void setCircleProgress(MasterTextView icon_name, CircleProgressBar circle, CommunityUserModel r) {
        if (r.getStatus() <= 1) {
            circle.setCircleProgress(50, true);
            icon_name.setProgressNotUi(-1);

        } else {
            circle.setSignleColor(CommonUtils.getCurColor(r.getLvl()), false);
            icon_name.setProgressNotUi(CommonUtils.getCurColor(r.getLvl()));
        }
    }

    /**
     * The like request runs on a new thread. Its result code becomes the message's what, and
     * "actionName"="zan" tags the message, so mHandler acts only on code 0. No message is sent
     * when modelItem is null.
     */
    private void topicLike() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (modelItem != null) {
                    Result<Boolean> result = new HttpHelper().subLike(modelItem.getId());

                    Message m = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("actionName", "zan");
                    m.setData(data);
                    m.what = result.getCode();
                    mHandler.sendMessage(m);
                }

            }

        });
        thread.start();
    }

    /**
     * Applies a successful like locally, only when the comment is not yet liked and an activity is
     * attached. It needs a stored user for the login id. It increments the count, marks the
     * comment liked, and inserts an entry with uid 1 and status 3 at the front of the liker list,
     * using the user's image or an empty icon. Then init redraws the header, the button is
     * disabled and the like animation plays.
     */
    private void setLikeImg(LikeInfo e) {
        if (e != null && !e.getLiked() && getActivity() != null) {
            int id = Login.getLoginId(getActivity());
            UserInfoModel user = DAOFactory.getUserDAO().getUser(id);
            if (user != null) {
                if (!TextUtils.isEmpty(user.getUser_image())) {
                    e.setLikeCount(e.getLikeCount() + 1);
                    e.setLiked(true);
                    LikeUser meHuo = new LikeUser();
                    meHuo.setHeadIcon(user.getUser_image());
                    meHuo.setUid(1);
                    meHuo.setStatus(3);
                    e.getLikeUser().add(0, meHuo);

                    init();
                } else {
                    e.setLikeCount(e.getLikeCount() + 1);
                    e.setLiked(true);
                    LikeUser meHuo = new LikeUser();
                    meHuo.setHeadIcon("");
                    meHuo.setUid(1);
                    meHuo.setStatus(3);
                    e.getLikeUser().add(0, meHuo);
                    init();
                }
                if (huo != null) {
                    huo.setEnabled(false);
                    huo.setBackgroundResource(R.drawable.comment_zan_button);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comment_zan_button);
                    animation.setFillBefore(true);
                    huo.setAnimation(animation);
                    animation.start();
                }
            }

        }
    }

    /**
     * Shows the like count and up to three liker avatars in list order, ignoring any extra
     * entries. If the list is empty, the avatars and the count text are hidden. It returns early
     * when the like header views were never created, as on the type 17 path.
     */
    private void init() {
        if (all_Huos == null
                || like_one == null
                || like_two == null
                || like_three == null
                || likesize == null) {
            return;
        }
        int size = 0;
        if (all_Huos != null && all_Huos.size() > 0) {
            size = all_Huos.size();
            // The count text is hidden while nobody likes the comment, so it is shown again here,
            // with the current count, when the first like arrives.
            likesize.setVisibility(View.VISIBLE);
            int num = modelItem.getLikeInfo().getLikeCount();
            String l = "";
            // Counts of 10000 and above become tenths of 万, rounded up. For 12345, mod is 2345 and
            // (2345+999)/1000 is 3, giving "1.3万". For 20000, mod is 0, giving "2.0万". For 19500,
            // mod is 9500, which is at least 9000, so the result is capped at "1.9万" instead of
            // producing "1.10万".
            if (num >= 10000) {
                int mod = num % 10000;
                if (mod >= 9000) {
                    l = (num / 10000) + ".9万";
                } else {
                    l = (num / 10000) + ".";
                    l += ((mod + 999) / 1000) + "万";
                }

            } else if (num < 10000) {
                l = num + "";
            }
            likesize.setText(l + " 人赞过");
            // All three slots are hidden first, so with one or two likers the unused slots stay
            // hidden.
            like_one.setVisibility(View.GONE);
            like_two.setVisibility(View.GONE);
            like_three.setVisibility(View.GONE);
            // Slots fill by list index, so the front of the list, where setLikeImg inserts the
            // current user, lands in the first slot.
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    like_one.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this,
                            all_Huos.get(i).getHeadIcon(), 1.0f, like_one, all_Huos.get(i).getStatus());
                } else if (i == 1) {
                    like_two.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this,
                            all_Huos.get(i).getHeadIcon(), 1.0f, like_two, all_Huos.get(i).getStatus());
                } else if (i == 2) {
                    like_three.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this,
                            all_Huos.get(i).getHeadIcon(), 1.0f, like_three, all_Huos.get(i).getStatus());
                }
            }
        } else {
            like_one.setVisibility(View.GONE);
            like_two.setVisibility(View.GONE);
            like_three.setVisibility(View.GONE);
            likesize.setVisibility(View.GONE);

        }
    }

    /**
     * Loads the replies for modelItem's id; the result is null when the id is empty. onPostExecute
     * always hides the progress view and shows the comment bar. It applies the data only for code
     * 0 with a non-null body.
     */
    private class HttpCommentTask extends AsyncTask<Void, Void, Result<CommunityCommentInfo>> {

        @Override
        protected Result<CommunityCommentInfo> doInBackground(Void... params) {
            Result<CommunityCommentInfo> result = null;
            if (!TextUtils.isEmpty(modelItem.getId())) {
                result = new HttpHelper().getComments(modelItem.getId());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<CommunityCommentInfo> result) {


            progress_container.setVisibility(View.GONE);
            mArticleCommentBar.setVisibility(View.VISIBLE);
            if (result != null && result.getCode() == 0 && result.getData() != null) {
                setData(result.getData());
            }
            super.onPostExecute(result);
        }

    }

    private void getData() {

        AppUtil.startTask(new HttpCommentTask());
    }


    /**
     * Appends the replies and never clears mList first. A null or empty reply list leaves the rows
     * unchanged.
     */
    private void setData(CommunityCommentInfo r) {
        List<CommentList> list = r.getCommentList();
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The comment icon hands the comment to the external listener with type 2 and the author's
        // nickname, and does nothing when no listener is set. Back asks a TopicContentActivity
        // host to refresh its data, then removes the fragment from
        // activity_topic_article_allcomment.
        switch (v.getId()) {
            case R.id.community_comment:
                if (listener != null) {
                    listener.setComment(R.id.community_comment, modelItem, 2, modelItem.getCommunityUser().getNickName());
                }
                break;
            case R.id.community_comment_back:
                if (getActivity() != null && getActivity() instanceof TopicContentActivity)
                    ((TopicContentActivity) getActivity()).notifyDataByChange();
                AppUtil.removeFragmentById(getFragmentManager(), R.id.activity_topic_article_allcomment);
                break;
        }
    }

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that creates the
     * fragment, so setLikeImg runs on that thread and not on the request thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (modelItem != null) {
                        Bundle d = msg.getData();
                        if (d != null) {
                            String actionName = d.getString("actionName");
                            if (!TextUtils.isEmpty(actionName)) {
                                if (actionName.equals("zan")) {
                                    LikeInfo l = modelItem.getLikeInfo();
                                    setLikeImg(l);
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives a reply posted through the activity; it is ignored when null or when the fragment
     * is detached. For type 17 the reply goes in at index 1, behind the first row, and only when
     * the list already has a row. For every other type it goes at the top.
     */
    @Override
    public void getCommentData(int action, CommentList e, CommentListNewModel.CommentListNewModelItem data) {
        if (e != null && !isDetached()) {
            if (type == 17) {
                if (mList.size() > 0)
                    mList.add(1, e);
            } else {
                mList.add(0, e);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public interface AllCommentListener {
        void setComment(int action, CommentListNewModel.CommentListNewModelItem modelItem, int type, String nickname);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastVisibleItem == adapter.getCount()) {


            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Counts header rows too. For example, first visible 3 with 5 visible rows gives 7.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

    }


}
