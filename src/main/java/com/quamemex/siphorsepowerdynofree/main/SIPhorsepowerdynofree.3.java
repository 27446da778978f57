package com.quamemex.siphorsepowerdynofree.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockActivity;
import com.quamemex.siphorsepowerdynofree.util.Recorder;
import com.quamemex.siphorsepowerdynofree.util.SignalMath;
import com.pledlstefan.siphorsepowerdynofree.R;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class SIPhorsepowerdynofree extends SherlockActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {

 
	private Runnable fourierRunnable = new FourierRunnable(this);
    Runnable exportTask = new OpenFileTask(this);
    private int animDuration;
    Vector curvePoints;
    Canvas screenCanvas;
    public int sampleStep = 1;
    boolean editing = false;
    boolean flipped = false;
    static int sampleRate = 44100;
    boolean curveShown = false;
	ImageView finalCurveView;
	ImageView editView;
	ImageView indicatorView;
	ImageButton actionButton;
	String inputType = "voice";
	String wavFilePath;
	TextView recordButton;
	InstantAutoComplete secondInput;
	
	String fileName;
	String lightThemeKey = "LIGHT";
	String prefKeySamsungFix = "SAMSUNGFIX";
	String prefKeyScooter = "SCOOTER";
	String backButtonKey = "SHOWBACKBUTTON";
	ImageView headerImage;
	ProgressBar progressBar;
	Bitmap curveBitmap;
	Canvas curveCanvas;
	boolean gpsListening = false;
	CheckBox checkBoxMean;
	boolean retry = false;
	boolean newRecord = true;
	RecordTask currentTask = null;
	long lastTimestamp;
	
	protected float gearRatio = 0;

	ProgressDialog loadingDialog;
	Display display;
	int graphHeight;
	Paint gridPaint;
	String saveWavPath;
	int busyCount;
	ProgressDialog savingDialog;
	int gearCursor;
	SharedPreferences prefs;
	Bitmap logoBitmap;
	Recorder recorder;
	Thread workerThread;
	AppSettings settings;
	Drawable drawable;
	int screenWidth;
	Handler handler;
	float actionBarHeight;
	InstantAutoComplete fileNameInput;
	int counter;
	ImageView banner;
	CheckBox optionCheckBox;
	CheckBox extraCheckBox;
	Thread analysisThread = new Thread(new CurveCalculator(this));
	double duration = 0.0;
	int stepIndex = 0;
	boolean needsRedraw = false;
	boolean gpsEnabled = false;
	boolean gpsActive = false;
	Vector fileList = new Vector<>();
	boolean calculating = false;
	double accelValue = 0.0;
	boolean copyAssets = false;
	boolean exportGps = false;
	boolean needsRedraw2 = true;
	Screen state = Screen.START;
	Vector bookmarks = new Vector<>();
	String comment = "";
	Vector dataRows = new Vector<>();
	boolean firstRun = true;
	
	private void saveSettings(){
		// Every key is committed separately, a synchronous write per value.
		this.prefs.edit().putFloat("setup.temperature", this.settings.sampleCount).commit();
		this.prefs.edit().putFloat("setup.pressure", this.settings.spanWidth).commit();
		this.prefs.edit().putString("setup.lastweatherupdate", this.settings.label).commit();
		this.prefs.edit().putBoolean("setup.usegearratio", this.settings.enabledA).commit();
		this.prefs.edit().putBoolean("setup.din", this.settings.enabledB).commit();
		this.prefs.edit().putBoolean("setup.ftlbs", this.settings.optionC).commit();
		this.prefs.edit().putBoolean(lightThemeKey, this.settings.optionD).commit();
		this.prefs.edit().putBoolean(prefKeySamsungFix, this.settings.optionE).commit();
		this.prefs.edit().putBoolean(backButtonKey, this.settings.visible).commit();
		
		// Slot 0 keys carry no suffix and slots 1 to 4 append their index; the settings arrays
		// need at least five entries. Key spellings such as "set.up.area" must stay as they are to
		// read back stored values.
		this.prefs.edit().putFloat("setup.weight", this.settings.offsets[0]).commit();
		this.prefs.edit().putFloat("setup.speed", this.settings.scaleFactors[0]).commit();
		this.prefs.edit().putFloat("setup.cwvalue", this.settings.lowThresholds[0]).commit();
		this.prefs.edit().putFloat("set.up.area", this.settings.highThresholds[0]).commit();
		this.prefs.edit().putFloat("setup.gearratio", this.settings.marginSizes[0]).commit();

		this.prefs.edit().putFloat("setup.weight1", this.settings.offsets[1]).commit();
		this.prefs.edit().putFloat("setup.speed1", this.settings.scaleFactors[1]).commit();
		this.prefs.edit().putFloat("setup.cwvalue1", this.settings.lowThresholds[1]).commit();
		this.prefs.edit().putFloat("set.up.area1", this.settings.highThresholds[1]).commit();
		this.prefs.edit().putFloat("setup.gearratio1", this.settings.marginSizes[1]).commit();

		this.prefs.edit().putFloat("setup.weight2", this.settings.offsets[2]).commit();
		this.prefs.edit().putFloat("setup.speed2", this.settings.scaleFactors[2]).commit();
		this.prefs.edit().putFloat("setup.cwvalue2", this.settings.lowThresholds[2]).commit();
		this.prefs.edit().putFloat("set.up.area2", this.settings.highThresholds[2]).commit();
		this.prefs.edit().putFloat("setup.gearratio2", this.settings.marginSizes[2]).commit();

		this.prefs.edit().putFloat("setup.weight3", this.settings.offsets[3]).commit();
		this.prefs.edit().putFloat("setup.speed3", this.settings.scaleFactors[3]).commit();
		this.prefs.edit().putFloat("setup.cwvalue3", this.settings.lowThresholds[3]).commit();
		this.prefs.edit().putFloat("set.up.area3", this.settings.highThresholds[3]).commit();
		this.prefs.edit().putFloat("setup.gearratio3", this.settings.marginSizes[3]).commit();
		
		this.prefs.edit().putFloat("setup.weight4", this.settings.offsets[4]).commit();
		this.prefs.edit().putFloat("setup.speed4", this.settings.scaleFactors[4]).commit();
		this.prefs.edit().putFloat("setup.cwvalue4", this.settings.lowThresholds[4]).commit();
		this.prefs.edit().putFloat("set.up.area4", this.settings.highThresholds[4]).commit();
		this.prefs.edit().putFloat("setup.gearratio4", this.settings.marginSizes[4]).commit();
		
		// The selected slot index is stored under the SCOOTER key.
		this.prefs.edit().putInt(prefKeyScooter, this.settings.mode).commit();
		this.prefs.edit().putString("setup.title", this.settings.titles[0]).commit();
		this.prefs.edit().putString("setup.title1", this.settings.titles[1]).commit();
		this.prefs.edit().putString("setup.title2", this.settings.titles[2]).commit();
		this.prefs.edit().putString("setup.title3", this.settings.titles[3]).commit();
		this.prefs.edit().putString("setup.title4", this.settings.titles[4]).commit();
	}
	
	private void toggleRecording(){
		if (recording){
			progressBar.setIndeterminate(false);
			progressBar.postInvalidate();
			gpsActive = false;
			recording = false;
		    clearScreen();
		    
		    // wait until pending work has finished
		    while(busyCount != 0){
		    }
			// Runs only after the busy-wait above has seen busyCount reach zero.
			appendLog(
						getResources().getString(R.string.newRecordComment),
						comment
					);
			
			if (settings.optionE) {
				com.a.b.a_2 wr = new com.a.b.a_2(fileName);
				new com.a.a.b_2();
				byte [] bs = wr.b();
				
				int i=0;
				int stride = wr.a().i()/8;
				// Trailing bytes that do not fill a whole sample are dropped.
				int num = bs.length/stride;
				short [] dataX = new short[num];
				short data = 0;
				for (int x = 0; x < num; x++) {
					data = 0;
					for (int y = 0; y < stride; y++, i++) {
						// Bytes are assembled little-endian, stride bytes per sample; the 0xFF
						// mask keeps sign extension out of the higher bits, so bytes 0x34, 0x12
						// give 0x1234.
						data |= (((int)bs[i])&0xFF)<<(8*y);
					}
					dataX[x] = data;
				}
				
				new com.a.a.a_2();
					
				int fromSampleRate = 48000;
				int toSampleRate = 44100;
				
				short aSamples[]= dataX;
				// Output length scales by 44100/48000, so 48000 input samples give 44100 output
				// samples and a ratio of 0.91875.
				int newArrayLength = Math.round((((float)aSamples.length) / (fromSampleRate)) * toSampleRate);
				float ratio = ((float)newArrayLength) / aSamples.length;
				short bSamples[] = new short[newArrayLength];
				
				// linear interpolation between neighbouring samples
				for (int ii = 0; ii < newArrayLength; ii++) {
					// Maps each output index back to a fractional input index; for ii = 1 this is
					// about 1.0884, blending 91.2% of sample 1 with 8.8% of sample 2.
					float scaleIndex = (float) ii / ratio;
	
					short a = aSamples[(int) (scaleIndex)];
					// The neighbour index is clamped to the last sample so the final output never
					// reads past the input array.
					short b = aSamples[(int) (scaleIndex) + 1 >= aSamples.length ? aSamples.length - 1 : (int) (scaleIndex) + 1];
							
					bSamples[ii] = (short) (a + (b - a) * (scaleIndex - (int) (scaleIndex)));
				}
				
				byte [] bytes2 = null;
				
				if (stride == 1) {
					bytes2 = new byte[bSamples.length];
					for (i =0; i < bytes2.length; i++) {
						// One-byte samples are cast straight back to bytes; the interpolated
						// values stay within 0..255 because the inputs were read unsigned.
						bytes2[i] = (byte) bSamples[i];
					}
				} else {
					bytes2 = new byte[bSamples.length*2];
					for (i =0; i < bSamples.length; i++) {
						bytes2[i*2] = (byte) ((bSamples[i]) & 0xff);
						bytes2[i*2+1] = (byte) ((bSamples[i] >> 8) & 0xff);
					}					
				}

				com.a.b.c wf = wr.a();
				wf.k();
				wr = new com.a.b.a_2(wf, bytes2);
				System.out.println(wr);
				com.a.b.b_2 ww = new com.a.b.b_2(wr);
				ww.a(wavFilePath);
				
				// The resampled audio now lives at wavFilePath, so the file read from fileName is
				// removed.
				File delete2 = new File(fileName);
				delete2.delete();
			}
			
			// The GPS log is written only when exportGps is false; otherwise the record screen is
			// shown again.
			if (!exportGps) {
				startLoadingFile();
				try{
					BufferedWriter out;
					// Every "WAV" in the path becomes "GPS" and ".gps" is appended, so
					// ".../WAV/run.wav" becomes ".../GPS/run.wav.gps"; the lowercase ".wav" is
					// kept.
					out = new BufferedWriter(new FileWriter(wavFilePath.replaceAll("WAV", "GPS")+".gps"));
					for (int i=0; i<this.fileList.size(); i++) {
						out.write(String.valueOf((String) fileList.elementAt(i)));
						out.newLine();
					}				
					out.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			} else {
				showRecordScreen(false);
			}
		} else {

			progressBar.setIndeterminate(true);
			progressBar.postInvalidate();
		
			prepareRecording();
			
			boolean enoughDiskSpace = false;
			
			// Free space is checked only when copyAssets is set; otherwise enoughDiskSpace stays
			// false and recording does not start.
			if (copyAssets) {
				File externalStorageDirectory = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(externalStorageDirectory.getPath());
				double bytesAvailable = (double)stat.getAvailableBlocks() * stat.getBlockSize();
				// The expression is GiB times 1000, so the threshold is 0.05 GiB, about 53.7
				// million bytes.
				if (bytesAvailable/(1024.0*1024.0*1024.0)*1000 >= 50) {
					enoughDiskSpace = true;
				}
			}
			
			if (enoughDiskSpace) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SIPHorsePowerDyno/WAV/";
				File f = new File(path);
				
				if (!f.exists()){
					// mkdir creates only the last path element, so the parent folder must already
					// exist.
					f.mkdir();
				}
				
				// A plain file occupying the folder name ends the activity instead of recording
				// into it.
				if(f.exists() && !f.isDirectory()){
					Toast.makeText(
									this,
									getResources().getString(R.string.SIPFolderNot),
									Toast.LENGTH_SHORT
								).show();
					this.finish();
				}

				// recording is set only after the folder check, and lastTimestamp marks the start
				// of this take.
				lastTimestamp = System.currentTimeMillis();
				recording = true;
			
			    clearScreen();
			    recordButton.setText(R.string.recording);
			    checkBoxMean.setClickable(false);
			    currentTask = new RecordTask();
			    currentTask.execute();
			    recorder.draw();
			    
				setControlsEnabled(true);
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
		int size = this.bookmarks.size();		
		int pointCount;
		double rpmValue;
		Vector minima = new Vector();
		Vector maxima = new Vector();
		double dataPoint;
		double minima_, maxima_;
		
		for(int i = 0; i < size; i++){
			pointCount = ((CurveData2) this.bookmarks.elementAt(i)).values.size();
			// Start values make any real point replace them; a curve with no points contributes
			// 1E8 and 0.0.
			minima_ = 1E8;
			maxima_ = 0.0;
			for(int j = 0; j < pointCount; j++){ 
				dataPoint = Double.parseDouble((String)((CurveData2) this.bookmarks.elementAt(i)).values.elementAt(j));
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
		
		// maxRpm receives the smallest minimum of all curves and serves as the lower bound of the
		// averaging grid.
		this.maxRpm = SignalMath.vectorMin(minima);
		maxRpm_Max = SignalMath.vectorMax(maxima);
		
		// 2. Interpolate
		double [][] values = new double[size][1000];
		int nonZeroCount = 1000;
		// The shared range is split into 1000 steps, so 1000 to 7000 gives a step of 6.0.
		this.frequencyStep = (maxRpm_Max-this.maxRpm)/1000;

		
		boolean ok = true;
		// for each bookmarked curve
		for(int i = 0; i < size; i++){
			pointCount = ((CurveData2) this.bookmarks.elementAt(i)).values.size();
	
			int counter = 0;
			for(int j = 0; j < pointCount; j++){ 
				rpmValue = Double.parseDouble((String)((CurveData2) this.bookmarks.elementAt(i)).values.elementAt(j));
				// Strict comparisons drop points lying exactly on the global bounds.
				if (rpmValue < maxRpm_Max && rpmValue > this.maxRpm) {
					counter++;
				}
			}			
			// The first pass only counts, so the arrays are sized exactly for the points the
			// second pass copies.
			double dataX[] = new double[counter];
			double dataY[] = new double[counter];
			
			counter = 0;
			for(int j = 0; j < pointCount; j++){ 
				rpmValue = Double.parseDouble((String)((CurveData2) this.bookmarks.elementAt(i)).values.elementAt(j));
				if (rpmValue < maxRpm_Max && rpmValue > this.maxRpm) {
					dataX[counter] = rpmValue;
					dataY[counter] = Double.parseDouble((String)((CurveData2) this.bookmarks.elementAt(i)).secondValues.elementAt(j));
					counter++;
				}
			}
			// Sorting keeps x and y paired and puts x in ascending order before the spline is
			// built.
			SignalMath.sortPairs(dataX, dataY);
			
			// Interpolate splines
			double xMin;
			double xMax;
			new org.a.a.b.a.a.a_2();
            org.a.a.b.a.b.b_2 spline = null;

            try {
               spline = org.a.a.b.a.a.a_2.a(dataX, dataY);
               
               double [] arg0 = spline.a();
               xMax = SignalMath.arrayMax(arg0);
               xMin = SignalMath.arrayMin(arg0);                  

               double x = this.maxRpm;
                 
               // 3. Populate values .. use nonZeroCount
               for(int j = 0; j < nonZeroCount; j++){
                   // Grid points outside a curve's own range count as 0 and pull the average down
                   // there.
                   if(x > xMin && x < xMax){
                        values[i][j] = spline.a(x);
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
               // Any failure in any curve leaves averageCurve unchanged.
               ok = false;
               Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
           }
		}
		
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
				// Each grid point is the plain mean over all curves, zeros included.
				this.averageCurve[k] = sum / size;				
				f += this.frequencyStep;
				k++;
			}
		}
	}
	
	/** Start Fourier Transformation of the recorded audio data */
	final void startFourier(){
		this.state = Screen.FOURIER;
		this.needsRedraw2 = true;
		this.workerThread = new Thread(fourierRunnable);
		this.workerThread.start();		
	}
	
    double [] averageCurve;
    double maxRpm, frequencyStep;
    boolean autoStart = true;
    boolean recording = false;
    
    final int getOrientation2(){
    	this.gearCursor = getWindowManager().getDefaultDisplay().getOrientation();
    	return this.gearCursor;
    }
    
    @SuppressLint({ "NewApi", "NewApi" })
	final void showCurve(){
    	this.curveShown = false;
		this.getSupportActionBar().setTitle(R.string.result);
		this.needsRedraw = true;
		
		if (this.gpsEnabled) {
			double x = 0;
			int m = this.dataRows.size();
			for (int i = 0; i < m; i++) {
				// The highest startValue wins; starting from 0 means negative values never count.
				x = ((CurveData) this.dataRows.elementAt(i)).startValue > x ? ((CurveData) this.dataRows.elementAt(i)).startValue : x;									
			}
			this.settings.scaleFactors[this.settings.mode] = (float)x;
			// Multiplying by 3.6 converts m/s to km/h, so 25 m/s shows as 90 km/h.
			this.accelValue = this.settings.scaleFactors[this.settings.mode] * 3.6;
			
			// The toast appears once; showEdit clears flipped so the next result shows it again.
			if (!this.flipped) {
				this.flipped = true;
				Toast.makeText(
					this,
					this.getResources().getText(R.string.newGpsMaxSpeed)+" "+(int)(this.accelValue)+" km/h",
					Toast.LENGTH_SHORT
				).show();
			}
		}
		
		// Graph height excludes the action bar.
		this.graphHeight = (int) (this.display.getHeight() - this.actionBarHeight);
		this.screenWidth = this.display.getWidth();
		
		this.state = Screen.CURVE;
		this.clearScreen();
			
		// RGB_565 has no alpha channel, so the curve bitmap is always opaque.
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
				
		// Needs at least one data row; the span runs from the first row's endValue to the last
		// one's.
		double timeSpan = ((CurveData)dataRows.elementAt(dataRows.size()-1)).endValue- ((CurveData)dataRows.elementAt(0)).endValue;
		
		this.duration = timeSpan;
		this.curvePoints = new Vector();
		String text = getResources().getString(R.string.calculating);
		
		this.calculating = true;
		
		this.loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		loadingDialog.setContentView(R.layout.customprogressdialog);
		loadingDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView tv1 = (TextView)loadingDialog.findViewById(R.id.message);
		tv1.setText(text);                    
		
		// analysisThread serves only as a Runnable here; the new thread runs its run(), so the
		// same object can be passed again on each call.
		this.workerThread = new Thread(this.analysisThread);
	    this.workerThread.start();
	    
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
	
	@SuppressLint("NewApi")
	final void showEdit(){
		// Resetting these flags makes the next showCurve announce the GPS speed again.
		this.editing = false;
		this.autoStart = false;
		this.flipped = false;
		this.getSupportActionBar().setTitle(R.string.trimFrequencies);
		this.state = Screen.EDIT;
		this.clearScreen();
		
		setContentView(R.layout.edit);
		
		this.screenWidth = this.display.getWidth();
		this.graphHeight = (int) (this.display.getHeight() - this.actionBarHeight);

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
		}
		
		this.showSaveButton();
	}

	// Saves the trimmed recording; asks before overwriting an existing file
	static void saveWav(SIPhorsepowerdynofree activity) {
		activity.state = Screen.SAVEWAV;
		String name = activity.fileNameInput.getText().toString();
		// An empty name saves next to the recording with "t" before ".wav", so run.wav becomes
		// runt.wav; replace changes every ".wav" in the path.
		if (!name.equals("")) {
			String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The typed name goes into the path unchanged.
			String relativePath = "/SIPHorsePowerDyno/WAV/" + name + ".wav";
			activity.saveWavPath = absolutePath + relativePath;
			// An existing file is never written directly; the confirm dialog tagged "saveWav" asks
			// first.
			if (new File(activity.saveWavPath).isFile()) {
				ConfirmDialog confirmDialog = new ConfirmDialog(activity, activity);
				confirmDialog.configure(
						activity.getResources().getString(R.string.saveOverwriteTitle),
						activity.getResources().getString(R.string.saveOverwrite) + "\n" + activity.saveWavPath,
						activity.getResources().getString(R.string.saveOverwriteReally),
						"saveWav");
				confirmDialog.show();
			} else {
				activity.savingDialog = new ProgressDialog(activity);
				activity.savingDialog.setCancelable(false);
				activity.savingDialog.show();
				activity.savingDialog.setContentView(R.layout.customprogressdialog);
				activity.savingDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				((TextView) activity.savingDialog.findViewById(R.id.message))
						.setText(activity.getResources().getString(R.string.saving));
				// Export runs on a worker thread behind a progress dialog that cannot be
				// cancelled.
				activity.workerThread = new Thread(activity.exportTask);
				activity.workerThread.start();
			}
		} else {
			activity.saveWavPath = activity.wavFilePath.replace(".wav", "t.wav");
			if (new File(activity.saveWavPath).isFile()) {
				ConfirmDialog confirmDialog = new ConfirmDialog(activity, activity);
				confirmDialog.configure(
						activity.getResources().getString(R.string.saveOverwriteTitle),
						activity.getResources().getString(R.string.saveOverwrite) + "\n" + activity.saveWavPath,
						activity.getResources().getString(R.string.saveOverwriteReally),
						"saveWav");
				confirmDialog.show();
			} else {
				activity.savingDialog = new ProgressDialog(activity);
				activity.savingDialog.setCancelable(false);
				activity.savingDialog.show();
				activity.savingDialog.setContentView(R.layout.customprogressdialog);
				activity.savingDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				((TextView) activity.savingDialog.findViewById(R.id.message))
						.setText(activity.getResources().getString(R.string.saving));
				activity.workerThread = new Thread(activity.exportTask);
				activity.workerThread.start();
			}
		}
	}
}
