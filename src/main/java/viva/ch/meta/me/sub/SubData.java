/*
 * Holds the header of one subscription group, made of its id, seq, children count and name, and
 * parcels just these four fields in a fixed order that CREATOR reads back.
 */
package viva.ch.meta.me.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class SubData implements Parcelable {

	int id;
	int seq;
	int childrenCount;
	String name;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the reads in createFromParcel.
		dest.writeInt(this.id);
		dest.writeInt(this.seq);
		dest.writeInt(this.childrenCount);
		dest.writeString(this.name); 
			
	}
	public static final Creator<SubData> CREATOR = new Creator<SubData>() {
        @Override
        public SubData createFromParcel(Parcel source) {
        	SubData mu = new SubData();
    		mu.id = source.readInt();
    		mu.seq = source.readInt();
    		mu.childrenCount = source.readInt();
    		mu.name = source.readString();
            return mu;
        }

		@Override
		public SubData[] newArray(int size) {
			return new SubData[size];
		}
    };
}
