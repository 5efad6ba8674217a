/*
 * Sets up the host activity's shared header button, giving it the my_activity_left_btn background,
 * the me_vb_title text and visibility, then inflates and returns the fragment_me_vb layout without
 * a parent.
 */
package viva.ch.fragment.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import viva.ch.R;

public class VbFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button back_image = (Button) getActivity().findViewById(R.id.me_title);
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setText(R.string.me_vb_title);
        back_image.setVisibility(View.VISIBLE);

        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_vb, null);
    }

}
