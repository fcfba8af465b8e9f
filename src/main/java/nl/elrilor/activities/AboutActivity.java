/*
 * Static about screen with three buttons: two open InfoActivity with the general-terms or
 * privacy-statement title and text, and one opens ColofonActivity. On every resume it posts a
 * SetActionBarTitleEvent carrying the about string, so whichever subscriber handles that event can
 * set the title. The screen needs no user session, so it can be opened before login.
 */
package nl.elrilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.greenrobot.event.EventBus;

import nl.elrilor.R;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.utils.FontUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.about)
public class AboutActivity extends BaseActivity {

	private static final String TAG = AboutActivity.class.getSimpleName();

	@InjectView(R.id.btnAlgemeneVoorwaarden)
	Button btnAlgemeneVoorwaarden;

	@InjectView(R.id.btnPrivacyStatement)
	Button btnPrivacyStatement;

    @InjectView(R.id.btnColofon)
    Button btnColofon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		FontUtils.setCustomFont(getWindow().getDecorView(), getAssets());
		
		btnAlgemeneVoorwaarden.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = getString(R.string.algemene_voorwaarden);
				String body = getString(R.string.algemene_voorwaarden_text);
				Intent intent = new Intent(AboutActivity.this.getApplicationContext(), InfoActivity.class);
				// Passes false as the third parameter, whereas the registration screen passes true
				// for the same texts.
				intent.putExtras(InfoActivity.createParameterBundle(title, body, false));
				startActivity(intent);
			}
		});

		btnPrivacyStatement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = getString(R.string.privacy_statement);
				String body = getString(R.string.privacy_statement_text);
				Intent intent = new Intent(AboutActivity.this.getApplicationContext(), InfoActivity.class);
				intent.putExtras(InfoActivity.createParameterBundle(title, body, false));
				startActivity(intent);
			}
		});

		btnColofon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AboutActivity.this.getApplicationContext(), ColofonActivity.class);
				// Starts ColofonActivity without the SUPPRESS_MENU extra that the registration
				// screen sets.
				startActivity(intent);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted in onResume rather than onCreate, so the title is sent again each time the user
		// returns from one of the screens opened here.
		EventBus.getDefault().post(new SetActionBarTitleEvent(getString(R.string.about)));
	}

    @Override
    protected boolean requiresUserSession() {
        // Returns false, so the screen can be shown when no session exists.
        return false;
    }
}
