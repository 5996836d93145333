/*
 * Carries a Tips object across a Parcel: writeToParcel writes it as a single value, and CREATOR
 * rebuilds the wrapper through the Parcel constructor, which reads that same value back.
 */
package com.box.llgj.android.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.llgj.android.entity.Tips;

public class TipsParcel implements Parcelable {
	
	private Tips tips;
	public TipsParcel(Tips tips){
		this.tips = tips;
	}
	
	public TipsParcel(Parcel parcel){
		// The Tips class loader is passed so readValue can resolve the class when the parcel is
		// read in another component.
		this.tips = (Tips) parcel.readValue(Tips.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.tips);
	}

	public static final Parcelable.Creator<TipsParcel> CREATOR = new Parcelable.Creator() {
		@Override
		public TipsParcel createFromParcel(android.os.Parcel in) {
			return new TipsParcel(in);
		};
		@Override
		public TipsParcel[] newArray(int size) {
			throw new UnsupportedOperationException();
		};
	};
	public Tips getTips() {
		return this.tips; 
	}
    
}
