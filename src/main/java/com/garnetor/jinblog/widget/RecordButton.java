package com.garnetor.jinblog.widget;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 按住说话: pressing records the microphone as raw PCM to the save path; releasing stops the
 * capture and hands the path on. The caller then has {@link #util} turn the raw file into the
 * sound file beside it (same name, "mp3" for "raw"), clean up and close.
 */
public class RecordButton extends Button {
	private String savePath;
	private OnFinishedRecordListener finishedListener;
	private long startTime;
	/** 当前录音; the caller sets it to null after sending, and the next press makes a new one */
	public RecordUtil util;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		this.savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setText("松开 发送");
			if (util == null) {
				util = new RecordUtil(savePath);
			}
			startTime = System.currentTimeMillis();
			util.startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setText("按住 说话");
			if (util != null && finishedListener != null) {
				int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
				finishedListener.onFinishedRecord(util.isRecording() ? savePath : null, time);
			}
			break;
		}
		return true;
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}

	/**
	 * Records 16-bit mono PCM at 8000 Hz from the microphone into the raw file, and writes it out
	 * as a playable sound file (a RIFF/WAVE header before the samples; MediaPlayer reads the
	 * header, not the name).
	 */
	public static class RecordUtil {
		private static final int RATE = 8000;
		private String rawPath;
		private AudioRecord audioRecord;
		private Thread thread;
		private volatile boolean recording;

		public RecordUtil(String rawPath) {
			this.rawPath = rawPath;
		}

		boolean isRecording() {
			return recording;
		}

		void startRecording() {
			int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (size <= 0) {
				size = RATE * 2;
			}
			final byte[] buffer = new byte[size];
			try {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				audioRecord.startRecording();
				final OutputStream out = new FileOutputStream(rawPath);
				recording = true;
				thread = new Thread(new Runnable() {
					public void run() {
						try {
							while (recording) {
								int n = audioRecord.read(buffer, 0, buffer.length);
								if (n > 0) {
									out.write(buffer, 0, n);
								}
							}
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
				recording = false;
			}
		}

		/** 停止录音并生成声音文件 (raw 改名为 mp3) */
		public void stopRecordingAndConvertFile() throws IOException, InterruptedException {
			recording = false;
			if (thread != null) {
				thread.join();
				thread = null;
			}
			if (audioRecord != null) {
				audioRecord.stop();
			}
			File raw = new File(rawPath);
			String soundPath = rawPath.substring(0, rawPath.length() - 3) + "mp3";
			int len = (int) raw.length();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(soundPath));
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + len));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(RATE));
			out.writeInt(Integer.reverseBytes(RATE * 2));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(len));
			InputStream in = new FileInputStream(raw);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		}

		/** 1: 删除原始录音 (raw); 2: 删除生成的声音文件 */
		public void cleanFile(int kind) {
			String path = kind == 1 ? rawPath : rawPath.substring(0, rawPath.length() - 3) + "mp3";
			new File(path).delete();
		}

		public void close() {
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
		}
	}
}
