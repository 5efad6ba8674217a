/*
 * Fills the screen with a TextView that shows the JPush notification title and alert text from the
 * launching intent's extras, or a fixed placeholder when there are no extras.
 */
package viva.ch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView TV = new TextView(this);
		TV.setText("用户自定义打开的Activity");
		if(getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			TV.setText("Title : "+bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE)+"  Content : "+bundle.getString(JPushInterface.EXTRA_ALERT));
		}
		addContentView(TV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	
}
