/*
 * Serves as a value object for one clip and is serializable, so it can travel as an Intent extra
 * to the detail screen and come back as a separate copy.
 */
package com.lorritia.longan.voicechanger.entity;

import java.io.File;
import java.io.Serializable;

/**
 * One recorded clip: its raw PCM file, when it was recorded, its length in seconds and the effect,
 * speed and pitch it is played with.
 */
public class InfoEntity implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable by this class.
	 */
	private static final long serialVersionUID = 1L;
	private File file;
	/**
	 * Built from the start time in milliseconds and used for the formatted time and date strings.
	 */
	private LeyiDate date;
	private int timeLength;
	/**
	 * Index into the effect grid, 0 by default.
	 */
	private int effectionPosition = 0;
	/**
	 * A speed and pitch of exactly 1.0 leave the sound unchanged, and changeVoice then skips both
	 * processing stages.
	 */
	private float speed = 1.0f;
	private float pitch = 1.0f;

	public InfoEntity(File file, long startTimeMillis, int timeLength) {
		this.file = file;
		this.date = new LeyiDate(startTimeMillis);
		this.timeLength = timeLength;
	}

	public File getFile() {
		return file;
	}

	public String getTime() {
		return date.getTime();
	}

	/**
	 * split separates the date parts, and the tests pass "." and "/".
	 */
	public String getDate(String split) {
		return date.getDate(split);
	}

	public int getTimeLength() {
		return timeLength;
	}

	public int getEffectionPosition() {
		return effectionPosition;
	}

	public void setEffectionPosition(int effectionPosition) {
		this.effectionPosition = effectionPosition;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}
}
