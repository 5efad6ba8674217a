/*
 * Describes one magazine page built from parameter records. handlePara fills in the page numbers,
 * the clickable focus areas and a single background object. Child objects keep only index entries;
 * their resources are loaded later through the reader, for example by readZineFocusResource.
 */
package viva.ch.magazine.oldmag;

import java.util.ArrayList;

public class ZinePage extends ZineObjectComplex {

    /**
     * A later background record replaces an earlier one, so the last one read wins.
     */
    ZineObjectSimple mBackground;
    ArrayList<ZineFocus> mFocusList;
    /**
     * Page numbers are kept in the order their records arrive: previous, current, then next. The
     * getters read positions 0, 1 and 2, so all three records must have been read first.
     */
    ArrayList<Integer> mPages;
    ZineMusic          mBackMusic;
    public ZinePage() {
        mPages = new ArrayList<Integer>(3);
        mFocusList = new ArrayList<ZineFocus>();
    }
    
    /**
     * Call this after the parameters are read, because it only loads resources for the focuses
     * already in the list.
     */
    public void readZineFocusResource(VMagReader reader) {
        for (ZineFocus focus : mFocusList) {
            focus.readResource(reader);
        }
    }

    void handlePara(OldZine zine, int[] mIndex, byte[] content) {
        byte[] integer2 = new byte[2];
        switch (mIndex[0]) {
            // The page number is the first two bytes of the payload.
            case OldZine.TYPE_PAGE_ID:
                System.arraycopy(content, 0, integer2, 0, 2);
                int pageNum = OldZine.getInt2(integer2);
                mPages.add(pageNum);
                break;
            // The payload holds six 2-byte values at offsets 0, 2, 4, 6, 8 and 10: x1, y1, x2, y2,
            // the action type and the action index.
            case OldZine.TYPE_FOCUS:
                ZineFocus zineFocus = new ZineFocus();
                zineFocus.setIndex(mIndex);
                System.arraycopy(content, 0, integer2, 0, 2);
                zineFocus.setX1(OldZine.getInt2(integer2));
                System.arraycopy(content, 2, integer2, 0, 2);
                zineFocus.setY1(OldZine.getInt2(integer2));
                System.arraycopy(content, 4, integer2, 0, 2);
                zineFocus.setX2(OldZine.getInt2(integer2));
                System.arraycopy(content, 6, integer2, 0, 2);
                zineFocus.setY2(OldZine.getInt2(integer2));
                System.arraycopy(content, 8, integer2, 0, 2);
                int iActionTp = OldZine.getInt2(integer2);
                zineFocus.setActionType(iActionTp);
                System.arraycopy(content, 10, integer2, 0, 2);

                int actionIndex = OldZine.getInt2(integer2);
                // The action index is resolved through the zine's index table and is not stored as
                // a raw number.
                zineFocus.setActionIndex(zine.getInedx().get(actionIndex));
                // A focus whose action type is 0x17c1 is still built but never added to the list.
                if(iActionTp != 0x17c1)
                    mFocusList.add(zineFocus);
                break;
            case OldZine.TYPE_PAGE_COLOR: // colour
                mBackground = new ZineColor();
                mBackground.setIndex(mIndex);
                break;
            // Unlike the colour and JP2 cases, the image's own index is taken from the first two
            // bytes of the payload and not from mIndex.
            case OldZine.TYPE_PAGE_IMAGE:
                mBackground = new ZineImage();
                int indexImage = OldZine.getInt2(content);
                int[] bIndex = zine.getInedx().get(indexImage);
                mBackground.setIndex(bIndex);
                break;
            case OldZine.TYPE_PAGE_JPG_TILE:
                byte[] jpeg4 = new byte[4];
                System.arraycopy(content, 0, jpeg4, 0, 4);
                System.arraycopy(content, 4, jpeg4, 0, 4);
                // The background image index is read from payload offset 8.
                System.arraycopy(content, 8, integer2, 0, 2);
                int backgroundImageIndex = OldZine.getInt2(integer2);
                mBackground = new ZineImage();
                mBackground.setIndex(zine.getInedx().get(backgroundImageIndex));
                break;
            case OldZine.TYPE_PAGE_JP2_TILE:
                mBackground = new ZineJP2();
                mBackground.setIndex(mIndex);
                break;

        }
    }

    public ZineObjectSimple getBackground() {
        return mBackground;
    }

    public void fixFocusList() {
    }

    public int getPrePage() {
        return mPages.get(0);
    }

    public int getPage() {
        return mPages.get(1);
    }

    public int getNextPage() {
        return mPages.get(2);
    }

    public ArrayList<ZineFocus> getFocusList() {
        return mFocusList;
    }
}
