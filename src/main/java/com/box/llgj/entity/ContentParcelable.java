/*
 * Wraps one Content object so it can travel inside an Android Parcel. writeToParcel stores it with
 * Parcel.writeValue, and the Parcel constructor, reached through CREATOR, reads it back with
 * readValue, so Content must be a type writeValue supports.
 */
package com.box.llgj.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentParcelable implements Parcelable {

	private Content info;
	
	public ContentParcelable (Parcel in) {
		// Content's own class loader is passed so readValue can rebuild the object; this read must
		// mirror the single writeValue call.
		info = (Content)in.readValue(Content.class.getClassLoader());
		
	}
	
	public ContentParcelable (Content info) {
		this.info = info;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(info);
	}
	
    public static final Parcelable.Creator<ContentParcelable> CREATOR = new Parcelable.Creator<ContentParcelable>() {  
        public ContentParcelable createFromParcel(Parcel in) {  
            return new ContentParcelable(in);  
        }  
  
        public ContentParcelable[] newArray(int size) {  
            throw new UnsupportedOperationException();  
        }  
    };  
    
    public Content getInfo () {
    	return info;
    }
}
