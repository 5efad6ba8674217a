/*
 * Lists the device's image albums and passes the chosen album's photos on. onCreateView reads the
 * arguments and sets up the views, then LocalPhotosGetTask queries MediaStore on a background
 * thread and groups the rows by bucket name into AlbumInfo objects in first-seen order for a new
 * adapter. Tapping an album copies its photos into the shared VivaApplication.config.photoList. In
 * topic mode (set by getInstance), the tap also starts TopicPhotoPickActivity with the pick limit
 * and the previously selected paths.
 */
package viva.ch.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.ch.R;
import viva.ch.adapter.PhotoFolderAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.AlbumInfo;
import viva.ch.bean.PhotoInfo;
import viva.ch.home.TopicPhotoPickActivity;

public class PhotoFolderFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Button mBtnBack;
    private TextView mTitle;
    private PhotoFolderAdapter mAdapter;
    private List<AlbumInfo> mAlbumList = new ArrayList<AlbumInfo>();
    private ListView mPhotoFolderListView;
    private ContentResolver mPhotoResolver;
    public static int FROM_TOPIC = 101;
    /**
     * Stays -1 when there are no arguments. It decides the title, what back does, and whether a
     * tap opens the picker.
     */
    private int mFromWhere = -1;
    private int mMaxPickNum = -1;
    
    /**
     * Always builds topic mode. selectedList is stored under "photo_list" and read back in
     * onItemClick.
     */
    public static PhotoFolderFragment getInstance(int maxPickNum, ArrayList<String> selectedList) {
    	PhotoFolderFragment fragment = new PhotoFolderFragment();
    	Bundle bundle = new Bundle();
    	bundle.putInt("from_where", FROM_TOPIC);
    	bundle.putInt("max_pick_num", maxPickNum);
    	bundle.putStringArrayList("photo_list", selectedList);
    	fragment.setArguments(bundle);
    	return fragment;
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photofolder, null);
        // Must run before initView, which picks the title from mFromWhere.
        getPassData();
        initView(view);
        mAlbumList.clear();
        new LocalPhotosGetTask().execute();
        return view;
    }
    
    private void getPassData() {

    	Bundle bundle = getArguments();
    	if (bundle != null) {
    		mFromWhere = bundle.getInt("from_where");
    		mMaxPickNum = bundle.getInt("max_pick_num");
    	}
    }

    private void initView(View view) {
        mPhotoFolderListView = (ListView) view.findViewById(R.id.photo_folder_list);
        mBtnBack = (Button) view.findViewById(R.id.back);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        if (mFromWhere == FROM_TOPIC) {
        	mTitle.setText("相册");
        }else {
        	mTitle.setText("选择照片");
        }
        
        mBtnBack.setOnClickListener(this);
        mPhotoFolderListView.setOnItemClickListener(this);
        // The resolver must be set before the task on the following line of onCreateView queries
        // it.
        mPhotoResolver = getActivity().getContentResolver();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
        	if (mFromWhere == FROM_TOPIC) {
        		getActivity().finish();
        		VivaApplication.config.mPhotoPathList.clear();
        	}else {
        		getActivity().getSupportFragmentManager().popBackStack();
        	}
        }
    }

    private class LocalPhotosGetTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            // Rows come newest-modified first, so each album's cover path, taken from its first
            // row, is its most recently modified image.
            Cursor cursor = mPhotoResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // The map finds an album by name, while albumList keeps display order. For example,
            // rows in buckets A, B, A give [A with 2 photos, B with 1].
            HashMap<String, AlbumInfo> albums = new HashMap<String, AlbumInfo>();
            // Built locally and handed to the UI thread in onPostExecute.
            List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                	int i = 0;
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    String foldname = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
                    PhotoInfo photoInfo = new PhotoInfo();
                    // HashMap accepts a null key, so images without a bucket name are grouped
                    // together.
                    if (albums.containsKey(foldname)) {
                        // Every album in the map was also appended to albumList, so indexOf finds
                        // it and set writes back the same object in place.
                        AlbumInfo albumInfo = albums.remove(foldname);
                        if (albumList.contains(albumInfo)) {
							i = albumList.indexOf(albumInfo);
						}
                        photoInfo.setPath_absolute(path);
                        albumInfo.getList().add(photoInfo);
                        albumList.set(i, albumInfo);
                        
                        albums.put(foldname, albumInfo);
                    } else {
                        AlbumInfo albumInfo = new AlbumInfo();
                        list.clear();
                        photoInfo.setPath_absolute(path);
                        list.add(photoInfo);
                        albumInfo.setPath_absolute(path);
                        albumInfo.setName_album(foldname);
                        albumInfo.setList(list);
                        albumList.add(albumInfo);
                        albums.put(foldname, albumInfo);
                    }
                } while (cursor.moveToNext());
            }
            // Closed after the loop whether or not any rows were read.
            if (cursor != null) cursor.close();
            return albumList;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            @SuppressWarnings("unchecked")
            List<AlbumInfo> albumList = (List<AlbumInfo>) result;
            mAlbumList = albumList;
            if (getActivity() != null) {
            	mPhotoFolderListView.setVisibility(View.VISIBLE);
            	mAdapter = new PhotoFolderAdapter(getActivity(), mAlbumList);
            	mPhotoFolderListView.setAdapter(mAdapter);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mAlbumList, the same list the adapter was given.
        ArrayList<PhotoInfo> photoinfo = mAlbumList.get(position).getList();
        VivaApplication.config.photoList.clear();
        VivaApplication.config.photoList.addAll(photoinfo);
        
        // 从专题进入时展示该相册
        if (mFromWhere == FROM_TOPIC) {
        	
        	Intent intent = new Intent(getActivity(), TopicPhotoPickActivity.class);
        	intent.putExtra("album_name", mAlbumList.get(position).getName_album());
        	intent.putExtra("max_pick_num", mMaxPickNum);
        	
        	// In topic mode the arguments exist, because mFromWhere was read from them.
        	ArrayList<String> selectList =  getArguments().getStringArrayList("photo_list");
        	intent.putStringArrayListExtra("photo_list", selectList);
        	
        	// The request is started on the activity, so the result goes to the activity rather
        	// than to this fragment.
        	getActivity().startActivityForResult(intent, 12306);
        }
        
    }

    /**
     * Clears the shared path list on back and returns true for every key code.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VivaApplication.config.mPhotoPathList.clear();
        }
        return true;
    }
}
