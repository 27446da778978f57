package com.quamemex.siphorsepowerdynofree.main;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the raw resource bing as 16-bit mono PCM at the activity's sample rate.
 */
final class BingPlayTask implements Runnable {
	BingPlayTask(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.playClosed = true;
		// calc usable temp buffer size
		int iBufferSize = AudioTrack.getMinBufferSize(SIPhorsepowerdynofree.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Reads and the track buffer use twice the minimum buffer size.
		iBufferSize *= 2;

		// create & start AudioTrack for streamed playback
		AudioTrack audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, SIPhorsepowerdynofree.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				iBufferSize, AudioTrack.MODE_STREAM);

		byte buffer[] = new byte[iBufferSize];
		// read data from input stream and stream it to media player

		/* BING READ */
		try {
			InputStream inputStream = activity.getResources().openRawResource(R.raw.bing);
			DataInputStream dataStream = new DataInputStream(inputStream);
			// The first 2000 bytes of the resource are skipped before playback.
			dataStream.skip(2000);
			activity.playing = false;
			audioTrack.play();
			int readBytes = dataStream.read(buffer, 0, iBufferSize);

			// Clearing playClosed elsewhere stops playback after the current buffer. playing stays
			// true while data is streaming.
			while (readBytes >= 0 && activity.playClosed) {
				activity.playing = true;
				audioTrack.write(buffer, 0, readBytes);
				readBytes = dataStream.read(buffer, 0, iBufferSize);
			}
			activity.playing = false;
			audioTrack.stop();
			audioTrack.release();
			dataStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			activity.playing = false;
		} catch (IOException e) {

			e.printStackTrace();
			activity.playing = false;
		}

		audioTrack.flush();
		audioTrack.release();
		// playClosed is cleared on every path, whether playback ends normally or with an error.
		activity.playClosed = false;
	}

	final SIPhorsepowerdynofree activity;
}
