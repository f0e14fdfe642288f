/*
 * Changes a recorded 16-bit mono PCM clip and can write it as WAV. changeVoice reads the bytes
 * into float samples, time-stretches them by pitch/speed with waveform-similarity overlap-add,
 * resamples them by pitch, and packs them back into clamped little-endian shorts. PcmToWav puts a
 * 44-byte RIFF header in front of that output. Playback and saving both go through changeVoice, so
 * the same processing is heard and saved.
 */
package com.lorritia.longan.voicechanger.utils;

import com.lorritia.longan.voicechanger.data.PublicConstantPool;
import com.lorritia.longan.voicechanger.entity.InfoEntity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VoiceChangerFileUtils {

	/** Frame length, hop and search range of the time stretch, in samples. */
	private static final int FRAME = 1024, HOP = FRAME / 2, SEEK = 256;

	/**
	 * Writes the clip, changed by its speed and pitch, as a WAV file. False when the clip cannot be
	 * read or the file cannot be written.
	 */
	public static boolean PcmToWav(InfoEntity entity, File wavFile) {
		try {
			byte[] data = changeVoice(entity.getFile(), entity.getSpeed(), entity.getPitch());
			// Bytes per sample frame: 1 channel * 16 bits / 8 = 2, making the byte rate 44100 * 2
			// = 88200, as the WAV test asserts.
			int blockAlign = PublicConstantPool.NUMBER_CHANNEL * PublicConstantPool.NUMBER_AUDIO_FORMAT / 8;
			// RIFF fields are little-endian, and the canonical PCM header is 44 bytes.
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			// The RIFF size counts everything after its own 8 bytes, so 36 + data length, and 16
			// is the PCM fmt chunk size.
			header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16);
			// Format tag 1 means uncompressed PCM.
			header.putShort((short) 1).putShort((short) PublicConstantPool.NUMBER_CHANNEL);
			header.putInt(PublicConstantPool.SAMPLE_RATE_INHz).putInt(PublicConstantPool.SAMPLE_RATE_INHz * blockAlign);
			header.putShort((short) blockAlign).putShort((short) PublicConstantPool.NUMBER_AUDIO_FORMAT);
			header.put("data".getBytes()).putInt(data.length);
			// The stream is closed even when a write fails, and any IOException makes the method
			// return false.
			try (OutputStream out = new FileOutputStream(wavFile)) {
				out.write(header.array());
				out.write(data);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads 16-bit mono PCM and changes it: speed divides its length and leaves its pitch, pitch
	 * multiplies its frequencies and leaves its length.
	 */
	public static byte[] changeVoice(File pcmFile, float speed, float pitch) throws IOException {
		// The whole clip is read into memory at once.
		byte[] pcm = new byte[(int) pcmFile.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(pcmFile))) {
			in.readFully(pcm);
		}
		// An odd trailing byte is dropped by the integer division.
		float[] samples = new float[pcm.length / 2];
		for (int i = 0; i < samples.length; i++) {
			// The low byte is masked to stop sign extension and the high byte keeps the sign:
			// bytes 0x18, 0xFC give -1024 | 24 = -1000.
			samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
		}
		// Stretching by pitch/speed, then resampling by pitch, shortens by speed and raises by pitch.
		samples = resample(stretch(samples, pitch / speed), pitch);
		// With speed 1 and pitch 2, one second of 44100 samples is stretched to 88200 and
		// resampled back to 44100 at twice the frequency, giving 88200 bytes.
		byte[] out = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			// Overlap-add and interpolation can exceed the 16-bit range, so values are clamped
			// before packing.
			int s = Math.max(-32768, Math.min(32767, Math.round(samples[i])));
			// Low byte first, matching the little-endian input.
			out[2 * i] = (byte) s;
			out[2 * i + 1] = (byte) (s >> 8);
		}
		return out;
	}

	/**
	 * Waveform similarity overlap-add: Hann frames every HOP samples of the output, each taken near
	 * its place in the input where it best continues the frame before, so the length changes by
	 * factor and the pitch does not.
	 */
	private static float[] stretch(float[] in, float factor) {
		// At factor 1 the input array itself is returned.
		if (factor == 1f) {
			return in;
		}
		// The length is truncated, so 44100 samples at factor 0.5 give 22050.
		float[] out = new float[(int) (in.length * factor)];
		int previous = 0;
		// Hann frames of 1024 samples placed every 512 output samples overlap by half, and such
		// windows sum to a constant gain of 1.
		for (int o = 0; o < out.length; o += HOP) {
			// Input position matching output position o: at factor 0.5, o = 1024 maps to 2048.
			int nominal = Math.round(o / factor), best = nominal;
			double bestSimilarity = -Double.MAX_VALUE;
			// The window of ±SEEK is clipped at 0. For the first frame (o = 0) no search runs, so
			// that frame starts at input 0.
			for (int p = Math.max(0, nominal - SEEK); o > 0 && p <= nominal + SEEK; p++) {
				double similarity = 0;
				for (int i = 0; i < FRAME; i += 4) {
					// Correlates the input that naturally follows the previous frame (previous +
					// HOP) with the candidate at p, using every fourth sample to cut the cost.
					similarity += at(in, previous + HOP + i) * at(in, p + i);
				}
				// The strict comparison keeps the earliest position on ties.
				if (similarity > bestSimilarity) {
					bestSimilarity = similarity;
					best = p;
				}
			}
			// The last frames are cut at the output end, and at() supplies zeros past the input
			// end.
			for (int i = 0; i < FRAME && o + i < out.length; i++) {
				out[o + i] += at(in, best + i) * (0.5f - 0.5f * (float) Math.cos(2 * Math.PI * i / FRAME));
			}
			// The chosen start becomes the reference for the next frame's search.
			previous = best;
		}
		return out;
	}

	/** Linear interpolation at rate input samples per output sample. */
	private static float[] resample(float[] in, float rate) {
		if (rate == 1f) {
			return in;
		}
		// The output length is the input length divided by rate, so 88200 samples at rate 2 give
		// 44100.
		float[] out = new float[(int) (in.length / rate)];
		for (int j = 0; j < out.length; j++) {
			// For rate 1.5 and j = 3, x = 4.5, so the output sample lies halfway between inputs 4
			// and 5.
			double x = (double) j * rate;
			int i = (int) x;
			float f = (float) (x - i);
			out[j] = at(in, i) * (1 - f) + at(in, i + 1) * f;
		}
		return out;
	}

	private static float at(float[] samples, int i) {
		// Reads past the end act as silence. Callers only pass non-negative indexes.
		return i < samples.length ? samples[i] : 0;
	}
}
