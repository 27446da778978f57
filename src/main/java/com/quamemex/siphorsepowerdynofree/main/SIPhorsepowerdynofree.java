package com.quamemex.siphorsepowerdynofree.main;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.quamemex.siphorsepowerdynofree.main.showcaseview.ShowcaseView;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SIPhorsepowerdynofree extends SherlockActivity implements TextWatcher, View.OnClickListener,
        View.OnTouchListener {
    private static int[] ordinalMap;
    /**
     * WAV input for cutting must have exactly this rate.
     */
    static int sampleRate = 44100;
    CheckBox checkBoxRubberBand;
    CheckBox checkBoxAxis;
    CheckBox checkBoxGrid;
    CheckBox checkBoxCw;
    int rowIndex;
    ProgressDialog progressDialog;
    ImageButton playButton;
    Display display;
    external.lib.core.api.client.LibraryClient libraryClient;
    String resultSuffix;
    boolean flipped;
    int plotHeight;
    ImageView headerImage;
    ImageView logoView;
    ImageView chartView;
    LinearLayout fileButtonLayout;
    LinearLayout recordButtonLayout;
    LinearLayout creditsButtonLayout;
    LinearLayout settingsButtonLayout;
    LinearLayout optionsPanel;
    LinearLayout controlPanel;
    LinearLayout infoPanel;
    LinearLayout resultPanel;
    LinearLayout settingsPanel;
    LinearLayout popupZone;
    LocationManager locationManager;
    int[] peakPositions;
    CheckBox checkBoxCWText;
    Bitmap graphBitmap;
    Canvas graphCanvas;
    int graphHeight;
    ImageView previewView;
    TextView gpsStatus;
    Paint linePaint;
    Paint labelPaint;
    Paint gridPaint;
    WindowManager.LayoutParams params;
    String wavFilePath;
    String resultFilePath;
    int frameCounter;
    ProgressDialog saveProgressDialog;
    Bitmap bufferBitmap;
    Canvas bufferCanvas;
    int pixelScale;
    ImageView footerLogoView;
    PopupWindow popupWindow;
    Handler timerHandler;
    TextView gearRatioView;
    ImageButton zoomInButton;
    ImageButton zoomOutButton;
    ImageButton menuButton;
    ProgressBar progressBar;
    LinearLayout bottomPanel;
    double maxPower;
    double peakPowerRpm;
    double maxRpm;
    double maxAmpl;
    float actionBarHeight;
    Context appContext;
    double curveStart;
    double[] averageCurve;
    double frequencyStep;
    Menu optionsMenu;
    Drawable iconOn;
    Drawable iconOff;
    ImageView indicatorView;
    NotificationManager notificationManager;
    int backgroundColor;
    SharedPreferences prefs;
    Bitmap logoBitmap;
    int columnIndex;
    ScrollView scrollView;
    com.quamemex.siphorsepowerdynofree.util.SignalProcessor signalProcessor;
    ImageView backgroundImage;
    Thread recordThread;
    TextView recordButton;
    Vector plotItems;
    CheckBox optionCheckBox;
    AppSettings settings;
    Drawable drawable;
    int screenWidth;
    Intent launchIntent;
    private CommentStore curveManager;
    int selectedIndex;
    private double[] peakIndices;
    private int rowCount;
    long startNanos;
    int markStart;
    int markEnd;
    int rangeStart;
    int dataRange;
    ImageView editView;
    Vector gearTags;
    Bitmap curveBitmap;
    Bitmap overlayBitmap;
    Canvas curveCanvas;
    Canvas overlayCanvas;
    int graphOffset;
    int dialogViewTime;
    PopupWindow helpPopup;
    TextView helpText;
    Vector newItems;
    ViewTreeObserver layoutObserver;
    ImageButton actionButton;
    Handler handler;
    float widthScale;
    InstantAutoComplete nameField;
    InstantAutoComplete fileSelect;
    int currentGear;
    ImageView finalCurveView;
    Bitmap chartBitmap;
    int[] colorTable;
    Drawable iconDrawable;
    Canvas screenCanvas;
    Canvas chartCanvas;
    CheckBox checkBoxArea;
    CheckBox checkBoxWeight;
    CheckBox checkBoxSpeed;
    CheckBox checkBoxGearRatio;
    CheckBox checkBoxMean;
    CheckBox checkBoxSmoothing;
    public int sampleStep = 1;
    private Runnable fourierRunnable = new FourierRunnable(this);
    private Runnable loadFileTask = new FileLoadTask(this);
    private Runnable resetTask = new BingPlayTask(this);
    Runnable loadTask = new WaveformPlayTask(this);
    private Runnable saveFileTask = new ReloadTask(this);
    Runnable exportTask = new OpenFileTask(this);
    protected float gearRatio = 0.0F;
    String inputType = "voice";
    boolean autoStart = true;
    Thread backgroundThread = new Thread(new BackgroundTask(this));
    boolean recording = false;
    boolean useMarkedPeaks = false;
    int sampleLimit = 15;
    String comment = "";
    boolean dynoActive = false;
    boolean inSaving = false;
    boolean calcDone = false;
    long maxTicks = 1000000L;
    boolean dirtyFlag = false;
    float speedValue = 0.0F;
    double accelValue = 0.0;
    boolean gpsEnabled = false;
    boolean gpsActive = false;
    boolean drawGraph = true;
    boolean needsRedraw = false;
    boolean playClosed = false;
    int colorIndex = 0;
    boolean showBanner = true;
    boolean showLabels = true;
    boolean showPeaks = true;
    boolean showAxis = true;
    boolean replayTouchEnabled = true;
    boolean showCursor = true;
    boolean drawing = false;
    boolean exportCsv = false;
    boolean exportText = false;
    long elapsedTicks = 0L;
    Vector fileList = new Vector<>();
    Vector gearList = new Vector<>();
    String gpsTimesText = "";
    Vector gpsTimes = new Vector<>();
    int retryCount = 0;
    boolean recorderPaused = false;
    boolean backupCopySaved = false;
    boolean planeMenuLoaded = false;
    boolean inPaused = false;
    boolean resetPending = false;
    boolean loadFailed = false;
    int dynoAvailLevel = 0;
    boolean chartDirty = false;
    boolean finishCalled = false;
    LocationListener locationListener = new GpsLocationListener(this);
    boolean gpsReady = false;
    Vector samples = new Vector<>();
    float maxLevel = 0.0F;
    double maxTime = 0.0;
    boolean showHelp = false;
    boolean hasResults = false;
    boolean dialogShowing = false;
    PhoneStateListener phoneListener = new CallStateListener(this);
    boolean finished = true;
    Mode mode = Mode.START;
    Vector runs = new Vector<>();
    boolean flipAxles = false;
    long gpsDurationMs = 0L;
    boolean useMic = true;
    boolean enableHaptics = true;
    int qualityIndex = 3;
    boolean curveShown = false;
    boolean buttonsVisible = true;
    double scaleValue = 1.0;
    boolean logEnabled = false;
    RecordTask currentTask = null;
    String labelSpeed = "";
    String labelGear = "";
    String hintSpeed = "";
    String hintGear = "";
    String labelArea = "";
    String hintArea = "";
    String labelWeight = "";
    String hintWeight = "";
    String labelTemp = "";
    String hintTemp = "";
    String labelPressure = "";
    String hintPressure = "";
    String labelCw = "";
    String run4Text = "";
    String run4FileName = "";
    String run5Text = "";
    String run5FileName = "";
    String run6Text = "";
    String run6FileName = "";
    String run7Text = "";
    String labelGearRatio = "";
    boolean exportGps = false;
    String prefKeyLight = "LIGHT";
    String prefKeySamsungFix = "SAMSUNGFIX";
    String prefKeyScooter = "SCOOTER";
    String backButtonKey = "SHOWBACKBUTTON";
    String fileName = "";
    String resultComment = "";
    boolean autoScale = true;
    boolean rubberBand = false;
    boolean gridReady = true;
    boolean gpsRequested = false;
    boolean needsUpdate = false;
    boolean gpsEnabledOld = false;
    boolean averageMode = false;
    boolean ready = true;
    boolean smoothed = false;
    boolean logView = false;
    int fileMergeRatio = 0;
    int dataCount = 0;
    boolean showAll = false;
    int dataIndex = 0;
    Vector dataRows = new Vector<>();
    boolean mergeActive = false;
    boolean showGrid = true;
    boolean showLegend = true;
    boolean recordingStarted = false;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutChangeListener(this);
    String errorMessage = "";
    double durationSec = 0.0;
    float lastX = 0.0F;
    float lastY = 0.0F;

	/**
	 * Any failure, including a null or non-numeric string, yields 1.0 instead of an exception.
	 */
	public static Double parseDoubleOrDefault(String val)
	{
		Double ret = 1.0;
		
		try{
			ret = Double.parseDouble(val);
		}
		catch (Throwable th)
		{
			ret = 1.0;
		}
		return ret;
	}
	
	/**
	 * Cuts rather than rounds to one decimal: 12.38 gives "12.3" and 7.0 gives "7.0". It relies on
	 * String.valueOf putting a '.' in the text.
	 */
	public static String formatOneDecimal(double wav)
	{
		String ret = " ";
		
		ret=String.valueOf(wav);
		ret=ret.substring(0,ret.indexOf(".")+2);
		return ret;
	}

	// Finds the peak index of every row (near the previous peak unless smoothed) and smooths the result twice.
	private void applySmoothing(int count) {
		// With smoothed false there must be at least one row, since index 0 is written directly.
		peakIndices = new double[dataRows.size()];
		int row, i;
		row = dataRows.size();
		if (!smoothed) {
			peakIndices[0] = sampleStep;
			for (i = 1; i < row; ++i) {
				// The windows come from peakPositions, not from this array, so findPeakPositions
				// must already have filled it for at least as many rows.
				peakIndices[i] = com.quamemex.siphorsepowerdynofree.util.SignalMath
						.indexOfMaxInRange(
								((CurveData) dataRows.elementAt(i)).data,
								peakPositions[i - 1] - 2, peakPositions[i - 1] + 4);
			}
		} else {
			for (i = 0; i < row; ++i) {
				peakIndices[i] = com.quamemex.siphorsepowerdynofree.util.SignalMath
						.indexOfMax(((CurveData) dataRows.elementAt(i)).data);
			}
		}
		// Smoothing runs twice with the same count, and each result replaces the array.
		peakIndices = com.quamemex.siphorsepowerdynofree.util.SignalMath.smooth(peakIndices, count);
		peakIndices = com.quamemex.siphorsepowerdynofree.util.SignalMath.smooth(peakIndices, count);
	}

    // Writes the current settings (or, in average mode, all runs plus the mean curve) to the result file.
    static void writeResultFile(SIPhorsepowerdynofree activity) {
        int index = 0;
        // Without averageMode, only the values of the active profile are written, one key:value
        // per line. The per-profile arrays are indexed by settings.profile.
        if (!activity.averageMode) {
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(activity.resultFilePath));
                writer.write("gear:" + activity.settings.gear);
                writer.newLine();
                writer.write("gearratio:" + activity.settings.gearRatios[activity.settings.profile]);
                writer.newLine();
                writer.write("temperature:" + activity.settings.temperature);
                writer.newLine();
                writer.write("weight:" + activity.settings.weights[activity.settings.profile]);
                writer.newLine();
                writer.write("speed:" + activity.settings.speeds[activity.settings.profile]);
                writer.newLine();
                writer.write("area:" + activity.settings.areas[activity.settings.profile]);
                writer.newLine();
                writer.write("cwvalue:" + activity.settings.cwValues[activity.settings.profile]);
                writer.newLine();
                writer.write("pressure:" + activity.settings.pressure);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                // A write failure is only logged, and the notice and name list below are still
                // updated.
                e.printStackTrace();
            }
            activity.showNotice(activity.getResources()
                    .getString(com.pledlstefan.siphorsepowerdynofree.R.string.newResultComment),
                    new StringBuilder(String.valueOf(activity.comment)).append("\n").append(activity.resultComment)
                    .toString());
            // Remember the entered name in the list of known names
            SharedPreferences sharedPreferences = activity.getSharedPreferences("name_icons_list", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Map all = sharedPreferences.getAll();
            // An empty name is not added.
            if (!activity.nameField.getText().toString().equals("")) {
                all.put(activity.nameField.getText().toString(), null);
            }
            // The editor is cleared and every key put back, so the stored set becomes the previous
            // keys plus the new name. commit writes before returning.
            editor.clear();
            for (String key : (Set<String>) all.keySet()) {
                editor.putString(key, (String) all.get(key));
            }
            editor.commit();
            return;
        }
        // In average mode no notice is shown and no name is stored.
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(activity.resultFilePath));
            String gearRatios = "";
            String weights = "";
            String areas = "";
            String pressures = "";
            String gears = "";
            String temperatures = "";
            String speeds = "";
            String cwValues = "";
            // Each field becomes a space-separated list with one value per run, in runs order,
            // ending in a space: two runs in gears 3 and 4 give "3 4 ".
            for (int runIndex = 0; runIndex < activity.runs.size(); runIndex++) {
                gears = new StringBuilder(String.valueOf(gears))
                        .append(((MeasurementRun) activity.runs.elementAt(runIndex)).gear).append(" ").toString();
                gearRatios = new StringBuilder(String.valueOf(gearRatios))
                        .append(((MeasurementRun) activity.runs.elementAt(runIndex)).gearRatio).append(" ").toString();
                temperatures = new StringBuilder(String.valueOf(temperatures))
                        .append(((MeasurementRun) activity.runs.elementAt(runIndex)).temperature).append(" ").toString();
                weights = new StringBuilder(String.valueOf(weights))
                        .append(((MeasurementRun) activity.runs.elementAt(runIndex)).weight).append(" ").toString();
                speeds = new StringBuilder(String.valueOf(speeds))
                        .append(((MeasurementRun) activity.runs.elementAt(runIndex)).speed).append(" ").toString();
                areas = new StringBuilder(String.valueOf(areas))
                        .append(((MeasurementRun) activity.runs.elementAt(runIndex)).area).append(" ").toString();
                cwValues = new StringBuilder(String.valueOf(cwValues))
                        .append(((MeasurementRun) activity.runs.elementAt(runIndex)).cwValue).append(" ").toString();
                pressures = new StringBuilder(String.valueOf(pressures))
                        .append(((MeasurementRun) activity.runs.elementAt(runIndex)).pressure).append(" ").toString();
            }
            // "mean" follows the per-run gears and stands for the averaged curve written below.
            writer.write("gear:" + gears + " mean");
            writer.newLine();
            writer.write("gearratio:" + gearRatios);
            writer.newLine();
            writer.write("temperature:" + temperatures);
            writer.newLine();
            writer.write("weight:" + weights);
            writer.newLine();
            writer.write("speed:" + speeds);
            writer.newLine();
            writer.write("area:" + areas);
            writer.newLine();
            writer.write("cwvalue:" + cwValues);
            writer.newLine();
            writer.write("pressure:" + pressures);
            writer.newLine();
            // Curve lines are "position;value", with position starting at curveStart and growing
            // by frequencyStep. With curveStart 1000 and frequencyStep 50, the lines are 1000.0;a,
            // 1050.0;b, 1100.0;c. Position is built by repeated addition, so rounding error can
            // add up over a long curve.
            int length = activity.averageCurve.length;
            double position = activity.curveStart;
            for (; index < length; index++) {
                writer.write(new StringBuilder(String.valueOf(position)).append(";")
                        .append(activity.averageCurve[index]).toString());
                writer.newLine();
                position += activity.frequencyStep;
            }
            writer.close();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge so classes outside this one can reach the private method.
     */
    static void runSmoothing(SIPhorsepowerdynofree activity, int count) {
        activity.applySmoothing(count);
    }

    /**
     * Static bridge to the private method. IOExceptions reach the caller.
     */
    static void runProcessAudioFile(SIPhorsepowerdynofree activity, String path) throws IOException {
        activity.processAudioFile(path);
    }

	private void showTutorialPopup(String title, String message) {
		LayoutInflater inflater;

		View popupContent;
		TextView tBody;
		Button button;
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupContent = inflater.inflate(
				com.pledlstefan.siphorsepowerdynofree.R.layout.tutorialpop, null, true);
		// Covers the whole display and takes focus.
		helpPopup = new PopupWindow(popupContent, display.getWidth(),
				display.getHeight(), true);
		FrameLayout frame = (FrameLayout) popupContent
				.findViewById(com.pledlstefan.siphorsepowerdynofree.R.id.tutFrame);
		helpPopup.update(0, 0, display.getWidth(), display.getHeight());

		ShowcaseView showcaseView = new ShowcaseView(this);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		showcaseView.setLayoutParams(lp);

		showcaseView.setShowcaseWidth(display.getWidth());
		showcaseView.applyLayout();
		// The overlay is added after the text layout and button were inflated, so both are raised
		// with bringToFront to stay drawn above it and keep receiving taps.
		frame.addView(showcaseView);

		tBody = (TextView) popupContent.findViewById(com.pledlstefan.siphorsepowerdynofree.R.id.title);

		TextView tMain = (TextView) popupContent
				.findViewById(com.pledlstefan.siphorsepowerdynofree.R.id.message);
		LinearLayout layout = (LinearLayout) popupContent
				.findViewById(com.pledlstefan.siphorsepowerdynofree.R.id.textLayout);
		layout.bringToFront();
		tBody.setText(title);
		tMain.setText(message);
		button = (Button) popupContent
				.findViewById(com.pledlstefan.siphorsepowerdynofree.R.id.showcase_button);
		button.bringToFront();
		button.setText("OK");
		button.setOnClickListener(new ButtonClickListener(this));
		// Gravity 80 is Gravity.BOTTOM. With full-screen size and zero offsets, the popup fills
		// the display.
		helpPopup.showAtLocation(showcaseView, 80, 0, 0);

	}

    // Determines the peak index of every data row; with useMarkedPeaks only flagged values count,
    // falling back to a search near the previous peak.
    private int[] findPeakPositions(boolean global) {
        // The result is also kept in peakPositions, which applySmoothing reads to place its
        // windows, so this has to run first on the same dataRows.
        this.peakPositions = new int[dataRows.size()];
        int size = dataRows.size();
        if (!global) {
            if (!useMarkedPeaks) {
                // Row 0 is not searched and its peak is taken as sampleStep. Each later row only
                // looks at a small window around the previous row's peak, so the peak track cannot
                // jump. With no rows, this line throws.
                this.peakPositions[0] = sampleStep;
                for (int i = 1; i < size; i++) {
                    this.peakPositions[i] = com.quamemex.siphorsepowerdynofree.util.SignalMath.indexOfMaxInRange(
                            ((CurveData) dataRows.elementAt(i)).data,
                            this.peakPositions[i - 1] - 2, this.peakPositions[i - 1] + 4);
                }
            } else {
                for (int i = 1; i < size; i++) {
                    float[] data = ((CurveData) dataRows.elementAt(i)).data;
                    boolean[] flags = ((CurveData) dataRows.elementAt(i)).flags;
                    // The fallback window runs from 2 below to 3 above the previous peak because
                    // the loop end is exclusive: a previous peak of 10 searches indices 8 to 13.
                    // Row 0 is never assigned in this branch and keeps the array default of 0.
                    int from = this.peakPositions[i - 1] - 2;
                    int to = this.peakPositions[i - 1] + 4;
                    int length = data.length;
                    float maxValue = 0.0F;
                    int maxIndex = 0;
                    // A flagged value anywhere in the row beats anything in the window. Only a
                    // flagged value above zero counts.
                    for (int k = 0; k < length; k++) {
                        if (flags[k] && data[k] > maxValue) {
                            maxValue = data[k];
                            maxIndex = k;
                        }
                    }
                    // No positive flagged value was found, so the window is searched instead,
                    // skipping indices outside the row. If nothing there is positive either, the
                    // peak is index 0.
                    if (maxValue == 0.0F) {
                        maxIndex = 0;
                        for (; from < to; from++) {
                            if (from >= 0 && from < length && data[from] > maxValue) {
                                maxValue = data[from];
                                maxIndex = from;
                            }
                        }
                    }
                    this.peakPositions[i] = maxIndex;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                this.peakPositions[i] = com.quamemex.siphorsepowerdynofree.util.SignalMath.indexOfMax(
                        ((CurveData) dataRows.elementAt(i)).data);
            }
        }
        return this.peakPositions;
    }

    // Clears the chart canvas and draws the axis label and the logo.
    static void drawEmptyChart(SIPhorsepowerdynofree activity) {
        activity.labelPaint = new Paint();
        activity.labelPaint.setAntiAlias(true);
        // Earlier plot items are dropped before the canvas is cleared, so no old curve survives a
        // redraw.
        activity.plotItems.removeAllElements();
        // Opaque black background.
        activity.chartCanvas.drawColor(-16777216);
        activity.computeChartLayout();
        Paint paint = new Paint();
        paint.setStrokeWidth(4.0F);
        paint.setTextSize(activity.getResources()
                .getDimension(com.pledlstefan.siphorsepowerdynofree.R.dimen.dim12));
        paint.setAntiAlias(true);
        Paint secondPaint = new Paint();
        secondPaint.setColor(-16711936);
        activity.linePaint.setColor(-12303292);
        activity.linePaint.setAntiAlias(true);
        secondPaint.setTextSize(activity.getResources()
                .getDimension(com.pledlstefan.siphorsepowerdynofree.R.dimen.dim12));
        paint.setStrokeWidth(1.0F);
        paint.setColor(-1);
        // The label starts at the horizontal centre under the default left alignment, three dim25
        // units above plotHeight.
        activity.chartCanvas.drawText("["
                + activity.getResources().getString(com.pledlstefan.siphorsepowerdynofree.R.string.rpm) + "]",
                activity.screenWidth / 2.0F,
                activity.plotHeight - activity.getResources()
                .getDimension(com.pledlstefan.siphorsepowerdynofree.R.dimen.dim25) * 3.0F, paint);
        paint.setColor(-16776961);
        secondPaint.setColor(-16776961);
        paint.setStrokeWidth(2.0F);
        paint.setStrokeWidth(1.0F);
        // The logo goes at the top left, a quarter of the screen wide with its aspect ratio kept.
        // On an 800 px screen, a 400x100 logo becomes 200x50. screenWidth / 4 is integer division.
        int width = activity.logoBitmap.getWidth();
        int height = activity.logoBitmap.getHeight();
        Rect source = new Rect(0, 0, width, height);
        float logoWidth = activity.screenWidth / 4;
        Rect target = new Rect(0, 0, (int) logoWidth, (int) (logoWidth / ((float) width / height)));
        activity.chartCanvas.drawBitmap(activity.logoBitmap, source, target, null);
        secondPaint.setStrokeWidth(5.0F);
        secondPaint.setColor(-1);
        activity.linePaint.setColor(-16776961);
        activity.linePaint.setStrokeWidth(5.0F);
        paint.setColor(-16711936);
        secondPaint.setColor(-16776961);
        Paint redPaint = new Paint();
        redPaint.setTextSize(activity.getResources()
                .getDimension(com.pledlstefan.siphorsepowerdynofree.R.dimen.dim15dp));
        redPaint.setAntiAlias(true);
        redPaint.setColor(-65536);
        // postInvalidate allows this to be called off the UI thread. Both flags are cleared only
        // after the redraw is queued.
        activity.chartView.postInvalidate();
        activity.chartDirty = false;
        activity.drawing = false;
    }

    // Copies the selected block range of the loaded WAV file into a new WAV file.
    static void cutWavFile(SIPhorsepowerdynofree activity, String outputPath) throws IOException {
        try {
            activity.frameCounter = 0;
            com.quamemex.siphorsepowerdynofree.wav.WavFile input = com.quamemex.siphorsepowerdynofree.wav.WavFile
                    .openWavFile(new File(activity.wavFilePath));
            // The input must have compression code at most 2, one channel and exactly sampleRate.
            // Otherwise the WavFileException is caught below and reported through loadFailed and
            // errorMessage, while plain IOExceptions reach the caller.
            if (input.compressionCode > 2) {
                throw new com.quamemex.siphorsepowerdynofree.wav.WavFileException("Only WAV Files with Compression Code <= 2 are supported. Use e.g. Audacity to convert.");
            }
            if (input.getNumChannels() != 1) {
                throw new com.quamemex.siphorsepowerdynofree.wav.WavFileException("Only WAV Files recorded in MONO are supported. Use e.g. Audacity to convert.");
            }
            if ((int) input.getSampleRate() != sampleRate) {
                throw new com.quamemex.siphorsepowerdynofree.wav.WavFileException("Only WAV Files recorded with 44100Hz are supported. Use e.g. Audacity to convert.");
            }
            // Frame count declared for the output is sampleRate times the mark span divided by 10.
            // Marks 20 and 50 give 44100 * 30 / 10 = 132300 frames.
            com.quamemex.siphorsepowerdynofree.wav.WavFile output = com.quamemex.siphorsepowerdynofree.wav.WavFile
                    .newWavFile(new File(outputPath), input.getNumChannels(),
                            input.getSampleRate() * (activity.markEnd - activity.markStart) / 10L,
                            input.getValidBits(), input.getSampleRate());
            // Duration of the whole input, not of the cut.
            activity.durationSec = (double) input.getNumFrames() / input.getSampleRate();
            double[] buffer = new double[4096];
            int block = 0;
            int framesRead;
            // Frames are read in blocks of up to 4096. Block numbers start at 0, and blocks
            // markStart through markEnd inclusive are copied. The loop ends after the read that
            // returns 0 frames.
            do {
                framesRead = input.readFrames(buffer);
                if (block >= activity.markStart && block <= activity.markEnd) {
                    output.writeFrames(buffer, 0);
                }
                block++;
            } while (framesRead != 0);
            input.close();
            output.close();
        } catch (com.quamemex.siphorsepowerdynofree.wav.WavFileException e) {
            activity.loadFailed = true;
            activity.errorMessage = "" + e;
            e.printStackTrace();
        }
    }
}
