/*
 * Background task that records 16-bit mono PCM from the microphone into a WAV file until
 * owner.recording turns false. With settings.samsungFix it uses the MIC source at 48000 Hz and
 * writes to fileName; otherwise it uses VOICE_RECOGNITION at sampleRate and writes to wavFilePath.
 * It writes a 44-byte header with zero sizes, appends buffers while counting their bytes in
 * owner.busyCount, and patches the sizes at the end. Along the way it sets the owner's naming
 * fields and, with GPS enabled, the start and stop markers in fileList.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

final class RecordTask extends AsyncTask{

	final SIPhorsepowerdynofree owner;

	private RecordTask(SIPhorsepowerdynofree dyno){
		super();
		this.owner=dyno;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	RecordTask(SIPhorsepowerdynofree dyno, byte unused){
		this(dyno);
	}

	private Void recordAudio(){
		try{
			// The buffer is twice the platform minimum for the chosen rate, mono, 16-bit;
			// busyCount is then reset so that it measures only this recording.
			int bufferSize = owner.settings.samsungFix?(2*AudioRecord.getMinBufferSize(48000
					, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT)):(2*AudioRecord
					.getMinBufferSize(SIPhorsepowerdynofree.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT));
			byte[] samples = new byte[bufferSize];
			owner.busyCount = 0;
			owner.getSystemService(Context.AUDIO_SERVICE);
			AudioRecord audioRecord;
			if(owner.settings.samsungFix)
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			else
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,SIPhorsepowerdynofree.sampleRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,bufferSize);
			// The state is fixed when the recorder is made: one that did not initialize ends the task.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				return null;
			}
			audioRecord.startRecording();
			RandomAccessFile out;
			try{
				SimpleDateFormat s = new SimpleDateFormat("dd-MM-yy_HH-mm-ss");
				String format = s.format(new Date());
				String wavPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				String rawPath = "/SIPHorsePowerDyno/WAV/"+format+".wav";
				// Once a name was chosen on the record screen (renaming), wavFilePath keeps it and
				// comment names its file; otherwise the recording is named by date and time.
				if(!owner.renaming){
					owner.comment = format+".wav";
					owner.wavFilePath = wavPath+rawPath;
				}else{
					owner.comment = owner.wavFilePath.substring(owner.wavFilePath.lastIndexOf("/")+1);
				}
				// fileName is set on every run but is written only in samsungFix mode, with a
				// .SamsungFix extension in place of .wav.
				owner.fileName = wavPath + "/SIPHorsePowerDyno/WAV/" + format+".SamsungFix";
				if(!owner.settings.samsungFix)
					out = new RandomAccessFile(owner.wavFilePath, "rw");
				else
					out = new RandomAccessFile(owner.fileName, "rw");
				// WAV header for 16 bit mono PCM; the size fields are filled in after recording
				out.setLength(0);
				out.writeBytes("RIFF");
				out.writeInt(0);
				out.writeBytes("WAVE");
				out.writeBytes("fmt ");
				// WAV fields are little-endian, while RandomAccessFile writes big-endian, hence
				// reverseBytes.
				out.writeInt(Integer.reverseBytes(16));
				out.writeShort(Short.reverseBytes((short)1));
				out.writeShort(Short.reverseBytes((short)1));
				if(!owner.settings.samsungFix){
					out.writeInt(Integer.reverseBytes(SIPhorsepowerdynofree.sampleRate));
					// Byte rate is the sample rate times 2 bytes per mono 16-bit sample; 48000
					// gives 96000.
					out.writeInt(Integer.reverseBytes(SIPhorsepowerdynofree.sampleRate*16*1/8));
				}else{
					out.writeInt(Integer.reverseBytes(48000));
					out.writeInt(Integer.reverseBytes(48000*16*1/8));
				}
				out.writeShort(Short.reverseBytes((short)(1*16/8)));
				out.writeShort(Short.reverseBytes((short)16));
				out.writeBytes("data");
				out.writeInt(0);
				owner.fileList.removeAllElements();
				if(owner.gpsEnabled2){
					// Timestamped start and stop lines bracket the recording in fileList, and
					// gpsActive stays true between them.
					owner.fileList.add("start;"+System.currentTimeMillis()+";");
					owner.gpsActive=true;
				}
				while(owner.recording){
					int read = audioRecord.read(samples, 0, samples.length);
					// busyCount counts the data bytes written; a short read or an error code writes
					// only what was read.
					if (read > 0) {
						out.write(samples, 0, read);
						owner.busyCount += read;
					}
				}
				if(owner.gpsEnabled2){
					owner.gpsActive=false;
					owner.fileList.add("stop;"+System.currentTimeMillis()+";");
				}
				// Offset 4 holds the RIFF size, which is the 36 header bytes after it plus the
				// data; offset 40 holds the data size. One second at 48000 Hz gives 96000 data
				// bytes and a RIFF size of 96036.
				out.seek(4);
				out.writeInt(Integer.reverseBytes(36+owner.busyCount));
				out.seek(40);
				out.writeInt(Integer.reverseBytes(owner.busyCount));
				out.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			audioRecord.stop();	
			audioRecord.release();
			owner.busyCount=0;
		}catch(Throwable t){}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params){
		return recordAudio();		
	}
}
