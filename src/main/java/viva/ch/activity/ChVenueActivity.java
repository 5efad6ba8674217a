/*
 * Opens a screen whose content is a single ChNVenueFragment placed in venue_container.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import viva.ch.R;
import viva.ch.fragment.tab.ChNVenueFragment;

public class ChVenueActivity extends ChBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_venue);
        // replace rather than add, so a fragment the manager restored into the container after
        // recreation is swapped for the new instance instead of being stacked under it.
        getSupportFragmentManager().beginTransaction().replace(R.id.venue_container,new ChNVenueFragment()).commitAllowingStateLoss();
    }



    // ==========================================================
    // JumpAction
    // ==========================================================

    public static void invoke(Context context){
        Intent mIntent = new Intent(context, ChVenueActivity.class);
        context.startActivity(mIntent);
    }
}
