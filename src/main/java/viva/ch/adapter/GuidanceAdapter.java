/*
 * Drives an expandable list of recommended subscription sets. Each group is one set with a header.
 * Each child row lays out up to three of the set's subscriptions side by side, in one of two row
 * layouts chosen by the first subscription's type. Tapping a cell subscribes or unsubscribes
 * through the user object held by VivaApplication, updates that cell's checkbox and subscriber
 * count, and posts pingback events. After every tap, and on nodifyAdapter, calSubCount recounts
 * the user's subscriptions and switches visibility between the two caller-supplied views.
 */
package viva.ch.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionSet;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.widget.ToastUtils;

/**
 * <p>Description: 发现页引导的adapter</p>
 */
public class GuidanceAdapter extends BaseExpandableListAdapter {

    /**
     * Groups shown by the list, one per subscription set. nodifyAdapter replaces it wholesale, so
     * the list passed to the constructor is no longer read after that call.
     */
    private ArrayList<SubscriptionSet> recommends;
    private Activity context;
    /**
     * Screen width in pixels, read once at construction; imageInit sizes every logo as a fraction
     * of it.
     */
    private int width;
    /**
     * Views owned by the caller whose visibility calSubCount switches; after each count exactly
     * one of the two is visible.
     */
    private RelativeLayout guidance_at_least;
    private LinearLayout guidance_tohome;
    /**
     * Passed to the user's subscribe call on each tap and used nowhere else in this adapter.
     */
    private FragmentManager fragmentManager;

    public GuidanceAdapter(Activity context, ArrayList<SubscriptionSet> recommends, RelativeLayout guidance_at_least, LinearLayout guidance_tohome, FragmentManager fragmentManager) {
        this.context = context;
        this.recommends = recommends;
        this.guidance_at_least = guidance_at_least;
        this.guidance_tohome = guidance_tohome;
        this.fragmentManager = fragmentManager;
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reloads the groups from the children of the user's first subscription set, so that set must
     * exist and its children are read as SubscriptionSet groups. It then refreshes the two prompt
     * views before telling the list to rebind.
     */
    public void nodifyAdapter() {
        recommends = (ArrayList<SubscriptionSet>) VivaApplication.getUser(context)
                .getSubscriptionSet().get(0).getChildren();
        calSubCount();
        notifyDataSetChanged();
    }

    /**
     * Number of rows a group needs at three subscriptions per row, which is the ceiling of count /
     * 3. For example, 7 children give 2 full rows plus 1 for the leftover, so 3; 6 give exactly 2;
     * 0 give 0. The templates index getChildren() from row * 3, so this count must agree with that
     * list's size.
     */
    private int calChildCount(int groupPosition) {
        int count = recommends.get(groupPosition).getChildCount();
        int mod = count % 3;
        if (mod == 0) {
            return count / 3;
        } else {
            return (count / 3) + 1;
        }
    }

    /**
     * Shows guidance_tohome once four or more matching subscriptions exist, and guidance_at_least
     * otherwise; three matching entries keep guidance_at_least visible. INVISIBLE rather than GONE
     * keeps both views' space, so switching does not shift the surrounding layout.
     */
    public void calSubCount() {
        int count = 0;
        // 只统计类型为 1、8、10 的订阅
        for (Subscription sub : VivaApplication.getUser(context).getmSubScription()) {
            if (sub.getType() == 1
                    || sub.getType() == 8
                    || sub.getType() == 10) {
                count++;
            }
        }
        if (count >= 4) {
            guidance_at_least.setVisibility(View.INVISIBLE);
            guidance_tohome.setVisibility(View.VISIBLE);
        } else {
            guidance_at_least.setVisibility(View.VISIBLE);
            guidance_tohome.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the click handler for one cell. groupposition is the group index and childposition is
     * the subscription's index inside that group's children, not the row index; both only feed
     * pingback extras. The Subscription object itself is mutated, so its new state survives
     * rebinding of recycled rows.
     */
    private View.OnClickListener getOnClickListener(final Subscription s, final CheckBox c, final int groupposition, final int childposition) {
        return new View.OnClickListener() {
            // 点击订阅或取消订阅
            @Override
            public void onClick(View v) {
                // An already subscribed item is unsubscribed. A result of 1 means success, and any
                // other result takes the failure branch.
                if (s.isIssubscribed()) {
                    int res = VivaApplication.getUser(context).unSubscribeGuidance(s, context);
                    if (res == 1) { // 取消订阅成功
                        c.setChecked(false);
                        // Keeps the displayed subscriber count in step with the change without
                        // reloading the data.
                        s.setSubcount(s.getSubcount() - 1);
                        // Only type 1 subscriptions send this extra event, carrying the
                        // group_child position and the id_type pair.
                        if (s.getType() == 1) {
                            PingBackBean ping = new PingBackBean("011000002", "", "01100", "");
                            PingBackExtra ex = new PingBackExtra();
                            ex.setMap("e45", groupposition + "_" + childposition);
                            ex.setMap("e48", s.getId() + "_" + s.getType());
                            ex.setMap("e44", s.getName());
                            ping.setJsonBeanExtra(ex);
                            PingBackUtil.JsonToString(ping, context);
                        }
                        // Sent after every successful unsubscribe. Its extras are filled only for
                        // types 1 and 10, so other types post it with an empty extra; e51 is "0"
                        // here and "1" in the subscribe branch.
                        PingBackBean ping = new PingBackBean("00021008", "", "", "");
                        PingBackExtra ex = new PingBackExtra();
                        if (s.getType() == 1
                        		|| s.getType() == 10) {
                            ex.setMap("e53", String.valueOf(s.getId()));
                            ex.setMap("e44", s.getName());
                            ex.setMap("e61", "0");
                            ex.setMap("e66", "" + s.getType());
                            ex.setMap("e51", "0");
                        }
                        ping.setJsonBeanExtra(ex);
                        PingBackUtil.JsonToString(ping, context);
                    } else { // 取消失败，按钮选择

                        // On failure the checkbox is set back to checked to match the item, which
                        // is still subscribed.
                        c.setChecked(true);
                    }
                    // Recounts after either outcome so the prompt views follow the user's current
                    // subscriptions.
                    calSubCount();
                    // Returning here keeps the subscribe path below from running on the item that
                    // was just handled.
                    return;
                }
                // Result codes: 1 is success, 2 is failure with a toast, 3 is failure without one.
                // Any other value leaves the checkbox and count untouched.
                int res = VivaApplication.getUser(context).subscribe(s, context, fragmentManager);
                switch (res) {
                    case 1:
                        c.setChecked(true);
                        s.setSubcount(s.getSubcount() + 1);
                        if (s.getType() == 1) {
                            PingBackBean ping = new PingBackBean("011000001", "", "01100", "");
                            PingBackExtra ex = new PingBackExtra();
                            ex.setMap("e45", groupposition + "_" + childposition);
                            ex.setMap("e48", s.getId() + "_" + s.getType());
                            ex.setMap("e44", s.getName());
                            ping.setJsonBeanExtra(ex);
                            PingBackUtil.JsonToString(ping, context);
                        }
                        PingBackBean ping = new PingBackBean("00021008", "", "", "");
                        PingBackExtra ex = new PingBackExtra();
                        if (s.getType() == 1
                        		|| s.getType() == 10) {
                            ex.setMap("e53", String.valueOf(s.getId()));
                            ex.setMap("e44", s.getName());
                            ex.setMap("e61", "0");
                            ex.setMap("e66", "" + s.getType());
                            ex.setMap("e51", "1");
                        }
                        ping.setJsonBeanExtra(ex);
                        PingBackUtil.JsonToString(ping, context);
                        break;
                    case 2: // 订阅失败提示
                        ToastUtils.instance().showTextToast(R.string.sub_fail);
                        c.setChecked(false);
                        break;
                    case 3:
                        c.setChecked(false);
                        break;
                }
                // Runs for every result code, including any the switch ignores.
                calSubCount();
            }
        };
    }

    /**
     * View holder for one child row: three cells, each with a clickable container, image, title,
     * description and checkbox. getTemplate01 fills titles and descriptions but no images, while
     * getTemplate02 fills images and titles but no descriptions.
     */
    class Item {

        ImageView left_image;
        TextView left_title;
        TextView left_desc;
        CheckBox left_check;
        RelativeLayout left;

        ImageView middle_image;
        TextView middle_title;
        TextView middle_desc;
        CheckBox middle_check;
        RelativeLayout middle;

        ImageView right_image;
        TextView right_title;
        TextView right_desc;
        CheckBox right_check;
        RelativeLayout right;
    }

    @Override
    public int getGroupCount() {
        return recommends.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return calChildCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Holder for a group header's title and subtitle, kept in the header view's tag.
     */
    class GroupTitle {

        TextView title;
        TextView desc;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupTitle g;
        if (convertView == null) {
            g = new GroupTitle();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_discover_official_group_title, null);
            g.title = (TextView) convertView.findViewById(R.id.discover_official_group_title);
            g.desc = (TextView) convertView.findViewById(R.id.discover_official_group_desc);
            convertView.setTag(g);
        } else {
            g = (GroupTitle) convertView.getTag();
        }

        g.title.setText(recommends.get(groupPosition).getName());
        // The set's id picks a fixed subtitle: 1 is Hobby, 8 is Celebrity, 2 is Magazine. Any
        // other id sets nothing, so a recycled header keeps the subtitle it last showed.
        int type = recommends.get(groupPosition).getId();
        if (type == 1) {
            g.desc.setText("Hobby");
        } else if (type == 8) {
            g.desc.setText("Celebrity");
        } else if (type == 2) {
            g.desc.setText("Magazine");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The first subscription's type decides the layout for every row of the group: type 1 uses
        // the text template and any other type uses the logo template. The group must therefore
        // have at least one child.
        if (((Subscription) recommends.get(groupPosition).getChildren().get(0)).getType() == 1) {
            return getTemplate01(groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            return getTemplate02(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }

    /**
     * 如果是兴趣的模板
     */
    @SuppressWarnings("unchecked")
    private View getTemplate01(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ArrayList<?> childOptions = recommends.get(groupPosition).getChildren();
        final Item d;
        // Reuses only a view inflated from this template's layout, checked by its root id, because
        // the list may hand back a row that getTemplate02 built for another group.
        if (convertView != null && convertView.getId() == R.id.guidance_item01) {
            d = (Item) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_guidance_item01, null);
            d = new Item();
            itemInit(d, convertView);
            convertView.setTag(d);
        }

        // Row p covers children 3p, 3p+1 and 3p+2. The left index always exists, because
        // calChildCount only creates a row when at least one child remains.
        int child1 = (childPosition * 3);
        d.left_title.setText(((Subscription) childOptions.get(child1)).getName());
        
        
        d.left_desc.setText(((Subscription) childOptions.get(child1)).getDesc());

        // The listener is rebuilt on every bind so that a recycled cell acts on the subscription
        // it now shows.
        d.left.setOnClickListener(getOnClickListener((Subscription) childOptions.get(child1), d.left_check, groupPosition, child1));
        if (((Subscription) childOptions.get(child1)).isIssubscribed()) {
            d.left_check.setChecked(true);
        } else {
            d.left_check.setChecked(false);
        }

        int child2 = (childPosition * 3) + 1;
        // With 7 children, row 2 has left = 6 while middle (7) and right (8) are out of range.
        // Those two cells become INVISIBLE, which keeps the left cell's width and position.
        if (child2 < childOptions.size()) {
            d.middle.setVisibility(View.VISIBLE);
            // Middle and right titles and descriptions are trimmed; the left ones are not.
            d.middle_title.setText(((Subscription) childOptions.get(child2)).getName().trim());
            d.middle_desc.setText(((Subscription) childOptions.get(child2)).getDesc().trim());

            d.middle.setOnClickListener(getOnClickListener((Subscription) childOptions.get(child2), d.middle_check, groupPosition, child2));
            if (((Subscription) childOptions.get(child2)).isIssubscribed()) {
                d.middle_check.setChecked(true);
            } else {
                d.middle_check.setChecked(false);
            }
        } else {
            d.middle.setVisibility(View.INVISIBLE);
        }

        int child3 = (childPosition * 3) + 2;
        if (child3 < childOptions.size()) {// 还有第三个
            d.right.setVisibility(View.VISIBLE);
            d.right_title.setText(((Subscription) childOptions.get(child3)).getName().trim());
            d.right_desc.setText(((Subscription) childOptions.get(child3)).getDesc().trim());
            
            
            d.right.setOnClickListener(getOnClickListener((Subscription) childOptions.get(child3), d.right_check, groupPosition, child3));
            
            
            if (((Subscription) childOptions.get(child3)).isIssubscribed()) {
                d.right_check.setChecked(true);
            } else {
                d.right_check.setChecked(false);
            }
        } else {
            d.right.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * 如果是名人和杂志推荐
     */
    
    @SuppressWarnings("unchecked")
    private View getTemplate02(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ArrayList<?> childOptions = recommends.get(groupPosition).getChildren();
        final Item d;
        View view;

        // Same reuse rule as getTemplate01, keyed on this layout's root id.
        if (convertView != null && convertView.getId() == R.id.guidance_item02) {
            d = (Item) convertView.getTag();
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_guidance_item02, null);
            d = new Item();
            itemInit(d, view);
            view.setTag(d);
        }
        // 确定图片的大小问题
        imageInit(((Subscription) childOptions.get(0)).getType(), d.left_image);
        imageInit(((Subscription) childOptions.get(0)).getType(), d.middle_image);
        imageInit(((Subscription) childOptions.get(0)).getType(), d.right_image);

        int child1 = (childPosition * 3);
        // Logos are loaded again on each bind. A hidden middle or right cell keeps its previous
        // image but is not visible.
        GlideUtil.loadImage(context, ((Subscription) childOptions.get(child1)).getLogo(), 0.1f, 0, d.left_image, null);
        d.left_title.setText(((Subscription) childOptions.get(child1)).getName());
        
        
        d.left.setOnClickListener(getOnClickListener((Subscription) childOptions.get(child1), d.left_check, groupPosition, child1));
        if (((Subscription) childOptions.get(child1)).isIssubscribed()) {
            d.left_check.setChecked(true);
        } else {
            d.left_check.setChecked(false);
        }

        int child2 = (childPosition * 3) + 1;
        if (child2 < childOptions.size()) {
            d.middle.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(context, ((Subscription) childOptions.get(child2)).getLogo(), 0.1f, 0, d.middle_image, null);
            d.middle_title.setText(((Subscription) childOptions.get(child2)).getName());
            d.middle.setOnClickListener(getOnClickListener((Subscription) childOptions.get(child2), d.middle_check, groupPosition, child2));
            if (((Subscription) childOptions.get(child2)).isIssubscribed()) {
                d.middle_check.setChecked(true);
            } else {
                d.middle_check.setChecked(false);
            }
        } else {
            d.middle.setVisibility(View.INVISIBLE);
        }

        int child3 = (childPosition * 3) + 2;
        if (child3 < childOptions.size()) {// 还有第三个
            d.right.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(context, ((Subscription) childOptions.get(child3)).getLogo(), 0.1f, 0, d.right_image, null);
            d.right_title.setText(((Subscription) childOptions.get(child3)).getName());
            d.right.setOnClickListener(getOnClickListener((Subscription) childOptions.get(child3), d.right_check, groupPosition, child3));
            if (((Subscription) childOptions.get(child3)).isIssubscribed()) {
                d.right_check.setChecked(true);
            } else {
                d.right_check.setChecked(false);
            }
        } else {
            d.right.setVisibility(View.INVISIBLE);
        }
        return view;

    }

    /**
     * Sets the logo width to 14% of the screen width. Type 2 gets a frame 1.33 times taller than
     * wide, and every other type a square. On a 1080 px screen that is 151 px wide (151.2
     * truncated), and 200 px high for type 2 (1.33 × 151 = 200.83, truncated). The existing layout
     * params are edited in place, so the image must already have params from inflation.
     */
    private void imageInit(int type, ImageView image) {
        if (type == 2) {
            ViewGroup.LayoutParams p = image.getLayoutParams();
            p.width = (int) (0.14 * width);
            p.height = (int) (1.33 * p.width);
            image.setLayoutParams(p);
        } else {
            ViewGroup.LayoutParams p = image.getLayoutParams();
            p.width = (int) (0.14 * width);
            p.height = p.width;
            image.setLayoutParams(p);
        }
    }

    /**
     * Looks up the fifteen views of the three cells once per inflated row, so rebinding a recycled
     * row skips findViewById. Both row layouts are read with the same ids.
     */
    private void itemInit(Item d, View view) {
        d.left = (RelativeLayout) view.findViewById(R.id.guidance_left);
        d.left_image = (ImageView) view.findViewById(R.id.guidance_left_image);
        d.left_title = (TextView) view.findViewById(R.id.guidance_left_title);
        d.left_check = (CheckBox) view.findViewById(R.id.guidance_left_check);
        d.left_desc = (TextView) view.findViewById(R.id.guidance_left_desc);

        d.middle = (RelativeLayout) view.findViewById(R.id.guidance_middle);
        d.middle_image = (ImageView) view.findViewById(R.id.guidance_middle_image);
        d.middle_title = (TextView) view.findViewById(R.id.guidance_middle_title);
        d.middle_check = (CheckBox) view.findViewById(R.id.guidance_middle_check);
        d.middle_desc = (TextView) view.findViewById(R.id.guidance_middle_desc);

        d.right = (RelativeLayout) view.findViewById(R.id.guidance_right);
        d.right_image = (ImageView) view.findViewById(R.id.guidance_right_image);
        d.right_title = (TextView) view.findViewById(R.id.guidance_right_title);
        d.right_check = (CheckBox) view.findViewById(R.id.guidance_right_check);
        d.right_desc = (TextView) view.findViewById(R.id.guidance_right_desc);
    }

    /**
     * Rows are not selectable as a whole; taps are handled by the per-cell click listeners set
     * during binding.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
