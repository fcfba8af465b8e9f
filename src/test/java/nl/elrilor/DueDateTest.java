/*
 * Tests the date picker on the three screens that have one: sign-up, settings and a new belly
 * photo. pick opens the picker, optionally taps a day and presses done, and pickInto checks first
 * that the picker opened on the field's date and then that a tapped day lands in the field. Each
 * test then saves and reads the date back from the session or from the photo repository.
 */
package nl.elrilor;

import static nl.elrilor.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;

import nl.elrilor.activities.*;
import nl.elrilor.repository.PhotoRepository;

import org.junit.Test;

/**
 * The date picker of sign-up, settings and the belly photo: it opens on the field's date, and the
 * picked day (month 0-based, as the picker gives it) lands in the field and in what is saved.
 */
public class DueDateTest extends AppTest {

    /**
     * Next year, so the picked day always lies in the future, whatever today is.
     */
    static final int YEAR = LocalDate.now().getYear() + 1;

    /** Opens the picker and presses its done button, having tapped the given day if any. */
    static void pick(Activity a, int... ymd) {
        a.findViewById(R.id.buttonCalendar).performClick();
        // Idling the main looper lets the picker's fragment transaction run, so the fragment can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("datepicker");
        if (ymd.length > 0) {
            // The month is 0-based, as Calendar.MARCH gives it.
            picker.onDayOfMonthSelected(ymd[0], ymd[1], ymd[2]);
        }
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        // Idles again so the done button's result reaches the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks nothing, then 5 March next year, and checks the field after each. */
    static void pickInto(Activity a, int field, String current, String picked) throws Exception {
        // Pressing done without a tap writes back the date the picker opened on, which must be the
        // field's current date.
        pick(a);
        assertEquals(current, day(new SimpleDateFormat("dd-MM-yyyy").parse(text(a, field))));
        pick(a, YEAR, Calendar.MARCH, 5);
        // The field's format depends on the screen, so each caller passes its expected text.
        assertEquals(picked, text(a, field));
    }

    @Test
    public void signUpRegistersPickedDate() throws Exception {
        Activity a = click(start(), R.id.btnAanmelden);
        // An empty sign-up field starts at today; this screen writes day and month without leading
        // zeros.
        pickInto(a, R.id.uitgerekendeDatum, LocalDate.now().toString(), "5-3-" + YEAR);
        // No date argument, so signUp leaves the picked date in the field.
        signUp(a, "eva@example.nl");
        clickOk(a.getString(R.string.account_needs_confirmation));
        // The login screen comes prefilled from sign-up.
        assertTrue(click(Host.follow(a), R.id.buttonInloggen) instanceof CalendarActivity);
        assertEquals(YEAR + "-03-05", day(app().getUserSession().getUserProfile()));
    }

    @Test
    public void settingsSavePickedDate() throws Exception {
        Activity s = openFromMenu(logIn(), R.id.menu_section_instellingen);
        // Settings starts from the seeded due date, 140 days from today.
        pickInto(s, R.id.uitgerekendeDatum, LocalDate.now().plusDays(140).toString(), "5-3-" + YEAR);
        actionDone(s).performClick();
        assertTrue(Host.follow(s) instanceof CalendarActivity);
        assertEquals(YEAR + "-03-05", day(app().getUserSession().getUserProfile()));
    }

    @Test
    public void photoSavesPickedDate() throws Exception {
        Activity edit = openFromMenu(openFromMenu(logIn(), R.id.menu_section_buikengalerij), R.id.menu_add_photo);
        // Without a known camera app the capture button would have nothing to start.
        addCameraApp(edit);
        edit.findViewById(R.id.buttonCreateNewPhoto).performClick();
        // Answers the started capture with RESULT_OK and an empty intent, so the edit screen goes
        // on as if a photo was taken.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // A new photo starts at today; this screen writes day and month with leading zeros.
        pickInto(edit, R.id.editDate, LocalDate.now().toString(), "05-03-" + YEAR);
        actionDone(edit).performClick();
        assertTrue(Host.follow(edit) instanceof PhotoListActivity);
        // Only one photo exists, so the first by date is the one just saved.
        assertEquals(YEAR + "-03-05", day(new PhotoRepository(edit).findAllOrderedByPhotoDate().get(0).getPhotoDate()));
    }
}
