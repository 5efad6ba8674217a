/*
 * Banner block that loads a TopicBlock into a gallery with a title and a dot indicator. getData
 * copies the block's items, sizes the indicator, and sets a BannerAdapter and a selection
 * listener. With more than one item it starts in the middle of a near-endless position range, and
 * positions map to items by modulo. Each selection updates the indicator dot and the title. An
 * item with ad data is shown as an ad view, and any other as a cropped image loaded with
 * GlideUtil. The other getData overloads do nothing.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.view.AdFocusView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;

/**
 * 轮播图模板（101、201）：一个 TopicBlock 的各项轮播显示，下方为标题与页码点。
 * 多于一张时循环：画廊的位置对条数取模得到条目。
 */
@SuppressWarnings("deprecation")
public class Template101View extends RelativeLayout implements TopicFragmentData {

    private TipGallery gallery;
    private MagPageView indicator;
    private TextView title;
    /**
     * This view's own copy of the block's items; the adapter and the selection listener both read
     * it.
     */
    private final ArrayList<TopicItem> items = new ArrayList<TopicItem>();

    public Template101View(Context context) {
        super(context);
    }

    public Template101View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the child lookups are skipped.
        if (isInEditMode()) {
            return;
        }
        gallery = (TipGallery) findViewById(R.id.template101_gallery);
        indicator = (MagPageView) findViewById(R.id.template101_indicator);
        title = (TextView) findViewById(R.id.template101_title);
    }

    public TipGallery getTipGallery() {
        return gallery;
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        // Any other data type is ignored, and the view keeps its previous content.
        if (!(data instanceof TopicBlock)) {
            return;
        }
        TopicBlock block = (TopicBlock) data;
        // Cleared before refilling so a reused view drops the previous block's items; a null item
        // list leaves it empty.
        items.clear();
        if (block.getTopicItems() != null) {
            items.addAll(block.getTopicItems());
        }
        indicator.setCount(items.size());
        // INVISIBLE keeps the indicator's space when there are zero or one items.
        indicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        gallery.setAdapter(new BannerAdapter());
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (items.isEmpty()) {
                    return;
                }
                // With 4 items, position 1073741821 maps to item 1.
                int index = position % items.size();
                indicator.setSelected(index);
                title.setText(items.get(index).getTitle());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (items.size() > 1) {
            // 从中间的第一张开始，两边都能滑
            int middle = Integer.MAX_VALUE / 2;
            // middle is 1073741823, and subtracting middle mod the count lands on a multiple of
            // the count, so the first item shows: with 4 items the start is 1073741820.
            gallery.setSelection(middle - middle % items.size());
        } else if (!items.isEmpty()) {
            // A single item gets its title here; zero items leave the title as it was.
            title.setText(items.get(0).getTitle());
        }
        // init is called last, after the adapter, the listener and the start position are set.
        gallery.init();
    }

    @Override
    public void getData(Object data, int arg1, int arg2) {
    }

    @Override
    public void getData(Object data, ArticleCommentBar commentBar, XListView listView, int arg1, int arg2,
            boolean flag, int arg3, int arg4) {
    }

    private class BannerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // More than one item gives an effectively endless count so the gallery can keep
            // scrolling; with one or no items the count is exact.
            return items.size() > 1 ? Integer.MAX_VALUE : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Wraps the position onto the item list the same way getView and getItemId do.
            return items.get(position % items.size());
        }

        @Override
        public long getItemId(int position) {
            return position % items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicItem item = items.get(position % items.size());
            if (item.getAdData() != null) {
                // 运营位广告（T_FOCUS）：TopicInfoListAdapter 按 adBannerViewId 认出它，点击交给它的 handlerClick
                AdFocusView ad = new AdFocusView(getContext());
                ad.setId(R.id.adBannerViewId);
                ad.setAdData(item.getAdData());
                ad.create();
                ad.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // An ad view is built fresh on each call and returned without using convertView.
                return ad;
            }
            // Only an ImageView convertView is reused, so a recycled ad view never holds a
            // picture.
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : null;
            if (image == null) {
                image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The image is loaded on every bind, so a reused view gets the current item's picture.
            GlideUtil.loadImage(getContext(), item.getImg(), 0.1f, R.drawable.default_img, image, null);
            return image;
        }
    }
}
