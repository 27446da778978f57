/*
 * Worker body: cutWavFile writes the cut recording to resultFilePath off the UI thread, then
 * control returns to the UI through activity.handler.
 */
package com.quamemex.siphorsepowerdynofree.main;

import com.quamemex.siphorsepowerdynofree.wav.WavFileException;

import java.io.IOException;

final class CutWavTask implements Runnable {
	CutWavTask(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	/**
	 * wavFilePath changes only if cutWavFile does not throw.
	 */
	public final void run() {
		try {
			SIPhorsepowerdynofree.cutWavFile(activity,
					activity.resultFilePath);
			activity.wavFilePath = activity.resultFilePath;
		} catch (IOException localFileNotFoundException) {
			localFileNotFoundException.printStackTrace();
		} catch (WavFileException localWavFormatException) {
			localWavFormatException.printStackTrace();
		}

		// Unlike FileLoadTask, message 0 is sent even after an error.
		activity.handler.sendEmptyMessage(0);

	}

	final SIPhorsepowerdynofree activity;
}
