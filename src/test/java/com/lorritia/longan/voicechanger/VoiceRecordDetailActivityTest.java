/*
 * Tests the detail screen under Robolectric. Before each test it opens the screen with a
 * one-second 440 Hz tone clip at speed 2 and effect 5, collects every byte written to any
 * AudioTrack in heard, and waits for the playback that starts at once to finish. The tests check
 * the display, the length and pitch heard, the play toggle, effect choices and presets, the
 * looping custom panel, saving and sharing as WAV, and the result returned on back. waitFor and
 * imageOf are shared with the main screen's tests.
 */
package com.lorritia.longan.voicechanger;

import static com.lorritia.longan.voicechanger.utils.VoiceChangerFileUtilsTest.frequency;
import static com.lorritia.longan.voicechanger.utils.VoiceChangerFileUtilsTest.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorritia.longan.voicechanger.data.PublicConstantPool;
import com.lorritia.longan.voicechanger.entity.InfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordDetailActivityTest {

	/**
	 * A new instance per test, so each test hears only its own playback.
	 */
	private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
	private InfoEntity entity;
	private VoiceRecordDetailActivity activity;

	@Before
	public void open() throws IOException, InterruptedException {
		// Registered before the activity is built, so the first playback is captured.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.write(data, 0, data.length));
		// One second of tone is 88200 bytes, and speed 2 halves that to about 44100 bytes at the
		// same pitch.
		entity = tone("clip.pcm", 1, 440);
		entity.setSpeed(2);
		entity.setEffectionPosition(5);
		// Passed as a Serializable extra, the way the main screen sends it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecordDetailActivity.class).putExtra("data", entity);
		activity = Robolectric.buildActivity(VoiceRecordDetailActivity.class, intent).setup().get();
		// Playback started at once; until it ends, the wave shows.
		waitFor(() -> !waveShown());
	}

	/** Runs the main thread's work until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 tries 10 ms apart, about ten seconds. Each try idles the main looper so
		// posted completions run, and the final assertion fails the test if the condition never
		// held.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private boolean waveShown() {
		return activity.findViewById(R.id.img_music_wave).getVisibility() == View.VISIBLE;
	}

	public static int imageOf(View view) {
		// Compares images by the resource id Robolectric records for the drawable.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private InfoEntity back() {
		activity.onBackPressed();
		// Back must end with RESULT_OK and carry the entity as "data".
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return (InfoEntity) shadowOf(activity).getResultIntent().getSerializableExtra("data");
	}

	@Test
	public void opensWithClipAndPlaysChangedAtOnce() throws InterruptedException {
		assertEquals(entity.getTime(), ((TextView) activity.findViewById(R.id.textView_time)).getText().toString());
		assertEquals(entity.getDate("/"), ((TextView) activity.findViewById(R.id.textView_date)).getText().toString());
		assertEquals(R.drawable.effection_small_6, imageOf(activity.findViewById(R.id.imageView_effection)));
		assertEquals(R.drawable.btn_record_play, imageOf(activity.findViewById(R.id.imageview_play)));
		// About 44100 bytes means the clip played once at double speed, and the tone stays at 440
		// Hz within 15 Hz.
		assertEquals(44100, heard.size(), 100);
		assertEquals(440, frequency(heard.toByteArray()), 15);
	}

	@Test
	public void playButtonStopsAndStartsAgain() throws InterruptedException {
		ImageView play = activity.findViewById(R.id.imageview_play);
		// The first tap starts playback, showing the wave and the pause icon, and the second tap
		// stops it at once.
		play.performClick();
		assertTrue(waveShown());
		assertEquals(R.drawable.btn_record_pause, imageOf(play));
		play.performClick();
		assertFalse(waveShown());
		assertEquals(R.drawable.btn_record_play, imageOf(play));
		play.performClick();
		waitFor(() -> !waveShown());
		// The pass from opening plus the third tap's full pass give at least two passes of about
		// 44100 bytes each.
		assertTrue(heard.size() >= 2 * 44100 - 200);
	}

	@Test
	public void effectClickMovesChoiceAndSetsPreset() {
		GridView grid = activity.findViewById(R.id.gridView_effection);
		// Choosing position 1 highlights it and returns position 5 to its normal image, and the
		// small effect image follows the choice.
		grid.performItemClick(null, 1, 1);
		assertEquals(R.drawable.effection_choosed_2, imageOf(grid.getAdapter().getView(1, null, grid)));
		assertEquals(R.drawable.effection_6, imageOf(grid.getAdapter().getView(5, null, grid)));
		assertEquals(R.drawable.effection_small_2, imageOf(activity.findViewById(R.id.imageView_effection)));
		InfoEntity result = back();
		assertEquals(1, result.getEffectionPosition());
		// The result takes its speed and pitch from row 1 of VOICE_EFFECT_PARAMS: index 0 is
		// speed, index 1 is pitch.
		assertEquals(PublicConstantPool.VOICE_EFFECT_PARAMS[1][0], result.getSpeed(), 0);
		assertEquals(PublicConstantPool.VOICE_EFFECT_PARAMS[1][1], result.getPitch(), 0);
	}

	@Test
	public void customEffectLoopsUntilPanelIsHidden() throws InterruptedException {
		((GridView) activity.findViewById(R.id.gridView_effection)).performItemClick(null, 7, 7);
		View panel = activity.findViewById(R.id.linearlayout_dialog);
		assertEquals(View.VISIBLE, panel.getVisibility());
		SeekBar speed = activity.findViewById(R.id.seekbar_speed);
		assertEquals(100, speed.getProgress());
		assertEquals(33, ((SeekBar) activity.findViewById(R.id.seekbar_pitch)).getProgress());
		// More than three seconds' worth of bytes means the one-second pass has been replayed
		// several times.
		waitFor(() -> heard.size() > 3 * 44100);
		assertTrue(waveShown());
		speed.setProgress(50);
		// setProgress alone does not report the end of a touch, so the callback is called
		// directly.
		activity.onStopTrackingTouch(speed);
		// The first back only hides the panel and stops the loop, and the screen stays open.
		activity.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(waveShown());
		assertFalse(activity.isFinishing());
		// A second back finishes with the speed taken from progress 50, which is 1.25.
		assertEquals(1.25f, back().getSpeed(), 1e-6);
	}

	@Test
	public void saveWritesWavAndRegistersIt() throws InterruptedException {
		activity.onClickSave(null);
		// Waits for the toast that reports the outcome of the save.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Keeps the text between the last opening parenthesis and the closing one that ends the
		// toast, which is the saved path.
		String path = ShadowToast.getTextOfLatestToast().toString().replaceAll(".*\\((.*)\\)", "$1");
		File wav = new File(path);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Audio"), wav.getParentFile());
		assertTrue(wav.getName().matches("\\d+\\.wav"));
		// 44 header bytes plus about 44100 data bytes at speed 2.
		assertEquals(44 + 44100, wav.length(), 100);
		// The saved file must also be registered with the media store under its path.
		assertEquals(path, shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Audio.Media.DATA));
	}

	@Test
	public void saveOfUnreadableClipToastsError() throws InterruptedException {
		// Without the source file changeVoice fails, so the save reports the error toast.
		entity.getFile().delete();
		activity.onClickSave(null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.msg_save_audio_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareStartsChooserWithWav() throws InterruptedException {
		activity.onClickShare(null);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File wav = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Sharing always writes the same file name, unlike saving, which names its files by
		// number.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "VoiceChanger/VoiceChanger.wav"), wav);
		assertEquals(44 + 44100, wav.length(), 100);
	}

	@Test
	public void backReturnsEntity() {
		// Back with no changes returns the original effect, speed and file.
		InfoEntity result = back();
		assertTrue(activity.isFinishing());
		assertEquals(5, result.getEffectionPosition());
		assertEquals(2, result.getSpeed(), 0);
		assertEquals(entity.getFile(), result.getFile());
	}
}
