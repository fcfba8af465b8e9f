/*
 * Drives the account flows through the real screens against the server that AppTest starts: splash
 * auto-login from a stored login, login with a wrong and a right password, password reset, sign-up
 * checks and its three server outcomes, and settings edits ending in log-off. The static helpers
 * fill fields, press buttons and wait for alert dialogs, and DueDateTest imports them as well.
 * Each test reads its outcome from the application's user session and from what LoginService has
 * stored, so a step's effect is what the next step checks.
 */
package nl.elrilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import nl.elrilor.activities.*;
import nl.elrilor.domain.UserProfile;
import nl.elrilor.service.LoginService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

    /**
     * Gives tests the user session that the screens set and clear.
     */
    static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The message of the alert dialog showing now (not the loading dialog), or null. */
    static String dialogText() {
        // ProgressDialog extends AlertDialog, so it is excluded here; otherwise a loading dialog
        // could be taken for a message. String.valueOf turns a null message into "null", so a
        // caller's equals fails instead of throwing.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static void awaitDialog(String text) throws Exception {
        // Polls until the showing message equals text; on failure the assertion shows both, e.g.
        // "expected <> null" when no dialog was up.
        assertTrue(text + " <> " + dialogText(), Host.runUntil(() -> text.equals(dialogText())));
    }

    static void clickOk(String text) throws Exception {
        // Waiting first ties the click to the dialog with this text; without it the latest dialog
        // could still be an earlier one, and its button would be pressed.
        awaitDialog(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Casting to TextView covers both EditText fields and plain labels.
     */
    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the screen the click started, as Host.follow gives it.
     */
    static Activity click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return Host.follow(a);
    }

    /** Fills in the form, with the due date when given, and submits it. */
    static void signUp(Activity a, String email, String... date) {
        set(a, R.id.editVoornaam, "Eva");
        set(a, R.id.editAchternaam, "Jansen");
        set(a, R.id.editEmail, email);
        // With no date argument the due date field keeps its current value, as DueDateTest fills
        // it with the picker; with several, the last one wins.
        for (String d : date) {
            set(a, R.id.uitgerekendeDatum, d);
        }
        set(a, R.id.editPassword, "pw1");
        ((CheckBox) a.findViewById(R.id.checkBoxIAgree)).setChecked(true);
        // The agreement box is ticked on every call, so a test that needs it unticked must clear
        // it after calling this and press the button itself.
        a.findViewById(R.id.btnAanmelden).performClick();
    }

    /**
     * Formats as yyyy-MM-dd so the result compares directly with LocalDate.toString().
     */
    static String day(UserProfile p) {
        return day(p.getUitgerekendeDatum());
    }

    static String day(Date d) {
        // Uses the default time zone, the same one LocalDate.now() uses for the expected values.
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /**
     * The done button lives in the action bar's custom view, not in the activity layout, so
     * Activity.findViewById would not reach it.
     */
    static View actionDone(Activity a) {
        return ((BaseActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.action_done);
    }

    @Test
    public void startGoesToLoginThenAutoLogsInWithStoredLogin() throws Exception {
        // The first login stores the credentials that the splash screen uses later.
        assertTrue(logIn() instanceof CalendarActivity);
        Host.closeAll();
        // Closing every screen and clearing the session leaves only the stored login to bring the
        // session back.
        app().setUserSession(null);
        assertTrue(Host.follow(Host.open(SplashScreenActivity.class)) instanceof CalendarActivity);
        UserProfile p = app().getUserSession().getUserProfile();
        // The name and email come from the server's profile, so they prove the auto-login reached
        // it.
        assertEquals("Anna de Vries", p.getNaam());
        assertEquals(EMAIL, p.getEmail());
    }

    @Test
    public void logInShowsServerMessageOrOpensSessionAndStoresLogin() throws Exception {
        // Wrong password first: the server's message is shown and nothing else may change.
        LoginActivity login = start();
        set(login, R.id.email, EMAIL);
        set(login, R.id.password, "fout");
        login.findViewById(R.id.buttonInloggen).performClick();
        awaitDialog("Het e-mailadres of het wachtwoord is onjuist.");
        assertNull(app().getUserSession());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login must not store credentials, or the next start would auto-login with them.
        assertFalse(new LoginService(app()).hasStoredCredentials());

        set(login, R.id.password, PASSWORD);
        // The password field is the only change, and the same login screen is used again.
        assertTrue(click(login, R.id.buttonInloggen) instanceof CalendarActivity);
        UserProfile p = app().getUserSession().getUserProfile();
        // The seeded account's due date is 140 days from today, as the server reports it.
        assertEquals(LocalDate.now().plusDays(140).toString(), day(p));
        assertEquals("1001", p.getElrilorId());
        assertEquals(PASSWORD, new LoginService(app()).getPassword());
        // Reads the whole preferences map as text: the password can be read back through
        // LoginService but must not appear in plain form in that file.
        assertFalse(app().getSharedPreferences(LoginService.SECRET_PREFS_FILE_NAME, 0).getAll().toString().contains(PASSWORD));

        // The session's Basic header stays on one line, however long the login.
        p.setEmail("anna.de.vries.zwanger@example.nl");
        p.setPassword("een-wachtwoord-van-ruim-dertig-tekens");
        // The 32-character email, a colon and the 37-character password make 70 bytes, which is 96
        // Base64 characters, past the 76 at which MIME-style encoders break lines; java.util's
        // basic encoder never breaks. The header is read after the setters, so it must be built
        // from the profile at call time.
        assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString((p.getEmail() + ":" + p.getPassword()).getBytes()),
                app().getUserSession().getHttpAutorizationHeaderValue());
    }

    @Test
    public void resetPasswordNeedsEmailAndTellsServerAnswer() throws Exception {
        LoginActivity login = start();
        // With the email empty the app answers itself, without a request.
        login.findViewById(R.id.btnWachtwoordVergeten).performClick();
        awaitDialog("Email moet nog worden ingevuld.");
        set(login, R.id.email, EMAIL);
        login.findViewById(R.id.btnWachtwoordVergeten).performClick();
        // A known email gets the app's own success text, not a server message.
        awaitDialog(login.getString(R.string.password_resetted));
        set(login, R.id.email, "onbekend@example.nl");
        login.findViewById(R.id.btnWachtwoordVergeten).performClick();
        // An unknown email shows the server's message.
        awaitDialog("Dit e-mailadres is bij ons niet bekend.");
    }

    @Test
    public void signUpNamesMissingFieldAndHandlesNewKnownAndLinkableEmail() throws Exception {
        // The form is checked field by field, so each step fills the field the previous one named.
        Activity a = click(start(), R.id.btnAanmelden);
        a.findViewById(R.id.btnAanmelden).performClick();
        // An empty form names the first name first.
        awaitDialog("Voornaam moet nog worden ingevuld.");
        // Every other field is valid here, so the unparseable date is the only fault left.
        signUp(a, "eva@example.nl", "99-xx");
        awaitDialog("De uitgerekende datum moet nog worden ingevuld.");
        ((CheckBox) a.findViewById(R.id.checkBoxIAgree)).setChecked(false);
        set(a, R.id.uitgerekendeDatum, "5-3-2030");
        a.findViewById(R.id.btnAanmelden).performClick();
        // With the date fixed, the unticked agreement box is the remaining fault.
        awaitDialog("U moet akkoord gaan met de voorwaarden voordat u zich kunt aanmelden.");

        // new account: confirmation, then login prefilled
        signUp(a, "eva@example.nl", "5-3-2030");
        // A new account needs confirmation; pressing OK leads to login.
        clickOk(a.getString(R.string.account_needs_confirmation));
        Activity login = Host.follow(a);
        assertEquals("eva@example.nl", text(login, R.id.email));
        // The login screen is filled with what was signed up with, so a login can follow without
        // typing.
        assertEquals("pw1", text(login, R.id.password));

        // known email: login with already_known_user
        a = click(login, R.id.btnAanmelden);
        // For a known email no dialog shows on the sign-up screen; the login screen opens and
        // shows the message.
        signUp(a, EMAIL, "5-3-2030");
        login = Host.follow(a);
        awaitDialog(login.getString(R.string.already_known_user));
        assertEquals(EMAIL, text(login, R.id.email));

        // linkable email: asked, linked, confirmed, and then it logs in with the new password
        a = click(login, R.id.btnAanmelden);
        signUp(a, "linkbaar@example.nl", "5-3-2030");
        // A linkable email asks first; OK links the account and then shows the confirmation.
        clickOk("Er bestaat al een account met dit e-mailadres. Wilt u dit account koppelen aan de app?");
        clickOk(a.getString(R.string.confirm_after_signup));
        login = Host.follow(a);
        // The prefilled login works with the password given at sign-up, and the session is the
        // linked account's.
        assertTrue(click(login, R.id.buttonInloggen) instanceof CalendarActivity);
        assertEquals("2001", app().getUserSession().getUserProfile().getElrilorId());
    }

    @Test
    public void settingsShowProfileSaveToServerRefuseBadDateAndLogOff() throws Exception {
        // The settings screen opens from the section menu once logged in.
        SettingsEditActivity s = (SettingsEditActivity) openFromMenu(logIn(), R.id.menu_section_instellingen);
        assertEquals("Anna de Vries", text(s, R.id.name));
        assertEquals(EMAIL, text(s, R.id.editEmail));
        String due = LocalDate.now().plusDays(140).toString();
        // The field shows dd-MM-yyyy, so it is parsed and reformatted to compare with the seeded
        // 140 days.
        assertEquals(due, day(new SimpleDateFormat("dd-MM-yyyy").parse(text(s, R.id.uitgerekendeDatum))));

        set(s, R.id.uitgerekendeDatum, "31/12");
        set(s, R.id.editPassword, "nieuw456");
        // The bad date is refused before anything is saved.
        actionDone(s).performClick();
        awaitDialog("Ongeldige uitgerekende datum.");
        // The session still holds the old password, although a new one was typed, which proves
        // nothing was saved.
        assertEquals(PASSWORD, app().getUserSession().getUserProfile().getPassword());

        set(s, R.id.uitgerekendeDatum, "05-03-2030");
        set(s, R.id.editEmail, "anna.nieuw@example.nl");
        actionDone(s).performClick();
        // A valid save returns to the calendar.
        Activity home = Host.follow(s);
        assertTrue(home instanceof CalendarActivity);
        s = (SettingsEditActivity) openFromMenu(home, R.id.menu_section_instellingen);
        // Log-off opens the login screen.
        Activity login = click(s, R.id.buttonLogoff);
        assertTrue(login instanceof LoginActivity);
        // The session is cleared, and the stored password reads as empty.
        assertNull(app().getUserSession());
        assertEquals("", new LoginService(app()).getPassword());

        set(login, R.id.email, "anna.nieuw@example.nl");
        set(login, R.id.password, "nieuw456");
        // Logs in with the saved email and password, proving the save reached the server.
        assertTrue(click(login, R.id.buttonInloggen) instanceof CalendarActivity);
        // The due date from the server is the one saved in settings.
        assertEquals("2030-03-05", day(app().getUserSession().getUserProfile()));
    }
}
