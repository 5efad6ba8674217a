/*
 * Full-screen pager that previews photos in one of two modes, chosen by the from_where extra. With
 * the default value it previews picker entries and lets the user check or uncheck each one against
 * a maximum. Those entries are the shared VivaApplication.config.photoList, or new checked entries
 * built from photo_list paths when an action extra is set. Each toggle keeps config.photoList and
 * config.mPhotoPathList in step, and finishing returns the picked paths. Any other value only
 * shows the photo_list paths and hides the check and finish controls. In both modes the back
 * button also shows an "n/total" page counter.
 */
package viva.ch.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.bean.PhotoInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.widget.ToastUtils;

public class TopicPreviewPicActivity extends BaseFragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mContentViewPager;
    private ImageView mCheckState;
    private TopicPreviewPicAdapter mContentAdapter;
    /**
     * Previous ViewPager scroll state, compared in onPageScrollStateChanged to spot a drag that
     * has settled.
     */
    private int mPreState;
    // 已选择的
    private int mPickNum = 0;
    // 最多可选择
    private int mMaxPickNum = -1;
    private Button mBtnBack;
    private ArrayList<PhotoInfo> mPhotoInfoList;
    private TextView mBtnFinish;
    /**
     * Paths from the photo_list extra; in pick mode with an action they become the pager entries.
     */
    private ArrayList<String> mPickedPhotoList;
    /**
     * from_where value for pick mode; in view-only mode, 1 and 2 choose how pages load their
     * images.
     */
    private static final int FROM_CREATE_TOPIC = -1;
    private int fromWhere = FROM_CREATE_TOPIC;
    /**
     * Empty or null makes the pager use the shared config.photoList; any other text makes initView
     * build a separate list from photo_list.
     */
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the screen opens without a transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_preview_pic);
        fromWhere = getIntent().getIntExtra("from_where", FROM_CREATE_TOPIC);
        if (fromWhere == FROM_CREATE_TOPIC) {
            initView();
            setViewEvent();
        } else {
            // View-only mode leaves mPhotoInfoList null, so onClick ignores check and finish taps
            // and onPageSelected counts pages from mPickedPhotoList.
            mBtnBack = (Button) findViewById(R.id.back);
            mBtnFinish = (TextView) findViewById(R.id.topic_previewpic_finish);
            mBtnFinish.setVisibility(View.GONE);
            mCheckState = (ImageView) findViewById(R.id.topic_previewpic_pick);
            mCheckState.setVisibility(View.GONE);
            mContentViewPager = (ViewPager) findViewById(R.id.topic_previewpic_content);
            mBtnBack.setOnClickListener(this);
            TopicCreateLookPicAdapter adapter;
            int position = getIntent().getIntExtra("position", -1);
            mPickedPhotoList = getIntent().getStringArrayListExtra("photo_list");
            if (mPickedPhotoList != null) {
                adapter = new TopicCreateLookPicAdapter();
                adapter.setDataList(mPickedPhotoList);
                mContentViewPager.setAdapter(adapter);
                mContentViewPager.setOnPageChangeListener(this);
                if (position > -1) {
                    mContentViewPager.setCurrentItem(position);
                }
                // Example: position 2 of 5 paths shows "3/5"; a missing position (-1) shows "0/5"
                // and leaves the pager on its first page.
                mBtnBack.setText((position + 1) + "/" + mPickedPhotoList.size());
            }
        }
    }

    /**
     * Passes only paths, start page and mode; with no pick_num, max_pick_num or action extras, a
     * mode of -1 starts pick mode over config.photoList with the count at -1 and no limit.
     */
    public static void invoke(Context context,
                              ArrayList<String> photoInfoList, int fron_where, int position) {
        Intent intent = new Intent(context, TopicPreviewPicActivity.class);
        intent.putStringArrayListExtra("photo_list", photoInfoList);
        intent.putExtra("position", position);
        intent.putExtra("from_where", fron_where);
        context.startActivity(intent);
    }

    /**
     * View-only pages, one ImageView per path string.
     */
    private class TopicCreateLookPicAdapter extends PagerAdapter {

        private ArrayList<String> mList;

        public void setDataList(ArrayList<String> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            if (mList != null && mList.size() > 0) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so an identity check matches the view to
            // its page.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String photo = mList.get(position);
            ImageView view = new ImageView(TopicPreviewPicActivity.this);
            if (photo != null) {
                // Mode 1 passes the configured screen width and height to GlideUtil, and mode 2
                // passes no sizes.
                if (fromWhere == 1) {
                    GlideUtil.loadImage(TopicPreviewPicActivity.this, photo, 1, R.color.color_04000000, view, null,
                            VivaApplication.config.getWidth(), VivaApplication.config.getHeight());
                    container.addView(view);
                } else if (fromWhere == 2) {
                    GlideUtil.loadImage(TopicPreviewPicActivity.this, photo, 1, R.color.color_04000000, view, null);
                    container.addView(view);
                }
            }
            return view;
        }
    }

    /**
     * Pick-mode pages, one ImageView per PhotoInfo; the check state is shown by mCheckState, not
     * on the page.
     */
    private class TopicPreviewPicAdapter extends PagerAdapter {

        private ArrayList<PhotoInfo> mList;

        public void setDataList(ArrayList<PhotoInfo> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            if (mList != null && mList.size() > 0) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoInfo photo = mList.get(position);
            ImageView view = new ImageView(TopicPreviewPicActivity.this);
            if (photo != null) {
                GlideUtil.loadImage(TopicPreviewPicActivity.this, photo.getPath_absolute(),
                        1, R.color.color_04000000, view, VivaApplication.config.getWidth(),
                        VivaApplication.config.getHeight(), null);
                container.addView(view);
            }
            return view;
        }
    }

    private void initView() {
        Intent intent = getIntent();
        int position = intent.getIntExtra("position", -1);
        // Missing pick_num or max_pick_num extras read as -1, and a maximum of -1 means no limit
        // in onClick.
        mPickNum = intent.getIntExtra("pick_num", -1);
        mMaxPickNum = intent.getIntExtra("max_pick_num", -1);
        mPickedPhotoList = intent.getStringArrayListExtra("photo_list");
        action = intent.getStringExtra("action");

        mBtnBack = (Button) findViewById(R.id.back);
        mBtnFinish = (TextView) findViewById(R.id.topic_previewpic_finish);
        mCheckState = (ImageView) findViewById(R.id.topic_previewpic_pick);
        mContentViewPager = (ViewPager) findViewById(R.id.topic_previewpic_content);
        /** begin *****进行适配处理 */

        mPhotoInfoList = VivaApplication.config.photoList;
        mContentAdapter = new TopicPreviewPicAdapter();
        // With no action, the pager holds the same objects as config.photoList, so a toggle here
        // changes the grid's entries directly; with an action, each photo_list path becomes a new
        // PhotoInfo that is already checked.
        if (TextUtils.isEmpty(action)) {
            mContentAdapter.setDataList(mPhotoInfoList);
        } else {
            mPhotoInfoList = new ArrayList<PhotoInfo>();
            for (String path : mPickedPhotoList) {
                PhotoInfo info = new PhotoInfo();
                info.setChecked(true);
                info.setPath_absolute(path);
                mPhotoInfoList.add(info);
            }
            mContentAdapter.setDataList(mPhotoInfoList);
        }
        mContentViewPager.setAdapter(mContentAdapter);
        updateBtnState();
        /** end *****进行适配处理 */
        if (position >= 0) {
            // setViewEvent registers the page listener only after initView, so the counter and
            // check icon for the start page are set here.
            mBtnBack.setText((position + 1) + "/" + mPhotoInfoList.size());
            mContentViewPager.setCurrentItem(position);
            if (mPhotoInfoList.get(position).isChecked()) {
                mCheckState.setBackgroundResource(R.drawable.topic_preview_checked_day);
            } else {
                mCheckState.setBackgroundResource(R.drawable.topic_preview_uncheck_day);
            }
        }
    }

    private void updateBtnState() {
        // A count of 0 or -1 shows plain "完成" and disables the button; a count of 3 shows "(3)完成".
        if (mPickNum > 0) {
            mBtnFinish.setText("(" + mPickNum + ")完成");
            mBtnFinish.setEnabled(true);
            mBtnFinish.setTextColor(Color.parseColor("#90aaaaaa"));
        } else {
            mBtnFinish.setText("完成");
            mBtnFinish.setEnabled(false);
            mBtnFinish.setTextColor(Color.parseColor("#50aaaaaa"));
        }
    }

    private void setViewEvent() {
        mContentViewPager.setOnPageChangeListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
        mCheckState.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 必须加1 因为从0开始排 但是 mPhotoInfoList.size();是从1开始排
        int i = position + 1;

        // View-only mode has no PhotoInfo list, so the total comes from the path list.
        if (mPhotoInfoList != null) {
            mBtnBack.setText(i + "/" + mPhotoInfoList.size());
        } else {
            mBtnBack.setText(i + "/" + mPickedPhotoList.size());
        }

        // Only pick mode shows a check icon to refresh for the new page.
        if (fromWhere == FROM_CREATE_TOPIC) {
            if (mPhotoInfoList.get(position).isChecked()) {
                mCheckState.setBackgroundResource(R.drawable.topic_preview_checked_day);
            } else {
                mCheckState.setBackgroundResource(R.drawable.topic_preview_uncheck_day);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is dragging and 0 is idle, so a drag that settles on page 0 or on the last page
        // shows a hint, even when the drag simply returns to that page.
        if (mPreState == 1 && state == 0 && mContentViewPager.getCurrentItem() == 0) {
            Toast.makeText(this, "已经在第一页了哦", Toast.LENGTH_SHORT).show();
        }

        if (mPreState == 1 && state == 0 && mContentViewPager.getCurrentItem() == mContentViewPager.getAdapter().getCount() - 1) {
            Toast.makeText(this, "已经在最后一页了哦", Toast.LENGTH_SHORT).show();
        }
        // Stored last so the next call sees the state that came before it.
        mPreState = state;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.topic_previewpic_pick:
                int position = mContentViewPager.getCurrentItem();
                if (mPhotoInfoList != null) {
                    PhotoInfo module = mPhotoInfoList.get(position);
                    module.setChecked(!module.isChecked());
                    if (module.isChecked()) {
                        mPickNum++;
                        // With max 9 and 9 picked, a further check counts 10, is refused, is
                        // unchecked again, and the count is clamped to 9. A max of -1 means no
                        // limit.
                        if (mMaxPickNum >= 0 && mPickNum > mMaxPickNum) {
                            // 提示用户不能超过最多可选择的数目
                            ToastUtils.instance().showMaxSelectCount(
                                    mMaxPickNum);
                            mPickNum = mMaxPickNum;
                            module.setChecked(false);
                            mCheckState
                                    .setBackgroundResource(R.drawable.topic_preview_uncheck_day);
                        } else {
                            // With a path list present, the pick is recorded at once. The loop
                            // then copies the check to each config.photoList entry with the same
                            // path, which matters when mPhotoInfoList holds copies built from
                            // action paths. Without a path list, only this entry and the count
                            // change, and finishing builds the list.
                            if (VivaApplication.config.mPhotoPathList != null) {
                                VivaApplication.config.mPhotoPathList.add(module
                                        .getPath_absolute());
                                // 同时更新config.photoList中对应图片的选中状态
                                for (PhotoInfo info : VivaApplication.config.photoList) {
                                    if (info.getPath_absolute().equals(
                                            module.getPath_absolute()))
                                        info.setChecked(true);
                                }
                            }
                            mCheckState
                                    .setBackgroundResource(R.drawable.topic_preview_checked_day);
                        }
                    } else {
                        mCheckState
                                .setBackgroundResource(R.drawable.topic_preview_uncheck_day);
                        // Unchecking reverses the same steps, and List.remove drops only the first
                        // matching path.
                        if (VivaApplication.config.mPhotoPathList != null) {
                            // 同时更新config.photoList中对应图片的选中状态
                            for (PhotoInfo info : VivaApplication.config.photoList) {
                                if (info.getPath_absolute().equals(
                                        module.getPath_absolute()))
                                    info.setChecked(false);

                            }
                            VivaApplication.config.mPhotoPathList.remove(module
                                    .getPath_absolute());

                        }
                        mPickNum--;
                    }
                    // Refreshes the finish label after every toggle, including a refused one.
                    updateBtnState();
                }
                break;
            case R.id.topic_previewpic_finish:
                if (mPhotoInfoList != null) {
                    Intent intent = new Intent();
                    // 这里用if来对于mPhotoPathList为空进行处理
                    // 1.如果为空，则应该里面全部是checked状态为真的photopath，将其添加进入mPhotoPathList
                    // 2.不为空的时候，不能添加重复的，同时应该删除uncheck状态的photopath
                    if (VivaApplication.config.mPhotoPathList != null) {
                        // pathListSize is read once, so a list that is empty at the start stays in
                        // the first branch even after paths are added. Example: with an empty list
                        // and four entries where the first and third are checked, those two paths
                        // are added in pager order.
                        int photoInfoSize = mPhotoInfoList.size();
                        int pathListSize = VivaApplication.config.mPhotoPathList
                                .size();
                        for (int i = 0; i < photoInfoSize; i++) {
                            PhotoInfo module = mPhotoInfoList.get(i);
                            if (pathListSize == 0) {
                                if (module.isChecked()) {
                                    VivaApplication.config.mPhotoPathList
                                            .add(module.getPath_absolute());
                                }
                            } else {
                                // 已在列表中的不重复添加，取消选中的则移除
                                if (VivaApplication.config.mPhotoPathList
                                        .contains(module.getPath_absolute())) {
                                    if (!module.isChecked()) {
                                        VivaApplication.config.mPhotoPathList
                                                .remove(module
                                                        .getPath_absolute());
                                    }
                                } else {
                                    if (module.isChecked()) {
                                        VivaApplication.config.mPhotoPathList
                                                .add(module.getPath_absolute());
                                    }
                                }
                            }
                        }
                    } else {
                        // With no path list yet, one is created and filled with each checked
                        // entry's path in pager order, skipping null entries.
                        VivaApplication.config.mPhotoPathList = new ArrayList<String>();
                        int photoInfoSize = mPhotoInfoList.size();
                        for (int i = 0; i < photoInfoSize; i++) {
                            PhotoInfo module = mPhotoInfoList.get(i);
                            if (null != module && module.isChecked()) {
                                VivaApplication.config.mPhotoPathList
                                        .add(module.getPath_absolute());
                            }
                        }
                    }

                    // The shared path list is put under photo_list and returned with result code
                    // 12306 before the screen closes.
                    intent.putStringArrayListExtra("photo_list",
                            VivaApplication.config.mPhotoPathList);
                    setResult(12306, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
