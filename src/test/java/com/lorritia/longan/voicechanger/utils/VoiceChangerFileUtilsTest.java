/*
 * Tests changeVoice and PcmToWav on generated sine tones. A zero-crossing estimate checks the
 * pitch. tone and frequency are public so the detail screen's tests can reuse them.
 */
package com.lorritia.longan.voicechanger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorritia.longan.voicechanger.entity.InfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VoiceChangerFileUtilsTest {

	/** A clip of a sine tone as 16-bit mono 44100 Hz PCM. */
	public static InfoEntity tone(String name, float seconds, int hz) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// Samples = seconds * 44100, truncated, at 2 bytes each, so 0.5 s gives 22050 samples and
		// 44100 bytes.
		byte[] pcm = new byte[(int) (seconds * 44100) * 2];
		for (int i = 0; i < pcm.length / 2; i++) {
			// An amplitude of 10000 leaves headroom below 32767 for processing.
			short s = (short) (10000 * Math.sin(2 * Math.PI * hz * i / 44100));
			// Little-endian, like the recorder's output.
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(pcm);
		}
		return new InfoEntity(file, 0, Math.round(seconds));
	}

	/** Upward zero crossings a second over the middle half of 16-bit PCM. */
	public static float frequency(byte[] pcm) {
		ByteBuffer buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
		// Bounds in samples: pcm.length / 2 samples, from an eighth to three eighths of the byte
		// length. For 88200 bytes that is samples 11025 to 33075, which avoids the edges where
		// stretching and zero padding distort the wave.
		int from = pcm.length / 8, to = pcm.length * 3 / 8, crossings = 0;
		for (int i = from; i < to; i++) {
			if (buffer.getShort(2 * i) < 0 && buffer.getShort(2 * i + 2) >= 0) {
				crossings++;
			}
		}
		// Crossings per sample times 44100 give Hz: a 440 Hz tone crosses about 220 times in 22050
		// samples, giving 440.
		return crossings * 44100f / (to - from);
	}

	@Test
	public void speedChangesLengthAndPitchChangesFrequency() throws IOException {
		File file = tone("a.pcm", 1, 440).getFile();
		// Speed and pitch of 1 skip both stages, so the length is unchanged.
		byte[] same = VoiceChangerFileUtils.changeVoice(file, 1, 1);
		assertEquals(file.length(), same.length);
		// Speed 2 halves the length to about 44100 bytes and keeps 440 Hz.
		byte[] fast = VoiceChangerFileUtils.changeVoice(file, 2, 1);
		assertEquals(44100, fast.length, 100);
		assertEquals(440, frequency(fast), 15);
		// Pitch 2 keeps about 88200 bytes and doubles the frequency, checked with a wider
		// tolerance.
		byte[] high = VoiceChangerFileUtils.changeVoice(file, 1, 2);
		assertEquals(88200, high.length, 100);
		assertEquals(880, frequency(high), 25);
	}

	@Test
	public void pcmToWavWritesHeaderAndChangedSamples() throws IOException {
		InfoEntity entity = tone("b.pcm", 0.5f, 440);
		entity.setPitch(2);
		File wav = new File(entity.getFile().getParent(), "b.wav");
		assertTrue(VoiceChangerFileUtils.PcmToWav(entity, wav));
		// Processing is deterministic, so a second run must equal the WAV's data section byte for
		// byte.
		byte[] data = VoiceChangerFileUtils.changeVoice(entity.getFile(), 1, 2);
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(44 + data.length, header.capacity());
		assertEquals("RIFF", new String(header.array(), 0, 4));
		assertEquals(36 + data.length, header.getInt(4));
		assertEquals("WAVEfmt ", new String(header.array(), 8, 8));
		assertEquals(16, header.getInt(16));
		// Header offsets: 20 format 1, 22 channels, 24 sample rate, 28 byte rate, 32 block align,
		// 34 bits per sample.
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		assertEquals(88200, header.getInt(28));
		assertEquals(2, header.getShort(32));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(header.array(), 36, 4));
		assertEquals(data.length, header.getInt(40));
		assertEquals(ByteBuffer.wrap(data), ByteBuffer.wrap(header.array(), 44, data.length));
	}

	@Test
	public void pcmToWavFailsOnUnreadableClip() {
		// Opening a file that doesn't exist throws an IOException, which PcmToWav turns into
		// false.
		InfoEntity entity = new InfoEntity(new File("/missing.pcm"), 0, 1);
		assertFalse(VoiceChangerFileUtils.PcmToWav(entity, new File(RuntimeEnvironment.getApplication().getFilesDir(), "c.wav")));
	}
}
