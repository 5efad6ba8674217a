/*
 * Hosts ChVideoFragment: onCreate inflates the layout and places the fragment into the
 * seeheard_container view, and invoke starts this activity.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import viva.ch.R;
import viva.ch.fragment.tab.ChVideoFragment;

public class ChVideoActivity extends ChBaseActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_video);
        // commitAllowingStateLoss lets the transaction commit even after state has been saved; the
        // trade-off is that the change may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.seeheard_container, new ChVideoFragment()).commitAllowingStateLoss();
    }

    public static void invoke(Context context){
        context.startActivity(new Intent(context,ChVideoActivity.class));
    }
}
