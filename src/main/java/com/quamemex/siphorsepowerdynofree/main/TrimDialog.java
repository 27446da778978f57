/*
 * Popup of actions on the recording in the trim screen, each working through fields of the owning
 * activity. Play starts owner.playTask on a new thread only while owner.playClosed is false, and
 * sets it true; the other actions, apart from info, set it false. Trim records the current range
 * as a TrimRange in owner.gearTags and then narrows the range to the marks. Delete asks for
 * confirmation through an ActionDialog, save opens a full-screen SaveDialog in wav mode, and info
 * shows help text.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pledlstefan.siphorsepowerdynofree.R;

public final class TrimDialog extends Dialog implements View.OnTouchListener{
	
	final SIPhorsepowerdynofree owner;
	Context context;
    LinearLayout playLayout;
    LinearLayout stopLayout;
    LinearLayout trimLayout;
    LinearLayout deleteLayout;
    LinearLayout saveLayout;
    LinearLayout infoLayout;
    
	public TrimDialog(SIPhorsepowerdynofree dyno, Context context) {
		super(context);
		owner = dyno;
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		setContentView(R.layout.trimpop);
		setCancelable(true);
	    playLayout = (LinearLayout) findViewById(R.id.play);
	    stopLayout = (LinearLayout) findViewById(R.id.stop);
	    trimLayout = (LinearLayout) findViewById(R.id.trim);
	    deleteLayout = (LinearLayout) findViewById(R.id.delete);
	    saveLayout = (LinearLayout) findViewById(R.id.save);
	    infoLayout = (LinearLayout) findViewById(R.id.info);
	    playLayout.setOnTouchListener(this);
	    stopLayout.setOnTouchListener(this);
	    saveLayout.setOnTouchListener(this);
	    trimLayout.setOnTouchListener(this);
	    deleteLayout.setOnTouchListener(this);
	    infoLayout.setOnTouchListener(this);
	}

	private void handleButtonClick(final View v){
		// Every action closes this popup first, and at the end the keyboard is hidden using the
		// touched view's token.
		dismiss();
		if(v==playLayout){
			if(!owner.playClosed){
				owner.playClosed=true;
				Thread loadWavThread = new Thread(owner.playTask);
				loadWavThread.start();
			}			
		}
		if(v==stopLayout){
			owner.playClosed=false;
			owner.drawTrimGraph();
		}
		if(v==trimLayout){
			// The range before narrowing is recorded, with its marks, in owner.gearTags.
			TrimRange gt = new TrimRange(owner);
			gt.startSample = owner.rangeStart;
			gt.endSample = owner.endIndex;
			gt.startOffset = owner.markStart;
			gt.endOffset = owner.markEnd;
			owner.gearTags.add(gt);
			owner.playClosed = false;
			owner.firstRun2 = false;
			// Marks are offsets from rangeStart, so the old start is kept in tmp before it is
			// overwritten. Example: rangeStart 1000, endIndex 5000 and marks 400 and 3600 give a
			// new range of 1400 to 4600, and the span of 3200 puts the new marks at 320 and 2880,
			// at 10% and 90%.
			int tmp = owner.rangeStart;
			owner.rangeStart = owner.markStart + owner.rangeStart;
			owner.endIndex = tmp + owner.markEnd;
			int range = owner.markEnd-owner.markStart;
			owner.markStart = (int) (range*0.1);
			owner.markEnd = (int) (range*0.9);
			owner.drawTrimGraph();
			owner.updateMenu();
		}
		if(v==deleteLayout){
			owner.playClosed=false;
			final ActionDialog popup = new ActionDialog(owner, context);
			// The confirmation text names owner.wavFilePath, and the "delete" string is passed on
			// to ActionDialog.
			popup.showTwoButtonMessage(owner.getResources().getString(R.string.deleteRecord), 
					owner.getResources().getString(R.string.willBeDeleted)+"\n"+owner.wavFilePath,
					owner.getResources().getString(R.string.deleteNow), "delete");
			popup.show();
		}
		if(v==saveLayout){
			owner.playClosed=false;
			//save curve
			if(!(owner.copyAssets)){
				Toast.makeText(owner, owner.getResources().getString(R.string.sdNotWritable), Toast.LENGTH_SHORT).show();
			}else{
				final SaveDialog popup = new SaveDialog(owner, context);
				popup.showSaveDialog(owner.getResources().getString(R.string.saveCurve), "wav");
				// The window attributes are copied, set to full screen and match-parent size, and
				// applied once the dialog is showing.
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				layoutParams.copyFrom(popup.getWindow().getAttributes());
				layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				popup.show();
				popup.getWindow().setAttributes(layoutParams);
			}
		}
		if(v==infoLayout){
			ActionDialog act = new ActionDialog(owner, context);
			act.showOneButtonMessage("Info", owner.getResources().getString(R.string.infoTextFirst));
			act.show();	
		}
		InputMethodManager imm = (InputMethodManager)owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Down highlights the layout; up or outside restores the gear color and runs the action;
		// cancel only restores the color.
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
			v.setBackgroundColor(0xff00ffff);
		if (event.getAction() == MotionEvent.ACTION_UP){
			v.setBackgroundColor(owner.currentGear);
			handleButtonClick(v);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL)
		    v.setBackgroundColor(owner.currentGear);
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
		    v.setBackgroundColor(owner.currentGear);
		    handleButtonClick(v);
		}			
		return true;
	}
}
