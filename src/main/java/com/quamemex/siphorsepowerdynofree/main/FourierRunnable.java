/*
 * Worker body: it reloads the selected audio through runProcessAudioFile, which fills
 * activity.dataRows, overwrites each row's values with band powers, then signals activity.handler.
 */
package com.quamemex.siphorsepowerdynofree.main;

import com.quamemex.siphorsepowerdynofree.util.SignalMath;

import com.quamemex.siphorsepowerdynofree.wav.WavFileException;

import java.io.IOException;

/**
 * The transform of the selected range: one CurveData row per block, each with the 50-bin spectrum
 * that processWav's first pass draws, then message 0 to the handler (state FOURIER).
 */
final class FourierRunnable implements Runnable {

    FourierRunnable(SIPhorsepowerdynofree activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            SIPhorsepowerdynofree.runProcessAudioFile(activity, activity.wavFilePath);
        } catch (IOException | WavFileException e) {
            e.printStackTrace();
        }
        for (CurveData row : activity.dataRows) {
            // The transform works in place, so it gets a copy, and row.samples keeps the raw
            // audio.
            double[] block = row.samples.clone();
            SignalMath.applyHannWindow(block);
            activity.fft.realForward(block);
            for (int i = 0; i < 50; i++) {
                int bin = i + 20;
                // block[2k] and block[2k+1] are read as bin k's real and imaginary parts, and
                // their squares add to its power. i runs 0..49, so bins 20..69 are used, reading
                // indices 40 to 139: each block needs at least 140 samples.
                row.values[i] = (float) (Math.pow(block[bin * 2], 2) + Math.pow(block[bin * 2 + 1], 2));
            }
        }
        activity.handler.sendEmptyMessage(0);
    }

    final SIPhorsepowerdynofree activity;
}
