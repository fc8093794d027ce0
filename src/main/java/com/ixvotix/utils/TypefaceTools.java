package com.ixvotix.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceTools {
	/**
	 * The typeface text layers are drawn in.
	 */
	public static final Typeface TYPEFACE = Typeface.create(Typeface.SERIF, Typeface.BOLD);

	/**
	 * Sets the text layers' typeface on the activity's text views, so text is typed as it will look.
	 */
	public static void initialize(Activity activity) {
		setTypeface(activity.getWindow().getDecorView());
	}

	private static void setTypeface(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(TYPEFACE);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTypeface(group.getChildAt(i));
			}
		}
	}
}
