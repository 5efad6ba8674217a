/*
 * A clickable region of a magazine page: two corner points, an action code, and the index record
 * of the resource that the action uses. readResource builds that resource lazily from the action
 * code. Images, jump targets and text are loaded at once, and video is only wrapped around its
 * record. Every other code leaves the resource null. handlePara ignores its input, so the fields
 * here are filled through the setters.
 */
package viva.ch.magazine.oldmag;

public class ZineFocus extends ZineObjectComplex {
    /**
     * Stays null until readResource builds it; OldZine.parseZinePage casts it to ZineString when
     * the action is AC_TEXT.
     */
    public ZineObjectSimple mResourceObject=null;
    boolean is=false;
    int mActionType;
    /**
     * Index record handed to the resource's setIndex; for AC_AUDIO only its first element is read.
     */
    int[] mActionIndex;
    int mX1,mY1,mX2,mY2;

    public void setX1(int x1) {
        this.mX1 = x1;
    }

    public void setX2(int x2) {
        this.mX2 = x2;
    }

    public void setY1(int y1) {
        this.mY1 = y1;
    }

    public void setY2(int y2) {
        this.mY2 = y2;
    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int mActionType) {
        this.mActionType = mActionType;
    }

    public int[] getActionIndex() {
        return mActionIndex;
    }

    public void setActionIndex(int[] mActionIndex) {
        this.mActionIndex = mActionIndex;
    }

    public int getX1() {
        return mX1;
    }

    public int getX2() {
        return mX2;
    }

    public int getY1() {
        return mY1;
    }

    public int getY2() {
        return mY2;
    }

    @Override
    void handlePara(OldZine zine, int[] paraIndex, byte[] paraData) {

    }

    public ZineObjectSimple getResource() {
        return  mResourceObject;
    }

    /**
     * 按动作类型读取焦点对应的资源
     *
     * @param reader 杂志数据读取器
     */
    public void readResource(VMagReader reader) {
        if(mResourceObject != null)
            return;
        switch (mActionType) {
            case	OldZine.AC_PICTURE:
            // TYPE_BUTTON_IMG shares this branch, so that code also loads a picture.
            case  	OldZine.TYPE_BUTTON_IMG: {
                ZineImage img = new ZineImage();
                img.setIndex(mActionIndex);
                img.getBitmap(reader);
                mResourceObject = img;
            }
            return;
            case OldZine.AC_JUMP: {
                    ZineSkip skip = new ZineSkip();
                    skip.setIndex(mActionIndex);
                    skip.getSkipPage(reader);
                    mResourceObject = skip;
                }
                return;
            case OldZine.TYPE_BUTTON_TEXT:
            case OldZine.AC_TEXT: {
                    ZineString str = new ZineString();
                    str.setIndex(mActionIndex);
                    str.getString(reader);
                    mResourceObject = str;
                }
                return;
            // The id is read but nothing is stored, so getResource stays null for audio.
            case OldZine.AC_AUDIO: {
                int id = mActionIndex[0]; //传过来就是id
            }
            break;

            case OldZine.AC_CSRTOON:
            case OldZine.AC_FLASH:
                return;

            case OldZine.AC_CALL:
            case OldZine.AC_VIVACALL:
            case OldZine.AC_DOWN:
            case OldZine.AC_HTTP_GET:
            case OldZine.AC_UP:

                return;
            case OldZine.AC_URL:
            case OldZine.AC_URL_SYSTEM:

                return;
            // The video object is stored with its index record whatever format code the record's
            // first element holds.
            case OldZine.AC_VIDEO: {
                ZineVideo zv = new ZineVideo();
                zv.setIndex(mActionIndex);
                switch (mActionIndex[0]) {
                    case OldZine.TYPE_3GP:
                    case OldZine.TYPE_MP4:
                    case OldZine.TYPE_RM:
                }

                mResourceObject = zv;
            }
            return;
        }

    }
}
