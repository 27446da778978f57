/*
 * Name-entry dialog for saving. Its content is built by showSaveDialog rather than the
 * constructor, so showSaveDialog must run before show. It stores the autocomplete field on owner
 * and offers the keys saved in the name_icons_list preferences as suggestions. The mode string
 * picks what confirm does: "save" calls owner.chooseResultName, "wav" clears owner.gearTags and
 * calls saveWav, and cancel only closes the dialog.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.util.Map;

public final class SaveDialog extends Dialog implements TextWatcher, View.OnTouchListener{
	
	final SIPhorsepowerdynofree owner;
	String mode;
	Context context;
	ImageButton confirmButton;
	ImageButton cancelButton;

	public SaveDialog(SIPhorsepowerdynofree dyno, Context context){
		super(context);
		owner = dyno;
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}

	private void handleButtonClick(final View v){
		// Either button dismisses the dialog first; then the confirm action runs, and the keyboard
		// is hidden using the touched view's window token.
		dismiss();
		if(v == confirmButton){
			if(mode == "save")
				owner.chooseResultName();
			if(mode == "wav"){
				owner.gearTags.clear();
				SIPhorsepowerdynofree.saveWav(owner);
			}
		}
		InputMethodManager imm = (InputMethodManager)owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public final void showSaveDialog(String msg, String inputMethod) {
		mode = inputMethod;
		setContentView(R.layout.saving);
		setCancelable(true);
		ScrollingTextView scrollView = (ScrollingTextView) findViewById(R.id.svSaving);
		scrollView.setText(msg);
		scrollView.setMarqueeRepeatLimit(-1);
		scrollView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		scrollView.setSingleLine(true);
		owner.autoCompleteField = (InstantAutoComplete) findViewById(R.id.autocom);
		// In wav mode the field gets the hintSaveTrimmed hint in place of the layout's own hint.
		if(inputMethod == "wav")
			owner.autoCompleteField.setHint(owner.getResources().getString(R.string.hintSaveTrimmed));
		SharedPreferences sharedPref = context.getSharedPreferences("name_icons_list", Context.MODE_PRIVATE);
		Map<String,?> keys = sharedPref.getAll();
		// The suggestions are the preference keys only, in the map's iteration order; an empty
		// store gives no suggestions.
		String[] autoCompletEntries = new String[keys.size()];
		int ind = 0;
		for(String key: keys.keySet()) {
			autoCompletEntries[ind] = key;
			ind ++;
		}
		owner.autoCompleteField.addTextChangedListener(this);
        ArrayAdapter<String> aAdapter = new ArrayAdapter<String> (context, android.R.layout.simple_dropdown_item_1line, autoCompletEntries);
        owner.autoCompleteField.setAdapter(aAdapter);
		confirmButton = (ImageButton) findViewById(R.id.ImageButton01);
		confirmButton.setOnTouchListener(this);
		// Both buttons take the current gear color, which onTouch restores after the pressed
		// highlight.
		confirmButton.setBackgroundColor(owner.currentGear);
		cancelButton = (ImageButton) findViewById(R.id.ImageButton02);
		cancelButton.setOnTouchListener(this);
		cancelButton.setBackgroundColor(owner.currentGear);
	}

	@Override
	public final void afterTextChanged(Editable arg0) {	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,int count) {}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Up or outside touches run handleButtonClick for confirm or cancel; returning true
		// consumes every event.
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
