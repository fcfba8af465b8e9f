/*
 * Ties every screen to RoboSpice and the EventBus by lifecycle. The SpiceManager runs from onStart
 * to onStop, the onEvent handlers are registered only between onResume and onPause, and the
 * session check runs on each resume. The menu is built in two steps: onCreateOptionsMenu adds the
 * refresh item, and onPrepareOptionsMenu adds the section items and sets whether they are visible.
 * onOptionsItemSelected turns refresh into a RefreshButtonPressedEvent and a section into a start
 * of its activity. Each dialog handler goes through showDialog.
 */
package nl.elrilor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

import nl.elrilor.MainApplication;
import nl.elrilor.R;
import nl.elrilor.SpiceManagerManager;
import nl.elrilor.UserSession;
import nl.elrilor.events.CallTelephoneNumberEvent;
import nl.elrilor.events.NotificationReceivedEvent;
import nl.elrilor.events.RefreshButtonPressedEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.events.ShowErrorMessageToUserEvent;
import nl.elrilor.service.ElriLorSpiceService;
import nl.elrilor.service.LoginService;
import nl.elrilor.utils.DialogUtil;
import nl.elrilor.utils.StringUtils;

/**
 * Base of every screen: the SpiceManager (started with the activity), the user session, the
 * messages posted on the EventBus while the screen is resumed, and the menu with the refresh item
 * and, for a logged-in user, the sections of the app.
 */
public abstract class BaseActivity extends RoboSherlockFragmentActivity implements SpiceManagerManager {

    /**
     * Boolean intent extra; when true, onPrepareOptionsMenu hides the section items even for a
     * logged-in user.
     */
    protected static final String SUPPRESS_MENU = "suppressMenu";

    /**
     * The three SECTION_ arrays are parallel, so they must keep the same length and order: index i
     * gives a section's menu id, its title and its activity. Example: index 0 is
     * menu_section_kalender, section_kalender and CalendarActivity.
     */
    private static final int[] SECTION_IDS = {R.id.menu_section_kalender, R.id.menu_section_voeding,
            R.id.menu_section_checklist, R.id.menu_section_weeentimer, R.id.menu_section_buikengalerij,
            R.id.menu_section_hulpnummers, R.id.menu_section_instellingen, R.id.menu_section_over};

    private static final int[] SECTION_TITLES = {R.string.section_kalender, R.string.section_voeding,
            R.string.section_checklist, R.string.section_weeentimer, R.string.section_buikengalerij,
            R.string.section_hulpnummers, R.string.section_instellingen, R.string.section_over};

    private static final Class<?>[] SECTION_ACTIVITIES = {CalendarActivity.class, VoedingActivity.class,
            ChecklistActivity.class, WeeenTimerActivity.class, PhotoListActivity.class,
            HulpNummersShowActivity.class, SettingsEditActivity.class, AboutActivity.class};

    /**
     * Bound to ElriLorSpiceService; subclasses execute their requests on it, and getSpiceManager
     * exposes it through SpiceManagerManager.
     */
    protected SpiceManager spiceManager = new SpiceManager(ElriLorSpiceService.class);

    @Inject
    protected LoginService loginService;

    /**
     * Handed back to DialogUtil.showLoadingDialog, which returns the dialog to keep; onPause
     * dismisses it so it does not stay up over a paused screen.
     */
    private ProgressDialog loadingDialog;

    /**
     * True when the screen can only be used with a logged-in user.
     */
    protected abstract boolean requiresUserSession();

    @Override
    protected void onStart() {
        // Started before super.onStart, so the manager is already running when the activity's
        // fragments get onStart and may execute requests.
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Asks the manager to stop; the next onStart starts it again.
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while the screen is paused or in the
        // background open no dialogs on it; onPause unregisters, keeping the two calls paired.
        EventBus.getDefault().register(this);
        checkForRequiredUserSession();
    }

    @Override
    protected void onPause() {
        // Unregistered first, so no handler runs while the screen pauses.
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
        super.onPause();
    }

    @Override
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    public MainApplication getMainApplication() {
        return (MainApplication) getApplication();
    }

    public UserSession getUserSession() {
        return getMainApplication().getUserSession();
    }

    public Tracker getTracker() {
        return getMainApplication().getTracker(MainApplication.TrackerName.APP_TRACKER);
    }

    protected String getIntentParameter(String name) {
        return getIntent().getStringExtra(name);
    }

    protected void showLoadingDialog() {
        loadingDialog = DialogUtil.showLoadingDialog(loadingDialog, this);
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Without a session on a screen that needs one, the splash screen logs in again.
     */
    protected void checkForRequiredUserSession() {
        // Example: a screen whose requiresUserSession returns true, while MainApplication has no
        // session, starts SplashScreenActivity and finishes, so going back does not return to it.
        if (requiresUserSession() && getUserSession() == null) {
            startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shown in the action bar when there is room; its id is matched in onOptionsItemSelected.
        menu.add(Menu.NONE, R.id.menu_refresh, Menu.NONE, R.string.section_vernieuwen)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    /**
     * The sections are added here, so they also reach screens that build their own menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sections are shown only with a session and without the SUPPRESS_MENU extra.
        boolean showSections = getUserSession() != null && !getIntent().getBooleanExtra(SUPPRESS_MENU, false);
        for (int i = 0; i < SECTION_IDS.length; i++) {
            // onPrepareOptionsMenu runs every time the menu is prepared, so an item is added only
            // when missing, which keeps it from being duplicated; order CATEGORY_SECONDARY + i
            // keeps the sections in array order.
            if (menu.findItem(SECTION_IDS[i]) == null) {
                menu.add(Menu.NONE, SECTION_IDS[i], Menu.CATEGORY_SECONDARY + i, SECTION_TITLES[i]);
            }
            // Visibility is set again on every call, so a login or logout shows up the next time
            // the menu is prepared.
            menu.findItem(SECTION_IDS[i]).setVisible(showSections);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // The simple class name tells listeners which screen asked; BaseSpiceActivity reacts
            // to any such event with a forced refresh.
            EventBus.getDefault().post(new RefreshButtonPressedEvent(getClass().getSimpleName()));
            return true;
        }
        for (int i = 0; i < SECTION_IDS.length; i++) {
            if (item.getItemId() == SECTION_IDS[i]) {
                // Starts a new instance of the section's activity on top of the current screen,
                // with no intent flags.
                startActivity(new Intent(getApplicationContext(), SECTION_ACTIVITIES[i]));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEvent(SetActionBarTitleEvent event) {
        getSupportActionBar().setTitle(event.getSource());
    }

    /**
     * With a subtitle, the message is the dialog's title and the subtitle its text.
     */
    public void onEvent(ShowErrorMessageToUserEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton("OK", null);
        if (StringUtils.isNotEmpty(event.getSubTitle())) {
            builder.setTitle(event.getSource()).setMessage(event.getSubTitle());
        } else {
            builder.setMessage(event.getSource());
        }
        showDialog(builder);
    }

    public void onEvent(final CallTelephoneNumberEvent event) {
        // The title doubles as the confirm button's text; Annuleren closes the dialog without
        // calling.
        showDialog(new AlertDialog.Builder(this)
                .setTitle(event.getTitle())
                .setMessage(event.getMessage())
                .setNegativeButton("Annuleren", null)
                .setPositiveButton(event.getTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL dials at once without opening the dialer first; the number
                        // is appended to tel: unchanged.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + event.getTelephoneNumber())));
                    }
                }));
    }

    public void onEvent(NotificationReceivedEvent event) {
        showDialog(new AlertDialog.Builder(this)
                .setTitle(event.getTitle())
                .setMessage(event.getBody())
                .setPositiveButton("OK", null));
    }

    private void showDialog(AlertDialog.Builder builder) {
        // No dialog is opened for a screen that is going away, such as one that
        // checkForRequiredUserSession has just finished.
        if (!isFinishing()) {
            builder.show();
        }
    }
}
