/*
 * Builds the fragment in onCreate and adds it to contentContainer; createParameterBundle gives
 * callers the extras for the starting intent, so the bundle format stays defined by the fragment.
 */
package nl.elrilor.activities;

import android.os.Bundle;

import nl.elrilor.R;
import nl.elrilor.domain.Recept;
import nl.elrilor.fragments.ReceptDetailFragement;

import roboguice.inject.ContentView;

/**
 * Hosts ReceptDetailFragement and passes the intent extras to it as arguments.
 */
@ContentView(R.layout.activity_with_content_container)
public class ReceptDetailsActivity extends BaseActivity {

	public static Bundle createParameterBundle(Recept recept) {
		return ReceptDetailFragement.createParameterBundle(recept);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ReceptDetailFragement fragment = new ReceptDetailFragement();
		// Every extra of the intent is passed on, not only those from createParameterBundle.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.contentContainer, fragment)
		.commit();
	}

	@Override
	protected boolean requiresUserSession() {
		return true;
	}
}
