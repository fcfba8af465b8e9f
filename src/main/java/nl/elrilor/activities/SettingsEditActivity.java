/*
 * Edits the logged-in user's profile: name, email, password and due date (uitgerekendeDatum), all
 * read from the user session. showData copies the profile into the fields in onCreate and again on
 * every resume, so field edits that were not saved are reset each time the activity resumes. The
 * due-date text field is the shared state between the picker, the parser and saveData, always in
 * the sdf pattern. Done calls saveData, which writes the fields into the profile, recomputes the
 * selected pregnancy week and sends a ProfileSaveRequest; success moves on to CalendarActivity and
 * failure shows an error. The action bar is replaced by a custom Done/Cancel view, and the other
 * buttons open info, colophon and login screens.
 */
package nl.elrilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.elrilor.R;
import nl.elrilor.domain.UserProfile;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.events.ShowErrorMessageToUserEvent;
import nl.elrilor.requests.BaseElriLorRequest;
import nl.elrilor.requests.ProfileSaveRequest;
import nl.elrilor.utils.DateUtils;
import nl.elrilor.utils.FontUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.settings_edit)
public class SettingsEditActivity extends BaseActivity  {
    private static final String TAG = SettingsEditActivity.class.getSimpleName();
    @InjectView(R.id.name) TextView name;
    @InjectView(R.id.uitgerekendeDatum) TextView uitgerekendeDatum;
    @InjectView(R.id.buttonCalendar) ImageButton buttonCalendar;
    @InjectView(R.id.editEmail) EditText editEmail;
    @InjectView(R.id.editPassword) EditText editPassword;
    @InjectView(R.id.btnAlgemeneVoorwaarden) Button btnAlgemeneVoorwaarden;
    @InjectView(R.id.btnPrivacyStatement) Button btnPrivacyStatement;
    @InjectView(R.id.btnColofon) Button btnColofon;    
    @InjectView(R.id.buttonLogoff) Button btnLogoff;
    /**
     * Used both to format the stored date for display and to parse the field text back. It uses
     * the default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");    
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FontUtils.setCustomFont(getWindow().getDecorView(), getAssets());

        // Inflate it and set it as the actionbar view
        View actionBarButtons = getLayoutInflater().inflate(R.layout.ok_cancel_actiobar, new LinearLayout(this), false);
        // The LinearLayout given to inflate above only supplies layout parameters; with
        // attachToRoot false the bar is not added to it.
        FontUtils.setCustomFont(actionBarButtons, getAssets());
        View cancelActionView = actionBarButtons.findViewById(R.id.action_cancel);
        View doneActionView = actionBarButtons.findViewById(R.id.action_done);
        doneActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        cancelActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes to the calendar without calling saveData, so the profile is left as
                // it was.
                Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                startActivity(intent);
            }
        });
        ActionBar bar = getSupportActionBar();
        // The second argument is the mask. Within home, title and custom, only the custom view
        // stays visible.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        bar.setCustomView(actionBarButtons, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        
        // Buttons
        OnClickListener calanderPickerHandler = createCalanderPickerHandler();
        // The date text and the calendar button share one handler, so both open the same picker.
        uitgerekendeDatum.setOnClickListener(calanderPickerHandler);
        buttonCalendar.setOnClickListener(calanderPickerHandler);
        btnAlgemeneVoorwaarden.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = SettingsEditActivity.this.getString(R.string.algemene_voorwaarden);
                String body = SettingsEditActivity.this.getString(R.string.algemene_voorwaarden_text);
                Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                intent.putExtras(InfoActivity.createParameterBundle(title, body, false));
                startActivity(intent);
            }
        });
        
        btnPrivacyStatement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = SettingsEditActivity.this.getString(R.string.privacy_statement);
                String body = SettingsEditActivity.this.getString(R.string.privacy_statement_text);
                Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                intent.putExtras(InfoActivity.createParameterBundle(title, body, false));
                startActivity(intent);
            }
        });
        
        btnColofon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ColofonActivity.class);
                startActivity(intent);
            }
        });        
        
        btnLogoff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				// After logging off, the login screen is opened. CLEAR_TOP closes activities above
				// an existing LoginActivity in the task, so the user cannot go back into the
				// session screens.
				loginService.logoff(getMainApplication());
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
            }
        });          
        
        showData();
    }    

	@Override
	protected void onResume(){
	    super.onResume();
	    EventBus.getDefault().post(new SetActionBarTitleEvent(getString(R.string.section_instellingen)));
	    showData();
	}    
	
	/**
	 * Returns null when the text does not match dd-MM-yyyy and posts an error to the user.
	 * saveData stops on null, while the picker falls back to today; the error is still shown in
	 * the picker case.
	 */
	private Date getUitgerekendeDatumFromScreen() {
	    String sDate = uitgerekendeDatum.getText().toString();
	    Date date;
        try {
            date = sdf.parse(sDate);
        } catch (ParseException e) {
            date = null;
            EventBus.getDefault().post(new ShowErrorMessageToUserEvent("Ongeldige uitgerekende datum."));
        }
        return date;
	}
	
	private void showData() {
	    checkForRequiredUserSession();
        if (getUserSession() != null && getUserSession().getUserProfile() != null) {
        	UserProfile userProfile = getUserSession().getUserProfile();
            name.setText(userProfile.getNaam());
            editEmail.setText(userProfile.getEmail());
            editPassword.setText(userProfile.getPassword());
            Date date = userProfile.getUitgerekendeDatum();
            // Shown as day-month-year, e.g. 05-03-2014, which getUitgerekendeDatumFromScreen can
            // parse back.
            uitgerekendeDatum.setText(sdf.format(date));
        } 	
	}
	
	private void saveData() {
        // With no session or no profile, nothing is saved and the splash screen is started so a
        // session can be set up again.
        if (getUserSession() != null && getUserSession().getUserProfile() != null) {
            final UserProfile userProfile = getUserSession().getUserProfile();
            // A date that cannot be parsed is refused; getUitgerekendeDatumFromScreen says why.
            Date uitgerekendeDatum = getUitgerekendeDatumFromScreen();
            // Stopping here before any setter runs leaves the profile unchanged when the date is
            // invalid.
            if (uitgerekendeDatum == null)
                return;
            userProfile.setUitgerekendeDatum(uitgerekendeDatum);
            userProfile.setEmail(editEmail.getText().toString());
            userProfile.setPassword(editPassword.getText().toString());
            // The week is derived from today and the new due date, then stored as the session's
            // selected week before the save is even sent.
            int week = DateUtils.zwangerSchapsWeek(new Date(), userProfile.getUitgerekendeDatum());
            getUserSession().setCurrentSelectedWeek(week);
            // The loading dialog is dismissed in both request callbacks below, so it closes on
            // success and on failure.
            showLoadingDialog();
            spiceManager.execute(new ProfileSaveRequest(getMainApplication(), userProfile), new RequestListener<BaseElriLorRequest.ElriLorResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    dismissLoadingDialog();
                    EventBus.getDefault().post(new ShowErrorMessageToUserEvent(getString(R.string.error_updating)));
                }
                @Override
                public void onRequestSuccess(BaseElriLorRequest.ElriLorResponse response) {
                    dismissLoadingDialog();
                    Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                    startActivity(intent);
                }
            });
        } else {
        	Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
			startActivity(intent);
        }
	}
	
	@Override
	protected boolean requiresUserSession() {
		return true;
	}	
	
    private OnClickListener createCalanderPickerHandler() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The picker opens on the date in the field, or on today when the text cannot be
            	// parsed.
            	Date datumFromScreen = getUitgerekendeDatumFromScreen();
            	if(datumFromScreen == null)
            		datumFromScreen = new Date();
                // date4j months run 1 to 12 while the picker wants 0 to 11, hence the minus one in
                // newInstance below.
                DateTime dateTime = DateTime.forInstant(datumFromScreen.getTime(), TimeZone.getDefault());
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // The text is written without zero padding, e.g. 5-3-2014; the pattern
                        // above still parses it. The picker's monthOfYear is 0-based.
                        uitgerekendeDatum.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), false);
                FontUtils.setCustomFont(datePickerDialog.getView(), getAssets());
                datePickerDialog.setVibrate(false);
                Integer year = DateTime.now(TimeZone.getDefault()).getYear();
                // Only the current and the next calendar year can be chosen, e.g. 2014 and 2015
                // when it is now 2014.
                datePickerDialog.setYearRange(year, year + 1);
                datePickerDialog.show(getSupportFragmentManager(), "datepicker");
            }
        };
    }    
}
