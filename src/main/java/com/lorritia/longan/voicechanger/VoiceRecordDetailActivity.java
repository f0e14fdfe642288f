/*
 * Shows one saved recording, plays it back and lets the user pick a voice effect from a grid or
 * tune speed and pitch by hand, then save or share it as a WAV file. The InfoEntity passed in the
 * launching intent under "data" is the shared state: each effect change updates both it and the
 * VoiceAudioTrack, so playback, export and the result returned on Back all see the same values.
 * onCreate must run findView, then initVariable, then initHandler, and initVariable starts
 * playback at once. Save and share convert on worker threads and report back through mainHandler,
 * which dismisses the progress dialog on any message.
 */
package com.lorritia.longan.voicechanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorritia.common.FileUtils;
import com.lorritia.common.PhoneUtils;
import com.lorritia.longan.voicechanger.adapter.LeyiGridViewAdapter;
import com.lorritia.longan.voicechanger.data.PublicConstantPool;
import com.lorritia.longan.voicechanger.entity.InfoEntity;
import com.lorritia.longan.voicechanger.utils.VoiceChangerFileUtils;
import com.lorritia.longan.voicechanger.voice.VoiceAudioTrack;

import java.io.File;

/**
 * Acts as its own listener for grid clicks, playback completion and both seek bars.
 */
public class VoiceRecordDetailActivity extends Activity implements AdapterView.OnItemClickListener,VoiceAudioTrack.CompleteListener,SeekBar.OnSeekBarChangeListener{

	private String TAG="VoiceRecordDetailActivity";
	private ImageView imageViewEffection;
	private ImageView imageViewPlay;
	private VoiceAudioTrack voiceAudioTrack;
	private TextView textViewTime,textViewDate;
	private GridView gridViewEffection;
	private LeyiGridViewAdapter leyiGridViewAdapter;
	/**
	 * Recording being shown, read from the launching intent; it changes with every effect choice
	 * and is handed back as the activity result.
	 */
	private InfoEntity entity;
	/**参数视图*/
	private LinearLayout linearLayoutDialog;
	/**
	 * Progress p maps to a factor of 0.5 + p*0.015, so progress 0 gives 0.5 and progress 100 gives
	 * 2.0.
	 */
	private SeekBar seekBarSpeed,seekBarPitch;
	private Button btnHide;
	
	private ProgressDialog progressDialog;
	protected static final int SAVED = 3;
	private static final int CLOSE_PROGRESS_DIALOG = 1;
	private static final int SAVE_ERROR = 2;
	/**
	 * Created without a Looper argument in initHandler, so it is bound to the thread running
	 * onCreate; worker threads post their results here so that UI work happens on that thread.
	 */
	private Handler mainHandler;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		// findView must come first because initVariable uses the views; initVariable can start
		// playback before initHandler runs because playback never posts to mainHandler.
		findView();
		initVariable();
		initHandler();
	}
	
	private void findView() {
		imageViewEffection=findViewById(R.id.imageView_effection);
		imageViewPlay=findViewById(R.id.imageview_play);
		textViewTime=findViewById(R.id.textView_time);
		textViewDate=findViewById(R.id.textView_date);
		gridViewEffection=findViewById(R.id.gridView_effection);
		seekBarSpeed=findViewById(R.id.seekbar_speed);
		seekBarPitch=findViewById(R.id.seekbar_pitch);
		seekBarSpeed.setOnSeekBarChangeListener(this);
		seekBarPitch.setOnSeekBarChangeListener(this);
		
		linearLayoutDialog=findViewById(R.id.linearlayout_dialog);
		// The parameter panel starts hidden; effect 7 reveals it, and onBackPressed checks its
		// visibility to decide whether Back closes the panel or the activity.
		linearLayoutDialog.setVisibility(View.INVISIBLE);
		btnHide=findViewById(R.id.btn_hide);
		btnHide.setVisibility(View.GONE);
		adView = findViewById(R.id.adView); 
	}
	
	private void initVariable() {
		
		leyiGridViewAdapter=new LeyiGridViewAdapter(this);
		gridViewEffection.setAdapter(leyiGridViewAdapter);
		gridViewEffection.setOnItemClickListener(this);
		
		// Requires the caller to put an InfoEntity under "data"; without it entity is null and the
		// next line throws.
		entity=(InfoEntity) getIntent().getSerializableExtra("data");
		textViewTime.setText(entity.getTime());
		textViewDate.setText(entity.getDate("/"));
		// Restores only the icon, grid highlight and stored position; speed and pitch are not
		// reloaded from the presets here.
		setImageViewEffection(entity.getEffectionPosition());
		voiceAudioTrack=new VoiceAudioTrack(entity);
		voiceAudioTrack.setCompleteListener(this);
		
		// Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder()
	    	.build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			});
			// Starts playback as soon as the screen opens; the view argument is unused, so null is
			// passed.
			onClickPlay(null);
	}
	
	private void initHandler() {
		
		mainHandler=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Every message closes the progress dialog, so CLOSE_PROGRESS_DIALOG needs no
				// branch of its own.
				if (progressDialog!=null) {
					progressDialog.dismiss();
					progressDialog=null; 
				}
				if (SAVE_ERROR==msg.what) {
					PhoneUtils.showToast(VoiceRecordDetailActivity.this, R.string.msg_save_audio_error);
				}
				if (SAVED==msg.what) {
					String filePath=(String) msg.obj;
					PhoneUtils.showToast(VoiceRecordDetailActivity.this,getString(R.string.msg_save)+"("+filePath+")");
				}
				return true;
			}
		});
		
	}
	
	/**
	 * Keeps the icon, the grid highlight and the entity's stored position in step; position
	 * indexes EFFECTION_SMALL_ID directly, so it must lie within that array.
	 */
	private void setImageViewEffection(int position) {
		imageViewEffection.setImageResource(PublicConstantPool.EFFECTION_SMALL_ID[position]);
		leyiGridViewAdapter.setCurrentPosition(position);
		entity.setEffectionPosition(position);
	}
	
	/**
	 * Only positions 0 to 6 have preset pairs, so position 7, the custom effect, keeps the current
	 * speed and pitch. For example, position 3 loads VOICE_EFFECT_PARAMS[3][0] as speed and
	 * VOICE_EFFECT_PARAMS[3][1] as pitch.
	 */
	private void setSpeedAndPitch(int position) {
		if (position<7) {
			setSpeedAndPitch(PublicConstantPool.VOICE_EFFECT_PARAMS[position][0], PublicConstantPool.VOICE_EFFECT_PARAMS[position][1]);
		}
	}
	
	/**
	 * Writes to both the entity, which export and the returned result read, and the live track, so
	 * playback uses the new values.
	 */
	private void setSpeedAndPitch(float speed,float pitch) {
		entity.setSpeed(speed);
		entity.setPitch(pitch);
		voiceAudioTrack.setSpeed(speed);
		voiceAudioTrack.setPitch(pitch);
	}
	
	public void onClickSave(View v) {
		voiceAudioTrack.stop();
		String saving=getString(R.string.saving);
		String wait_a_moment=getString(R.string.wait_a_moment);
		// This indeterminate dialog stays up until mainHandler receives SAVED or SAVE_ERROR.
		progressDialog= ProgressDialog.show(this, saving, wait_a_moment, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// A timestamp name gives each save its own file in the "Audio" music folder.
				File saveFile=FileUtils.getExtStorageMusicFile("Audio", System.currentTimeMillis()+".wav");
				// Passes the entity, which carries the current speed, pitch and effect position.
				boolean flag=VoiceChangerFileUtils.PcmToWav(entity,saveFile );
				if (flag) {
					//保存至MediaStore
					ContentValues values = new ContentValues();  
					values.put(MediaStore.Audio.Media.TITLE, "Audio");  
					values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
					values.put(MediaStore.Audio.Media.DATA, saveFile.getAbsolutePath());  
					// Registers the new file's path with the MediaStore audio table.
					getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
					//通知完成
					Message msg=mainHandler.obtainMessage();
					msg.obj=saveFile.getAbsolutePath();
					msg.what=SAVED;
					mainHandler.sendMessage(msg);
				}else{
					mainHandler.sendEmptyMessage(SAVE_ERROR);
				}
			}
			
			
		}).start();
		
		
		EasyTracker.getTracker().sendEvent(
				"ui_action",
				"btn_press", "Save Record", null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
	
	@Override
	protected void onPause() {
		// Stops the sound whenever the screen leaves the foreground.
		voiceAudioTrack.stop();
		if (adView != null) {
            adView.pause();
        }
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the parameter panel by clicking the hide button. Otherwise it stops
		// playback and returns the edited entity with RESULT_OK, so the caller receives the chosen
		// effect.
		if (linearLayoutDialog.getVisibility()==View.VISIBLE) {
			findViewById(R.id.btn_hide).performClick();
		}else {
			voiceAudioTrack.stop();
			Intent intent=new Intent();
			intent.putExtra("data", entity);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	public void onClickShare(View v) {
		voiceAudioTrack.stop();
		String processing=getString(R.string.processing);
		progressDialog= ProgressDialog.show(this, processing, processing, true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Share always writes the same fixed file name, replacing the previous one, unlike
				// save's timestamped names.
				boolean flag=VoiceChangerFileUtils.PcmToWav(entity,FileUtils.getExtStorageMusicFile("VoiceChanger", "VoiceChanger.wav"));
				if (flag) {
					File file=FileUtils.getExtStorageMusicFile("VoiceChanger", "VoiceChanger.wav");
					Intent shareIntent = new Intent(Intent.ACTION_SEND);

					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					shareIntent.setType("audio/*");
					shareIntent = Intent.createChooser(shareIntent,getString(R.string.share_via));
					startActivity(shareIntent);
				}else {
					mainHandler.sendEmptyMessage(SAVE_ERROR);
				}
				// Sent on both outcomes. After a failure, SAVE_ERROR has already closed the
				// dialog, and the handler's null check makes this second message do nothing.
				mainHandler.sendEmptyMessage(CLOSE_PROGRESS_DIALOG);
			}
		}).start();
		
		EasyTracker.getTracker().sendEvent(
				"ui_action",
				"btn_press", "Share Record", null);
	}
	
	public void onClickPlay(View v) {
		// Toggles playback. A playing track stops and the icon and wave revert; otherwise the
		// entity is set again first, so playback uses the latest speed and pitch.
		if (voiceAudioTrack.isPlaying()) {
			voiceAudioTrack.stop();
			imageViewPlay.setImageResource(R.drawable.btn_record_play);
			findViewById(R.id.img_music_wave).setVisibility(View.GONE);
		}else {
			voiceAudioTrack.setEntity(entity);
			voiceAudioTrack.play();
			imageViewPlay.setImageResource(R.drawable.btn_record_pause);
			findViewById(R.id.img_music_wave).setVisibility(View.VISIBLE);
		}
		EasyTracker.getTracker().sendEvent(
				"ui_action",
				"btn_press", "PlayAudio", null);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Handles only positions 0 to 7 and ignores larger ones. Position 7 is the custom entry:
		// it opens the panel, makes sure playback is running, loops it, and sets both seek bars
		// from the entity.
		if (position<8) {
			setImageViewEffection(position);
			setSpeedAndPitch(position);
			if (7==position) {
				linearLayoutDialog.setVisibility(View.VISIBLE);
				if (!voiceAudioTrack.isPlaying()) {
					onClickPlay(null);
				}
				voiceAudioTrack.setIsloop(true);
				// These lines reverse the mapping in onStopTrackingTouch: pitch 1.25 gives
				// (0.75*100)/1.5 = 50, and 50 maps back to 0.5 + 50*0.015 = 1.25.
				seekBarPitch.setProgress((int)(((entity.getPitch()-0.5f)*100)/1.5f));
				seekBarSpeed.setProgress((int)(((entity.getSpeed()-0.5f)*100)/1.5f));
				btnHide.setVisibility(View.VISIBLE);
			}
			
			EasyTracker.getTracker().sendEvent(
					"ui_action",
					"vocieEffect_press", String.valueOf(position),
					null);
		}
	}

	@Override
	public void onCompletion() {
		// When playback ends, the play icon comes back and the wave image is hidden.
		imageViewPlay.setImageResource(R.drawable.btn_record_play);
		findViewById(R.id.img_music_wave).setVisibility(View.GONE);
	}

	/**
	 * Values are applied only when a drag ends, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar_speed:
			// For example, progress 20 gives 0.5 + 0.3 = 0.8.
			float speed=0.5f+seekBar.getProgress()*0.015f;
			voiceAudioTrack.setSpeed(speed);
			entity.setSpeed(speed);
			break;
		case R.id.seekbar_pitch:
			float pitch=0.5f+seekBar.getProgress()*0.015f;
			voiceAudioTrack.setPitch(pitch);
			entity.setPitch(pitch);
			break;
		default:
			break;
		}
	}
	
	public void onHideClick(View v) {
		// Hiding the panel also stops the playback that was started for tuning.
		linearLayoutDialog.setVisibility(View.GONE);
		btnHide.setVisibility(View.GONE);
		voiceAudioTrack.stop();
	}

}
