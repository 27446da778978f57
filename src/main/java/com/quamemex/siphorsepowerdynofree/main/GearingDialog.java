/*
 * Builds a dialog for choosing or typing gearing values: tire, primary and secondary ratios,
 * either picked in spinners filled from preset lists or typed into decimal fields. The constructor
 * creates every widget once and stores them as fields of the shared NewSettingsActivity, then
 * buildContent lays them out. GearingDialogClickListener calls buildContent again on each radio
 * click, which empties and refills every container according to the radios' current checked state.
 * Because the views outlive each rebuild, they keep their text and checks, and the spinner
 * listeners and calculateGearing read the same activity fields. The accept and dismiss buttons are
 * driven by onTouch, which closes the dialog and, for accept only, starts the calculation.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pledlstefan.siphorsepowerdynofree.R;

public final class GearingDialog extends Dialog implements View.OnTouchListener {
    /**
     * Activity whose fields hold every widget of this dialog; the spinner listeners and
     * calculateGearing read the same fields.
     */
    final NewSettingsActivity settingsActivity;
    ImageButton acceptButton,dismissButton;
    /**
     * Resting color that the buttons and alert text return to after the press highlight; the
     * constructor sets it to transparent.
     */
    int backgroundColor;
    String label = "";
    /**
     * The left column holds the hint, tire and ratio spinners; the right column holds the typed
     * tire, primary and secondary fields.
     */
    LinearLayout primaryColumn,secondaryColumn;
    /**
     * Caller's context, used to create every widget and passed back into buildContent by the click
     * listener.
     */
    Context context;
    Display display;
    int displayHeight,displayWidth;

    public GearingDialog(NewSettingsActivity settingsactivity, Context topActivity)
    {
        // Styled with cust_dialog over topActivity; settingsactivity is kept separately as the
        // owner of the shared widgets.
        super(topActivity, R.style.cust_dialog);
        settingsActivity = settingsactivity;

        this.getWindow().setSoftInputMode(3);

        // A touch outside the dialog cancels it, and setCancelable below lets back cancel it too.
        this.setCanceledOnTouchOutside(true);
        // display comes from the settings activity's window manager; buildContent reads its width
        // and height again on each build.
        display = settingsActivity.getWindowManager().getDefaultDisplay();
        context = topActivity;

        // The layout must be set before any findViewById below, which otherwise finds nothing, so
        // the casts and calls that follow fail.
        this.setContentView(R.layout.dialog);
        this.setTitle(settingsActivity.getResources().getString(R.string.calcGearing));
        this.setCancelable(true);

        backgroundColor = Color.TRANSPARENT;

        // statusText scrolls as a single-line marquee; a repeat limit of -1 repeats it without
        // end.
        settingsActivity.statusText = new TextView(settingsActivity.context);
        settingsActivity.statusText.setMarqueeRepeatLimit(-1);
        settingsActivity.statusText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        settingsActivity.statusText.setSingleLine(true);

        // The layout must declare alertText1 as a ScrollingTextView, or this cast throws.
        ScrollingTextView alertText = (ScrollingTextView) findViewById(R.id.alertText1);
        alertText.setBackgroundColor(backgroundColor);

        // Both buttons are driven by onTouch, which returns true, so press and release are handled
        // there.
        acceptButton = (ImageButton) this.findViewById(R.id.acceptGearing);
        acceptButton.setOnTouchListener(this);
        acceptButton.setBackgroundColor(backgroundColor);
        dismissButton = (ImageButton) this.findViewById(R.id.dismissGearing);
        dismissButton.setOnTouchListener(this);
        dismissButton.setBackgroundColor(backgroundColor);

        //get dimensions of screen
        displayHeight = display.getHeight();
        displayWidth = display.getHeight();

        // The scroll view from the layout is the single container that buildContent fills.
        settingsActivity.contentScroll = (ScrollView) findViewById(R.id.DialogScrollView);

        // define all popup elements
        settingsActivity.spinnerRow = new LinearLayout(
                context);
        settingsActivity.titleRow = new LinearLayout(
                context);
        settingsActivity.locationRow = new LinearLayout(
                context);
        primaryColumn = new LinearLayout(
                context);
        settingsActivity.headerRow = new LinearLayout(
                context);
        settingsActivity.bottomRow = new LinearLayout(
                context);
        settingsActivity.footerRow = new LinearLayout(
                context);

        // The activity's hintText is created here, while buildContent shows a local TextView of
        // the same name.
        settingsActivity.hintText = new TextView(context);
        // Each typed field takes digits and a decimal point on a single line, set through the raw
        // input type.
        settingsActivity.ratioEdit = new EditText(context);
        settingsActivity.ratioEdit.setSingleLine(true);
        settingsActivity.ratioEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        settingsActivity.gearingEdit = new EditText(context);
        settingsActivity.gearingEdit.setSingleLine(true);
        settingsActivity.gearingEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        settingsActivity.gearLabel = new TextView(context);
        settingsActivity.typeSpinner = new Spinner(context);
        settingsActivity.unitSpinner = new Spinner(context);
        settingsActivity.gearSpinner = new Spinner(context);

        // Radios are created once per dialog, so their checked state survives each rebuild and
        // buildContent can branch on it; a new dialog starts with all of them unchecked.
        settingsActivity.secondaryRadio = new RadioButton(context);
        settingsActivity.primaryRadio = new RadioButton(context);
        settingsActivity.tertiaryRadio = new RadioButton(context);
        settingsActivity.quaternaryRadio = new RadioButton(context);
        settingsActivity.ratioRadio = new RadioButton(context);
        settingsActivity.speedRadio = new RadioButton(context);
        settingsActivity.altRadio = new RadioButton(context);

        settingsActivity.tireEdit = new EditText(context);
        settingsActivity.tireEdit.setSingleLine(true);
        settingsActivity.tireEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // correctionGroup, unitGroup and calcGroup each make their radios mutually exclusive once
        // buildContent adds them.
        settingsActivity.correctionGroup = new RadioGroup(context);
        settingsActivity.unitGroup = new RadioGroup(context);
        settingsActivity.calcGroup = new RadioGroup(context);
        settingsActivity.tireRow = new LinearLayout(context);
        settingsActivity.gearingRow = new LinearLayout(context);
        settingsActivity.gearingLabel = new TextView(context);
        settingsActivity.ratioLabel = new TextView(context);
        settingsActivity.calcRow = new LinearLayout(context);
        settingsActivity.tireLabel = new TextView(context);
        settingsActivity.popupLayout = new LinearLayout(
                context);
        settingsActivity.headerRow = new LinearLayout(
                context);

        secondaryColumn = new LinearLayout(
                context);

        // The first build runs here, so the dialog is complete before show is called.
        buildContent(context);
    }

    /**
     * Hides the keyboard through the touched view's window token while the dialog still has its
     * window, then closes the dialog. Only the accept button then triggers calculateGearing, which
     * still finds the values in the reused views.
     */
    private void dismissAndHideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) settingsActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        this.dismiss();
        if (v == acceptButton) {
            settingsActivity.calculateGearing();
        }
    }
	
	
	/**
	 * Lays out the dialog from the radios' current checked state and may run many times on the
	 * same views. Every container is emptied before it is filled, since adding a view that still
	 * has a parent throws. It also picks the adapter lists, checks default radios when none is
	 * chosen and reattaches the spinner listeners.
	 */
	final void buildContent(Context context) {

        // primaryIndex returns to 0 so that RatioSpinnerListener ignores the first selection the
        // new adapter reports; tireIndex and gearingIndex are reset along with it.
        settingsActivity.autoSave = true;
        settingsActivity.tireIndex = 0;
        settingsActivity.gearingIndex = 0;
        settingsActivity.primaryIndex = 0;

		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// define parent layout params
		android.widget.LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

        // define parent layout params
        android.widget.LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // define parent layout params
        android.widget.LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

		// set margins for all parent Items
		llparams.setMargins(
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp));

        leftParams.setMargins((int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp));
        rightParams.setMargins((int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp),
                (int) settingsActivity.getResources().getDimension(R.dimen.dim1dp));

        // Equal weights of 0.50 split spinnerRow's width evenly between the two columns placed in
        // it at the end.
        leftParams.weight = (float)0.50;
        rightParams.weight = (float)0.50;

		settingsActivity.locationRow.setLayoutParams(llparams);
        primaryColumn.setLayoutParams(leftParams);
        secondaryColumn.setLayoutParams(rightParams);

        settingsActivity.locationRow.setOrientation(LinearLayout.VERTICAL);
        primaryColumn.setOrientation(LinearLayout.VERTICAL);
        secondaryColumn.setOrientation(LinearLayout.VERTICAL);

        // locationRow and both columns follow settings.lightTheme, which is read again on each
        // build.
        if (NewSettingsActivity.settings.lightTheme) {
            settingsActivity.locationRow.setBackgroundColor(Color.WHITE);
            primaryColumn.setBackgroundColor(Color.WHITE);
            secondaryColumn.setBackgroundColor(Color.WHITE);
        } else {
            settingsActivity.locationRow.setBackgroundColor(Color.DKGRAY);
            primaryColumn.setBackgroundColor(Color.DKGRAY);
            secondaryColumn.setBackgroundColor(Color.DKGRAY);
        }

		// set orientation of parent elements
		settingsActivity.titleRow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
        settingsActivity.spinnerRow.setOrientation(LinearLayout.HORIZONTAL);

        // spinnerRow fills its parent, while titleRow only wraps its content height.
        settingsActivity.spinnerRow.setLayoutParams(lparams);
		settingsActivity.titleRow.setLayoutParams(tparams);

		// reset most of the popupElements
		settingsActivity.locationRow.removeAllViews();
        // The columns and rows from the previous build still hold their children; clearing them
        // first lets the same views be added again.
        primaryColumn.removeAllViews();
        secondaryColumn.removeAllViews();
		settingsActivity.titleRow.removeAllViews();
        settingsActivity.spinnerRow.removeAllViews();

        settingsActivity.correctionGroup.setOrientation(RadioGroup.HORIZONTAL);
        settingsActivity.unitGroup.setOrientation(RadioGroup.HORIZONTAL);
        settingsActivity.calcGroup.setOrientation(RadioGroup.HORIZONTAL);

        // Labels are restored on every build; the quaternaryRadio branch below replaces the texts
        // of ratioRadio, speedRadio and altRadio with other strings.
        settingsActivity.primaryRadio.setText(settingsActivity.getResources().getString(R.string.vespa));
        settingsActivity.secondaryRadio.setText(settingsActivity.getResources().getString(R.string.lambretta));
        settingsActivity.tertiaryRadio.setText(settingsActivity.getResources().getString(R.string.VespaSmallframe));
        settingsActivity.quaternaryRadio.setText(settingsActivity.getResources().getString(R.string.VespaLargeframe));
        settingsActivity.ratioRadio.setText(settingsActivity.getResources().getString(R.string.speed3));
        settingsActivity.speedRadio.setText(settingsActivity.getResources().getString(R.string.speed4));
        settingsActivity.altRadio.setText(settingsActivity.getResources().getString(R.string.v50));

        settingsActivity.headerRow.setOrientation(LinearLayout.HORIZONTAL);
        settingsActivity.footerRow.setOrientation(LinearLayout.HORIZONTAL);

        // One listener serves all seven radios, and each click re-enters this method through it.
        GearingDialogClickListener gearingDialogClickListener = new GearingDialogClickListener(this);

        settingsActivity.primaryRadio.setOnClickListener(gearingDialogClickListener);
        settingsActivity.secondaryRadio.setOnClickListener(gearingDialogClickListener);
        settingsActivity.tertiaryRadio.setOnClickListener(gearingDialogClickListener);
        settingsActivity.quaternaryRadio.setOnClickListener(gearingDialogClickListener);

        settingsActivity.ratioRadio.setOnClickListener(gearingDialogClickListener);
        settingsActivity.speedRadio.setOnClickListener(gearingDialogClickListener);
        settingsActivity.altRadio.setOnClickListener(gearingDialogClickListener);

        // The groups are emptied before the radios are added back, because each radio still has
        // its group as parent from the last build.
        settingsActivity.correctionGroup.removeAllViews();
        settingsActivity.calcGroup.removeAllViews();
        settingsActivity.unitGroup.removeAllViews();

        settingsActivity.correctionGroup.addView(settingsActivity.primaryRadio);
        settingsActivity.correctionGroup.addView(settingsActivity.secondaryRadio);

        // unitGroup stacks its two radios vertically, overriding the horizontal orientation set
        // above.
        settingsActivity.unitGroup.setOrientation(RadioGroup.VERTICAL);
        settingsActivity.unitGroup.addView(settingsActivity.tertiaryRadio);
        settingsActivity.unitGroup.addView(settingsActivity.quaternaryRadio);

        settingsActivity.calcGroup.addView(settingsActivity.ratioRadio);
        settingsActivity.calcGroup.addView(settingsActivity.speedRadio);
        settingsActivity.calcGroup.addView(settingsActivity.altRadio);

        // The tire list does not depend on any radio, unlike the two adapters chosen below.
        settingsActivity.gearAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.tires), false);

        // Worked first build with nothing checked: secondaryRadio is off, so primaryRadio gets
        // checked. quaternaryRadio is off, so gearingPresetsV50 is used and tertiaryRadio gets
        // checked. No model radio is on, so speedRadio gets checked and the gearing4Speed list
        // loads.
        if (settingsActivity.secondaryRadio.isChecked()) {
            // With secondaryRadio checked, both lists are fixed and no frame or model radio
            // matters, since the groups holding them are not shown.
            settingsActivity.primaryAdapter = new BandedSpinnerAdapter(context,NewSettingsActivity.gearingPresetsStandard, false);
            settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearingLambretta), true);
        } else {
            // Forcing primaryRadio here means that after any build exactly one of primaryRadio and
            // secondaryRadio is checked.
            settingsActivity.primaryRadio.setChecked(true);
            if (settingsActivity.quaternaryRadio.isChecked()) {
                // gearingPresetsSmall fills the primary spinner only when quaternaryRadio was
                // already checked before this build, as after a click on it.
                settingsActivity.primaryAdapter = new BandedSpinnerAdapter(context,NewSettingsActivity.gearingPresetsSmall, false);
                settingsActivity.ratioRadio.setText(settingsActivity.getResources().getString(R.string.PX80));
                settingsActivity.speedRadio.setText(settingsActivity.getResources().getString(R.string.PX125150));
                settingsActivity.altRadio.setText(settingsActivity.getResources().getString(R.string.PX200));
            } else {
                settingsActivity.primaryAdapter = new BandedSpinnerAdapter(context,NewSettingsActivity.gearingPresetsV50, false);
                // presetIndex returns to 0 only in this branch, that is, whenever quaternaryRadio
                // is not checked.
                settingsActivity.presetIndex = 0;
                // Checking tertiaryRadio here means the frame test below always finds one of
                // tertiaryRadio or quaternaryRadio checked, so every path assigns tireAdapter.
                settingsActivity.tertiaryRadio.setChecked(true);
                settingsActivity.ratioRadio.setText(settingsActivity.getResources().getString(R.string.speed3));
                settingsActivity.speedRadio.setText(settingsActivity.getResources().getString(R.string.speed4));
                settingsActivity.altRadio.setText(settingsActivity.getResources().getString(R.string.v50));
            }
            // Each checked model radio selects its own list; with none checked, speedRadio is
            // checked and gearing4Speed serves as the default.
            if (settingsActivity.tertiaryRadio.isChecked()) {
                if (settingsActivity.speedRadio.isChecked()) {
                    settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearing4Speed), true);
                } else {
                    if (settingsActivity.ratioRadio.isChecked()) {
                        settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearing3Speed), true);
                    } else {
                        if (settingsActivity.altRadio.isChecked()) {
                            settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearingV50S), true);
                        } else {
                            settingsActivity.speedRadio.setChecked(true);
                            settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearing4Speed), true);
                        }
                    }
                }
            } else {
                if (settingsActivity.quaternaryRadio.isChecked()) {
                    // Here ratioRadio, speedRadio and altRadio carry the labels set in the
                    // quaternary branch above, and each picks the matching list.
                    if (settingsActivity.speedRadio.isChecked()) {
                        settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearingPX125), true);
                    } else {
                        if (settingsActivity.ratioRadio.isChecked()) {
                            settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearingPX80), true);
                        } else {
                            if (settingsActivity.altRadio.isChecked()) {
                                settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearingPX200), true);
                            } else {
                                // Large frame with no model checked falls back to the PX125 list and checks its radio.
                                settingsActivity.tireAdapter = new BandedSpinnerAdapter(context,settingsActivity.getResources().getStringArray(R.array.gearingPX125), true);
                                settingsActivity.speedRadio.setChecked(true);
                            }
                        }
                    }
                }
            }
        }


		settingsActivity.gearAdapter.setDropDownViewResource(R.layout.spinnerrow);
		settingsActivity.primaryAdapter.setDropDownViewResource(R.layout.spinnerrow);
        settingsActivity.tireAdapter.setDropDownViewResource(R.layout.spinnerrow);

        settingsActivity.typeSpinner.setAdapter(settingsActivity.gearAdapter);
        settingsActivity.unitSpinner.setAdapter(settingsActivity.primaryAdapter);
        settingsActivity.gearSpinner.setAdapter(settingsActivity.tireAdapter);

        // Each row is cleared before its label and input are added back in display order.
        settingsActivity.tireRow.removeAllViews();
        settingsActivity.tireRow.setOrientation(LinearLayout.VERTICAL);
        settingsActivity.gearingLabel.setText(settingsActivity.getResources().getString(R.string.primaryRatioChose));
        settingsActivity.gearLabel.setText(settingsActivity.getResources().getString(R.string.tireChose));
        settingsActivity.tireRow.addView(settingsActivity.gearLabel);
        settingsActivity.tireRow.addView(settingsActivity.typeSpinner);
        settingsActivity.tireRow.addView(settingsActivity.gearingLabel);
        settingsActivity.tireRow.addView(settingsActivity.unitSpinner);

        settingsActivity.gearingRow.removeAllViews();
        settingsActivity.gearingRow.setOrientation(LinearLayout.VERTICAL);
        settingsActivity.ratioLabel.setText(settingsActivity.getResources().getString(R.string.secondaryRatioChose));
        settingsActivity.gearingRow.addView(settingsActivity.ratioLabel);
        settingsActivity.gearingRow.addView(settingsActivity.gearSpinner);

        settingsActivity.calcRow.removeAllViews();
        settingsActivity.calcRow.setOrientation(LinearLayout.VERTICAL);
        settingsActivity.tireLabel.setText(settingsActivity.getResources().getString(R.string.tireRatio));
        settingsActivity.tireEdit.setHint(settingsActivity.getResources().getString(R.string.tireRatioHint));
        settingsActivity.calcRow.addView(settingsActivity.tireLabel);
        settingsActivity.calcRow.addView(settingsActivity.tireEdit);

        // bottomRow and footerRow start empty. Only a checked primaryRadio refills them with
        // unitGroup and calcGroup, so with secondaryRadio checked those choices disappear.
        settingsActivity.bottomRow.removeAllViews();
        settingsActivity.headerRow.removeAllViews();
        settingsActivity.headerRow.addView(settingsActivity.correctionGroup);

        settingsActivity.footerRow.removeAllViews();
        if (settingsActivity.primaryRadio.isChecked()) {
            settingsActivity.bottomRow.addView(settingsActivity.unitGroup);
            settingsActivity.footerRow.addView(settingsActivity.calcGroup);
        }


        TextView ratioText = new TextView(context);
        ratioText.setText(settingsActivity.getResources().getString(R.string.primaryRatio));

        TextView gearText = new TextView(context);
        gearText.setText(settingsActivity.getResources().getString(R.string.secondaryRatio));

        // Hints are set only on empty fields, so a value typed earlier survives the rebuild.
        if (settingsActivity.ratioEdit.getText().toString().equals("")) {
            settingsActivity.ratioEdit.setHint(settingsActivity.getResources().getString(R.string.chosePrimaryHint));
        }

        if (settingsActivity.gearingEdit.getText().toString().equals("")) {
            settingsActivity.gearingEdit.setHint(settingsActivity.getResources().getString(R.string.choseSecondaryHint));
        }

        if (settingsActivity.secondaryRadio.isChecked()) {
            if (settingsActivity.ratioEdit.getText().toString().equals("")) {
                settingsActivity.ratioEdit.setHint(settingsActivity.getResources().getString(R.string.chosePrimaryHint));
            }

            if (settingsActivity.gearingEdit.getText().toString().equals("")) {
                settingsActivity.gearingEdit.setHint(settingsActivity.getResources().getString(R.string.choseSecondaryHint));
            }
        }

        // hintText, secondaryHintText, ratioText and gearText are new on each build, so they never
        // carry an old parent.
        TextView hintText = new TextView(context);
        TextView secondaryHintText = new TextView(context);

        hintText.setText(settingsActivity.getResources().getString(R.string.choseHere));

        secondaryHintText.setText(settingsActivity.getResources().getString(R.string.orEnterHere));

        settingsActivity.locationRow.addView(settingsActivity.headerRow);
        settingsActivity.locationRow.addView(settingsActivity.bottomRow);
        settingsActivity.locationRow.addView(settingsActivity.footerRow);

        primaryColumn.addView(hintText);
        primaryColumn.addView(settingsActivity.tireRow);
        primaryColumn.addView(settingsActivity.gearingRow);

        secondaryColumn.addView(secondaryHintText);
        secondaryColumn.addView(settingsActivity.calcRow);
        secondaryColumn.addView(ratioText);
        secondaryColumn.addView(settingsActivity.ratioEdit);
        secondaryColumn.addView(gearText);
        secondaryColumn.addView(settingsActivity.gearingEdit);

        settingsActivity.spinnerRow.addView(primaryColumn);
        settingsActivity.spinnerRow.addView(secondaryColumn);

		// titleRow stacks the radio rows in locationRow above the two side-by-side columns of
		// spinnerRow.
		settingsActivity.titleRow.addView(settingsActivity.locationRow);
        settingsActivity.titleRow.addView(settingsActivity.spinnerRow);

        // A ScrollView accepts one direct child, so the old titleRow is removed before it is added
        // again; the scroll then returns to the top.
        settingsActivity.contentScroll.removeAllViews();
        settingsActivity.contentScroll.addView(settingsActivity.titleRow);
        settingsActivity.contentScroll.smoothScrollTo(0, 0);

        // New listeners are attached to the reused spinners on every build, and each is given the
        // activity rather than this dialog.
        settingsActivity.typeSpinner
                .setOnItemSelectedListener(new TypeSpinnerListener(settingsActivity));
        settingsActivity.gearSpinner
                .setOnItemSelectedListener(new GearSpinnerListener(settingsActivity));
        settingsActivity.unitSpinner
                .setOnItemSelectedListener(new RatioSpinnerListener(settingsActivity));
	}

	/**
	 * Highlights a button in cyan while pressed and restores backgroundColor when the gesture
	 * ends. Release or a touch outside closes the dialog through dismissAndHideKeyboard, while a
	 * cancelled gesture only restores the color.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// create a change of contrast when button is pressed
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			v.setBackgroundColor(Color.CYAN);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(backgroundColor);

            dismissAndHideKeyboard(v);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(backgroundColor);
		}
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			v.setBackgroundColor(backgroundColor);
            dismissAndHideKeyboard(v);
		}

		// Returning true for every event, including ACTION_DOWN, is what lets ACTION_UP reach this
		// listener.
		return true;
	}
}
