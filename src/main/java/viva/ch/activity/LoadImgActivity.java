/*
 * Shows a photo-picking screen once read access to external storage is held, hosting a
 * PhotoFolderFragment in R.id.fragment_container. onCreate calls verifyStoragePermissions, which
 * either builds the fragment at once through initView or asks the user; onRequestPermissionsResult
 * then calls initView on a grant or closes the screen on a refusal. A child result with code 12306
 * is handed back to this screen's caller.
 */
package viva.ch.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import viva.ch.R;
import viva.ch.fragment.PhotoFolderFragment;
import viva.ch.util.AppUtil;

/**
 * [相册选择Activity]
 */
public class LoadImgActivity extends BaseFragmentActivity {

    /**
     * [最大单选]
     */
    public static final int ONE = 1;
    /**
     * [最大选择三张]
     */
    public static final int THREE = 3;
    /**
     * [最大选择九张]
     */
    public static final int NINE = 9;

    private FragmentManager fm = getSupportFragmentManager();
    Bundle bundle;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with 0, 0 so the screen opens with no transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magshow_create);
        verifyStoragePermissions(LoadImgActivity.this);
    }


    private PhotoFolderFragment fragment;


    public void initView() {
        try {
            // Without a max_pick_num extra the limit falls back to NINE; photo_list is passed as
            // read, possibly null.
            fragment = PhotoFolderFragment
                    .getInstance(getIntent().getIntExtra("max_pick_num",NINE), getIntent().getStringArrayListExtra("photo_list"));
            AppUtil.addFrament(R.id.fragment_container,fm , fragment, false);
        }catch (Exception e){
            e.printStackTrace();
            // A null fragment makes the instanceof test in onKeyDown false, so key events stop
            // being forwarded.
            fragment = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 12306 with non-null data is relayed, and this screen then closes so the result
        // reaches its own caller.
        if(resultCode == 12306 && data != null){
            setResult(12306,data);
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The field is checked, but the call goes to the static PhotoFolderFragment.onKeyDown; the
        // event still reaches the default handling afterwards.
        if(fragment instanceof PhotoFolderFragment){
            PhotoFolderFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // An empty grantResults array counts as a refusal.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    initView();
                }else{
                    Toast.makeText(LoadImgActivity.this,"访问SK卡存储权限被拒，您可以在\"手机管家\">\"权限管理\"中配置权限。",Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }

    }

    public static void verifyStoragePermissions(LoadImgActivity activity) {

        // If access is already held, initView runs synchronously inside onCreate; otherwise it
        // runs later from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }else{
            activity.initView();
        }

    }

}
