/*
 * Plays the trimmed part of the activity's wav file through an AudioTrack on the running thread
 * and draws a moving position line on the preview canvas. The file is read in buffer-sized chunks
 * from its start. A chunk is played and drawn only while the running byte count lies between the
 * byte positions that rangeStart and endIndex map to. The loop ends at end of file or once
 * playClosed is cleared, and playing stays true while chunks are handled.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class WaveformPlayTask implements Runnable {
	WaveformPlayTask(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final void run() {
		Paint lineMarkerPaint = new Paint();

		activity.playClosed = true;
		// calc usable temp buffer size
		int iBufferSize = AudioTrack.getMinBufferSize(SIPhorsepowerdynofree.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Twice the minimum; the same size serves as both the track buffer and the read chunk.
		iBufferSize *= 2;

		// create & start AudioTrack for streamed playback
		AudioTrack audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, SIPhorsepowerdynofree.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				iBufferSize, AudioTrack.MODE_STREAM);

		byte buffer[] = new byte[iBufferSize];
		// read data from input stream and stream it to media player
		FileInputStream fileStream;
		try {
			fileStream = new FileInputStream(activity.wavFilePath);
			DataInputStream dataStream = new DataInputStream(fileStream);
			int readBytes;

			double totalReadBytes = 0;
			// available() is taken as the file length, and the trim range is mapped to bytes
			// proportionally; e.g. 1,000,000 bytes, 10,000 samples, rangeStart 2,000 and endIndex
			// 5,000 give a skip point of 200,000 and a stop point of 500,000.
			double totalLength = dataStream.available();
			double endIndex = activity.endIndex;
			double rangeStart = activity.rangeStart;
			double stopReadBytes = totalLength * (endIndex / activity.samples.size());
			double skipReadBytes = totalLength * (rangeStart / activity.samples.size());
			double readBytesXMoved = 0;

			activity.playing = false;
			lineMarkerPaint.setColor(Color.BLUE);
			lineMarkerPaint.setStrokeWidth(15);
			audioTrack.play();
			int sampleCount = activity.samples.size();

			readBytes = dataStream.read(buffer, 0, iBufferSize);
			while (readBytes >= 0 && activity.playClosed) {
				lineMarkerPaint.setColor(Color.BLUE);
				activity.playing = true;

				if (totalReadBytes >= skipReadBytes && totalReadBytes <= stopReadBytes) {
					audioTrack.write(buffer, 0, readBytes);
					// The line's x runs from 0 at the range start to screenWidth at its end, as
					// bytes played over bytes in the range.
					int readBytesX = (int) ((((float) readBytesXMoved) / (float) (stopReadBytes - skipReadBytes)) * activity.screenWidth);
					activity.bufferCanvas.drawColor(Color.BLACK);
					// The label is the range length in seconds rounded to two decimals:
					// durationSeconds per sample times the span from rangeStart to endIndex.
					double seconds = Math.round(activity.durationSeconds / sampleCount * (activity.endIndex - activity.rangeStart) * 100.0) / 100.0;
					activity.bufferCanvas.drawText("" + seconds + " sec", activity.getResources().getDimension(R.dimen.dim20), activity.getResources().getDimension(R.dimen.dim20), activity.labelPaint);
					activity.bufferCanvas.drawLine(readBytesX, 0, readBytesX, 1000, lineMarkerPaint);
					activity.previewView.postInvalidate();
					readBytesXMoved += iBufferSize;
				}

				// Advances by a whole buffer for each read, whatever count that read returned.
				totalReadBytes += iBufferSize;
				readBytes = dataStream.read(buffer, 0, iBufferSize);

			}
			activity.playing = false;
			audioTrack.stop();
			audioTrack.release();
			dataStream.close();
			fileStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			activity.playing = false;
		} catch (IOException e) {

			e.printStackTrace();
			activity.playing = false;
		}

		activity.playClosed = false;
	}

	final SIPhorsepowerdynofree activity;
}
