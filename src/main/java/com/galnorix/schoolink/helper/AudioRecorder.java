/*
 * Records mono 16-bit PCM from the microphone at 16000 Hz and streams the samples to a file on a
 * background thread. start sizes the buffer from the platform minimum, sets isRecording, starts
 * capture and launches the writer thread. stop clears the flag so the writer loop exits after its
 * current read, then stops the recorder. The writer thread and getAmplitude share mBuffer, so the
 * amplitude reflects the samples read most recently.
 */
package com.galnorix.schoolink.helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
	final String path;

	AudioRecord mRecorder;
	
	private short[] mBuffer;
	/**
	 * Volatile so the writer thread sees the change that stop makes on the caller's thread.
	 */
	volatile boolean isRecording = false;

	private static int SAMPLE_RATE_IN_HZ = 16000;

	/**
	 * Creates a new audio recording at the given path.
	 */
	public AudioRecorder(String path) {
		this.path = path;
	}

	private String sanitizePath(String path) {
		return path;
	}

	/**
	 * Starts a new recording.
	 */
	public void start() throws IOException {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mBuffer = new short[bufferSize];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, 
				AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, 
				bufferSize);
		// The flag is set before the writer thread starts so that its first loop check passes.
		isRecording = true;
		
		mRecorder.startRecording();
		
		startBufferedWrite(new File(path));
	}

	/**
	 * Stops a recording that has been previously started.
	 */
	public void stop() throws IOException {
		isRecording = false;
		mRecorder.stop();
	}

	public double getAmplitude() {
		// the peak of the samples read last
		int max = 0;
		for (int i = 0; mBuffer != null && i < mBuffer.length; i++) {
			max = Math.max(max, Math.abs(mBuffer[i]));
		}
		return max;
	}
	
	private void startBufferedWrite( final File file) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

					while (isRecording) {
						int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);

						for (int i = 0; i < readSize; i++) {
							// writeShort emits each sample high byte first, so the file is raw
							// big-endian PCM with no header.
							output.writeShort(mBuffer[i]);

						}
					}
				} catch (IOException e) {
				} finally {
					if (output != null) {
						try {
							output.flush();
						} catch (IOException e) {
						}finally{
							try {
								output.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}).start();
	}
	
	
}
