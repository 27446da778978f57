package com.quamemex.siphorsepowerdynofree.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings that travel as a Parcel. Each per-channel array holds five entries. The Parcel carries
 * no field names, so writeToParcel and the Parcel constructor must handle the same fields in the
 * same order.
 */
public class AppSettings implements Parcelable {

	int sampleCount = 20;
	
	float[] offsets = {220, 220, 220, 220, 220};

	float spanWidth = 1010;
	float lowThresholds[] = { .5f, .5f, .5f, .5f, .5f };
	float highThresholds[] = { .75f, .75f, .75f, .75f, .75f };
	float scaleFactors[] = { 21.3f, 21.3f, 21.3f, 21.3f, 21.3f };
	float marginSizes[] = { 5.5f, 5.5f, 5.5f, 5.5f, 5.5f };
	String[] titles = {"", "", "", "", ""};

	boolean enabledA = true;
	boolean enabledB = true;
	boolean optionC = false;
	boolean optionD = false;
	boolean optionE = false;
	boolean optionF = false;

	String label = "";
	int mode = 1;
	public boolean visible = true;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is sampleCount, five offsets, spanWidth, then five each of low
		// thresholds, high thresholds, scale factors, margins and titles. Six flags, label, mode
		// and visible follow.
		out.writeInt(sampleCount);

		out.writeFloat(offsets[0]);
		out.writeFloat(offsets[1]);
		out.writeFloat(offsets[2]);
		out.writeFloat(offsets[3]);
		out.writeFloat(offsets[4]);

		out.writeFloat(spanWidth);

		out.writeFloat(lowThresholds[0]);
		out.writeFloat(lowThresholds[1]);
		out.writeFloat(lowThresholds[2]);
		out.writeFloat(lowThresholds[3]);
		out.writeFloat(lowThresholds[4]);

		out.writeFloat(highThresholds[0]);
		out.writeFloat(highThresholds[1]);
		out.writeFloat(highThresholds[2]);
		out.writeFloat(highThresholds[3]);
		out.writeFloat(highThresholds[4]);

		out.writeFloat(scaleFactors[0]);
		out.writeFloat(scaleFactors[1]);
		out.writeFloat(scaleFactors[2]);
		out.writeFloat(scaleFactors[3]);
		out.writeFloat(scaleFactors[4]);

		out.writeFloat(marginSizes[0]);
		out.writeFloat(marginSizes[1]);
		out.writeFloat(marginSizes[2]);
		out.writeFloat(marginSizes[3]);
		out.writeFloat(marginSizes[4]);

		out.writeString(titles[0]);
		out.writeString(titles[1]);
		out.writeString(titles[2]);
		out.writeString(titles[3]);
		out.writeString(titles[4]);

		// Each boolean is written as one byte, 1 or 0. The reader treats only 1 as true.
		out.writeByte((byte) (enabledA ? 1 : 0));
		out.writeByte((byte) (enabledB ? 1 : 0));
		out.writeByte((byte) (optionC ? 1 : 0));
		out.writeByte((byte) (optionD ? 1 : 0));

		out.writeByte((byte) (optionE ? 1 : 0));
		out.writeByte((byte) (optionF ? 1 : 0));
		out.writeString(label);
		out.writeInt(mode);
		out.writeByte((byte) (visible ? 1 : 0));
	}

	/**
	 * The platform rebuilds instances only through a public static field with this exact name.
	 */
	public static final Parcelable.Creator CREATOR = new AppSettingsCreator();

	/**
	 * Field initializers run first, so every array already has its five slots when it is
	 * overwritten here.
	 */
	public AppSettings(Parcel in) {
		sampleCount = in.readInt();

		offsets[0] = in.readFloat();
		offsets[1] = in.readFloat();
		offsets[2] = in.readFloat();
		offsets[3] = in.readFloat();
		offsets[4] = in.readFloat();

		spanWidth = in.readFloat();

		lowThresholds[0] = in.readFloat();
		lowThresholds[1] = in.readFloat();
		lowThresholds[2] = in.readFloat();
		lowThresholds[3] = in.readFloat();
		lowThresholds[4] = in.readFloat();

		highThresholds[0] = in.readFloat();
		highThresholds[1] = in.readFloat();
		highThresholds[2] = in.readFloat();
		highThresholds[3] = in.readFloat();
		highThresholds[4] = in.readFloat();

		scaleFactors[0] = in.readFloat();
		scaleFactors[1] = in.readFloat();
		scaleFactors[2] = in.readFloat();
		scaleFactors[3] = in.readFloat();
		scaleFactors[4] = in.readFloat();

		marginSizes[0] = in.readFloat();
		marginSizes[1] = in.readFloat();
		marginSizes[2] = in.readFloat();
		marginSizes[3] = in.readFloat();
		marginSizes[4] = in.readFloat();

		titles[0] = in.readString();
		titles[1] = in.readString();
		titles[2] = in.readString();
		titles[3] = in.readString();
		titles[4] = in.readString();

		enabledA = in.readByte() == 1;
		enabledB = in.readByte() == 1;
		optionC = in.readByte() == 1;
		optionD = in.readByte() == 1;

		optionE = in.readByte() == 1;
		optionF = in.readByte() == 1;
		label = in.readString();
		mode = in.readInt();
		visible = in.readByte() == 1;
	}

	/**
	 * Keeps the initializer defaults: 20 samples, offsets of 220, a span of 1010 and thresholds of
	 * 0.5 and 0.75.
	 */
	public AppSettings() {
	}
}
