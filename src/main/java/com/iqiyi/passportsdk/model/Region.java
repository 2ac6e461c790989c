/*
 * Parcelable region holding name, code and letters. writeToParcel writes them in that order and
 * CREATOR reads them back through the three-argument constructor in the same order, so both must
 * change together.
 */
package com.iqiyi.passportsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 区域. 比如 +86是区域号， 中国是区域名
 */
public class Region implements Parcelable {
	public String regionName;
	public String regionCode;
    public String regionLetters;

	/**
	 * Leaves regionLetters null; it is written and read back as null.
	 */
	public Region(String name, String code) {
		regionName = name;
		regionCode = code;
	}

	public Region(String name, String code, String regionLetters) {
	    this(name, code);
	    this.regionLetters = regionLetters;
    }
	public static final Creator<Region> CREATOR = new Creator<Region>() {
		@Override
		public Region createFromParcel(Parcel source) {
			return new Region(source.readString(),source.readString(), source.readString());
		}

		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(regionName);
		dest.writeString(regionCode);
        dest.writeString(regionLetters);
	}
}
