/*
 * Shows four stored help phone numbers and lets the user call one by tapping the button next to
 * it. Each onResume calls showData, which fills the four text fields from SettingsRepository under
 * the PHONE_ keys. A button's listener passes its field and label to bel, which reads the number
 * back from the screen and posts an event on the EventBus; no dialling happens in this class. The
 * edit menu item opens HulpNummersEditActivity, and returning from it runs onResume again, which
 * reloads the numbers.
 */
package nl.elrilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import nl.elrilor.R;
import nl.elrilor.events.CallTelephoneNumberEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.events.ShowErrorMessageToUserEvent;
import nl.elrilor.repository.SettingsRepository;
import nl.elrilor.utils.FontUtils;
import nl.elrilor.utils.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.hulp_nummers_show)
public class HulpNummersShowActivity extends BaseActivity {

	private static final String TAG = HulpNummersShowActivity.class.getSimpleName();
	
	/**
	 * Setting keys passed to settingsRepository.find in showData, one for each text field.
	 */
	public static final String PHONE_VERLOSKUNDIGE = "phoneVerloskundige";
	public static final String PHONE_ZIEKENHUIS = "phoneZiekenhuis";
	public static final String PHONE_HUISARTS = "phoneHuisarts";
	public static final String PHONE_PARTNER = "phonePartner";
	
	@Inject SettingsRepository settingsRepository;
	
	@InjectView(R.id.buttonVerloskundige) private ImageButton buttonVerloskundige;
	@InjectView(R.id.buttonZiekenhuis) private ImageButton buttonZiekenhuis;
	@InjectView(R.id.buttonHuisarts) private ImageButton buttonHuisarts;
	@InjectView(R.id.buttonPartner) private ImageButton buttonPartner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FontUtils.setCustomFont(getWindow().getDecorView(), getAssets());

		buttonVerloskundige.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bel(R.id.textVerloshundige, R.string.verloskundige_bellen);
			}
		});

		buttonZiekenhuis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bel(R.id.textZiekenhuis, R.string.ziekenhuis_bellen);
			}
		});

		buttonHuisarts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bel(R.id.textHuisarts, R.string.huisarts_bellen);
			}
		});

		buttonPartner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bel(R.id.textPartner, R.string.partner_bellen);
			}
		});

	}

	/**
	 * Dials whatever text the field shows at that moment, which is the last value showData put
	 * there or the layout's own text. An empty field posts the "no number given" error instead of
	 * a call. Otherwise the call event carries a title, a prompt and the number. For example, the
	 * midwife button with the number 0612 gives the prompt made of the verloskundige_bellen
	 * string, a space and "0612".
	 */
	private void bel(int fieldId, int messageId) {
		TextView text = (TextView) findViewById(fieldId);
		final String telefoonnummer = text.getText().toString();
		if (StringUtils.isEmpty(telefoonnummer)) {
			EventBus.getDefault().post(
					new ShowErrorMessageToUserEvent(
							getString(R.string.geen_nummer_opgegeven)));
		} else {
			EventBus.getDefault().post(
					new CallTelephoneNumberEvent(getString(R.string.bellen),
							getString(messageId) + " " + telefoonnummer,
							telefoonnummer));
		}
	}

	@Override
	protected boolean requiresUserSession() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume so that the action bar title is right again after returning from
		// another screen.
		EventBus.getDefault().post(new SetActionBarTitleEvent(getString(R.string.hulp_nummers)));
		showData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the edit menu only when no item with the refresh id is present yet.
		if (menu.findItem(R.id.menu_refresh) == null) {
			getSupportMenuInflater().inflate(R.menu.edit, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.menu_edit:
			Intent intent = new Intent(getApplicationContext(),
					HulpNummersEditActivity.class);
			startActivity(intent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void showData() {
		setValueFromSetting(R.id.textVerloshundige, PHONE_VERLOSKUNDIGE);
		setValueFromSetting(R.id.textZiekenhuis, PHONE_ZIEKENHUIS);
		setValueFromSetting(R.id.textHuisarts, PHONE_HUISARTS);
		setValueFromSetting(R.id.textPartner, PHONE_PARTNER);
	}

	/**
	 * An empty setting leaves the field's current text unchanged, so earlier text stays visible.
	 */
	private void setValueFromSetting(int fieldId, String settingName) {
		TextView text = (TextView) findViewById(fieldId);
		String value = settingsRepository.find(settingName);
		if (StringUtils.isNotEmpty(value)) {
			text.setText(value);
		}
	}
	
}
