/*
 * Sign-up screen that collects voornaam, achternaam, email, password and uitgerekendeDatum, plus
 * agreement to the terms. save validates the fields and builds a UserProfile, then sends a
 * ProfileRegisterRequest through spiceManager. The response code decides the next step: an offer
 * to connect an existing account, a jump to LoginActivity, or creating the session and showing a
 * confirmation dialog. Every failure is reported by posting a ShowErrorMessageToUserEvent on the
 * EventBus. Other buttons open InfoActivity for the terms and privacy texts, and ColofonActivity.
 * The screen runs without a user session.
 */
package nl.elrilor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.androidquery.AQuery;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.elrilor.R;
import nl.elrilor.UserSession;
import nl.elrilor.domain.UserProfile;
import nl.elrilor.events.ShowErrorMessageToUserEvent;
import nl.elrilor.requests.AccountConnectRequest;
import nl.elrilor.requests.BaseElriLorRequest;
import nl.elrilor.requests.EmailAlreadyExistsException;
import nl.elrilor.requests.ProfileRegisterRequest;
import nl.elrilor.utils.DateUtils;
import nl.elrilor.utils.FontUtils;
import nl.elrilor.utils.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.aanmelden)
public class AanmeldenActivity extends BaseActivity {

	private static final String TAG = AanmeldenActivity.class.getSimpleName();

	@InjectView(R.id.btnAanmelden)
	Button btnAanmelden;

	@InjectView(R.id.buttonCalendar)
	ImageButton buttonCalendar;

	@InjectView(R.id.editVoornaam)
	EditText editVoornaam;

	@InjectView(R.id.editAchternaam)
	EditText editAchternaam;

	@InjectView(R.id.editEmail)
	EditText editEmail;

	@InjectView(R.id.editPassword)
	EditText editPassword;

	@InjectView(R.id.uitgerekendeDatum)
	TextView uitgerekendeDatum;

	@InjectView(R.id.checkBoxIAgree)
	CheckBox checkBoxIAgree;

	@InjectView(R.id.btnAlgemeneVoorwaarden)
	Button btnAlgemeneVoorwaarden;

	@InjectView(R.id.btnPrivacyStatement)
	Button btnPrivacyStatement;

    @InjectView(R.id.btnColofon)
    Button btnColofon;

	/**
	 * Used only to attach the click handler of the register button.
	 */
	private AQuery aq;

    /**
     * Default SimpleDateFormat parsing is lenient, so both zero-padded text and the unpadded text
     * the picker writes are accepted. Only getUitgerekendeDatumFromScreen uses this parser.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar can be null, hence the check before hiding the up arrow.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		// Gives FontUtils the decor view so that the whole view tree of the window is passed in.
		FontUtils.setCustomFont(getWindow().getDecorView(), getAssets());

		aq = new AQuery(this);

		aq.id(R.id.btnAanmelden).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the soft keyboard, using the button's window token, before validation and
				// the network call start.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btnAanmelden.getWindowToken(), 0);
				save();
			}
		});

		// A single listener serves both the date text and the calendar button, so either one opens
		// the same picker.
		View.OnClickListener calanderPickerHandler = createCalanderPickerHandler();

		uitgerekendeDatum.setOnClickListener(calanderPickerHandler);
		buttonCalendar.setOnClickListener(calanderPickerHandler);

		btnAlgemeneVoorwaarden.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = getString(R.string.algemene_voorwaarden);
				String body = getString(R.string.algemene_voorwaarden_text);
				Intent intent = new Intent(AanmeldenActivity.this.getApplicationContext(), InfoActivity.class);
				// Passes true as the third parameter, whereas AboutActivity passes false for the
				// same texts.
				intent.putExtras(InfoActivity.createParameterBundle(title, body, true));
				startActivity(intent);
			}
		});

		btnPrivacyStatement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = getString(R.string.privacy_statement);
				String body = getString(R.string.privacy_statement_text);
				Intent intent = new Intent(AanmeldenActivity.this.getApplicationContext(), InfoActivity.class);
				intent.putExtras(InfoActivity.createParameterBundle(title, body, true));
				startActivity(intent);
			}
		});

        btnColofon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AanmeldenActivity.this.getApplicationContext(), ColofonActivity.class);
                // Sets the SUPPRESS_MENU extra; the colofon launch in AboutActivity does not.
                intent.putExtra(SUPPRESS_MENU, true);
                startActivity(intent);
            }
        });

	}

    @Override
    protected boolean requiresUserSession() {
        return false;
    }

    /**
     * Returns null when the text does not parse, for example when it is empty. checkRequiredFields
     * treats null as a field not filled in, and the picker treats it as today.
     */
    private Date getUitgerekendeDatumFromScreen() {
        Date date = null;
        String sDate = uitgerekendeDatum.getText().toString();
        try {
            date = sdf.parse(sDate);
        } catch (ParseException e) {
            // date = null
        }
        return date;
    }
	
	public void save() {
		
		// Stops at the first invalid field; checkRequiredFields has already posted the message for
		// it.
		if (!checkRequiredFields())
			return;
		
		// The loading dialog appears only after validation passes. Every callback path below
		// dismisses it first.
		showLoadingDialog();

		final UserProfile newUserProfile = new UserProfile();
		newUserProfile.setVoornaam(editVoornaam.getText().toString());
		newUserProfile.setAchternaam(editAchternaam.getText().toString());
		newUserProfile.setEmail(editEmail.getText().toString());
		// Non-null here, because checkRequiredFields has just accepted the same text.
		newUserProfile.setUitgerekendeDatum(getUitgerekendeDatumFromScreen());
		newUserProfile.setPassword(editPassword.getText().toString());

        checkRequiredFields();

		spiceManager.execute(new ProfileRegisterRequest(getMainApplication(), newUserProfile), new RequestListener<BaseElriLorRequest.ElriLorResponse>() {
			@Override
			public void onRequestFailure(SpiceException e) {
                dismissLoadingDialog();
                // If the cause is an EmailAlreadyExistsException, LoginActivity opens prefilled
                // with the typed email and password. Unlike the -2 path, this activity is not
                // finished, so back returns to the form.
                if (e.getCause() != null && e.getCause() instanceof EmailAlreadyExistsException) {
                    Intent intent = new Intent(AanmeldenActivity.this.getApplicationContext(), LoginActivity.class);
                    intent.putExtras(LoginActivity.createParameterBundle(getString(R.string.already_known_user), editEmail.getText().toString(), editPassword.getText().toString()));
                    startActivity(intent);
                } else {
                    // Stays empty when the exception has no cause.
                    String subMessage = "";
                    if (e.getCause() != null) {
                        subMessage = e.getCause().getMessage();
                    }
                    EventBus.getDefault().post(new ShowErrorMessageToUserEvent(getString(R.string.error_updating), subMessage));
                }
			}

			@Override
			public void onRequestSuccess(BaseElriLorRequest.ElriLorResponse elriLorResponse) {
                dismissLoadingDialog();
				// The code selects the branch. -16 offers to connect an account, -2 sends the user
				// to login, 0 creates the session, and any other code shows the response's own
				// message.
				int code = elriLorResponse.getCode();
                switch (code) {
                    case -16: {
                        // Stores the id from the response on the profile first, because
                        // connectUserProfile sends this same profile.
                        newUserProfile.setElrilorId(elriLorResponse.getElriLorId());
                        askToConnectAccount(elriLorResponse, newUserProfile);
                        break;
                    }

                    case -2: {
                        Intent intent = new Intent(AanmeldenActivity.this.getApplicationContext(), LoginActivity.class);
                        intent.putExtras(LoginActivity.createParameterBundle(getString(R.string.already_known_user), editEmail.getText().toString(), editPassword.getText().toString()));
                        startActivity(intent);
                        finish();
                        break;
                    }

                    case 0: {

                        // Creates and registers a session on the application if none exists yet,
                        // so the getUserSession calls below return a non-null session.
                        UserSession userSession = getUserSession();
                        if (userSession == null) {
                            userSession = new UserSession();
                            getMainApplication().setUserSession(userSession);
                        }
                        getUserSession().setUserProfile(newUserProfile);

                        // Computes the week once, from today and the entered date, so that
                        // getCurrentSelectedWeek returns it without recomputing.
                        int week = DateUtils.zwangerSchapsWeek(new Date(), newUserProfile.getUitgerekendeDatum());
                        getUserSession().setCurrentSelectedWeek(week);

                        AlertDialog alertDialog = new AlertDialog.Builder(AanmeldenActivity.this).create();
                        alertDialog.setTitle("Message");
                        alertDialog.setMessage(getString(R.string.account_needs_confirmation));

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(AanmeldenActivity.this.getApplicationContext(), LoginActivity.class);
                                // Uses the two-argument bundle, without the already_known_user
                                // message that the -2 path passes.
                                intent.putExtras(LoginActivity.createParameterBundle(editEmail.getText().toString(), editPassword.getText().toString()));
                                startActivity(intent);
                                finish();
                            }
                        });

                        // The response can arrive after the activity has started finishing, and a
                        // dialog is shown only while it has not.
                        if (!isFinishing()) {
                            alertDialog.show();
                        }

                        break;
                    }

                    default:
                        EventBus.getDefault().post(new ShowErrorMessageToUserEvent(elriLorResponse.getResultMessage(getApplicationContext())));
				}
			}

		});
	}

    /**
     * Shows the server's description with two choices. OK calls connectUserProfile; the negative
     * button only closes the dialog and leaves the user on the filled-in form.
     */
    private void askToConnectAccount(final BaseElriLorRequest.ElriLorResponse elriLorResponse, final UserProfile newUserProfile) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Message");
        alertDialog.setMessage(elriLorResponse.getDescription());

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                connectUserProfile(elriLorResponse, newUserProfile);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nee bedankt", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Sends an AccountConnectRequest for the profile that already carries the id set in the -16
     * branch. On failure it posts the exception message. On success it shows the
     * confirm_after_signup dialog, whose OK opens LoginActivity with the typed credentials and
     * finishes this screen.
     */
    private void connectUserProfile(final BaseElriLorRequest.ElriLorResponse elriLorResponse, final UserProfile newUserProfile) {

        showLoadingDialog();

        spiceManager.execute(new AccountConnectRequest(getMainApplication(), newUserProfile), new RequestListener<BaseElriLorRequest.ElriLorResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dismissLoadingDialog();
                EventBus.getDefault().post(new ShowErrorMessageToUserEvent(spiceException.getMessage()));
            }

            @Override
            public void onRequestSuccess(BaseElriLorRequest.ElriLorResponse elriLorResponse) {
                dismissLoadingDialog();
                AlertDialog alertDialog = new AlertDialog.Builder(AanmeldenActivity.this).create();
                alertDialog.setTitle("Message");
                alertDialog.setMessage(getString(R.string.confirm_after_signup));

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AanmeldenActivity.this.getApplicationContext(), LoginActivity.class);
                        intent.putExtras(LoginActivity.createParameterBundle(editEmail.getText().toString(), editPassword.getText().toString()));
                        startActivity(intent);
                        finish();
                    }
                });

                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        });
    }

	/**
	 * Checks the fields in a fixed order and posts a message for the first failure only; it
	 * returns true only when every check passes. If voornaam and email are both empty, only the
	 * voornaam message appears. Email and password are checked only for emptiness.
	 */
	private boolean checkRequiredFields() {

		boolean success = false;

		if (StringUtils.isEmpty(editVoornaam.getText().toString())) {
			EventBus.getDefault().post(new ShowErrorMessageToUserEvent("Voornaam moet nog worden ingevuld."));
		} else if (StringUtils.isEmpty(editAchternaam.getText().toString())) {
			EventBus.getDefault().post(new ShowErrorMessageToUserEvent("Achternaam moet nog worden ingevuld."));
		} else if (StringUtils.isEmpty(editEmail.getText().toString())) {
			EventBus.getDefault().post(new ShowErrorMessageToUserEvent("Email moet nog worden ingevuld."));
		} else if (getUitgerekendeDatumFromScreen() == null) {
			EventBus.getDefault().post(new ShowErrorMessageToUserEvent("De uitgerekende datum moet nog worden ingevuld."));
		} else if (StringUtils.isEmpty(editPassword.getText().toString())) {
			EventBus.getDefault().post(new ShowErrorMessageToUserEvent("Wachtwoord moet nog worden ingevuld."));
		} else if (!checkBoxIAgree.isChecked()) {
			EventBus.getDefault().post(
					new ShowErrorMessageToUserEvent("U moet akkoord gaan met de voorwaarden voordat u zich kunt aanmelden."));
		} else {
			success = true;
		}

		return success;
	}

    private View.OnClickListener createCalanderPickerHandler() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker opens on the date already in the field, or on today when the field
                // does not parse.
                Date datumFromScreen = getUitgerekendeDatumFromScreen();
                if (datumFromScreen == null) {
                    datumFromScreen = new Date();
                }

                // DateTime months run from 1 to 12 while the picker's run from 0 to 11, hence the
                // -1 below; March is month 3 and is passed as 2.
                DateTime dateTime = DateTime.forInstant(datumFromScreen.getTime(), TimeZone.getDefault());

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // The text is written as day-month-year to match the parse pattern,
                        // without zero padding; the picker's month is 0-based, so 5, 2, 2015
                        // gives "5-3-2015", which still parses.
                        uitgerekendeDatum.setText(day + "-" + (month + 1) + "-" + year);
                    }
                }, dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), false);

                FontUtils.setCustomFont(datePickerDialog.getView(), getAssets());

                datePickerDialog.setVibrate(false);
                // Only the current year Y and year Y+1 can be picked.
                int year = DateTime.now(TimeZone.getDefault()).getYear();
                datePickerDialog.setYearRange(year, year + 1);

                // Shown as a fragment under the tag "datepicker".
                datePickerDialog.show(getSupportFragmentManager(), "datepicker");
            }
        };
    }

}
