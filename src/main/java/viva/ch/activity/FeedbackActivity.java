/*
 * Shows the feedback screen: sets the header text and places a FeedBackInputFragment in the
 * feedback container. invoke starts it from any context.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.fragment.me.FeedBackInputFragment;

public class FeedbackActivity extends BaseFragmentActivity {
    private Button btnReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView(){
        TextView title = (TextView) findViewById(R.id.me_center_title);
        title.setText("意见反馈");
        // Adds the fragment only when the container is empty, so a fragment restored after
        // recreation is not duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.feedback) == null) {
            FeedBackInputFragment feedBackInputFragment = new FeedBackInputFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.feedback, feedBackInputFragment).commit();
        }
    }

    public static void invoke(Context context){
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

}
