/*
 * Holds the shared audio settings and effect tables. Audio is recorded from the microphone and
 * played on the music stream as 44100 Hz mono 16-bit PCM, and NUMBER_AUDIO_FORMAT and
 * NUMBER_CHANNEL give the same bit depth and channel count as plain numbers. The three drawable
 * tables hold eight entries each and are indexed by the same effect position. Every field is
 * public static and not final, so any code can reassign it.
 */
package com.lorritia.longan.voicechanger.data;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.lorritia.longan.voicechanger.R;

public class PublicConstantPool {
	public static String PREFIX_EFFECTION = "effection_choosed_";

	public static int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	public static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	public static int SAMPLE_RATE_INHz = 44100;
	public static int CHANNEL_IN_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	public static int CHANNEL_OUT_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
	public static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	public static int NUMBER_AUDIO_FORMAT = 16;
	public static int NUMBER_CHANNEL = 1;

	public static int[] EFFECTION_ID = new int[] { R.drawable.effection_1, R.drawable.effection_2, R.drawable.effection_3, R.drawable.effection_4, R.drawable.effection_5, R.drawable.effection_6,
			R.drawable.effection_7, R.drawable.effection_8 };

	public static int[] EFFECTION_CHOOSE_ID = new int[] { R.drawable.effection_choosed_1, R.drawable.effection_choosed_2, R.drawable.effection_choosed_3, R.drawable.effection_choosed_4,
			R.drawable.effection_choosed_5, R.drawable.effection_choosed_6, R.drawable.effection_choosed_7, R.drawable.effection_choosed_8 };

	/**
	 * The list adapter indexes this table with each entry's effect position to draw that row's
	 * icon.
	 */
	public static int[] EFFECTION_SMALL_ID = new int[] { R.drawable.effection_small_1, R.drawable.effection_small_2, R.drawable.effection_small_3, R.drawable.effection_small_4,
			R.drawable.effection_small_5, R.drawable.effection_small_6, R.drawable.effection_small_7, R.drawable.effection_small_8 };

	/** Parameter pair for each voice effect */
	public static float[][] VOICE_EFFECT_PARAMS = new float[][] { { 1.0f, 1.0f, },
			{ 1.0f, 1.8f },
			{ 1.1f, 0.9f },
			{ 0.9f, 1.4f },
			{ 0.8f, 0.7f },
			{ 2.0f, 1.0f, },
			{ 0.5f, 1.0f }
	};
}
