/*
 * Tests the main screen under Robolectric. Each test writes silent .pcm files into the app's files
 * directory, builds the activity, and reads rows by asking the adapter for fresh views. The tests
 * cover recording through a shadow microphone source, the startup listing, play toggling,
 * deletion, the detail round trip, leaving without an ad, and the adapter's selection rules on
 * removal. waitFor and imageOf come from the detail screen's tests.
 */
package com.lorritia.longan.voicechanger;

import static com.lorritia.longan.voicechanger.VoiceRecordDetailActivityTest.imageOf;
import static com.lorritia.longan.voicechanger.VoiceRecordDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritia.longan.voicechanger.adapter.LeyiListViewAdapter;
import com.lorritia.longan.voicechanger.entity.InfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private ListView listView;

	/** Opens the main screen over clips of these lengths in seconds, recorded a minute apart. */
	private void open(int... seconds) throws IOException {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		for (int i = 0; i < seconds.length; i++) {
			// Names one minute apart keep sorted order equal to argument order, and 88200 bytes
			// are one second at 44100 Hz mono 16-bit, so each clip lists with the given length.
			try (FileOutputStream out = new FileOutputStream(new File(dir, (1700000000000L + 60000 * i) + ".pcm"))) {
				out.write(new byte[88200 * seconds[i]]);
			}
		}
		// setup() runs onCreate, so the files must exist before this line to be listed.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		listView = activity.findViewById(R.id.listView_record);
	}

	private View row(int position) {
		// A fresh view with no convertView reflects the adapter's current state without relying on
		// ListView layout.
		return listView.getAdapter().getView(position, null, listView);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private int playImage(int position) {
		return imageOf(row(position).findViewById(R.id.imageView_play_stop));
	}

	@Test
	public void recordButtonRecordsAClip() throws Exception {
		// A one-element array lets the anonymous source update the count.
		final int[] fed = { 0 };
		// Two seconds of sound, then the microphone stays silent.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
				// 176400 bytes are two seconds, and afterwards reads return 0, which the recording
				// loop skips, so the file stops growing.
				int read = Math.min(size, 176400 - fed[0]);
				fed[0] += read;
				return read;
			}
		});
		open();
		Button record = activity.findViewById(R.id.btn_record);
		record.performClick();
		assertEquals(activity.getString(R.string.stop_record), record.getText().toString());
		// Stopping only after every byte has been read makes the file length exact.
		waitFor(() -> fed[0] == 176400);
		record.performClick();
		assertEquals(activity.getString(R.string.record), record.getText().toString());
		assertEquals(1, listView.getAdapter().getCount());
		InfoEntity clip = (InfoEntity) listView.getAdapter().getItem(0);
		// 176400 / 88200 = 2 seconds.
		assertEquals(2, clip.getTimeLength());
		assertEquals(176400, clip.getFile().length());
		assertEquals("2s", text(0, R.id.textView_timeLength));
	}

	@Test
	public void opensWithClipsRecordedBefore() throws IOException {
		open(3, 1);
		assertEquals(2, listView.getAdapter().getCount());
		InfoEntity first = (InfoEntity) listView.getAdapter().getItem(0);
		assertEquals(first.getTime(), text(0, R.id.textView_time));
		assertEquals(first.getDate("."), text(0, R.id.textView_date));
		assertEquals("3s", text(0, R.id.textView_timeLength));
		assertEquals("1s", text(1, R.id.textView_timeLength));
	}

	@Test
	public void playButtonPlaysStopsAndSwitchesClips() throws Exception {
		open(1, 1);
		// The first tap plays row 0 and the second tap on the same row pauses it.
		row(0).findViewById(R.id.imageView_play_stop).performClick();
		assertEquals(R.drawable.btn_stop, playImage(0));
		row(0).findViewById(R.id.imageView_play_stop).performClick();
		assertEquals(R.drawable.btn_start, playImage(0));
		// Starting row 0 again and then tapping row 1 must move the stop icon to row 1 alone.
		row(0).findViewById(R.id.imageView_play_stop).performClick();
		row(1).findViewById(R.id.imageView_play_stop).performClick();
		assertEquals(R.drawable.btn_start, playImage(0));
		assertEquals(R.drawable.btn_stop, playImage(1));
		// The one-second clip plays out, and the posted completion resets its icon.
		waitFor(() -> playImage(1) == R.drawable.btn_start);
	}

	@Test
	public void deleteRemovesClipAndFile() throws IOException {
		open(1, 2);
		File file = ((InfoEntity) listView.getAdapter().getItem(0)).getFile();
		// Deleting the one-second row must remove its file, leaving the two-second clip as row 0.
		row(0).findViewById(R.id.textview_delete).performClick();
		assertFalse(file.exists());
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("2s", text(0, R.id.textView_timeLength));
	}

	@Test
	public void detailEditsReplaceTheClip() throws IOException {
		open(1, 4);
		row(1).findViewById(R.id.imageView_showDetial).performClick();
		// The intent is captured instead of launched, and the detail screen is built from it by
		// hand.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(VoiceRecordDetailActivity.class.getName(), intent.getComponent().getClassName());
		VoiceRecordDetailActivity detail = Robolectric.buildActivity(VoiceRecordDetailActivity.class, intent).setup().get();
		((GridView) detail.findViewById(R.id.gridView_effection)).performItemClick(null, 5, 5);
		detail.onBackPressed();
		// Delivers the detail screen's result code and intent to onActivityResult, as returning
		// from it would.
		shadowOf(activity).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The four-second row now reads 2s and shows the sixth effect's small image, while row 0
		// is untouched.
		assertEquals("2s", text(1, R.id.textView_timeLength));
		assertEquals(R.drawable.effection_small_6, imageOf(row(1).findViewById(R.id.imageView_effection)));
		assertEquals("1s", text(0, R.id.textView_timeLength));
	}

	@Test
	public void backLeavesAtOnceWithoutAnAd() throws IOException {
		open();
		// The banner stays hidden here, and with no interstitial loaded, back finishes at once.
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void removeMovesSelectionToNextOrPreviousRow() {
		// Built directly with null listeners, since only the data and selection are used.
		LeyiListViewAdapter adapter = new LeyiListViewAdapter(RuntimeEnvironment.getApplication(), null, null);
		for (int i = 0; i < 3; i++) {
			// Each entity's timeLength equals its index, which labels it.
			adapter.add(new InfoEntity(new File(i + ".pcm"), 0, i));
		}
		adapter.setCurrentSelectedPosition(2);
		// Removing the selected last row moves the selection to the row before it.
		adapter.remove(2);
		assertEquals(1, adapter.getCurrentSelectedPosition());
		// Removing a row above the selection shifts the selection down, so the entity with length
		// 1 stays selected at 0.
		adapter.remove(0);
		assertEquals(0, adapter.getCurrentSelectedPosition());
		assertEquals(1, ((InfoEntity) adapter.getItem(0)).getTimeLength());
		// Removing the last row leaves no selection, -1.
		adapter.remove(0);
		assertEquals(-1, adapter.getCurrentSelectedPosition());
	}
}
