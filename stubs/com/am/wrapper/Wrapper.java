/*
 * Stand-in for the app's ad/analytics wrapper, an outside ad service that is not rebuilt here.
 * It keeps one instance and only logs the lifecycle steps the activities report to it.
 */
package com.am.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class Wrapper {
	private static final String TAG = Wrapper.class.getSimpleName();
	private static Wrapper instance;

	public static synchronized Wrapper getInstance(Context context) {
		if (instance == null) {
			instance = new Wrapper();
		}
		return instance;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		log(activity, "onCreate");
	}

	public void onStart(Activity activity) {
		log(activity, "onStart");
	}

	public void onResume(Activity activity) {
		log(activity, "onResume");
	}

	public void onPause(Activity activity) {
		log(activity, "onPause");
	}

	public void onStop(Activity activity) {
		log(activity, "onStop");
	}

	public void onDestroy(Activity activity) {
		log(activity, "onDestroy");
	}

	public void onBackPressed(Activity activity) {
		log(activity, "onBackPressed");
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		log(activity, "onConfigurationChanged");
	}

	private void log(Activity activity, String step) {
		Log.d(TAG, activity.getClass().getSimpleName() + " " + step);
	}
}
