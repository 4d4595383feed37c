/*
 * Plays the app's short sound effects through one shared SoundPool. initVolume sets the playback
 * volume from the media stream and loads the startup sound, while init loads the remaining
 * effects. Each public effect method then plays its loaded sound at the stored volume, so an
 * effect only sounds after its load call has run. clearMe releases the pool so the next
 * getInstance starts with an empty one.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.example.wordhi.R;

public class SoundPoolUtil {
	private static SoundPoolUtil instance;

	/**
	 * Used both as the pool's stream limit and as the load priority of every sound.
	 */
	private static final int PRIORITY = 1;

	private SoundPool soundPool;
	private float volume;

	/**
	 * Sound IDs returned by SoundPool.load; each stays 0 until initVolume or init loads it.
	 */
	private int RUN_APP;
	private int EXIT_APP;
	private int CANCEL;
	private int TIP;
	private int CONTINUE_HI;
	private int TURN_THE_PAGE;
	private int NORMAL_TREASURE;
	private int ADD_HP;
	private int DEDUCT_HP;
	private int GET_GOLD;
	private int FOOT_BRANCH;
	private int EXIT_ADV;
	private int USE_CHUNGE;
	private int INTRO_PENG;

	public SoundPoolUtil() {
		// Limits the pool to one playing stream at a time, on the system stream.
		soundPool = new SoundPool(PRIORITY, AudioManager.STREAM_SYSTEM, 5);
	}

	public static SoundPoolUtil getInstance() {
		if (null == instance) {
			instance = new SoundPoolUtil();
		}

		return instance;
	}

	/**
	 * Releases the cached instance's SoundPool and loaded sounds, then forgets the instance.
	 */
	public static void clearMe() {
		if (instance != null) {
			instance.soundPool.release();
		}
		instance = null;
	}

	public void initVolume(Context context) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float audioMaxVolume = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Current level as a fraction of the maximum, e.g. 7 of 15 gives about 0.47; the float
		// operands keep the division from truncating to 0.
		volume = volumeCurrent / audioMaxVolume;

		RUN_APP = soundPool.load(context, R.raw.run_app, PRIORITY);
	}

	public void init(Context context) {
		EXIT_APP = soundPool.load(context, R.raw.exit_app, PRIORITY);
		CANCEL = soundPool.load(context, R.raw.cancel, PRIORITY);
		TIP = soundPool.load(context, R.raw.tip, PRIORITY);
		CONTINUE_HI = soundPool.load(context, R.raw.continue_hi, PRIORITY);
		TURN_THE_PAGE = soundPool.load(context, R.raw.turn_the_page, PRIORITY);
		NORMAL_TREASURE = soundPool
				.load(context, R.raw.normal_treasure, PRIORITY);
		ADD_HP = soundPool.load(context, R.raw.add_hp, PRIORITY);
		DEDUCT_HP = soundPool.load(context, R.raw.deduct_hp, PRIORITY);
		GET_GOLD = soundPool.load(context, R.raw.get_gold, PRIORITY);
		FOOT_BRANCH = soundPool.load(context, R.raw.foot_branch, PRIORITY);
		EXIT_ADV = soundPool.load(context, R.raw.exit_adv, PRIORITY);
		USE_CHUNGE = soundPool.load(context, R.raw.use_chunge, PRIORITY);
		INTRO_PENG = soundPool.load(context, R.raw.intro_peng, PRIORITY);
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	private void play(int sound) {
		// Same volume on both channels, priority 0, no looping (0) and normal playback rate (1).
		soundPool.play(sound, volume, volume, 0, 0, 1);
	}

	public void runApp() {
		play(RUN_APP);
	}

	public void exitApp() {
		play(EXIT_APP);
	}

	public void cancel() {
		play(CANCEL);
	}

	public void tip() {
		play(TIP);
	}

	public void continueHi() {
		play(CONTINUE_HI);
	}

	public void turnThePage() {
		play(TURN_THE_PAGE);
	}

	public void normalTreasure() {
		play(NORMAL_TREASURE);
	}

	public void addHp() {
		play(ADD_HP);
	}

	public void deductHp() {
		play(DEDUCT_HP);
	}

	public void getGold() {
		play(GET_GOLD);
	}

	public void footBranch() {
		play(FOOT_BRANCH);
	}

	public void exitAdv() {
		play(EXIT_ADV);
	}

	public void useChunge() {
		play(USE_CHUNGE);
	}

	public void introPeng() {
		play(INTRO_PENG);
	}
}
