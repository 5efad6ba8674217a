/*
 * Shows one of several community or topic lists in a single container under a title, picking the
 * fragment from the TYPE extra that invoke puts into the intent. Types 0, 3, 4 and 5 each build a
 * fragment with its own arguments and add it to the container; any other value leaves the
 * container empty and the title unchanged. Only the type 5 fragment is kept in a field, so
 * onActivityResult can call toUp(false) on it when request 200 returns RESULT_OK.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.community.CommunityHomepPageFragement;
import viva.ch.fragment.community.CommunityMasterFragement;
import viva.ch.fragment.topic.TopicFragment;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.util.AppUtil;

/**
 * 一些的个性频道Activity
 */

public class MyPersonalityActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private Button back;
    /**
     * 标题
     */
    private TextView title;
    /**
     * 进入类型 查看v达人 还是评论 还是话题
     */
    private int mType;

    /**
     * Set only for type 5, so onActivityResult does nothing for the other types.
     */
    TopicFragment mTopicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除动画
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_mypersonality);

        back = (Button) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);

        back.setOnClickListener(this);
        if (null != getIntent()) {
            // Defaults to -1 when the extra is missing, which matches no case below.
            mType = getIntent().getIntExtra("TYPE", -1);
        }

        // The user is looked up by login id for every type, but only case 3 reads it, passing
        // user.getId() as the uid argument.
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(MyPersonalityActivity.this));

        switch (mType) {
            case 0: // V达人
                title.setText("V达人");
                CommunityMasterFragement mCommunityMasterFragement = new CommunityMasterFragement();
                Bundle args = new Bundle();
                args.putInt("userType", 0);
                args.putBoolean("isFromCommunity", false);
                mCommunityMasterFragement.setArguments(args);
                AppUtil.addFrament(R.id.mypersonality_container_fl,
                        getSupportFragmentManager(), mCommunityMasterFragement, false);
                break;
            case 3: // 我的评论
                title.setText("我的评论");
                CommunityHomepPageFragement communityHomepPageFragement = new CommunityHomepPageFragement();
                Bundle communityHomepPageFragementArgs = new Bundle();
                communityHomepPageFragementArgs.putInt("userType", 0);
                communityHomepPageFragementArgs.putInt("uid", user.getId());
                communityHomepPageFragementArgs.putBoolean("isFromTaCommunity", false);
                communityHomepPageFragement.setArguments(communityHomepPageFragementArgs);
                AppUtil.addFrament(R.id.mypersonality_container_fl, getSupportFragmentManager(),
                        communityHomepPageFragement, false);
                break;
            case 4: // 关注的话题
                title.setText("我的关注");
                TopicFragment topicFragment = new TopicFragment();
                Bundle topicBundle = new Bundle();
                // Types 4 and 5 both use TopicFragment and differ only in this type argument, 1
                // for followed topics and 2 for the user's own.
                topicBundle.putInt("type", 1);
                topicFragment.setArguments(topicBundle);
                AppUtil.addFrament(R.id.mypersonality_container_fl, getSupportFragmentManager(),
                        topicFragment, false);
                break;
            case 5: // 我的话题
                title.setText("我的话题");
                mTopicFragment = new TopicFragment();
                Bundle topicBundle2 = new Bundle();
                topicBundle2.putInt("type", 2);
                mTopicFragment.setArguments(topicBundle2);
                AppUtil.addFrament(R.id.mypersonality_container_fl, getSupportFragmentManager(),
                        mTopicFragment, false);
                break;
        }
    }

    /**
     * 入口
     *
     * @param context
     * @param type
     */
    public static void invoke(Context context, int type) {
        Intent i = new Intent(context, MyPersonalityActivity.class);
        // Stores the type under the TYPE key that onCreate reads back.
        i.putExtra("TYPE", type);
        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only this request code, with RESULT_OK, triggers toUp on the type 5 fragment; all
            // results still go to the superclass afterwards.
            if (requestCode == 200) {
                if (null != mTopicFragment) {
                    mTopicFragment.toUp(false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
