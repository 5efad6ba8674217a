/*
 * A toolbar view built in code from a ChModelToolBar. The constructor inflates ch_toolbar into
 * this layout. initView then copies the left icon, right icon and title from the model into the
 * found views and makes the left icon finish the owning activity.
 */
package viva.ch.widget;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.model.ChModelToolBar;

public class ChMyToolBar extends LinearLayout {

    private ChModelToolBar model;

    private ImageView leftImageView;

    private ImageView rightImageView;

    private TextView title;

    private AppCompatActivity activity;

    public ChMyToolBar(AppCompatActivity activity, ChModelToolBar model) {
        super(activity);
        this.activity = activity;
        this.model = model;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Passing this as the parent attaches the inflated views to the toolbar, so rootView is
        // this layout itself.
        View rootView = inflater.inflate(R.layout.ch_toolbar, this);
        initView(rootView);
    }

    private void initView(View rootView) {
        leftImageView = (ImageView) rootView.findViewById(R.id.toolbar_left_IV);
        rightImageView = (ImageView) rootView.findViewById(R.id.toolbar_right_IV);
        title = (TextView) rootView.findViewById(R.id.toolbar_title);
        leftImageView.setImageResource(model.getLeftIcon());
        if (Integer.valueOf(model.getRightIcon()) != null)
            rightImageView.setImageResource(model.getRightIcon());
        title.setText(model.getTitle());

        // The activity is kept only so that this click can finish it, which makes the left icon
        // act as a back button.
        leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

    }

}
