/*
 * Holds one magazine download task as a Parcelable: the MagazineItem being fetched plus size,
 * progress, timestamps, destination paths, page position, a status byte and a separate msgStatus
 * byte for messages about the task. DownloadService sends instances inside Intents and broadcasts,
 * so writeToParcel and CREATOR must handle the fields in one fixed order. Two instances are equal
 * when their items share an id, which lets a parcelled copy match the task object already held in
 * a queue.
 */
package viva.ch.download;

import android.os.Parcel;
import android.os.Parcelable;

import viva.ch.meta.brand.MagazineItem;
import viva.ch.util.FileUtil;

/**
 * 表示下载任务的实体。
 */
public class Download implements Parcelable {
    public static final int MAGAZINE_TYPE_XUAN = 1;

    /**
     * Every code fits in a signed byte (the largest is 105), so writeByte and readByte carry it
     * unchanged. DownloadService reads FREE_SPACE and FAILED_REMOVE from msgStatus, FINISH and
     * ERROR from status, and REMOVE from both.
     */
    public static final byte WAITING = (byte) 105;// 等待
    public static final byte DOWNLOADING = (byte) 100;// 下载中
    public static final byte STOP = (byte) 102;// 停止
    public static final byte FINISH = (byte) 103;// 结束
    public static final byte ERROR = (byte) 104;// 错误
    public static final byte REMOVE = (byte) 11;// 删除
    public static final byte FREE_SPACE = (byte) 12;// 容量不足
    public static final byte UPDATE_VIEW = (byte) 13;// 更新视图
    public static final byte FAILED_REMOVE = (byte) 14;// 删除旧的magfile失败。

    private MagazineItem magItem = null;// 刊的信息
    boolean isChecked;
    String groupName = "viva";

    /**
     * 期刊的下载的状态
     */
    private byte status = WAITING;
    
    /**
     * 传递信息
     */
    private byte msgStatus = 0;
    
    /**
     * A new task starts with status WAITING and msgStatus 0. Zero matches none of the constants,
     * so the service's message switch takes its default branch for it.
     */
    public Download(MagazineItem magItem) {
        this.magItem = magItem;
    }

    public byte getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(byte msgStatus) {
        this.msgStatus = msgStatus;
    }
    /**
     * Points destMagUri at the vmag download directory plus the file name after the item URL's
     * last '/'. For example, a URL ending in /mags/a1.vmag with directory /dl gives /dl/a1.vmag. A
     * URL with no '/' has lastIndexOf -1, so substring(0) keeps the whole URL as the name. A null
     * item or URL leaves destMagUri unchanged.
     */
    public void resetMagUri() {
    	if(magItem != null && magItem.getUrl() != null) {
    		this.destMagUri = FileUtil.instance().getVmagDownload().getPath()
					+ "/" + magItem.getUrl().substring(magItem.getUrl().lastIndexOf('/') +1);
    	}
    }

    public MagazineItem getMagItem() {
        return magItem;
    }

    public void setMagItem(MagazineItem magItem) {
        this.magItem = magItem;
    }

    int percent;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    private long filesize;

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    private String destMagUri;

    public String getDestMagUri() {
        return destMagUri;
    }

    public void setDestMagUri(String destMagUri) {
        this.destMagUri = destMagUri;
    }

    /**
     * Defaults to the moment of construction; the service resets it just before inserting the
     * download into the database.
     */
    private long downloadTime = System.currentTimeMillis();

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    private long lastReadTime;

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    private String destCoverUri;

    public String getDestCoverUri() {
        return destCoverUri;
    }

    public void setDestCoverUri(String destCoverUri) {
        this.destCoverUri = destCoverUri;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    private long finishTime;

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    private long downloadSize;

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean getCheckState() {
        return isChecked;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public String getGroupName() {
        return groupName;
    }

    private int pageCount;
    private int pageLastRead;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageLastRead() {
        return pageLastRead;
    }

    public void setPageLastRead(int pageLastRead) {
        this.pageLastRead = pageLastRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only the magazine ids, which removeAll on the task queue and stopDownload both
     * depend on. The argument's item and id must be non-null, and so must this object's item.
     * Anything that is not a Download falls back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Download) {
            return ((Download) o).getMagItem().getId().equals(
                    this.magItem.getId());
        }
        return super.equals(o);
    }

    /**
     * The field order here must match createFromParcel exactly, and the item travels as a
     * Serializable. isChecked is not written, so a rebuilt copy always comes back unchecked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(magItem);
        dest.writeLong(filesize);
        dest.writeLong(downloadSize);
        dest.writeLong(downloadTime);
        dest.writeLong(lastReadTime);
        dest.writeLong(finishTime);
        dest.writeString(destMagUri);
        dest.writeString(destCoverUri);
        dest.writeByte(status);
        dest.writeInt(percent);
        dest.writeString(groupName);
        dest.writeInt(pageCount);
        dest.writeInt(pageLastRead);
        dest.writeByte(msgStatus);
    }

    public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            // Rebuilds the task in the same order as writeToParcel: the item goes to the
            // constructor and every other field through its setter.
            Download download = new Download((MagazineItem) in.readSerializable());
            download.setFilesize(in.readLong());
            download.setDownloadSize(in.readLong());
            download.setDownloadTime(in.readLong());
            download.setLastReadTime(in.readLong());
            download.setFinishTime(in.readLong());
            download.setDestMagUri(in.readString());
            download.setDestCoverUri(in.readString());
            download.setStatus(in.readByte());
            download.setPercent(in.readInt());
            download.setGroupName(in.readString());
            download.setPageCount(in.readInt());
            download.setPageLastRead(in.readInt());
            download.setMsgStatus(in.readByte());
            return download;
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

}
