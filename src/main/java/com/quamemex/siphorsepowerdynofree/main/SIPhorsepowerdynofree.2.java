package com.quamemex.siphorsepowerdynofree.main;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.quamemex.siphorsepowerdynofree.util.SignalMath;
import com.quamemex.siphorsepowerdynofree.util.SlideTouchHandler;
import com.quamemex.siphorsepowerdynofree.wav.WavFormatException;
import com.quamemex.siphorsepowerdynofree.wav.WavReader;
import com.pledlstefan.siphorsepowerdynofree.R;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class SIPhorsepowerdynofree extends SherlockActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {

	static int sampleRate = 44100;
	Display display;
	a.a.a.a.a.a_2 fft;
	boolean trimmed;
	int graphHeight;
	ImageView headerImage;
	CheckBox checkBoxMean;
	ImageView imageView;
	TextView gpsStatus;
	String wavFilePath;
	ProgressDialog progressDialog;
	TextView recordButton;
	ProgressBar progressBar;
	LinearLayout graphLayout;
	double currentValue;
	float maxLevel;
	SharedPreferences prefs;
	int dataVersion;
	SlideTouchHandler recorder;
	ImageView logoView;
	TextView renameText;
	CheckBox checkBoxSmoothing;
	AppSettings settings;
	Drawable drawable;
	int screenWidth;
	private CommentStore curveManager;
	int gridStep;
	private double[] smoothedValues;
	int rangeStart;
	int rangeEnd;
	int markStart;
	int markEnd;
	Vector trimRanges;
	Bitmap chartBitmapB;
	Canvas chartCanvasB;
	ViewTreeObserver obs4;
	ImageButton actionButton;
	Handler handler;
	float scale;
	InstantAutoComplete autoCompleteField;
	int counter;
	int[] colors;
	Canvas screenCanvas;
	CheckBox checkBox;
	public int sampleStep = 1;
	protected float startOffset = 0.0F;
	boolean autoGrid = true;
	boolean showAll = false;
	long hoursSinceWeather = 1000000L;
	boolean processing = false;
	int retryCount = 0;
	String gpsStatus2 = "";
	int elapsedTicks = 0;
	boolean paused = false;
	boolean gpsEnabled2 = false;
	boolean playing = false;
	boolean errorFlag = false;
	boolean controlsLocked = false;
	Vector samples = new Vector<>();
	boolean exportGps = false;
	boolean redrawCurve = true;
	Mode state = Mode.START;
	Vector bookmarks = new Vector<>();
	boolean abort = false;
	boolean buildSpectrogram = true;
	boolean playAllowed = false;
	boolean needsRedraw = false;
	boolean smoothed = false;
	boolean recording = false;
	int frameCounter2 = 0;
	Vector dataRows = new Vector<>();
	boolean firstRun2 = true;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new RecordLayoutListener(this);
	String errorMessage = "";
	double durationSeconds = 0.0;

	private void loadRecording(String path) throws IOException {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.show();

		// Import to BookMarks
		boolean exists = false;
		// Recordings are matched by file path only, so the same path is never loaded twice.
		for (int i = 0; i < bookmarks.size(); i++) {
			if (path.equals(((CurveData2) bookmarks.elementAt(i)).filePath)) {
				exists = true;
			}
		}
		if (!exists) {
			CurveData2 curveData = new CurveData2();
			String line;

			BufferedReader reader = new BufferedReader(new FileReader(path));
			curveData.filePath = path;
			while ((line = reader.readLine()) != null) {
				// The first matching keyword wins and matching uses contains, so a data line
				// containing any of these words is read as a header.
				if (line.contains("temperature")) {
					// Only the text between the first and second colon is kept.
					curveData.temperature = line.split(":")[1];
				} else if (line.contains("speed")) {
					curveData.speed = line.split(":")[1];
				} else if (line.contains("weight")) {
					curveData.weight = line.split(":")[1];
				} else if (line.contains("pressure")) {
					curveData.pressure = line.split(":")[1];
				} else if (line.contains("cwvalue")) {
					curveData.cwValue = line.split(":")[1];
				} else if (line.contains("area")) {
					curveData.area = line.split(":")[1];
				} else if (line.contains("gear:")) {
					curveData.gear = line.split(":")[1];
				} else if (line.contains("gearratio:")) {
					curveData.gearRatio = line.split(":")[1];
				} else {
					// Every other line must hold at least one ';' with text after it; otherwise
					// data[1] throws.
					String[] data = line.split(";");
					curveData.xValues.add(data[0]);
					curveData.yValues.add(data[1]);
				}
			}
			reader.close();
			bookmarks.add(curveData);
		} else {
			Toast.makeText(
					SIPhorsepowerdynofree.this,
					path + "\n"
							+ getResources().getString(R.string.alreadyLoaded),
					Toast.LENGTH_LONG).show();
		}

		showOldCurves();
	}

	final void appendLog(String text, String path) {
		// The stamp is day.month.two-digit-year-hour:minute, followed by the text and, on the next
		// line, the path.
		String currentDateTimeString = new SimpleDateFormat("dd.MM.yy-HH:mm").format(new Date());
		String cmmntStr = currentDateTimeString + " :" + text + "\n" + path;
		curveManager.addComment(cmmntStr);
	}

	/** Recording State of App */
	private void showRecordScreen(boolean skipWeatherCheck) {

		needsRedraw = false;
		elapsedTicks = 0;
		abort = false;

		setContentView(R.layout.record);
		getSupportActionBar().show();

		// The state is set before prepareRecording and before the views are looked up.
		this.state = Mode.RECORDING;

		prepareRecording();

		// find UI elements and setup event listeners
		checkBoxMean = (CheckBox) findViewById(R.id.gpsCheck);
		checkBoxMean.setOnClickListener(this);
		checkBoxMean.setChecked(gpsEnabled2);

		checkBoxSmoothing = (CheckBox) findViewById(R.id.runSeriesCheck);
		checkBoxSmoothing.setOnClickListener(this);
		checkBoxSmoothing.setChecked(exportGps);

		progressBar = (ProgressBar) findViewById(R.id.record_progress);
		if (recording) {
			progressBar.setIndeterminate(true);
			progressBar.postInvalidate();
		} else {
			progressBar.setIndeterminate(false);
			progressBar.postInvalidate();
		}
		graphLayout = (LinearLayout) findViewById(R.id.renameRecordLay);
		graphLayout.setOnTouchListener(this);

		renameText = (TextView) findViewById(R.id.renameRecordText);
		if (!needsRedraw) {
			renameText.setText(getResources().getString(R.string.usingDateAndTime));
		} else {
			renameText.setText(wavFilePath);
		}

		gpsStatus = (TextView) findViewById(R.id.gpsStatus);
		checkBoxMean.setChecked(gpsEnabled2);

		if (gpsStatus2 == "noGps") {
			gpsStatus.setText(getResources()
					.getString(R.string.gpsOff));
		}
		if (gpsStatus2 == "gpsEnabled") {
			gpsStatus.setText(getResources()
					.getString(R.string.waitingForGpsLock));
		}
		if (gpsStatus2 == "gpsLock") {
			gpsStatus.setText(getResources().getString(R.string.gpsLocked));
		}

		recordButton = (TextView) findViewById(R.id.record);
		recordButton.setText(R.string.startRecording);

		display = getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

		logoView = (ImageView) findViewById(R.id.swipeImageView);

		recorder = new SlideTouchHandler(this, logoView, getResources().getDrawable(R.drawable.ring),
				getResources().getDrawable(R.drawable.backswipelocked), getResources().getDrawable(R.drawable.backswipeunlocked)
				, display);
		recorder.swipeMode = settings.swipeMode;
		((LinearLayout) findViewById(R.id.swipe_layout)).setOnTouchListener(recorder);
		obs4 = ((LinearLayout) findViewById(R.id.swipe_layout_main)).getViewTreeObserver();
		obs4.addOnGlobalLayoutListener(layoutListener);

		// Weather check
		settings.lastWeatherUpdate = prefs.getString("setup.lastweatherupdate", "");
		if (!settings.lastWeatherUpdate.equals("")) {
			DateFormat sdf = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
			String todayStr = sdf2.format(new Date());
			try {
				Date then = sdf.parse(settings.lastWeatherUpdate);
				hoursSinceWeather = (sdf2.parse(todayStr).getTime() - then.getTime()) / 3600000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// hoursSinceWeather starts at 1000000, so with no recorded update the dialog shows unless
		// skipWeatherCheck is set.
		if (!skipWeatherCheck && hoursSinceWeather > 6) {
			ActionDialog weatherDialog = new ActionDialog(this, this);
			weatherDialog.setup(getResources().getString(R.string.weatherTitle),
					getResources().getString(R.string.weatherMessage),
					getResources().getString(R.string.weatherButtonMessage), "weather");
			weatherDialog.show();
		}
	}

	private void processWav(String file) throws IOException {
		WavReader wr;

		try {
			wr = WavReader.open(new File(file));

			// Only compression code ≤ 2, mono and exactly 44100 Hz are accepted; anything else
			// ends in errorFlag.
			if (wr.compressionCode > 2) {
				throw new WavFormatException(
						"Only WAV Files with Compression Code <= 2 are supported. Use e.g. Audacity to convert.");
			}
			if (wr.getNumChannels() != 1) {
				throw new WavFormatException(
						"Only WAV Files recorded in MONO are supported. Use e.g. Audacity to convert.");
			}
			if ((int) wr.getSampleRate() != SIPhorsepowerdynofree.sampleRate) {
				throw new WavFormatException(
						"Only WAV Files recorded with 44100Hz are supported. Use e.g. Audacity to convert.");
			}

			// Frames divided by rate, so 88200 frames at 44100 Hz gives 2.0 s.
			this.durationSeconds = ((double) wr.getNumFrames()) / wr.getSampleRate();
			// Clamping to 1 s keeps the bitmap width at least 11 px; Bitmap.createBitmap rejects a
			// width of zero.
			if (durationSeconds <= 1) {
				durationSeconds = 1;
			}

			// The cast applies before the multiplication, so 3.7 s gives 3 * 11 = 33 px. One
			// 4096-sample block is one column, and 44100 / 4096 is about 10.8 blocks per second.
			int chartWidth = (int) durationSeconds * 11;
			int chartHeight = 50;

			if (buildSpectrogram) {
				this.chartBitmapB = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.RGB_565);
				this.chartCanvasB = new Canvas(chartBitmapB);
			}

			Paint paint = new Paint();

			// Each 4096-sample block, about 93 ms at 44100 Hz, becomes one column x.
			int sampleSize = 4096;
			double[] buffer = new double[sampleSize];
			this.maxLevel = 0;
			int x = 0;
			int count;
			PlotState ds;

			do {
				ds = new PlotState();
				double oldXMin = Double.MAX_VALUE;
				double oldXMax = Double.MIN_VALUE;

				count = wr.readFrames(buffer);
				double[] xA = new double[sampleSize];
				double[] yA = new double[sampleSize];
				float[] xA2 = new float[50];

				for (int i = 0; i < sampleSize; i++) {
					xA[i] = (float) buffer[i];
					yA[i] = (float) buffer[i];

					if (buffer[i] > oldXMax) {
						oldXMax = buffer[i];
					}
					if (buffer[i] < oldXMin) {
						oldXMin = buffer[i];
					}
					if (buffer[i] > 0) {
						ds.amplitudeSum = ds.amplitudeSum + (float) buffer[i];
					}
					if (buffer[i] < 0) {
						ds.amplitudeSum = ds.amplitudeSum + -1.0F * (float) buffer[i];
					}
				}

				ds.minSample = oldXMin;
				ds.maxSample = oldXMax;
				// A block whose minimum sample is exactly 0 is left out of maxLevel, the
				// spectrogram and dataRows alike.
				if (ds.amplitudeSum > maxLevel && oldXMin != 0) {
					maxLevel = ds.amplitudeSum;
				}

				// On the first pass (firstRun2 true) every non-silent block adds one PlotState to
				// samples and one spectrogram column; later passes instead build a CurveData for
				// each block index inside rangeStart..rangeEnd, reading its markers from samples,
				// so samples must already be filled by a first pass.
				if (this.firstRun2 && oldXMin != 0) {
					if (buildSpectrogram) {
						samples.add(ds);
						SignalMath.applyHannWindow(yA);

						double[] yAd = new double[sampleSize];
						int length = yA.length;
						for (int i = 0; i < length; i++) {
							yAd[i] = yA[i];
						}
						fft.a(yAd);
						// power spectrum from interleaved real/imaginary parts
						for (int j = 0; j < sampleSize / 2; j++) {
							// Only the first sampleSize/2 entries of yA are overwritten; bins
							// 20..69 read below all lie in that half.
							yA[j] = Math.pow(yAd[j * 2], 2) + Math.pow(yAd[j * 2 + 1], 2);
						}

						// bins 20..69 form one spectrogram column
						for (int i = 0; i < 50; i++) {
							xA2[i] = (float) yA[i + 20];
						}
						double maximum = SignalMath.maxValue(xA2);
						for (int i = 0; i < 50; i++) {
							paint.setColor(Color.BLACK);
							// Colours are set relative to the column maximum: below 0.2% black,
							// from 0.2% blue, from 4% red, from 8% yellow. Each later check
							// overrides the earlier one, and a column whose maximum is 0 comes out
							// all yellow.
							if (xA2[i] >= 0.002 * maximum) {
								paint.setColor(Color.BLUE);
							}
							if (xA2[i] >= 0.04 * maximum) {
								paint.setColor(Color.RED);
							}
							if (xA2[i] >= 0.08 * maximum) {
								paint.setColor(Color.YELLOW);
							}
							this.chartCanvasB.drawPoint(x, chartHeight - i, paint);
						}
					}
				} else if (x >= rangeStart && x <= rangeEnd && oldXMin != 0 && x >= 0 && x < samples.size()) {
					CurveData da = new CurveData(SIPhorsepowerdynofree.this, oldXMin, oldXMax,
							((PlotState) samples.elementAt(x)).startMarker, ((PlotState) samples.elementAt(x)).endMarker, xA);
					dataRows.add(da);
				}
				x++;
			} while (count != 0);

			if (buildSpectrogram) {
				// dataVersion keeps the block count of the full pass. Clearing buildSpectrogram
				// makes later calls skip the bitmap and samples.
				this.dataVersion = x;
				this.buildSpectrogram = false;
			}

			wr.close();
		} catch (WavFormatException e) {
			errorFlag = true;
			errorMessage = "" + e;
		}
	}

	/**
	 * The flag and the clickability of the three controls change together; the views must already
	 * be found by showRecordScreen.
	 */
	private void setControlsLocked(boolean locked) {
		if (locked) {
			controlsLocked = true;
			checkBoxSmoothing.setClickable(false);
			checkBoxMean.setClickable(false);
			graphLayout.setClickable(false);
		}
		if (!locked) {
			controlsLocked = false;
			checkBoxSmoothing.setClickable(true);
			checkBoxMean.setClickable(true);
			graphLayout.setClickable(true);
		}
	}

	private synchronized void drawGraph() {
		Paint paint = new Paint();

		screenCanvas.drawColor(Color.BLACK);
		float rpmwie1 = (float) (0.9 * graphHeight);
		float rpmwie2 = (float) (0.8 * graphHeight);
		float rpmwie3 = (float) (0.7 * graphHeight);
		float rpmwie4 = (float) (0.6 * graphHeight);
		float rpmwie5 = (float) (0.5 * graphHeight);
		float rpmwie6 = (float) (0.4 * graphHeight);
		float rpmwie7 = (float) (0.3 * graphHeight);
		float rpmwie8 = (float) (0.2 * graphHeight);
		float rpmwie9 = (float) (0.1 * graphHeight);

		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(1);
		screenCanvas.drawLine(screenWidth / 10, rpmwie1, screenWidth, rpmwie1, paint);
		screenCanvas.drawLine(screenWidth / 10, rpmwie2, screenWidth, rpmwie2, paint);
		screenCanvas.drawLine(screenWidth / 10, rpmwie3, screenWidth, rpmwie3, paint);
		screenCanvas.drawLine(screenWidth / 10, rpmwie4, screenWidth, rpmwie4, paint);
		screenCanvas.drawLine(screenWidth / 10, rpmwie5, screenWidth, rpmwie5, paint);
		screenCanvas.drawLine(screenWidth / 10, rpmwie6, screenWidth, rpmwie6, paint);
		screenCanvas.drawLine(screenWidth / 10, rpmwie7, screenWidth, rpmwie7, paint);
		screenCanvas.drawLine(screenWidth / 10, rpmwie8, screenWidth, rpmwie8, paint);
		screenCanvas.drawLine(screenWidth / 10, rpmwie9, screenWidth, rpmwie9, paint);

		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
		// With no rows this is Infinity, but lastX is then 0 and neither column loop runs.
		float linex = (float) screenWidth / dataRows.size();
		// The 50 spectrum bins of each row span the full graph height.
		float liney = graphHeight / 50f;

		int firstX = 0;
		int lastX = dataRows.size();
		if (lastX > this.dataRows.size()) {
			lastX = this.dataRows.size();
		}
		if (this.retryCount > 0) {
			retryCount = 0;
		}
		if (frameCounter2 == 10) {
			frameCounter2 = 0;
			firstX = this.retryCount;
			lastX = this.dataRows.size();
		}
		if (this.showAll) {
			firstX = this.retryCount;
			lastX = this.dataRows.size();
		}
		frameCounter2++;
		float oldRedX = 0;
		float oldRedY = 0;
		float oldBlueX = 0;
		float oldBlueY = 0;

		int start = firstX + 1;

		if (autoGrid) {
			// This gives roughly one grid step per 6.5 rows, clamped to 10..30. For example, 130
			// rows gives 1 + 20 = 21 and 65 rows gives 11.
			gridStep = (int) (1.0 + dataRows.size() / 6.5);
			if (gridStep > 30) {
				gridStep = 30;
			}
			if (gridStep < 10) {
				gridStep = 10;
			}
		}

		int[] peaks = computePeaks(smoothed);

		boolean Durchfall = smoothed;

		applySmoothing(gridStep);

		paint.setStrokeWidth(2);

		int peakCount = peaks.length;
		int smoothCount = smoothedValues.length;
		for (int x = start; x < lastX; x++) {
			float redX = x * linex;
			int peakKeeper = x < peakCount && x >= 0 ? peaks[x] : 0;
			double ausreisserKeeper;
			// Smoothed values lag the columns by six: column x reads smoothedValues[x - 6], and
			// the first six columns fall back to 0.
			if (x - 6 < smoothCount && x - 6 >= 0) {
				ausreisserKeeper = smoothedValues[x - 6];
			} else {
				ausreisserKeeper = 0;
			}
			CurveData currentRed = (CurveData) dataRows.get(x);
			double LinAmp = SignalMath.maxValue(currentRed.spectrum);
			paint.setStrokeWidth(4);
			for (int i = 0; i < 50; i++) {
				// sonogram
				float redY = graphHeight - i * liney;
				paint.setColor(Color.BLACK);

				// These are the same thresholds as the spectrogram built in processWav, so both
				// views colour bins alike.
				if (currentRed.spectrum[i] >= 0.002 * LinAmp) {
					paint.setColor(Color.BLUE);
				}
				if (currentRed.spectrum[i] >= 0.04 * LinAmp) {
					paint.setColor(Color.RED);
				}
				if (currentRed.spectrum[i] >= 0.08 * LinAmp) {
					paint.setColor(Color.YELLOW);
				}

				// dim points outside the highlighted range
				if (showAll && !currentRed.highlighted[i]) {
					float[] hsvColor = new float[3];
					Color.colorToHSV(paint.getColor(), hsvColor);
					// Only the HSV value is scaled, to a third, so hue and saturation stay the
					// same.
					hsvColor[2] *= 0.33f;
					paint.setColor(Color.HSVToColor(hsvColor));
				}
				this.screenCanvas.drawPoint(redX, redY, paint);

				// peaks[x] is a bin index. The segment from the previous column's peak point to
				// this one is stored on the row and drawn later.
				if (i == peakKeeper) {
					if (x > start) {
						currentRed.peakStartX = oldRedX;
						currentRed.peakStartY = oldRedY;
						currentRed.peakEndX = redX;
						currentRed.peakEndY = redY;
					}
					oldRedY = redY;
					oldRedX = redX;
				}

				if (i == (int) ausreisserKeeper) {
					float blueY = redY;
					// A smoothing segment is stored only from the seventh drawn column on, once a
					// previous smoothed point exists.
					if (x > start + 6) {
						blueY = (float) graphHeight - (float) (liney * ausreisserKeeper);
						currentRed.smoothStartX = oldBlueX;
						currentRed.smoothStartY = oldBlueY;
						currentRed.smoothEndX = redX;
						currentRed.smoothEndY = blueY;
					}
					oldBlueX = redX;
					oldBlueY = blueY;
				}
			}
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDimension(R.dimen.dim12dp));
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		// These labels are fixed text placed on the nine grid lines from 0.9 down to 0.1 of the
		// graph height; they do not depend on the data.
		screenCanvas.drawText("4000 ", 0, rpmwie1, paint);
		screenCanvas.drawText("4750 ", 0, rpmwie2, paint);
		screenCanvas.drawText("5500 ", 0, rpmwie3, paint);
		screenCanvas.drawText("6300 ", 0, rpmwie4, paint);
		screenCanvas.drawText("7150 ", 0, rpmwie5, paint);
		screenCanvas.drawText("7900 ", 0, rpmwie6, paint);
		screenCanvas.drawText("8600 ", 0, rpmwie7, paint);
		screenCanvas.drawText("9350 ", 0, rpmwie8, paint);
		screenCanvas.drawText("10100 ", 0, rpmwie9, paint);

		paint.setStrokeWidth(2);
		// The peak and smoothing lines are drawn in a second loop after all sonogram points, so
		// later columns' points cannot paint over them.
		for (int q = start; q < lastX; q++) {
			paint.setColor(Color.WHITE);
			screenCanvas.drawLine(((CurveData) dataRows.elementAt(q)).peakStartX, ((CurveData) dataRows.elementAt(q)).peakStartY, ((CurveData) dataRows.elementAt(q)).peakEndX, ((CurveData) dataRows.elementAt(q)).peakEndY, paint);
			paint.setColor(Color.GREEN);
			screenCanvas.drawLine(((CurveData) dataRows.elementAt(q)).smoothStartX, ((CurveData) dataRows.elementAt(q)).smoothStartY, ((CurveData) dataRows.elementAt(q)).smoothEndX, ((CurveData) dataRows.elementAt(q)).smoothEndY, paint);
		}

		headerImage.postInvalidate();
	}

	private void handleState() {
		// The case labels are values from stateSwitchTable, not Mode ordinals, so they must match
		// that table.
		switch (stateSwitchTable()[state.ordinal()]) {
		case 2:
			showCurve();
			break;

		case 16: {
			if (!trimmed) {
				trimmed = true;
			}
			TrimRange trim = new TrimRange(this);
			trim.rangeStart = rangeStart;
			trim.rangeEnd = rangeEnd;
			trim.markStart = markStart;
			trim.markEnd = markEnd;
			trimRanges.add(trim);
			// Seconds per block times the selected block count must stay under 30 s. For example,
			// 20 s over 215 blocks with a range of 107 gives about 9.95 s, which is accepted.
			if (durationSeconds / samples.size() * (rangeEnd - rangeStart) < 30.0) {
				playAllowed = false;
				int waitCounter = 0;
				// wait until playback has stopped
				while (playing) {
					playAllowed = false;
					if (++waitCounter > 100) {
						Log.i("SIP HP Dyno", "waiting for play to close...");
						waitCounter = 0;
					}
				}
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.show();
				progressDialog.setContentView(R.layout.customprogressdialog);
				progressDialog.getWindow().setLayout(-1, -2);
				((TextView) progressDialog.findViewById(R.id.message))
						.setText(getResources().getString(R.string.transforming));
				// Cleared before processWav so that this pass collects CurveData rows for the
				// chosen range instead of rebuilding the spectrogram.
				firstRun2 = false;
				try {
					processWav(wavFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataRows.clear();
				redrawCurve = true;
				refreshCurve();
				processing = false;
				break;
			}
			// Selections of 30 s or more only reset trimmed and show a toast; the TrimRange added
			// above stays in trimRanges.
			trimmed = false;
			Toast.makeText(this, getResources().getString(R.string.wavTooLong), Toast.LENGTH_LONG).show();
			break;
		}

		default:
			break;
		}
	}

}
