/*
 * Builds the ordered list of ViewPager positions for a magazine. Catalog pages come first, then
 * the magazine pages, where the first is the cover, the last is the back cover and the rest are
 * articles. One insert-page ad is optionally placed before the magazine page named by the first
 * ad's mag_page. Each position node records a type and an index within its own kind. Position
 * lookups clamp to the last node, and mapPositionByPageNum turns a 1-based page number into a
 * position. For example, with 2 catalog pages and an ad at mag_page 3, the ad sits at position 4,
 * and page 3 maps to position 5.
 */
package viva.ch.magazine;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.ch.meta.AdModel;

/**
 * page页
 */
public class PageMapping {
    public static final int TYPE_CATALOG = 1;
    public static final int TYPE_ARTICLE = 2;
    public static final int TYPE_COVER = 3;
    public static final int TYPE_BACKCOVER = 4;
    public static final int TYPE_INSERT_PAGE_AD = 7;

    private int mCatalogCount = 0;
    private int mPageCount = 0;
    private int mInsertPageAdCount = 0;

    private ArrayList<PositionNode> mPositionNodes;

    private AdModel mAdModel;
    /**
     * Starts at 0 and is only added to in init, so it ends up as mag_page - 1 + mCatalogCount.
     */
    int insertPagePosition = 0;

    public PageMapping(Zine zine) {
        // With no AdModel, init inserts no ad node.
        this(zine, (AdModel) null);
    }

    /**
     * mAdModel stays null here, so init inserts no ad node and getItemCount does not count one,
     * whatever insertPageAdCount is.
     */
    public PageMapping(Zine zine, int insertPageAdCount) {
        // A null zine leaves both counts at 0, and init then builds an empty list.
        if (zine != null) {
            this.mCatalogCount = zine.getCatalogCount();
            this.mPageCount = zine.getPageCount();
            this.mInsertPageAdCount = insertPageAdCount;
        }
        init(zine);
    }

    public PageMapping(Zine zine, AdModel adModel) {
        mAdModel = adModel;
        if (zine != null) {
            this.mCatalogCount = zine.getCatalogCount();
            this.mPageCount = zine.getPageCount();
        }
        if (mAdModel != null && mAdModel.insertPageAdList != null) {
            mInsertPageAdCount = mAdModel.insertPageAdList.size();
        }

        init(zine);
    }


    private void init(Zine zine) {
        mPositionNodes = new ArrayList<>();
        for (int i = 0; i < mCatalogCount; i++) {
            PositionNode node = new PositionNode(TYPE_CATALOG, i);
            mPositionNodes.add(node);
        }
        for (int i = 0; i < mPageCount; i++) {//第1页是封面，最后一页为封底
            int type = TYPE_ARTICLE;
            if (i == 0) {
                type = TYPE_COVER;
            }
            // With a single page, i is both 0 and mPageCount - 1; this later check wins, and the
            // page becomes the back cover.
            if (i == mPageCount - 1) {
                type = TYPE_BACKCOVER;
            }
            PositionNode node = new PositionNode(type, i);
            mPositionNodes.add(node);
        }
        // Only the first ad in the list gets a node, even when mInsertPageAdCount is larger than
        // 1.
        if (mInsertPageAdCount > 0 && mAdModel != null) {
            AdData adData = mAdModel.insertPageAdList.get(0);
            insertPagePosition += adData.mag_page - 1;
            insertPagePosition += mCatalogCount;

            PositionNode node = new PositionNode(TYPE_INSERT_PAGE_AD, 0);
            // A position equal to the size appends the ad after the back cover; a larger one drops
            // the ad.
            if (insertPagePosition <= mPositionNodes.size()) {
                mPositionNodes.add(insertPagePosition, node);
            }

        }
    }

    /**
     * An empty list yields 0, which matches none of the TYPE constants. Any position past the end
     * reports the last node's type.
     */
    public int getPageType(int position) {
        if (mPositionNodes.isEmpty()) {
            return 0;
        } else if (position >= mPositionNodes.size()) {
            return mPositionNodes.get(mPositionNodes.size() - 1).type;
        }
        return mPositionNodes.get(position).type;
    }

    /**
     * 返回目录、插页广告和杂志页的总数
     */
    public int getItemCount() {
        // Uses the same test as init. After an insertion the list has grown by one, so the test
        // still holds; when the ad was dropped it fails, and no extra page is counted.
        if (mInsertPageAdCount > 0 && mAdModel != null && insertPagePosition <= mPositionNodes.size()) {
            return mCatalogCount + mPageCount + 1;
        }
        return mCatalogCount + mPageCount;
    }


    public int getCatalogIndex() {
        return 0;
    }
    public int getMagPageCount(){
    	return mPageCount;
    }

    /**
     * Clamps like getPageType, but on an empty list it indexes -1 and throws.
     */
    public int getPageIndexFromPosition(int position) {
        if (position >= mPositionNodes.size()) {
            return mPositionNodes.get(mPositionNodes.size() - 1).index;
        }
        return mPositionNodes.get(position).index;
    }

    /**
     * Any out-of-range position prints the stack trace and yields 0. An ad node's own index is
     * also 0.
     */
    public int getInsertPageAdIndexFromPosition(int position) {
        try {
            return mPositionNodes.get(position).index;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isAdPage(int position) {
        return getPageType(position) == TYPE_INSERT_PAGE_AD;
    }

    /**
     * 将页码（1-mPageCount）映射为ViewPager中的位置
     */
    public int mapPositionByPageNum(int pageNum) {
        // Page numbers of zero or below map to position 0, the first catalog page, or the cover
        // when there is no catalog.
        if (pageNum <= 0) {
            return 0;
        }
        if (pageNum > mPageCount) {
            pageNum = mPageCount;
        }
        //封面是第一页，目录在封面左侧
        int position = (pageNum - 1) + mCatalogCount;
        // Adds one position when the ad sits before this page. With 2 catalog pages and mag_page
        // 3, page 3 gives 2 + 2 = 4, and then 5; page 2 stays at 1 + 2 = 3.
        if (mInsertPageAdCount > 0 && mAdModel != null && mAdModel.insertPageAdList.get(0).mag_page <= pageNum) {
            position += 1;
        }
        return position;
    }

    class PositionNode {
        int type;
        /**
         * Counts within its own kind: catalog pages from 0, magazine pages from 0, and the ad
         * always 0.
         */
        int index; // 第几页（包括封面、封底、目录）

        PositionNode(int type, int index) {
            this.type = type;
            this.index = index;
        }
    }
}
