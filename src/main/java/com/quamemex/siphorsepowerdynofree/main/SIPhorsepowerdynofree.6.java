package com.quamemex.siphorsepowerdynofree.main;

import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import com.actionbarsherlock.app.SherlockActivity;
import com.quamemex.siphorsepowerdynofree.util.MathUtil;
import com.pledlstefan.siphorsepowerdynofree.R;
import java.io.File;
import java.util.Vector;

/**
 * An activity that is also its own text, click and touch listener. buildResults turns the mean
 * values and the loaded curves into the texts and labels held in the fields below.
 */
public class SIPhorsepowerdynofree extends SherlockActivity implements TextWatcher, View.OnClickListener,
		View.OnTouchListener {

	/**
	 * 44100 samples per second is the common 44.1 kHz audio rate. The field is static and not
	 * final, so one value is shared by every instance.
	 */
	static int sampleRate=44100;
	double meanPower;
	double meanTorque;
	double peakPowerRpm;
	double peakTorqueRpm;
	AppSettings appSettings;
	Drawable drawable;
	InstantAutoComplete autoCompleteField;
	/**
	 * Declared as Object but read only as CurveData3. Position in the Vector decides the number
	 * and the field each curve's text goes to.
	 */
	Vector<Object> bookmarks = new Vector<Object>();
	String resultsText="";
	String curveDetails10="";
	String curveLabel10="";
	String curveLabel1="";
	String curveDetails2="";
	String curveLabel2="";
	String curveDetails3="";
	String curveLabel3="";
	String curveDetails4="";
	String curveLabel4="";
	String curveDetails5="";
	String curveLabel5="";
	String curveDetails6="";
	String curveLabel6="";
	String curveDetails7="";
	String curveLabel7="";
	String curveDetails8="";
	String curveLabel8="";
	String curveDetails9="";
	String curveLabel9="";
	String meanResultsText="";
	/**
	 * This flag gates the mean text. When it is false, resultsText keeps the empty value set at
	 * the top and meanResultsText keeps whatever it held before.
	 */
	boolean hasResults=false;

	// Builds the result texts for the mean curve and for up to ten loaded curves.
	public final void buildResults() {
		// Each call starts from empty text so repeated calls do not pile up output. The curveLabel
		// fields and meanResultsText are not cleared here. When fewer curves are loaded than on
		// the previous call, the higher-numbered labels keep their old values.
		resultsText = "";
		curveDetails2 = "";
		curveDetails3 = "";
		curveDetails4 = "";
		curveDetails5 = "";
		curveDetails6 = "";
		curveDetails7 = "";
		curveDetails8 = "";
		curveDetails9 = "";
		curveDetails10 = "";
		if (hasResults) {
			// The cast to double before dividing by 100 keeps the decimals; dividing the long from
			// Math.round would drop them. For example, 123.456 becomes 12345.6, rounds to 12346,
			// then prints as 123.46. Trailing zeros are not kept, so 120.5 prints as "120.5", not
			// "120.50". The (int) cast on the rpm truncates, so 5499.9 shows as 5499.
			resultsText = getResources().getString(R.string.mean) + "\n"
					+ (double) (Math.round((meanPower) * 100)) / 100
					+ "[PS]" + " @ " + (int) peakPowerRpm + " [" +
					getResources().getString(R.string.rpm) + "]";
			// The mean text is first captured before the torque line is added.
			meanResultsText = resultsText;
			// Only the torque unit follows imperialUnits; power is always labelled PS. The stored
			// values are printed as they are, with no unit conversion in this method.
			if (!appSettings.imperialUnits) {
				String torqueLine = (double) (Math.round((meanTorque) * 100)) / 100
						+ "[Nm]" + " @ " + (int) peakTorqueRpm + " [" +
						getResources().getString(R.string.rpm) + "]" + "\n";
				resultsText = resultsText + "\n" + torqueLine;
				meanResultsText = meanResultsText + torqueLine;
			} else {
				String torqueLine = (double) (Math.round((meanTorque) * 100)) / 100
						+ "[ft-lbs]" + " @ " + (int) peakTorqueRpm + " [" +
						getResources().getString(R.string.rpm) + "]" + "\n";
				resultsText = resultsText + "\n" + torqueLine;
				meanResultsText = meanResultsText + torqueLine;
			}
			// At this point meanResultsText becomes an exact copy of resultsText. This includes
			// the line break before the torque line.
			meanResultsText = resultsText;
		}
		String tqUnit;
		if (appSettings.imperialUnits) {
			tqUnit = " ft-lbs" + " @";
		} else {
			// The torque unit text is chosen once and reused for every curve in the loop below.
			tqUnit = " Nm" + " @ ";
		}
		// With no bookmarks, only the mean text is built. Only indices 0 to 9 produce text; later
		// elements are passed over without output. Every element must be a CurveData3, or the cast
		// throws ClassCastException.
		for (int i = 0; i < bookmarks.size(); i++) {
			if (i == 0) {

				// Math.round returns 0 for NaN, so a NaN power prints as "0.0" rather than "NaN".
				// The same holds for torque below.
				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				// The index from MathUtil.indexOfMaxParsed on powerIndex is used to pick from
				// rpmValues. Both lists must line up position by position, and the index must lie
				// inside rpmValues, or elementAt throws ArrayIndexOutOfBoundsException. The cast
				// requires rpmValues to hold Strings.
				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				// Peak torque rpm is looked up the same way but from torqueIndex. It can point to
				// a different rpmValues entry than peak power.
				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				// Curve 1 is appended to resultsText rather than kept in its own field, so it
				// follows the mean text when hasResults is set. When hasResults is false,
				// resultsText starts directly with "\n1:\n".
				resultsText = resultsText + "\n1:\n" + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				// contains() matches substrings anywhere in mode, and the "mean" test always wins.
				// A mode holding both "true" and "mean" takes the mean path and gets only a blank
				// line. Only "true" without "mean" gets the max-speed and gearing lines.
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					// The quotient rpm / (gearing * 60) is treated as metres per second, and 3.6
					// scales it to the km/h in the text. For example, rpm 6000 with gearing "2.5"
					// gives 6000 / 150 = 40, which prints as 144 km/h. A gearing of "0" raises no
					// exception: double division gives Infinity.
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					resultsText = resultsText + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						// Here speed is read from the stored string and multiplied by 3.6. For
						// example, "25" prints as 90.0. No unit is written after the number in
						// this branch. The same parse exceptions apply as for gearing.
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;

						resultsText = resultsText + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						// Mean curves get no speed line, only a blank line to keep the spacing
						// between entries.
						resultsText = resultsText + "\n";
					}
				}
				// File is used only for getName(), which takes the last path element from the
				// string without touching the file system. A path that no longer exists still
				// gives a name. A null filePath throws NullPointerException.
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				// The label repeats the first details line, except that the file name replaces the
				// rpm word after the torque rpm. Path, weight and the other conditions are left
				// out.
				curveLabel1 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();

			}
			// Indices 1 to 9 follow the index 0 pattern but write to curveDetails(i+1) and
			// curveLabel(i+1). The "n:" number is put at the front of the field instead of being
			// appended to resultsText.
			if (i == 1) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				// The header goes in front of curveDetails2, which is empty at this point only
				// because it was cleared at the top. Without that reset, the previous call's text
				// would follow the "2:" header.
				curveDetails2 = "2:\n" + curveDetails2 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails2 = curveDetails2 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails2 = curveDetails2 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails2 = curveDetails2 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel2 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
			if (i == 2) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				curveDetails3 = "3:\n" + curveDetails3 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails3 = curveDetails3 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails3 = curveDetails3 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails3 = curveDetails3 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel3 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
			if (i == 3) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				curveDetails4 = "4:\n" + curveDetails4 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails4 = curveDetails4 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails4 = curveDetails4 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails4 = curveDetails4 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel4 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
			if (i == 4) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				// Torque rpm is looked up before power rpm here, which changes nothing. Both
				// lookups only read the curve.
				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				curveDetails5 = "5:\n" + curveDetails5 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails5 = curveDetails5 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails5 = curveDetails5 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails5 = curveDetails5 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel5 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
			if (i == 5) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				curveDetails6 = "6:\n" + curveDetails6 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails6 = curveDetails6 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails6 = curveDetails6 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails6 = curveDetails6 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel6 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
			if (i == 6) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				curveDetails7 = "7:\n" + curveDetails7 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails7 = curveDetails7 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails7 = curveDetails7 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails7 = curveDetails7 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel7 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
			if (i == 7) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				curveDetails8 = "8:\n" + curveDetails8 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails8 = curveDetails8 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails8 = curveDetails8 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails8 = curveDetails8 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel8 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
			if (i == 8) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				curveDetails9 = "9:\n" + curveDetails9 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails9 = curveDetails9 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails9 = curveDetails9 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails9 = curveDetails9 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel9 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
			if (i == 9) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).power * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).torque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerIndex));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(MathUtil.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueIndex));

				// This is the last numbered slot. A bookmark at index 10 or above never reaches a
				// details or label field.
				curveDetails10 = "10:\n" + curveDetails10 + powerStr + " PS @ " + powerRpmStr
						+ " " + getResources().getString(R.string.rpm) + ";"
						+ torqueStr + tqUnit + torqueRpmStr + " " +
						getResources().getString(R.string.rpm) + "\n" +
						((CurveData3) bookmarks.elementAt(i)).filePath + "\n" +
						getResources().getString(R.string.weight) + ": " +
						((CurveData3) bookmarks.elementAt(i)).weight + "\n" +
						getResources().getString(R.string.temperature) + ": " +
						((CurveData3) bookmarks.elementAt(i)).temperature + "\n" +
						getResources().getString(R.string.airpressureinmbar) + ": " +
						((CurveData3) bookmarks.elementAt(i)).airPressure
						+ "\n"
						+ getResources().getString(R.string.area) + ": " +
						((CurveData3) bookmarks.elementAt(i)).area
						+ "\n"
						+ getResources().getString(R.string.cwvalue) + ": " +
						((CurveData3) bookmarks.elementAt(i)).cwValue
						+ "\n";
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).rpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails10 = curveDetails10 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails10 = curveDetails10 + getResources().getString(R.string.speed) +
								": " + formatDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).rpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						curveDetails10 = curveDetails10 + "\n";
					}
				}
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel10 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();
			}
		}
	}
}
