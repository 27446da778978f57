package com.quamemex.siphorsepowerdynofree.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.quamemex.siphorsepowerdynofree.util.SignalMath;
import com.quamemex.siphorsepowerdynofree.util.SlideTouchHandler;
import com.pledlstefan.siphorsepowerdynofree.R;
import org.a.a.b.a.a.a_2;
import org.a.a.b.a.b.b_2;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class SIPhorsepowerdynofree extends SherlockActivity implements TextWatcher,
		View.OnClickListener, View.OnTouchListener {

	Paint gridPaint;
	Paint labelPaint;

	double durationSec = 0.0;
	double measuredValue;

	Vector samples = new Vector();

	boolean firstRun2 = true;

	AppSettings settings;

	boolean gridReady = true;

	float lastY = 0;
	float lastX = 0;

	float actionBarHeight;

	Bitmap chartBitmapA;
	Bitmap chartBitmapB;

	Canvas chartCanvasA;

	Bitmap curveBitmap;
	Canvas curveCanvas;
	Canvas screenCanvas;

	Display display;

	int graphHeight,
	curveWidth,
	rangeStart,
	rangeEnd;

	int waterfallHeight;
	int frameCounter;
	int yAxisWidth;
	int waveformHeight;

	// Points for trim.
	int markStart,
	markEnd;

	States state = States.START;

	long gpsDurationMs = 0;

	boolean gpsEnabled = false;
	boolean replayTouchEnabled = true;
	boolean showAxis = true;
	boolean showHelp = false;
	boolean showLabels = true;

	boolean inSaving = false;

	Thread analysisThread = new Thread(new ServiceLoopTask(this));

	Vector gpsTimes = new Vector();
	Vector gearList = new Vector();

	CheckBox checkBox1;
	CheckBox checkBox2;
	CheckBox checkBox3;
	CheckBox checkBoxGearRatio;

	ImageButton actionButton;

	boolean gpsListening = false;
	LocationManager locationManager;
	LocationListener gpsListener = new gpslisteneruvonimus(this);

	boolean dynoActive;

	Thread workerThread;

	Handler handler;

	Bitmap graphBitmap;
	Bitmap bufferBitmap;

	boolean errorFlag = false;

	Canvas graphCanvas;
	Canvas bufferCanvas;

	ProgressDialog progressDialog;

	public int sampleStep = 1;

	Vector gearTags;
	private Runnable loadFileTask = new FileLoadTask(this);
	private Runnable saveFileTask = new reloadtask(this);

	boolean drawing = false;

	SlideTouchHandler recorder;


	String wavFilePath;
	Drawable iconDrawable;
	Drawable drawable;

	ImageView editView;
	ImageView headerImage;
	ImageView chartView;
	ImageView imageViewB;
	ImageView previewView;


	int dataVersion;
	private int animDuration;


	private static int[] ordinalMap;

	/**
	 * Builds the trim screen. It loads the optional GPS file, assigns a time and an interpolated
	 * speed to every sample, lays out the four image strips and draws them. If errorFlag is set,
	 * it returns to the start screen instead and clears the flag.
	 */
	final void setUpTrimScreen() {

		showHelp = false;
		animDuration = getResources().getInteger(
				android.R.integer.config_longAnimTime);
		ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.editLength);
		ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter
				.createFromResource(SIPhorsepowerdynofree.this,
						R.array.gearing3Speed,
						android.R.layout.simple_dropdown_item_1line);

		getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter,
				new ActionBarNavListener(this));
		actionBar.show();

		dynoActive = false;

		// The recorder is released only when coming straight from RECORDING.
		if (state == States.RECORDING) {
			recorder.recycle();
		}

		labelPaint = new Paint();
		labelPaint.setTextSize(getResources().getDimension(R.dimen.dim20));
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);

		graphHeight = (int) (display.getHeight() - actionBarHeight);
		curveWidth = display.getWidth();

		// The strips take 45%, 15% and 20% of graphHeight, and waveformHeight gets whatever
		// remains after truncation.
		waterfallHeight = (int) (graphHeight * 0.45);
		frameCounter = (int) (graphHeight * 0.15);
		yAxisWidth = (int) (graphHeight * 0.2);
		waveformHeight = graphHeight
				- (waterfallHeight + frameCounter + yAxisWidth);

		// The four strip heights already add up to graphHeight, so this leaves yAxisWidth short by
		// three 1dp separators. For example, graphHeight 1000 and 1dp = 2px gives 450 + 150 + 200
		// + 200, and then yAxisWidth = 200 - 6 = 194.
		yAxisWidth = (int) (graphHeight - (waveformHeight + frameCounter + yAxisWidth + waterfallHeight
						+ getResources().getDimension(R.dimen.dim1dp)
						* (2 + 1)))
				+ yAxisWidth;

		// GPS updates stop here so no new fixes arrive while trimming.
		if (gpsListening) {
			locationManager.removeUpdates(gpsListener);
			gpsListening = false;
		}

		if (!errorFlag) {
			try {
				// The GPS file sits beside the recording: every "WAV" in the path becomes "GPS"
				// and ".gps" is appended.
				String path = wavFilePath.replaceAll("WAV", "GPS");
				File a = new File(path + ".gps");

				if (a.isFile()) {

					gearList.removeAllElements();
					gpsTimes.removeAllElements();

					boolean rstart = false;
					long rstart2 = 0;

					boolean rend = false;
					long rend2 = 0;

					BufferedReader bufferReader = new BufferedReader(new FileReader(path
							+ ".gps")
							);

					String stringLine;

					while ((stringLine = bufferReader.readLine()) != null) {

						// A line is either "start;<long>", "stop;<long>" or "<time>;<speed>". Each
						// line needs at least two fields.
						String[] RowData = stringLine.split(";");

						if (RowData[0].contains("start")) {
							rstart = true;
							rstart2 = Long.parseLong(RowData[1]);
						} else if (RowData[0].contains("stop")) {
							rend = true;
							rend2 = Long.parseLong(RowData[1]);
						} else {
							gpsTimes.add(Double.parseDouble(RowData[0]));
							gearList.add(Double.parseDouble(RowData[1]));
						}
					}

					// GPS data counts only when both markers were read. Otherwise the pairs read
					// so far are dropped.
					if (rend && rstart) {
						gpsDurationMs = rend2 - rstart2;
						gpsEnabled = true;
					} else {
						gearList.removeAllElements();
						gpsTimes.removeAllElements();
						gpsEnabled = false;
					}

					bufferReader.close();
				} else {
					gpsEnabled = false;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			double deltat = 0;

			double starttime = 0;


			// Sample i gets time i * deltat, so times run from 0 to durationSec inclusive. For
			// example, 5 samples over 2 s gives steps of 0.5 s. This needs at least two samples
			// for a finite step.
			deltat = durationSec / (samples.size() - 1);
			starttime = 0;


			int sampleCount = samples.size();
			for (int i = 0; i < sampleCount; i++) {
				PlotState sample = (PlotState) samples
						.get(i);
				((PlotState) samples.elementAt(i)).endY = (starttime + deltat
						* i);
				samples.set(i, sample);
			}

			// Interpolation runs only with three or more GPS points. Fewer points leave GPS off.
			if (gpsEnabled && gpsTimes.size() >= 3) {
				double firsttiime = 0;
				firsttiime = (Double) gpsTimes
						.elementAt(0);

				// Times are rebased so the first point is 0, which lines them up with sample times
				// that also start at 0.
				for (int i = 0; i < gpsTimes.size(); i++) {
					double diff = (Double) gpsTimes.elementAt(i)
							- firsttiime;
					gpsTimes.set(i, diff);
				}

				b_2 interpolatedFunction;
				a_2 interpolatorFactory = new a_2();

				int someFunctionsValues = 0;

				// Zero speeds are left out of the interpolation. This first pass counts them so
				// both arrays are sized exactly.
				for (int i = 0; i < gpsTimes.size(); i++) {

					if (((Double) gearList.elementAt(i)) != 0) {
						someFunctionsValues++;
					}
				}

				double someFunctionsTimes[] = new double[someFunctionsValues];
				double someFunctionsSpeeds[] = new double[someFunctionsValues];

				int counter = 0;

				for (int i = 0; i < gpsTimes.size(); i++) {

					if (((Double) gearList.elementAt(i)) != 0) {
						someFunctionsSpeeds[counter] = (Double) gearList
								.elementAt(i);
						// Dividing by 1000 puts GPS times in the unit of endY, which derives from
						// durationSec.
						someFunctionsTimes[counter] = (Double) gpsTimes
								.elementAt(i) / 1000.0;
						counter++;
					}
				}


				PlotState sample;

				try {
					interpolatedFunction = interpolatorFactory
							.a(someFunctionsTimes,
									someFunctionsSpeeds);
					double[] values = interpolatedFunction.a();
					double maxvalue = SignalMath
							.maxValue(values);
					double minvalue = SignalMath
							.minValue(values);
					for (int i = 0; i < sampleCount; i++) {
						sample = (PlotState) samples
								.get(i);
						((PlotState) samples.elementAt(i)).endY = (starttime + deltat
								* i);
						// Only sample times inside the min/max of the returned values are
						// evaluated. Times outside get speed 0 rather than an extrapolated value.
						if (((PlotState) samples
								.elementAt(i)).endY <= maxvalue
								&& ((PlotState) samples
								.elementAt(i)).endY >= minvalue) {
							sample.startY = interpolatedFunction
									.a(((PlotState) samples
											.elementAt(i)).endY);
						} else {
							sample.startY = 0;
						}

						samples.set(i, sample);
					}

				} catch (Throwable e) {
					gpsEnabled = false;
					Toast.makeText(this, "bad GPS info",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				gpsEnabled = false;
			}

			setContentView(R.layout.newtrim);
			state = States.TRIM;

			drawable();

			// Only a first run resets the visible range to all samples. Otherwise the previous
			// range stays.
			if (firstRun2) {
				rangeStart = 0;
				rangeEnd = samples.size();

			}

			// The trim marks default to 10% and 90% of the samples. For example, 1000 samples
			// gives 100 and 900, and 95 samples gives 9 and 81.
			markStart = samples.size() / 10;
			markEnd = (samples.size() / 10) * 9;

			chartBitmapA = Bitmap.createBitmap(display.getWidth(), waterfallHeight,
					Bitmap.Config.RGB_565);
			Rect inSrcRect = new Rect(0, 0, dataVersion, 50);
			Rect inDstRect = new Rect(0, 0, chartBitmapA.getWidth(), chartBitmapA.getHeight());

			chartCanvasA = new Canvas(chartBitmapA);
			chartCanvasA.drawColor(Color.BLACK);
			chartCanvasA.drawBitmap(chartBitmapB, inSrcRect, inDstRect,
					null);

			imageViewB = (ImageView) findViewById(R.id.imageView1);
			imageViewB.setVisibility(View.GONE);
			previewView = (ImageView) findViewById(R.id.replayIndicator);
			previewView.setVisibility(View.GONE);
			headerImage = (ImageView) findViewById(R.id.gpsSpeedIndicator);
			headerImage.setVisibility(View.GONE);
			chartView = (ImageView) findViewById(R.id.trimFirstSpectrum);
			chartView.setVisibility(View.GONE);

			curveBitmap = Bitmap.createBitmap(curveWidth, waveformHeight + 1,
					Bitmap.Config.RGB_565);
			screenCanvas = new Canvas(curveBitmap);
			gridPaint = new Paint();

			bufferBitmap = Bitmap
					.createBitmap(curveWidth, frameCounter, Bitmap.Config.RGB_565);
			graphBitmap = Bitmap
					.createBitmap(curveWidth, yAxisWidth, Bitmap.Config.RGB_565);
			bufferCanvas = new Canvas(bufferBitmap);
			graphCanvas = new Canvas(graphBitmap);

			imageViewB.setImageBitmap(curveBitmap);
			chartView.setImageBitmap(chartBitmapA);
			previewView.setImageBitmap(bufferBitmap);
			headerImage.setImageBitmap(graphBitmap);

			bufferCanvas.drawColor(Color.BLACK);

			// The last saved TrimRange restores range and marks and is then removed, so repeated
			// visits pop earlier states in reverse order.
			if (gearTags.size() > 0) {
				rangeStart = ((TrimRange) gearTags
						.elementAt(gearTags.size() - 1)).rangeStart;
				rangeEnd = ((TrimRange) gearTags
						.elementAt(gearTags.size() - 1)).rangeEnd;
				markStart = ((TrimRange) gearTags
						.elementAt(gearTags.size() - 1)).markStart;
				markEnd = ((TrimRange) gearTags
						.elementAt(gearTags.size() - 1)).markEnd;
				drawTrimGraph();
				gearTags.remove(gearTags.size() - 1);
			} else {
				drawTrimGraph();
			}

		} else {
			resetToStart();

			Toast.makeText(
					this,
					getResources().getText(
							R.string.wavFileEx),
					Toast.LENGTH_LONG).show();

			errorFlag = false;
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, then reads the file on a new worker thread.
	 */
	final void startLoadingFile() {

		state = States.LOADFILE;

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The custom layout is set after show(), when the dialog's default content already exists,
		// so this replaces it.
		progressDialog
				.setContentView(R.layout.customprogressdialog);
		progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		((TextView) progressDialog.findViewById(R.id.message))
				.setText(getResources()
						.getString(R.string.loading2)
						+ "\n" + wavFilePath);

		// Each call starts a new thread and replaces the workerThread reference.
		workerThread = new Thread(loadFileTask);
		workerThread.start();
	}

	final void startSavingFile() {

		state = States.SAVEFILE;

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog
				.setContentView(R.layout.customprogressdialog);
		progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		((TextView) progressDialog.findViewById(R.id.message))
				.setText(getResources().getString(
						R.string.saving)

				);

		workerThread = new Thread(saveFileTask);
		workerThread.start();

	}



	/**
	 * Redraws the graph. Only the first call fades the edit view in; the touch listener is
	 * attached on every call.
	 */
	@SuppressLint("NewApi")
	final void showSaveButton() {

		drawGraph();

		if (!drawing) {
			// View alpha and animate() need Honeycomb. Older versions simply become visible.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

				editView.setAlpha(0f);
				animDuration = getResources().getInteger(
						android.R.integer.config_longAnimTime);
				editView.animate().alpha(1f)
						.setDuration(animDuration).setListener(null);
			}
			editView.setVisibility(View.VISIBLE);

			drawing = true;
		}

		editView.setOnTouchListener(new GridTouchListener(this));
	}

	@SuppressLint("NewApi")
	final void drawTrimGraph() {

		if (!showHelp) {
			showHelp = true;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				imageViewB.setAlpha(0f);
				previewView.setAlpha(0f);
				headerImage.setAlpha(0f);
				chartView.setAlpha(0f);
				imageViewB.animate().alpha(1f)
						.setDuration(animDuration).setListener(null);
				previewView.animate().alpha(1f)
						.setDuration(animDuration).setListener(null);
				headerImage.animate().alpha(1f)
						.setDuration(animDuration).setListener(null);
				chartView.animate().alpha(1f)
						.setDuration(animDuration).setListener(null);
			}
			imageViewB.setVisibility(View.VISIBLE);
			previewView.setVisibility(View.VISIBLE);
			headerImage.setVisibility(View.VISIBLE);
			chartView.setVisibility(View.VISIBLE);

		}

		// gridReady stays false while drawing and is set true only at the end.
		gridReady = false;

		gridPaint.setColor(Color.GREEN);
		screenCanvas.drawColor(Color.BLACK);

		// The span is taken before rangeEnd is clamped, so x positions scale by the requested
		// span.
		int range = rangeEnd - rangeStart;

		if (rangeEnd > samples.size()) {
			rangeEnd = samples.size();
		}

		int skip = 1;

		// Points are thinned to every 2nd above half the width and every 4th above the full width.
		// From Honeycomb on, every point is drawn.
		if (range > (curveWidth / 2)) {
			skip = 2;
		}
		if (range > curveWidth) {
			skip = 4;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			skip = 1;

		}
		int start2 = rangeStart;
		int end2 = rangeEnd;
		int counter = 0;

		for (int i = start2; i < end2; i = i + skip) {

			float avg = (float) ((PlotState) samples
					.elementAt(i)).startX;
			float avgy = (float) ((PlotState) samples
					.elementAt(i)).endX;
			// Here x = counter / range * width. For example, counter 500 in a span of 2000 on
			// 1000px lands at x 250.
			int x = (int) (((float) counter / (float) range) * curveWidth);

			// A value v maps to (H - v*H) / 2: v = 1 is the top, 0 the middle and -1 the bottom of
			// the strip.
			int avg2 = (int) ((float) (waveformHeight - (int) (avg * waveformHeight)) / 2.0f);
			int avg3 = (int) ((float) (waveformHeight - (int) (avgy * waveformHeight)) / 2.0f);

			int skip2 = 0;
			int skip3 = 0;
			int skip4 = 0;

			// Counter advances by skip and can step over a mark, so nearby counters also match.
			// For example, with skip 4 and markStart 10, counter 8 matches via markStart - 2.
			if (skip == 2) {
				skip2 = skip - 1;
			}
			if (skip == 4) {
				skip2 = skip - 3;
				skip3 = skip - 2;
				skip4 = skip - 1;
			}

			// Samples outside the marks are drawn red. The colour goes back to green after each
			// line.
			if (counter < markStart) {

				gridPaint.setColor(Color.RED);
			}

			if (counter > markEnd) {
				gridPaint.setColor(Color.RED);
			}

			// trim start point
			if (counter == markStart || counter == markStart - skip2
					|| counter == markStart - skip3
					|| counter == markStart - skip4) {

				gridPaint.setColor(Color.RED);
				lastX = x;
			}
			// trim end point
			if (counter == markEnd || counter == markEnd + skip2
					|| counter == markEnd + skip3 || counter == markEnd + skip4) {

				gridPaint.setColor(Color.RED);
				lastY = x;

			}

			screenCanvas.drawLine(x, avg3, x, avg2, gridPaint);
			gridPaint.setColor(Color.GREEN);

			gridPaint.setStrokeWidth(10);

			counter += skip;
		}

		gridPaint.setStrokeWidth(5);

		Paint paint = new Paint();
		paint.setColor(Color.MAGENTA);
		float diff = getResources().getDimension(R.dimen.dim10);
		paint.setStrokeWidth(diff);

		// Magenta crosses cover the trimmed-off parts left of lastX and right of lastY. If no
		// counter hit a mark in this pass, the positions from earlier draws are used.
		screenCanvas.drawLine(0, 0, lastX, waveformHeight, paint);
		screenCanvas.drawLine(0, waveformHeight, lastX, 0, paint);
		screenCanvas.drawLine(lastY, 0, curveWidth, waveformHeight, paint);
		screenCanvas.drawLine(lastY, waveformHeight, curveWidth, 0, paint);
		screenCanvas.drawRect(lastX - diff, 0, lastX, waveformHeight, paint);
		screenCanvas.drawRect(lastY, 0, lastY + diff, waveformHeight, paint);

		// The label shows the span's duration rounded to 0.01 s. For example, 10 s over 1000
		// samples with a span of 800 gives 8.0 sec.
		double dbtx = (double) (((double) durationSec / (double) samples
				.size()) * (double) (rangeEnd - rangeStart));
		dbtx = Math.round(dbtx * 100) / 100.0;

		bufferCanvas.drawColor(Color.BLACK);
		bufferCanvas.drawText(dbtx + " sec",
				getResources().getDimension(R.dimen.dim20),
				getResources().getDimension(R.dimen.dim20), labelPaint);

		graphCanvas.drawColor(Color.BLACK);

		// The scale becomes the highest speed in the visible range and is recomputed on each draw.
		settings.scaleFactors[settings.mode] = 0;

		if (gpsEnabled) {
			for (int i = rangeStart; i < rangeEnd; i++) {

				if (((PlotState) samples.elementAt(i)).startY > settings.scaleFactors[settings.mode]) {
					settings.scaleFactors[settings.mode] = (float) ((PlotState) samples.elementAt(i)).startY;
				}
			}
		}

		counter = 0;
		for (int i = start2; i < end2; i = i + skip) {

			float frequency = (float) (((PlotState) samples.elementAt(i)).startY * 3.6);

			int x = (int) (((float) counter / (float) range) * curveWidth);

			if (gpsEnabled) {
				gridPaint.setStrokeWidth(3);
				gridPaint.setColor(Color.BLUE);

				// The two 3.6 factors cancel, so the height is speed / max * strip height * 0.9.
				// The peak sits 10% below the top: in a 200px strip it is drawn at y 20.
				float tmp = (float) (frequency * (yAxisWidth / settings.scaleFactors[settings.mode]) / 3.6 * 0.90);

				graphCanvas
						.drawPoint(x, yAxisWidth - tmp, gridPaint);
			}

			counter += skip;

		}
		if (gpsEnabled) {
			gridPaint.setColor(Color.BLUE);

			gridPaint.setStrokeWidth(4);
			gridPaint.setColor(Color.WHITE);
			gridPaint.setTextSize(25f);
			String text = getResources().getString(
					R.string.maxGpsSpeed)
					+ " "
					+ (int) (settings.scaleFactors[settings.mode] * 3.6)
					+ "km/h";

			graphCanvas.drawText(text, 5, 30, gridPaint);

		} else {
			gridPaint.setColor(Color.WHITE);
			graphCanvas
					.drawText(
							getResources()
									.getString(
											R.string.noGpsInfoFound)
									.toString(),
							5, 30, gridPaint);

		}

		// Marks count from rangeStart, so the offset maps them back to source columns of
		// chartBitmapB.
		Rect inSrcRect = new Rect(markStart + rangeStart, 0, markEnd
				+ rangeStart, 50);
		Rect inDstRect = new Rect(0, 0, chartBitmapA.getWidth(), chartBitmapA.getHeight());

		chartCanvasA.drawBitmap(chartBitmapB, inSrcRect, inDstRect,
				null);

		imageViewB.postInvalidate();
		previewView.postInvalidate();
		headerImage.postInvalidate();
		chartView.postInvalidate();
		gridReady = true;
		imageViewB.setOnTouchListener(new RangeTouchListener(this));
	}

	/**
	 * Builds the table from States ordinals to case numbers 1–17 once and caches it. A constant
	 * missing at run time leaves its slot at 0 instead of failing.
	 */
	private static int[] getStateOrdinalMap() {
		int[] arrayOfInt = ordinalMap;
		if (arrayOfInt == null) {
			arrayOfInt = new int[States.values().length];
			try {
				arrayOfInt[States.CURVE.ordinal()] = 1;
			} catch (NoSuchFieldError localNoSuchFieldError1) {
			}
			try {
				arrayOfInt[States.EDIT.ordinal()] = 2;
			} catch (NoSuchFieldError localNoSuchFieldError2) {
			}
			try {
				arrayOfInt[States.FOURIER.ordinal()] = 3;
			} catch (NoSuchFieldError localNoSuchFieldError3) {
			}
			try {
				arrayOfInt[States.GEARING.ordinal()] = 4;
			} catch (NoSuchFieldError localNoSuchFieldError4) {
			}
			try {
				arrayOfInt[States.LOADCURVE.ordinal()] = 5;
			} catch (NoSuchFieldError localNoSuchFieldError5) {
			}
			try {
				arrayOfInt[States.LOADFILE.ordinal()] = 6;
			} catch (NoSuchFieldError localNoSuchFieldError6) {
			}
			try {
				arrayOfInt[States.LOADINGTHREAD.ordinal()] = 7;
			} catch (NoSuchFieldError localNoSuchFieldError7) {
			}
			try {
				arrayOfInt[States.OLDCURVES.ordinal()] = 8;
			} catch (NoSuchFieldError localNoSuchFieldError8) {
			}
			try {
				arrayOfInt[States.OLDDATA.ordinal()] = 9;
			} catch (NoSuchFieldError localNoSuchFieldError9) {
			}
			try {
				arrayOfInt[States.RECORDING.ordinal()] = 10;
			} catch (NoSuchFieldError localNoSuchFieldError10) {
			}
			try {
				arrayOfInt[States.SAVECURVE.ordinal()] = 11;
			} catch (NoSuchFieldError localNoSuchFieldError11) {
			}
			try {
				arrayOfInt[States.SAVEFILE.ordinal()] = 12;
			} catch (NoSuchFieldError localNoSuchFieldError12) {
			}
			try {
				arrayOfInt[States.SAVEWAV.ordinal()] = 13;
			} catch (NoSuchFieldError localNoSuchFieldError13) {
			}
			try {
				arrayOfInt[States.START.ordinal()] = 14;
			} catch (NoSuchFieldError localNoSuchFieldError14) {
			}
			try {
				arrayOfInt[States.STARTSCREEN.ordinal()] = 15;
			} catch (NoSuchFieldError localNoSuchFieldError15) {
			}
			try {
				arrayOfInt[States.TRIM.ordinal()] = 16;
			} catch (NoSuchFieldError localNoSuchFieldError16) {
			}
			try {
				arrayOfInt[States.WEATHER.ordinal()] = 17;
			} catch (NoSuchFieldError localNoSuchFieldError17) {
			}
			ordinalMap = arrayOfInt;
		}
		return arrayOfInt;
	}


}
