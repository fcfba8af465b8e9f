/*
 * Login screen. It takes an email and a password, runs the login through LoginService on the
 * spiceManager, and on success opens CalendarActivity and finishes. The screen can also go to
 * registration or request a password reset for the entered email. It can be started with a
 * prefilled email and password and a message to show, all bundled by createParameterBundle. Every
 * outcome reported to the user, including success messages, is posted as a
 * ShowErrorMessageToUserEvent.
 */
package nl.elrilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.androidquery.AQuery;
import com.google.inject.Inject;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.elrilor.R;
import nl.elrilor.events.ShowErrorMessageToUserEvent;
import nl.elrilor.requests.BaseElriLorRequest;
import nl.elrilor.requests.ResetPasswordRequest;
import nl.elrilor.service.LoginService;
import nl.elrilor.utils.FontUtils;
import nl.elrilor.utils.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity {
	
	private static final String TAG = LoginActivity.class.getSimpleName();

	private static final String MESSAGE_TO_SHOW = "messageToShow";

	private static final String EMAIL = "email";
	
	private static final String PASSWORD = "password";

	private AQuery aq;
	
	@Inject
	LoginService loginService;

	@InjectView(R.id.buttonInloggen) Button buttonInloggen;
	@InjectView(R.id.email) TextView email;
	@InjectView(R.id.password) TextView password;
	
	/**
	 * messageToShow is stored only when it is non-null, so the hasExtra check in onResume finds no
	 * message otherwise. Email and password are always put, even when null.
	 */
	public static Bundle createParameterBundle(String messageToShow, String email, String password) {
		Bundle b = new Bundle();
		if (messageToShow != null) {
			b.putString(MESSAGE_TO_SHOW, messageToShow);
		}
		b.putString(EMAIL, email);
		b.putString(PASSWORD, password);
		return b;
	}

	public static Bundle createParameterBundle(String mail, String password) {
		return createParameterBundle(null, mail, password);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		{
			// Geen up-knop
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
			}

    		aq = new AQuery(this);
    		
            setContentView(R.layout.login);
            
            // Keeps the main screen hidden while the listeners and prefilled values are set up; it
            // is shown again once setup is done, at the end of this block.
            aq.id(R.id.mainScreen).gone();
            
            aq.id(R.id.buttonInloggen).clicked(new View.OnClickListener() {
                public void onClick(View v) {
                	login(email.getText().toString(), password.getText().toString());
                }
            });
    		
            aq.id(R.id.btnAanmelden).clicked(new View.OnClickListener() {
                public void onClick(View v) {
                	Intent intent = new Intent(getApplicationContext(), AanmeldenActivity.class);
        			startActivity(intent);
        			// Finishing here means back from the registration screen does not return to
        			// this login screen.
        			finish();
                }
            });
    		
            aq.id(R.id.btnWachtwoordVergeten).clicked(new View.OnClickListener() {
                public void onClick(View v) {
            		resetPassword();
                }
            });
            
            FontUtils.setCustomFont(getWindow().getDecorView(), getAssets());
            
            loginService.hasStoredCredentials();
            
            // Prefills the fields only when the starting intent carried these extras.
            if (getIntent().hasExtra(EMAIL)) {
            	this.email.setText(getIntentParameter(EMAIL));
            }
            if (getIntent().hasExtra(PASSWORD)) {
            	this.password.setText(getIntentParameter(PASSWORD));
            }
            
            aq.id(R.id.mainScreen).visible();
        }
	}
	
	private void resetPassword() {
		if (StringUtils.isEmpty(email.getText().toString())) {
			EventBus.getDefault().post(
					new ShowErrorMessageToUserEvent(
							"Email moet nog worden ingevuld."));
		} else {
			// A response with code 0 counts as success. Any other code shows the response's own
			// result message. A request failure is logged and shows the generic reset-failed text.
			spiceManager.execute(new ResetPasswordRequest(getMainApplication(), email.getText().toString()), new RequestListener<BaseElriLorRequest.ElriLorResponse>() {
				
				@Override
				public void onRequestFailure(SpiceException e) {
					Log.e(TAG, e.getMessage(), e);
					EventBus.getDefault().post(
							new ShowErrorMessageToUserEvent(
									getString(R.string.password_reset_failed)));
				}
				
				@Override
				public void onRequestSuccess(BaseElriLorRequest.ElriLorResponse response) {
					if (response.getCode() == 0) {
						EventBus.getDefault().post(
								new ShowErrorMessageToUserEvent(
										getString(R.string.password_resetted)));
					} else {
						EventBus.getDefault().post(
								new ShowErrorMessageToUserEvent(
										response.getResultMessage(getApplicationContext())));						
					}
				}
			});
		}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
		// Shown on every resume for as long as the intent still carries the message.
		if (getIntent().hasExtra(MESSAGE_TO_SHOW)) {
			EventBus.getDefault().post(
					new ShowErrorMessageToUserEvent(getIntentParameter(MESSAGE_TO_SHOW)));
		}
    }
    
	/**
	 * Shows a loading dialog until the login request finishes. On failure the dialog is closed,
	 * the main screen is made visible again, and the exception's message is posted. On success
	 * every extra this activity was started with is copied to the CalendarActivity intent,
	 * including any email, password and message.
	 */
	public void login(String username, String password) {
    	
    	showLoadingDialog();
    	
    	RequestListener<Void> loginRequestListener = new RequestListener<Void>() {
    		
    		@Override
    		public void onRequestFailure(SpiceException exception) {
    			Log.e(TAG, exception.getMessage(), exception);
    			dismissLoadingDialog();
    			aq.id(R.id.mainScreen).visible();
    			EventBus.getDefault().post(new ShowErrorMessageToUserEvent(exception.getMessage()));
    		}
    		
    		@Override
    		public void onRequestSuccess(Void result) {
    			dismissLoadingDialog();
            
                Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                if (getIntent().getExtras() != null) {
                	intent.putExtras(getIntent().getExtras());
                }

    			startActivity(intent);
    			finish();
    		}
    	};
    		
    	loginService.login(
    			getMainApplication(),
    			username,
    			password,
    			spiceManager,
    			loginRequestListener);
    }
    
	@Override
	public void onBackPressed() {
		// Finishes directly rather than running the default back handling.
		finish();
	}

	@Override
	protected boolean requiresUserSession() {
		return false;
	}
}
