/*
 * Runs the main screen. On creation it turns every .pcm file in the app's files directory into a
 * list row. The record button toggles a background thread that streams microphone PCM into a new
 * file and adds that file's row when recording stops. Row callbacks from the adapter share one
 * VoiceAudioTrack for play and pause, delete the clip's file and row, or open the detail screen.
 * The detail screen's returned entity replaces the row at detailPosition. Back waits for an
 * interstitial ad when one is loaded and then finishes.
 */
package com.lorritia.longan.voicechanger;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorritia.longan.voicechanger.adapter.LeyiListViewAdapter;
import com.lorritia.longan.voicechanger.data.PublicConstantPool;
import com.lorritia.longan.voicechanger.entity.InfoEntity;
import com.lorritia.longan.voicechanger.utils.GADHandler;
import com.lorritia.longan.voicechanger.voice.VoiceAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records clips, lists them, and plays, deletes or opens one from its row. */
public class MainActivity extends Activity implements LeyiListViewAdapter.onDeleteListener, LeyiListViewAdapter.onBtnClickListener, VoiceAudioTrack.CompleteListener {

	/**
	 * Clip files are named by their start time in milliseconds plus this suffix, and toEntity
	 * strips the suffix to read that time back.
	 */
	private static final String PCM_SUFFIX = ".pcm";
	private LeyiListViewAdapter leyiListViewAdapter;
	/**
	 * Created on the first play, then reused for every clip by calling setEntity; null until then.
	 */
	private VoiceAudioTrack voiceAudioTrack;
	private Button btnRecord;
	private Thread recordThread;
	/**
	 * Volatile because the recording thread polls it in its loop while the main thread clears it
	 * to stop.
	 */
	private volatile boolean isRecording;
	/**
	 * The file of the current or last recording, kept so the stop branch can add its row.
	 */
	private File recordFile;
	/** The row whose detail is open. */
	private int detailPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		btnRecord = findViewById(R.id.btn_record);
		// The activity passes itself for every argument, since it implements both row listener
		// interfaces.
		leyiListViewAdapter = new LeyiListViewAdapter(this, this, this);
		((ListView) findViewById(R.id.listView_record)).setAdapter(leyiListViewAdapter);
		// Clips are named by their start time, so sorted names list them oldest first.
		List<InfoEntity> data = new ArrayList<InfoEntity>();
		File[] files = getFilesDir().listFiles();
		Arrays.sort(files);
		for (File file : files) {
			// Only clip files are listed, because toEntity requires the part of the name before
			// the suffix to be a number.
			if (file.getName().endsWith(PCM_SUFFIX)) {
				data.add(toEntity(file));
			}
		}
		leyiListViewAdapter.setData(data);
		GADHandler.loadBannerAd(findViewById(R.id.adView));
		GADHandler.initInterstitialAd(this);
	}

	/**
	 * Derives the length in seconds from the file size. In the 44100 Hz, mono, 16-bit format the
	 * WAV test asserts, 44100 * 1 * 16 / 8 = 88200 bytes make one second, so a 176400-byte file
	 * gives 2 s and 123480 bytes (1.4 s) rounds to 1.
	 */
	private static InfoEntity toEntity(File file) {
		long startTime = Long.parseLong(file.getName().replace(PCM_SUFFIX, ""));
		int bytesPerSecond = PublicConstantPool.SAMPLE_RATE_INHz * PublicConstantPool.NUMBER_CHANNEL * PublicConstantPool.NUMBER_AUDIO_FORMAT / 8;
		return new InfoEntity(file, startTime, Math.round((float) file.length() / bytesPerSecond));
	}

	public void onClickRecord(View v) {
		// A second tap stops the recording: clearing the flag ends the thread's loop.
		if (isRecording) {
			isRecording = false;
			try {
				// Joining waits until the stream is closed and the recorder is released, so
				// toEntity's file.length() counts every byte written.
				recordThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of dropping it.
				Thread.currentThread().interrupt();
			}
			leyiListViewAdapter.add(toEntity(recordFile));
			btnRecord.setText(R.string.record);
			return;
		}
		// Naming by current time keeps the sorted listing in recording order.
		recordFile = new File(getFilesDir(), System.currentTimeMillis() + PCM_SUFFIX);
		// The minimum buffer size serves both as the recorder's buffer and as the size of each
		// read chunk.
		final int bufferSize = AudioRecord.getMinBufferSize(PublicConstantPool.SAMPLE_RATE_INHz, PublicConstantPool.CHANNEL_IN_CONFIG, PublicConstantPool.AUDIO_FORMAT);
		final AudioRecord audioRecord = new AudioRecord(PublicConstantPool.AUDIO_SOURCE, PublicConstantPool.SAMPLE_RATE_INHz, PublicConstantPool.CHANNEL_IN_CONFIG,
				PublicConstantPool.AUDIO_FORMAT, bufferSize);
		// The thread captures its own final copy of the file, so it doesn't depend on the field.
		final File file = recordFile;
		isRecording = true;
		audioRecord.startRecording();
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				try (OutputStream out = new FileOutputStream(file)) {
					while (isRecording) {
						// read can return 0 or a negative error code, and only positive counts are
						// written.
						int read = audioRecord.read(buffer, 0, bufferSize);
						if (read > 0) {
							out.write(buffer, 0, read);
						}
					}
				} catch (IOException e) {
					// The clip keeps what was written before the failure.
				}
				// Stop and release run on the recording thread after the loop, also after an
				// IOException.
				audioRecord.stop();
				audioRecord.release();
			}
		});
		recordThread.start();
		btnRecord.setText(R.string.stop_record);
	}

	@Override
	public void onPlayOrPauseBtnClick(int position) {
		// A tap on the row that is playing acts as pause, and any other tap stops the current clip
		// and starts the tapped one.
		boolean wasPlayingIt = voiceAudioTrack != null && voiceAudioTrack.isPlaying() && leyiListViewAdapter.getCurrentSelectedPosition() == position;
		// stop() calls onCompletion when something was playing, which clears the adapter's playing
		// state before a new clip starts.
		stopPlaying();
		if (wasPlayingIt) {
			return;
		}
		InfoEntity entity = (InfoEntity) leyiListViewAdapter.getItem(position);
		// On the first play the track is created and this activity is registered for completion.
		if (voiceAudioTrack == null) {
			voiceAudioTrack = new VoiceAudioTrack(entity);
			voiceAudioTrack.setCompleteListener(this);
		}
		// setEntity also takes the clip's own speed and pitch.
		voiceAudioTrack.setEntity(entity);
		leyiListViewAdapter.setCurrentSelectedPosition(position);
		voiceAudioTrack.play();
		// Set after play() so the selected row shows the stop icon until completion resets it.
		leyiListViewAdapter.setPlaying(true);
	}

	@Override
	public void onCompletion() {
		leyiListViewAdapter.setPlaying(false);
	}

	/** remove(int) moves the selection, so any playback stops with a delete. */
	@Override
	public void onDelete(int position) {
		stopPlaying();
		((InfoEntity) leyiListViewAdapter.getItem(position)).getFile().delete();
		leyiListViewAdapter.remove(position);
	}

	@Override
	public void onShowDetail(int position) {
		// Remembered so the returned entity replaces this same row.
		detailPosition = position;
		Intent intent = new Intent(this, VoiceRecordDetailActivity.class);
		// The entity travels serialized, so the detail screen edits a copy, not this row's object.
		intent.putExtra("data", (InfoEntity) leyiListViewAdapter.getItem(position));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled detail screen or one with no data leaves the row unchanged.
		if (resultCode == RESULT_OK && data != null) {
			// The row object is replaced because the returned entity is a separate deserialized
			// instance.
			leyiListViewAdapter.getData().set(detailPosition, (InfoEntity) data.getSerializableExtra("data"));
			leyiListViewAdapter.notifyDataSetChanged();
		}
	}

	private void stopPlaying() {
		if (voiceAudioTrack != null) {
			voiceAudioTrack.stop();
		}
	}

	@Override
	protected void onPause() {
		// The detail screen plays at once, so this screen falls silent when it leaves.
		stopPlaying();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// With no loaded ad the screen finishes at once, and otherwise finishing waits until the
		// ad is closed.
		if (GADHandler.isInterstitialAdLoaded()) {
			GADHandler.showInterstitialAd(new GADHandler.AdCloseCallBack() {
				@Override
				public void onAdClosed() {
					finish();
				}
			});
		} else {
			finish();
		}
	}
}
