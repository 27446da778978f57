package com.quamemex.siphorsepowerdynofree.main;

import android.annotation.SuppressLint;

import com.quamemex.siphorsepowerdynofree.wav.WavFileException;

import java.io.IOException;

/**
 * Loads activity.wavFilePath off the UI thread.
 */
final class FileLoadTask implements Runnable {
	FileLoadTask(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	@SuppressLint("HandlerLeak")
	public final void run() {
		try {
			SIPhorsepowerdynofree.runProcessAudioFile(activity, activity.wavFilePath);
			// Message 0 follows processWav. A format error sets errorFlag there, and a read error
			// sets it here, so the trim screen shows the error and returns to the start.
			activity.handler.sendEmptyMessage(0);
		} catch (IOException localFileNotFoundException) {
			localFileNotFoundException.printStackTrace();
			activity.errorFlag = true;
			activity.handler.sendEmptyMessage(0);
		} catch (WavFileException localWavFormatException) {
			localWavFormatException.printStackTrace();
		}	
	}

	final SIPhorsepowerdynofree activity;
}
