package com.ixvotix.utils;

import android.app.Activity;
import android.view.View;

import com.photohunter.PhotoBoothForGraduationParty.R;

public class PublishTools {
	/**
	 * Gives the layout's ad holder the height of a standard banner, so no control sits under the ad.
	 */
	public static void setupAdHolder(Activity activity) {
		View adHolder = activity.findViewById(R.id.ad_holder);
		adHolder.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.ad_banner_height);
		adHolder.requestLayout();
	}
}
