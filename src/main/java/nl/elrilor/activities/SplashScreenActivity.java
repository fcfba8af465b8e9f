/*
 * Decides where the app goes after start-up. On each resume it tries an automatic login with
 * stored credentials, then forwards to CalendarActivity on success or LoginActivity on failure.
 * Without stored credentials LoginActivity is started at once, yet autoLogin is still called
 * afterwards. Forwarding runs from a Timer task and copies any extras the splash screen was
 * started with onto the next intent.
 */
package nl.elrilor.activities;

import android.content.Intent;

import com.google.inject.Inject;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Timer;
import java.util.TimerTask;

import nl.elrilor.R;
import nl.elrilor.service.LoginService;

import roboguice.inject.ContentView;

@ContentView(R.layout.splash_screen)
public class SplashScreenActivity extends BaseActivity {
	private static final String TAG = SplashScreenActivity.class.getSimpleName();

	@Inject
	LoginService loginService;

	@Override
	public void onResume() {
		super.onResume();

		// This start does not return, so the autoLogin call below still runs when no credentials
		// are stored.
		if (!loginService.hasStoredCredentials()) {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
		}

		final long startTime = System.currentTimeMillis();
		loginService.autoLogin(getMainApplication(), spiceManager, new RequestListener<Void>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				navigateToActivity(startTime, LoginActivity.class);

			}

			@Override
			public void onRequestSuccess(Void aVoid) {
				navigateToActivity(startTime, CalendarActivity.class);
			}
		});
	}

	private void navigateToActivity(long startTime, final Class activityClazz) {
		long now = System.currentTimeMillis();
		long timeToWait = now - startTime;
		// The elapsed time computed above is overwritten with zero, so forwarding is scheduled
		// with no delay.
		timeToWait = 0;

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's own background thread, not on the main thread.
				Intent intent = new Intent(getApplicationContext(), activityClazz);
				// Extras are passed along only when present, so whatever started the splash screen
				// reaches the next screen unchanged.
				if (getIntent().getExtras() != null) {
					intent.putExtras(getIntent().getExtras());
				}
				startActivity(intent);
				// The timer's thread ends with its one task.
				timer.cancel();
			}
		}, timeToWait);
	}

	@Override
	protected boolean requiresUserSession() {
		return false;
	}

}
