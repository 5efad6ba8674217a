/*
 * Holds one subscription entry and lets Android pass it between components as a Parcelable.
 * Sub_Model fills an instance through the setters from one JSON object of the second group.
 * writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds a new instance by
 * reading them back in that same order. Equality is decided by id alone.
 */
package viva.ch.meta.me.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class SubAll implements Parcelable{

	int id;
	int type;
	int uid;
	int subCount;
	int createdAt;
	int lastUpdate;
	int magId;
	boolean isSubscribed;
	boolean isUpdated;
	boolean isMark;
	String name;
	String cover;
	String logo;
	String desc;
	String caption;
	String downType;
	String url;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getSubCount() {
		return subCount;
	}
	public void setSubCount(int subCount) {
		this.subCount = subCount;
	}
	public int getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}
	public int getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(int lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public int getMagId() {
		return magId;
	}
	public void setMagId(int magId) {
		this.magId = magId;
	}
	public boolean isSubscribed() {
		return isSubscribed;
	}
	public void setSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}
	public boolean isUpdated() {
		return isUpdated;
	}
	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}
	public boolean isMark() {
		return isMark;
	}
	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getDownType() {
		return downType;
	}
	public void setDownType(String downType) {
		this.downType = downType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: CREATOR reads seven ints, one boolean array, then seven
		// strings, so adding or moving a field means changing both methods together.
		dest.writeInt(this.id);
		dest.writeInt(this.type);
		dest.writeInt(this.uid);
		dest.writeInt(this.subCount);
		dest.writeInt(this.createdAt);
		dest.writeInt(this.lastUpdate);
		dest.writeInt(this.magId);
		// The three flags travel as one boolean array, so createFromParcel must read an array of
		// the same length, three, in the same order: subscribed, updated, mark.
		dest.writeBooleanArray(new boolean[]{this.isSubscribed, this.isUpdated, this.isMark});
		dest.writeString(this.name);
		dest.writeString(this.cover);
		dest.writeString(this.logo);
		dest.writeString(this.desc);
		dest.writeString(this.caption);
		dest.writeString(this.downType);
		dest.writeString(this.url);
	
	}
	/**
	 * Rebuilds an instance from a parcel written by writeToParcel; reading a field out of order
	 * would shift every later value into the wrong field.
	 */
	public static final Creator<SubAll> CREATOR = new Creator<SubAll>() {
        @Override
        public SubAll createFromParcel(Parcel source) {
        	SubAll mu = new SubAll();
        	mu.id = source.readInt();
        	mu.type = source.readInt();
        	mu.uid = source.readInt();
        	mu.subCount = source.readInt();
        	mu.createdAt = source.readInt();
        	mu.lastUpdate = source.readInt();
        	mu.magId= source.readInt();
        	boolean[] mk = new boolean[3];
        	source.readBooleanArray(mk);
        	mu.isSubscribed = mk[0];
        	mu.isUpdated = mk[1];
        	mu.isMark = mk[2];
        	mu.name = source.readString();
        	mu.cover = source.readString();
        	mu.logo = source.readString();
        	mu.desc = source.readString();
        	mu.caption = source.readString();
        	mu.downType = source.readString();
        	mu.url = source.readString();
        	
            return mu;
        }

		@Override
		public SubAll[] newArray(int size) {
			return new SubAll[size];
		}
    };
    @Override
    public boolean equals(Object o) {
    	// Two entries count as equal when their ids match, whatever their other fields, so two
    	// SubAll objects with id 7 but different names are equal; otherwise reference identity
    	// decides.
    	if (o != null && ((SubAll) o).id == id)
    		return true;
    	else 
    		return super.equals(o);
    }
	
	
}
