/*
 * Hosts a comment input bar inside a frame, either for an article or as a reply, and is opened by
 * its host activity. newInstance puts the article id and an optional CommentModel into the
 * arguments, which onCreate and onCreateView both read. initView then fills the frame with the
 * bar, sets its grade and hint, and schedules the soft keyboard. Tapping the frame, or the bar
 * reporting that it was hidden, asks an ArticleActivity, RecordSetActivity or
 * PersonalHomePageActivity host to hide this fragment; any other host is left alone. The public
 * setters forward to the bar and do nothing before the view exists.
 */
package viva.ch.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.bean.ContactsInfo;
import viva.ch.meta.CommentModel;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.StringUtil;
import viva.ch.widget.ArticleCommentBarNew;
import viva.ch.widget.CommentEditTextView;

public class CommentFragment extends BaseFragment {

    ArticleCommentBarNew articleCommentBarNew;
    String mArticleId;
    CommentModel commentModel;
    FrameLayout frameLayout;
    /**
     * Host activity stored in onAttach; the click and back callbacks cast it to one of the known
     * host types to close the fragment.
     */
    private Context context;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArticleId = bundle.getString("articleId", "");
            commentModel = (CommentModel) bundle.getSerializable("model");
        }
    }

    /**
     * A null model means a top-level comment on the article; a non-null model makes initView set
     * up a reply instead.
     */
    public static CommentFragment newInstance(String articleId, CommentModel commentModel) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("articleId", articleId);

        bundle.putSerializable("model", commentModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showFragment(int id, FragmentManager fragmentManager) {
        // Adds rather than replaces into the container id and puts the transaction on the back
        // stack, so Back removes the fragment; commitAllowingStateLoss does not throw after the
        // activity state was saved, but the add may then be lost on restore.
        fragmentManager.beginTransaction().add(id, this).addToBackStack(null).commitAllowingStateLoss();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_comment, viewGroup, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArticleId = bundle.getString("articleId", "");
            commentModel = (CommentModel) bundle.getSerializable("model");
        }
        initView(rootView, inflater);
        return rootView;
    }

    void initView(View rootView, LayoutInflater inflater) {

        frameLayout = (FrameLayout) rootView.findViewById(R.id.contorin);
        // Clears any earlier bar so that a rebuilt view never holds two.
        frameLayout.removeAllViews();
        articleCommentBarNew = (ArticleCommentBarNew) inflater.inflate(R.layout.activity_article_comment, null, false);
        frameLayout.addView(articleCommentBarNew);
        // The listener sits on the frame itself, so it fires only for taps that the bar does not
        // consume.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    if (context instanceof ArticleActivity) {
                        ((ArticleActivity) context).showOrHideMenuBar();
                        ((ArticleActivity) context).hideFragment();
                    } else if (context instanceof RecordSetActivity) {
                        ((RecordSetActivity) context).showOrHideMenuBar();
                        ((RecordSetActivity) context).hideFragment();
                    } else if (context instanceof PersonalHomePageActivity) {
                        ((PersonalHomePageActivity) context).hideFragment();
                    }
                }
            }
        });
        // With no model, the bar comments on the article at grade 1 and receives the article id;
        // with a model, it replies at the model's lvl with a hint of the reply prefix, the name
        // and a colon, and setData is not called.
        if (commentModel == null) {
            articleCommentBarNew.setmArticleGrade(1);
            articleCommentBarNew.setData(mArticleId);
        } else {
            if (articleCommentBarNew != null) {
                articleCommentBarNew.setmArticleGrade(commentModel.lvl);
                if (!StringUtil.isEmpty(commentModel.name)) {
                    articleCommentBarNew.getEditText().setHint("回复" + commentModel.name + ":");
                }
            }
        }
        if (articleCommentBarNew.getEditText() != null) {
            // Showing the keyboard is deferred by 50 ms through the edit text's message queue
            // instead of being done while the view is still being created.
            articleCommentBarNew.getEditText().postDelayed(new Runnable() {
                @Override
                public void run() {
                    articleCommentBarNew.showSoftInput();
                }
            }, 50);
        }

        articleCommentBarNew.setCmEdInterface(new CommentEditTextView.CmEdTextViewInterface() {
            @Override
            public void back(boolean isHidden) {

                // Only a hidden report closes the fragment, and the three host types are handled
                // just as in the frame click.
                if (isHidden) {
                    if (context != null && context instanceof ArticleActivity) {
                        ((ArticleActivity) context).showOrHideMenuBar();
                        ((ArticleActivity) context).hideFragment();

                    } else if (context instanceof RecordSetActivity) {
                        ((RecordSetActivity) context).showOrHideMenuBar();
                        ((RecordSetActivity) context).hideFragment();
                    } else if (context instanceof PersonalHomePageActivity) {
                        ((PersonalHomePageActivity) context).hideFragment();
                    }
                }
            }
        });
    }

    public void HideInputManager() {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.HideInputManager();
        }
    }

    public void removeView() {
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }

    }

    public void setCommentText(List<ContactsInfo> infos) {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.setCommentText(infos);
        }
    }

    /**
     * Returns null, not an empty list, when the view has not been created yet.
     */
    public List<ContactsInfo> getAtContactsList() {
        if (articleCommentBarNew != null) {
            return articleCommentBarNew.getAtContactsList();
        }
        return null;
    }

    /**
     * Uses the same hint rule as initView: when StringUtil.isEmpty reports the name empty, the
     * current hint stays.
     */
    public void setCommentMsg(int grade, String userName) {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.setmArticleGrade(grade);
            if (!StringUtil.isEmpty(userName)) {
                articleCommentBarNew.getEditText().setHint("回复" + userName + ":");
            }
        }
    }

    /**
     * 触发现实输入法动作
     */

    public void showInput() {
        // The keyboard flag is set only when the bar exists, so before onCreateView this call does
        // nothing.
        if (articleCommentBarNew != null) {
            articleCommentBarNew.showSoftInput();
            setmIsHideKeyBorad(true);
        }
    }

    public void setCommentLvl(int lvl) {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.setmArticleGrade(lvl);
            // Changing the level clears the draft and sets the keyboard flag to false, the
            // opposite of showInput.
            articleCommentBarNew.getEditText().setText("");
            setmIsHideKeyBorad(false);
        }
    }

    /**
     * 设置是否隐藏键盘
     */

    public void setmIsHideKeyBorad(boolean status) {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.setmIsHideKeyBorad(status);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreate does not run again when only the view is rebuilt from the back stack, so
        // onCreateView reads the article id and model from the arguments again.
        commentModel = null;
        mArticleId = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (articleCommentBarNew != null) {
            // On every resume, including a return from the back stack, the edit text is scrolled
            // to its start and the keyboard is requested after 100 ms.
            articleCommentBarNew.postDelayed(new Runnable() {
                @Override
                public void run() {
                    articleCommentBarNew.getEditText().scrollTo(0, 0);
                    //show输入法
                    articleCommentBarNew.showSoftInput();
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
