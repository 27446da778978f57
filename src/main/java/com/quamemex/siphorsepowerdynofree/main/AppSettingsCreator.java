/*
 * Rebuilds AppSettings from a Parcel through its Parcel constructor and creates correctly typed
 * arrays for Parcel's array reads.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.os.Parcel;
import android.os.Parcelable;

final class AppSettingsCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel in) {
		return new AppSettings(in);
	}

	public final Object[] newArray(int size) {
		return new AppSettings[size];
	}
}
