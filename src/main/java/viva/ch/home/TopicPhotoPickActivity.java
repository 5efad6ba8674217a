/*
 * Lets the user pick photos for a new topic from a grid and returns their paths. The grid shows
 * VivaApplication.config.photoList, and chosen paths build up in the shared config.mPhotoPathList.
 * The adapter's pickPhoto and cancelPick callbacks keep that list and a counter in step, and the
 * counter drives the finish and preview buttons. Tapping a cell or Preview opens
 * TopicPreviewPicActivity. A 12306 result from it is passed straight back to the caller. Finish
 * reconciles each photo's checked flag with the shared list before returning it.
 */
package viva.ch.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.bean.PhotoInfo;

/**
 * 该类仅作为上传话题页面选择图片的页面
 */
public class TopicPhotoPickActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TopicPhotoPickAdapter.PickPhotoCallBack {

	private TopicPhotoPickAdapter mPickAdapter;

	private GridView mPhotosGridView;
	private ArrayList<PhotoInfo> mPhotoInfoList;
	private TextView mTitle;
	private Button mBtnBack;
	private TextView mBtnPreView;
	private TextView mBtnFinish;
	// 图片选中数
	private int mHasPickedNum = 0;
	// 最大可选中数
	private int mMaxPickNum = -1;
	// 已经选择过的图片
	private ArrayList<String> mPickedPhotoList;

	private RelativeLayout mPickNumContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the screen opens without a transition animation.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_photo_pick);

		initView();
		setViewEvent();
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.back);
		mBtnPreView = (TextView) findViewById(R.id.topic_photopick_preview);
		mBtnFinish = (TextView) findViewById(R.id.topic_photopick_finish);
		mPickNumContainer = (RelativeLayout) findViewById(R.id.pickphotonum_show_view);
		mTitle = (TextView) findViewById(R.id.tv_title);

		Intent intent = getIntent();
		String title = intent.getStringExtra("album_name");
		// -1, the default, means no limit.
		mMaxPickNum = intent.getIntExtra("max_pick_num", -1);
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}
		
		mPhotosGridView = (GridView) findViewById(R.id.topic_photo_pick_gridview);
		mPhotoInfoList = VivaApplication.config.photoList;
		// When max_pick_num is zero or more, this list must be present, because its size is read
		// just below.
		mPickedPhotoList = intent.getStringArrayListExtra("photo_list");
		mPickAdapter = new TopicPhotoPickAdapter(TopicPhotoPickActivity.this,
				mPhotoInfoList, mHasPickedNum);
		// Example: a maximum of 9 with 3 photos already picked leaves 6 for the adapter; no
		// maximum becomes Integer.MAX_VALUE.
		mPickAdapter.setMaxPickNum(mMaxPickNum < 0 ? Integer.MAX_VALUE : mMaxPickNum - mPickedPhotoList.size());
		mPickAdapter.setPicNum(VivaApplication.config.mPhotoPathList.size());
		mPhotosGridView.setAdapter(mPickAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounted on every resume so picks changed in the preview screen are reflected.
		mHasPickedNum = VivaApplication.config.mPhotoPathList.size();
		if (mPickAdapter != null) {
			mPickAdapter.setPicNum(mHasPickedNum);
			mPickAdapter.notifyDataSetChanged();
		}
		updatePickNum();
	}

	/**
	 * 显示选中图片数目
	 */
	private void updatePickNum() {
		// 根据是否有选中数来改变按钮
		if (mHasPickedNum == 0) {
			mBtnPreView.setEnabled(false);
			mBtnPreView.setTextColor(Color.parseColor("#7faaaaaa"));
			mBtnFinish.setEnabled(false);
			mBtnFinish.setText("完成");
			mBtnFinish.setTextColor(Color.parseColor("#7faaaaaa"));
		} else {
			mBtnFinish.setText("(" + mHasPickedNum + ")完成");
			mBtnPreView.setEnabled(true);
			mBtnPreView.setTextColor(Color.parseColor("#aaaaaa"));
			mBtnFinish.setEnabled(true);
			mBtnFinish.setTextColor(Color.parseColor("#aaaaaa"));
		}
	}

	private void setViewEvent() {
		mBtnPreView.setOnClickListener(this);
		mBtnFinish.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mPhotosGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(TopicPhotoPickActivity.this,
				TopicPreviewPicActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("pick_num", mHasPickedNum);
		// The preview gets the adapter's remaining limit, not the overall maximum.
		intent.putExtra("max_pick_num", mPickAdapter.getMaxPickNum());
		intent.putStringArrayListExtra("photo_list", mPickedPhotoList);
		// The same value serves as request code and as the result code checked in
		// onActivityResult.
		startActivityForResult(intent, 12306);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加
		case R.id.topic_photopick_finish:
			// Finish does nothing until at least one photo is picked.
			if (mHasPickedNum > 0 && mPhotoInfoList != null) {
				Intent intent = new Intent();
				
				//判断图片选择加减。
				if (VivaApplication.config.mPhotoPathList != null) {
					int size = mPhotoInfoList.size();
					int pathSize = VivaApplication.config.mPhotoPathList.size();
					for (int i = 0; i < size; i++) {
						PhotoInfo photoInfo = mPhotoInfoList.get(i);
						// An empty shared list takes every checked photo; otherwise paths whose
						// photo is unchecked are removed and checked photos not yet present are
						// added.
						if (pathSize == 0) {
							if (photoInfo.isChecked) {
								VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
							}
							
						} else {
							if (VivaApplication.config.mPhotoPathList.contains(photoInfo.getPath_absolute())) {
								if (!photoInfo.isChecked)
									VivaApplication.config.mPhotoPathList.remove(photoInfo.getPath_absolute());
							} else {
								if (photoInfo.isChecked) {
									VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
								}
							}
							
						}
						
					}
				} else {
					for (int i = 0, size = mPhotoInfoList.size(); i < size; i++) {
						PhotoInfo photoInfo = mPhotoInfoList.get(i);
						if (photoInfo != null && photoInfo.isChecked()) {
							VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
						}
					}
				}
				intent.putStringArrayListExtra("photo_list",
						VivaApplication.config.mPhotoPathList);
				// The caller receives 12306 as the result code, not RESULT_OK.
				setResult(12306, intent);
				finish();
			}
			break;
		// 预览
		case R.id.topic_photopick_preview:
			Intent previewIntent = new Intent(TopicPhotoPickActivity.this,
					TopicPreviewPicActivity.class);
			// Preview starts at the first picked photo and passes the overall maximum rather than
			// the remaining one.
			previewIntent.putExtra("position", 0);
			previewIntent.putExtra("pick_num", mHasPickedNum);
			previewIntent.putExtra("action", "preview");
			previewIntent.putExtra("max_pick_num", mMaxPickNum);
			previewIntent.putStringArrayListExtra("photo_list",
					VivaApplication.config.mPhotoPathList);
			startActivityForResult(previewIntent, 12306);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 选择图片的回调
	 */
	@Override
	public void pickPhoto(int position, String path) {
		// The count rises even when the shared list is null, so it can differ from the list size.
		mHasPickedNum++;
		if (VivaApplication.config.mPhotoPathList != null) {
			VivaApplication.config.mPhotoPathList.add(path);
		}
		updatePickNum();
	}

	/**
	 * 取消选择图片的回调
	 */
	@Override
	public void cancelPick(int position, String path) {
		mHasPickedNum--;
		if (VivaApplication.config.mPhotoPathList != null) {
			VivaApplication.config.mPhotoPathList.remove(path);
		}
		updatePickNum();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a 12306 result with data is relayed; any other result leaves this screen open.
		if (data != null && resultCode == 12306) {
			setResult(12306, data);
			finish();
		}
	}

}
