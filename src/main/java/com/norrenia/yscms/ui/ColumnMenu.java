/*
 * Parcelable holder for a single column title; writeToParcel and both read paths move just that
 * one string, so any added field must be written and read in the same order in all three.
 */
package com.norrenia.yscms.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class ColumnMenu implements Parcelable {
	public String title;

	public ColumnMenu() {
		title = "";
	}

	public ColumnMenu(Parcel in) {
		title = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
	}

	// ~~~ Implement Parcelable ~~~~~~~~~~~~~~~~~~~~~~~~~~//
	public static final Parcelable.Creator<ColumnMenu> CREATOR = new Parcelable.Creator<ColumnMenu>() {
		@Override
		public ColumnMenu createFromParcel(Parcel in) {
			ColumnMenu t = new ColumnMenu();
			t.title = in.readString();
			return t;
		}

		@Override
		public ColumnMenu[] newArray(int size) {
			return new ColumnMenu[size];
		}
	};
}
