/*
 * States of the main activity, held in its state field and switched by the dialogs.
 */
package com.quamemex.siphorsepowerdynofree.main;

public enum Mode {
	CURVE, EDIT, FOURIER, GEARING, LOADCURVE,
    LOADFILE, LOADINGTHREAD, OLDCURVES, OLDDATA, RECORDING,
    SAVECURVE, SAVEFILE, SAVEWAV, START, STARTSCREEN,
    TRIM, WEATHER
}
