/*
 * Shows the ch_activity_mine_history layout and nothing else, and invoke opens it with no extras.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import viva.ch.R;

public class ChMineHistotyActivity extends ChBaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_mine_history);
    }

    /**
     * Static entry point, so callers need not build the Intent themselves.
     */
    public static void invoke(Context context){
        Intent intent = new Intent(context,ChMineHistotyActivity.class);
        context.startActivity(intent);
    }
}
