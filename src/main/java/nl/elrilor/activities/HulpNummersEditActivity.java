/*
 * Edits four stored phone numbers kept in SettingsRepository under the key constants of
 * HulpNummersShowActivity. Each resume fills the fields from stored values. A custom action bar
 * replaces the title with done and cancel buttons: done saves the non-empty fields and then opens
 * HulpNummersShowActivity, and cancel opens it without saving.
 */
package nl.elrilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import nl.elrilor.R;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.repository.SettingsRepository;
import nl.elrilor.utils.FontUtils;
import nl.elrilor.utils.StringUtils;

import roboguice.inject.ContentView;

@ContentView(R.layout.hulp_nummers_edit)
public class HulpNummersEditActivity extends BaseActivity {

    private static final String TAG = HulpNummersEditActivity.class.getSimpleName();

    @Inject
    SettingsRepository settingsRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontUtils.setCustomFont(getWindow().getDecorView(), getAssets());


        // Inflating against a throwaway LinearLayout without attaching lets the root's layout
        // attributes take effect before the view is set as the action bar's custom view.
        View actionBarButtons = getLayoutInflater().inflate(R.layout.ok_cancel_actiobar, new LinearLayout(this), false);
        FontUtils.setCustomFont(actionBarButtons, getAssets());
        View cancelActionView = actionBarButtons.findViewById(R.id.action_cancel);
        View doneActionView = actionBarButtons.findViewById(R.id.action_done);

        //setup actionbars
        doneActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is written under its own key; saving happens before the show screen
                // starts, so it reads the new values.
                saveValue(R.id.editVerloshundige, HulpNummersShowActivity.PHONE_VERLOSKUNDIGE);
                saveValue(R.id.editZiekenhuis, HulpNummersShowActivity.PHONE_ZIEKENHUIS);
                saveValue(R.id.editHuisarts, HulpNummersShowActivity.PHONE_HUISARTS);
                saveValue(R.id.editPartner, HulpNummersShowActivity.PHONE_PARTNER);

                Intent intent = new Intent(getApplicationContext(), HulpNummersShowActivity.class);
                startActivity(intent);
            }
        });

        // Leaves stored values unchanged; the edits in the fields are dropped.
        cancelActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HulpNummersShowActivity.class);
                startActivity(intent);

            }
        });

        ActionBar bar = getSupportActionBar();
        // The mask covers custom, title and home, but only custom is set, so the title and home
        // icon are hidden and only the buttons are shown.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME);

        bar.setCustomView(actionBarButtons, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().post(new SetActionBarTitleEvent(getString(R.string.hulp_nummers)));
        // Runs on each resume, so stored values are written back into the fields whenever the
        // screen returns.
        showData();
    }

    private void showData() {
        setValueFromSetting(R.id.editVerloshundige, HulpNummersShowActivity.PHONE_VERLOSKUNDIGE);
        setValueFromSetting(R.id.editZiekenhuis, HulpNummersShowActivity.PHONE_ZIEKENHUIS);
        setValueFromSetting(R.id.editHuisarts, HulpNummersShowActivity.PHONE_HUISARTS);
        setValueFromSetting(R.id.editPartner, HulpNummersShowActivity.PHONE_PARTNER);


    }

    private void setValueFromSetting(int fieldId, String settingName) {
        TextView text = (TextView) findViewById(fieldId);
        String value = settingsRepository.find(settingName);
        // A missing or empty stored value leaves whatever the field already shows.
        if(StringUtils.isNotEmpty(value)) {
            text.setText(value);
        }

    }

    private void saveValue(int fieldId, String settingName) {
        EditText text = (EditText) findViewById(fieldId);
        String value = text.getText().toString();
        // Empty fields are skipped, so clearing a field keeps the value stored before.
        if(StringUtils.isNotEmpty(value)) {
            settingsRepository.insertOrUpdate(settingName, value);
        }
    }

    @Override
    protected boolean requiresUserSession() {
        return true;
    }
}
