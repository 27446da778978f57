/*
 * Popup that edits display options by writing straight into fields of the owning activity. The
 * snap control sets owner.smoothed to the inverse of its state and gates the snap-area control,
 * which sets owner.showAll. The filter-length control sets owner.autoGrid, and the seek bar, which
 * sets owner.gridStep between 15 and 30, is disabled while autoGrid is on. Three layouts act as
 * buttons through onTouch, which forwards to onClick for undo, the heatmap range dialog or info.
 * Option changes and finished drags call owner.showSaveButton.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pledlstefan.siphorsepowerdynofree.R;

public final class EditDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener{

	final SIPhorsepowerdynofree owner;
	Context context;
	LinearLayout undoLayout;
	LinearLayout maxMinLayout;
	LinearLayout infoLayout;
	
	SeekBar filterSeekBar;
	TextView filterLengthText;
	
	@SuppressLint("NewApi")
	public EditDialog(SIPhorsepowerdynofree dyno, Context context){
		super(context);
		owner = dyno;
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		setContentView(R.layout.editpop);
		setCancelable(true);
		undoLayout = (LinearLayout) findViewById(R.id.undoEdit);
		maxMinLayout = (LinearLayout) findViewById(R.id.maxMin);
		infoLayout = (LinearLayout) findViewById(R.id.info);
		
		filterSeekBar = (SeekBar) findViewById(R.id.filterLength);
		filterLengthText = (TextView) findViewById(R.id.filterLengthText);
		
		undoLayout.setOnTouchListener(this);
		infoLayout.setOnTouchListener(this);
		maxMinLayout.setOnTouchListener(this);
		filterSeekBar.setOnSeekBarChangeListener(this);

		// Switch exists from API 11; older devices get CheckBox widgets from the same view ids, so
		// on each path the fields of the other widget type stay null.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			//Version API 11 Honeycomb and higher...
			snapAreaSwitch = (Switch) findViewById(R.id.changeSnapArea);
			snapAreaSwitch.setOnCheckedChangeListener(this);
			// The listener is registered before setChecked, so onCheckedChanged runs here whenever
			// the stored value differs from the layout's initial state.
			snapAreaSwitch.setChecked(owner.showAll);
			filterLengthSwitch = (Switch) findViewById(R.id.filterLengthButton);
			filterLengthSwitch.setChecked(owner.autoGrid);
			filterLengthSwitch.setOnCheckedChangeListener(this);
			snapSwitch = (Switch) findViewById(R.id.snap);
			snapSwitch.setOnCheckedChangeListener(this);
			// Snap on means not smoothed, and while smoothed the snap-area switch is disabled.
			if(owner.smoothed){
				snapSwitch.setChecked(false);
				snapAreaSwitch.setEnabled(false);
			}else{
				snapSwitch.setChecked(true);
				snapAreaSwitch.setEnabled(true);
			}
		}else{
			//pre 3.0 API
			snapAreaCheckBox = (CheckBox) findViewById(R.id.changeSnapArea);
			snapAreaCheckBox.setOnCheckedChangeListener(this);
			snapAreaCheckBox.setChecked(owner.showAll);
			filterLengthCheckBox = (CheckBox) findViewById(R.id.filterLengthButton);
			filterLengthCheckBox.setChecked(owner.autoGrid);
			filterLengthCheckBox.setOnCheckedChangeListener(this);
			filterLengthCheckBox = (CheckBox) findViewById(R.id.filterLengthButton);
			filterLengthCheckBox.setChecked(owner.autoGrid);
			filterLengthCheckBox.setOnCheckedChangeListener(this);
			snapCheckBox = (CheckBox) findViewById(R.id.snap);
			snapCheckBox.setOnCheckedChangeListener(this);
			// Unlike the switch branch, this branch also writes owner.showAll from the snap state.
			if(owner.smoothed){
				snapCheckBox.setChecked(false);
				snapAreaCheckBox.setEnabled(false);
				owner.showAll = false;
			}else{
				snapCheckBox.setChecked(true);
				snapAreaCheckBox.setEnabled(true);
				owner.showAll=true;
			}
		}
		if(owner.autoGrid)
			filterSeekBar.setEnabled(false);
		else
			filterSeekBar.setEnabled(true);
		filterLengthText.setText(owner.getResources().getString(R.string.filterLength) + " = " + owner.gridStep);
		// setProgress triggers onProgressChanged, which writes gridStep back from the progress, so
		// the rounding up keeps gridStep unchanged: gridStep 22 gives ceil(46.67) = 47, and 47
		// maps back to 22.05, cut to 22, whereas 46 would give 21.
		filterSeekBar.setProgress(getFilterProgress());
	}

	/** The inverse of progressToFilterLength, rounded up so that it gives the same length back. */
	private int getFilterProgress() {
		return (int) Math.ceil((owner.gridStep - 15.0) / 15.0 * 100);
	}

	/**
	 * Maps progress 0..100 linearly onto lengths 15..30 and drops the fraction: 50 gives 22.5,
	 * returned as 22.
	 */
	private static int progressToFilterLength(final int progress) {
		return (int) ((progress/100.0) * 15 + 15);
	}
	
	public Switch snapAreaSwitch;
	public CheckBox snapAreaCheckBox;
	public Switch snapSwitch;
	public CheckBox snapCheckBox;
	public Switch filterLengthSwitch;
	public CheckBox filterLengthCheckBox;
	
	@Override
	@SuppressLint("NewApi")
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both widget families are compared, because on any one device only one set is non-null.
		if((buttonView==snapAreaSwitch))
			owner.showAll = isChecked;	
		if((buttonView==snapAreaCheckBox))
			owner.showAll = isChecked;
		// Turning snap off sets smoothed, disables the snap-area control and forces showAll off;
		// turning it on only sets smoothed false and re-enables the control.
		if(buttonView==snapSwitch){
			if(isChecked){
				owner.smoothed = false;
				snapAreaSwitch.setEnabled(true);
			}else{
				owner.smoothed = true;
				snapAreaSwitch.setEnabled(false);
				owner.showAll = isChecked;
			}
		}		
		if(buttonView==snapCheckBox){
			if(isChecked){
				owner.smoothed = false;
				snapAreaCheckBox.setEnabled(true);
			}else{
				owner.smoothed = true;
				snapAreaCheckBox.setEnabled(false);
				owner.showAll = isChecked;
			}
		}		
		if(buttonView==filterLengthSwitch)
			owner.autoGrid = isChecked;	
		if(buttonView==filterLengthCheckBox)
			owner.autoGrid = isChecked;			
		// Whatever changed, the seek bar's enabled state and position are resynced to autoGrid and
		// gridStep, and the save button is offered.
		if(owner.autoGrid)
			filterSeekBar.setEnabled(false);
		else
			filterSeekBar.setEnabled(true);
		filterSeekBar.setProgress(getFilterProgress());			
		owner.showSaveButton();		
	}
	
	@Override
	public final void onClick(final View v) {
		// Undo shows a non-cancelable progress dialog, clears the rows, flags a redraw, restarts
		// the Fourier step and marks the result uncalibrated.
		if(v == undoLayout){
			owner.progressDialog = new ProgressDialog(owner.appContext);
			owner.progressDialog.setCancelable(false);
			owner.progressDialog.show();
			owner.progressDialog.setContentView(R.layout.customprogressdialog);
			owner.progressDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			TextView tv1 = (TextView)owner.progressDialog.findViewById(R.id.message); 
			String text1 = owner.getResources().getString(R.string.transforming);
			tv1.setText(text1);
			owner.firstRun2 = false;
			owner.dataRows.clear();
			owner.needsRedraw2 = true;
			owner.startFourier();
			owner.calibrated = false;
		}
		if(v == maxMinLayout){
			HeatmapRangeDialog hMPop = new HeatmapRangeDialog(owner, context);
			hMPop.show();
		}
		// The popup closes on every click before the info dialog opens.
		dismiss();
		if(v == infoLayout){
			ActionDialog act = new ActionDialog(owner, context);
			act.showOneButtonMessage("Info", owner.getResources().getString(R.string.infoText));
			act.show();	
		}
		InputMethodManager imm = (InputMethodManager)owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Down highlights the layout; up or outside restores the gear color and acts; cancel only
		// restores the color. No click listener is set here, so onClick is reached only through
		// this method, which returns true to consume each event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
			v.setBackgroundColor(0xff00ffff);
		if (event.getAction() == MotionEvent.ACTION_UP){
			v.setBackgroundColor(owner.currentGear);
			onClick(v);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL)
		    v.setBackgroundColor(owner.currentGear);
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
		    v.setBackgroundColor(owner.currentGear);
		    onClick(v);
		}
		return true;
	}


	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// While dragging, the label shows only the number without the constructor's prefix;
		// gridStep changes at once, and onStopTrackingTouch offers saving.
		filterLengthText.setText(progressToFilterLength(progress) + "");
		owner.gridStep = progressToFilterLength(progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		owner.showSaveButton();
	}
}
