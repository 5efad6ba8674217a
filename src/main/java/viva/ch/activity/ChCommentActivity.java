/*
 * Displays the comment screen by inflating its layout; it loads no data and handles no input.
 */
package viva.ch.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import viva.ch.R;

public class ChCommentActivity extends ChBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_comment);
    }
}
