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
			// Message 0 is sent only after processWav succeeds. On an IO or format error, only a
			// stack trace is printed.
			activity.handler.sendEmptyMessage(0);
		} catch (IOException localFileNotFoundException) {
			localFileNotFoundException.printStackTrace();
		} catch (WavFileException localWavFormatException) {
			localWavFormatException.printStackTrace();
		}	
	}

	final SIPhorsepowerdynofree activity;
}
