/*
 * Plays a clip in passes. Each play() starts a thread that opens a streaming AudioTrack, runs
 * changeVoice on the clip and writes the result in chunks of the minimum buffer size, repeating
 * while looping. playThread both marks that playback is on and names the current thread: a thread
 * cut loose by stop() fails its identity checks, stops writing and skips completion. Completion
 * always reaches the listener on the main thread, either from stop() directly or from a runnable
 * posted when a pass ends on its own.
 */
package com.lorritia.longan.voicechanger.voice;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.lorritia.longan.voicechanger.data.PublicConstantPool;
import com.lorritia.longan.voicechanger.entity.InfoEntity;
import com.lorritia.longan.voicechanger.utils.VoiceChangerFileUtils;

import java.io.IOException;

/**
 * Plays a clip changed by speed and pitch through an AudioTrack on a thread of its own. Each pass
 * takes the speed and pitch set at its start; a loop replays until stop().
 */
public class VoiceAudioTrack {

	public interface CompleteListener {
		void onCompletion();
	}

	private InfoEntity entity;
	/**
	 * Volatile because the UI thread sets them while the play thread reads them at the start of
	 * each pass.
	 */
	private volatile float speed, pitch;
	/**
	 * Read by the play thread after every pass to decide whether to replay.
	 */
	private volatile boolean isloop;
	/** The thread that plays now, null when none. */
	private volatile Thread playThread;
	private CompleteListener completeListener;
	/**
	 * Posts end-of-playback work to the main thread, where the listener expects to run.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public VoiceAudioTrack(InfoEntity entity) {
		setEntity(entity);
	}

	public void setEntity(InfoEntity entity) {
		this.entity = entity;
		// Replaces any values set earlier through setSpeed or setPitch.
		speed = entity.getSpeed();
		pitch = entity.getPitch();
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setIsloop(boolean isloop) {
		this.isloop = isloop;
	}

	public void setCompleteListener(CompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	public boolean isPlaying() {
		// True from play() until complete(). A thread that stop() cut loose may still be finishing
		// its current write.
		return playThread != null;
	}

	public void play() {
		// A play call during playback is ignored, so new speed or pitch values wait for the next
		// pass.
		if (isPlaying()) {
			return;
		}
		playThread = new Thread() {
			@Override
			public void run() {
				playPasses(this);
				// The posted check needs this thread's identity, because by then playThread may
				// refer to a newer thread.
				final Thread self = this;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A stopped thread was completed by stop() already.
						if (playThread == self) {
							complete();
						}
					}
				});
			}
		};
		playThread.start();
	}

	/** Ends playback and the loop, and calls the listener; call it on the main thread. */
	public void stop() {
		// Clearing the loop flag first makes the do-while end after the current pass.
		isloop = false;
		if (isPlaying()) {
			complete();
		}
	}

	private void complete() {
		// Cleared before the listener runs, so the listener sees isPlaying() as false. The play
		// thread sees the change in its loop conditions and stops at the next chunk.
		playThread = null;
		if (completeListener != null) {
			completeListener.onCompletion();
		}
	}

	private void playPasses(Thread self) {
		// The minimum buffer size is also the largest chunk written at a time.
		int bufferSize = AudioTrack.getMinBufferSize(PublicConstantPool.SAMPLE_RATE_INHz, PublicConstantPool.CHANNEL_OUT_CONFIG, PublicConstantPool.AUDIO_FORMAT);
		AudioTrack audioTrack = new AudioTrack(PublicConstantPool.STREAM_TYPE, PublicConstantPool.SAMPLE_RATE_INHz, PublicConstantPool.CHANNEL_OUT_CONFIG,
				PublicConstantPool.AUDIO_FORMAT, bufferSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
		try {
			do {
				byte[] data = VoiceChangerFileUtils.changeVoice(entity.getFile(), speed, pitch);
				// Writing stops at the end of the data, when write returns 0 or a negative error
				// code, or once this thread is no longer the current one.
				for (int offset = 0, written = 1; offset < data.length && written > 0 && playThread == self; offset += written) {
					written = audioTrack.write(data, offset, Math.min(bufferSize, data.length - offset));
				}
			} while (isloop && playThread == self);
		} catch (IOException e) {
			// An unreadable clip plays as silence and completes at once.
		}
		// Stop and release always run once the passes end, also after an IOException.
		audioTrack.stop();
		audioTrack.release();
	}
}
