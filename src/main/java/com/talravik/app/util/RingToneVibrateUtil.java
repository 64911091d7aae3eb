package com.talravik.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class RingToneVibrateUtil {
	static RingToneVibrateUtil instance;
	static Context mContext;
    Ringtone ringtone;

	private RingToneVibrateUtil() {
		
	}
	
	/**
	 * Only the first context passed is kept, for the life of the process; later contexts are
	 * ignored.
	 */
	public static RingToneVibrateUtil getInstance(Context context) {
		if (mContext == null) {
			mContext = context;
		}
		if (instance == null) {
			instance = new RingToneVibrateUtil();
		}
		return instance;		
	}

	/**
	 * Start ringtone
	 */
	public void startRingtone() {
		setRingtone();
		ringtone.play();
	}

	/**
	 * Stop ringtone
	 */
	public void stopRingtone() {
		// This guard lets stop run before any ringtone was ever loaded.
		if(ringtone != null) {
			ringtone.stop();
		}
	}

	/**
	 * Start vibrate
	 */
	public void startVibrate() {
		// Start vibrate
		long[] pattern = { 0, 500, 800 };
		getVibrator().vibrate(pattern, 0);
	}

	/**
	 * Stop vibrate
	 */
	public void stopVibrate() {
		getVibrator().cancel();
	}

	/**
	 * Load the default ringtone once
	 */
	private void setRingtone() {
		// The ringtone is resolved once, so a later change to the default ringtone is not picked
		// up.
		if (ringtone == null) {
			Uri ringToneURI = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
			ringtone = RingtoneManager.getRingtone(mContext, ringToneURI);
		}
	}

	/**
	 * Get Vibrator instance
	 * 
	 * @return Vibrator
	 */
	private Vibrator getVibrator() {
		return ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE));
	}

	/**
	 * Get AudioManager instance
	 * 
	 * @return AudioManager
	 */
	private AudioManager getAudioManager() {
		return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * The auxiliary method setting ringtone, vibrate
	 */
	public void onIncomingCall() {
		// Get current ringer mode
		AudioManager audioManager = getAudioManager();		
		final int ringerMode = audioManager.getRingerMode();

		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) { // Normal mode
			// play Ringtone (voice tone)
			startRingtone();
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {// Vibrate mode
			// start Vibrate ()
			startVibrate();
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {// Silent mode
			// Silent mode stops anything still playing from an earlier ring.
			onAcceptedOrEndCall();
		}
	}
	
	/**
	 * Stop Ringtone and Vibrate when dial or end call
	 * 
	 */
	public void onAcceptedOrEndCall() {
		stopRingtone();
		stopVibrate();
	}
	
}
