/*
 * Backs an expandable list of magazine downloads in which each child row is a strip of colNum
 * cover cells, so a group of N downloads takes N / colNum rows, rounded up. One of the
 * resetDownloadGroup methods fills groupList from a flat download list. getChildView then binds
 * each cell's cover, progress ring, title and check box, and the cover's tap and long-press
 * listeners either start, stop or open a download or toggle it in willRemoveDownloadList. The
 * selection state lives in checkBoxVisibilety, deldel, quanxuan and selectedCount;
 * setVisibilityCheckBox, clickButtonOk, clickButtonCancel and the listeners change it and then
 * call notifyDataSetChanged so every cell is bound again. Selection counts are sent as "asd"
 * broadcasts carrying the selected count and the total item count, and oo drops the chosen
 * downloads from their groups.
 */
package viva.ch.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.TabHome;
import viva.ch.activity.VPlayerActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.download.Download;
import viva.ch.download.DownloadGroup;
import viva.ch.fragment.AlertDialogFragment;
import viva.ch.fragment.download.DownloadContentFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.store.VivaDBContract;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.widget.CustomDownloadImg;
import viva.ch.widget.QQExpandableListView;
import viva.ch.widget.RoundProgress;

/**
 * Implements AphoneTreeHeaderAdapter so QQExpandableListView can ask for a header state through
 * getTreeHeaderState and fill its header view through configureTreeHeader.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter implements QQExpandableListView.AphoneTreeHeaderAdapter {
    public static final String TAG = "DownloadListAdapter";
    private DownloadContentFragment downloadCF = null;
    /**
     * Number of cover cells laid side by side in one child row; getChildrenCount divides each
     * group's size by it, and getChildView multiplies the row index by it.
     */
    public int colNum = 3;
    /**
     * Selection mode switch. When it equals View.INVISIBLE, tapping a cover toggles its selection
     * and a long press is ignored; with any other value a tap starts, stops or opens the download.
     * Only the two setVisibilityCheckBox methods set it.
     */
    private int checkBoxVisibilety = View.GONE;
    /**
     * Groups in display order, each holding its downloads in the order they were passed to the
     * reset method; getChildView, getGroupView and configureTreeHeader index into it directly.
     */
    private ArrayList<DownloadGroup> groupList = new ArrayList<DownloadGroup>();
    /**
     * Downloads picked for deletion. The check box listener, a cover tap, a long press and
     * clickButtonOk add to it, and oo consumes it. getChildView treats membership in this list as
     * the final word on a cell's checked state.
     */
    private ArrayList<Download> willRemoveDownloadList = new ArrayList<Download>();
    /**
     * Read only by getTreeHeaderState, to ask whether a group is expanded.
     */
    ExpandableListView exView = null;
    /**
     * Receives setDeleteTextColor(true) or (false) whenever the removal list becomes non-empty or
     * empty through the check box listener or a cover tap.
     */
    DownloadContentFragment.CallBack callBack = null;
    /**
     * Selected count sent as extra "a" in "asd" broadcasts. Cover taps add or subtract one and a
     * long press sets it to 1. While quanxuan is 1, binding replaces it with a database row count,
     * and oo and clickButtonCancel reset it to 0.
     */
    int selectedCount = 0;
    int sizes = 0;
    /**
     * True only while checkBoxVisibilety was last set to View.INVISIBLE, or after clickButtonOk;
     * while it is true, each cell bound in getChildView sends an "asd" broadcast.
     */
    Boolean deldel = false;
    /**
     * Set to 1 by clickButtonOk, -1 by clickButtonCancel, 2 by a cover tap and 5 by a long press.
     * getChildView acts only on 1 (recount selectedCount and force every cell checked) and -1
     * (zero selectedCount), so a tap or long press ends both effects.
     */
    int quanxuan = 0;

    /**
     * Keeps the fragment for its activity, strings, fragment manager and download actions, the
     * list view for expansion checks, and the callback for the delete button state.
     */
    public DownloadListAdapter(DownloadContentFragment downloadContentFragment,
            ExpandableListView downloadList, DownloadContentFragment.CallBack callBack) {
        this.downloadCF = downloadContentFragment;
        this.callBack = callBack;
        this.exView = downloadList;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show up on the
     * next bind.
     */
    public ArrayList<DownloadGroup> getGroupList() {
        return groupList;
    }
    
    /**
     * Returns the live removal list itself, the same object that oo walks and clears.
     */
    public ArrayList<Download> getWillRemoveDownloads() {
        return willRemoveDownloadList;
    }

    public void clearWillRemoveDownloadList() {
        willRemoveDownloadList.clear();
    }

    /**
     * Matches groups by comparing each group's getTextGrupName with the download's getGroupName.
     * It removes the download by equals and drops the group once its list is empty.
     * Iterator.remove lets the group leave groupList during the walk without a
     * ConcurrentModificationException. A download found in no matching group leaves everything
     * unchanged.
     */
    public void removeDownload(Download download) {
        Iterator<DownloadGroup> iterator = groupList.iterator();
        while (iterator.hasNext()) {
            DownloadGroup downloadGroup = iterator.next();
            if (downloadGroup.getTextGrupName().equals(download.getGroupName())) {
                if (downloadGroup.getList().remove(download)) {
                    if (downloadGroup.getList().isEmpty()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Linear search through every group for the first download whose magazine id equals magId;
     * returns null when nothing matches or groupList is empty.
     */
    public Download getDownload(String magId) {
        List<Download> downloads;
        Download download;
        for (DownloadGroup downloadGroup : groupList) {
            downloads = downloadGroup.getList();
            for (Download candidate : downloads) {
                download = candidate;
                if(download.getMagItem().getId().equals(magId)){
                    return download;
                }
            }
        }
        return null;
    }

    /**
     * 重新设置下载组列表
     * 
     * @param downloads 下载项列表
     */
    public void resetDownloadGroup(List<Download> downloads) {
        // Sorts downloads into at most two groups by read state: lastReadTime <= 0 goes to "未读",
        // anything else to "已读". Groups appear in the order their first member is met, so if the
        // first download has been read, "已读" becomes group 0. Within a group, downloads keep their
        // input order.
        groupList.clear();
        Iterator<Download> it = downloads.iterator();
        Download download;
        DownloadGroup dg;
        while (it.hasNext()) {
            download = it.next();
            if (download.getLastReadTime() <= 0) {
                dg = getDownloadGroupInGroupList("未读");
            } else {
                dg = getDownloadGroupInGroupList("已读");
            }

            if (dg == null) {// 不存在此组，新建
                dg = new DownloadGroup();
                if (download.getLastReadTime() <= 0) {
                    dg.setTextName("未读");
                    dg.setTextGroupName("未读");
                } else {
                    dg.setTextName("已读");
                    dg.setTextGroupName("已读");
                }

                ArrayList<Download> list = new ArrayList<Download>();
                dg.setList(list);
                groupList.add(dg);
            }
            dg.getList().add(download);
        }
    }

    /**
     * 重新设置下载组列表
     * 
     * @param downloads 下载项列表
     */
    public void resetDownloadGroup2(List<Download> downloads) {
        // Groups by the magazine's node name, matched through getText. A new group takes its text
        // and display name from the node name but its group name from the first member's
        // getGroupName, and removeDownload later compares against that group name.
        groupList.clear();
        Iterator<Download> it = downloads.iterator();
        Download download;
        DownloadGroup dg;
        while (it.hasNext()) {
            download = it.next();
            dg = getDownloadGroupInGroupList2(download.getMagItem().getNodename());

            if (dg == null) {// 不存在此组，新建
                dg = new DownloadGroup();
                dg.setText(download.getMagItem().getNodename());
                dg.setTextName(download.getMagItem().getNodename());
                dg.setTextGroupName(download.getGroupName());

                ArrayList<Download> list = new ArrayList<Download>();
                dg.setList(list);
                groupList.add(dg);
            }
            dg.getList().add(download);
        }
    }

    /**
     * 重新设置下载组列表
     * 
     * @param downloads 下载项列表
     */
    public void resetDownloadGroup3(List<Download> downloads) {
        // Groups by each download's own group name. New groups get only the group name set here;
        // text and display name are not assigned.
        groupList.clear();
        Iterator<Download> it = downloads.iterator();
        Download download;
        DownloadGroup dg;
        while (it.hasNext()) {
            download = it.next();
            dg = getDownloadGroupInGroupList(download.getGroupName());

            if (dg == null) {// 不存在此组，新建
                dg = new DownloadGroup();
                dg.setTextGroupName(download.getGroupName());

                ArrayList<Download> list = new ArrayList<Download>();
                dg.setList(list);
                groupList.add(dg);
            }
            dg.getList().add(download);
        }
    }

    /**
     * Linear scan by getTextGrupName, used by resetDownloadGroup and resetDownloadGroup3; returns
     * the first match, or null.
     */
    private DownloadGroup getDownloadGroupInGroupList(String title) {
        for (Iterator<DownloadGroup> iterator = groupList.iterator(); iterator.hasNext();) {
            DownloadGroup g = iterator.next();
            if (g.getTextGrupName().equals(title)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Same scan but by getText, with a null check, because resetDownloadGroup and
     * resetDownloadGroup3 never give their groups a text.
     */
    private DownloadGroup getDownloadGroupInGroupList2(String title) {
        for (Iterator<DownloadGroup> iterator = groupList.iterator(); iterator.hasNext();) {
            DownloadGroup g = iterator.next();
            if (g.getText() != null && g.getText().equals(title)) {
                return g;
            }
        }
        return null;
    }

    /**
     * After a delete: the removed items leave their groups, the removal list is emptied and the
     * list redraws.
     */
    public void oo() {
        // removeDownload alters only groupList, so the removal list can be walked while it runs;
        // the list is cleared only after every entry has been removed.
        for (Download download : willRemoveDownloadList) {
            removeDownload(download);
        }
        willRemoveDownloadList.clear();
        selectedCount = 0;
        notifyDataSetChanged();
    }

    public void resetSelectedCount() {
        selectedCount = 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int descendPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // Builds one child row, reusing the row view or inflating download_row_item, with colNum
        // weighted cells. Cell i of row r shows item r * colNum + i of the group: with colNum 3,
        // row 2 cell 1 shows item 7. Cells past the end of the group stay in the row but are
        // INVISIBLE, so the remaining cells keep their width.
        View view = null;
        if (convertView == null) {// 没有获取到converView时，重新构造
            LayoutInflater inflater = (LayoutInflater) downloadCF.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.download_row_item, null);
        } else {
            view = convertView;
        }

        // Background theme from preferences: values 1 to 4 pick a drawable, and any other value
        // leaves the background the reused row already had.
        int moshi = SharedPreferencesUtil.getChangeBackgound(downloadCF.getActivity());
        if (moshi == 1) {
            view.setBackgroundResource(R.drawable.down_load_bacground_item1);
        } else if (moshi == 2) {
            view.setBackgroundResource(R.drawable.down_load_bacground_item2);
        } else if (moshi == 3) {
            view.setBackgroundResource(R.drawable.down_load_bacground_item3);
        } else if (moshi == 4) {
            view.setBackgroundResource(R.drawable.down_load_bacground_item4);
        }

        LinearLayout rowLayout = (LinearLayout) view;
        for (int i = 0; i < colNum; ++i) {
            // getChildrenCount answers 1 for an empty list, so this row is still built, but the
            // loop stops before adding any cell.
            if (groupList.size() == 0) {// 未加在任何行，立即返回
                break;
            }
            if(groupPosition >= groupList.size()){
                break;
            }
            
            final int itemIndex = descendPosition * colNum + i;
            int maxNum = groupList.get(groupPosition).getList().size();

            // While deldel is set, every cell bound here broadcasts "asd" with selectedCount as
            // "a" and sizes as "b".
            if (deldel) {
                Intent intent = new Intent();
                intent.setAction("asd");
                intent.putExtra("a", selectedCount);
                intent.putExtra("b", sizes);
                VivaApplication.getInstance().sendBroadcast(intent);
            }
            LinearLayout layout = null;
            final ChildItemViewHolder holder;
            // 当行列表用满时，行格子不够了，需要重新构造，否则，从原来的格子获取
            if (rowLayout.getChildCount() > i) {
                // 从原来的格子获取
                layout = (LinearLayout) rowLayout.getChildAt(i);
                // Cells are reused by position in the row; the holder stored as the cell's tag at
                // inflation is read back here.
                holder = (ChildItemViewHolder) layout.getTag();
            } else {
                // A new cell gets zero width and weight 1 so colNum cells share the row equally;
                // its holder is stored as the tag for later reuse.
                holder = new ChildItemViewHolder();
                // 重新构造新格子View
                LayoutInflater inflater1 = (LayoutInflater) downloadCF.getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflater1.inflate(R.layout.download_item, null);
                holder.progress = (RoundProgress) layout.findViewById(R.id.download_item_cover_progress);
                holder.checkB = (CheckBox) layout.findViewById(R.id.download_item_checkbox);
                holder.imgViewCover = (ImageView) layout.findViewById(R.id.download_item_cover_img);
                holder.frameIndistinct = (CustomDownloadImg) layout
                        .findViewById(R.id.download_item_cover_imgIndistinct);
                holder.deee = (CustomDownloadImg) layout.findViewById(R.id.download_item_cover_deee);
                holder.itemTitle = (TextView) layout.findViewById(R.id.download_item_title);
                holder.itemDate = (TextView) layout.findViewById(R.id.download_item_date);
                holder.itemReadType = (ImageView) layout.findViewById(R.id.download_item_read_type);
                holder.itemCoverCol = (CustomDownloadImg) layout.findViewById(R.id.download_item_cover_col);
                holder.itemBackground = (ImageView) layout.findViewById(R.id.download_item_bacground);
                holder.itemCoverDeee = (CustomDownloadImg) layout.findViewById(R.id.download_item_cover_deee);
                holder.itemTop = (ImageView) layout.findViewById(R.id.download_item_top);
                holder.imgViewCovers = (ImageView) layout.findViewById(R.id.download_item_cover_img);
                LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                r.weight = 1;
                layout.setTag(holder);
                rowLayout.addView(layout, r);
            }

            // The index test skips the trailing cells of a short last row. With 7 items and colNum
            // 3, the third row holds indices 6, 7 and 8, so cells 7 and 8 are hidden.
            if (groupList.size() > 0 && itemIndex < groupList.get(groupPosition).getList().size()
                    && groupPosition < groupList.size()) {
                layout.setVisibility(View.VISIBLE);
                // 对格子进行赋值
                final Download download = groupList.get(groupPosition).getList()
                        .get(itemIndex);
                // A download whose group name is "0" is drawn as a bare cover: all overlays are
                // hidden and the cover gets the download_no_no background. imgViewCover and
                // imgViewCovers are found by the same id, so this listener goes on the same view
                // the other branch uses.
                if (download.getGroupName().equals("0")) {
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.checkB.setVisibility(View.INVISIBLE);
                    holder.frameIndistinct.setVisibility(View.INVISIBLE);
                    holder.itemTitle.setVisibility(View.INVISIBLE);
                    holder.itemDate.setVisibility(View.INVISIBLE);
                    holder.itemReadType.setVisibility(View.INVISIBLE);
                    holder.itemCoverCol.setVisibility(View.INVISIBLE);
                    holder.itemBackground.setVisibility(View.INVISIBLE);
                    holder.itemCoverDeee.setVisibility(View.INVISIBLE);
                    holder.itemTop.setVisibility(View.INVISIBLE);
                    holder.imgViewCovers.setBackgroundResource(R.drawable.download_no_no);
                    holder.imgViewCovers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击空封面时跳转到首页
                            SharedPreferences settings = downloadCF.getActivity().
                                    getSharedPreferences("isFromGuidanceExActivity", Context.MODE_PRIVATE);
                            // The preference defaults to true when it is missing, so the jump to
                            // TabHome happens unless the flag was stored as false.
                            Boolean isFirstStart = settings.getBoolean("isFromGuidanceExActivity", true);
                            if (isFirstStart) {
                                VivaApplication.config.toWhereIndexTag = 1;
                                TabHome.invoke(downloadCF.getActivity(), false, 2);
                            }
                        }
                    });
                } else {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.checkB.setVisibility(View.VISIBLE);
                    holder.frameIndistinct.setVisibility(View.VISIBLE);
                    holder.itemTitle.setVisibility(View.VISIBLE);
                    holder.itemDate.setVisibility(View.VISIBLE);
                    holder.itemReadType.setVisibility(View.VISIBLE);
                    holder.itemBackground.setVisibility(View.VISIBLE);
                    holder.itemTop.setVisibility(View.VISIBLE);
                    // The box first follows checkBoxVisibilety, then the checked-state branches
                    // below override its visibility.
                    holder.checkB.setVisibility(checkBoxVisibilety);
                    // The box never takes touches itself; its state changes only through the cover
                    // tap, the long press and binding.
                    holder.checkB.setClickable(false);
                    // The previous listener is removed before setChecked, so binding a recycled
                    // cell does not fire the old download's listener and alter the removal list.
                    holder.checkB.setOnCheckedChangeListener(null);
                    holder.checkB.setChecked(download.getCheckState());

                    // While quanxuan is 1, selectedCount becomes the number of magazine rows for
                    // the logged-in user whose type is not "22". This query runs again for every
                    // cell bound while that value holds.
                    if (quanxuan == 1) {
                        // 全选时
                        String userid = Login.getLoginId(VivaApplication.getAppContext())
                                + "";
                        Cursor cursor = VivaApplication.getAppContext().getContentResolver()
                                .query(VivaDBContract.MAGAZINE_URI, null,
                                        "user_id =? AND type !=?",
                                        new String[] { userid, "22" }, null);
                        selectedCount = cursor.getCount();
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (quanxuan == -1) {
                        // 取消时
                        selectedCount = 0;
                    }

                    if (download.getCheckState()) {
                        holder.checkB.setVisibility(View.VISIBLE);
                        holder.deee.setVisibility(View.VISIBLE);
                        holder.imgViewCover.setLongClickable(false);
                    } else {
                        holder.checkB.setVisibility(View.INVISIBLE);
                        holder.deee.setVisibility(View.INVISIBLE);
                        holder.imgViewCover.setLongClickable(true);
                    }

                    // Fires when setChecked changes the box after binding, from the cover tap or
                    // the long press. It keeps the removal list and the delete button state in
                    // line with the box, and the contains check prevents a second add.
                    holder.checkB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                holder.checkB.setVisibility(View.VISIBLE);
                                holder.deee.setVisibility(View.VISIBLE);
                                if (!willRemoveDownloadList.contains(download)) {
                                    willRemoveDownloadList.add(download);
                                }
                                holder.imgViewCover.setLongClickable(false);
                            } else {
                                holder.checkB.setVisibility(View.INVISIBLE);
                                holder.deee.setVisibility(View.INVISIBLE);
                                willRemoveDownloadList.remove(download);
                                holder.imgViewCover.setLongClickable(true);
                            }

                            if (willRemoveDownloadList.isEmpty()) {
                                // 设置删除按钮不可用
                                callBack.setDeleteTextColor(false);
                            } else {
                                // 设置删除按钮可用
                                callBack.setDeleteTextColor(true);
                            }
                        }
                    });

                    holder.imgViewCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting quanxuan to 2 stops the select-all and cancel effects from
                            // being applied again on later binds.
                            quanxuan = 2;
                            if (checkBoxVisibilety == View.INVISIBLE) {
                                // In selection mode a tap flips the box. setChecked runs the
                                // listener above, which already adds or removes the download, so
                                // the contains check below avoids adding it twice. selectedCount
                                // then moves by one and the new count is broadcast as "asd".
                                boolean isChecked = !holder.checkB.isChecked();
                                Log.d(TAG, "isChecked = " + isChecked);
                                holder.checkB.setChecked(isChecked);
                                download.setChecked(isChecked);

                                if (isChecked) {
                                    if (!willRemoveDownloadList.contains(download)) {
                                        willRemoveDownloadList.add(download);
                                    }
                                    holder.deee.setVisibility(View.VISIBLE);
                                    selectedCount++;
                                    holder.checkB.setVisibility(View.VISIBLE);
                                    Intent intent = new Intent();
                                    intent.setAction("asd");
                                    intent.putExtra("a", selectedCount);
                                    intent.putExtra("b", sizes);
                                    VivaApplication.getInstance().sendBroadcast(intent);
                                } else {
                                    willRemoveDownloadList.remove(download);
                                    holder.deee.setVisibility(View.INVISIBLE);
                                    selectedCount--;
                                    holder.checkB.setVisibility(View.INVISIBLE);

                                    Intent intent = new Intent();
                                    intent.setAction("asd");
                                    intent.putExtra("a", selectedCount);
                                    intent.putExtra("b", sizes);
                                    VivaApplication.getInstance().sendBroadcast(intent);
                                }

                                if (willRemoveDownloadList.isEmpty()) {
                                    // 设置删除按钮不可用
                                    callBack.setDeleteTextColor(false);
                                } else {
                                    // 设置删除按钮可用
                                    callBack.setDeleteTextColor(true);
                                }
                            } else {
                                // Outside selection mode the cover is disabled for 1000 ms, so a
                                // quick second tap is not acted on; the Handler is made in onClick
                                // on the main thread and re-enables it there.
                                holder.imgViewCover.setEnabled(false);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.imgViewCover.setEnabled(true);
                                    }
                                }, 1000);
                                // The status picks the action: 100 or 105 asks the fragment to
                                // stop, 102 or 104 asks it to start, and 103 opens the magazine
                                // through intoMag; other values do nothing.
                                switch (download.getStatus()) {
                                    case 100:
                                    case 105:
                                        downloadCF.clickRequestStopDownload(download, holder.progress);
                                        break;
                                    case 102:
                                    case 104:
                                        downloadCF.clickRequestStartDownload(download, holder.progress);
                                        break;
                                    case 103:
                                        intoMag(download);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });

                    holder.imgViewCover.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // In selection mode the long press is ignored.
                            if (checkBoxVisibilety == View.INVISIBLE) {
                                // 不处理
                                return true;
                            } else {
                                // Outside selection mode a long press starts a selection with this
                                // item: the count becomes 1, quanxuan becomes 5, "deleteee" is
                                // broadcast, and the item is added and checked. setChecked also
                                // runs the box listener, which finds the item already in the list.
                                selectedCount = 1;
                                quanxuan = 5;
                                Intent intent = new Intent();
                                intent.setAction("deleteee");
                                VivaApplication.getInstance().sendBroadcast(intent);
                                willRemoveDownloadList.add(download);
                                download.setChecked(true);
                                holder.checkB.setChecked(true);
                            }
                            // Returning true consumes the press, so the click listener does not
                            // also run when the finger lifts.
                            return true;
                        }
                    });

                    // 处理封面显示问题
                    holder.imgViewCover.setDrawingCacheEnabled(true);
                    // The drawing cache is enabled only to test whether the cover has drawn
                    // content. The image is cleared and reloaded through Glide when the cell was
                    // last bound to another magazine id, which the progress view tracks, or when
                    // nothing is cached; a cover already shown is not fetched again.
                    if (!holder.progress.getMagId().equals(download.getMagItem().getId())
                            || holder.imgViewCover.getDrawingCache() == null) {
                        holder.imgViewCover.setImageBitmap(null);
                        GlideUtil.loadImage(VivaApplication.getAppContext(), download.getMagItem()
                                .getImg(), 0.1f, 0, holder.imgViewCover, null);

                        Log.d(TAG, "download getImg  =" + download.getMagItem().getImg() + "----"
                                + download.getMagItem().getVmagtype());
                    }
                    holder.imgViewCover.setDrawingCacheEnabled(false);

                    // Recording the id here is what the test above compares against on the next
                    // bind. The max and progress are the download's sizes cast to int.
                    holder.progress.setMagId(download.getMagItem().getId());
                    holder.progress.setMax((int) download.getFilesize());
                    holder.progress.setProgress((int) download.getDownloadSize());

                    String itemTitle = "";
                    String itemDate = "";
                    // For vmagtype 3 the caption is the title and the brand name is the second
                    // line; for every other type the two swap.
                    if (download.getMagItem().getVmagtype() == 3) {
                        itemTitle = download.getMagItem().getCatpion();
                        itemDate = download.getMagItem().getBrandname();
                    } else {
                        itemTitle = download.getMagItem().getBrandname();
                        itemDate = download.getMagItem().getCatpion();
                    }
                    holder.itemTitle.setText(itemTitle);
                    holder.itemDate.setText(itemDate);
                    Log.d(TAG, "getDownloadTime =  " + download.getLastReadTime());
                    // itemReadType was made visible earlier in this bind, so this leaves the badge
                    // only on items never read.
                    if (download.getLastReadTime() > 0) {// 已读时隐藏角标

                        holder.itemReadType.setVisibility(View.GONE);
                    }
                    if (holder.checkB.getVisibility() == View.GONE && download.getLastReadTime() <= 0) {

                        holder.itemReadType.setVisibility(View.VISIBLE);
                    } else if (holder.checkB.getVisibility() == View.VISIBLE) {
                        download.getLastReadTime();
                    }
                    if (download.getCheckState()) {// 执行勾选操作
                        holder.checkB.setChecked(true);
                        holder.deee.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkB.setChecked(false);
                        holder.deee.setVisibility(View.INVISIBLE);
                    }
                    // Membership in the removal list overrides getCheckState, and the download's
                    // flag is rewritten to match. A download flagged checked but absent from the
                    // list therefore shows unchecked.
                    if (willRemoveDownloadList.contains(download)) {
                        download.setChecked(true);
                        holder.checkB.setChecked(true);
                        holder.checkB.setVisibility(View.VISIBLE);
                        holder.deee.setVisibility(View.VISIBLE);
                    } else {
                        download.setChecked(false);
                        holder.checkB.setChecked(false);
                        holder.checkB.setVisibility(View.INVISIBLE);
                        holder.deee.setVisibility(View.INVISIBLE);
                    }

                    // Only quanxuan == 1 overrides the list, forcing every bound cell checked.
                    if (quanxuan == 1) {
                        download.setChecked(true);
                        holder.checkB.setChecked(true);
                        holder.checkB.setVisibility(View.VISIBLE);
                        holder.deee.setVisibility(View.VISIBLE);
                    }

                    // 对ItemView特殊处理，处理没有下载完成的情况
                    modifyItemView(download, layout);
                }
            } else {
                layout.setVisibility(View.INVISIBLE);
            }
        }

        return rowLayout;
    }

    /**
     * Returns the row count for a group, rounding up: 7 items with colNum 3 give 7 / 3 = 2, plus 1
     * for the remainder, so 3 rows. An empty groupList or an out-of-range position still answers
     * 1, and a negative position answers 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < 0) {
            return 0;
        }
        if (groupList.size() == 0) {
            return 1;
        }
        if (groupPosition >= groupList.size()) {
            return 1;
        }
        int maxNum = groupList.get(groupPosition).getList().size();
        // sizes is the item count of all groups, whichever group is asked and however often. It is
        // sent as extra "b" with every "asd" broadcast.
        sizes = 0;
        for (DownloadGroup group : groupList) {
            sizes = group.getList().size() + sizes;
        }

        int parentNum = maxNum / colNum;
        int leaveNum = maxNum % colNum;
        if (leaveNum > 0) {
            parentNum++;
        }
        return parentNum;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside groupList.
        return groupList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are spaced 10000 apart so that getChildId can add a row offset to them.
        return groupPosition * 10000;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, and groups are rebuilt by the reset methods, so they are not
        // reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Binds a group header: the theme is applied as a background color with the same 1 to 4
        // mapping as the rows, and an empty list or an out-of-range position returns the bare
        // layout.
        RelativeLayout layout = null;
        if (convertView == null) {// 没有获取到converView时，重新构造
            LayoutInflater inflater = (LayoutInflater) downloadCF.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // 重新构造View
            layout = (RelativeLayout) inflater.inflate(R.layout.download_group_item, null);
        } else {
            layout = (RelativeLayout) convertView;
        }
        int moshi = SharedPreferencesUtil.getChangeBackgound(downloadCF.getActivity());
        if (moshi == 1) {
            layout.setBackgroundColor(downloadCF.getActivity().getResources()
                    .getColor(R.color.down_load_bacground_color1));
        } else if (moshi == 2) {
            layout.setBackgroundColor(downloadCF.getActivity().getResources()
                    .getColor(R.color.down_load_bacground_color2));
        } else if (moshi == 3) {
            layout.setBackgroundColor(downloadCF.getActivity().getResources()
                    .getColor(R.color.down_load_bacground_color3));
        } else if (moshi == 4) {
            layout.setBackgroundColor(downloadCF.getActivity().getResources()
                    .getColor(R.color.down_load_bacground_color4));
        }

        if (groupList.size() == 0) {
            return layout;
        }

        if(groupPosition >= groupList.size()){
            return layout;
        }
        
        // 获取组
        DownloadGroup group = groupList.get(groupPosition);

        TextView textGroup = (TextView) layout.findViewById(R.id.download_group_item_text);
        // Setting the padding on every bind matters because header views are reused: the first
        // group gets 50 px of top padding and every other group 100 px.
        if (groupPosition == 0) {
            textGroup.setPadding(0, 50, 0, 10);
        } else {
            textGroup.setPadding(0, 100, 0, 10);
        }
        if (group.getTextGrupName().equals("0")) {
            textGroup.setVisibility(View.INVISIBLE);
        } else {
            textGroup.setVisibility(View.VISIBLE);
            textGroup.setText(group.getTextName());
        }

        // 杂志数不超过1时隐藏组标题
        Cursor cursor = VivaApplication
                .getAppContext()
                .getContentResolver()
                .query(VivaDBContract.MAGAZINE_URI,
                        null,
                        null,
                        null,
                        null);
        // The count covers every row of MAGAZINE_URI, with no user filter, and the query runs on
        // each group bind; it overrides the visibility chosen above.
        if(cursor.getCount()<=1){
            textGroup.setVisibility(View.INVISIBLE);
        }
        cursor.close();

        return layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are never selected through the list; taps are handled by the cover listeners inside
        // each cell.
        return false;
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // Returns 2 when childPosition is the group's last row, 0 for the header position -1 of a
        // collapsed group, and 1 otherwise. For a group of 7 items, row 2 gives 2 and rows 0 and 1
        // give 1.
        int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !exView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // Always 0, and onHeadViewClick ignores header clicks.
        return 0;
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {

    }

    @Override
    public void configureTreeHeader(View headerView, int groupPosition, int childPosition, int alpha) {
        // The header shows getTextGrupName, while getGroupView shows getTextName; ArrayList.get
        // throws for a position outside groupList.
        DownloadGroup group = groupList.get(groupPosition);
        TextView groupNameTv = (TextView) headerView.findViewById(R.id.download_group_item_text);
        groupNameTv.setText(group.getTextGrupName());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group 2, row 3 gives 20000 + 3 + 1 = 20004; child ids within and across groups stay
        // distinct while every group has fewer than 10000 rows.
        return groupPosition * 10000 + childPosition + 1;
    }

    /**
     * Caches the views of one cover cell and is stored as the cell's tag. deee and itemCoverDeee
     * are found by one id, as are imgViewCover and imgViewCovers, so each pair refers to the same
     * view.
     */
    private class ChildItemViewHolder {
        public ImageView itemReadType;
        public CustomDownloadImg itemCoverCol;
        public RoundProgress progress;
        public CustomDownloadImg frameIndistinct;
        public CustomDownloadImg deee;
        public CustomDownloadImg itemCoverDeee;
        public TextView itemTitle;
        public TextView itemDate;
        public CheckBox checkB;
        public ImageView imgViewCover;
        public ImageView itemBackground;
        public ImageView itemTop;
        public ImageView imgViewCovers;
    }

    /**
     * 对ItemView特殊处理，处理没有下载完成的情况.
     * 
     * @param download 需要特殊处理的下载项
     * @param layout 需要处理的ItemView
     */
    public void modifyItemView(Download download, LinearLayout layout) {
        // Each call first shows the progress ring and the frameIndistinct overlay and hides the
        // text progress, so a reused cell starts from the same state before the status adjusts it.
        CustomDownloadImg frameIndistinct = (CustomDownloadImg) layout
                .findViewById(R.id.download_item_cover_imgIndistinct);
        // 进度条
        RoundProgress progress = (RoundProgress) layout.findViewById(R.id.download_item_cover_progress);
        progress.setVisibility(View.VISIBLE);
        frameIndistinct.setVisibility(View.VISIBLE);
        progress.hideTextProgress();
        layout.invalidate();
        // 设置各种状态
        switch (download.getStatus()) {
            // 100 shows numeric progress against the file size. 102, 104 and 105 show the
            // download_stop, download_failed and download_waiting strings. 103 hides both overlays
            // so the bare cover shows, and other statuses keep the defaults set above.
            case 100:
                progress.showTextProgress();
                progress.setTextStatus(null);
                progress.setMax((int) download.getFilesize());
                progress.setProgress((int) download.getDownloadSize());
                break;
            case 102:
                progress.setTextStatus(downloadCF.getString(R.string.download_stop));
                break;
            case 103:
                progress.setVisibility(View.INVISIBLE);
                frameIndistinct.setVisibility(View.INVISIBLE);
                break;
            case 104:
                progress.setTextStatus(downloadCF.getString(R.string.download_failed));
                break;
            case 105:
                progress.setTextStatus(downloadCF.getString(R.string.download_waiting));
                break;
            default:
                break;
        }
    }

    /**
     * 下载完成后跳转页面.
     * 
     * @param download 下载项
     */
    public void intoMag(Download download) {
        // For vmagtype 0, 1 or 2, reads the bookmark saved for the logged-in user and this
        // magazine. A page above 1 shows a dialog: its right button opens the player at that page
        // and its left button at page 0. Otherwise the player opens at page 0. Each path that
        // opens the player then calls setReadType.
        switch (download.getMagItem().getVmagtype()) {
            case 0:
            case 1:
            case 2:
                // 获取当前使用用户
                UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(downloadCF.getActivity()));
                // pageNum is final because the dialog listener captures it.
                final int pageNum;
                // 从sharedPreference中获取书签
                pageNum = SharedPreferencesUtil.getBookmark(downloadCF.getActivity(), userInfo.getId(), download.getMagItem().getId());
                if (pageNum > 1) {
                    // 弹出提示是否继续阅读
                    AlertDialogFragment.newInstance().showView(downloadCF.getFragmentManager(),
                            downloadCF.getString(R.string.download_is_continue_read),
                            downloadCF.getString(R.string.cancel),downloadCF.getString(R.string.confirm),
                            new AlertDialogFragment.OnButtonListener() {

                                @Override
                                public void onClickRight() {
                                    VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(),
                                            download.getDestMagUri(), pageNum);

                                    setReadType(download);

                                }

                                @Override
                                public void onClickLeft(String str) {
                                    VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(),
                                            download.getDestMagUri(), 0);

                                    setReadType(download);                                
                                }
                            });
                } else {
                    VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(),
                            download.getDestMagUri(), 0);

                    setReadType(download);
                }

                break;
            case 3:
                download.getDestMagUri();
                break;
            default:
                break;
        }
    }

    public void setReadType(Download download) {
        // Stamps the current time as lastReadTime and hands the download to postUpdateDownload; a
        // later resetDownloadGroup would then place it in "已读".
        download.setLastReadTime(System.currentTimeMillis());
        DAOFactory.getDownloadDAO().postUpdateDownload(download);
        // With order preference 1, the fragment's aaTime does the refresh. Otherwise the adapter
        // redraws and installs a group click listener that returns true, so tapping a header no
        // longer expands or collapses it; it then asks the fragment to expand the groups.
        if (SharedPreferencesUtil.getOrder(downloadCF.getActivity()) == 1) {
            downloadCF.aaTime();
        } else {
            this.notifyDataSetChanged();
            downloadCF.downloadList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                        int groupPosition, long id) {
                    return true;
                }
            });
            downloadCF.expandGroup();
        }
    }

    /**
     * 显示隐藏checkbox.
     * 
     * @param visibilety 隐藏
     */
    public void setVisibilityCheckBox(int visibilety) {
        // Switches the mode and empties the removal list before redrawing; deldel follows whether
        // the new value is View.INVISIBLE.
        checkBoxVisibilety = visibilety;
        // 先清除已选模块
        willRemoveDownloadList.clear();
        this.notifyDataSetChanged();
        if (visibilety == View.INVISIBLE)
            deldel = true;
        else
            deldel = false;
    }

    public void setVisibilityCheckBox2(int visibilety) {
        // Like setVisibilityCheckBox, but it keeps the removal list and sets selectedCount to 1,
        // the same count a long press sets.
        selectedCount = 1;
        checkBoxVisibilety = visibilety;
        this.notifyDataSetChanged();
        if (visibilety == View.INVISIBLE)
            deldel = true;
        else
            deldel = false;
    }

    public void clickButtonCancel() {
        // Unchecks every download, empties the removal list and sets quanxuan to -1, which zeroes
        // selectedCount again on each bind until a tap changes it. The broadcast reports 0
        // selected out of sizes.
        selectedCount = 0;
        for (int i = 0; i < groupList.size(); i++) {
            DownloadGroup downloadGroup = groupList.get(i);
            for (int j = 0; j < downloadGroup.getList().size(); j++) {
                Download download = downloadGroup.getList().get(j);
                download.setChecked(false);
            }
        }
        willRemoveDownloadList.clear();
        quanxuan = -1;
        deldel = false;
        Intent intent = new Intent();
        intent.setAction("asd");
        intent.putExtra("a", 0);
        intent.putExtra("b", sizes);
        VivaApplication.getInstance().sendBroadcast(intent);
        notifyDataSetChanged();
    }

    public void clickButtonOk() {
        // Checks every download shown, sets quanxuan to 1 and deldel to true, and adds every
        // download returned by getAllDownload to the removal list. On the redraw, each bound cell
        // is forced checked and selectedCount is replaced by the database count.
        List<Download> downloads;
        for (DownloadGroup downloadGroup : groupList) {
            downloads = downloadGroup.getList();
            // 对每个下载项分别处理
            for (Download download : downloads) {
                download.setChecked(true);
            }
        }
        quanxuan = 1;
        deldel = true;
        willRemoveDownloadList.addAll(DAOFactory.getDownloadDAO().getAllDownload());
        notifyDataSetChanged();
    }
}
