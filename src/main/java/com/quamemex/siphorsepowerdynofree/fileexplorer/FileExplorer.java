/*
 * Lets the user browse a folder of .wav recordings, or of .ps result files when the launch
 * intent's "loadCurve" extra is true, and returns the chosen file's absolute path to the caller in
 * the result intent under "ComingFrom" or "loadCurve". loadDirectory lists one folder into the
 * parallel displayNames and filePaths lists, and onListItemClick maps a tapped row position back
 * to its path. The layout decides the flow. With one pane, a file tap opens a LoadConfirmDialog.
 * In the two-pane layout, detected by the presence of infoLayout, a tap fills a detail pane: a
 * curve is parsed into curveData and plotted by drawCurveGraph, or a WAV header and its GPS
 * sidecar are checked, and the confirm button returns selectedFile. The options menu adds
 * new-folder and paste actions, and leaving the screen while no dialog is open cancels the result.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quamemex.siphorsepowerdynofree.main.CurveData3;
import com.quamemex.siphorsepowerdynofree.wav.WavFileException;
import com.quamemex.siphorsepowerdynofree.wav.WavFile;
import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Acts as its own click, long-click and touch listener; onTouch drives the row highlight both for
 * real touches and for the synthetic events built in onListItemClick and onLongClick.
 */
public class FileExplorer extends SherlockListActivity implements
		OnClickListener, OnLongClickListener, OnTouchListener {

	/**
	 * Source path for the paste menu action; copyFile reads from it, and deletes it afterwards
	 * when moveMode is true.
	 */
	String copiedPath;
	/**
	 * Folder shown first; onCreate replaces it with resultsDirectory in curve mode before the
	 * first loadDirectory call.
	 */
	private String startDirectory = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SIPHorsePowerDyno/WAV";

	TextView statusView;

	/**
	 * One of the two root folders where loadDirectory adds no "../" entry, so the user cannot
	 * browse above it.
	 */
	private String wavDirectory = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SIPHorsePowerDyno/WAV";

	/**
	 * Ends with a slash because a recording's full file name is appended directly, e.g. "run1.wav"
	 * gives the sidecar ".../GPS/run1.wav.gps".
	 */
	private String gpsDirectory = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SIPHorsePowerDyno/GPS/";

	private String resultsDirectory = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SIPHorsePowerDyno/RESULTS";

	/**
	 * The second root without a "../" entry, compared against dirPath in loadDirectory.
	 */
	private String resultsRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SIPHorsePowerDyno/RESULTS";

	private TextView pathView;

	ArrayAdapter adapter;

	/**
	 * Parallel lists: row i of the adapter shows displayNames.get(i) and stands for
	 * filePaths.get(i), so every add to one must be matched by an add to the other at the same
	 * index.
	 */
	List displayNames = null;
	List filePaths = null;

	Intent resultIntent;

	Context context;

	File selectedFile;

	/**
	 * While true, onUserLeaveHint does not finish the activity, so switching away with a dialog
	 * open keeps the screen.
	 */
	public boolean dialogShowing = false;

	String currentPath;
	boolean twoPaneLayout = false;
	boolean useFtLbs = false;

	boolean loadCurveMode;

	/**
	 * Set on the first list tap; until then the confirm button does nothing.
	 */
	boolean selectionMade = false;
	/**
	 * Controls whether updateMenuItems shows the paste item; cleared once a paste is done.
	 */
	boolean canPaste = false;

	int defaultColor;

	/**
	 * When true, the next list tap only resets this flag and neither navigates nor opens a dialog.
	 */
	boolean ignoreClick = false;
	LoadConfirmDialog loadDialog;

	View lastTouchedView = null;

	Button confirmButton;

	long lastTime;
	int longPressedPosition;

	int lightGrayColor;

	/**
	 * Present only in the two-pane layout; it stays hidden until a curve file is selected.
	 */
	ImageView graphView;
	int graphHeight;
	int graphWidth;

	AlertDialog dialog;
	/**
	 * Curve from the last selected .ps file; null until the first selection in curve mode.
	 */
	CurveData3 curveData;

	/**
	 * Stored in onCreateOptionsMenu; updateMenuItems dereferences it, so it must not run before
	 * the menu exists.
	 */
	Menu optionsMenu;

	/**
	 * Plots curveData's power points in white and torque points in blue onto a fresh bitmap sized
	 * to the detail pane, with an rpm grid along the bottom, a PS scale on the left and a
	 * half-height torque scale on the right. The layouts must already be measured: a zero or
	 * negative width or height makes Bitmap.createBitmap throw, which the caller's Throwable catch
	 * reports.
	 */
	private void drawCurveGraph(double maxPower, int minRPM, int maxRPM) {

		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
		LinearLayout textLayout = (LinearLayout) findViewById(R.id.textLayout);

		// Height left for the graph once the title text, the confirm button and a fixed margin are
		// taken from the pane.
		graphHeight = (int) (infoLayout.getHeight() - textLayout.getHeight()
				- confirmButton.getHeight() - getResources().getDimension(
				R.dimen.dim15dp));
		graphWidth = infoLayout.getWidth();

		Bitmap bitmap = Bitmap.createBitmap(graphWidth, graphHeight,
				Bitmap.Config.RGB_565);

		Paint p = new Paint();
		p.setStrokeWidth(3);
		p.setAntiAlias(true);
		p.setTextSize(getResources().getDimension(R.dimen.dim12));

		graphView.setImageBitmap(bitmap);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);

		// Pixels per PS and per rpm; e.g. a 400 px high graph with maxPower 200 gives 2 px per PS,
		// and a 600 px width spanning 1000 to 7000 rpm gives 0.1 px per rpm.
		double psScale = graphHeight / maxPower;
		double rpmScale = graphWidth / (double) (maxRPM - minRPM);

		//draw the RPM axis
		p.setColor(Color.WHITE);
		String rpmText = "[" + getResources().getString(R.string.rpm) + "]";

		canvas.drawText(rpmText, graphWidth / 2, graphHeight
				- getResources().getDimension(R.dimen.dim30), p);

		// As a double, 6000 rpm prints as "6000.0": "000.0" marks every 1000 rpm with a line and a
		// label, "500.0" and "00.0" every 500 and 100 rpm with a tick.
		for (int x = 0; x < (maxRPM - minRPM); x++) {
			if (String.valueOf((double) (x + minRPM)).contains("000.0")) {
				p.setColor(Color.DKGRAY);
				canvas.drawLine((float) (x * rpmScale), 0,
						(float) (x * rpmScale), graphHeight, p);
				p.setColor(Color.WHITE);
				// The rpm label sits 20 px above the bottom, just above the tick marks.
				canvas.drawText(x + minRPM + "", (float) (x * rpmScale),
						graphHeight - 20, p);
			}
			if (String.valueOf((double) (x + minRPM)).contains("500.0")) {
				p.setColor(Color.DKGRAY);
				canvas.drawLine((float) (x * rpmScale), graphHeight - 20,
						(float) (x * rpmScale), graphHeight, p);
			}
			if (String.valueOf((double) (x + minRPM)).contains("00.0")) {
				p.setColor(Color.DKGRAY);
				canvas.drawLine((float) (x * rpmScale), graphHeight - 10,
						(float) (x * rpmScale), graphHeight, p);
			}
		}

		//draw the PS axis to graph left
		p.setColor(Color.GREEN);
		String psText = "[PS]";
		canvas.drawText(psText, 0, graphHeight
				- getResources().getDimension(R.dimen.dim5), p);

		// As doubles, multiples of 10 such as "20.0" contain "0.0" and get a thicker line; odd
		// multiples of 5 such as "15.0" contain only "5.0" and get a thinner one. Starting at 1
		// leaves the bottom edge unmarked.
		for (int x = 1; x < maxPower; x++) {
			if (String.valueOf((double) x).contains("0.0")) {
				p.setColor(Color.DKGRAY);
				p.setStrokeWidth(3);
				canvas.drawLine(0, (float) (graphHeight - x * psScale),
						graphWidth, (float) (graphHeight - x * psScale), p);
				p.setColor(Color.WHITE);
				canvas.drawText(x + "", 0, (float) (graphHeight - x * psScale),
						p);
			}
			if (String.valueOf((double) x).contains("5.0")) {
				p.setColor(Color.DKGRAY);
				p.setStrokeWidth(2);
				canvas.drawLine(0, (float) (graphHeight - x * psScale),
						graphWidth, (float) (graphHeight - x * psScale), p);
				p.setColor(Color.WHITE);
				canvas.drawText(x + "", 0, (float) (graphHeight - x * psScale),
						p);
			}
		}

		// draw the Nm axis to graph right
		for (int x = 1; x < maxPower; x++) {
			if (String.valueOf((double) x).contains("0.0")) {
				p.setColor(Color.DKGRAY);
				p.setStrokeWidth(3);
				canvas.drawLine(
						graphWidth - getResources().getDimension(R.dimen.dim30),
						(float) (graphHeight - x * psScale / 2),
						graphWidth,
						(float) (graphHeight - x * psScale / 2),
						p);
				p.setColor(Color.BLUE);
				canvas.drawText(
						x + "",
						graphWidth
								- getResources().getDimension(R.dimen.dim25),
						(float) (graphHeight - x * psScale / 2), p);
			}
			if (String.valueOf((double) x).contains("5.0")) {
				p.setColor(Color.DKGRAY);
				p.setStrokeWidth(2);
				canvas.drawLine(
						graphWidth - getResources().getDimension(R.dimen.dim30),
						(float) (graphHeight - x * psScale / 2),
						graphWidth,
						(float) (graphHeight - x * psScale / 2),
						p);
				p.setColor(Color.BLUE);
				canvas.drawText(
						x + "",
						graphWidth
								- getResources().getDimension(R.dimen.dim25),
						(float) (graphHeight - x * psScale / 2), p);
			}
		}

		p.setColor(Color.BLUE);
		// The ft-lbs label is longer, so it is moved twice as far in from the right edge.
		if (!useFtLbs) {
			String NmText = "[Nm]";
			canvas.drawText(NmText, graphWidth
					- getResources().getDimension(R.dimen.dim25), graphHeight
					- getResources().getDimension(R.dimen.dim5), p);
		} else {
			String NmText = "[ft-lbs]";
			canvas.drawText(NmText, graphWidth
					- getResources().getDimension(R.dimen.dim25) * 2,
					graphHeight
							- getResources().getDimension(R.dimen.dim5), p);
		}
		// Points are plotted at the rpm offset from minRPM; the inner int cast drops the
		// fractional rpm before scaling.
		for (int i = 0; i < curveData.rpmValues.size(); i++) {
			int x = (int) ((int) (Double.parseDouble((String) curveData.rpmValues
					.elementAt(i)) - minRPM) * rpmScale);
			float y = (float) (Double.parseDouble((String) curveData.powerValues
					.elementAt(i)) * psScale);
			// PS times 0.73549 gives kW, and kW times 9549.29658551372 (60000 / 2π) divided by rpm
			// gives Nm; e.g. 100 PS at 5000 rpm is 73.549 kW, about 140.5 Nm.
			float Nmy = (float) ((float) (((Double.parseDouble((String) curveData.powerValues
					.elementAt(i)) * 0.73549) / Double
					.parseDouble((String) curveData.rpmValues.elementAt(i)))
					* 9549.29658551372) * psScale);
			if (useFtLbs) {
				// Same conversion, then multiplied into ft-lbs; 140.5 Nm becomes about 103.6
				// ft-lbs.
				Nmy = (float) ((float) (((Double.parseDouble((String) curveData.powerValues
						.elementAt(i)) * 0.73549 * 0.737562149277) / Double
						.parseDouble((String) curveData.rpmValues.elementAt(i)))
						* 9549.29658551372) * psScale);
			}
			p.setColor(Color.WHITE);
			// Canvas y grows downward, so values are subtracted from graphHeight to draw upward
			// from the bottom.
			canvas.drawPoint(x, graphHeight - y, p);
			p.setColor(Color.BLUE);
			canvas.drawPoint(x, graphHeight - Nmy / 2, p);

		}

		graphView.postInvalidate();

	}

	/**
	 * Makes dirPath the current folder: updates the path label, creates the folder if it is
	 * missing, rebuilds both parallel lists and replaces the list adapter. Only files with the
	 * extension for the current mode are listed.
	 */
	private void loadDirectory(String dirPath) {

		currentPath = dirPath;
		pathView.setText(dirPath);

		displayNames = new ArrayList();
		filePaths = new ArrayList();
		File f;
		File[] files;

		if (loadCurveMode == false) {
			// read .wav files
			f = new File(dirPath);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			files = f.listFiles(new FileExtensionFilter(this, "wav"));

		} else {
			// read .ps files
			f = new File(dirPath);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			files = f.listFiles(new FileExtensionFilter(this, "ps"));

		}
		// A folder that can't be created or listed gives null: it is shown empty, with a message.
		if (files == null) {
			Toast.makeText(this, f.getName() + getResources().getString(R.string.folderCantBeRead),
					Toast.LENGTH_LONG).show();
			files = new File[0];
		}
		// File ordering compares path names, so folders and files are mixed in name order.
		Arrays.sort(files);

		// if this isnt the base dir, add a ".." to move up
		if (!dirPath.equals(wavDirectory) && !dirPath.equals(resultsRoot)) {
			displayNames.add("../");
			filePaths.add(f.getParent());
		}

		// Every branch below adds exactly one display name for the one path added here, which
		// keeps the lists aligned.
		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			filePaths.add(file.getPath());

			if (file.isDirectory()) {
				// add "/"
				displayNames.add(file.getName() + "/");
			} else {
				// add file
				if (loadCurveMode == false) {

					// length() / 1000 is long division, so the kilobytes are already whole and the
					// round changes nothing; dividing by 1000 again gives MB with three decimals,
					// e.g. 2,345,678 bytes gives 2345, shown as 2.345.
					double fileSize = file.length() / 1000;
					fileSize = (int) Math.round(fileSize);
					fileSize = fileSize / 1000;
					boolean isStartMarker = false;
					boolean isEndMarker = false;
					Vector accuracy = new Vector();

					if (twoPaneLayout == false) {

						// The GPS sidecar counts as OK when lines whose first ';' field contains
						// "start" and "stop" were both seen and more than 3 other lines were read;
						// "start" is tested first on each line.
						File gpsFile = new File(gpsDirectory + file.getName()
								+ ".gps");

						if (gpsFile.isFile()) {
							try {
								BufferedReader in = new BufferedReader(
										new FileReader(gpsDirectory
												+ file.getName() + ".gps"));

								String thisLine;

								while ((thisLine = in.readLine()) != null) {
									String[] split = thisLine.split(";");

									if (split[0].contains("start")) {
										isStartMarker = true;
									} else if (split[0].contains("stop")) {
										isEndMarker = true;
									} else {
										accuracy.add("1");
									}

								}
								in.close();

							} catch (IOException e) {
								e.printStackTrace();
							}

							if (isEndMarker == true && isStartMarker == true
									&& accuracy.size() > 3) {
								displayNames.add(file.getName() + " ("
										+ fileSize + " MB GPS INFO OK)");
							} else {
								displayNames.add(file.getName() + " ("
										+ fileSize + " MB NO GPS)");
							}
						} else {
							displayNames.add(file.getName() + " (" + fileSize
									+ " MB)(NO GPS)");
						}
					} else {
						// In the two-pane layout the list shows only the bare name; size and GPS
						// status are shown in the detail pane when the file is tapped.
						File gpsFile = new File(gpsDirectory + file.getName()
								+ ".gps");

						if (gpsFile.isFile()) {
							try {
								BufferedReader in = new BufferedReader(
										new FileReader(gpsDirectory
												+ file.getName() + ".gps"));

								String thisLine;

								while ((thisLine = in.readLine()) != null) {
									String[] split = thisLine.split(";");

									if (split[0].contains("start")) {
										isStartMarker = true;
									} else if (split[0].contains("stop")) {
										isEndMarker = true;
									} else {
										accuracy.add("1");
									}

								}
								in.close();

							} catch (IOException e) {
								e.printStackTrace();
							}

							if (isEndMarker == true && isStartMarker == true
									&& accuracy.size() > 3) {
								displayNames.add(file.getName());
							} else {
								displayNames.add(file.getName());
							}
						} else {
							displayNames.add(file.getName());
						}
					}
				} else {
					// Result files are listed by name only.
					displayNames.add(file.getName());
				}

			}
		}

		// The adapter is built over displayNames, so adding to it also adds to that list.
		adapter = new ArrayAdapter(this, R.layout.row, R.id.rowtext,
				displayNames);

		setListAdapter(adapter);

	}

	/**
	 * Copies srFile to dtFile through a 1 KB buffer, overwriting dtFile. With delete true the
	 * source is removed afterwards, turning the copy into a move; if the copy throws, the delete
	 * is never reached and the source stays.
	 */
	private static void copyFile(String srFile, String dtFile, boolean delete)
			throws IOException {
		File f1 = new File(srFile);
		File f2 = new File(dtFile);

		// For Overwrite the file.
		OutputStream out = new FileOutputStream(f2);
		InputStream in = new FileInputStream(f1);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();

		if (delete == true) {
			new File(srFile).delete();
		}

	}

	/**
	 * Makes every item visible, then hides paste while canPaste is false; the up arrow in the
	 * action bar is enabled on each pass.
	 */
	public final void updateMenuItems() {
		for (int i = 0; i < optionsMenu.size(); i++) {
			MenuItem s = optionsMenu.getItem(i);
			s.setVisible(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if (s.getItemId() == R.id.fileexplorer_paste) {
				if (canPaste == false) {
					s.setVisible(false);
				}
			}

		}
	}

	/**
	 * Depth first: children are removed before their folder, because File.delete fails on a folder
	 * that is not empty.
	 */
	final void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	@Override
	public void onBackPressed() {
		// Back cancels, and the caller receives resultIntent with whatever extras it holds.
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}

	@Override
	public void onClick(View v) {

		// Only the confirm button acts, and only after a row was tapped. onTouch also routes
		// synthetic row events here, but those fail the confirmButton test. The extra key tells
		// the caller which mode produced the path.
		if (selectionMade == true && v == confirmButton) {
			if (loadCurveMode == false) {
				resultIntent.putExtra("ComingFrom", selectedFile
						.getAbsolutePath()
						+ "");
				setResult(RESULT_OK, resultIntent);
				dialogShowing = false;
				finish();
			} else {
				resultIntent.putExtra("loadCurve", selectedFile
						.getAbsolutePath()
						+ "");
				setResult(RESULT_OK, resultIntent);
				dialogShowing = false;
				finish();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The mode, unit and theme extras are read before super.onCreate, since a theme must be
		// set before views are created, and startDirectory must be switched before the first
		// loadDirectory call.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		resultIntent = new Intent();
		Intent i = this.getIntent();
		loadCurveMode = i.getBooleanExtra("loadCurve", false);
		useFtLbs = i.getBooleanExtra("ftlbs", false);
		setTheme(i.getIntExtra("theme", R.style.Sherlock___Theme_Light));
		if (loadCurveMode == true) {
			startDirectory = resultsDirectory;
		}

		super.onCreate(savedInstanceState);
		// 0 is fully transparent; onTouch uses it to clear a row highlight.
		defaultColor = 0;
		lightGrayColor = getResources().getColor(R.color.lightGray);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.olddata);

		statusView = (TextView) findViewById(R.id.status);

		// infoLayout exists only in the two-pane layout, so finding it sets the layout mode and
		// wires the graph and confirm button.
		if (findViewById(R.id.infoLayout) != null) {
			// The detail container view is only present in the two-pane
			// layout
			twoPaneLayout = true;
			graphView = (ImageView) findViewById(R.id.imageView1);
			graphView.setVisibility(View.GONE);
			confirmButton = (Button) findViewById(R.id.button1);
			confirmButton.setOnClickListener(this);
		}

		// Both branches load the start folder the same way; they differ only in the long-click
		// listener attached to the list.
		if (!twoPaneLayout) {
			pathView = (TextView) findViewById(R.id.path);
			currentPath = startDirectory;

			loadDirectory(startDirectory);
			context = this;

			getListView().setLongClickable(true);
			getListView().setOnItemLongClickListener(
					new FileLongClickListener(this));

		} else {
			pathView = (TextView) findViewById(R.id.path);
			currentPath = startDirectory;

			loadDirectory(startDirectory);
			context = this;

			getListView().setLongClickable(true);
			getListView().setOnItemLongClickListener(
					new PanelLongClickListener(this));

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Stored before updateMenuItems, which reads optionsMenu.
		this.optionsMenu = menu;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.filexplorer, menu);
		updateMenuItems();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with RESULT_CANCELED on the first Home key event, ignoring key repeats.
		if ((keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// simulated touch events to highlight the clicked row
		selectionMade = true;
		// The previous row gets a synthetic ACTION_DOWN with device id 50, which onTouch turns
		// into a transparent background; the tapped row then gets device id 40 and turns cyan.
		// ACTION_DOWN never triggers onClick.
		if (lastTouchedView != null) {
			onTouch(lastTouchedView, MotionEvent.obtain(100, 100,
					MotionEvent.ACTION_DOWN, 0, 0, 0, 0, 0, 0, 0, 50, 0));
		}

		lastTouchedView = v;
		onTouch(v, MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 0, 0,
				0, 0, 0, 0, 0, 40, 0));

		// A tap while ignoreClick is set is used only to reset the flag.
		if (ignoreClick == false) {
			if (!twoPaneLayout) {
				Resources res = getResources();
				// Single pane: a readable folder is opened in place, an unreadable one raises an
				// alert, and a file opens a confirmation dialog whose text depends on the mode.
				File f = new File((String) filePaths.get(position));
				if (f.isDirectory()) {

					if (f.canRead()) {
						loadDirectory((String) filePaths.get(position));

					} else {

						dialogShowing = true;
						dialog = new AlertDialog.Builder(this)
								.setIcon(getResources().getDrawable(
										R.drawable.sipalert))
								.setTitle(
										f.getName()
												+ res.getString(R.string.folderCantBeRead))
								.setPositiveButton("OK",
										new FolderErrorListener(this)).show();

					}

				} else {

					// ask whether the selected file should be loaded
					String msg;

					if (loadCurveMode) {
						msg = getResources().getString(R.string.loadAlert1b);
					} else {
						msg = getResources().getString(R.string.loadAlert1);
					}

					dialogShowing = true;
					loadDialog = new LoadConfirmDialog(this, this);

					loadDialog.prepare(msg, f.getAbsolutePath(), f);
					loadDialog.show();
				}
			} else {
				Resources res = getResources();
				File f = new File((String) filePaths.get(position));
				// Set before the folder test, so after tapping a folder or "../" the confirm
				// button returns that folder's path.
				selectedFile = f;

				if (f.isDirectory()) {

					if (f.canRead()) {
						loadDirectory((String) filePaths.get(position));

					} else {

						dialogShowing = true;
						dialog = new AlertDialog.Builder(this)
								.setIcon(getResources().getDrawable(
										R.drawable.sipalert))
								.setTitle(
										f.getName()
												+ res.getString(R.string.folderCantBeRead))
								.setPositiveButton("OK",
										new PanelFolderErrorListener(this))
								.show();

					}

				} else {
					if (loadCurveMode) {
						graphView.setVisibility(View.VISIBLE);
						try {
							// On the first curve selection curveData is still null; the empty
							// catch absorbs that, and a fresh CurveData3 replaces the old one
							// either way.
							curveData.powerValues.clear();
							curveData.rpmValues.clear();
							curveData.torqueValues.clear();
						} catch (Throwable e) {
						}
						curveData = new CurveData3();
						try {
							File file = new File(
									(String) filePaths.get(position));
							BufferedReader in = new BufferedReader(
									new FileReader(file));
							curveData.filePath = (String) filePaths.get(position);

							// Header lines of the form "key:value" are matched by substring; any
							// other line is read as "rpm;power". The loop tracks peak power with
							// its rpm and the lowest and highest rpm, e.g. "3000;50", "5000;80",
							// "6000;75" give 80 PS @ 5000, minRpm 3000 and maxRpm2 6000.
							String thisLine;
							double maxPs = 0;
							int maxRpm = 0;
							int maxRpm2 = 0;
							// Starts far above any real rpm so the first data line replaces it.
							int minRpm = 100000000;

							while ((thisLine = in.readLine()) != null) {
								if (thisLine.contains("temperature")) {
									String[] split = thisLine.split(":");
									curveData.temperature = split[1];
								} else if (thisLine.contains("speed")) {
									String[] split = thisLine.split(":");
									curveData.speed = split[1];
								} else if (thisLine.contains("weight")) {
									String[] split = thisLine.split(":");
									curveData.weight = split[1];
								} else if (thisLine.contains("pressure")) {
									String[] split = thisLine.split(":");
									curveData.airPressure = split[1];
								} else if (thisLine.contains("cwvalue")) {
									String[] split = thisLine.split(":");
									curveData.cwValue = split[1];
								} else if (thisLine.contains("area")) {
									String[] split = thisLine.split(":");
									curveData.area = split[1];
								} else if (thisLine.contains("gear:")) {
									String[] split = thisLine.split(":");
									curveData.mode = split[1];
								} else if (thisLine.contains("gearratio:")) {
									String[] split = thisLine.split(":");
									curveData.gearing = split[1];
								} else {
									String[] split = thisLine.split(";");
									curveData.rpmValues.add(split[0]);
									curveData.powerValues.add(split[1]);
									// A number that fails to parse, or a line with no ';', throws
									// here and lands in the Throwable catch below.
									double y = Double.parseDouble(split[1]);
									double x = Double.parseDouble(split[0]);

									if (y > maxPs) {
										maxRpm = (int) x;
										maxPs = y;
									}
									if (x > maxRpm2) {
										maxRpm2 = (int) x;
									}
									if (x < minRpm) {
										minRpm = (int) x;
									}
								}
							}

							TextView titleText = (TextView) findViewById(R.id.title);
							TextView detailText = (TextView) findViewById(R.id.detail);

							java.util.Date date = new java.util.Date(
									file.lastModified());
							DateFormat formatter = SimpleDateFormat
									.getDateTimeInstance(
											SimpleDateFormat.LONG,
											SimpleDateFormat.MEDIUM,
											Locale.getDefault());
							String formattedDate = formatter.format(date);

							titleText.setText(file.getName()
									+ "\n"
									+ formattedDate);
							// Rounds to two decimals, e.g. 80.456 becomes 8046 / 100.0 = 80.46.
							detailText.setText(Math.round(maxPs * 100) / 100.0
									+ " PS @ " + maxRpm + " "
									+ getResources().getString(R.string.rpm));

							in.close();

							drawCurveGraph(maxPs, minRpm, maxRpm2);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Throwable e){
							e.printStackTrace();
							TextView titleText = (TextView) findViewById(R.id.title);
							TextView detailText = (TextView) findViewById(R.id.detail);

							
							titleText.setText(curveData.filePath);
							detailText
									.setText("You either tried to load a wav file or the result file is corrupted, try another!");
						}
					} else {
						// The message starts as a success text. Each failed check replaces it and
						// throws WavFileException, skipping the GPS and size lines; the catch
						// keeps that message, while an IOException replaces it with the exception
						// text.
						File file = new File((String) filePaths.get(position));
						String message = null;
						try {
							message = "Everything seems to be ok, load this file.";
							WavFile reader = WavFile.openWavFile(file);

							// Checks run in order: compression code at most 2, one channel, then
							// exactly 44100 Hz.
							if (reader.compressionCode > 2) {
								message = "Only WAV Files with Compression Code <= 2 are supported. Use e.g. Audacity to convert.";
								throw new WavFileException(
										"Only WAV Files with Compression Code <= 2 are supported. Use e.g. Audacity to convert.");
							}

							if (reader.getNumChannels() == 1) {

								if ((int) reader.getSampleRate() == 44100) {

									boolean isStartMarker = false;
									boolean isEndMarker = false;

									File gpsFile = new File(gpsDirectory
											+ file.getName()
											+ ".gps");

									Vector accuracy = new Vector();

									if (gpsFile.isFile()) {
										try {
											BufferedReader in = new BufferedReader(
													new FileReader(
															gpsDirectory
																	+ file.getName()
																	+ ".gps"));

											String thisLine;

											while ((thisLine = in.readLine()) != null) {
												String[] split = thisLine
														.split(";");

												if (split[0].contains("start")) {
													isStartMarker = true;
												} else if (split[0]
														.contains("stop")) {
													isEndMarker = true;
												} else {
													accuracy.add("1");
												}

											}
											in.close();

										} catch (IOException e) {
											e.printStackTrace();
										}

										if (isEndMarker == true
												&& isStartMarker == true
												&& accuracy.size() > 3) {
											message += "\nGPS INFO OK";
										} else {
											message += "\nNO GPS";
										}
									} else {
										message += "\nNO GPS";
									}

								} else {
									message = "Only WAV Files recorded with 44100Hz are supported. Use e.g. Audacity to convert.";
									throw new WavFileException(
											"Only WAV Files recorded with 44100Hz are supported. Use e.g. Audacity to convert.");
								}
							} else {
								message = "Only WAV Files recorded in MONO are supported. Use e.g. Audacity to convert.";
								throw new WavFileException(
										"Only WAV Files recorded in MONO are supported. Use e.g. Audacity to convert.");
							}

							// Same KB-then-MB rounding as the list labels.
							double fileSize = new File(
									(String) filePaths.get(position)).length() / 1000;
							fileSize = (int) Math.round(fileSize);
							fileSize = fileSize / 1000;
							message += "\n" + fileSize + " MB";

						} catch (IOException e) {
							e.printStackTrace();
							message = "" + e;
						} catch (WavFileException e) {

							e.printStackTrace();
						}
						// The title shows the file name above its modification time, with a long
						// date and medium time in the default locale.
						TextView titleText = (TextView) findViewById(R.id.title);
						TextView detailText = (TextView) findViewById(R.id.detail);

						java.util.Date date = new java.util.Date(
								file.lastModified());
						DateFormat formatter = SimpleDateFormat
								.getDateTimeInstance(SimpleDateFormat.LONG,
										SimpleDateFormat.MEDIUM,
										Locale.getDefault());
						String formattedDate = formatter.format(date);

						titleText.setText(file.getName() + "\n"
								+ formattedDate);
						detailText.setText(message);
					}
				}

			}
		} else {
			ignoreClick = false;
		}
	}

	@Override
	public boolean onLongClick(View arg0) {
		if (lastTouchedView != null) {
			onTouch(lastTouchedView, MotionEvent.obtain(100, 100,
					MotionEvent.ACTION_DOWN, 0, 0, 0, 0, 0, 0, 0, 50, 0));
		}

		lastTouchedView = arg0;
		onTouch(arg0, MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 0,
				0, 0, 0, 0, 0, 0, 40, 0));
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.fileexplorer_newfolder:

			// context is assigned in onCreate, so this dialog depends on onCreate having run.
			NewFolderDialog dialog = new NewFolderDialog(this, context);
			dialog.prepare();
			dialog.show();

			break;

		case R.id.fileexplorer_paste:

			// The target keeps the source's name inside the current folder; if that name already
			// exists, nothing happens and the paste item stays available.
			File pasteTargetFile = new File(copiedPath);
			File targetFile = new File(currentPath + "/"
					+ pasteTargetFile.getName());

			if (targetFile.exists() || targetFile.isDirectory()) {
				// target already exists, nothing is pasted
			} else {
				canPaste = false;
				statusView.setText("");
				try {
					copyFile(copiedPath, targetFile.getAbsolutePath(),
							moveMode);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// getPosition returns the first row equal to the new name, which is the row just
				// appended unless an identical label is already listed, so the path is inserted at
				// the matching index.
				adapter.add(targetFile.getName());
				filePaths.add(adapter.getPosition(targetFile.getName()),
						targetFile.getAbsolutePath());
				adapter.notifyDataSetChanged();
				moveMode = false;
			}

			break;
		
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}

		// Runs after every item so the paste entry reflects the updated canPaste.
		updateMenuItems();
		return true;
	}

	boolean flagOne = false;
	boolean flagTwo = false;
	/**
	 * When true, a paste passes delete=true to copyFile so the source is removed; it is reset
	 * after each paste.
	 */
	boolean moveMode = false;

	/**
	 * UP, CANCEL and OUTSIDE clear the highlight and DOWN sets it to cyan; device id 40 then
	 * forces cyan and id 50 forces transparent, overriding the action. UP or OUTSIDE with those
	 * ids also call onClick, which ignores any view but the confirm button. The event is always
	 * consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(defaultColor);
			if (event.getDeviceId() == 40 || event.getDeviceId() == 50) {
				onClick(v);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(defaultColor);
		}
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			v.setBackgroundColor(defaultColor);
			if (event.getDeviceId() == 40 || event.getDeviceId() == 50) {
				onClick(v);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.CYAN);
		}
		if (event.getDeviceId() == 40) {
			v.setBackgroundColor(Color.CYAN);
		}
		if (event.getDeviceId() == 50) {
			v.setBackgroundColor(0x00000000);
		}

		return true;

	}

	@Override
	public void onUserLeaveHint() {
		if (!dialogShowing) {
			resultIntent.putExtra("ComingFrom", "homepressed");
			setResult(RESULT_CANCELED, resultIntent);
			finish();
		}
	}

}
