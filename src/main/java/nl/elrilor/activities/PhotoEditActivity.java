/*
 * Hosts a PhotoEditFragement in the content container and hands it this activity's intent extras
 * as its arguments. When the screen is opened to add a photo there are no extras, so the arguments
 * are null. It needs a user session.
 */
package nl.elrilor.activities;

import android.os.Bundle;

import nl.elrilor.R;
import nl.elrilor.fragments.PhotoEditFragement;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_with_content_container)
public class PhotoEditActivity extends BaseActivity {
	
	private static final String TAG = PhotoEditActivity.class.getSimpleName();
	
	private PhotoEditFragement fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new PhotoEditFragement();
        fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.contentContainer, fragment)
		.commit();
	}
	
	/**
	 * Back is ignored, so the back key never leaves this screen.
	 */
	@Override
	public void onBackPressed() {
    	// Disable back button
	}

	@Override
	protected boolean requiresUserSession() {
		return true;
	}
}
