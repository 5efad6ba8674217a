/*
 * Groups contacts by IndexBar.getIndexTag of the nickname and reserves a title band above each
 * position whose tag differs from the one before it. onDraw paints those in-list titles into the
 * bands, while onDrawOver paints a pinned title for the first visible item's group at the top
 * padding and pushes it upward when the next group's first item reaches it. Adapter positions
 * index mDatas directly, so the list must be in adapter order, such as the order
 * IndexBar.setmSourceDatas sorts into.
 */
package viva.ch.indexLib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import viva.ch.bean.ContactsInfo;
import viva.ch.indexLib.IndexBar.widget.IndexBar;

/**
 * 联系人列表的分组标题：每组（同一索引字母）第一项上方留出标题栏并写上字母，
 * 当前最上面一组的标题悬停在列表顶端，下一组的标题到来时把它顶上去.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<ContactsInfo> mDatas;
    private Paint mBgPaint;
    private Paint mTextPaint;
    /**
     * Height of each title band in pixels, from 30 dp.
     */
    private int mTitleHeight;
    private int mTextPadding;

    public SuspensionDecoration(Context context, List<ContactsInfo> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics());
        mTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.parseColor("#FFEEEEEE"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#FF666666"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setmDatas(List<ContactsInfo> datas) {
        mDatas = datas;
        return this;
    }

    private String tagAt(int position) {
        return IndexBar.getIndexTag(mDatas.get(position).getNickName());
    }

    private boolean isGroupFirst(int position) {
        // Position 0 always starts a group; later positions start one only when their tag changes.
        return position == 0 || !tagAt(position).equals(tagAt(position - 1));
    }

    private boolean valid(int position) {
        // Out-of-range positions, including the -1 a layout manager reports for an empty list, get
        // no title and no offset.
        return mDatas != null && position >= 0 && position < mDatas.size();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout position is used as the index into mDatas, so data and adapter must stay in
        // step.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (valid(position) && isGroupFirst(position)) {
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (valid(position) && isGroupFirst(position)) {
                // The title's bottom edge is the child's top minus its margin, filling exactly the
                // band added in getItemOffsets.
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - mTitleHeight, bottom, tagAt(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // Only a LinearLayoutManager can report the first visible position, so other managers get
        // no pinned title.
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (!valid(position)) {
            return;
        }
        // No holder means the row is not laid out yet, and nothing is pinned this frame.
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
        if (holder == null) {
            return;
        }
        View child = holder.itemView;
        String tag = tagAt(position);
        int top = parent.getPaddingTop();
        // 下一组的第一项顶到标题时，标题随之上移
        if (valid(position + 1) && !tag.equals(tagAt(position + 1)) && child.getBottom() < top + mTitleHeight) {
            // With a 90 px title and no top padding, an item bottom at 60 gives top -30, so the
            // old title slides up 30 px ahead of the next group's title.
            top = child.getBottom() - mTitleHeight;
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top, top + mTitleHeight,
                tag);
    }

    private void drawTitle(Canvas c, int left, int right, int top, int bottom, String tag) {
        c.drawRect(left, top, right, bottom, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centering uses the same ascent and descent offset as IndexBar, placing the text midway
        // between top and bottom.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(tag, left + mTextPadding, baseline, mTextPaint);
    }
}
