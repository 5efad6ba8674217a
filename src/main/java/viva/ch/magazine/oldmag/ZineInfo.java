/*
 * Collects a magazine's descriptive metadata from the parameter records that readParameters hands
 * to handlePara one at a time. Each record's type id, taken from mIndex[0], picks a field. Text
 * records are decoded as UTF-8, and numeric ones are read as 4-byte integers. Cover, first page
 * and music records only create child objects that carry the record's index; their data is read
 * later through the reader. The directory record is fetched straight from the reader and split
 * into rows of fields.
 */
package viva.ch.magazine.oldmag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.ch.util.Log;

public class ZineInfo extends ZineObjectComplex {
    public static final String TAG = ZineInfo.class.getCanonicalName();
    /**
     * These are the record type ids that handlePara compares against mIndex[0].
     */
    public static final int META = 0x2711;
    public static final int NAME = 0x2712;
    public static final int SUBTITLE = 0x2713;
    public static final int CATEGORY = 0x2714;
    public static final int SIZE = 0x2715;
    public static final int DESC = 0x2716;
    public static final int AUTHOR = 0x2717;
    public static final int ISDN = 0x2718;
    public static final int CHANNEL = 0x271A;
    public static final int DATA = 0x2719;
    public static final int SECFLAG = 0x271C;
    public static final int PLATFORM = 0x271B;

    public static final int COVER = 0x7d2;

    public static final int FIRSTPAGE = 0x1389;
    public static final int MUSIC = 0xbbb;
    public static final int DIRECTORY = 0x17D5;

    private String mName = "";
    private String mSubTitle = "";
    private String mSize = "";
    private String mCategory = "";
    private String mDate = "";
    private String mDesc = "";
    private String mAuthor = "";
    private int mChannel;
    private String mIsdn = "";

    private int mPlatform;
    private int mScreenSize;
    private int mManufacturing;
    private int mVersion;
    private ArrayList<String []> mDirectory;

    private ZinePage mFirstPage;
    private ZineMusic mMusic;
    private ZineImage mCover;

    /**
     * Joins the name and the numeric date string with a fixed separator, for logging.
     */
    public String toString() {
        return mName + "***-------*******" + mDate;
    }

    /**
     * mIndex is the zine's index entry for the record's id. content is null for records that carry
     * no length-prefixed payload, so the text and number cases rely on the record having one.
     */
    void handlePara(OldZine zine, int[] mIndex, byte[] content) {
        try {
            switch(mIndex[0]) {
                case NAME:
                    mName = new String(content, "UTF-8");
                    break;
                case SUBTITLE:
                    mSubTitle = new String(content, "UTF-8");
                    break;
                case SIZE:
                    mSize = new String(content, "UTF-8");
                    break;
                case CATEGORY:
                    mCategory = new String(content, "UTF-8");
                    break;
                case DESC:
                    mDesc = new String(content, "UTF-8");
                    break;
                case AUTHOR:
                    mAuthor = new String(content, "UTF-8");
                    break;
                case ISDN:
                    mIsdn = new String(content, "UTF-8");
                    break;
                // The date is stored as the decimal text of a 4-byte integer, not as a formatted
                // date.
                case DATA:
                    mDate = Integer.toString(OldZine.getInt4(content));
                    break;
                case CHANNEL:
                    this.mChannel = OldZine.getInt4(content);
                    break;
                // The music, first-page and cover cases only record where the data sits. Nothing
                // is decoded until the child object is used.
                case MUSIC:
                    mMusic = new ZineMusic();
                    mMusic.setIndex(mIndex);
                    break;
                // The directory bytes come from the reader at offset mIndex[2] with length
                // mIndex[3], not from the record's content. A null read leaves any earlier
                // directory unchanged.
                case DIRECTORY:
                    byte[] directory = zine.getVmagReader().getBytes(mIndex[2], mIndex[3]);
                    if(directory != null) {
                        String d = new String(directory, "UTF-8");
                        Log.d(TAG, d);
                        mDirectory = parseDirectory(d);

                    }
                    break;
                case FIRSTPAGE:
                    mFirstPage = new ZinePage();
                    mFirstPage.setIndex(mIndex);
                    break;
                case COVER:
                    mCover = new ZineImage();
                    mCover.setIndex(mIndex);
                    break;
                // Each of the four bytes is stored as a signed value, so 0xFF becomes -1. A
                // payload shorter than four bytes leaves all four fields at their defaults.
                case PLATFORM:
                    if (content.length >= 4) {
                        mPlatform = content[0];
                        mScreenSize = content[1];
                        mManufacturing = content[2];
                        mVersion = content[3];
                    }
                    break;
                // Unknown type ids are ignored.
                default:
                    break;
            }
        } catch(UnsupportedEncodingException x) {
            // An unsupported charset is only logged, and the field keeps its previous value.
            Log.w(ZineInfo.TAG, x.getMessage());
        }
    }

    /**
     * Each CRLF-separated line is wrapped in braces with "}{" between fields. For example,
     * "{a}{b}{c}{d}" loses its first and last character to become "a}{b}{c}{d", which then splits
     * into ["a","b","c","d"].
     */
    private ArrayList<String []> parseDirectory(String w) {
        ArrayList<String []> directory = new ArrayList<String []>();
        String[] entry = w.split("\r\n");

        for(String e: entry) {
            String[] c = e.substring(1, e.length() - 1).split("\\}\\{");
            directory.add(c);
            Log.d("directory parse", c[0]+","+c[1]+","+c[2]+","+c[3]);
        }
        return directory;
    }

    public ZinePage getFirstPage() {
        return mFirstPage;
    }

    public ZineImage getCover() {
        return mCover;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String mSize) {
        this.mSize = mSize;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public ArrayList<String[]> getDirectory() {
        return mDirectory;
    }

    public void setDirectory(ArrayList<String[]> directory) {
        this.mDirectory = directory;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    public String getIsdn() {
        return mIsdn;
    }

    public void setIsdn(String mIsdn) {
        this.mIsdn = mIsdn;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public void setPlatform(int mPlatform) {
        this.mPlatform = mPlatform;
    }

    public int getScreenSize() {
        return mScreenSize;
    }

    public void setScreenSize(int mScreenSize) {
        this.mScreenSize = mScreenSize;
    }

    public int getManufacturing() {
        return mManufacturing;
    }

    public void setManufacturing(int mManufacturing) {
        this.mManufacturing = mManufacturing;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }


}
