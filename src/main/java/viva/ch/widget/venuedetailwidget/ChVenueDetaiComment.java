/*
 * Wraps the comment list in a LinearLayout: it inflates its layout and attaches a
 * ChAdapterLVVenueDetailSeven over the given ChModelComment. It then sizes the ListView to its
 * rows, and on a row tap it files a report for that comment through CommentUtil.
 */
package viva.ch.widget.venuedetailwidget;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import viva.ch.R;
import viva.ch.model.ChModelComment;
import viva.ch.util.ChUtility;
import viva.ch.util.CommentUtil;

//评论界面

public class ChVenueDetaiComment extends LinearLayout implements AdapterView.OnItemClickListener{
    private Context mContext;
    public ListView listView;
    public ChAdapterLVVenueDetailSeven commentAdapter;
    public ChModelComment commentModel;
    public ChVenueDetaiComment(Context context, ChModelComment comment) {
        super(context);
        mContext=context;
        commentModel=comment;
        View view = LayoutInflater.from(context).inflate(R.layout.ch_venue_detail_seven, this);
        initView(view);
    }
    private void initView(View view){
        listView=(ListView)view.findViewById(R.id.venue_detail_seven_LV);
        // The cast requires the context passed to the constructor to be an AppCompatActivity;
        // otherwise it throws ClassCastException.
        commentAdapter=new ChAdapterLVVenueDetailSeven(
                (AppCompatActivity)mContext, R.layout.ch_item_lv_venue_detail_seven,
                commentModel);
        listView.setAdapter(commentAdapter);
        // Called after setAdapter so there are rows to size the list from.
        ChUtility.setListViewHeightBasedOnChildren(listView);
        listView.invalidate();

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same data list the adapter reads, so it picks the tapped comment.
        // The comment's id, its author's uid as text and its content all go into the report.
        String uid=commentModel.getData().get(position).getId();
        String nickUid=commentModel.getData().get(position).getCommunityUser().getUid()+"";
        String content=commentModel.getData().get(position).getContent();
        //举报该评论
        CommentUtil.doCommentReport(mContext, uid,content,nickUid);
    }
}
