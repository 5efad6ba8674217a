/*
 * Fragment base with two helpers that switch a view between its data layout and its 404 layout;
 * the view passed in must contain both ids.
 */
package viva.ch.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import viva.ch.R;

public class ChBaseFragment extends Fragment {


    public ChBaseFragment() {
        super();
    }

    public void show404View(View view) {
        view.findViewById(R.id.layout_have_data).setVisibility(View.GONE);
        view.findViewById(R.id.layout_404).setVisibility(View.VISIBLE);
    }

    public void hide404View(View view) {
        view.findViewById(R.id.layout_have_data).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_404).setVisibility(View.GONE);
    }

}
