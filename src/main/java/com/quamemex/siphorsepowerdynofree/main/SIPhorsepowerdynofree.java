/*
 * Records or loads a mono 44100 Hz WAV take, shows its spectrogram and waveform for trimming,
 * tracks the strongest of 50 values per 4096-frame block, and turns that track into power and
 * torque over rpm. Saved result files can also be loaded, compared and averaged. Screens change by
 * setting state to a Mode value and swapping the content view, and the menu, back-key and
 * configuration handlers branch on that Mode through getStateOrdinalMap. Longer steps (loading,
 * the FOURIER step, curve calculation, saving, WAV cutting) run on worker threads built from
 * Runnable fields that share this activity's fields, such as samples, dataRows, peakIndices and
 * curvePoints. Settings live in an AppSettings object mirrored to the "setup" preferences, with
 * per-profile arrays indexed by settings.profile.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pledlstefan.siphorsepowerdynofree.R;
import com.quamemex.siphorsepowerdynofree.fileexplorer.FileExplorer;
import com.quamemex.siphorsepowerdynofree.main.showcaseview.ShowcaseView;
import com.quamemex.siphorsepowerdynofree.showEula.Eula;
import com.quamemex.siphorsepowerdynofree.util.SignalMath;
import com.quamemex.siphorsepowerdynofree.util.SlideTouchHandler;
import com.quamemex.siphorsepowerdynofree.views.ScreenOverlay;
import com.quamemex.siphorsepowerdynofree.wav.WavFile;
import com.quamemex.siphorsepowerdynofree.wav.WavFileException;
import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/**
 * The activity is its own TextWatcher, with empty callbacks, and the single click and touch
 * listener for the start tiles, checkboxes and buttons; onTouch forwards a finger release to
 * onClick, so both paths end in the same reference checks.
 */
public class SIPhorsepowerdynofree extends SherlockActivity implements TextWatcher, View.OnClickListener,
        View.OnTouchListener {

    /**
     * Cache for getStateOrdinalMap. The index is a Mode ordinal and the value is the case number
     * used by the switch statements in handleState, onKeyDown and onOptionsItemSelected; it stays
     * null until the first call builds it.
     */
    private static int[] ordinalMap;

    /**
     * Required sample rate: processWav and cutWavFile reject any WAV whose header rate differs,
     * and calculateCurve converts spectrum bins with the same 44100 written as a literal, so both
     * must change together.
     */
    static int sampleRate = 44100;

    CheckBox checkBoxRubberBand;

    CheckBox deleteBox5;

    CheckBox deleteBox4;

    CheckBox deleteBox9;

    int rowIndex;

    ProgressDialog progressDialog;

    ImageButton playButton;

    Display display;

    /**
     * File name with extension chosen by chooseWavName or chooseResultName; writeResultFile
     * appends it to the log comment it stores for a new result.
     */
    String resultSuffix;

    boolean flipped;

    int plotHeight;

    ImageView headerImage;

    ImageView logoView;

    ImageView finalCurveView;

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

    /**
     * Per-row index of the strongest value, filled by findPeakPositions with one entry per
     * dataRows element. When smoothed is false, applySmoothing searches each row near the previous
     * row's entry here, so this array must be current for the same rows.
     */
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

    WindowManager.LayoutParams popupLayoutParams;

    /**
     * Path of the WAV being worked on. It is set from the file explorer result or by
     * chooseWavName, and read by handleState for processWav, by cutWavFile as input, by
     * toggleRecording as the resample target and by setUpTrimScreen to find the matching .gps
     * file.
     */
    String wavFilePath;

    /**
     * Output target shared by the save paths: writeResultFile writes to it, while saveWav,
     * chooseWavName and chooseResultName compute it from the typed name or the current time.
     */
    String resultFilePath;

    int frameCounter;

    ProgressDialog saveProgressDialog;

    Bitmap bufferBitmap;

    Canvas bufferCanvas;

    int pixelScale;

    ImageView footerLogoView;

    PopupWindow popupWindow;

    Handler curveDoneHandler;

    TextView gearRatioView;

    ImageButton zoomInButton;

    ImageButton zoomOutButton;

    ImageButton menuButton;

    ProgressBar progressBar;

    LinearLayout bottomPanel;

    /**
     * Highest power found by calculateCurve. The average path of showOldCurves stores the highest
     * torque of the mean curve here instead, and buildResults prints this field with the torque
     * unit in average mode.
     */
    double maxPower;
    /**
     * Highest torque from calculateCurve, printed by drawResultCurve next to the power maximum.
     */
    double peakTorque;
    boolean calibrated = false;

    /**
     * Rpm at the power maximum, set by calculateCurve and by the average path of showOldCurves.
     */
    double peakPowerRpm;

    /**
     * Lowest rpm over all bookmarked curves, found by computeAverageCurve. It is the first grid
     * point of averageCurve and the first position writeResultFile writes in average mode.
     */
    double maxRpm;

    double maxAmpl;

    float actionBarHeight;

    Context appContext;

    /**
     * Averaged power values, 1000 of them, one per frequencyStep starting at maxRpm;
     * computeAverageCurve replaces it only when every bookmark's spline was built.
     */
    double[] averageCurve;

    /**
     * Rpm spacing of averageCurve: the rpm span of all bookmarks divided by 1000. Curves covering
     * 2000 to 12000 rpm give a step of 10.
     */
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

    ImageView backgroundImage;

    Thread recordThread;

    TextView recordButton;

    /**
     * Points of the computed result, each a double[] holding rpm and PS (and torque when
     * calculateCurve made it). drawEmptyChart empties it, and writeResultFile writes the first two
     * entries of each as an "rpm;PS" line.
     */
    Vector curvePoints;

    AppSettings settings;

    Drawable drawable;

    int screenWidth;

    Intent launchIntent;

    private CommentStore curveManager;

    int selectedIndex;

    /**
     * Smoothed peak track built by applySmoothing. drawGraph and calculateCurve read entry i for
     * data row i + 6.
     */
    private double[] peakIndices;

    private int rowCount;

    long startNanos;

    /**
     * Start trim mark, counted in blocks from rangeStart. setUpTrimScreen starts it at one tenth
     * of the block count, so 100 blocks give 10.
     */
    int markStart;

    /**
     * End trim mark, counted like markStart: (blocks / 10) * 9, so 100 blocks give 90 and 105
     * blocks also give 90.
     */
    int markEnd;

    /**
     * First block of the trim window. With endIndex it bounds the blocks drawTrimGraph draws and
     * the blocks processWav turns into data rows on its second pass.
     */
    int rangeStart;

    int dataRange;

    ImageView editView;
    /**
     * Undo stack of TrimRange snapshots: handleState pushes one on each Next in trim mode, and the
     * undo item and setUpTrimScreen restore rangeStart, endIndex and both marks from the last one
     * before removing it.
     */
    Vector<TrimRange> gearTags;

    Bitmap curveBitmap;

    Bitmap overlayBitmap;

    Canvas curveCanvas;

    Canvas overlayCanvas;

    int graphOffset;

    int dialogViewTime;

    PopupWindow helpPopup;

    TextView helpText;

    Vector newItems;

    ImageButton actionButton;

    Handler handler;

    float widthScale;

    /**
     * Name entry for a result. writeResultFile adds its text to the stored name list, and
     * chooseResultName and saveWav build file names from it.
     */
    InstantAutoComplete autoCompleteField;

    InstantAutoComplete fileSelect;

    int currentGear;

    Bitmap chartBitmap;

    int[] colorTable;

    Drawable iconDrawable;

    Canvas screenCanvas;

    CheckBox deleteBox8;

    CheckBox deleteBox6;

    CheckBox deleteBox7;

    CheckBox deleteBox2;

    CheckBox gpsCheckBox;

    CheckBox runSeriesCheckBox;

    /**
     * Peak index given to row 0 when peaks are searched near the previous row; findPeakPositions
     * and applySmoothing both start their chain here.
     */
    public int sampleStep = 1;

    /**
     * fourierRunnable is run by startFourier, loadFileTask by startLoadingFile, bingTask by
     * onClick, saveResultTask by startSavingFile and cutWavTask by saveWav; each is constructed
     * with this activity and runs on a thread created at that call.
     */
    private Runnable fourierRunnable = new FourierRunnable(this);

    private Runnable loadFileTask = new FileLoadTask(this);

    private Runnable bingTask = new BingPlayTask(this);

    Runnable playTask = new WaveformPlayTask(this);
    private Runnable saveResultTask = new SaveResultTask(this);

    Runnable cutWavTask = new CutWavTask(this);

    protected float lastTouchX = 0.0F;

    String inputType = "voice";

    boolean autoStart = true;

    /**
     * True while a take is being recorded. It is volatile so a change made on one thread is seen
     * at once on others; toggleRecording, setupStartScreen and the key handlers clear it.
     */
    volatile boolean recording = false;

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

    volatile boolean playClosed = false;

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
    int elapsedTicks = 0;
    Vector<String> fileList = new Vector<String>();
    Vector<Double> gearList = new Vector<Double>();

    String gpsTimesText = "";
    Vector<Double> gpsTimes = new Vector<Double>();

    int retryCount = 0;

    boolean recorderPaused = false;

    boolean backupCopySaved = false;

    boolean planeMenuLoaded = false;

    boolean inPaused = false;

    boolean resetPending = false;

    /**
     * Set when processWav or cutWavFile catches a WavFileException. setUpTrimScreen checks it,
     * returns to the start screen with a message and clears it.
     */
    boolean errorFlag = false;

    int dynoAvailLevel = 0;

    boolean chartDirty = false;

    boolean finishCalled = false;

    boolean gpsReady = false;
    /**
     * One PlotState per non-silent 4096-frame block, added during the spectrogram pass of
     * processWav. setUpTrimScreen then stores each block's time in endY and its GPS speed in
     * startY.
     */
    Vector<PlotState> samples = new Vector<PlotState>();

    float maxLevel = 0.0F;

    double maxTime = 0.0;

    boolean showHelp = false;

    /**
     * Average mode switch. When set, showOldCurves draws the mean curve, writeResultFile writes
     * every bookmark plus averageCurve, and buildResults adds the mean lines. resetToStart clears
     * it.
     */
    boolean hasResults = false;

    boolean dialogShowing = false;

    PhoneStateListener phoneListener = new PhoneCallListener(this);
    boolean finished = false;
    /**
     * Loaded result curves, one per file path. loadCurve refuses a path that is already present,
     * and the ten delete boxes and ten color slots cover indices 0 to 9.
     */
    Vector<CurveData3> bookmarks = new Vector<CurveData3>();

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

    boolean runSeries = false;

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

    boolean ready = true;

    boolean smoothed = false;

    boolean logView = false;

    int fileMergeRatio = 0;

    int dataCount = 0;

    /**
     * When set, findPeakPositions takes only values flagged in each row, and drawGraph dims the
     * points that are not flagged.
     */
    boolean showAll = false;

    int dataIndex = 0;
    /**
     * One CurveData per block in the trim window, filled by processWav on its second pass.
     * drawGraph, the peak finders and calculateCurve index it in step with peakPositions and
     * peakIndices.
     */
    Vector<CurveData> dataRows = new Vector<CurveData>();

    boolean mergeActive = false;

    boolean showGrid = true;

    boolean showLegend = true;

    boolean recordingStarted = false;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new RecordLayoutListener(this);

    String errorMessage = "";

    /**
     * Length of the loaded file in seconds, raised to at least 1 by processWav; setUpTrimScreen
     * spreads it evenly over the blocks to time them.
     */
    double durationSeconds = 0.0;

    float lastX = 0.0F;

    float lastY = 0.0F;
    /**
     * The 4096-point transform created in onCreate, matching the 4096-frame blocks processWav
     * reads.
     */
    DoubleFFT_1D fft;

	boolean trimmed;

	ImageView imageView;

	LinearLayout graphLayout;

	double currentValue;

	/**
	 * Block count of the spectrogram pass of processWav; setUpTrimScreen uses it as the width of
	 * the spectrogram source rectangle.
	 */
	int dataVersion;
    SlideTouchHandler recorder;

	TextView renameText;

	/**
	 * Smoothing length passed to applySmoothing. With autoGrid, drawGraph sets it from the row
	 * count, clamped to 10..30, and calculateCurve skips this many rows at each end of the track.
	 */
	int gridStep;

	/**
	 * End of the trim window. drawTrimGraph's loops stop before it, while processWav's range test
	 * includes it.
	 */
	int endIndex;

	/**
	 * Spectrogram built by processWav: (int) durationSeconds * 11 columns by 50 rows, one column
	 * per block drawn at the block's index.
	 */
	Bitmap chartBitmapB;

	Canvas chartCanvasB;

	ViewTreeObserver obs4;

	float scale;

	int counter;

	int[] colors;

	CheckBox checkBox;

	protected float startOffset = 0.0F;

	boolean autoGrid = true;

	/**
	 * Hours since the stored weather update. Its large starting value makes the weather prompt
	 * appear when no update time has been stored.
	 */
	long hoursSinceWeather = 1000000L;

	boolean processing = false;

	/**
	 * GPS status text for the record screen; the values assigned in this class are "noGps" and
	 * "gpsEnabled", and showRecordScreen also looks for "gpsLock".
	 */
	String gpsStatus2 = "";

	boolean paused = false;

	boolean gpsEnabled2 = false;

	/**
	 * Volatile flag polled by the wait loops in handleState, onKeyDown and onOptionsItemSelected;
	 * those loops spin until another thread sets it false.
	 */
	volatile boolean playing = false;

	/**
	 * Set by setControlsLocked. While true, onTouch ignores touches, the mic menu items only show
	 * a toast, the home button is ignored and back on the record screen does nothing.
	 */
	boolean controlsLocked = false;

	boolean needsRedraw2 = true;
    /**
     * Current screen or job. It is set before each setContentView or worker start and read through
     * getStateOrdinalMap by the switch statements.
     */
    Mode state = Mode.START;

	boolean abort = false;

	/**
	 * While true, the first pass of processWav collects samples and draws chartBitmapB; processWav
	 * clears it at the end of that pass.
	 */
	boolean buildSpectrogram = true;

	int frameCounter2 = 0;

	/**
	 * Chooses the pass of processWav: true builds the spectrogram and samples, false builds data
	 * rows for the trim window.
	 */
	boolean firstRun2 = true;

    private int animDuration;

    boolean editing = false;

	InstantAutoComplete secondInput;

	String lightThemeKey = "LIGHT";

	boolean gpsListening = false;

	boolean retry = false;

	boolean newRecord = true;

	long lastTimestamp;

	/**
	 * Pending work counter; toggleRecording spins until it reaches 0 before logging and converting
	 * a finished take.
	 */
	volatile int busyCount;

	int gearCursor;

	Thread workerThread;

	ImageView banner;

	CheckBox extraCheckBox;
    /**
     * Holds a CurveCalculator. showCurve wraps this Thread in a new Thread and starts that one, so
     * the calculator's run method executes on the new thread each time.
     */
    Thread analysisThread = new Thread(new CurveCalculator(this));

	double duration = 0.0;

	int stepIndex = 0;

	volatile boolean calculating = false;

	/**
	 * True when external storage is mounted writable, per the last checkStorageState call;
	 * recording, file browsing and the copying of sample files in onCreate require it.
	 */
	boolean copyAssets = false;

	boolean firstRun = true;
    /**
     * Rpm of the torque maximum, set by calculateCurve and by the average path of showOldCurves.
     */
    double offsetValue;

	boolean dirty = false;
    boolean busy = false;
    boolean keyPressed = false;

	/**
	 * Highest value of averageCurve, found by showOldCurves and printed by buildResults as the
	 * mean power.
	 */
	double meanPower;

	double measuredValue;


	Bitmap chartBitmapA;


	Canvas chartCanvasA;


	/**
	 * Height of the spectrogram panel on the trim screen, 45% of the usable height.
	 */
	int waterfallHeight;

	int yAxisWidth;

	int waveformHeight;


	CheckBox deleteBox1;

	CheckBox deleteBox10;

	CheckBox deleteBox3;
    LocationListener gpsListener = new GpsLocationListener(this);

	ImageView chartView;

	ImageView imageViewB;

	/**
	 * Text built by buildResults: resultsText holds the mean lines and curve 1, curveDetails2 to
	 * curveDetails10 hold curves 2 to 10, and curveLabelN holds a one-line summary of curve N with
	 * the file name.
	 */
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

	ImageButton backButton;

	ImageButton homeButton;

	ImageButton infoButton;

	ImageView recordImage;

	public int currentState = 1;

	boolean hasGps = false;

	boolean cancelled = false;

	boolean gpsLocked = false;

	boolean wasPaused = false;

	boolean fileBrowserOpened = false;

	boolean taskRunning = false;

	boolean renaming = false;

	ScreenOverlay overlay;


	CheckBox checkBoxTrim1;
    CheckBox checkBoxTrim2;


	double targetRatio = 0;


	Vector runList = new Vector();


	Canvas leftCanvas;

	Drawable overlayDrawable;


	/**
	 * Returns the parsed value, or 1.0 on any failure, including null input and text such as
	 * "abc".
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
	 * Cuts the decimal text one digit after the point, without rounding: 12.79 gives "12.7" and
	 * -3.456 gives "-3.4". Values printed in exponent form keep only the mantissa, so 1.0E7 gives
	 * "1.0", and "NaN" gives "N".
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
		// The array is sized from dataRows, so with no rows the write to index 0 in the first
		// branch throws ArrayIndexOutOfBoundsException. In that branch row i searches around
		// peakPositions[i - 1], so findPeakPositions must have run for the same rows first.
		peakIndices = new double[dataRows.size()];
		int row, i;
		row = dataRows.size();
		if (!smoothed) {
			peakIndices[0] = sampleStep;
			for (i = 1; i < row; ++i) {
				peakIndices[i] = com.quamemex.siphorsepowerdynofree.util.SignalMath
						.indexOfMaxInRange(
								((CurveData) dataRows.elementAt(i)).values,
								peakPositions[i - 1] - 2, peakPositions[i - 1] + 4);
			}
		} else {
			for (i = 0; i < row; ++i) {
				peakIndices[i] = com.quamemex.siphorsepowerdynofree.util.SignalMath
						.indexOfMax(((CurveData) dataRows.elementAt(i)).values);
			}
		}
		// The second call works on the output of the first, so the length count acts twice;
		// drawGraph passes gridStep here and updateResults passes its own count.
		peakIndices = com.quamemex.siphorsepowerdynofree.util.SignalMath.smooth(peakIndices, count);
		peakIndices = com.quamemex.siphorsepowerdynofree.util.SignalMath.smooth(peakIndices, count);
	}


    // Writes the current settings (or, in average mode, all runs plus the mean curve) to the result file.
    static void writeResultFile(SIPhorsepowerdynofree activity) {
        // Writes the key:value header that loadCurve reads back, then one "position;value" line
        // per curve point; the two branches differ in whether keys hold one value or one value per
        // bookmark.
        int index = 0;
        // Without hasResults, only the values of the active profile are written, one key:value
        // per line. The per-profile arrays are indexed by settings.profile.
        if (!activity.hasResults) {
            // FileWriter replaces any existing file at resultFilePath. An IOException is only
            // printed, and the log entry and name list below are still updated.
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(activity.resultFilePath));
                writer.write("gear:" + activity.settings.calcByGearRatio);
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
                // One "rpm;PS" line per point of the curve, the lines loadCurve reads back.
                for (Object point : activity.curvePoints) {
                    writer.write(((double[]) point)[0] + ";" + ((double[]) point)[1]);
                    writer.newLine();
                }
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The log entry pairs the entered comment with the saved file name from resultSuffix;
            // appendLog stamps it with the current time.
            activity.appendLog(activity.getResources()
                    .getString(com.pledlstefan.siphorsepowerdynofree.R.string.newResultComment),
                    new StringBuilder(String.valueOf(activity.comment)).append("\n").append(activity.resultSuffix)
                    .toString());
            // Remember the entered name in the list of known names
            SharedPreferences sharedPreferences = activity.getSharedPreferences("name_icons_list", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The whole name list is read, the new name added (an empty field adds nothing, and a
            // repeated name stays a single key), then the store is cleared and rewritten in one
            // commit.
            Map all = sharedPreferences.getAll();
            if (!activity.autoCompleteField.getText().toString().equals("")) {
                all.put(activity.autoCompleteField.getText().toString(), "");
            }
            editor.clear();
            for (String key : (Set<String>) all.keySet()) {
                editor.putString(key, (String) all.get(key));
            }
            editor.commit();
            return;
        }
        // Average mode writes each key once with the values of every bookmark joined by spaces, in
        // bookmark order, so field j of every line belongs to bookmark j. The gear line ends with
        // an extra "mean" token, which buildResults checks later.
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
            // With no bookmarks every list stays empty and only the keys are written, followed by
            // the averageCurve lines.
            for (int runIndex = 0; runIndex < activity.bookmarks.size(); runIndex++) {
                gears = new StringBuilder(String.valueOf(gears))
                        .append(activity.bookmarks.elementAt(runIndex).mode).append(" ").toString();
                gearRatios = new StringBuilder(String.valueOf(gearRatios))
                        .append(activity.bookmarks.elementAt(runIndex).gearing).append(" ").toString();
                temperatures = new StringBuilder(String.valueOf(temperatures))
                        .append(activity.bookmarks.elementAt(runIndex).temperature).append(" ").toString();
                weights = new StringBuilder(String.valueOf(weights))
                        .append(activity.bookmarks.elementAt(runIndex).weight).append(" ").toString();
                speeds = new StringBuilder(String.valueOf(speeds))
                        .append(activity.bookmarks.elementAt(runIndex).speed).append(" ").toString();
                areas = new StringBuilder(String.valueOf(areas))
                        .append(activity.bookmarks.elementAt(runIndex).area).append(" ").toString();
                cwValues = new StringBuilder(String.valueOf(cwValues))
                        .append(activity.bookmarks.elementAt(runIndex).cwValue).append(" ").toString();
                pressures = new StringBuilder(String.valueOf(pressures))
                        .append(activity.bookmarks.elementAt(runIndex).airPressure).append(" ").toString();
            }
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
            // Curve lines are "position;value", with position starting at maxRpm and growing
            // by frequencyStep. With maxRpm 1000 and frequencyStep 50, the lines are 1000.0;a,
            // 1050.0;b, 1100.0;c. Position is built by repeated addition, so rounding error can
            // add up over a long curve.
            int length = activity.averageCurve.length;
            // averageCurve must have been built by computeAverageCurve, which showOldCurves calls
            // in average mode; a null array makes the length read throw NullPointerException,
            // which the IOException catch does not handle.
            double position = activity.maxRpm;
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
     * Static bridge that lets package classes holding this activity call the private
     * applySmoothing.
     */
    static void runSmoothing(SIPhorsepowerdynofree activity, int count) {
        activity.applySmoothing(count);
    }


    /**
     * Static bridge to the private processWav; IOException and WavFileException reach the caller
     * unchanged.
     */
    static void runProcessAudioFile(SIPhorsepowerdynofree activity, String path) throws IOException, com.quamemex.siphorsepowerdynofree.wav.WavFileException {
        activity.processWav(path);
    }


	/**
	 * Shows a screen-sized, focusable popup from the tutorialpop layout: a ShowcaseView is added
	 * to its frame, the text layout and OK button are brought in front of it, and the title and
	 * message are filled in.
	 */
	private void showTutorialPopup(String title, String message) {
		LayoutInflater inflater;

		View popupContent;
		TextView tBody;
		Button button;
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupContent = inflater.inflate(
				com.pledlstefan.siphorsepowerdynofree.R.layout.tutorialpop, null, true);
		// display must already be set; setupStartScreen and showRecordScreen both set it. The last
		// argument makes the popup focusable, so it takes key events while open.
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
		// The OK button is handled by ButtonClickListener, which receives this activity; the popup
		// stays reachable through helpPopup.
		button.setOnClickListener(new ButtonClickListener(this));
		helpPopup.showAtLocation(showcaseView, 80, 0, 0);

	}


    // Determines the peak index of every data row; with showAll (snap area) only flagged values count,
    // falling back to a search near the previous peak.
    private int[] findPeakPositions(boolean global) {
        // Returns the same array it stores in peakPositions, one slot per row. With no rows the
        // default branch fails at index 0 when showAll is false; the other branches return an
        // empty array.
        this.peakPositions = new int[dataRows.size()];
        int size = dataRows.size();
        if (!global) {
            if (!showAll) {
                this.peakPositions[0] = sampleStep;
                for (int i = 1; i < size; i++) {
                    this.peakPositions[i] = com.quamemex.siphorsepowerdynofree.util.SignalMath.indexOfMaxInRange(
                            ((CurveData) dataRows.elementAt(i)).values,
                            this.peakPositions[i - 1] - 2, this.peakPositions[i - 1] + 4);
                }
            } else {
                // In the flagged branch row 0 keeps the default 0, since the loop starts at 1 and
                // nothing writes slot 0.
                for (int i = 1; i < size; i++) {
                    float[] data = ((CurveData) dataRows.elementAt(i)).values;
                    boolean[] flags = ((CurveData) dataRows.elementAt(i)).flags;
                    int from = this.peakPositions[i - 1] - 2;
                    int to = this.peakPositions[i - 1] + 4;
                    int length = data.length;
                    float maxValue = 0.0F;
                    int maxIndex = 0;
                    // The strongest flagged value wins, so flags must be at least as long as
                    // values. Values of 0 or below never count, so a row with no positive flagged
                    // value falls through to the window search.
                    for (int k = 0; k < length; k++) {
                        if (flags[k] && data[k] > maxValue) {
                            maxValue = data[k];
                            maxIndex = k;
                        }
                    }
                    // Fallback window: from the previous peak minus 2 up to but not including the
                    // previous peak plus 4, skipping indices outside the row. A previous peak of
                    // 10 checks 8 to 13; if none is positive, the peak becomes 0.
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
            // The global branch ignores the previous row and takes each row's overall maximum.
            for (int i = 0; i < size; i++) {
                this.peakPositions[i] = com.quamemex.siphorsepowerdynofree.util.SignalMath.indexOfMax(
                        ((CurveData) dataRows.elementAt(i)).values);
            }
        }
        return this.peakPositions;
    }


    // Clears the chart canvas and draws the axis label and the logo.
    static void drawEmptyChart(SIPhorsepowerdynofree activity) {
        // curvePoints and curveCanvas must exist, and curveCanvas must draw on curveBitmap,
        // because computeChartLayout reads that bitmap's size into screenWidth and plotHeight.
        activity.labelPaint = new Paint();
        activity.labelPaint.setAntiAlias(true);
        activity.curvePoints.removeAllElements();
        activity.curveCanvas.drawColor(-16777216);
        // computeChartLayout runs after the clear and before any drawing, so the label uses
        // plotHeight of the current bitmap and linePaint exists for the color calls below; without
        // it, linePaint could be null here.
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
        // The rpm label is placed at the horizontal middle, three dim25 heights above the bottom
        // of the plot.
        activity.curveCanvas.drawText("["
                + activity.getResources().getString(com.pledlstefan.siphorsepowerdynofree.R.string.rpm) + "]",
                activity.screenWidth / 2.0F,
                activity.plotHeight - activity.getResources()
                .getDimension(com.pledlstefan.siphorsepowerdynofree.R.dimen.dim25) * 3.0F, paint);
        paint.setColor(-16776961);
        secondPaint.setColor(-16776961);
        paint.setStrokeWidth(2.0F);
        paint.setStrokeWidth(1.0F);
        // logoBitmap must be loaded, as showCurve does. The logo is drawn a quarter of the screen
        // wide in the top-left corner with its aspect kept: a 200 x 100 logo on a 1080-wide screen
        // becomes 270 x 135.
        int width = activity.logoBitmap.getWidth();
        int height = activity.logoBitmap.getHeight();
        Rect source = new Rect(0, 0, width, height);
        float logoWidth = activity.screenWidth / 4;
        Rect target = new Rect(0, 0, (int) logoWidth, (int) (logoWidth / ((float) width / height)));
        activity.curveCanvas.drawBitmap(activity.logoBitmap, source, target, null);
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
        // postInvalidate can be called from a worker thread, which is where calculateCurve runs
        // this method.
        activity.finalCurveView.postInvalidate();
        activity.chartDirty = false;
        activity.drawing = false;
    }


    // Copies the selected block range of the loaded WAV file into a new WAV file.
    static void cutWavFile(SIPhorsepowerdynofree activity, String outputPath) throws IOException, com.quamemex.siphorsepowerdynofree.wav.WavFileException {
        // frameCounter is reset at the start of the copy.
        try {
            activity.frameCounter = 0;
            com.quamemex.siphorsepowerdynofree.wav.WavFile input = com.quamemex.siphorsepowerdynofree.wav.WavFile
                    .openWavFile(new File(activity.wavFilePath));
            // The input must have compression code at most 2, one channel and exactly sampleRate.
            // Otherwise the WavFileException is caught below and reported through errorFlag and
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
            // The frame count given to the output header is sampleRate * (markEnd - markStart) /
            // 10: at 44100 Hz with marks 10 and 90 that is 352800 frames.
            com.quamemex.siphorsepowerdynofree.wav.WavFile output = com.quamemex.siphorsepowerdynofree.wav.WavFile
                    .newWavFile(new File(outputPath), input.getNumChannels(),
                            input.getSampleRate() * (activity.markEnd - activity.markStart) / 10L,
                            input.getValidBits(), input.getSampleRate());
            // durationSeconds is refreshed from the input header as a side effect.
            activity.durationSeconds = (double) input.getNumFrames() / input.getSampleRate();
            double[] buffer = new double[4096];
            int block = 0;
            int framesRead;
            // Frames are read in blocks of up to 4096. Block numbers start at 0 and the marks
            // count from rangeStart, so blocks rangeStart + markStart through rangeStart + markEnd
            // inclusive are copied. The loop ends after the read that returns 0 frames.
            do {
                // Only framesRead frames of each read are passed to writeFrames, so a short final
                // read is copied at its own length.
                framesRead = input.readFrames(buffer);
                // Worked range: rangeStart 20, markStart 5 and markEnd 40 copy blocks 25 through
                // 60, 36 blocks of up to 4096 frames.
                if (block >= activity.rangeStart + activity.markStart && block <= activity.rangeStart + activity.markEnd) {
                    output.writeFrames(buffer, framesRead);
                }
                block++;
            } while (framesRead != 0);
            input.close();
            output.close();
        } catch (com.quamemex.siphorsepowerdynofree.wav.WavFileException e) {
            // Format errors do not reach the caller; errorFlag and errorMessage carry them, and
            // the text is the exception's toString.
            activity.errorFlag = true;
            activity.errorMessage = "" + e;
            e.printStackTrace();
        }
    }


	/**
	 * Reads a result file in the key:value format writeResultFile writes and appends it to
	 * bookmarks unless a bookmark with the same path exists; either way the compare screen is
	 * redrawn by showOldCurves.
	 */
	private void loadCurve(String path) throws IOException {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.show();

		// Import to BookMarks
		boolean exists = false;
		// The duplicate check compares exact path strings, so the same file reached through two
		// spellings of its path loads twice.
		for (int i = 0; i < bookmarks.size(); i++) {
			if (path.equals(((CurveData3) bookmarks.elementAt(i)).filePath)) {
				exists = true;
			}
		}
		if (!exists) {
			CurveData3 curveData = new CurveData3();
			String line;

			BufferedReader reader = new BufferedReader(new FileReader(path));
			curveData.filePath = path;
			// Each line is matched by substring, first match wins, in this order. A line with none
			// of the keys is split at ';' as an rpm;power pair, so a line without ';' throws
			// ArrayIndexOutOfBoundsException. A key with an empty value such as "weight:" also
			// throws, because split drops the trailing empty string.
			while ((line = reader.readLine()) != null) {
				if (line.contains("temperature")) {
					curveData.temperature = line.split(":")[1];
				} else if (line.contains("speed")) {
					curveData.speed = line.split(":")[1];
				} else if (line.contains("weight")) {
					curveData.weight = line.split(":")[1];
				} else if (line.contains("pressure")) {
					curveData.airPressure = line.split(":")[1];
				} else if (line.contains("cwvalue")) {
					curveData.cwValue = line.split(":")[1];
				} else if (line.contains("area")) {
					curveData.area = line.split(":")[1];
				} else if (line.contains("gear:")) {
					curveData.mode = line.split(":")[1];
				} else if (line.contains("gearratio:")) {
					curveData.gearing = line.split(":")[1];
				} else {
					String[] data = line.split(";");
					curveData.rpmValues.add(data[0]);
					curveData.powerValues.add(data[1]);
				}
			}
			reader.close();
			// Values are kept as strings; showOldCurves, computeAverageCurve and buildResults
			// parse them when needed.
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


	/**
	 * Prefixes the text with the current local time in dd.MM.yy-HH:mm form and stores text and
	 * path as one two-line comment through curveManager, which onCreate opens.
	 */
	final void appendLog(String text, String path) {
		String currentDateTimeString = new SimpleDateFormat("dd.MM.yy-HH:mm").format(new Date());
		String cmmntStr = currentDateTimeString + " :" + text + "\n" + path;
		curveManager.addComment(cmmntStr);
	}


	/** Recording State of App */
	void showRecordScreen(boolean skipWeatherCheck) {

		// Entering the record screen resets the per-take flags and the tick counter before the
		// layout is rebuilt.
		needsRedraw = false;
		renaming = false;
		elapsedTicks = 0;
		abort = false;

		// Replacing the content view drops the previous screen's views, so every widget used on
		// this screen is looked up again below.
		setContentView(R.layout.record);
		getSupportActionBar().show();

		this.state = Mode.RECORDING;

		updateMenu();

		// find UI elements and setup event listeners
		gpsCheckBox = (CheckBox) findViewById(R.id.gpsCheck);
		gpsCheckBox.setOnClickListener(this);
		gpsCheckBox.setChecked(gpsEnabled2);

		runSeriesCheckBox = (CheckBox) findViewById(R.id.runSeriesCheck);
		runSeriesCheckBox.setOnClickListener(this);
		runSeriesCheckBox.setChecked(runSeries);

		progressBar = (ProgressBar) findViewById(R.id.record_progress);
		// The progress bar spins only while a take is running, so rebuilding this screen during a
		// take keeps the busy look.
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
		gpsCheckBox.setChecked(gpsEnabled2);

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

		// The slide handler gets the swipe image, three drawables and the display; its
		// lightBackground follows the theme setting, and it handles touches on swipe_layout.
		recorder = new SlideTouchHandler(this, logoView, getResources().getDrawable(R.drawable.ring),
				getResources().getDrawable(R.drawable.backswipelocked), getResources().getDrawable(R.drawable.backswipeunlocked)
				, display);
		recorder.lightBackground = settings.lightTheme;
		((LinearLayout) findViewById(R.id.swipe_layout)).setOnTouchListener(recorder);
		// The global layout listener is added on each call, and onConfigurationChanged adds it
		// again in recording mode.
		obs4 = ((LinearLayout) findViewById(R.id.swipe_layout_main)).getViewTreeObserver();
		obs4.addOnGlobalLayoutListener(layoutListener);

		// Weather check
		settings.lastWeatherUpdate = prefs.getString("setup.lastweatherupdate", "");
		if (!settings.lastWeatherUpdate.equals("")) {
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String todayStr = sdf2.format(new Date());
			try {
				Date then = sdf.parse(settings.lastWeatherUpdate);
				hoursSinceWeather = (sdf2.parse(todayStr).getTime() - then.getTime()) / 3600000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// skipWeatherCheck lets the GPS checkbox handler rebuild the screen without prompting
		// again.
		if (!skipWeatherCheck && hoursSinceWeather > 6) {
			ActionDialog weatherDialog = new ActionDialog(this, this);
			weatherDialog.showTwoButtonMessage(getResources().getString(R.string.weatherTitle),
					getResources().getString(R.string.weatherMessage),
					getResources().getString(R.string.weatherButtonMessage), "weather");
			weatherDialog.show();
		}
	}


	/**
	 * Reads the file in 4096-frame blocks. With firstRun2 and buildSpectrogram it records a
	 * PlotState per block and draws one spectrogram column; with firstRun2 false it turns blocks
	 * inside rangeStart..endIndex into CurveData rows. Format errors set errorFlag and
	 * errorMessage instead of throwing.
	 */
	private void processWav(String file) throws IOException {
		WavFile wr;

		try {
			wr = WavFile.openWavFile(new File(file));

			if (wr.compressionCode > 2) {
				throw new WavFileException(
						"Only WAV Files with Compression Code <= 2 are supported. Use e.g. Audacity to convert.");
			}
			if (wr.getNumChannels() != 1) {
				throw new WavFileException(
						"Only WAV Files recorded in MONO are supported. Use e.g. Audacity to convert.");
			}
			if ((int) wr.getSampleRate() != SIPhorsepowerdynofree.sampleRate) {
				throw new WavFileException(
						"Only WAV Files recorded with 44100Hz are supported. Use e.g. Audacity to convert.");
			}

			this.durationSeconds = ((double) wr.getNumFrames()) / wr.getSampleRate();
			// Files of one second or less count as one second, so the spectrogram is at least 11
			// columns wide.
			if (durationSeconds <= 1) {
				durationSeconds = 1;
			}

			// The cast applies before the multiplication: 3.7 seconds gives 3 * 11 = 33 columns.
			int chartWidth = (int) durationSeconds * 11;
			int chartHeight = 50;

			if (buildSpectrogram) {
				this.chartBitmapB = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.RGB_565);
				this.chartCanvasB = new Canvas(chartBitmapB);
			}

			Paint paint = new Paint();

			int sampleSize = 4096;
			double[] buffer = new double[sampleSize];
			// maxLevel restarts at 0 for each file and ends as the largest block amplitude sum
			// whose minimum is not 0.
			this.maxLevel = 0;
			int x = 0;
			int count;
			PlotState ds;

			do {
				ds = new PlotState(this, (byte) 0);
				double oldXMin = Double.MAX_VALUE;
				double oldXMax = -Double.MAX_VALUE;

				count = wr.readFrames(buffer);
				double[] xA = new double[sampleSize];
				double[] yA = new double[sampleSize];
				float[] xA2 = new float[50];

				// Per block: the smallest and largest sample and the sum of absolute values, where
				// zeros add nothing. Samples 0.5, -0.25 and 0 give a sum of 0.75.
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
				// A block whose minimum is exactly 0 is treated as silence: it does not raise
				// maxLevel, gets no PlotState or spectrogram column and makes no data row, though
				// x still advances.
				if (ds.amplitudeSum > maxLevel && oldXMin != 0) {
					maxLevel = ds.amplitudeSum;
				}

				if (this.firstRun2 && oldXMin != 0) {
					if (buildSpectrogram) {
						samples.add(ds);
						// The window is applied to yA in place, and the copy in yAd feeds
						// realForward, which overwrites its input with the interleaved real and
						// imaginary parts.
						SignalMath.applyHannWindow(yA);

						double[] yAd = new double[sampleSize];
						int length = yA.length;
						for (int i = 0; i < length; i++) {
							yAd[i] = yA[i];
						}
						fft.realForward(yAd);
						// power spectrum from interleaved real/imaginary parts
						for (int j = 0; j < sampleSize / 2; j++) {
							yA[j] = Math.pow(yAd[j * 2], 2) + Math.pow(yAd[j * 2 + 1], 2);
						}

						// bins 20..69 form one spectrogram column
						for (int i = 0; i < 50; i++) {
							xA2[i] = (float) yA[i + 20];
						}
						// Colors are relative to the column's own maximum: below 0.2% black, from
						// 0.2% blue, from 4% red, from 8% yellow. Each column is scaled alone, so
						// loud and quiet blocks look alike.
						double maximum = SignalMath.maxValue(xA2);
						for (int i = 0; i < 50; i++) {
							paint.setColor(Color.BLACK);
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
				} else if (x >= rangeStart && x <= endIndex && oldXMin != 0 && x >= 0 && x < samples.size()) {
					CurveData da = new CurveData(SIPhorsepowerdynofree.this, oldXMin, oldXMax,
							((PlotState) samples.elementAt(x)).startY, ((PlotState) samples.elementAt(x)).endY, xA);
					dataRows.add(da);
				}
				x++;
			} while (count != 0);

			// After the spectrogram pass the block count becomes dataVersion and buildSpectrogram
			// is switched off, so later calls leave chartBitmapB and samples untouched until
			// startLoadingFile sets it again.
			if (buildSpectrogram) {
				this.dataVersion = x;
				this.buildSpectrogram = false;
			}

			wr.close();
		} catch (WavFileException e) {
			errorFlag = true;
			errorMessage = "" + e;
		}
	}


	/**
	 * Locks or unlocks the record screen's checkboxes and rename area together with
	 * controlsLocked. left2right and right2left drive it from the swipe, and toggleRecording locks
	 * it when a take starts, so it needs the record layout's widgets to have been looked up.
	 */
	private void setControlsLocked(boolean locked) {
		if (locked) {
			controlsLocked = true;
			runSeriesCheckBox.setClickable(false);
			gpsCheckBox.setClickable(false);
			graphLayout.setClickable(false);
		}
		if (!locked) {
			controlsLocked = false;
			runSeriesCheckBox.setClickable(true);
			gpsCheckBox.setClickable(true);
			graphLayout.setClickable(true);
		}
	}


	/**
	 * Draws the edit screen: a column of 50 colored points per data row, a white line through the
	 * raw peak track and a green one through the smoothed track, then fixed rpm labels. Both
	 * tracks are recomputed on each call; synchronized keeps two callers from drawing into
	 * screenCanvas at once.
	 */
	private synchronized void drawGraph() {
		Paint paint = new Paint();

		screenCanvas.drawColor(Color.BLACK);
		// Nine grid lines at 10% steps of graphHeight, starting one tenth of the width from the
		// left edge.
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
		// Each row gets screenWidth / rows pixels and each of the 50 values graphHeight / 50; 720
		// pixels and 240 rows give 3 pixels per row.
		float linex = (float) screenWidth / dataRows.size();
		float liney = graphHeight / 50f;

		int firstX = 0;
		int lastX = dataRows.size();
		if (lastX > this.dataRows.size()) {
			lastX = this.dataRows.size();
		}
		// Because retryCount is zeroed first, firstX stays 0 in every case below and drawing
		// starts at row 1.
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

		// With autoGrid the smoothing length grows with the row count: 52 rows give 1 + 8 = 9,
		// raised to 10; 260 rows give 41, capped at 30.
		if (autoGrid) {
			gridStep = (int) (1.0 + dataRows.size() / 6.5);
			if (gridStep > 30) {
				gridStep = 30;
			}
			if (gridStep < 10) {
				gridStep = 10;
			}
		}

		// Both tracks are rebuilt here from the current rows, so changes to smoothed, showAll or
		// row flags show at the next draw.
		int[] peaks = findPeakPositions(smoothed);

		applySmoothing(gridStep);

		paint.setStrokeWidth(2);

		int peakCount = peaks.length;
		int smoothCount = peakIndices.length;
		for (int x = start; x < lastX; x++) {
			float redX = x * linex;
			// Rows past the end of peaks fall back to peak 0, the bottom value.
			int peakKeeper = x < peakCount && x >= 0 ? peaks[x] : 0;
			double ausreisserKeeper;
			// Smoothed values lag the columns by six: column x reads peakIndices[x - 6], and
			// the first six columns fall back to 0.
			if (x - 6 < smoothCount && x - 6 >= 0) {
				ausreisserKeeper = peakIndices[x - 6];
			} else {
				ausreisserKeeper = 0;
			}
			CurveData currentRed = (CurveData) dataRows.get(x);
			double LinAmp = SignalMath.maxValue(currentRed.values);
			paint.setStrokeWidth(4);
			for (int i = 0; i < 50; i++) {
				// sonogram
				float redY = graphHeight - i * liney;
				paint.setColor(Color.BLACK);

				if (currentRed.values[i] >= 0.002 * LinAmp) {
					paint.setColor(Color.BLUE);
				}
				if (currentRed.values[i] >= 0.04 * LinAmp) {
					paint.setColor(Color.RED);
				}
				if (currentRed.values[i] >= 0.08 * LinAmp) {
					paint.setColor(Color.YELLOW);
				}

				// dim points outside the highlighted range
				if (showAll && !currentRed.flags[i]) {
					float[] hsvColor = new float[3];
					Color.colorToHSV(paint.getColor(), hsvColor);
					hsvColor[2] *= 0.33f;
					paint.setColor(Color.HSVToColor(hsvColor));
				}
				this.screenCanvas.drawPoint(redX, redY, paint);

				// When the value index equals this row's peak, the segment from the previous row's
				// peak point to this one is stored in the row (scaleX/Y to offsetX/Y); the first
				// row drawn only records its point.
				if (i == peakKeeper) {
					if (x > start) {
						currentRed.scaleX = oldRedX;
						currentRed.scaleY = oldRedY;
						currentRed.offsetX = redX;
						currentRed.offsetY = redY;
					}
					oldRedY = redY;
					oldRedX = redX;
				}

				// The smoothed track works the same way into minX..maxY, but for the first six
				// rows after start the point keeps redY. ausreisserKeeper is truncated to pick the
				// value index, while the stored y uses its fractional value.
				if (i == (int) ausreisserKeeper) {
					float blueY = redY;
					if (x > start + 6) {
						blueY = (float) graphHeight - (float) (liney * ausreisserKeeper);
						currentRed.minX = oldBlueX;
						currentRed.minY = oldBlueY;
						currentRed.maxX = redX;
						currentRed.maxY = blueY;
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
		// The rpm labels are fixed text at the nine grid lines and do not depend on the data.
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
		// The row at start is drawn with whatever segment it already holds, since the loop above
		// only assigns segments for later rows.
		for (int q = start; q < lastX; q++) {
			paint.setColor(Color.WHITE);
			screenCanvas.drawLine(((CurveData) dataRows.elementAt(q)).scaleX, ((CurveData) dataRows.elementAt(q)).scaleY, ((CurveData) dataRows.elementAt(q)).offsetX, ((CurveData) dataRows.elementAt(q)).offsetY, paint);
			paint.setColor(Color.GREEN);
			screenCanvas.drawLine(((CurveData) dataRows.elementAt(q)).minX, ((CurveData) dataRows.elementAt(q)).minY, ((CurveData) dataRows.elementAt(q)).maxX, ((CurveData) dataRows.elementAt(q)).maxY, paint);
		}

		editView.postInvalidate();
	}


	/**
	 * Handles the Next menu item: on the edit screen it opens the result; on the trim screen it
	 * saves an undo snapshot and, for selections under 30 seconds, reprocesses the file for the
	 * chosen window on the calling thread before starting the FOURIER step.
	 */
	private void handleState() {
		// Case numbers come from getStateOrdinalMap: 2 is Mode.EDIT and 16 is Mode.TRIM.
		switch (getStateOrdinalMap()[state.ordinal()]) {
		case 2:
			showCurve();
			break;

		case 16: {
			if (!trimmed) {
				trimmed = true;
			}
			TrimRange trim = new TrimRange(this);
			trim.startSample = rangeStart;
			trim.endSample = endIndex;
			trim.startOffset = markStart;
			trim.endOffset = markEnd;
			gearTags.add(trim);
			// Selection length is seconds per block times blocks in the window: 60 seconds over
			// 646 blocks with a 200-block window gives about 18.6 seconds, which passes.
			if (durationSeconds / samples.size() * (endIndex - rangeStart) < 30.0) {
				playClosed = false;
				int waitCounter = 0;
				// wait until playback has stopped
				while (playing) {
					playClosed = false;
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
				// firstRun2 false makes processWav build data rows for rangeStart..endIndex
				// instead of the spectrogram; it runs right here, not on a worker thread.
				firstRun2 = false;
				try {
					processWav(wavFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataRows.clear();
				needsRedraw2 = true;
				startFourier();
				processing = false;
				break;
			}
			// Selections of 30 s or more only reset trimmed and show a toast; the TrimRange added
			// above stays in gearTags.
			trimmed = false;
			Toast.makeText(this, getResources().getString(R.string.wavTooLong), Toast.LENGTH_LONG).show();
			break;
		}

		default:
			break;
		}
	}

	
	/**
	 * Writes every setting back to the "setup" preferences under the same keys onCreate reads,
	 * each as its own edit and commit. The area keys use the "set.up.area" spelling on both sides,
	 * so renaming one side stops the value from loading.
	 */
	private void saveSettings(){
		this.prefs.edit().putFloat("setup.temperature", this.settings.temperature).commit();
		this.prefs.edit().putFloat("setup.pressure", this.settings.pressure).commit();
		this.prefs.edit().putString("setup.lastweatherupdate", this.settings.lastWeatherUpdate).commit();
		this.prefs.edit().putBoolean("setup.usegearratio", this.settings.calcByGearRatio).commit();
		this.prefs.edit().putBoolean("setup.din", this.settings.correctionDin).commit();
		this.prefs.edit().putBoolean("setup.ftlbs", this.settings.ftLbs).commit();
		this.prefs.edit().putBoolean(lightThemeKey, this.settings.lightTheme).commit();
		this.prefs.edit().putBoolean(prefKeySamsungFix, this.settings.samsungFix).commit();
		this.prefs.edit().putBoolean(backButtonKey, this.settings.showBackButton).commit();
		
		// Five profiles: key suffixes none, 1, 2, 3 and 4 match array indices 0 to 4.
		this.prefs.edit().putFloat("setup.weight", this.settings.weights[0]).commit();
		this.prefs.edit().putFloat("setup.speed", this.settings.speeds[0]).commit();
		this.prefs.edit().putFloat("setup.cwvalue", this.settings.cwValues[0]).commit();
		this.prefs.edit().putFloat("set.up.area", this.settings.areas[0]).commit();
		this.prefs.edit().putFloat("setup.gearratio", this.settings.gearRatios[0]).commit();

		this.prefs.edit().putFloat("setup.weight1", this.settings.weights[1]).commit();
		this.prefs.edit().putFloat("setup.speed1", this.settings.speeds[1]).commit();
		this.prefs.edit().putFloat("setup.cwvalue1", this.settings.cwValues[1]).commit();
		this.prefs.edit().putFloat("set.up.area1", this.settings.areas[1]).commit();
		this.prefs.edit().putFloat("setup.gearratio1", this.settings.gearRatios[1]).commit();

		this.prefs.edit().putFloat("setup.weight2", this.settings.weights[2]).commit();
		this.prefs.edit().putFloat("setup.speed2", this.settings.speeds[2]).commit();
		this.prefs.edit().putFloat("setup.cwvalue2", this.settings.cwValues[2]).commit();
		this.prefs.edit().putFloat("set.up.area2", this.settings.areas[2]).commit();
		this.prefs.edit().putFloat("setup.gearratio2", this.settings.gearRatios[2]).commit();

		this.prefs.edit().putFloat("setup.weight3", this.settings.weights[3]).commit();
		this.prefs.edit().putFloat("setup.speed3", this.settings.speeds[3]).commit();
		this.prefs.edit().putFloat("setup.cwvalue3", this.settings.cwValues[3]).commit();
		this.prefs.edit().putFloat("set.up.area3", this.settings.areas[3]).commit();
		this.prefs.edit().putFloat("setup.gearratio3", this.settings.gearRatios[3]).commit();
		
		this.prefs.edit().putFloat("setup.weight4", this.settings.weights[4]).commit();
		this.prefs.edit().putFloat("setup.speed4", this.settings.speeds[4]).commit();
		this.prefs.edit().putFloat("setup.cwvalue4", this.settings.cwValues[4]).commit();
		this.prefs.edit().putFloat("set.up.area4", this.settings.areas[4]).commit();
		this.prefs.edit().putFloat("setup.gearratio4", this.settings.gearRatios[4]).commit();
		
		// The active profile index is stored under prefKeyScooter and read back the same way in
		// onCreate.
		this.prefs.edit().putInt(prefKeyScooter, this.settings.profile).commit();
		this.prefs.edit().putString("setup.title", this.settings.titles[0]).commit();
		this.prefs.edit().putString("setup.title1", this.settings.titles[1]).commit();
		this.prefs.edit().putString("setup.title2", this.settings.titles[2]).commit();
		this.prefs.edit().putString("setup.title3", this.settings.titles[3]).commit();
		this.prefs.edit().putString("setup.title4", this.settings.titles[4]).commit();
	}

	
	/**
	 * Starts a take when recording is false and ends it when true. Ending waits for busyCount to
	 * reach 0, logs the take, optionally resamples it, writes the GPS log, then loads the file or,
	 * in run-series mode, returns to the record screen.
	 */
	private void toggleRecording(){
		if (recording){
			progressBar.setIndeterminate(false);
			progressBar.postInvalidate();
			gpsActive = false;
			recording = false;
		    updateMenu();
		    
		    // wait until pending work has finished
		    while(busyCount != 0){
		    }
			appendLog(
						getResources().getString(R.string.newRecordComment),
						comment
					);
			
			// Optional resampling: the file at fileName is read as raw samples of the header's
			// byte width, stretched from 48000 to 44100 Hz, saved at wavFilePath, and the source
			// file deleted.
			if (settings.samsungFix) {
				com.musicg.wave.Wave wr = new com.musicg.wave.Wave(fileName);
				new com.musicg.dsp.Resampler();
				byte [] bs = wr.getBytes();
				
				int i=0;
				int stride = wr.getWaveHeader().getBitsPerSample()/8;
				// Each sample is assembled from stride bytes, lowest byte first: bytes 0x34 then
				// 0x12 give 0x1234. Bytes are masked to 0..255 before shifting.
				int num = bs.length/stride;
				short [] dataX = new short[num];
				short data = 0;
				for (int x = 0; x < num; x++) {
					data = 0;
					for (int y = 0; y < stride; y++, i++) {
						data |= (((int)bs[i])&0xFF)<<(8*y);
					}
					dataX[x] = data;
				}
				
				new com.musicg.dsp.LinearInterpolation();
					
				int fromSampleRate = 48000;
				int toSampleRate = 44100;
				
				short aSamples[]= dataX;
				// New length: 96000 samples at 48000 Hz become round(96000 / 48000 * 44100) =
				// 88200, and ratio is 0.91875.
				int newArrayLength = Math.round((((float)aSamples.length) / (fromSampleRate)) * toSampleRate);
				float ratio = ((float)newArrayLength) / aSamples.length;
				short bSamples[] = new short[newArrayLength];
				
				// linear interpolation between neighbouring samples
				for (int ii = 0; ii < newArrayLength; ii++) {
					// Output sample ii reads position ii / ratio in the source and blends the two
					// neighbours linearly; the last source sample pairs with itself. Output 10
					// reads position 10.884, 88% of the way from source 10 to 11.
					float scaleIndex = (float) ii / ratio;
	
					short a = aSamples[(int) (scaleIndex)];
					short b = aSamples[(int) (scaleIndex) + 1 >= aSamples.length ? aSamples.length - 1 : (int) (scaleIndex) + 1];
							
					bSamples[ii] = (short) (a + (b - a) * (scaleIndex - (int) (scaleIndex)));
				}
				
				byte [] bytes2 = null;
				
				// One-byte samples keep the low byte; wider ones are written as two bytes, low
				// byte first.
				if (stride == 1) {
					bytes2 = new byte[bSamples.length];
					for (i =0; i < bytes2.length; i++) {
						bytes2[i] = (byte) bSamples[i];
					}
				} else {
					bytes2 = new byte[bSamples.length*2];
					for (i =0; i < bSamples.length; i++) {
						bytes2[i*2] = (byte) ((bSamples[i]) & 0xff);
						bytes2[i*2+1] = (byte) ((bSamples[i] >> 8) & 0xff);
					}					
				}

				com.musicg.wave.WaveHeader wf = wr.getWaveHeader();
				// Only the header's sample rate changes; the other header fields are reused from
				// the source.
				wf.setSampleRate(44100);
				wr = new com.musicg.wave.Wave(wf, bytes2);
				System.out.println(wr);
				com.musicg.wave.WaveFileManager ww = new com.musicg.wave.WaveFileManager(wr);
				ww.saveWaveAsFile(wavFilePath);
				
				File delete2 = new File(fileName);
				delete2.delete();
			}
			
			// Every take gets its GPS log; then it is loaded, or with runSeries the
			// record screen is shown again.
			try{
				BufferedWriter out;
				// The GPS log path is the WAV path with every "WAV" replaced by "GPS" and ".gps"
				// appended, so ".../WAV/run.wav" becomes ".../GPS/run.wav.gps", the name
				// setUpTrimScreen looks for. Every occurrence is replaced, including any in the
				// file name.
				out = new BufferedWriter(new FileWriter(wavFilePath.replaceAll("WAV", "GPS")+".gps"));
				for (int i=0; i<this.fileList.size(); i++) {
					out.write(String.valueOf((String) fileList.elementAt(i)));
					out.newLine();
				}				
				out.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			if (!runSeries) {
				startLoadingFile();
			} else {
				showRecordScreen(false);
			}
		} else {

			progressBar.setIndeterminate(true);
			progressBar.postInvalidate();
		
			updateMenu();
			
			// Starting needs mounted writable storage and the free-space test below.
			boolean enoughDiskSpace = false;
			
			// copyAssets comes from the last checkStorageState call; without it enoughDiskSpace
			// stays false and only the toast appears.
			if (copyAssets) {
				File externalStorageDirectory = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(externalStorageDirectory.getPath());
				double bytesAvailable = (double)stat.getAvailableBlocks() * stat.getBlockSize();
				// Free bytes / 2^30 * 1000 reaches 50 at about 53.7 MB (50 thousandths of a GiB).
				if (bytesAvailable/(1024.0*1024.0*1024.0)*1000 >= 50) {
					enoughDiskSpace = true;
				}
			}
			
			if (enoughDiskSpace) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SIPHorsePowerDyno/WAV/";
				File f = new File(path);
				
				// mkdir creates only the last folder level; onCreate's mkdirs creates the whole
				// WAV path when storage is writable at start.
				if (!f.exists()){
					f.mkdir();
				}
				
				// A plain file in place of the folder ends the activity.
				if(f.exists() && !f.isDirectory()){
					Toast.makeText(
									this,
									getResources().getString(R.string.SIPFolderNot),
									Toast.LENGTH_SHORT
								).show();
					this.finish();
					return;
				}

				// lastTimestamp marks the start of the take before the recording task begins.
				lastTimestamp = System.currentTimeMillis();
				recording = true;
			
			    updateMenu();
			    recordButton.setText(R.string.recording);
			    gpsCheckBox.setClickable(false);
			    currentTask = new RecordTask(this, (byte) 0);
			    currentTask.execute();
			    recorder.draw();
			    
				setControlsLocked(true);
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.sdNotWritable50mb),
						Toast.LENGTH_SHORT
					).show();
			}		
		}
	}

	
	// arithmetic average
	private void computeAverageCurve(){
		
		// 1. Compute min & max rpm (search bookmarked curves)
		double maxRpm_Max;
		// Step 1: per bookmark, the lowest and highest rpm. maxRpm becomes the lowest of the
		// minima and maxRpm_Max the highest of the maxima, so the grid covers the union of all
		// curves.
		int size = this.bookmarks.size();		
		int pointCount;
		double rpmValue;
		Vector minima = new Vector();
		Vector maxima = new Vector();
		double dataPoint;
		double minima_, maxima_;
		
		for(int i = 0; i < size; i++){
			pointCount = ((CurveData3) this.bookmarks.elementAt(i)).rpmValues.size();
			minima_ = 1E8;
			maxima_ = 0.0;
			for(int j = 0; j < pointCount; j++){ 
				dataPoint = Double.parseDouble((String)((CurveData3) this.bookmarks.elementAt(i)).rpmValues.elementAt(j));
				if (dataPoint < minima_) {
					minima_ = dataPoint;
				}
				if (dataPoint > maxima_) {
					maxima_ = dataPoint;
				}
			}
			minima.add(minima_);
			maxima.add(maxima_);
		}
		
		this.maxRpm = SignalMath.minValue(minima);
		maxRpm_Max = SignalMath.maxVectorValue(maxima);
		
		// 2. Interpolate
		double [][] values = new double[size][1000];
		// The grid has 1000 points, frequencyStep apart, starting at maxRpm; the last point falls
		// one step short of maxRpm_Max.
		int nonZeroCount = 1000;
		this.frequencyStep = (maxRpm_Max-this.maxRpm)/1000;

		
		boolean ok = true;
		// for each bookmarked curve
		for(int i = 0; i < size; i++){
			pointCount = ((CurveData3) this.bookmarks.elementAt(i)).rpmValues.size();
	
			int counter = 0;
			for(int j = 0; j < pointCount; j++){ 
				rpmValue = Double.parseDouble((String)((CurveData3) this.bookmarks.elementAt(i)).rpmValues.elementAt(j));
				// Strict comparisons drop points at exactly the global minimum or maximum, so the
				// curve that sets either end loses that point.
				if (rpmValue < maxRpm_Max && rpmValue > this.maxRpm) {
					counter++;
				}
			}			
			double dataX[] = new double[counter];
			double dataY[] = new double[counter];
			
			counter = 0;
			for(int j = 0; j < pointCount; j++){ 
				rpmValue = Double.parseDouble((String)((CurveData3) this.bookmarks.elementAt(i)).rpmValues.elementAt(j));
				if (rpmValue < maxRpm_Max && rpmValue > this.maxRpm) {
					dataX[counter] = rpmValue;
					dataY[counter] = Double.parseDouble((String)((CurveData3) this.bookmarks.elementAt(i)).powerValues.elementAt(j));
					counter++;
				}
			}
			// The interpolator needs strictly increasing x values and at least three points;
			// repeated rpm values or fewer points make interpolate throw, which sets ok false
			// below.
			SignalMath.sortPairs(dataX, dataY);
			
			// Interpolate splines
			double xMin;
			double xMax;
			new SplineInterpolator();
            PolynomialSplineFunction spline = null;

            try {
               spline = new SplineInterpolator().interpolate(dataX, dataY);
               
               double [] arg0 = spline.getKnots();
               xMax = SignalMath.maxValue(arg0);
               xMin = SignalMath.minValue(arg0);                  

               double x = this.maxRpm;
                 
               // 3. Populate values .. use nonZeroCount
               for(int j = 0; j < nonZeroCount; j++){
                   // Grid points outside the knot range, and at the knot ends themselves, get 0.
                   // With curves at 2000–8000 and 3000–10000 rpm, the average at 2500 is half the
                   // first curve's value.
                   if(x > xMin && x < xMax){
                        values[i][j] = spline.value(x);
                   }
                   else{
                      // outside the spline's range the value is 0
                       if(x < xMin){
                           values[i][j] = 0;
                       }

                       if(x > xMax){
                           values[i][j] = 0;
                       }
                   }

                   x+= this.frequencyStep;
               }     
           }	
           catch(Throwable e)
           {
               ok = false;
               Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
           }
		}
		
		// Each averageCurve entry is the plain mean over all bookmarks, zeros included: values 40
		// and 0 at a point give 20.
		if (ok) {
			// Compute average
			this.averageCurve = new double [1000];
			double f = this.maxRpm;
			int k = 0;
			for (double x : this.averageCurve) {
				double sum = 0;
				for (int i = 0; i < size; i++) {
					sum += values[i][k];
				}
				this.averageCurve[k] = sum / size;				
				f += this.frequencyStep;
				k++;
			}
		}
	}

	
	/** Start Fourier Transformation of the recorded audio data */
	final void startFourier(){
		// state is set before the thread starts, so handlers checking Mode.FOURIER, such as
		// onUserLeaveHint, see the running step.
		this.state = Mode.FOURIER;
		this.needsRedraw2 = true;
		this.workerThread = new Thread(fourierRunnable);
		this.workerThread.start();		
	}

    
    /**
     * Stores the display's rotation index in gearCursor and returns it.
     */
    final int getOrientation2(){
    	this.gearCursor = getWindowManager().getDefaultDisplay().getOrientation();
    	return this.gearCursor;
    }

    
    /**
     * Switches to the result screen: with GPS data it takes the top row speed, sizes a new curve
     * bitmap, shows a progress dialog, starts the calculation thread and fades the view in, then
     * opens a dialog with two link buttons.
     */
    @SuppressLint({ "NewApi", "NewApi" })
	final void showCurve(){
    	this.curveShown = false;
		this.getSupportActionBar().setTitle(R.string.result);
		this.needsRedraw = true;
		
		// Top speed is the largest startValue over all rows, stored for the active profile;
		// accelValue holds it times 3.6 for the km/h toast. A row speed of 25 gives 90 km/h.
		if (this.gpsEnabled) {
			double x = 0;
			int m = this.dataRows.size();
			for (int i = 0; i < m; i++) {
				x = ((CurveData) this.dataRows.elementAt(i)).startValue > x ? ((CurveData) this.dataRows.elementAt(i)).startValue : x;									
			}
			this.settings.speeds[this.settings.profile] = (float)x;
			this.accelValue = this.settings.speeds[this.settings.profile] * 3.6;
			
			// flipped limits the toast to once until showEdit clears it.
			if (!this.flipped) {
				this.flipped = true;
				Toast.makeText(
					this,
					this.getResources().getText(R.string.newGpsMaxSpeed)+" "+(int)(this.accelValue)+" km/h",
					Toast.LENGTH_SHORT
				).show();
			}
		}
		
		// The curve area is the display height minus the action bar height, across the full
		// display width.
		this.graphHeight = (int) (this.display.getHeight() - this.actionBarHeight);
		this.screenWidth = this.display.getWidth();
		
		this.state = Mode.CURVE;
		this.updateMenu();
			
		this.curveBitmap = Bitmap.createBitmap(this.screenWidth, this.graphHeight, Bitmap.Config.RGB_565);
		
		setContentView(R.layout.pscurve);
		this.banner = (ImageView)this.findViewById(R.id.banner);		
		
        this.banner.setOnClickListener(this);
		
		this.finalCurveView = (ImageView) this.findViewById(R.id.finalCurveView);
				
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.finalCurveView.setAlpha(0.0f);
			this.finalCurveView.setVisibility(View.GONE);			    
        }  
		
		logoBitmap = ( (BitmapDrawable) this.getResources().getDrawable(R.drawable.sipsmall)).getBitmap();
		
		this.curveCanvas = new Canvas(this.curveBitmap);
		this.finalCurveView.setImageBitmap(this.curveBitmap);
				
		// timeSpan reads the first and last rows, so an empty dataRows throws
		// ArrayIndexOutOfBoundsException here.
		double timeSpan = ((CurveData)dataRows.elementAt(dataRows.size()-1)).endValue- ((CurveData)dataRows.elementAt(0)).endValue;
		
		this.duration = timeSpan;
		this.curvePoints = new Vector();
		String text = getResources().getString(R.string.calculating);
		
		// calculating is set before the thread starts; calculateCurve clears it in its finally
		// block.
		this.calculating = true;
		
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.customprogressdialog);
		progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView tv1 = (TextView)progressDialog.findViewById(R.id.message);
		tv1.setText(text);                    
		
		// A Thread can be started only once, so the shared analysisThread is wrapped as a Runnable
		// in a new Thread each time, which lets showCurve run again after back, a rotation or a
		// settings return.
		this.workerThread = new Thread(this.analysisThread);
	    this.workerThread.start();
	    
	    // curveShown was cleared at the top, so the fade-in always runs here.
	    if (!this.curveShown) {
	    	this.curveShown = true;
	    					    
		    //  this requires API level 11 or greater, so wrap in check for that
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        this.finalCurveView.setAlpha(0.0f);
		        this.finalCurveView
		            	.animate()
		            	.alpha(1.0f)
		            	.setDuration(this.animDuration)
		            	.setListener(null);
		    }
		    
		    this.finalCurveView.setVisibility(View.VISIBLE);
	    } 
	    
	    // The dialog is built and shown on every call, including rotations and returns from the
	    // settings screen with request code 21.
	    Dialog dialog = new Dialog(this);
		dialog.setTitle(getResources().getString(R.string.getIt));
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView textView = new TextView(this);
		textView.setText(getResources().getString(R.string.buyIt));
		textView.setWidth(240);
		textView.setPadding(4, 0, 4, 10);
		layout.addView(textView);
		
        Button acceptFrequencySettings = new Button(this);
        acceptFrequencySettings.setText("Playstore");
        acceptFrequencySettings.setOnClickListener(
				new PlaystoreClickListener(this, dialog));
        layout.addView(acceptFrequencySettings);
        
        Button acceptFrequencySettings2 = new Button(this);
        acceptFrequencySettings2.setText("AndroidPIT \n(more payment options e.g. Paypal)");
        acceptFrequencySettings2.setOnClickListener(
				new AndroidPitClickListener(this, dialog));
        layout.addView(acceptFrequencySettings2);
        
        dialog.setContentView(layout);
        dialog.show();
    }

	
	/**
	 * Switches to the frequency edit screen at half the width and half the usable height, binds
	 * screenCanvas to a new bitmap and draws it through showSaveButton.
	 */
	@SuppressLint("NewApi")
	final void showEdit(){
		this.editing = false;
		this.autoStart = false;
		this.flipped = false;
		this.getSupportActionBar().setTitle(R.string.trimFrequencies);
		this.state = Mode.EDIT;
		this.updateMenu();
		
		setContentView(R.layout.edit);
		
		this.screenWidth = this.display.getWidth();
		this.graphHeight = (int) (this.display.getHeight() - this.actionBarHeight);

		// Halving: a 1080 x 1920 display with a 112-pixel action bar gives 540 x 904, and the
		// bitmap gets one extra row.
		this.graphHeight = graphHeight / 2;
		this.screenWidth = screenWidth / 2;	
		
		this.curveBitmap = Bitmap.createBitmap(this.screenWidth, this.graphHeight + 1, Bitmap.Config.RGB_565);
		
		this.editView = (ImageView) this.findViewById(R.id.imageView2);
		this.editView.setLongClickable(false);
				
        this.gridPaint = new Paint();
		
		this.editView.setImageBitmap(this.curveBitmap);

		this.screenCanvas = new Canvas(this.curveBitmap);
		this.screenCanvas.drawColor(Color.BLACK);
		    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.editView.setAlpha(0.0f);
		    this.editView.setVisibility(View.GONE);
		    // The hidden view is faded in again by showSaveButton.
		    this.drawing = false;
		}
		
		this.showSaveButton();
	}


	// Saves the trimmed recording; asks before overwriting an existing file
	static void saveWav(SIPhorsepowerdynofree activity) {
		// A typed name goes to the WAV folder as name.wav; an empty field reuses wavFilePath with
		// "t" before the extension, so run.wav becomes runt.wav. replace changes every ".wav" in
		// the path.
		String name = activity.autoCompleteField.getText().toString();
		if (!name.equals("")) {
			String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String relativePath = "/SIPHorsePowerDyno/WAV/" + name + ".wav";
			activity.resultFilePath = absolutePath + relativePath;
			if (new File(activity.resultFilePath).isFile()) {
				// An existing file only opens the confirmation dialog tagged "saveWav"; no cut
				// starts on this call.
				ActionDialog confirmDialog = new ActionDialog(activity, activity);
				confirmDialog.showTwoButtonMessage(
						activity.getResources().getString(R.string.saveOverwriteTitle),
						activity.getResources().getString(R.string.saveOverwrite) + "\n" + activity.resultFilePath,
						activity.getResources().getString(R.string.saveOverwriteReally),
						"saveWav");
				confirmDialog.show();
			} else {
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog.setCancelable(false);
				activity.progressDialog.show();
				activity.progressDialog.setContentView(R.layout.customprogressdialog);
				activity.progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				((TextView) activity.progressDialog.findViewById(R.id.message))
						.setText(activity.getResources().getString(R.string.saving));
				// Mode.SAVEWAV is set before cutWavTask starts on a new worker thread.
				activity.state = Mode.SAVEWAV;
				activity.workerThread = new Thread(activity.cutWavTask);
				activity.workerThread.start();
			}
		} else {
			activity.resultFilePath = activity.wavFilePath.replace(".wav", "t.wav");
			if (new File(activity.resultFilePath).isFile()) {
				ActionDialog confirmDialog = new ActionDialog(activity, activity);
				confirmDialog.showTwoButtonMessage(
						activity.getResources().getString(R.string.saveOverwriteTitle),
						activity.getResources().getString(R.string.saveOverwrite) + "\n" + activity.resultFilePath,
						activity.getResources().getString(R.string.saveOverwriteReally),
						"saveWav");
				confirmDialog.show();
			} else {
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog.setCancelable(false);
				activity.progressDialog.show();
				activity.progressDialog.setContentView(R.layout.customprogressdialog);
				activity.progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				((TextView) activity.progressDialog.findViewById(R.id.message))
						.setText(activity.getResources().getString(R.string.saving));
				activity.state = Mode.SAVEWAV;
				activity.workerThread = new Thread(activity.cutWavTask);
				activity.workerThread.start();
			}
		}
	}


	/**
	 * Opens the file explorer for a result curve with request code 5, passing the torque unit and
	 * theme; onActivityResult loads the chosen file with loadCurve. Without writable storage it
	 * shows a toast and returns to the start screen.
	 */
	final void openCurveFile() {
		drawGraph = true;
		checkStorageState();
		if (copyAssets) {
			state = Mode.LOADCURVE;
			final Intent intent = new Intent(this, FileExplorer.class);
			intent.putExtra("loadCurve", true);
			intent.putExtra("ftlbs", settings.ftLbs);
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
	 * Builds the start screen: resets the GPS and recording flags, empties the trim undo stack,
	 * wires the touch listeners of the menu tiles and lists the stored log comments, scrolled
	 * toward the end.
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
		// The catch covers a gearTags that has not been created yet.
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
		// The tiles respond to touch: onTouch highlights them and calls onClick on release.
		recordButtonLayout.setOnTouchListener(this);
		fileButtonLayout.setOnTouchListener(this);
		settingsButtonLayout.setOnTouchListener(this);
		infoPanel.setOnTouchListener(this);
		creditsButtonLayout.setOnTouchListener(this);
		bottomPanel.setOnTouchListener(this);
		controlPanel.setOnTouchListener(this);

		final ScrollView view = (ScrollView) findViewById(R.id.scrollStart);
		state = Mode.STARTSCREEN;
		screenWidth = display.getWidth();
		graphHeight = display.getHeight();
		pixelScale = (int) (graphHeight * 0.45);
		// newItems must already exist, as onCreate creates it; it is then replaced by
		// curveManager's list.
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
		// No comments show the nothingNew text and one shows alone; with more, the first gets only
		// a bottom gap, middle ones gaps on both sides and the last only a top gap.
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
	 * Draws the compare screen: for each bookmark it records peak power, peak torque and a torque
	 * list, then draws rpm and power grids with torque labels on the right, and plots every
	 * curve's power and torque as points, or in average mode the mean curve from
	 * computeAverageCurve.
	 */
	final void showOldCurves() {
		getSupportActionBar().setTitle(R.string.curvesText);
		state = Mode.OLDCURVES;
		updateMenu();
		busy = false;
		setContentView(R.layout.comparecurves);
		final int size = bookmarks.size();
		banner = (ImageView) findViewById(R.id.banner);
		banner.setOnClickListener(this);
		final ImageView view = (ImageView) findViewById(R.id.oldCurvesView);
		double maxRPM = 0, maxTorque = 0, maximum = 0, maxPs = 0, minRPM = 100000000, maxTorqueOverall = 0;
		// The maxima reset per bookmark, but maximum (the power scale) and maxTorqueOverall span
		// all curves. maxRPM and minRPM hold the last curve's values after the loop and set the
		// rpm axis for every curve.
		for (int i = 0; i < size; i++) {
			maxRPM = 0;
			minRPM = 100000000;
			maxTorque = 0;
			maxPs = 0;
			final int subSize = ((CurveData3) bookmarks.elementAt(i)).rpmValues.size();
			for (int j = 0; j < subSize; j++) {
				try {
					if (Double.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
							.elementAt(j)) > maxRPM) {
						maxRPM = Double.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
								.elementAt(j));
					}
					((CurveData3) bookmarks.elementAt(i)).maxRpm = maxRPM;
					if (Double.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
							.elementAt(j)) < minRPM) {
						minRPM = Double.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
								.elementAt(j));
					}
					if (Double
							.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).powerValues
									.elementAt(j)) > maximum) {
						maximum = Double.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).powerValues
								.elementAt(j));
					}
					if (Double
							.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).powerValues
									.elementAt(j)) > maxPs) {
						maxPs = Double
								.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).powerValues
										.elementAt(j));
						((CurveData3) bookmarks.elementAt(i)).peakPower = maxPs;
					}
					// Torque per point: power * 0.73549 / rpm * 9549.29658551372, times
					// 0.737562149277 in ft-lbs mode. 20 PS at 6000 rpm gives about 23.4.
					double torque = Double.parseDouble(
							(String) ((CurveData3) bookmarks.elementAt(i)).powerValues.elementAt(j))
							* 0.73549
							/ Double.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
									.elementAt(j)) * 9549.29658551372;
					if (settings.ftLbs) {
						torque = torque * 0.737562149277;
					}
					((CurveData3) bookmarks.elementAt(i)).torqueValues.add(new Double(torque)
							.toString());
					if (torque > maxTorqueOverall) {
						maxTorqueOverall = torque;
					}
					if (torque > maxTorque) {
						maxTorque = torque;
						((CurveData3) bookmarks.elementAt(i)).peakTorque = maxTorque;
					}
				} catch (final NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// The power axis reaches 10% above the highest power of any curve, with graphHeight /
		// maximum pixels per PS.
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
		double verticalScale = graphHeight / maximum;
		// Rpm scale: the width over the rpm span. 4000 to 12000 rpm on 1000 pixels gives 0.125
		// pixels per rpm.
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
		// The rpm grid tests the text of i + minRPM: text containing "000.0" gets a full line and
		// label, "500.0" a 20-pixel tick and "00.0" a 10-pixel tick. A fractional minRPM produces
		// no such text, so no grid is drawn.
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
		// Power grid: text of i containing "0.0" (10.0, 20.0, ...) gets a thick line and label,
		// text containing "5.0" a thinner one.
		for (int i = 1; i < maximum; i++) {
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
		if (!settings.ftLbs) {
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
		// Torque labels sit on the right edge at half the power scale, so a torque of 40 sits
		// where 20 PS would.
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
		// Each curve gets one of ten colors by index; an eleventh curve keeps the tenth color.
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
				for (int j = 0; j < ((CurveData3) bookmarks.elementAt(i)).rpmValues.size(); j++) {
					// x is (rpm - minRPM) truncated to an int before scaling; torque uses half the
					// power scale, matching its axis.
					final int xValue = (int) ((int) (Double
							.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
									.elementAt(j)) - minRPM) * rpmGraphScale);
					final float yValue = (float) (Double
							.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).powerValues
									.elementAt(j)) * verticalScale);
					float torqueValue = (float) ((float) (Double
							.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).powerValues
									.elementAt(j)) * 0.73549
							/ Double.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
									.elementAt(j)) * 9549.29658551372) * verticalScale);
					if (settings.ftLbs) {
						torqueValue = (float) ((float) (Double
								.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).powerValues
										.elementAt(j))
								* 0.73549
								* 0.737562149277
								/ Double.parseDouble((String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
										.elementAt(j)) * 9549.29658551372) * verticalScale);
					}
					canvas.drawPoint(xValue, graphHeight - yValue, paint);
					canvas.drawPoint(xValue, graphHeight - (torqueValue / 2),
							paint);
				}
			}
		} else {
			// Average mode: the mean curve starts at maxRpm - minRPM on the axis and steps by
			// frequencyStep for 1000 points; the maxima found here feed buildResults.
			computeAverageCurve();
			// draw our own calculated curve.
			double rpmValue = (maxRpm - minRPM);
			final double addValue = frequencyStep;
			meanPower = 0;
			maxPower = 0;
			for (int i = 0; i < 1000; i++) {
				final double xValue = rpmValue * rpmGraphScale;
				final float yValue = (float) (averageCurve[i] * verticalScale);
				float torqueValue = (float) ((averageCurve[i] * 0.73549
						/ (rpmValue + minRPM) * 9549.29658551372) * verticalScale);
				double torqueValue2 = averageCurve[i]
						* 0.73549
						/ (rpmValue + minRPM) * 9549.29658551372;
				if (settings.ftLbs) {
					torqueValue = (float) ((averageCurve[i] * 0.73549 * 0.737562149277
							/ (rpmValue + minRPM)
							* 9549.29658551372
									* verticalScale));
					torqueValue2 = averageCurve[i] * 0.73549 * 0.737562149277
							/ (rpmValue + minRPM) * 9549.29658551372;
				}
				// meanPower and peakPowerRpm track the highest power and its rpm; maxPower
				// and offsetValue track the highest torque and its rpm.
				if (averageCurve[i] > meanPower) {
					meanPower = averageCurve[i];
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
	 * Leaves average mode and rebuilds the start screen, where the remaining flags are reset.
	 */
	final void resetToStart() {
		hasResults = false;
		setupStartScreen();
	}


	/**
	 * Sets up the trim screen after a load: sizes the panels, reads the matching GPS log, gives
	 * every block a time and an interpolated speed, then builds the spectrogram, waveform,
	 * duration and speed panels and draws them through drawTrimGraph. A load error returns to the
	 * start screen instead.
	 */
	final void setUpTrimScreen() {

		showHelp = false;
		animDuration = getResources().getInteger(
				android.R.integer.config_longAnimTime);
		ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.editLength);
		// The action bar list offers the gearing entries; ActionBarNavListener handles the choice.
		ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter
				.createFromResource(SIPhorsepowerdynofree.this,
						R.array.gearing3Speed,
						android.R.layout.simple_dropdown_item_1line);

		getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter,
				new ActionBarNavListener(this));
		actionBar.show();

		dynoActive = false;

		if (state == Mode.RECORDING) {
			recorder.recycle();
		}

		labelPaint = new Paint();
		labelPaint.setTextSize(getResources().getDimension(R.dimen.dim20));
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);

		graphHeight = (int) (display.getHeight() - actionBarHeight);
		screenWidth = display.getWidth();

		// Panel heights: spectrogram 45%, duration strip 15% (frameCounter holds this height),
		// speed panel 20%, waveform the rest. For 1000 pixels: 450, 150, 200 and 200.
		waterfallHeight = (int) (graphHeight * 0.45);
		frameCounter = (int) (graphHeight * 0.15);
		yAxisWidth = (int) (graphHeight * 0.2);
		waveformHeight = graphHeight
				- (waterfallHeight + frameCounter + yAxisWidth);

		// The speed panel then gives up three dim1dp; with the numbers above and dim1dp of 3
		// pixels it becomes 191.
		yAxisWidth = (int) (graphHeight - (waveformHeight + frameCounter + yAxisWidth + waterfallHeight
						+ getResources().getDimension(R.dimen.dim1dp)
						* (2 + 1)))
				+ yAxisWidth;

		if (gpsListening) {
			locationManager.removeUpdates(gpsListener);
			gpsListening = false;
		}

		if (!errorFlag) {
			try {
				// GPS log lines are "start;time", "stop;time" or "time;speed". Without both start
				// and stop the speed data is dropped and gpsEnabled is false; with both,
				// gpsDurationMs is stop minus start.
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


			// Sample i gets time i * deltat, so times run from 0 to durationSeconds inclusive. For
			// example, 5 samples over 2 s gives steps of 0.5 s. This needs at least two samples
			// for a finite step.
			deltat = durationSeconds / (samples.size() - 1);
			starttime = 0;


			int sampleCount = samples.size();
			// Only endY is set here; the sample fetched and stored back is the same object.
			for (int i = 0; i < sampleCount; i++) {
				PlotState sample = (PlotState) samples
						.get(i);
				((PlotState) samples.elementAt(i)).endY = (starttime + deltat
						* i);
				samples.set(i, sample);
			}

			// The count checked includes zero-speed fixes, which the spline leaves out; fewer than
			// three non-zero fixes make interpolate throw and turn GPS off in the catch below.
			if (gpsEnabled && gpsTimes.size() >= 3) {
				double firsttiime = 0;
				firsttiime = (Double) gpsTimes
						.elementAt(0);

				// Times become offsets from the first fix.
				for (int i = 0; i < gpsTimes.size(); i++) {
					double diff = (Double) gpsTimes.elementAt(i)
							- firsttiime;
					gpsTimes.set(i, diff);
				}

				PolynomialSplineFunction interpolatedFunction;
				SplineInterpolator interpolatorFactory = new SplineInterpolator();

				int someFunctionsValues = 0;

				for (int i = 0; i < gpsTimes.size(); i++) {

					// Fixes with speed exactly 0 are left out of the spline.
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
						// durationSeconds.
						someFunctionsTimes[counter] = (Double) gpsTimes
								.elementAt(i) / 1000.0;
						counter++;
					}
				}


				PlotState sample;

				try {
					interpolatedFunction = interpolatorFactory
							.interpolate(someFunctionsTimes,
									someFunctionsSpeeds);
					double[] values = interpolatedFunction.getKnots();
					double maxvalue = SignalMath
							.maxValue(values);
					double minvalue = SignalMath
							.minValue(values);
					for (int i = 0; i < sampleCount; i++) {
						sample = (PlotState) samples
								.get(i);
						((PlotState) samples.elementAt(i)).endY = (starttime + deltat
								* i);
						// Blocks outside the fixes' time span get speed 0; inside it they take the
						// spline value.
						if (((PlotState) samples
								.elementAt(i)).endY <= maxvalue
								&& ((PlotState) samples
								.elementAt(i)).endY >= minvalue) {
							sample.startY = interpolatedFunction
									.value(((PlotState) samples
											.elementAt(i)).endY);
						} else {
							sample.startY = 0;
						}

						samples.set(i, sample);
					}

				} catch (Throwable e) {
					// Any failure, such as repeated times, disables GPS for this file and shows a
					// toast.
					gpsEnabled = false;
					Toast.makeText(this, "bad GPS info",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				gpsEnabled = false;
			}

			setContentView(R.layout.newtrim);
			state = Mode.TRIM;

			updateMenu();

			// After a first load the window covers all blocks; later visits keep rangeStart and
			// endIndex.
			if (firstRun2) {
				rangeStart = 0;
				endIndex = samples.size();

			}

			// Marks start at 10% and 90% of all blocks, e.g. 10 and 90 for 100 blocks; a saved
			// TrimRange below overrides them.
			markStart = samples.size() / 10;
			markEnd = (samples.size() / 10) * 9;

			chartBitmapA = Bitmap.createBitmap(display.getWidth(), waterfallHeight,
					Bitmap.Config.RGB_565);
			// The whole spectrogram, dataVersion columns by 50 rows, is stretched over the full
			// width of the spectrogram panel.
			Rect inSrcRect = new Rect(0, 0, dataVersion, 50);
			Rect inDstRect = new Rect(0, 0, chartBitmapA.getWidth(), chartBitmapA.getHeight());

			chartCanvasA = new Canvas(chartBitmapA);
			chartCanvasA.drawColor(Color.BLACK);
			chartCanvasA.drawBitmap(chartBitmapB, inSrcRect, inDstRect,
					null);

			imageViewB = (ImageView) findViewById(R.id.imageView1);
			// The four panels stay hidden until drawTrimGraph fades them in on its first draw.
			imageViewB.setVisibility(View.GONE);
			previewView = (ImageView) findViewById(R.id.replayIndicator);
			previewView.setVisibility(View.GONE);
			headerImage = (ImageView) findViewById(R.id.gpsSpeedIndicator);
			headerImage.setVisibility(View.GONE);
			chartView = (ImageView) findViewById(R.id.trimFirstSpectrum);
			chartView.setVisibility(View.GONE);

			curveBitmap = Bitmap.createBitmap(screenWidth, waveformHeight + 1,
					Bitmap.Config.RGB_565);
			screenCanvas = new Canvas(curveBitmap);
			gridPaint = new Paint();

			bufferBitmap = Bitmap
					.createBitmap(screenWidth, frameCounter, Bitmap.Config.RGB_565);
			graphBitmap = Bitmap
					.createBitmap(screenWidth, yAxisWidth, Bitmap.Config.RGB_565);
			bufferCanvas = new Canvas(bufferBitmap);
			graphCanvas = new Canvas(graphBitmap);

			imageViewB.setImageBitmap(curveBitmap);
			chartView.setImageBitmap(chartBitmapA);
			previewView.setImageBitmap(bufferBitmap);
			headerImage.setImageBitmap(graphBitmap);

			bufferCanvas.drawColor(Color.BLACK);

			// Returning to the trim screen restores and removes the most recent TrimRange, undoing
			// the last Next.
			if (gearTags.size() > 0) {
				rangeStart = ((TrimRange) gearTags
						.elementAt(gearTags.size() - 1)).startSample;
				endIndex = ((TrimRange) gearTags
						.elementAt(gearTags.size() - 1)).endSample;
				markStart = ((TrimRange) gearTags
						.elementAt(gearTags.size() - 1)).startOffset;
				markEnd = ((TrimRange) gearTags
						.elementAt(gearTags.size() - 1)).endOffset;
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


	final void startLoadingFile() {

		// Shows a non-cancelable progress dialog naming wavFilePath and runs loadFileTask on a new
		// worker thread in Mode.LOADFILE.
		state = Mode.LOADFILE;
		// Every file is read afresh: its first pass rebuilds samples and the spectrogram.
		samples.clear();
		firstRun2 = true;
		buildSpectrogram = true;

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog
				.setContentView(R.layout.customprogressdialog);
		progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		((TextView) progressDialog.findViewById(R.id.message))
				.setText(getResources()
						.getString(R.string.loading2)
						+ "\n" + wavFilePath);

		workerThread = new Thread(loadFileTask);
		workerThread.start();
	}


	final void startSavingFile() {

		// Same pattern for saving a result: Mode.SAVEFILE, a progress dialog and saveResultTask on
		// a worker thread.
		state = Mode.SAVEFILE;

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

		workerThread = new Thread(saveResultTask);
		workerThread.start();

	}




	/**
	 * Draws the edit graph, fades the edit view in the first time after showEdit cleared drawing,
	 * and attaches a new GridTouchListener on every call.
	 */
	@SuppressLint("NewApi")
	final void showSaveButton() {

		drawGraph();

		if (!drawing) {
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


	/**
	 * Redraws the trim panels: the waveform with red outside the marks and magenta crosses over
	 * the parts to be cut, the window length in seconds, the GPS speed track with its maximum, and
	 * the marked part of the spectrogram stretched across its panel.
	 */
	@SuppressLint("NewApi")
	final void drawTrimGraph() {

		// showHelp serves as a first-draw flag: setUpTrimScreen clears it, and the first draw
		// fades the four panels in.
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

		gridReady = false;

		gridPaint.setColor(Color.GREEN);
		screenCanvas.drawColor(Color.BLACK);

		// The span is taken before endIndex is clamped, so x positions scale by the requested
		// span.
		int range = endIndex - rangeStart;

		if (endIndex > samples.size()) {
			endIndex = samples.size();
		}

		// Older platform versions skip blocks when the window is wider than half or all of the
		// screen; from Honeycomb on, skip is always 1.
		int skip = 1;

		if (range > (screenWidth / 2)) {
			skip = 2;
		}
		if (range > screenWidth) {
			skip = 4;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			skip = 1;

		}
		int start2 = rangeStart;
		int end2 = endIndex;
		int counter = 0;

		// counter is the block offset in the window, and x spreads it over the width: offset 50 of
		// a 200-block window on 800 pixels lands at x 200.
		for (int i = start2; i < end2; i = i + skip) {

			float avg = (float) ((PlotState) samples
					.elementAt(i)).minSample;
			float avgy = (float) ((PlotState) samples
					.elementAt(i)).maxSample;
			int x = (int) (((float) counter / (float) range) * screenWidth);

			// Sample values map to rows around the middle: (height - value * height) / 2, so 1.0
			// gives 0, 0 gives height / 2 and -1.0 gives height.
			int avg2 = (int) ((float) (waveformHeight - (int) (avg * waveformHeight)) / 2.0f);
			int avg3 = (int) ((float) (waveformHeight - (int) (avgy * waveformHeight)) / 2.0f);

			int skip2 = 0;
			int skip3 = 0;
			int skip4 = 0;

			// With skipping, a mark may fall between drawn blocks; the extra offsets let a nearby
			// drawn block stand for the mark.
			if (skip == 2) {
				skip2 = skip - 1;
			}
			if (skip == 4) {
				skip2 = skip - 3;
				skip3 = skip - 2;
				skip4 = skip - 1;
			}

			// Blocks before markStart or after markEnd draw red; green is restored after each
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
				// lastX and lastY keep the x of the start and end marks for the crosses below; if
				// a mark is not drawn they keep their previous value.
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

		// The magenta crosses cover 0..lastX and lastY..screenWidth, the parts outside the marks,
		// with a bar at each mark.
		screenCanvas.drawLine(0, 0, lastX, waveformHeight, paint);
		screenCanvas.drawLine(0, waveformHeight, lastX, 0, paint);
		screenCanvas.drawLine(lastY, 0, screenWidth, waveformHeight, paint);
		screenCanvas.drawLine(lastY, waveformHeight, screenWidth, 0, paint);
		screenCanvas.drawRect(lastX - diff, 0, lastX, waveformHeight, paint);
		screenCanvas.drawRect(lastY, 0, lastY + diff, waveformHeight, paint);

		// Shown length: seconds per block times blocks in the window, rounded to hundredths. 60
		// seconds over 600 blocks with 150 in the window shows 15.0 sec.
		double dbtx = (double) (((double) durationSeconds / (double) samples
				.size()) * (double) (endIndex - rangeStart));
		dbtx = Math.round(dbtx * 100) / 100.0;

		bufferCanvas.drawColor(Color.BLACK);
		bufferCanvas.drawText(dbtx + " sec",
				getResources().getDimension(R.dimen.dim20),
				getResources().getDimension(R.dimen.dim20), labelPaint);

		graphCanvas.drawColor(Color.BLACK);

		// The active profile's speed becomes the highest GPS speed inside the window, which also
		// sets the speed panel's vertical scale.
		if (gpsEnabled) {
			settings.speeds[settings.profile] = 0;
			for (int i = rangeStart; i < endIndex; i++) {

				if (((PlotState) samples.elementAt(i)).startY > settings.speeds[settings.profile]) {
					settings.speeds[settings.profile] = (float) ((PlotState) samples.elementAt(i)).startY;
				}
			}
		}

		counter = 0;
		for (int i = start2; i < end2; i = i + skip) {

			// startY * 3.6 is km/h; tmp scales it back so the top speed reaches 90% of the panel
			// height.
			float frequency = (float) (((PlotState) samples.elementAt(i)).startY * 3.6);

			int x = (int) (((float) counter / (float) range) * screenWidth);

			if (gpsEnabled) {
				gridPaint.setStrokeWidth(3);
				gridPaint.setColor(Color.BLUE);

				float tmp = (float) (frequency * (yAxisWidth / settings.speeds[settings.profile]) / 3.6 * 0.90);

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
					+ (int) (settings.speeds[settings.profile] * 3.6)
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

		// One spectrogram column per block: marks 10 and 90 in a window starting at 20 select
		// columns 30 to 110.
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
		// A new RangeTouchListener is attached on every redraw.
		imageViewB.setOnTouchListener(new RangeTouchListener(this));
	}


	/**
	 * Builds the table from Mode ordinals to case numbers 1–17 once and caches it. A constant
	 * missing at run time leaves its slot at 0 instead of failing.
	 */
	private static int[] getStateOrdinalMap() {
		int[] arrayOfInt = ordinalMap;
		if (arrayOfInt == null) {
			arrayOfInt = new int[Mode.values().length];
			try {
				arrayOfInt[Mode.CURVE.ordinal()] = 1;
			} catch (NoSuchFieldError localNoSuchFieldError1) {
			}
			try {
				arrayOfInt[Mode.EDIT.ordinal()] = 2;
			} catch (NoSuchFieldError localNoSuchFieldError2) {
			}
			try {
				arrayOfInt[Mode.FOURIER.ordinal()] = 3;
			} catch (NoSuchFieldError localNoSuchFieldError3) {
			}
			try {
				arrayOfInt[Mode.GEARING.ordinal()] = 4;
			} catch (NoSuchFieldError localNoSuchFieldError4) {
			}
			try {
				arrayOfInt[Mode.LOADCURVE.ordinal()] = 5;
			} catch (NoSuchFieldError localNoSuchFieldError5) {
			}
			try {
				arrayOfInt[Mode.LOADFILE.ordinal()] = 6;
			} catch (NoSuchFieldError localNoSuchFieldError6) {
			}
			try {
				arrayOfInt[Mode.LOADINGTHREAD.ordinal()] = 7;
			} catch (NoSuchFieldError localNoSuchFieldError7) {
			}
			try {
				arrayOfInt[Mode.OLDCURVES.ordinal()] = 8;
			} catch (NoSuchFieldError localNoSuchFieldError8) {
			}
			try {
				arrayOfInt[Mode.OLDDATA.ordinal()] = 9;
			} catch (NoSuchFieldError localNoSuchFieldError9) {
			}
			try {
				arrayOfInt[Mode.RECORDING.ordinal()] = 10;
			} catch (NoSuchFieldError localNoSuchFieldError10) {
			}
			try {
				arrayOfInt[Mode.SAVECURVE.ordinal()] = 11;
			} catch (NoSuchFieldError localNoSuchFieldError11) {
			}
			try {
				arrayOfInt[Mode.SAVEFILE.ordinal()] = 12;
			} catch (NoSuchFieldError localNoSuchFieldError12) {
			}
			try {
				arrayOfInt[Mode.SAVEWAV.ordinal()] = 13;
			} catch (NoSuchFieldError localNoSuchFieldError13) {
			}
			try {
				arrayOfInt[Mode.START.ordinal()] = 14;
			} catch (NoSuchFieldError localNoSuchFieldError14) {
			}
			try {
				arrayOfInt[Mode.STARTSCREEN.ordinal()] = 15;
			} catch (NoSuchFieldError localNoSuchFieldError15) {
			}
			try {
				arrayOfInt[Mode.TRIM.ordinal()] = 16;
			} catch (NoSuchFieldError localNoSuchFieldError16) {
			}
			try {
				arrayOfInt[Mode.WEATHER.ordinal()] = 17;
			} catch (NoSuchFieldError localNoSuchFieldError17) {
			}
			// The map is stored only after every slot is filled; two threads racing here each
			// build an equal table.
			ordinalMap = arrayOfInt;
		}
		return arrayOfInt;
	}


	// Builds the result texts for the mean curve and for up to ten loaded curves.
	public final void buildResults() {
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
			// Values are rounded to two decimals: 12.346 becomes Math.round(1234.6) / 100 = 12.35.
			resultsText = getResources().getString(R.string.mean) + "\n"
					+ (double) (Math.round((meanPower) * 100)) / 100
					+ "[PS]" + " @ " + (int) peakPowerRpm + " [" +
					getResources().getString(R.string.rpm) + "]";
			meanResultsText = resultsText;
			// Only the torque unit follows ftLbs; power is always labelled PS. The stored
			// values are printed as they are, with no unit conversion in this method.
			if (!settings.ftLbs) {
				String torqueLine = (double) (Math.round((maxPower) * 100)) / 100
						+ "[Nm]" + " @ " + (int) offsetValue + " [" +
						getResources().getString(R.string.rpm) + "]" + "\n";
				resultsText = resultsText + "\n" + torqueLine;
				meanResultsText = meanResultsText + torqueLine;
			} else {
				String torqueLine = (double) (Math.round((maxPower) * 100)) / 100
						+ "[ft-lbs]" + " @ " + (int) offsetValue + " [" +
						getResources().getString(R.string.rpm) + "]" + "\n";
				resultsText = resultsText + "\n" + torqueLine;
				meanResultsText = meanResultsText + torqueLine;
			}
			// meanResultsText ends up equal to resultsText, the mean line plus the torque line.
			meanResultsText = resultsText;
		}
		String tqUnit;
		if (settings.ftLbs) {
			tqUnit = " ft-lbs" + " @ ";
		} else {
			tqUnit = " Nm" + " @ ";
		}
		// One block per bookmark index 0 to 9 builds the same text into its own field; curve 1
		// goes into resultsText and bookmarks past index 9 get no text.
		for (int i = 0; i < bookmarks.size(); i++) {
			if (i == 0) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				// The index from SignalMath.indexOfMaxParsed on powerIndex is used to pick from
				// rpmValues. Both lists must line up position by position, and the index must lie
				// inside rpmValues, or elementAt throws ArrayIndexOutOfBoundsException. The cast
				// requires rpmValues to hold Strings.
				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
				// For a gear-ratio curve the top speed is maxRpm / (gearing * 60) times 3.6: 9000
				// rpm at gearing 2.5 gives 216 km/h. Otherwise the stored speed times 3.6 is
				// shown. Files saved in average mode hold several values per key, so the "mean"
				// check keeps them away from parseDouble.
				if (((CurveData3) bookmarks.elementAt(i)).mode.contains("true")
						&& !((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					resultsText = resultsText + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;

						resultsText = resultsText + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
								getResources().getString(R.string.rpm) + "\n\n";
					} else {
						resultsText = resultsText + "\n";
					}
				}
				// The summary label repeats the peaks with only the file name, not the full path.
				File f = new File(((CurveData3) bookmarks.elementAt(i)).filePath);
				curveLabel1 = powerStr + " PS @ " + powerRpmStr + " " +
						getResources().getString(R.string.rpm) + ";" +	torqueStr +
						tqUnit + torqueRpmStr + " " + f.getName();

			}
			// Same layout as curve 1, written into curveDetails2 under a "2:" header; the field
			// was emptied at the top, so it holds only this curve.
			if (i == 1) {

				String powerStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails2 = curveDetails2 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails2 = curveDetails2 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails3 = curveDetails3 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails3 = curveDetails3 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails4 = curveDetails4 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails4 = curveDetails4 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				// This block looks up the torque rpm before the power rpm; the order does not
				// change the text.
				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails5 = curveDetails5 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails5 = curveDetails5 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails6 = curveDetails6 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails6 = curveDetails6 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails7 = curveDetails7 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails7 = curveDetails7 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails8 = curveDetails8 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails8 = curveDetails8 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails9 = curveDetails9 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails9 = curveDetails9 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakPower * 100)) / 100
					);

				String torqueStr = String.valueOf
					(
						(double) (Math.round(((CurveData3) bookmarks.elementAt(i)).peakTorque * 100)) / 100
					);

				String powerRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).powerValues));

				String torqueRpmStr = (String) ((CurveData3) bookmarks.elementAt(i)).rpmValues
						.elementAt(SignalMath.indexOfMaxParsed(((CurveData3) bookmarks
								.elementAt(i)).torqueValues));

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
					String speedValue = formatOneDecimal(3.6 * (((CurveData3) bookmarks.elementAt(i)).maxRpm
							/ (Double.parseDouble(((CurveData3) bookmarks.elementAt(i)).gearing) * 60.0)));

					curveDetails10 = curveDetails10 + getResources().getString(R.string.maxSpeed) +
							": " + speedValue + " km/h @ "
							+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
							getResources().getString(R.string.rpm) + "\n" +
							getResources().getString(R.string.gearing) + " "
							+ ((CurveData3) bookmarks.elementAt(i)).gearing + "\n\n";
				} else {
					if (!((CurveData3) bookmarks.elementAt(i)).mode.contains("mean")) {
						double speedValue = Double
								.parseDouble(((CurveData3) bookmarks.elementAt(i)).speed);
						speedValue = speedValue * 3.6;
						curveDetails10 = curveDetails10 + getResources().getString(R.string.speed) +
								": " + formatOneDecimal(speedValue) + " @ "
								+ ((CurveData3) bookmarks.elementAt(i)).maxRpm + " " +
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


	/**
	 * The TextWatcher callbacks are empty; edits are read from the fields only when a name is
	 * chosen.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
	}


	/**
	 * Sets the name of the next recording from secondInput, or from the current time when empty,
	 * in the WAV folder. An existing file opens a "rename" confirmation; otherwise wavFilePath
	 * takes the name and renaming is set. The rename text shows wavFilePath either way, the old
	 * path while the dialog is open.
	 */
	public final void chooseWavName() {
		String saveName = "";
		if (!secondInput.getText().toString().equals("")) {

			saveName = secondInput.getText().toString();
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String destinationDirName = "/SIPHorsePowerDyno/WAV/";
			String fileName = saveName + ".wav";
			resultFilePath = sd + destinationDirName + fileName;
			resultSuffix = saveName + ".wav";

			// Typed WAV names go into "name_icons_list2", kept apart from the result names in
			// "name_icons_list".
			SharedPreferences watchHistory = getSharedPreferences(
					"name_icons_list2", 0);
			SharedPreferences.Editor prefsWatchHistoryEditor = watchHistory.edit();
			Map<String, Object> list = (Map<String, Object>) watchHistory.getAll();
			if (!secondInput.getText().toString().equals(""))
				list.put(secondInput.getText().toString(), "");

			prefsWatchHistoryEditor.clear();
			for (String stateList : list.keySet())
				prefsWatchHistoryEditor.putString(stateList,
						(String) list.get(stateList));
			prefsWatchHistoryEditor.commit();
		} else {
			// Time-based names have minute resolution, so two takes in the same minute get the
			// same name and hit the overwrite prompt.
			saveName = new SimpleDateFormat("dd-MM-yy_HH-mm")
					.format(new Date());
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String destinationDirName = "/SIPHorsePowerDyno/WAV/";
			String fileName = saveName + ".wav";
			resultSuffix = saveName + ".wav";
			resultFilePath = sd + destinationDirName + fileName;

		}

		if (new File(resultFilePath).isFile()) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage(getResources().getString(R.string.saveOverwriteTitle),
					getResources().getString(R.string.saveOverwrite) + "\n"
							+ resultFilePath,
					getResources().getString(R.string.saveOverwriteReally),
					"rename");
			actions.show();

		} else {
			wavFilePath = resultFilePath;
			renaming = true;
		}

		renameText.setText(wavFilePath);
	}


	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}


	/**
	 * Same naming rule for result files with the .ps extension in the RESULTS folder; without a
	 * conflict it starts saving at once, with one it asks through a "save" dialog.
	 */
	public final void chooseResultName() {
		String saveName = "";
		if (!autoCompleteField.getText().toString().equals("")) {
			saveName = autoCompleteField.getText().toString();
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String destinationDirName = "/SIPHorsePowerDyno/RESULTS/";
			String fileName = saveName + ".ps";
			resultFilePath = sd + destinationDirName + fileName;
			resultSuffix = saveName + ".ps";
		} else {
			saveName = new SimpleDateFormat("dd-MM-yy_HH-mm")
					.format(new Date());
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String destinationDirName = "/SIPHorsePowerDyno/RESULTS/";
			String fileName = saveName + ".ps";
			resultSuffix = saveName + ".ps";
			resultFilePath = sd + destinationDirName + fileName;
		}

		if (new File(resultFilePath).isFile()) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage(getResources().getString(R.string.saveOverwriteTitle),
					getResources().getString(R.string.saveOverwrite) + "\n"
							+ resultFilePath,
					getResources().getString(R.string.saveOverwriteReally),
					"save");
			actions.show();
		} else {
			startSavingFile();
		}
	}


	/**
	 * Shows the menu items and title that fit state, then installs a custom title view. Every item
	 * starts visible and each listed state hides all but its own; other states leave all items
	 * visible with an empty title. The back item is hidden in every state when showBackButton is
	 * off.
	 */
	public final void updateMenu() {
		String titleString = "";
		// optionsMenu is set in onCreateOptionsMenu; a call before the menu exists throws
		// NullPointerException.
		for (int i = 0; i < optionsMenu.size(); i++) {

			MenuItem item = optionsMenu.getItem(i);
			item.setVisible(true);

			if (state == Mode.OLDCURVES) {
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				titleString = getResources().getString(R.string.curvesText);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_menu
						|| item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
			}
			if (state == Mode.CURVE) {
				getSupportActionBar().setHomeButtonEnabled(true);
				titleString = getResources().getString(R.string.result);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
				if (item.getItemId() == R.id.menu_menu) {
					item.setVisible(true);
				}

			}

			if (state == Mode.OLDDATA) {
				getSupportActionBar().setHomeButtonEnabled(true);
				titleString = getResources().getString(R.string.curvesText);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
				if (item.getItemId() == R.id.menu_menu) {
					item.setVisible(true);
				}
			}

			if (state == Mode.STARTSCREEN) {
				getSupportActionBar().setHomeButtonEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);

				if (item.getItemId() == R.id.menu_dummy) {
				} else {
					item.setVisible(false);
				}

				titleString = getResources().getString(R.string.app_name);
			}

			if (state == Mode.RECORDING) {
				getSupportActionBar().setDisplayHomeAsUpEnabled( false);
				titleString = getResources().getString(R.string.newRecord);
				item.setVisible(false);
				if (item.getItemId() == R.id.settings_help) {
					item.setVisible(true);
				}
				// On the record screen the mic item shown is the one for the next action: off
				// while recording, on otherwise.
				if (recording) {
					if (item.getItemId() == R.id.menu_mic_off) {
						item.setVisible(true);
					}
				} else {
					if (item.getItemId() == R.id.menu_mic_on) {
						item.setVisible(true);
					}
				}
			}

			if (state == Mode.TRIM) {
				titleString = getResources().getString(R.string.editLength);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_menu
						|| item.getItemId() == R.id.menu_next
						|| item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
				// The undo item shows only while a trim snapshot exists.
				if (gearTags != null) {
					if (gearTags.size() != 0) {
						Log.e("SIP HP Dyno", "1");
						if (item.getItemId() == R.id.menu_undo) {
							item.setVisible(true);
						}
					} else {
						Log.e("SIP HP Dyno", "2");
						if (item.getItemId() == R.id.menu_undo) {
							item.setVisible(false);
						}
					}
				}
			}

			if (state == Mode.EDIT) {
				titleString = getResources().getString(R.string.trimFrequencies);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setHomeButtonEnabled(true);
				item.setVisible(false);
				// On the edit screen the menu key hides these three items through buttonsVisible.
				if (buttonsVisible && (item.getItemId() == R.id.menu_menu
						|| item.getItemId() == R.id.menu_next
						|| item.getItemId() == R.id.menu_back)) {
					item.setVisible(true);
				}
			}

			if (!settings.showBackButton) {
				if (item.getItemId() == R.id.menu_back) {
					item.setVisible(false);
				}
			}
		}

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// A new title view is inflated and set on every call.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customNav = inflater.inflate(R.layout.titleview, null);

		TextView title = (TextView) customNav.findViewById(R.id.title);
		title.setText(titleString);

		getSupportActionBar().setCustomView(customNav);

	}


	/**
	 * copyAssets means writable; wasPaused means at least readable.
	 */
	final void checkStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			copyAssets = true;
			wasPaused = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			wasPaused = true;
			copyAssets = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			copyAssets = false;
			wasPaused = false;
		}
	}


	/**
	 * Swipe callback: a swipe ending on swipe_layout locks the record controls; right2left unlocks
	 * them.
	 */
	public void left2right(View v) {
		switch (v.getId()) {
		case R.id.swipe_layout:
			this.setControlsLocked(true);
			break;
		}
	}


	/**
	 * Dispatches by request code: 1 is the file explorer for a WAV, 5 for a result curve, 19 to 21
	 * the settings screen opened from the start, record and result screens. Several blocks can
	 * apply to one result, and state is first set to LOADINGTHREAD for all.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e("SIP HP Dyno", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 15) {
			finished = true;
		}
		if (requestCode == 123) {
			Log.e("SIP HP Dyno", String.valueOf(resultCode));
		}
		state = Mode.LOADINGTHREAD;

		// returned from the file explorer
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The explorer returns the chosen path in ComingFrom, or text containing "homepressed"
			// when left through home.
			String comingFrom = intent.getStringExtra("ComingFrom");
			if (!comingFrom.contains("homepressed")) {
				wavFilePath = comingFrom;
				// screenWidth is refreshed before startLoadingFile, because the screen size may have
				// changed while the explorer was open.
				display = getWindowManager().getDefaultDisplay();
				// screenWidth is read again before loading because the display may have changed
				// while the explorer was open.
				screenWidth = display.getWidth();
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				startLoadingFile();
			} else {
				state = Mode.OLDDATA;
			}
		}

		if (resultCode == RESULT_OK && requestCode == 5) {
			if (!cancelled) {
				intent.getStringExtra("loadCurve");
				try {
					loadCurve(intent.getStringExtra("loadCurve"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				state = Mode.OLDCURVES;
				cancelled = false;
			}
		}

		// Cancelled results, except codes 10 and 19, return to the compare screen when curves are
		// loaded, else to the start screen.
		if (resultCode == RESULT_CANCELED && requestCode != 10 && requestCode != 19) {
			if (bookmarks.size() == 0) {
				resetToStart();
			} else {
				showOldCurves();
			}
		}

		if (requestCode == 10) {
			state = Mode.OLDCURVES;
			cancelled = false;
		}

		// returned from the settings screen, opened from different screens
		if (requestCode == 19) {
			// The settings screen must return an AppSettings under "settingsResult"; it replaces
			// the current object and is saved at once, and a null intent throws here.
			settings = (AppSettings) intent.getParcelableExtra("settingsResult");
			saveSettings();
			// historyDeleted empties the comment store; from the start screen the screen is
			// rebuilt so the list empties too.
			if (settings.historyDeleted) {
				curveManager.deleteAll();
				resetToStart();
			}
			state = Mode.STARTSCREEN;
		}
		if (requestCode == 20) {
			settings = (AppSettings) intent.getParcelableExtra("settingsResult");
			saveSettings();
			if (settings.historyDeleted) {
				curveManager.deleteAll();
			}
			state = Mode.RECORDING;
		}
		if (requestCode == 21) {
			settings = (AppSettings) intent.getParcelableExtra("settingsResult");
			saveSettings();
			if (settings.historyDeleted) {
				curveManager.deleteAll();
			}
			state = Mode.CURVE;
			showCurve();
		}
	}


	/**
	 * Empty, so the framework's back action never runs; back is handled in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}


	/**
	 * Central handler for every view with this listener and for onTouch releases; views are
	 * compared by reference, so each branch runs only for its own view, and several can run in one
	 * call.
	 */
	@Override
	public void onClick(View v) {
		if (v == runSeriesCheckBox) {
			if (((CheckBox) v).isChecked()) {
				runSeries = true;
			} else {
				runSeries = false;
			}
		}
		// The back button replays a back key press through onKeyDown.
		if (v == backButton) {
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// Any click on any view starts bingTask on a new thread unless taskRunning is set.
		if (!taskRunning) {
			// Any click on any view starts bingTask on a new thread unless taskRunning is set.
			new Thread(bingTask).start();
		}
		if (v == controlPanel) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage(getResources().getString(R.string.tools),
					getResources().getString(R.string.onlyAvailable),
					getResources().getString(R.string.go2gearselecta),
					"gearselecta");
			actions.show();
		}
		if (v == banner) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage(getResources().getString(R.string.sipscootershop),
					getResources().getString(R.string.sponsor),
					getResources().getString(R.string.visitSponsor), "ad");
			actions.show();
		}
		if (v == recordButtonLayout) {
			showRecordScreen(false);
		}
		if (v == fileButtonLayout) {
			drawGraph = true;
			checkStorageState();
			if (copyAssets) {
				state = Mode.OLDDATA;
				fileBrowserOpened = true;
				Intent intent = new Intent(this, FileExplorer.class);
				intent.putExtra("ftlbs", settings.ftLbs);
				if (!settings.lightTheme) {
					intent.putExtra("theme", R.style.Theme_Dark);
				} else {
					intent.putExtra("theme", R.style.Theme_Light);
				}
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.sdNotWritable),
						Toast.LENGTH_SHORT).show();
			}
		}
		if (v == bottomPanel) {
			openCurveFile();
		}
		if (v == infoPanel) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.app-homepage.example")));
		}
		if (v == settingsButtonLayout) {
			Intent intent = new Intent(this, NewSettingsActivity.class);
			if (!settings.lightTheme) {
				intent.putExtra("theme", R.style.Theme_Dark);
			} else {
				intent.putExtra("theme", R.style.Theme_Light);
			}
			intent.putExtra("settings", settings);
			startActivityForResult(intent, 19);
		}
		if (v == creditsButtonLayout) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage("Credits & Thanks",
					getResources().getString(R.string.credits),
					getResources().getString(R.string.originalTopic), "credits");
			actions.show();
		}
		if (v == infoButton) {
			showTutorialPopup(getResources().getString(R.string.recordInfoTitle),
					getResources().getString(R.string.recordInfoMessage));
		}
		if (v == homeButton && !controlsLocked) {
			resetToStart();
		}
		if (v == actionButton) {
			// every removal shifts the following curves one index down
			int removed;
			// Boxes are checked in index order, and removed counts earlier removals so later
			// indices shift down: checking boxes 1 and 3 removes index 0, then index 2 - 1 = 1.
			if (deleteBox1.isChecked()) {
				bookmarks.remove(0);
				removed = 1;
			} else {
				removed = 0;
			}
			if (deleteBox2.isChecked()) {
				bookmarks.remove(1 - removed);
				removed++;
			}
			if (deleteBox3.isChecked()) {
				bookmarks.remove(2 - removed);
				removed++;
			}
			if (deleteBox4.isChecked()) {
				bookmarks.remove(3 - removed);
				removed++;
			}
			if (deleteBox5.isChecked()) {
				bookmarks.remove(4 - removed);
				removed++;
			}
			if (deleteBox6.isChecked()) {
				bookmarks.remove(5 - removed);
				removed++;
			}
			if (deleteBox7.isChecked()) {
				bookmarks.remove(6 - removed);
				removed++;
			}
			if (deleteBox8.isChecked()) {
				bookmarks.remove(7 - removed);
				removed++;
			}
			if (deleteBox9.isChecked()) {
				bookmarks.remove(8 - removed);
				removed++;
			}
			if (deleteBox10.isChecked()) {
				bookmarks.remove(9 - removed);
			}
			popupWindow.dismiss();
			showOldCurves();
		}
		if (v == playButton) {
			busy = false;
			popupWindow.dismiss();
		}
		if (v == graphLayout) {
			RecordNameDialog renameDialog = new RecordNameDialog(this, this);
			renameDialog.showNameEntry(getResources().getString(R.string.renameRecord));
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// The dialog's attributes are copied, made full-screen and applied after show.
			params.copyFrom(renameDialog.getWindow().getAttributes());
			params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			renameDialog.show();
			renameDialog.getWindow().setAttributes(params);
		}
		// GPS can only change while not recording; during a take the box snaps back to
		// gpsEnabled2.
		if (v == gpsCheckBox) {
			if (!recording) {
				if (((CheckBox) v).isChecked()) {
					if (hasGps) {
						elapsedTicks = 0;
						gpsEnabled2 = true;
						locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
						// Both the GPS and network providers feed gpsListener with no minimum time
						// or distance.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, gpsListener);
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, gpsListener);
						gpsListening = true;
						// With GPS switched off in the system a dialog offers OK or abort;
						// listening still starts.
						if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(getResources().getString(R.string.gpsDisabled))
									.setIcon(getResources().getDrawable(R.drawable.sipalert))
									.setCancelable(false)
									.setPositiveButton("OK", new PositiveClickListener(this))
									.setNegativeButton(getResources().getString(R.string.abort),
											new NegativeClickListener(this));
							builder.create().show();
						}
						Toast.makeText(this,
								getResources().getString(R.string.waitForGpsLock),
								Toast.LENGTH_LONG).show();
						gpsStatus2 = "gpsEnabled";
						showRecordScreen(true);
					} else {
						Toast.makeText(this,
								getResources().getString(R.string.deviceHasNoGps),
								Toast.LENGTH_LONG).show();
					}
				}
				if (!((CheckBox) v).isChecked()) {
					if (hasGps) {
						Toast.makeText(this,
								getResources().getString(R.string.noGpsSpeed),
								Toast.LENGTH_LONG).show();
						gpsListening = false;
						gpsEnabled2 = false;
						gpsLocked = false;
						locationManager.removeUpdates(gpsListener);
						elapsedTicks = 0;
						gpsStatus2 = "noGps";
						showRecordScreen(true);
					} else {
						Toast.makeText(this,
								getResources().getString(R.string.deviceHasNoGps),
								Toast.LENGTH_LONG).show();
					}
				}
				// Every path through the GPS branch rebuilds the record screen once more at the
				// end, after any rebuild above.
				elapsedTicks = 0;
				showRecordScreen(true);
			} else {
				// the GPS setting cannot change while recording
				gpsCheckBox.setChecked(gpsEnabled2);
			}
		}
		if (v == recordImage) {
			drawGraph = true;
			showRecordScreen(false);
		}
	}


	/**
	 * Each screen is rebuilt for the new size from the current state; in recording mode only the
	 * slide handler is told to measure again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (state == Mode.RECORDING) {
			recorder.hasSize = false;
			obs4.addOnGlobalLayoutListener(layoutListener);
		}
		if (state == Mode.STARTSCREEN) {
			setupStartScreen();
		}
		if (state == Mode.TRIM) {
			setUpTrimScreen();
		}
		if (state == Mode.EDIT) {
			showEdit();
		}
		if (state == Mode.CURVE) {
			showCurve();
		}
		if (state == Mode.OLDCURVES) {
			showOldCurves();
		}
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Loads or seeds settings, applies the theme before super.onCreate, sets window flags,
	 * services and handlers, copies sample files on first use, opens the comment store and shows
	 * the start screen, then calls Eula.show.
	 */
	@Override
	@SuppressLint({ "HandlerLeak", "NewApi" })
	public void onCreate(Bundle savedInstanceState) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		launchIntent = new Intent();
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		settings = new AppSettings();

		prefs = getSharedPreferences("setup", 0);

		// "setup.set" marks that defaults were stored; the first start writes the AppSettings
		// defaults, later starts read them back with 1 or empty text as fallback.
		if (!prefs.getBoolean("setup.set", false)) {
			// first start: store the default settings
			prefs.edit().putFloat("setup.temperature", settings.temperature).commit();
			prefs.edit().putFloat("setup.pressure", settings.pressure).commit();

			prefs.edit().putString("setup.lastweatherupdate", "").commit();
			prefs.edit().putBoolean("setup.usegearratio", true).commit();
			prefs.edit().putBoolean("setup.din", true).commit();
			prefs.edit().putBoolean("setup.set", true).commit();
			prefs.edit().putBoolean("setup.ftlbs", false).commit();
			prefs.edit().putBoolean(lightThemeKey, false).commit();
			prefs.edit().putBoolean(prefKeySamsungFix, false).commit();
			prefs.edit().putBoolean(backButtonKey, false).commit();
			prefs.edit().putInt(prefKeyScooter, 0).commit();

			prefs.edit().putFloat("setup.weight", settings.weights[0]).commit();
			prefs.edit().putFloat("setup.weight1", settings.weights[1]).commit();
			prefs.edit().putFloat("setup.weight2", settings.weights[2]).commit();
			prefs.edit().putFloat("setup.weight3", settings.weights[3]).commit();
			prefs.edit().putFloat("setup.weight4", settings.weights[4]).commit();

			prefs.edit().putFloat("setup.speed", settings.speeds[0]).commit();
			prefs.edit().putFloat("setup.speed1", settings.speeds[1]).commit();
			prefs.edit().putFloat("setup.speed2", settings.speeds[2]).commit();
			prefs.edit().putFloat("setup.speed3", settings.speeds[3]).commit();
			prefs.edit().putFloat("setup.speed4", settings.speeds[4]).commit();

			prefs.edit().putFloat("setup.cwvalue", settings.cwValues[0]).commit();
			prefs.edit().putFloat("setup.cwvalue1", settings.cwValues[1]).commit();
			prefs.edit().putFloat("setup.cwvalue2", settings.cwValues[2]).commit();
			prefs.edit().putFloat("setup.cwvalue3", settings.cwValues[3]).commit();
			prefs.edit().putFloat("setup.cwvalue4", settings.cwValues[4]).commit();

			prefs.edit().putFloat("set.up.area", settings.areas[0]).commit();
			prefs.edit().putFloat("set.up.area1", settings.areas[1]).commit();
			prefs.edit().putFloat("set.up.area2", settings.areas[2]).commit();
			prefs.edit().putFloat("set.up.area3", settings.areas[3]).commit();
			prefs.edit().putFloat("set.up.area4", settings.areas[4]).commit();

			prefs.edit().putFloat("setup.gearratio", settings.gearRatios[0]).commit();
			prefs.edit().putFloat("setup.gearratio1", settings.gearRatios[1]).commit();
			prefs.edit().putFloat("setup.gearratio2", settings.gearRatios[2]).commit();
			prefs.edit().putFloat("setup.gearratio3", settings.gearRatios[3]).commit();
			prefs.edit().putFloat("setup.gearratio4", settings.gearRatios[4]).commit();

			prefs.edit().putString("setup.title", settings.titles[0]).commit();
			prefs.edit().putString("setup.title1", settings.titles[1]).commit();
			prefs.edit().putString("setup.title2", settings.titles[2]).commit();
			prefs.edit().putString("setup.title3", settings.titles[3]).commit();
			prefs.edit().putString("setup.title4", settings.titles[4]).commit();

		} else {

			settings.profile = prefs.getInt(prefKeyScooter, 0);

			// Temperature is stored as a float but read back truncated to int: 21.7 becomes 21.
			settings.temperature = (int) prefs.getFloat("setup.temperature", 1);
			settings.pressure = prefs.getFloat("setup.pressure", 1);
			settings.calcByGearRatio = prefs.getBoolean("setup.usegearratio", true);
			settings.correctionDin = prefs.getBoolean("setup.din", true);
			settings.lightTheme = prefs.getBoolean(lightThemeKey, false);
			settings.ftLbs = prefs.getBoolean("setup.ftlbs", false);
			settings.samsungFix = prefs.getBoolean(prefKeySamsungFix, false);
			// The back-button default is true when reading but false when seeding.
			settings.showBackButton = prefs.getBoolean(backButtonKey, true);

			settings.lastWeatherUpdate = prefs.getString("setup.lastweatherupdate", "");

			settings.weights[0] = prefs.getFloat("setup.weight", 1);
			settings.weights[1] = prefs.getFloat("setup.weight1", 1);
			settings.weights[2] = prefs.getFloat("setup.weight2", 1);
			settings.weights[3] = prefs.getFloat("setup.weight3", 1);
			settings.weights[4] = prefs.getFloat("setup.weight4", 1);

			settings.speeds[0] = prefs.getFloat("setup.speed", 1);
			settings.speeds[1] = prefs.getFloat("setup.speed1", 1);
			settings.speeds[2] = prefs.getFloat("setup.speed2", 1);
			settings.speeds[3] = prefs.getFloat("setup.speed3", 1);
			settings.speeds[4] = prefs.getFloat("setup.speed4", 1);

			settings.cwValues[0] = prefs.getFloat("setup.cwvalue", 1);
			settings.cwValues[1] = prefs.getFloat("setup.cwvalue1", 1);
			settings.cwValues[2] = prefs.getFloat("setup.cwvalue2", 1);
			settings.cwValues[3] = prefs.getFloat("setup.cwvalue3", 1);
			settings.cwValues[4] = prefs.getFloat("setup.cwvalue4", 1);

			settings.areas[0] = prefs.getFloat("set.up.area", 1);
			settings.areas[1] = prefs.getFloat("set.up.area1", 1);
			settings.areas[2] = prefs.getFloat("set.up.area2", 1);
			settings.areas[3] = prefs.getFloat("set.up.area3", 1);
			settings.areas[4] = prefs.getFloat("set.up.area4", 1);

			settings.gearRatios[0] = prefs.getFloat("setup.gearratio", 1);
			settings.gearRatios[1] = prefs.getFloat("setup.gearratio1", 1);
			settings.gearRatios[2] = prefs.getFloat("setup.gearratio2", 1);
			settings.gearRatios[3] = prefs.getFloat("setup.gearratio3", 1);
			settings.gearRatios[4] = prefs.getFloat("setup.gearratio4", 1);

			settings.titles[0] = prefs.getString("setup.title", "");
			settings.titles[1] = prefs.getString("setup.title1", "");
			settings.titles[2] = prefs.getString("setup.title2", "");
			settings.titles[3] = prefs.getString("setup.title3", "");
			settings.titles[4] = prefs.getString("setup.title4", "");

		}

		// setTheme runs before super.onCreate so the theme applies to the first views.
		if (!settings.lightTheme) {
			setTheme(R.style.Theme_Dark);
		} else {
			setTheme(R.style.Theme_Light);
		}

		if (settings.lightTheme) {
			// Four icons come from the theme: accept into drawable, cancel into iconDrawable,
			// mic-on into iconOff and mic-off into iconOn.
			TypedArray attrs = getTheme().obtainStyledAttributes(
					R.style.Theme_Light,
					new int[] { R.attr.acceptIcon, R.attr.cancelIcon,
							R.attr.micOnIcon, R.attr.micOffIcon });
			int acceptIcon = attrs.getResourceId(0, 0);
			int cancelIcon = attrs.getResourceId(1, 0);
			int micOnIcon = attrs.getResourceId(2, 0);
			int micOffIcon = attrs.getResourceId(3, 0);
			drawable = getResources().getDrawable(acceptIcon);
			iconDrawable = getResources().getDrawable(cancelIcon);
			iconOff = getResources().getDrawable(micOnIcon);
			iconOn = getResources().getDrawable(micOffIcon);
		} else {
			TypedArray attrs = getTheme().obtainStyledAttributes(
					R.style.Theme_Dark,
					new int[] { R.attr.acceptIcon, R.attr.cancelIcon,
							R.attr.micOnIcon, R.attr.micOffIcon });
			int acceptIcon = attrs.getResourceId(0, 0);
			int cancelIcon = attrs.getResourceId(1, 0);
			int micOnIcon = attrs.getResourceId(2, 0);
			int micOffIcon = attrs.getResourceId(3, 0);
			drawable = getResources().getDrawable(acceptIcon);
			iconDrawable = getResources().getDrawable(cancelIcon);
			iconOff = getResources().getDrawable(micOnIcon);
			iconOn = getResources().getDrawable(micOffIcon);
		}

		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// update themes
		if (settings.lightTheme) {
			currentGear = getResources().getColor(R.color.white);
		} else {
			currentGear = getResources().getColor(R.color.darkergray);
		}

		TypedArray attrs = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.colorBackground, android.R.attr.textColorPrimary });

		backgroundColor = attrs.getColor(0, 16711935);
		actionBarHeight = getResources().getDimension(
				R.dimen.actionbar_compat_height);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getSupportActionBar().setHomeButtonEnabled(true);

		appContext = this;

		// From API level 9 a thread policy that detects network use on this thread is installed.
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectNetwork().build();
			StrictMode.setThreadPolicy(policy);
		}

		newItems = new Vector();

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// hasGps stays false unless the device lists a GPS provider at all. Whether GPS is
		// switched on is not checked.
		if (locationManager.getAllProviders().contains(
				LocationManager.GPS_PROVIDER)) {
			hasGps = true;
		}

		ActionDialog dial = new ActionDialog(this, this);
		dial.showOneButtonMessage(getResources().getString(R.string.whatsNew),
				getResources().getString(R.string.whatsNewText));
		dial.show();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		handler = new TaskDoneHandler(this);
		overlay = new ScreenOverlay(this);

		curveDoneHandler = new CurveDoneHandler(this);

		startNanos = System.currentTimeMillis();

		checkStorageState();

		// copy the bundled sample files to the external storage folders
		try {
			// Each bundled sample is copied only when its folder does not exist, so a deleted
			// folder is recreated with its sample at the next start; copying uses a 32 KB buffer.
			if (copyAssets) {
				String path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/licenses/";
				File f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "apachelicense.txt");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.apachelicense));

					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
					is.close();
				}

				path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/GPS/";
				f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "sample.wav.gps");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.samplegps));
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
					is.close();
				}

				path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/WAV/";
				f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "sample.wav");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.samplewav));
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
					is.close();
				}

				path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/RESULTS/";
				f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "sample.ps");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.sampleps));
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
					is.close();
				}

				path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/SCREENSHOTS/";
				f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "sample.jpg");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.samplescreen));
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
					is.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		recording = false;

		// Call-state listening starts here and ends in onDestroy.
		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// state starts as RECORDING, then setupStartScreen switches it to STARTSCREEN.
		state = Mode.RECORDING; // starts recording

		curveManager = new CommentStore(this);
		curveManager.open();

		playButton = new ImageButton(this);

		gearTags = new Vector();

		fft = new DoubleFFT_1D(4096);

		// colors repeats the ten-color palette showOldCurves picks per curve.
		colors = new int[10];

		colors[0] = getResources().getColor(R.color.blue);
		colors[1] = getResources().getColor(R.color.gray);
		colors[2] = getResources().getColor(R.color.green);
		colors[3] = getResources().getColor(R.color.navy);
		colors[4] = getResources().getColor(R.color.purple);
		colors[5] = getResources().getColor(R.color.red);
		colors[6] = getResources().getColor(R.color.fuchsia);
		colors[7] = getResources().getColor(R.color.yellow);
		colors[8] = getResources().getColor(R.color.lime);
		colors[9] = getResources().getColor(R.color.maroon);

		// setupStartScreen needs curveManager open and newItems and gearTags created, so it comes
		// after them.
		setupStartScreen();

		Eula.show(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the menu for updateMenu; calls before this point cannot adjust items.
		this.optionsMenu = menu;
		getSupportMenuInflater().inflate(R.menu.main, menu);
		updateMenu();
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		// This closes the store that onCreate opened and ends the call-state registration made
		// there. It relies on onCreate having reached that point.
		curveManager.close();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyPressed records any key press, whatever key it was.
		keyPressed = true;
		// the menu key toggles the buttons of the edit screen
		if (keyCode == KeyEvent.KEYCODE_MENU && state == Mode.EDIT) {
			if (buttonsVisible) {
				buttonsVisible = false;
				Toast.makeText(this,
						getResources().getString(R.string.buttonsHidden),
						Toast.LENGTH_SHORT).show();
				showEdit();
			} else {
				buttonsVisible = true;
				showEdit();
			}
		}
		// the back key leaves the current screen
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Cases: 1 result back to edit, 2 edit to the result, 3 FOURIER to edit, 4 closes the
			// popup, 8 compare clears curves, 9 and 15 go to start, 10 record leaves unless
			// locked, 11 cancels saving, 16 trim discards the loaded file.
			switch (getStateOrdinalMap()[state.ordinal()]) {
			case 1:
				showEdit();
				break;
			case 2:
				needsRedraw2 = true;
				firstRun2 = true;
				showCurve();
				updateMenu();
				break;
			case 3:
				showEdit();
				break;
			case 4:
				popupWindow.dismiss();
				break;
			case 8:
				// With the details popup open, back only closes it and keeps the current screen.
				if (busy) {
					popupWindow.dismiss();
					busy = false;
					break;
				}
				bookmarks.removeAllElements();
				resetToStart();
				updateMenu();
				break;
			case 9:
				resetToStart();
				updateMenu();
				break;
			case 10:
				if (!controlsLocked) {
					resetToStart();
					overlay.hide();
					updateMenu();
				}
				break;
			case 11:
				Toast.makeText(this,
						getResources().getString(R.string.notSaving),
						Toast.LENGTH_LONG).show();
				cancelSaving();
				break;
			case 15:
				Toast.makeText(this, R.string.longPressExit, Toast.LENGTH_SHORT).show();
				resetToStart();
				updateMenu();
				break;
			case 16: {
				gpsEnabled2 = false;
				gpsStatus2 = "noGps";
				playClosed = false;
				// wait until playback has finished
				int waitCount = 0;
				while (playing) {
					if (++waitCount > 100) {
						Log.i("SIP HP Dyno", "waiting for play to close...");
						waitCount = 0;
					}
				}
				// The window values set here are overwritten on the next load, since
				// setUpTrimScreen resets them after a first pass.
				recording = false;
				needsRedraw2 = true;
				firstRun2 = true;
				rangeStart = 0;
				endIndex = samples.size();
				markStart = samples.size() / 2 - 5;
				markEnd = samples.size() / 2 + 5;
				samples.removeAllElements();
				dataRows.clear();
				resetToStart();
				updateMenu();
				break;
			}
			default:
				break;
			}
		}
		// a long press on back in the start screen quits
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0
				&& state == Mode.STARTSCREEN) {
			// A held back key (repeat count above 0) on the start screen clears the data and
			// finishes the activity.
			recording = false;
			needsRedraw2 = false;
			samples.removeAllElements();
			dataRows.removeAllElements();
			finish();
		}
		// Search presses are consumed; every other key, back included, goes to the superclass.
		return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0 ? true
				: keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 0 ? true
						: super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		// Only passes to the superclass; the intent is not stored.
		super.onNewIntent(intent);
	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Handle item selection
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

		case R.id.settings_help:

			// Help: outside the record screen a text dialog, on it the tutorial popup; nothing
			// while recording.
			if (!recording) {

				if (state != Mode.RECORDING) {
					ActionDialog dd = new ActionDialog(this, this);
					dd.showOneButtonMessage("Info",
							getResources().getString(R.string.setupText));

					dd.show();
				} else {
					showTutorialPopup(getResources().getString(R.string.recordInfoTitle), 
							getResources().getString(R.string.recordInfoMessage));					
				}
			}

			break;
				
		case R.id.menu_mic_on:
		case R.id.menu_mic_off:
			// Both mic items toggle recording; while locked, false is returned after the toast.
			if (!controlsLocked) {
				toggleRecording();
			} else {
				Toast.makeText(this, getResources().getText(R.string.locked), Toast.LENGTH_SHORT).show();
				return false;
			}
			
			break;

			case R.id.menu_menu :
			// The menu item opens the dialog for the screen: 1 result menu, 2 edit dialog, 8
			// compare popup, 16 trim dialog, each placed top right below the action bar.
			switch(this.getStateOrdinalMap()[this.state.ordinal()]) {

				case 1:
				CurveMenuDialog cmd = new CurveMenuDialog(this, this);
				cmd.show();
				WindowManager.LayoutParams wmlp = cmd.getWindow()
						.getAttributes();

				wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
				wmlp.y = (int) actionBarHeight;

				cmd.getWindow().setAttributes(wmlp);
				
				cmd.show();
				break;
				case 2:	
				EditDialog ed = new EditDialog(this, this);
				WindowManager.LayoutParams wmlpd = ed.getWindow()
						.getAttributes();

				wmlpd.gravity = Gravity.TOP | Gravity.RIGHT;
				wmlpd.y = (int) actionBarHeight;

				ed.getWindow().setAttributes(wmlpd);
				ed.show();
				break;
				
				case 8:
					ComparePopupDialog comparie = new ComparePopupDialog(this, this);
					WindowManager.LayoutParams wlm2 = comparie.getWindow()
							.getAttributes();

					wlm2.gravity = Gravity.TOP | Gravity.RIGHT;
					wlm2.y = (int) actionBarHeight;

					comparie.getWindow().setAttributes(wlm2);
					comparie.show();
					break;
				case 16:
					// set up dialog
					TrimDialog t = new TrimDialog(this, this);
					WindowManager.LayoutParams lp = t.getWindow()
							.getAttributes();

					lp.gravity = Gravity.TOP | Gravity.RIGHT;
					lp.y = (int) actionBarHeight;

					t.getWindow().setAttributes(lp);
					t.show();
					break;
			}

			break;

			case R.id.menu_next :
			handleState();
				break;
				
			case R.id.menu_undo :
				
				// Undo restores the last TrimRange and redraws, then removes it; an empty stack
				// only refreshes the menu.
				if (gearTags.size() != 0){
				playClosed = false;
				int counter = 0;
				// wait until playback has stopped
				while (playing) {
					counter++;
					if (counter > 100) {
						
						Log.i("SIP HP Dyno", "waiting for play to close...");
						counter = 0;
					}
					
				}

				recording = false;	
				needsRedraw2 = true;
				rangeStart = ((TrimRange)gearTags.elementAt(gearTags.size() - 1)).startSample;
				endIndex = ((TrimRange)gearTags.elementAt(gearTags.size() - 1)).endSample;
				markStart = ((TrimRange)gearTags.elementAt(gearTags.size() - 1)).startOffset;
				markEnd = ((TrimRange)gearTags.elementAt(gearTags.size() - 1)).endOffset;
				
				drawTrimGraph();
				
				gearTags.remove(gearTags.size() - 1);
				}
				updateMenu();
			break;
			
			case R.id.menu_back :
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;

			case android.R.id.home: // up button

				// Home outside a take: trim, result and edit discard the file and return to start,
				// record opens the trim screen, compare closes the popup or clears curves; other
				// states only refresh the menu.
				if (!recording) {
					switch(this.getStateOrdinalMap()[this.state.ordinal()]) {

				case 16:
					playClosed = false;
					int counter = 0;
					// wait until playback has stopped
					while (playing) {
						counter++;
						if (counter > 100) {
							
							Log.i("SIP HP Dyno", "waiting for play to close...");
							counter = 0;
						}
						
					}

					recording = false;	
					needsRedraw2 = true;
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					samples.removeAllElements();
					dataRows.clear();
					resetToStart();
					break;					

				case 1:
					needsRedraw2 = true;
					dataRows.removeAllElements();
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					playClosed = false;
					int counter2 = 0;
					// wait until playback has stopped
					while (playing) {
						counter2++;
						if (counter2 > 100) {
							
							Log.i("SIP HP Dyno", "waiting for play to close...");
							counter2 = 0;
						}
						
					}
					recording = false;	
					needsRedraw2 = true;
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					
					samples.removeAllElements();
					dataRows.clear();
					resetToStart();
					break;
				case 2:
					needsRedraw2 = true;
					dataRows.removeAllElements();
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					playClosed = false;
					int counter3 = 0;
					// wait until playback has stopped
					while (playing) {
						counter3++;
						if (counter3 > 100) {
							
							Log.i("SIP HP Dyno", "waiting for play to close...");
							counter3 = 0;
						}
						
					}
					recording = false;	
					needsRedraw2 = true;
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					samples.removeAllElements();
					dataRows.clear();
					resetToStart();
					break;
	
				case 10:
					
					if (!recording) {
						setUpTrimScreen();
						
					}
					break;

					case 8:
						if (busy) {
							popupWindow.dismiss();
							
							
							busy = false;
						} else {
						
						bookmarks.removeAllElements();
						resetToStart();
						}
					break;

				}
				
			
				updateMenu();
			}
			break;

		}

		// Every item counts as handled, including ids not listed.
		return true;
	}


	@Override
	protected void onPause() {
		// Only passes to the superclass; a running take is not stopped here.
		super.onPause();
	}


	@Override
	protected void onResume() {
		// exportCsv is cleared on return, ending the flag onUserLeaveHint sets for a running take.
		exportCsv = false;
		super.onResume();
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}


	@Override
	public boolean onTouch(View v, MotionEvent m) {
		
		// Touch feedback: cyan while pressed, transparent on release, cancel or outside, and a
		// release also calls onClick. Returning false leaves the event to the view; while controls
		// are locked nothing happens.
		if (!controlsLocked) {
			if (m.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.CYAN);
			}
			if (m.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.TRANSPARENT);
				onClick(v);
				
			}
			if (m.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			if (m.getAction() == MotionEvent.ACTION_OUTSIDE) {

				v.setBackgroundColor(Color.TRANSPARENT);

			}
		}
		return false;
	
	}
 

/**
 * Runs when the user leaves through home: a running take raises notification 2 that reopens this
 * activity, and in the FOURIER step the rows are cleared and the step restarts.
 */
@Override
public void onUserLeaveHint() {
	
	// called when the user hits the home key
	
	if (state != Mode.OLDDATA) {
		
		if (state == Mode.RECORDING && recording) {
		exportCsv = true;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, SIPhorsepowerdynofree.class);
		intent.putExtra("test1", "test2");
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		CharSequence from = "";
		CharSequence message = "";

	    Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.recordStillRunning), System.currentTimeMillis());
	    PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent,  PendingIntent.FLAG_CANCEL_CURRENT);
	    notification.setLatestEventInfo(this, from, message, contentIntent);
	    notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_progress);
	    notification.contentView.setTextViewText(R.id.status_text, getResources().getString(R.string.recordRunningTabToOpenApp));
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    notificationManager.notify(2, notification);

		}
		
		if (state == Mode.FOURIER) {
			dataRows.removeAllElements();
			startFourier();
	}
		
	}

	playClosed = false;
}


	public void right2left(View v) {

		// Swipe callback that unlocks the record controls when it comes from swipe_layout.
		switch (v.getId()) {
		case R.id.swipe_layout:

			setControlsLocked(false);
			break;
		}
	}

    /** Recomputes the peak track and its smoothing with the given snap mode and filter length. */
    void updateResults(boolean global, int count) {
        // findPeakPositions runs first because applySmoothing searches each row near the previous
        // row's entry in peakPositions.
        findPeakPositions(global);
        applySmoothing(count);
    }

    /** Called by the GPS listener at the fifth fix: refreshes the record screen's GPS status. */
    static void onGpsLocked(SIPhorsepowerdynofree activity) {
        // Only updates the label on the record screen, since gpsStatus belongs to that layout.
        if (activity.state == Mode.RECORDING) {
            activity.gpsStatus.setText(activity.getResources().getString(R.string.gpsLocked));
        }
    }

    /** Paints and sizes for the result chart, which drawEmptyChart draws on. */
    void computeChartLayout() {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
        }
        if (gridPaint == null) {
            gridPaint = new Paint();
        }
        // Size follows curveBitmap, so it must exist first, as showCurve creates it before the
        // thread starts.
        screenWidth = curveBitmap.getWidth();
        plotHeight = curveBitmap.getHeight();
    }

    /** Back while a result is being saved: the save is dropped and the result stays on screen. */
    void cancelSaving() {
        // A dialog that is not showing is left as is; no worker thread is stopped here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        state = Mode.CURVE;
        updateMenu();
    }

    /**
     * The curve calculation, run by analysisThread. Row i + 6 has the smoothed peak index
     * peakIndices[i] (spectrum bin i + 20 of a 4096-point FFT at 44100 Hz); 15 times that frequency
     * is the rpm. Speed comes from the gear ratio or from the top speed, acceleration from the
     * neighbouring rows, and power from F * v with the air drag, corrected by DIN or SAE.
     */
    final void calculateCurve() {
        try {
            int profile = settings.profile;
            int first = 6;
            // n is limited so every index used exists in both dataRows and peakIndices; rows 0 to
            // 5 stay at 0 rpm and time 0.
            int n = Math.min(dataRows.size(), peakIndices.length + first);
            double[] rpm = new double[n];
            double[] time = new double[n];
            double rpmMax = 0;
            for (int i = first; i < n; i++) {
                // Worked: smoothed index 10 is bin 30; 30 * 44100 / 4096 is about 323.0, and times
                // 15 gives about 4845 rpm.
                rpm[i] = 15.0 * (peakIndices[i - first] + 20) * 44100.0 / 4096.0;
                time[i] = dataRows.elementAt(i).endValue;
                rpmMax = Math.max(rpmMax, rpm[i]);
            }
            double[] speed = new double[n];
            for (int i = first; i < n; i++) {
                // Gear mode: speed = rpm / (ratio * 60), so 6000 rpm at ratio 2.5 is 40. Otherwise
                // speed grows linearly with rpm up to the profile's stored speed at the top rpm.
                speed[i] = settings.calcByGearRatio ? rpm[i] / (settings.gearRatios[profile] * 60.0)
                        : settings.speeds[profile] * rpm[i] / rpmMax;
            }
            double temperature = settings.temperature;
            double pressure = settings.pressure;
            // Air density: pressure * 100 / (287.05 * (temperature + 273.15)); 1013 and 20 give
            // about 1.204.
            double rho = pressure * 100.0 / (287.05 * (temperature + 273.15));
            // The first branch is exactly 1 at pressure 1013 and temperature 20, the second at 990
            // and 25; lower pressure or higher temperature raise the factor.
            double correction = settings.correctionDin ? 1013.0 / pressure * Math.sqrt((temperature + 273) / 293.0)
                    : 990.0 / pressure * Math.sqrt((temperature + 273) / 298.0);
            double drag = 0.5 * rho * settings.cwValues[profile] * settings.areas[profile];
            maxPower = 0;
            peakTorque = 0;
            Vector points = new Vector();
            // Only rows that the smoothing window (gridStep) does not reach past either end.
            for (int i = first + gridStep; i < n - gridStep; i++) {
                double dt = time[i + 1] - time[i - 1];
                if (dt <= 0) {
                    continue;
                }
                double acceleration = (speed[i + 1] - speed[i - 1]) / dt;
                // Worked: weight 150, acceleration 2, speed 20 and drag 0.3 give 300 + 120 = 420,
                // and 420 * 20 / 735.49 is about 11.42 before correction.
                double force = settings.weights[profile] * acceleration + drag * speed[i] * speed[i];
                double ps = force * speed[i] / 735.49 * correction;
                double torque = ps * 0.73549 / rpm[i] * 9549.2966 * (settings.ftLbs ? 0.737562149 : 1);
                points.add(new double[] {rpm[i], ps, torque});
                if (ps > maxPower) {
                    maxPower = ps;
                    peakPowerRpm = rpm[i];
                }
                if (torque > peakTorque) {
                    peakTorque = torque;
                    offsetValue = rpm[i];
                }
            }
            // drawEmptyChart empties curvePoints before the new points are added, so they replace
            // an earlier result rather than adding to it.
            drawEmptyChart(this);
            curvePoints.addAll(points);
            drawResultCurve();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            calculating = false;
        }
    }

    /** Draws curvePoints (power and torque over rpm) with axis labels and the maxima on curveCanvas. */
    private void drawResultCurve() {
        float margin = getResources().getDimension(R.dimen.dim30);
        float textSize = getResources().getDimension(R.dimen.dim12);
        // top starts at 1, so a curve with only small or negative values still gets a nonzero
        // scale.
        double minRpm = Double.MAX_VALUE, maxRpmShown = 0, top = 1;
        for (Object o : curvePoints) {
            double[] p = (double[]) o;
            minRpm = Math.min(minRpm, p[0]);
            maxRpmShown = Math.max(maxRpmShown, p[0]);
            top = Math.max(top, Math.max(p[1], p[2]));
        }
        // Fewer than two points, or all at one rpm, leave the cleared chart as it is.
        if (curvePoints.size() < 2 || maxRpmShown <= minRpm) {
            return;
        }
        // The plot box leaves a margin left, right and above and two below for labels; power and
        // torque share one vertical scale from 0 to top.
        float width = screenWidth - 2 * margin;
        float height = plotHeight - 3 * margin;
        Paint axis = new Paint();
        axis.setColor(Color.GRAY);
        axis.setTextSize(textSize);
        axis.setAntiAlias(true);
        curveCanvas.drawLine(margin, margin + height, margin + width, margin + height, axis);
        curveCanvas.drawLine(margin, margin, margin, margin + height, axis);
        curveCanvas.drawText((int) minRpm + "", margin, margin + height + textSize, axis);
        curveCanvas.drawText((int) maxRpmShown + " [" + getString(R.string.rpm) + "]", margin + width - 6 * textSize,
                margin + height + textSize, axis);
        curveCanvas.drawText((int) top + "", 0, margin, axis);
        Paint power = new Paint();
        power.setColor(Color.BLUE);
        power.setStrokeWidth(4);
        power.setAntiAlias(true);
        Paint torque = new Paint(power);
        torque.setColor(Color.RED);
        double[] last = null;
        for (Object o : curvePoints) {
            double[] p = (double[]) o;
            if (last != null) {
                // Points are joined in list order, so a drop in rpm between rows draws a line
                // backwards.
                float x0 = (float) (margin + (last[0] - minRpm) / (maxRpmShown - minRpm) * width);
                float x1 = (float) (margin + (p[0] - minRpm) / (maxRpmShown - minRpm) * width);
                curveCanvas.drawLine(x0, (float) (margin + height - last[1] / top * height), x1,
                        (float) (margin + height - p[1] / top * height), power);
                curveCanvas.drawLine(x0, (float) (margin + height - last[2] / top * height), x1,
                        (float) (margin + height - p[2] / top * height), torque);
            }
            last = p;
        }
        power.setTextSize(textSize * 1.5f);
        torque.setTextSize(textSize * 1.5f);
        // The peaks are printed with one decimal, cut rather than rounded by formatOneDecimal.
        curveCanvas.drawText(formatOneDecimal(maxPower) + " [PS] @ " + (int) peakPowerRpm + " " + getString(R.string.rpm),
                screenWidth / 3f, margin, power);
        curveCanvas.drawText(formatOneDecimal(peakTorque) + (settings.ftLbs ? " [ft-lbs] @ " : " [Nm] @ ")
                + (int) offsetValue + " " + getString(R.string.rpm), screenWidth / 3f, margin + 2 * textSize, torque);
        finalCurveView.postInvalidate();
    }
}
