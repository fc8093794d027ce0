/*
 * Displays the images of one asset folder in a grid and returns the path of the tapped image to
 * the caller. The folder comes from EditorActivity under PACK_FOLDER_KEY and is handed to
 * ImageAdapter, which supplies the grid items. A tap puts the item's path, with "Icons" removed,
 * into the result under IMAGE_PATH_KEY and finishes. Lifecycle callbacks are forwarded to Wrapper.
 */
package com.ixvotix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.am.wrapper.Wrapper;
import com.ixvotix.adapters.ImageAdapter;
import com.ixvotix.utils.PublishTools;
import com.photohunter.PhotoBoothForGraduationParty.R;

public class GridActivity extends Activity implements OnItemClickListener {
	public static final String IMAGE_PATH_KEY = GridActivity.class.getPackage().getName() + ".imagePath";
	
	private GridView gridView;
	private ImageAdapter imagesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_grid);
		PublishTools.setupAdHolder(this);
		String packFolder = getIntent().getExtras().getString(EditorActivity.PACK_FOLDER_KEY);
		// Without a folder the activity shows an error and finishes, and the grid and
		// Wrapper.onCreate are skipped.
		if (packFolder == null) {
			Toast.makeText(this, R.string.something_went_wrong_sorry_message, 
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			initGridView(packFolder);
			Wrapper.getInstance(this).onCreate(this, savedInstanceState);
		}
	}
	
	private void initGridView(String packFolder) {
		gridView = findViewById(R.id.grid_images_view);
		
		// The adapter is kept in a field because onItemClick asks it for the item at the tapped
		// position.
		imagesAdapter = new ImageAdapter(this, packFolder);
		gridView.setAdapter(imagesAdapter);
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter's items are asset path strings, so the cast relies on ImageAdapter returning
		// Strings.
		String selectedImagePath = (String)imagesAdapter.getItem(position);
		Intent resultingIntent = getIntent();
		Log.d("SCL", selectedImagePath);
		// Every "Icons" is removed from the path, so "imagePackIcons/pack/a.png" becomes
		// "imagePack/pack/a.png", the same relative path under the folder without the suffix.
		resultingIntent.putExtra(IMAGE_PATH_KEY, selectedImagePath.replaceAll("Icons", ""));
		// The launching intent is reused as the result, so the PACK_FOLDER_KEY extra goes back as
		// well.
		setResult(RESULT_OK, resultingIntent);	
		finish();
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
