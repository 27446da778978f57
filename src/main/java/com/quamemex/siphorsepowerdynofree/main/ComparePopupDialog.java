/*
 * Runs the options dialog of the compare view. Its rows react to raw touches: onTouch paints a row
 * cyan while it is pressed and, on release or an outside touch, passes the row to onClick. onClick
 * then does one of four things: opens or closes a PopupWindow that lists up to ten loaded curves,
 * each with a new delete checkbox; opens another curve file while fewer than ten are loaded; draws
 * the curve bitmap with a legend into a JPEG and shares it; or opens a SaveDialog for the mean
 * curve. A Switch, or a CheckBox below API 11, mirrors the owner's hasResults flag. That flag also
 * decides whether the save-mean row shows and whether the shared image carries the mean text or
 * the ten curve labels. Nearly all state lives on the owner activity: busy marks the details popup
 * as open, and the popup, panels and checkboxes built here are stored back on the owner.
 */
package com.quamemex.siphorsepowerdynofree.main;

import static com.quamemex.siphorsepowerdynofree.util.SignalMath.indexOfMaxParsed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Popup dialog of the compare view: shows the details of the loaded curves, loads another curve,
 * shares a screenshot and saves the mean curve.
 */
public final class ComparePopupDialog extends Dialog implements View.OnClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener
{
	/**
	 * Activity whose fields this dialog reads and rewrites, including bookmarks, hasResults, busy,
	 * settings, the popup with its panels and buttons, and the ten delete checkboxes.
	 */
	final SIPhorsepowerdynofree owner;
	/**
	 * Context handed to the constructor; the popup views, row texts, checkboxes and the SaveDialog
	 * are built with it, while the dividers are built with owner.appContext.
	 */
	Context context;
	/**
	 * The four row layouts from R.layout.comparepop; loadAnother, share, saveMean and
	 * displayDetails each get this dialog as touch listener, and onClick tells them apart by
	 * identity.
	 */
	LinearLayout loadAnotherLayout;
	LinearLayout shareLayout;
	LinearLayout saveMeanLayout;
	/**
	 * Separator that belongs to the save-mean row; it gets no listener and is only shown or hidden
	 * together with saveMeanLayout.
	 */
	LinearLayout saveMeanDivLayout;
	LinearLayout displayDetailsLayout;
	/**
	 * Only one of meanSwitch and meanCheckBox is assigned, chosen by SDK level in the constructor;
	 * the other stays null, which lets onCheckedChanged compare buttonView against both.
	 */
	Switch meanSwitch;
	CheckBox meanCheckBox;

	/**
	 * Builds the dialog from R.layout.comparepop and brings the mean toggle and the save-mean rows
	 * in line with owner.hasResults, so the owner must already hold the current hasResults value
	 * when the dialog is created.
	 */
	@SuppressLint("NewApi")
	public ComparePopupDialog(SIPhorsepowerdynofree newOwner, Context contextArg)
	{
		super(contextArg);
		owner = newOwner;

		// The no-title feature is requested before setContentView, which Android requires;
		// requesting a window feature after the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Together with setCancelable(true), a touch outside the dialog or the back key closes it
		// without running onClick.
		setCanceledOnTouchOutside(true);
		context = contextArg;
		// The findViewById calls below search this layout, so it has to be set first; without it
		// every lookup returns null and the listener calls that follow throw.
		setContentView(R.layout.comparepop);
		setCancelable(true);

		loadAnotherLayout = (LinearLayout) findViewById(R.id.loadAnother);
		shareLayout = (LinearLayout) findViewById(R.id.share);
		saveMeanLayout = (LinearLayout) findViewById(R.id.saveMean);
		saveMeanDivLayout = (LinearLayout) findViewById(R.id.saveMeanDiv);
		displayDetailsLayout = (LinearLayout) findViewById(R.id.displayDetails);

		// Touch listeners are used instead of click listeners, because onTouch shows the cyan
		// press colour and then calls onClick itself when the finger is lifted.
		loadAnotherLayout.setOnTouchListener(this);
		shareLayout.setOnTouchListener(this);
		saveMeanLayout.setOnTouchListener(this);
		displayDetailsLayout.setOnTouchListener(this);

		// The same view id R.id.showMean is cast to Switch on API 11 and up and to CheckBox below
		// that; both are CompoundButtons, so one onCheckedChanged serves either control.
		if (Build.VERSION.SDK_INT >= 11)
		{
			meanSwitch = ((Switch) findViewById(R.id.showMean));
			// setChecked runs before the listener is attached, so this first sync neither calls
			// onCheckedChanged nor triggers owner.showOldCurves.
			meanSwitch.setChecked(owner.hasResults);
			meanSwitch.setOnCheckedChangeListener(this);
		}
		else
		{
			// Older-API path: the CheckBox gets the same initial state and the same listener as
			// the Switch above.
			meanCheckBox = (CheckBox) findViewById(R.id.showMean);
			meanCheckBox.setChecked(owner.hasResults);
			meanCheckBox.setOnCheckedChangeListener(this);
		}

		// Save mean is offered only while the mean is on. GONE, unlike INVISIBLE, also removes the
		// space of both rows from the layout.
		if (owner.hasResults)
		{
			saveMeanLayout.setVisibility(View.VISIBLE);
			saveMeanDivLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			saveMeanLayout.setVisibility(View.GONE);
			saveMeanDivLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Copies the toggle state into owner.hasResults, shows or hides the save-mean row and its
	 * separator to match, and then calls owner.showOldCurves.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The unused control is null, so at most one of these two comparisons matches. A
		// buttonView that matches neither leaves hasResults unchanged but still updates the rows
		// and calls showOldCurves.
		if (buttonView == meanCheckBox)
			owner.hasResults = isChecked;
		if (buttonView == meanSwitch)
			owner.hasResults = isChecked;

		// This branch is the same as in the constructor, now driven by the flag that was just
		// written.
		if (owner.hasResults)
		{
			saveMeanLayout.setVisibility(View.VISIBLE);
			saveMeanDivLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			saveMeanLayout.setVisibility(View.GONE);
			saveMeanDivLayout.setVisibility(View.GONE);
		}
		// showOldCurves is called last, after hasResults and the row visibility are already
		// updated.
		owner.showOldCurves();
	}

	/**
	 * Dispatches on the row that was touched and is reached from onTouch on release or an outside
	 * touch. Each branch is an independent if, and every call ends by hiding the soft keyboard for
	 * the touched view's window.
	 */
	@Override
	@SuppressLint("NewApi")
	public final void onClick(View view)
	{
		// The details row toggles the details popup. busy false means no popup is open, so one is
		// built; busy true means one is showing, so it is closed.
		if (view == displayDetailsLayout)
		{
			if (!owner.busy)
			{
				// busy is set at once, so the next tap on this row, or a tap on loadAnother, knows
				// a popup is open and dismisses it.
				owner.busy = true;
				// Assemble information
				String run1Text = "";
				// Each of the ten row texts stays empty unless a bookmark exists at its index; an
				// empty text later skips that row completely.
				String run2Text = "";
				String run3Text = "";
				String run4Text = "";
				String run5Text = "";
				String run6Text = "";
				String run7Text = "";
				String run8Text = "";
				String run9Text = "";
				String run10Text = "";
				String unitText;

				// All dividers are one dim1dp thick: llp1 makes vertical bars that fill the
				// height, and llp2 makes horizontal lines that fill the width.
				int verticalDivider = (int) owner.getResources().getDimension(R.dimen.dim1dp);
				LayoutParams llp1 = new LayoutParams(verticalDivider, ViewGroup.LayoutParams.MATCH_PARENT);
				int horizontalDivider = (int) owner.getResources().getDimension(R.dimen.dim1dp);
				LayoutParams llp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, horizontalDivider);
				// Thirteen separate divider views are needed because a view can have only one
				// parent. Dividers 0 and 1 sit between the buttons of the top strip, 2 to 11 go
				// under each curve row, and 12 goes under the strip.
				LinearLayout divider0 = new LinearLayout(owner.appContext);
				LinearLayout divider1 = new LinearLayout(owner.appContext);
				LinearLayout divider2 = new LinearLayout(owner.appContext);
				LinearLayout divider3 = new LinearLayout(owner.appContext);
				LinearLayout divider4 = new LinearLayout(owner.appContext);
				LinearLayout divider5 = new LinearLayout(owner.appContext);
				LinearLayout divider6 = new LinearLayout(owner.appContext);
				LinearLayout divider7 = new LinearLayout(owner.appContext);
				LinearLayout divider8 = new LinearLayout(owner.appContext);
				LinearLayout divider9 = new LinearLayout(owner.appContext);
				LinearLayout divider10 = new LinearLayout(owner.appContext);
				LinearLayout divider11 = new LinearLayout(owner.appContext);
				LinearLayout divider12 = new LinearLayout(owner.appContext);

				divider0.setLayoutParams(llp1);
				divider1.setLayoutParams(llp1);
				divider2.setLayoutParams(llp2);
				divider3.setLayoutParams(llp2);
				divider4.setLayoutParams(llp2);
				divider5.setLayoutParams(llp2);
				divider6.setLayoutParams(llp2);
				divider7.setLayoutParams(llp2);
				divider8.setLayoutParams(llp2);
				divider9.setLayoutParams(llp2);
				divider10.setLayoutParams(llp2);
				divider11.setLayoutParams(llp2);
				divider12.setLayoutParams(llp2);

				if (owner.settings.lightTheme)
				{
					divider0.setBackgroundColor(R.color.gray);
					divider1.setBackgroundColor(R.color.gray);
					divider2.setBackgroundColor(R.color.gray);
					divider3.setBackgroundColor(R.color.gray);
					divider4.setBackgroundColor(R.color.gray);
					divider5.setBackgroundColor(R.color.gray);
					divider6.setBackgroundColor(R.color.gray);
					divider7.setBackgroundColor(R.color.gray);
					divider8.setBackgroundColor(R.color.gray);
					divider9.setBackgroundColor(R.color.gray);
					divider10.setBackgroundColor(R.color.gray);
					divider11.setBackgroundColor(R.color.gray);
					divider12.setBackgroundColor(R.color.gray);

				}
				else
				{
					divider0.setBackgroundColor(Color.WHITE);
					divider1.setBackgroundColor(Color.WHITE);
					divider2.setBackgroundColor(Color.WHITE);
					divider3.setBackgroundColor(Color.WHITE);
					divider4.setBackgroundColor(Color.WHITE);
					divider5.setBackgroundColor(Color.WHITE);
					divider6.setBackgroundColor(Color.WHITE);
					divider7.setBackgroundColor(Color.WHITE);
					divider8.setBackgroundColor(Color.WHITE);
					divider9.setBackgroundColor(Color.WHITE);
					divider10.setBackgroundColor(Color.WHITE);
					divider11.setBackgroundColor(Color.WHITE);
					divider12.setBackgroundColor(Color.WHITE);
				}
				// unitText sits between the torque value and its rpm in each row; for example,
				// torque 180.5 at 4200 rpm without ftLbs gives "180.5 Nm @ 4200" followed by the
				// rpm string.
				if (owner.settings.ftLbs)
					unitText = " ft-lbs @";
				else
					unitText = " Nm @ ";

				// The loop walks every bookmark, but only indexes 0 to 9 match a branch, so a
				// bookmark at index 10 or later gets no row. loadAnotherLayout opens another file
				// only while fewer than ten are loaded.
				for (int loadings = 0; loadings < owner.bookmarks.size(); loadings++)
				{
					// Index 0 fills the first row. The ten branches differ only in the string they
					// append to; each appends the same fields in the same order.
					if (loadings == 0)
					{
						// Rounds to two decimals by scaling: a peakPower of 123.456 gives
						// round(12345.6) = 12346, and 12346 / 100.0 = 123.46. The 100.0 keeps the
						// division in double; dividing the long by 100 would truncate to 123.
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						// indexOfMaxParsed gives a position in powerValues, and the rpm is taken
						// from the same position in rpmValues. This needs both lists to be
						// index-aligned; an index past the end of rpmValues makes elementAt throw.
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						// powerPeakRPM2 holds the rpm at the index of the highest torque value and
						// is printed after the torque figure.
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						// Row layout: peak power in PS and its rpm, a semicolon, peak torque and
						// its rpm, then the file path and one line each for weight, temperature,
						// air pressure, area and cw value, each ended by a newline.
						run1Text = run1Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText
								+ powerPeakRPM2 + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.bookmarks.elementAt(loadings).filePath + "\n" +
								owner.getResources().getString(R.string.weight) + ": " + owner.bookmarks.elementAt(loadings).weight + "\n" +
								owner.getResources().getString(R.string.temperature) + ": " + owner.bookmarks.elementAt(loadings).temperature + "\n" +
								owner.getResources().getString(R.string.airpressureinmbar) + ": " + owner.bookmarks.elementAt(loadings).airPressure + "\n" +
								owner.getResources().getString(R.string.area) + ": " + owner.bookmarks.elementAt(loadings).area + "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						// The mode decides which speed line follows. A mode that contains "true"
						// and not "mean" gets a max speed computed from maxRpm and gearing. Any
						// other mode without "mean" gets the stored speed times 3.6. A mode that
						// contains "mean" gets no speed line at all.
						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							// Computed as maxRpm / (60 × gearing) × 3.6: maxRpm 6000 with gearing
							// 25 gives 6000 / 1500 = 4, and 4 × 3.6 = 14.4, shown with one decimal
							// and labelled km/h. The 3.6 is the m/s to km/h factor.
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run1Text = run1Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing + "\n\n";
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run1Text = run1Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n\n";

					}
					// Second row, written into run2Text; like the first row, it ends with a blank
					// line after its speed or gearing line.
					if (loadings == 1)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run2Text = run2Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2
								+ " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.bookmarks.elementAt(loadings).filePath + "\n" +
								owner.getResources().getString(R.string.weight) + ": " + owner.bookmarks.elementAt(loadings).weight + "\n" +
								owner.getResources().getString(R.string.temperature) + ": " + owner.bookmarks.elementAt(loadings).temperature + "\n" +
								owner.getResources().getString(R.string.airpressureinmbar) + ": " + owner.bookmarks.elementAt(loadings).airPressure + "\n" +
								owner.getResources().getString(R.string.area) + ": " + owner.bookmarks.elementAt(loadings).area + "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						// Same mode test and max-speed formula as for index 0, applied to the
						// second bookmark.
						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run2Text = run2Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing + "\n\n";
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run2Text = run2Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n\n";
					}
					// Third row, written into run3Text. From here on the speed or gearing line is
					// appended without the trailing blank line that the first two rows end with.
					if (loadings == 2)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run3Text = run3Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2
								+
								" "
								+ owner.getResources().getString(R.string.rpm)
								+ "\n"
								+ owner.bookmarks.elementAt(loadings).filePath
								+ "\n"
								+ owner.getResources().getString(R.string.weight)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).weight
								+ "\n"
								+
								owner.getResources().getString(R.string.temperature)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).temperature
								+ "\n"
								+
								owner.getResources().getString(R.string.airpressureinmbar)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).airPressure
								+ "\n"
								+
								owner.getResources().getString(R.string.area)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).area
								+ "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						// Same three-way mode choice as above; a mean bookmark again ends its text
						// after the cw value line.
						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run3Text = run3Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing;
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run3Text = run3Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm);
					}
					// Fourth row, written into run4Text; it later sits beside deleteBox4 in the
					// popup.
					if (loadings == 3)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run4Text = run4Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2 +
								" "
								+ owner.getResources().getString(R.string.rpm)
								+ "\n"
								+ owner.bookmarks.elementAt(loadings).filePath
								+ "\n"
								+ owner.getResources().getString(R.string.weight)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).weight
								+ "\n"
								+
								owner.getResources().getString(R.string.temperature)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).temperature
								+ "\n"
								+
								owner.getResources().getString(R.string.airpressureinmbar)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).airPressure
								+ "\n"
								+
								owner.getResources().getString(R.string.area)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).area
								+ "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run4Text = run4Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing;
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run4Text = run4Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm);
					}
					// Fifth row, written into run5Text, with the same fields and mode handling as
					// the rows before it.
					if (loadings == 4)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run5Text = run5Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2 +
								" "
								+ owner.getResources().getString(R.string.rpm)
								+ "\n"
								+ owner.bookmarks.elementAt(loadings).filePath
								+ "\n"
								+ owner.getResources().getString(R.string.weight)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).weight
								+ "\n"
								+
								owner.getResources().getString(R.string.temperature)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).temperature
								+ "\n"
								+
								owner.getResources().getString(R.string.airpressureinmbar)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).airPressure
								+ "\n"
								+
								owner.getResources().getString(R.string.area)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).area
								+ "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run5Text = run5Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing;
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run5Text = run5Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm);
					}
					// Sixth row, written into run6Text.
					if (loadings == 5)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run6Text = run6Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2 +
								" "
								+ owner.getResources().getString(R.string.rpm)
								+ "\n"
								+ owner.bookmarks.elementAt(loadings).filePath
								+ "\n"
								+ owner.getResources().getString(R.string.weight)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).weight
								+ "\n"
								+
								owner.getResources().getString(R.string.temperature)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).temperature
								+ "\n"
								+
								owner.getResources().getString(R.string.airpressureinmbar)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).airPressure
								+ "\n"
								+
								owner.getResources().getString(R.string.area)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).area
								+ "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run6Text = run6Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing;
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run6Text = run6Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm);
					}

					// Seventh row, written into run7Text.
					if (loadings == 6)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run7Text = run7Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2 +
								" "
								+ owner.getResources().getString(R.string.rpm)
								+ "\n"
								+ owner.bookmarks.elementAt(loadings).filePath
								+ "\n"
								+ owner.getResources().getString(R.string.weight)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).weight
								+ "\n"
								+
								owner.getResources().getString(R.string.temperature)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).temperature
								+ "\n"
								+
								owner.getResources().getString(R.string.airpressureinmbar)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).airPressure
								+ "\n"
								+
								owner.getResources().getString(R.string.area)
								+ ": "
								+ owner.bookmarks.elementAt(loadings).area
								+ "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run7Text = run7Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing;
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run7Text = run7Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm);

					}
					// Eighth row, written into run8Text.
					if (loadings == 7)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run8Text = run8Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2 +
								" "
								+
								owner.getResources().getString(R.string.rpm)
								+ "\n"
								+
								owner.bookmarks.elementAt(loadings).filePath
								+ "\n"
								+
								owner.getResources().getString(R.string.weight)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).weight
								+ "\n"
								+
								owner.getResources().getString(R.string.temperature)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).temperature
								+ "\n"
								+
								owner.getResources().getString(R.string.airpressureinmbar)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).airPressure
								+ "\n"
								+
								owner.getResources().getString(R.string.area)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).area
								+ "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run8Text = run8Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing;
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run8Text = run8Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm);
					}
					// Ninth row, written into run9Text.
					if (loadings == 8)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run9Text = run9Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2 +
								" "
								+
								owner.getResources().getString(R.string.rpm)
								+ "\n"
								+
								owner.bookmarks.elementAt(loadings).filePath
								+ "\n"
								+
								owner.getResources().getString(R.string.weight)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).weight
								+ "\n"
								+
								owner.getResources().getString(R.string.temperature)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).temperature
								+ "\n"
								+
								owner.getResources().getString(R.string.airpressureinmbar)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).airPressure
								+ "\n"
								+
								owner.getResources().getString(R.string.area)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).area
								+ "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run9Text = run9Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing;
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run9Text = run9Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm);
					}
					// Tenth and last row, written into run10Text; no branch exists for a higher
					// index.
					if (loadings == 9)
					{
						String temp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakPower * 100) / 100.0);
						String torqueTemp = String.valueOf(Math.round(owner.bookmarks.elementAt(loadings).peakTorque * 100) / 100.0);
						String labelPowerPeakRPM = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).powerValues));
						String powerPeakRPM2 = owner.bookmarks.elementAt(loadings).rpmValues.elementAt(indexOfMaxParsed(owner.bookmarks.elementAt(loadings).torqueValues));

						run10Text = run10Text + temp + " PS @ " + labelPowerPeakRPM + " " + owner.getResources().getString(R.string.rpm) + ";" + torqueTemp + unitText + powerPeakRPM2 +
								" "
								+
								owner.getResources().getString(R.string.rpm)
								+ "\n"
								+
								owner.bookmarks.elementAt(loadings).filePath
								+ "\n"
								+
								owner.getResources().getString(R.string.weight)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).weight
								+ "\n"
								+
								owner.getResources().getString(R.string.temperature)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).temperature
								+ "\n"
								+
								owner.getResources().getString(R.string.airpressureinmbar)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).airPressure
								+ "\n"
								+
								owner.getResources().getString(R.string.area)
								+ ": "
								+
								owner.bookmarks.elementAt(loadings).area
								+ "\n" +
								owner.getResources().getString(R.string.cwvalue) + ": " + owner.bookmarks.elementAt(loadings).cwValue + "\n";

						if (owner.bookmarks.elementAt(loadings).mode.contains("true") && !owner.bookmarks.elementAt(loadings).mode.contains("mean"))
						{
							String maxSpeed = owner.formatOneDecimal(owner.bookmarks.elementAt(loadings).maxRpm / (60 * owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).gearing)) * 3.6);
							run10Text = run10Text + owner.getResources().getString(R.string.maxSpeed) + ": " + maxSpeed + " km/h @ " +
									owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm) + "\n" + owner.getResources().getString(R.string.gearing) + " " +
									owner.bookmarks.elementAt(loadings).gearing;
						}
						else if (!owner.bookmarks.elementAt(loadings).mode.contains("mean"))
							run10Text = run10Text + owner.getResources().getString(R.string.speed) + ": " + owner.formatOneDecimal(owner.parseDoubleOrDefault(owner.bookmarks.elementAt(loadings).speed
							) * 3.6) +
									" @ " + owner.bookmarks.elementAt(loadings).maxRpm + " " + owner.getResources().getString(R.string.rpm);
					}
				}

				// One TextView for each possible row, plus runMean for the mean summary. Rows
				// whose text stayed empty are created but never added to a layout.
				TextView run1 = new TextView(context);
				TextView run2 = new TextView(context);
				TextView run3 = new TextView(context);
				TextView run4 = new TextView(context);
				TextView run5 = new TextView(context);
				TextView run6 = new TextView(context);
				TextView run7 = new TextView(context);
				TextView run8 = new TextView(context);
				TextView run9 = new TextView(context);
				TextView run10 = new TextView(context);
				TextView runMean = new TextView(context);

				// New checkboxes are made each time the popup opens, so no checked state carries
				// over from an earlier opening. Rows 1 to 10 use deleteBox1 to deleteBox10.
				owner.deleteBox1 = new CheckBox(context);
				owner.deleteBox2 = new CheckBox(context);
				owner.deleteBox3 = new CheckBox(context);
				owner.deleteBox4 = new CheckBox(context);
				owner.deleteBox5 = new CheckBox(context);
				owner.deleteBox6 = new CheckBox(context);
				owner.deleteBox7 = new CheckBox(context);
				owner.deleteBox8 = new CheckBox(context);
				owner.deleteBox9 = new CheckBox(context);
				owner.deleteBox10 = new CheckBox(context);

				// Row text colours follow bookmark order: blue for index 0, gray for 1, and so on
				// up to maroon for index 9.
				run1.setTextColor(owner.getResources().getColor(R.color.blue));
				run2.setTextColor(owner.getResources().getColor(R.color.gray));
				run3.setTextColor(owner.getResources().getColor(R.color.green));
				run4.setTextColor(owner.getResources().getColor(R.color.navy));
				run5.setTextColor(owner.getResources().getColor(R.color.purple));
				run6.setTextColor(owner.getResources().getColor(R.color.red));
				run7.setTextColor(owner.getResources().getColor(R.color.fuchsia));
				run8.setTextColor(owner.getResources().getColor(R.color.yellow));
				run9.setTextColor(owner.getResources().getColor(R.color.lime));
				run10.setTextColor(owner.getResources().getColor(R.color.maroon));
				// The mean summary uses Color.GREEN, the same colour the shared image uses for
				// meanResultsText.
				runMean.setTextColor(Color.GREEN);

				// tlp is shared by the scroll view, the options panel, every row panel and the
				// result panel; each of them fills the width and wraps its height.
				RelativeLayout.LayoutParams tlp;
				tlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

				// A new PopupWindow replaces owner.popupWindow each time the popup opens. The busy
				// branch and loadAnother later dismiss whichever popup is stored here.
				owner.popupWindow = new PopupWindow(context);
				owner.scrollView = new ScrollView(context);
				owner.optionsPanel = new LinearLayout(context);
				LinearLayout popupLayout = new LinearLayout(context);
				owner.helpText = new TextView(context);

				// popupLayout stacks the button strip, a divider and the scrolling list from top
				// to bottom.
				popupLayout.setOrientation(LinearLayout.VERTICAL);

				owner.popupWindow.update(10, 10, owner.screenWidth, owner.display.getHeight());
				owner.popupLayoutParams = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				owner.scrollView.setLayoutParams(tlp);
				owner.optionsPanel.setOrientation(LinearLayout.VERTICAL);
				owner.optionsPanel.setLayoutParams(tlp);

				// The mean summary leads the list only while hasResults is set, that is, while the
				// mean toggle is on.
				if (owner.hasResults)
				{
					// The first lines hold the mean label, then meanPower rounded to two decimals
					// in PS at peakPowerRpm. The int cast truncates the rpm, so 5999.7 prints as
					// 5999.
					String peakPowerLabel = owner.getResources().getString(R.string.mean) + "\n" + Math.round(owner.meanPower * 100) / 100.0 + "[PS] @ " + (int) owner.peakPowerRpm + " ["
							+ owner.getResources().getString(R.string.rpm) + "]";
					// The next line prints maxPower with a torque unit at offsetValue rpm, in Nm
					// unless settings.ftLbs is set. The trailing newline leaves a gap before the
					// first curve row.
					String maxTorqueLabel;
					if (!owner.settings.ftLbs)
						maxTorqueLabel = peakPowerLabel + "\n" + Math.round(owner.maxPower * 100) / 100.0 + "[Nm] @ " + (int) owner.offsetValue + " [" + owner.getResources().getString(R.string.rpm) +
								"]\n";
					else
						maxTorqueLabel = peakPowerLabel + "\n" + Math.round(owner.maxPower * 100) / 100.0 + "[ft-lbs] @ " + (int) owner.offsetValue + " [" + owner.getResources().getString(R.string.rpm)
								+ "]\n";

					runMean.setText(maxTorqueLabel);
					owner.optionsPanel.addView(runMean);
				}

				// A row is added only when its text is not empty. Every loaded bookmark's text
				// starts with its rounded peak power, so n loaded bookmarks give rows 1 to n, up
				// to ten.
				if (!run1Text.equals(""))
				{
					run1.setText(run1Text);
					// Each row is its own horizontal panel, with the delete checkbox on the left
					// and the coloured text on the right. owner.settingsPanel is overwritten for
					// each row, so after the last row it refers to the bottom-most panel.
					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox1);
					owner.settingsPanel.addView(run1);

					// The row panel goes into optionsPanel first and its divider second, so each
					// line sits below its row.
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider2);
				}

				// Second row, paired with deleteBox2; the checkbox number is always the bookmark
				// index plus one.
				if (!run2Text.equals(""))
				{
					run2.setText(run2Text);

					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox2);
					owner.settingsPanel.addView(run2);
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider3);
				}

				// Third row, with deleteBox3 and divider4.
				if (!run3Text.equals(""))
				{
					run3.setText(run3Text);

					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox3);
					owner.settingsPanel.addView(run3);
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider4);
				}

				// Fourth row, with deleteBox4 and divider5.
				if (!run4Text.equals(""))
				{
					run4.setText(run4Text);

					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox4);
					owner.settingsPanel.addView(run4);
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider5);

				}
				// Fifth row, with deleteBox5 and divider6.
				if (!run5Text.equals(""))
				{
					run5.setText(run5Text);

					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox5);
					owner.settingsPanel.addView(run5);
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider6);
				}
				// Sixth row, with deleteBox6 and divider7.
				if (!run6Text.equals(""))
				{
					run6.setText(run6Text);

					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox6);
					owner.settingsPanel.addView(run6);
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider7);
				}
				// Seventh row, with deleteBox7 and divider8.
				if (!run7Text.equals(""))
				{
					run7.setText(run7Text);

					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox7);
					owner.settingsPanel.addView(run7);
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider8);
				}

				// Eighth row, with deleteBox8 and divider9.
				if (!run8Text.equals(""))
				{
					run8.setText(run8Text);

					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox8);
					owner.settingsPanel.addView(run8);
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider9);
				}

				// Ninth row, with deleteBox9 and divider10.
				if (!run9Text.equals(""))
				{
					run9.setText(run9Text);

					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox9);
					owner.settingsPanel.addView(run9);
					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider10);
				}
				// Tenth row, with deleteBox10 and divider11, the last per-row divider.
				if (!run10Text.equals(""))
				{
					run10.setText(run10Text);
					owner.settingsPanel = new LinearLayout(context);
					owner.settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
					owner.settingsPanel.setLayoutParams(tlp);
					owner.settingsPanel.addView(owner.deleteBox10);
					owner.settingsPanel.addView(run10);

					owner.optionsPanel.addView(owner.settingsPanel);
					owner.optionsPanel.addView(divider11);
				}

				// Both image buttons share these wrap-content params.
				RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				// actionButton and playButton send their touches to the owner activity, not to
				// this dialog, so their handling happens there.
				owner.actionButton = new ImageButton(context);
				owner.actionButton.setLayoutParams(buttonLayoutParams);
				owner.actionButton.setBackgroundDrawable(owner.drawable);
				owner.actionButton.setOnTouchListener(owner);

				owner.playButton = new ImageButton(context);
				owner.playButton.setLayoutParams(buttonLayoutParams);
				owner.playButton.setBackgroundDrawable(owner.iconDrawable);
				owner.playButton.setOnTouchListener(owner);

				// The top strip of the popup, centered: a label that takes the spare width, a
				// divider, actionButton, another divider, then playButton.
				owner.resultPanel = new LinearLayout(context);
				owner.resultPanel.setLayoutParams(tlp);
				owner.resultPanel.setOrientation(LinearLayout.HORIZONTAL);
				owner.resultPanel.setGravity(Gravity.CENTER);

				TextView empty = new TextView(context);
				// With width WRAP_CONTENT and weight 1.0, this label is the only weighted child,
				// so it takes all the width the buttons leave and pushes them to the right.
				empty.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));

				// The button strip is white when lightTheme is set and black otherwise.
				if (owner.settings.lightTheme)
				{
					empty.setBackgroundColor(Color.WHITE);
					owner.resultPanel.setBackgroundColor(Color.WHITE);
					owner.playButton.setBackgroundColor(Color.WHITE);
					owner.actionButton.setBackgroundColor(Color.WHITE);
					popupLayout.setBackgroundColor(Color.WHITE);
				}
				else
				{
					empty.setBackgroundColor(Color.BLACK);
					owner.resultPanel.setBackgroundColor(Color.BLACK);
					owner.playButton.setBackgroundColor(Color.BLACK);
					owner.actionButton.setBackgroundColor(Color.BLACK);
					popupLayout.setBackgroundColor(Color.BLACK);
				}

				// The drawables are set again as images because the theme colour set above
				// replaced the background drawables given at creation.
				owner.playButton.setImageDrawable(owner.iconDrawable);
				owner.actionButton.setImageDrawable(owner.drawable);
				empty.setGravity(Gravity.CENTER_VERTICAL);
				empty.setPadding(10, 0, 0, 0);
				// The label shows R.string.remove next to the buttons, padded 10 px from the left.
				empty.setText(owner.getResources().getString(R.string.remove));

				// The views are added in left-to-right order: label, divider1, actionButton,
				// divider0, playButton.
				owner.resultPanel.addView(empty);
				owner.resultPanel.addView(divider1);
				owner.resultPanel.addView(owner.actionButton);
				owner.resultPanel.addView(divider0);
				owner.resultPanel.addView(owner.playButton);

				// The strip and divider12 are added before the scroll view, so they stay fixed
				// while the curve list scrolls below them.
				popupLayout.addView(owner.resultPanel);
				popupLayout.addView(divider12);

				// A ScrollView takes a single direct child, so the mean summary and all rows are
				// gathered in optionsPanel first.
				owner.scrollView.addView(owner.optionsPanel);
				popupLayout.addView(owner.scrollView);
				owner.popupWindow.setContentView(popupLayout);
				// The popup is shown at the bottom with x and y offsets of 10.
				owner.popupWindow.showAtLocation(popupLayout, Gravity.BOTTOM, 10, 10);

			}
			else
			{
				// Closing path: a popup is showing, so it is dismissed, busy is cleared and the
				// owner goes back to Mode.OLDCURVES.
				owner.popupWindow.dismiss();
				owner.busy = false;
				owner.state = Mode.OLDCURVES;
			}
			// This dialog closes on both paths; after an opening, only the new popup stays on
			// screen.
			dismiss();
		}

		// An open details popup is dismissed and busy cleared first, so the next tap on the
		// details row builds a fresh list.
		if (view == loadAnotherLayout)
		{
			if (owner.busy)
			{
				owner.popupWindow.dismiss();
				owner.busy = false;
			}
			// At most ten curves are allowed, matching the ten popup rows, the ten checkboxes and
			// the ten image legend lines; at ten loaded, a toast with R.string.only10 appears
			// instead.
			if (owner.bookmarks.size() < 10)
				owner.openCurveFile();
			else
				Toast.makeText(owner, owner.getResources().getString(R.string.only10), Toast.LENGTH_LONG).show();
		}

		// Share draws the curve plot with a legend strip below it into a JPEG, writes it to
		// external storage and offers it through an ACTION_SEND chooser.
		if (view == shareLayout)
		{

			// Files go under SIPHorsePowerDyno/SCREENSHOTS on external storage. Nothing here
			// creates that directory, so FileOutputStream throws into the catch below when it is
			// missing.
			String dirName = Environment.getExternalStorageDirectory() + "/SIPHorsePowerDyno/SCREENSHOTS/";
			// The dd-MM-yy_HH-mm pattern has minute resolution, so two shares within the same
			// minute use the same name and the second write replaces the first file's content.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy_HH-mm");
			Date date = new Date();
			String fileDate = dateFormat.format(date);
			String tmpName = fileDate + ".jpg";
			String fileToWrite = dirName + tmpName;
			String titlePic = "SIP HorsePower Dyno";
			// Size for Picture
			int descriptionSize = 0;

			try
			{
				owner.dialogShowing = true;
				// owner.buildResults() runs before any owner label, text or bitmap below is read.
				owner.buildResults();

				FileOutputStream filestream = new FileOutputStream(fileToWrite);

				// Legend height below the plot is (bookmarks + 3) × dim15dp; 4 bookmarks at 30 px
				// per dim15dp give 7 × 30 = 210 px. This height is used only without results; with
				// results, a fixed four dim15dp rows are added instead.
				descriptionSize = (int) (((owner.bookmarks.size() + 3) * owner.getResources().getDimension(R.dimen.dim15dp)));

				// One Paint serves every text line; its colour is changed before each legend line,
				// and the title uses the default colour.
				Paint p = new Paint();
				p.setTextSize(owner.getResources().getDimension(R.dimen.dim12dp));
				p.setAntiAlias(true);

				Bitmap bitmap;

				// RGB_565 has no alpha channel; the canvas is filled white before drawing so the
				// strip below the plot has a plain background.
				if (!owner.hasResults)
					bitmap = Bitmap.createBitmap(owner.curveBitmap.getWidth(), descriptionSize + owner.curveBitmap.getHeight(), Bitmap.Config.RGB_565);
				else
					bitmap = Bitmap.createBitmap(owner.curveBitmap.getWidth(),
							(int) (owner.curveBitmap.getHeight() + (owner.getResources().getDimension(R.dimen.dim15dp) * 4)), Bitmap.Config.RGB_565);

				Canvas canvas = new Canvas(bitmap);

				// src and bounds are the same size, so the plot is copied 1:1 into the top-left
				// corner of the taller bitmap.
				Rect src = new Rect(0, 0, owner.curveBitmap.getWidth(), owner.curveBitmap.getHeight());
				Rect bounds = new Rect(0, 0, owner.curveBitmap.getWidth(), owner.curveBitmap.getHeight());

				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(owner.curveBitmap, src, bounds, null);

				// drawText takes a baseline y, so the title sits one dim12dp below the plot's
				// bottom edge.
				canvas.drawText(titlePic, owner.getResources().getDimension(R.dimen.dim2dp),
						owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim12dp), p);

				// Without the mean, all ten legend lines are drawn whatever the bookmark count.
				// Each uses the curve label and the owner.colors entry with the same index, and
				// each line is one dimension step lower than the one before. Lines that fall below
				// the bitmap height are clipped by the canvas.
				if (!owner.hasResults)
				{

					p.setColor(owner.colors[0]);
					canvas.drawText(" 1: " + owner.curveLabel1, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim12dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					// Each later line swaps dim12dp for the next larger dimension resource
					// (dim27dp, dim42dp and so on), always adding dim15dp.
					p.setColor(owner.colors[1]);
					canvas.drawText(" 2: " + owner.curveLabel2, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim27dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					p.setColor(owner.colors[2]);
					canvas.drawText(" 3: " + owner.curveLabel3, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim42dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					p.setColor(owner.colors[3]);
					canvas.drawText(" 4: " + owner.curveLabel4, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim57dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					p.setColor(owner.colors[4]);
					canvas.drawText(" 5: " + owner.curveLabel5, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim72dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					p.setColor(owner.colors[5]);
					canvas.drawText(" 6: " + owner.curveLabel6, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim87dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					p.setColor(owner.colors[6]);
					canvas.drawText(" 7: " + owner.curveLabel7, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim102dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					p.setColor(owner.colors[7]);
					canvas.drawText(" 8: " + owner.curveLabel8, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim117dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					p.setColor(owner.colors[8]);
					canvas.drawText(" 9: " + owner.curveLabel9, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim132dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
					p.setColor(owner.colors[9]);
					// The tenth label is written as "10:" without a leading space, so its text
					// lines up with the " 1:" to " 9:" lines above.
					canvas.drawText("10: " + owner.curveLabel10, owner.getResources().getDimension(R.dimen.dim2dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim147dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);
				}
				else
				{
					// With the mean, only owner.meanResultsText is drawn, in green and indented by
					// dim12dp instead of dim2dp.
					p.setColor(Color.GREEN);
					canvas.drawText(owner.meanResultsText, owner.getResources().getDimension(R.dimen.dim12dp),
							owner.curveBitmap.getHeight() + owner.getResources().getDimension(R.dimen.dim12dp) + owner.getResources().getDimension(R.dimen.dim15dp), p);

				}

				// The image is written at JPEG quality 90. The stream is closed before the share
				// intent is built, so the file is complete when the receiving app reads it.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, filestream);
				filestream.close();
				// Done saving needed image - continue onto sharing intent
				Intent share = new Intent(Intent.ACTION_SEND);
				// image/jpeg matches the compression format used above.
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_SUBJECT, "SIP HorsePower Dyno");
				// EXTRA_TEXT carries resultsText followed by curveDetails2 to curveDetails10,
				// joined with no separator.
				share.putExtra(Intent.EXTRA_TEXT, owner.resultsText + owner.curveDetails2 + owner.curveDetails3 + owner.curveDetails4 + owner.curveDetails5 + owner.curveDetails6 + owner.curveDetails7 + owner.curveDetails8 +
						owner.curveDetails9 +
						owner.curveDetails10);
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileToWrite));
				// Request code 10 identifies this chooser when the owner receives the activity
				// result.
				owner.startActivityForResult(Intent.createChooser(share, owner.getResources().getString(R.string.shareImage)), 10);

			}
			catch (Exception e)
			{

				// Any failure while writing or sharing is logged and shown as storage not writable.
				e.printStackTrace();
				Toast.makeText(owner, owner.getResources().getString(R.string.sdNotWritable), Toast.LENGTH_SHORT).show();
			}

		}

		// This row can only be tapped while it is visible, which is while hasResults is set.
		if (view == saveMeanLayout)
		{
			// checkStorageState runs first, and owner.copyAssets is read right after as the
			// go-ahead to write; when it is false, the sdNotWritable toast is shown.
			owner.checkStorageState();
			if (owner.copyAssets)
			{
				SaveDialog storePopup = new SaveDialog(owner, context);
				// The dialog is started in "save" mode with R.string.saveCurve as its title text.
				storePopup.showSaveDialog(owner.getResources().getString(R.string.saveCurve), "save");
				Window window = storePopup.getWindow();
				// The window's current attributes are copied, then the flags are replaced by
				// FLAG_FULLSCREEN alone, because they are assigned rather than OR-ed, and full
				// width and height are requested.
				WindowManager.LayoutParams tmpLP = new WindowManager.LayoutParams();
				tmpLP.copyFrom(window.getAttributes());
				tmpLP.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				tmpLP.width = WindowManager.LayoutParams.MATCH_PARENT;
				tmpLP.height = WindowManager.LayoutParams.MATCH_PARENT;
				storePopup.show();
				// The attributes are applied after show(), to the window of the dialog that is now
				// visible.
				storePopup.getWindow().setAttributes(tmpLP);
			}
			else
				Toast.makeText(owner, owner.getResources().getString(R.string.sdNotWritable), Toast.LENGTH_SHORT).show();

		}

		// This runs after every branch, including touches on rows that match none, and hides any
		// soft keyboard tied to the touched view's window.
		InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Gives press feedback and dispatches clicks for the four dialog rows.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// ACTION_DOWN paints the row cyan as press feedback.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			v.setBackgroundColor(Color.CYAN);
		// On release, the row is repainted with owner.currentGear as its colour and then passed to
		// onClick. The touch bounds are not checked, so a press dragged off the row still counts
		// when it is lifted.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			v.setBackgroundColor(owner.currentGear);
			onClick(v);
		}
		// Cancel only restores the colour and sends no click.
		if (event.getAction() == MotionEvent.ACTION_CANCEL)
			v.setBackgroundColor(owner.currentGear);
		// ACTION_OUTSIDE is handled like a release: the colour is restored and onClick runs.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			v.setBackgroundColor(owner.currentGear);
			onClick(v);
		}
		// Returning true consumes every event, and this class registers no click listener, so the
		// rows reach onClick only through the calls above.
		return true;
	}
}
