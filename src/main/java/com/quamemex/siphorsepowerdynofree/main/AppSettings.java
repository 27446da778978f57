/*
 * Holds the per-profile measurement inputs, unit and display flags, and a few pieces of app state.
 * A new instance starts from the field initializers. An instance rebuilt through CREATOR takes
 * every value from the Parcel, so for it the initializers are only a starting point that gets
 * overwritten.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings that travel as a Parcel. Each per-profile array holds five entries. The Parcel carries
 * no field names, so writeToParcel and the Parcel constructor must handle the same fields in the
 * same order.
 */
public class AppSettings implements Parcelable {

	int temperature = 20;
	
	float[] weights = {220, 220, 220, 220, 220};

	float pressure = 1010;
	float cwValues[] = { .5f, .5f, .5f, .5f, .5f };
	float areas[] = { .75f, .75f, .75f, .75f, .75f };
	float speeds[] = { 21.3f, 21.3f, 21.3f, 21.3f, 21.3f };
	float gearRatios[] = { 5.5f, 5.5f, 5.5f, 5.5f, 5.5f };
	/**
	 * Titles start empty rather than null; writeString and readString also carry null, so a null
	 * title survives the round trip.
	 */
	String[] titles = {"", "", "", "", ""};

	boolean calcByGearRatio = true;
	boolean correctionDin = true;
	boolean ftLbs = false;
	boolean lightTheme = false;
	boolean samsungFix = false;
	boolean historyDeleted = false;

	String lastWeatherUpdate = "";
	/**
	 * Starts at 1 and is parcelled as a plain int with no range check.
	 */
	int profile = 1;
	public boolean showBackButton = true;

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is temperature, five weights, pressure, then five each of cw values,
		// areas, speeds, gear ratios and titles. Six flags, lastWeatherUpdate, profile and
		// showBackButton follow.
		out.writeInt(temperature);

		// The arrays are written by fixed index, so each must hold at least five entries or this
		// throws ArrayIndexOutOfBoundsException.
		out.writeFloat(weights[0]);
		out.writeFloat(weights[1]);
		out.writeFloat(weights[2]);
		out.writeFloat(weights[3]);
		out.writeFloat(weights[4]);

		out.writeFloat(pressure);

		out.writeFloat(cwValues[0]);
		out.writeFloat(cwValues[1]);
		out.writeFloat(cwValues[2]);
		out.writeFloat(cwValues[3]);
		out.writeFloat(cwValues[4]);

		out.writeFloat(areas[0]);
		out.writeFloat(areas[1]);
		out.writeFloat(areas[2]);
		out.writeFloat(areas[3]);
		out.writeFloat(areas[4]);

		out.writeFloat(speeds[0]);
		out.writeFloat(speeds[1]);
		out.writeFloat(speeds[2]);
		out.writeFloat(speeds[3]);
		out.writeFloat(speeds[4]);

		out.writeFloat(gearRatios[0]);
		out.writeFloat(gearRatios[1]);
		out.writeFloat(gearRatios[2]);
		out.writeFloat(gearRatios[3]);
		out.writeFloat(gearRatios[4]);

		out.writeString(titles[0]);
		out.writeString(titles[1]);
		out.writeString(titles[2]);
		out.writeString(titles[3]);
		out.writeString(titles[4]);

		// Booleans travel as the bytes 1 or 0, and the reader treats only 1 as true.
		out.writeByte((byte) (calcByGearRatio ? 1 : 0));
		out.writeByte((byte) (correctionDin ? 1 : 0));
		out.writeByte((byte) (ftLbs ? 1 : 0));
		out.writeByte((byte) (lightTheme ? 1 : 0));

		out.writeByte((byte) (samsungFix ? 1 : 0));
		out.writeByte((byte) (historyDeleted ? 1 : 0));
		out.writeString(lastWeatherUpdate);
		out.writeInt(profile);
		out.writeByte((byte) (showBackButton ? 1 : 0));
	}

	/**
	 * The Parcelable contract looks up this field by name when unparcelling, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new AppSettingsCreator();

	/**
	 * The field initializers run before this body and the arrays are filled in place, so every
	 * array object keeps its length of five.
	 */
	public AppSettings(Parcel in) {
		temperature = in.readInt();

		weights[0] = in.readFloat();
		weights[1] = in.readFloat();
		weights[2] = in.readFloat();
		weights[3] = in.readFloat();
		weights[4] = in.readFloat();

		pressure = in.readFloat();

		cwValues[0] = in.readFloat();
		cwValues[1] = in.readFloat();
		cwValues[2] = in.readFloat();
		cwValues[3] = in.readFloat();
		cwValues[4] = in.readFloat();

		areas[0] = in.readFloat();
		areas[1] = in.readFloat();
		areas[2] = in.readFloat();
		areas[3] = in.readFloat();
		areas[4] = in.readFloat();

		speeds[0] = in.readFloat();
		speeds[1] = in.readFloat();
		speeds[2] = in.readFloat();
		speeds[3] = in.readFloat();
		speeds[4] = in.readFloat();

		gearRatios[0] = in.readFloat();
		gearRatios[1] = in.readFloat();
		gearRatios[2] = in.readFloat();
		gearRatios[3] = in.readFloat();
		gearRatios[4] = in.readFloat();

		titles[0] = in.readString();
		titles[1] = in.readString();
		titles[2] = in.readString();
		titles[3] = in.readString();
		titles[4] = in.readString();

		calcByGearRatio = in.readByte() == 1;
		correctionDin = in.readByte() == 1;
		ftLbs = in.readByte() == 1;
		lightTheme = in.readByte() == 1;

		samsungFix = in.readByte() == 1;
		historyDeleted = in.readByte() == 1;
		// A null lastWeatherUpdate that was written comes back as null, not as the empty default.
		lastWeatherUpdate = in.readString();
		profile = in.readInt();
		showBackButton = in.readByte() == 1;
	}

	/**
	 * Keeps the initializer defaults: 20 °C, weights of 220, a pressure of 1010, cw values of 0.5
	 * and areas of 0.75.
	 */
	public AppSettings() {
	}
}
