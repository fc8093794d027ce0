/*
 * Collects a line of text from the user and hands it back to the activity that started this one
 * for a result. onCreate shows the layout full screen without a title bar, prepares typefaces and
 * the ad holder, and wires the add button. A non-empty entry is returned as RESULT_OK under
 * TEXT_KEY and the activity finishes, while an empty entry only shows a toast. Every lifecycle and
 * back callback is forwarded to the Wrapper singleton.
 */
package com.ixvotix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.am.wrapper.Wrapper;
import com.ixvotix.utils.PublishTools;
import com.ixvotix.utils.TypefaceTools;
import com.photohunter.PhotoBoothForGraduationParty.R;

public class AddTextActivity extends Activity {
	/**
	 * Result extra key, "com.ixvotix.activities.textToAdd"; EditorActivity reads it through this
	 * same constant.
	 */
	public static final String TEXT_KEY = AddTextActivity.class.getPackage().getName() + ".textToAdd";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.activity_add_text);
	    TypefaceTools.initialize(this);
	    PublishTools.setupAdHolder(this);
	    final EditText editText = findViewById(R.id.add_text_edittext); 
	    View addTextButton = findViewById(R.id.add_text_button);
	    addTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	String text = editText.getText().toString();
            	// Only a zero-length entry is rejected; text made of spaces still passes, because
            	// isEmpty checks length alone.
            	if (text.isEmpty()) {
            		Toast.makeText(AddTextActivity.this, R.string.text_can_t_be_empty_message, Toast.LENGTH_SHORT).show();
            	} else {
            		// The launching intent is reused as the result, so any extras the caller put
            		// in it come back along with the text.
            		Intent intentStartedThisActivity = getIntent();
            		intentStartedThisActivity.putExtra(TEXT_KEY, editText.getText().toString());
            		setResult(RESULT_OK, intentStartedThisActivity);
            		finish();
            	}
            }
	    });
		Wrapper.getInstance(this).onCreate(this, savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Wrapper.getInstance(this).onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Wrapper.getInstance(this).onResume(this);
	}

	@Override
	protected void onPause() {
		// During teardown Wrapper is notified before super; during start-up it is notified after
		// super.
		Wrapper.getInstance(this).onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Wrapper.getInstance(this).onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Wrapper.getInstance(this).onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Wrapper.getInstance(this).onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Wrapper.getInstance(this).onConfigurationChanged(this, newConfig);
	}
}
