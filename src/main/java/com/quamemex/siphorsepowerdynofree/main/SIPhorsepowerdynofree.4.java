package com.quamemex.siphorsepowerdynofree.main;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockActivity;
import com.quamemex.siphorsepowerdynofree.fileexplorer.FileExplorer;
import com.pledlstefan.siphorsepowerdynofree.R;
import java.util.Vector;

/**
 * Main activity. It switches between screens by replacing the content view and recording the
 * current one in state.
 */
public class SIPhorsepowerdynofree extends SherlockActivity implements
		View.OnClickListener, View.OnTouchListener, TextWatcher {
	AppSettings settings;
	double frequencyStep, offsetValue, peakPowerRpm;
	int pixelScale, graphHeight;
	boolean dirty = false, gpsReady = false, busy = false, showBanner = true,
			gpsEnabled = false, gpsActive = false, gpsEnabled2 = false,
			keyPressed = false, copyAssets = false;
	String gpsStatus2 = "";
	ImageButton actionButton;
	ImageView banner;
	/*
	 * Curves shown together on the curves screen
	 */
	Vector bookmarks = new Vector();
	InstantAutoComplete autoCompleteField, secondInput;
	boolean drawGraph = true, hasResults = false, recording = false;
	Vector gearTags;
	Vector newItems;
	double durationSeconds, maxPower, maxRpm;
	Screen state = Screen.START;
	private CommentStore curveManager;
	Drawable drawable, iconDrawable;
	int screenWidth;
	Bitmap curveBitmap;
	LinearLayout recordButtonLayout, fileButtonLayout, settingsButtonLayout,
			infoPanel, creditsButtonLayout, bottomPanel, controlPanel;
	Display display;
	Handler handler;
	float actionBarHeight;
	int[] colors;
	double[] averageCurve;

	/**
	 * Opens the file explorer to pick a stored curve, passing along the torque unit and the theme.
	 * The result comes back under request code 5. Without copyAssets it shows a toast and returns
	 * to the start screen.
	 */
	final void openCurveFile() {
		drawGraph = true;
		prepareCurveLoading();
		if (copyAssets) {
			state = Screen.LOADCURVE;
			final Intent intent = new Intent(this, FileExplorer.class);
			intent.putExtra("loadCurve", true);
			intent.putExtra("ftlbs", settings.useFtLbs);
			if (!settings.lightTheme) {
				intent.putExtra("theme", R.style.Theme_Dark);
			} else {
				intent.putExtra("theme", R.style.Theme_Light);
			}
			startActivityForResult(intent, 5);
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.sdNotWritable),
					Toast.LENGTH_SHORT).show();
			resetToStart();
		}
	}

	/**
	 * Rebuilds the start screen and clears every GPS and recording flag, so nothing from an
	 * earlier run is left active.
	 */
	private void setupStartScreen() {
		setContentView(R.layout.newstartscreen);
		getSupportActionBar().setHomeButtonEnabled(false);
		gpsReady = false;
		drawGraph = true;
		gpsEnabled2 = false;
		gpsStatus2 = "noGps";
		gpsEnabled = false;
		gpsActive = false;
		gpsEnabled2 = false;
		recording = false;
		keyPressed = false;
		display = getWindowManager().getDefaultDisplay();
		// Any failure here, including gearTags being null, is caught and ignored so the start
		// screen still builds.
		try {
			if (gearTags.size() > 0) {
				gearTags.removeAllElements();
			}
		} catch (final Throwable e) {
		}
		banner = (ImageView) findViewById(R.id.banner);
		banner.setOnClickListener(this);
		recordButtonLayout = (LinearLayout) findViewById(R.id.layoutRecordBut);
		fileButtonLayout = (LinearLayout) findViewById(R.id.layoutFileBut);

		settingsButtonLayout = (LinearLayout) findViewById(R.id.layoutSettingsBut);
		infoPanel = (LinearLayout) findViewById(R.id.layoutTutorialBut);
		creditsButtonLayout = (LinearLayout) findViewById(R.id.layoutCreditsBut);
		bottomPanel = (LinearLayout) findViewById(R.id.layoutResultsBut);
		controlPanel = (LinearLayout) findViewById(R.id.layoutTools);
		recordButtonLayout.setOnTouchListener(this);
		fileButtonLayout.setOnTouchListener(this);
		settingsButtonLayout.setOnTouchListener(this);
		infoPanel.setOnTouchListener(this);
		creditsButtonLayout.setOnTouchListener(this);
		bottomPanel.setOnTouchListener(this);
		controlPanel.setOnTouchListener(this);

		final ScrollView view = (ScrollView) findViewById(R.id.scrollStart);
		state = Screen.STARTSCREEN;
		screenWidth = display.getWidth();
		graphHeight = display.getHeight();
		// pixelScale is 45% of the display height; for example, 800 px gives 360.
		pixelScale = (int) (graphHeight * 0.45);
		// newItems must be non-null here. It is then replaced by the list from curveManager.
		newItems.removeAllElements();
		newItems = curveManager.getAllComments();
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 1, 0, 0);
		final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 1, 0, 1);
		final LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(0, 0, 0, 1);
		// Zero items shows a placeholder and one item needs no margins. Otherwise the first row
		// gets a 1 px bottom margin, the last a 1 px top margin and the middle rows both, which
		// leaves thin gaps between rows.
		if (newItems.size() == 0) {
			final TextView view1 = new TextView(this);
			final LinearLayout layout2 = new LinearLayout(this);
			view1.setText(getResources().getString(
					R.string.nothingNew));
			layout2.addView(view1);
			layout.addView(layout2);
		} else if (newItems.size() == 1) {
			final TextView view1 = new TextView(this);
			final LinearLayout layout2 = new LinearLayout(this);
			view1.setText((CharSequence) newItems.elementAt(0));
			layout2.addView(view1);
			layout.addView(layout2);
		} else {
			final int size = newItems.size();
			for (int i = 0; i < size; i++) {
				final TextView view1 = new TextView(this);
				final LinearLayout layout2 = new LinearLayout(this);
				view1.setText((CharSequence) newItems.elementAt(i));
				view1.setPadding(0, 2, 0, 2);
				if (i == 0) {
					layout2.addView(view1, params3);
				} else if (i < newItems.size() - 1) {
					layout2.addView(view1, params2);
				} else {
					layout2.addView(view1, params);
				}
				layout.addView(layout2);
			}
		}
		view.addView(layout);
		/*************************** Scroll down **************************/
		view.post(new ScrollDownTask(this, view));

	}

	/**
	 * Plots the power and torque of every bookmarked curve, or the averaged curve when hasResults
	 * is set. Torque strings are only ever appended to each CurveData here.
	 */
	final void showOldCurves() {
		getSupportActionBar().setTitle(R.string.curvesText);
		state = Screen.OLDCURVES;
		prepareOldCurves();
		busy = false;
		setContentView(R.layout.comparecurves);
		final int size = bookmarks.size();
		banner = (ImageView) findViewById(R.id.banner);
		banner.setOnClickListener(this);
		final ImageView view = (ImageView) findViewById(R.id.oldCurvesView);
		// minRPM starts very high so the first parsed rpm always replaces it. maximum and
		// maxTorqueOverall span all curves, while the per-curve values are reset for each curve
		// below.
		double maxRPM = 0, maxTorque = 0, maximum = 0, maxPs = 0, minRPM = 100000000, maxTorqueOverall = 0;
		for (int i = 0; i < size; i++) {
			maxRPM = 0;
			minRPM = 100000000;
			maxTorque = 0;
			maxPs = 0;
			final int subSize = ((CurveData) bookmarks.elementAt(i)).rpms.size();
			for (int j = 0; j < subSize; j++) {
				try {
					if (Double.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).rpms
							.elementAt(j)) > maxRPM) {
						maxRPM = Double.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).rpms
								.elementAt(j));
					}
					((CurveData) bookmarks.elementAt(i)).minRpm = maxRPM;
					if (Double.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).rpms
							.elementAt(j)) < minRPM) {
						minRPM = Double.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).rpms
								.elementAt(j));
					}
					if (Double
							.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).powers
									.elementAt(j)) > maximum) {
						maximum = Double.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).powers
								.elementAt(j));
					}
					if (Double
							.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).powers
									.elementAt(j)) > maxPs) {
						maxPs = Double
								.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).powers
										.elementAt(j));
						((CurveData) bookmarks.elementAt(i)).maxPower = maxPs;
					}
					// PS to torque: PS * 0.73549 gives kW, and kW * 9549.2966 / rpm gives Nm. For
					// example, 100 PS at 5000 rpm is 73.549 kW, or about 140.5 Nm.
					double torque = Double.parseDouble(
							(String) ((CurveData) bookmarks.elementAt(i)).powers.elementAt(j))
							* 0.73549
							/ Double.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).rpms
									.elementAt(j)) * 9549.29658551372;
					if (settings.useFtLbs) {
						// Nm to ft-lbs; 140.5 Nm becomes about 103.6 ft-lbs.
						torque = torque * 0.737562149277;
					}
					((CurveData) bookmarks.elementAt(i)).torques.add(new Double(torque)
							.toString());
					if (torque > maxTorqueOverall) {
						maxTorqueOverall = torque;
					}
					if (torque > maxTorque) {
						maxTorque = torque;
						((CurveData) bookmarks.elementAt(i)).maxTorque = maxTorque;
					}
				} catch (final NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// Leaves 10% headroom above the highest power of all curves.
		maximum = maximum * 1.1;
		graphHeight = (int) (display.getHeight() - actionBarHeight);
		screenWidth = display.getWidth() - banner.getWidth();
		curveBitmap = Bitmap.createBitmap(screenWidth, graphHeight,
				Bitmap.Config.RGB_565);
		final Paint paint = new Paint();
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.dim12));
		view.setImageBitmap(curveBitmap);
		final Canvas canvas = new Canvas(curveBitmap);
		canvas.drawColor(Color.BLACK);
		// Pixels per PS. For example, 600 px over a maximum of 110 gives about 5.45. Torque is
		// drawn at half this scale.
		double verticalScale = graphHeight / maximum;
		// Pixels per rpm over the span found in the loop above. If both ends are equal, the double
		// division gives Infinity.
		final double rpmGraphScale = screenWidth / (maxRPM - minRPM);
		paint.setColor(Color.WHITE);
		canvas.drawText(
				"["
						+ getResources().getString(
								R.string.rpm) + "]",
				screenWidth / 2,
				graphHeight
						- (getResources().getDimension(R.dimen.dim30)),
				paint);
		// Ticks are picked from the text of the double value. "000.0" means a whole thousand,
		// which gets a grid line and a label. "500.0" gets a medium tick and "00.0" gets a short
		// tick every hundred. They only match when minRPM is a whole number.
		for (int i = 0; i < maxRPM - minRPM; i++) {
			if (String.valueOf(i + minRPM).contains("000.0")) {
				paint.setColor(Color.DKGRAY);
				canvas.drawLine((float) (i * rpmGraphScale), 0,
						(float) (i * rpmGraphScale), graphHeight, paint);
				paint.setColor(Color.WHITE);
				canvas.drawText(new Integer((int) (i + minRPM)).toString(),
						(float) (i * rpmGraphScale), graphHeight - 20, paint);
			}
			if (String.valueOf(i + minRPM).contains("500.0")) {
				paint.setColor(Color.DKGRAY);
				canvas.drawLine((float) (i * rpmGraphScale), graphHeight - 20,
						(float) (i * rpmGraphScale), graphHeight, paint);
			}
			if (String.valueOf(i + minRPM).contains("00.0")) {
				paint.setColor(Color.DKGRAY);
				canvas.drawLine((float) (i * rpmGraphScale), graphHeight - 10,
						(float) (i * rpmGraphScale), graphHeight, paint);
			}
		}
		paint.setColor(Color.GREEN);
		canvas.drawText("[PS]", 0,
				graphHeight - (getResources().getDimension(R.dimen.dim5)),
				paint);
		for (int i = 1; i < maximum; i++) {
			// "0.0" matches multiples of ten (10.0, 20.0) and "5.0" matches 5, 15, 25 and so on,
			// each drawn with a line and a label.
			if (String.valueOf((double) i).contains("0.0")) {
				paint.setColor(Color.DKGRAY);
				paint.setStrokeWidth(3);
				canvas.drawLine(0, (float) (graphHeight - (i * verticalScale)),
						screenWidth, (float) (graphHeight
								- (i * verticalScale)), paint);
				paint.setColor(Color.GREEN);
				canvas.drawText(new Integer(i).toString(), 0,
						(float) (graphHeight - (i * verticalScale)), paint);
			}
			if (String.valueOf((double) i).contains("5.0")) {
				paint.setColor(Color.DKGRAY);
				paint.setStrokeWidth(2);
				canvas.drawLine(0, (float) (graphHeight - (i * verticalScale)),
						screenWidth, (float) (graphHeight
								- (i * verticalScale)), paint);
				paint.setColor(Color.GREEN);
				canvas.drawText(new Integer(i).toString(), 0,
						(float) (graphHeight - (i * verticalScale)), paint);
			}
		}
		if (!settings.useFtLbs) {
			canvas.drawText(
					"[Nm]",
					screenWidth
							- (getResources().getDimension(
									R.dimen.dim25)), graphHeight
							- (getResources()
									.getDimension(R.dimen.dim5)),
					paint);
		} else {
			canvas.drawText(
					"[ft-lbs]",
					screenWidth
							- ((getResources().getDimension(
									R.dimen.dim25)) * 2), graphHeight
							- (getResources()
									.getDimension(R.dimen.dim5)),
					paint);
		}
		// The torque scale on the right uses half of verticalScale, matching the halved torque
		// points below.
		for (int i = 1; i < maxTorqueOverall; i++) {
			if (String.valueOf((double) i).contains("0.0")) {
				paint.setColor(Color.DKGRAY);
				paint.setStrokeWidth(3);
				canvas.drawLine(
						screenWidth
								- (getResources().getDimension(
										R.dimen.dim30)),
						(float) (graphHeight - ((i * verticalScale) / 2)),
						screenWidth, (float) (graphHeight - ((i * verticalScale) / 2)),
						paint);
				paint.setColor(Color.GREEN);
				canvas.drawText(
						new Integer(i).toString(),
						screenWidth
								- (getResources().getDimension(
										R.dimen.dim25)),
						(float) (graphHeight - ((i * verticalScale) / 2)),
						paint);
			}
			if (String.valueOf((double) i).contains("5.0")) {
				paint.setColor(Color.DKGRAY);
				paint.setStrokeWidth(2);
				canvas.drawLine(
						screenWidth
								- (getResources().getDimension(
										R.dimen.dim30)),
						(float) (graphHeight - ((i * verticalScale) / 2)),
						screenWidth, (float) (graphHeight - ((i * verticalScale) / 2)),
						paint);
				paint.setColor(Color.GREEN);
				canvas.drawText(
						new Integer(i).toString(),
						screenWidth
								- (getResources().getDimension(
										R.dimen.dim25)),
						(float) (graphHeight - ((i * verticalScale) / 2)),
						paint);
			}
		}
		// The colour is chosen by index. From the eleventh curve on, the paint keeps the tenth
		// colour.
		if (hasResults == false) {
			for (int i = 0; i < bookmarks.size(); i++) {
				if (i == 0) {
					paint.setColor(getResources().getColor(R.color.blue));
				}
				if (i == 1) {
					paint.setColor(getResources().getColor(R.color.gray));
				}
				if (i == 2) {
					paint.setColor(getResources().getColor(R.color.green));
				}
				if (i == 3) {
					paint.setColor(getResources().getColor(R.color.navy));
				}
				if (i == 4) {
					paint.setColor(getResources().getColor(R.color.purple));
				}
				if (i == 5) {
					paint.setColor(getResources().getColor(R.color.red));
				}
				if (i == 6) {
					paint.setColor(getResources().getColor(R.color.fuchsia));
				}
				if (i == 7) {
					paint.setColor(getResources().getColor(R.color.yellow));
				}
				if (i == 8) {
					paint.setColor(getResources().getColor(R.color.lime));
				}
				if (i == 9) {
					paint.setColor(getResources().getColor(R.color.maroon));
				}
				for (int j = 0; j < ((CurveData) bookmarks.elementAt(i)).rpms.size(); j++) {
					// The rpm offset is cut to whole rpm before scaling.
					final int xValue = (int) ((int) (Double
							.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).rpms
									.elementAt(j)) - minRPM) * rpmGraphScale);
					final float yValue = (float) (Double
							.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).powers
									.elementAt(j)) * verticalScale);
					float torqueValue = (float) ((float) (Double
							.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).powers
									.elementAt(j)) * 0.73549
							/ Double.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).rpms
									.elementAt(j)) * 9549.29658551372) * verticalScale);
					if (settings.useFtLbs) {
						torqueValue = (float) ((float) (Double
								.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).powers
										.elementAt(j))
								* 0.73549
								* 0.737562149277
								/ Double.parseDouble((String) ((CurveData) bookmarks.elementAt(i)).rpms
										.elementAt(j)) * 9549.29658551372) * verticalScale);
					}
					canvas.drawPoint(xValue, graphHeight - yValue, paint);
					canvas.drawPoint(xValue, graphHeight - (torqueValue / 2),
							paint);
				}
			}
		} else {
			// Plots 1000 samples of averageCurve, so it must have at least 1000 entries. The rpm
			// starts at maxRpm and steps by frequencyStep; with a step of 5, the samples span 5000
			// rpm.
			computeAverageCurve();
			// draw our own calculated curve.
			double rpmValue = (maxRpm - minRPM);
			final double addValue = frequencyStep;
			durationSeconds = 0;
			maxPower = 0;
			for (int i = 0; i < 1000; i++) {
				final double xValue = rpmValue * rpmGraphScale;
				final float yValue = (float) (averageCurve[i] * verticalScale);
				float torqueValue = (float) ((averageCurve[i] * 0.73549
						/ (rpmValue + minRPM) * 9549.29658551372) * verticalScale);
				double torqueValue2 = averageCurve[i]
						* 0.73549
						/ (rpmValue + minRPM) * 9549.29658551372;
				if (settings.useFtLbs) {
					torqueValue = (float) ((averageCurve[i] * 0.73549 * 0.737562149277
							/ (rpmValue + minRPM)
							* 9549.29658551372
									* verticalScale));
					torqueValue2 = averageCurve[i] * 0.73549 * 0.737562149277
							/ (rpmValue + minRPM) * 9549.29658551372;
				}
				// durationSeconds and peakPowerRpm track the highest power and its rpm; maxPower
				// and offsetValue track the highest torque and its rpm.
				if (averageCurve[i] > durationSeconds) {
					durationSeconds = averageCurve[i];
					peakPowerRpm = rpmValue + minRPM;
				}
				if (torqueValue2 > maxPower) {
					maxPower = torqueValue2;
					offsetValue = rpmValue + minRPM;
				}

				canvas.drawPoint((float) xValue, graphHeight - yValue, paint);
				canvas.drawPoint((float) xValue,
						graphHeight - (torqueValue / 2), paint);
				rpmValue = rpmValue + addValue;
			}
		}
		view.postInvalidate();
	}

	/**
	 * Clearing hasResults makes the next showOldCurves plot the bookmarks instead of the averaged
	 * curve.
	 */
	final void resetToStart() {
		hasResults = false;
		setupStartScreen();
	}

}
