/*
 * These Robolectric UI tests drive the app's locally stored features: emergency numbers, a
 * contraction timer, a belly photo gallery, and the database retry helper. Each test starts from a
 * logged-in screen, moves between activities through menu items, and continues on the screen that
 * Host.follow returns after an action. The helpers further down read views, dialogs, the chart's
 * series and the grid's cells so the tests can check what the user would see. The Gallery
 * provider's static fields are shared across tests, so a test that changes them must set or
 * restore them itself.
 */
package nl.elrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fima.chartview.ChartView;
import com.fima.chartview.LinearSeries;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import nl.elrilor.activities.HulpNummersEditActivity;
import nl.elrilor.activities.HulpNummersShowActivity;
import nl.elrilor.activities.PhotoEditActivity;
import nl.elrilor.activities.PhotoListActivity;
import nl.elrilor.activities.PhotoPlayActivity;
import nl.elrilor.activities.WeeenTimerActivity;
import nl.elrilor.adapters.PhotoAdapter;
import nl.elrilor.adapters.PhotoPagerAdapter;
import nl.elrilor.domain.Photo;
import nl.elrilor.repository.RetryTemplate;
import nl.elrilor.repository.WeeRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LocalDataTest extends AppTest {

    /**
     * One day in milliseconds, 86,400,000; the gallery dates subtract 14 of these (1,209,600,000
     * ms) to land two weeks back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    // ---- help numbers ----

    @Test
    public void helpNumbersAreSavedShownAndCalled() throws Exception {
        Activity show = openFromMenu(logIn(), R.id.menu_section_hulpnummers);
        assertTrue(show instanceof HulpNummersShowActivity);
        show.findViewById(R.id.buttonVerloskundige).performClick();
        // With no number stored yet, the button shows a dialog instead of dialing; dialogMessage
        // also dismisses it so the next click reaches the screen.
        assertEquals(show.getString(R.string.geen_nummer_opgegeven), dialogMessage());

        show = saveNumbers(show, "0611111111", "0201234567", "0307654321", "0699999999");
        assertEquals("0611111111", text(show, R.id.textVerloshundige));
        assertEquals("0201234567", text(show, R.id.textZiekenhuis));
        assertEquals("0307654321", text(show, R.id.textHuisarts));
        assertEquals("0699999999", text(show, R.id.textPartner));

        // An empty field keeps the stored number; a changed one replaces it.
        show = saveNumbers(show, "", "0209999999", null, null);
        assertEquals("0611111111", text(show, R.id.textVerloshundige));
        assertEquals("0209999999", text(show, R.id.textZiekenhuis));

        show.findViewById(R.id.buttonZiekenhuis).performClick();
        assertEquals(show.getString(R.string.ziekenhuis_bellen) + " 0209999999",
                shadowOf(latestDialog()).getMessage().toString());
        // Clicking the button alone must not dial: dialed drains every screen started so far and
        // finds no ACTION_CALL, so the later call can only come from the positive answer.
        assertNull(dialed(show));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("tel:0209999999"), dialed(show).getData());
    }

    /** The ACTION_CALL among the screens started so far, or null. */
    private static Intent dialed(Activity from) {
        Intent call = null;
        // Each getNextStartedActivity call removes one intent from the shadow's queue, so this
        // loop empties it and keeps the last call. A second dialed call only sees screens started
        // after the first.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                call = next;
            }
        }
        return call;
    }

    /** Opens the edit screen from the show screen's menu, types the given fields (null: untouched), saves. */
    private Activity saveNumbers(Activity show, String... numbers) throws Exception {
        Activity edit = openFromMenu(show, R.id.menu_edit);
        assertTrue(edit instanceof HulpNummersEditActivity);
        // The numbers array must hold one entry per field, in this order; fewer entries throw. An
        // empty string clears the field, while null leaves the stored value in place.
        int[] fields = {R.id.editVerloshundige, R.id.editZiekenhuis, R.id.editHuisarts, R.id.editPartner};
        for (int i = 0; i < fields.length; i++) {
            if (numbers[i] != null) {
                ((TextView) edit.findViewById(fields[i])).setText(numbers[i]);
            }
        }
        actionBarButton(edit, R.id.action_done).performClick();
        // Saving finishes the edit screen; the show screen returned here is the one the next
        // assertions read.
        return Host.follow(edit);
    }

    // ---- contraction timer ----

    @Test
    public void weeenAreRecordedKeptChartedAndReset() throws Exception {
        Activity timer = openFromMenu(logIn(), R.id.menu_section_weeentimer);
        assertTrue(timer instanceof WeeenTimerActivity);
        recordWee(timer);
        recordWee(timer);
        List<String> expected = List.of("Wee", "Pauze", "Wee");
        // Two wees give three rows, because the second wee adds the pause that separates it from
        // the first.
        assertEquals(expected, rowTypes(timer));
        // Each interval is a triangle of three points on the chart.
        assertEquals(9, chartPoints(timer));

        // The rows are in the database: a new timer screen lists them, newest first.
        timer = openFromMenu(timer, R.id.menu_section_weeentimer);
        assertEquals(expected, rowTypes(timer));
        assertEquals(9, chartPoints(timer));

        // The reset asks for confirmation first. A negative answer leaves every row in place, and
        // only the positive answer clears the list, the chart and the table.
        header(timer).findViewById(R.id.btnReset).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(expected, rowTypes(timer));
        header(timer).findViewById(R.id.btnReset).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), rowTypes(timer));
        assertEquals(0, chartPoints(timer));
        // The repository is read directly, so the reset is checked in storage as well as on
        // screen.
        assertEquals(0, new WeeRepository(timer).findAllOrderedByStartDate().size());
        // The next wee starts afresh: no pause back to the cleared ones.
        recordWee(timer);
        assertEquals(List.of("Wee"), rowTypes(timer));
    }

    /** Start, a few real milliseconds, stop, a few more: one wee, and the pause before the next. */
    private static void recordWee(Activity timer) throws Exception {
        header(timer).findViewById(R.id.btnStartWee).performClick();
        passMillis(5);
        header(timer).findViewById(R.id.btnStopWee).performClick();
        // Waiting after the stop makes the next start later than this stop, so the pause between
        // them has a nonzero length.
        passMillis(5);
    }

    private static View header(Activity timer) {
        // Item 0 of the list's adapter is the header view holding the buttons and the chart, not a
        // data row.
        return (View) ((ListView) timer.findViewById(R.id.list)).getAdapter().getItem(0);
    }

    /** The type column of the rows the list shows under its header. */
    private static List<String> rowTypes(Activity timer) {
        ListView list = (ListView) timer.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> types = new ArrayList<String>();
        // The loop starts at 1 to skip the header. An adapter whose count is 1 (header only) gives
        // an empty list.
        for (int i = 1; i < adapter.getCount(); i++) {
            types.add(text(adapter.getView(i, null, list), R.id.type));
        }
        return types;
    }

    @SuppressWarnings("unchecked")
    private static int chartPoints(Activity timer) throws Exception {
        // The chart does not expose its series publicly, so they are read through this private
        // field, and the field name must match the library's. The total counts the points across
        // all the series.
        Field field = ChartView.class.getDeclaredField("series");
        field.setAccessible(true);
        int points = 0;
        for (LinearSeries series : (List<LinearSeries>) field.get(header(timer).findViewById(R.id.chart_view))) {
            points += series.getPoints().size();
        }
        return points;
    }

    private static void passMillis(long millis) throws Exception {
        // The wait uses the real wall clock, not the paused looper clock, so the timestamps
        // recorded by start and stop actually differ.
        final long end = System.currentTimeMillis() + millis;
        Host.runUntil(() -> System.currentTimeMillis() > end);
    }

    // ---- belly photos ----

    /** The gallery's media row for a picked image: its date taken, or else the date added. */
    public static class Gallery extends ContentProvider {
        /**
         * Both fields are static, so they outlive a test. dateColumn picks which MediaStore column
         * the single row reports, and dateTaken holds its value: milliseconds for DATE_TAKEN and
         * seconds for DATE_ADDED.
         */
        static String dateColumn = MediaStore.Images.Media.DATE_TAKEN;
        static long dateTaken;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query ignores its arguments and returns one row with the configured column,
            // whatever URI or projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {dateColumn});
            cursor.addRow(new Object[] {dateTaken});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void bellyPhotosAreAddedEditedPlayedAndDeleted() throws Exception {
        Activity list = openFromMenu(logIn(), R.id.menu_section_buikengalerij);
        assertTrue(list instanceof PhotoListActivity);
        assertEquals(View.VISIBLE, list.findViewById(R.id.noDataView).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.grid).getVisibility());

        // Camera: no camera app gives the message; with one, its picture is dated today.
        Activity edit = openFromMenu(list, R.id.menu_add_photo);
        actionBarButton(edit, R.id.action_done).performClick();
        // Pressing done before any photo is chosen is refused with a message, and nothing is
        // saved.
        assertEquals("Selecteer eerst een foto.", dialogMessage());
        edit.findViewById(R.id.buttonCreateNewPhoto).performClick();
        // Until a camera app is registered, the capture intent resolves to nothing and the screen
        // explains why.
        assertTrue(dialogMessage().startsWith("Er is geen camera App gevonden"));
        addCameraApp(edit);
        edit.findViewById(R.id.buttonCreateNewPhoto).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The screen reads the photo from the file named in EXTRA_OUTPUT, so the test writes a
        // real PNG there before returning RESULT_OK.
        writePng(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The seeded due date is 140 days ahead: today is week 20.
        assertEquals("Week 20", text(edit, R.id.editTitle));
        // A camera picture is dated now, formatted as day-month-year, so the date matches today's
        // date in that format.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(edit, R.id.editDate));
        // A double tap on OK saves the photo once.
        actionBarButton(edit, R.id.action_done).performClick();
        actionBarButton(edit, R.id.action_done).performClick();
        list = Host.follow(edit);

        // Gallery: the picked image is copied and dated as taken, two weeks ago.
        edit = openFromMenu(list, R.id.menu_add_photo);
        edit.findViewById(R.id.buttonSelectExistingPhoto).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://nl.elrilor.test.gallery/images/1");
        // Fourteen days before now in milliseconds; with the due date 140 days ahead, the picture
        // falls at 140 + 14 = 154 days before the due date, which the title shows as week 18.
        Gallery.dateTaken = System.currentTimeMillis() - 14 * DAY;
        // The provider must be registered under the picked URI's authority before the result
        // arrives, because handling the result queries it for the date.
        Robolectric.buildContentProvider(Gallery.class).create("nl.elrilor.test.gallery");
        File png = writePng(new File(edit.getFilesDir(), "buik.png"));
        // The resolver serves this file's bytes for the picked URI, so the screen's copy step has
        // real image data to read.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Week 18", text(edit, R.id.editTitle));
        actionBarButton(edit, R.id.action_done).performClick();
        list = Host.follow(edit);
        assertEquals(View.GONE, list.findViewById(R.id.noDataView).getVisibility());
        // Two photos are listed although done was tapped twice for the first, which confirms the
        // double tap saved a single row.
        assertEquals(List.of("Week 20", "Week 18"), gridTitles(list));

        // A tap edits that photo.
        gridCell(list, 1).performClick();
        edit = Host.follow(list);
        assertTrue(edit instanceof PhotoEditActivity);
        assertEquals("Week 18", text(edit, R.id.editTitle));
        ((TextView) edit.findViewById(R.id.editTitle)).setText("Buik");
        actionBarButton(edit, R.id.action_done).performClick();
        list = Host.follow(edit);
        assertEquals(List.of("Week 20", "Buik"), gridTitles(list));

        // Play slides through the photos, one page every DELAY_MILLIS.
        Activity play = openFromMenu(list, R.id.menu_play);
        assertTrue(play instanceof PhotoPlayActivity);
        ViewPager pager = (ViewPager) play.findViewById(R.id.pager);
        int page = pager.getCurrentItem();
        // Advancing the main looper clock by exactly one delay moves the pager on by one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoPlayActivity.DELAY_MILLIS));
        assertEquals(page + 1, pager.getCurrentItem());
        TreeSet<String> shown = new TreeSet<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(text(pager.getChildAt(i), R.id.title));
        }
        assertEquals(new TreeSet<String>(List.of("Buik", "Week 20")), shown);

        // Once the slideshow is left, its pager stands still.
        list = openFromMenu(play, R.id.menu_section_buikengalerij);
        // The pager reference still points into the slideshow that was left, so advancing the
        // clock shows whether its timer is still running.
        int left = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoPlayActivity.DELAY_MILLIS));
        assertEquals(left, pager.getCurrentItem());

        // Delete asks first, then removes the photo.
        gridCell(list, 0).findViewById(R.id.deleteButton).performClick();
        // The delete button only opens a confirmation, so the grid is unchanged until the positive
        // answer is given.
        assertEquals(List.of("Week 20", "Buik"), gridTitles(list));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Buik"), gridTitles(list));
    }

    @Test
    public void galleryPickFallsBackToTheDateAddedAndSurvivesAnUnreadableImage() throws Exception {
        Activity edit = openFromMenu(openFromMenu(logIn(), R.id.menu_section_buikengalerij), R.id.menu_add_photo);
        Robolectric.buildContentProvider(Gallery.class).create("nl.elrilor.test.gallery");
        edit.findViewById(R.id.buttonSelectExistingPhoto).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();

        // An image that can't be read gives the message, and the screen stays as it was.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nl.elrilor.test.gallery/images/2")));
        // Nothing is registered to serve images/2, so copying fails. The message appears, and the
        // empty title shows the result was otherwise ignored.
        assertTrue(dialogMessage().startsWith("Er is er fout opgetreden bij het kopieren"));
        assertEquals("", text(edit, R.id.editTitle));

        // Without a date taken, the date added (in seconds) dates the photo: two weeks ago is week 18.
        Uri picked = Uri.parse("content://nl.elrilor.test.gallery/images/1");
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new FileInputStream(writePng(new File(edit.getFilesDir(), "buik.png"))));
        // DATE_ADDED is stored in seconds, so the same two-weeks-ago instant is divided by 1000
        // here.
        Gallery.dateTaken = (System.currentTimeMillis() - 14 * DAY) / 1000;
        Gallery.dateColumn = MediaStore.Images.Media.DATE_ADDED;
        // The column is restored in finally so that a failure here cannot leave DATE_ADDED in
        // force for a later test that uses the provider.
        try {
            shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        } finally {
            Gallery.dateColumn = MediaStore.Images.Media.DATE_TAKEN;
        }
        assertEquals("Week 18", text(edit, R.id.editTitle));
    }

    /** A grid that recycles hands the tip its own view back; a pager may be given no photos yet. */
    @Test
    public void photoAdaptersTakeTheirRecycledTipAndAnEmptyList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        PhotoAdapter photos = new PhotoAdapter(activity, new ArrayList<Photo>());
        // With an empty list, position 0 is the tip, the view placed after the photos. Passing
        // that view back as the recycled view must return the same instance.
        View tip = photos.getView(0, null, parent);
        assertSame(tip, photos.getView(0, tip, parent));

        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new PhotoPagerAdapter(activity, new ArrayList<Photo>()));
        shadowOf(Looper.getMainLooper()).idle();
        // An adapter with no photos lays out no pages, and neither setting it nor idling throws.
        assertEquals(0, pager.getChildCount());
    }

    // ---- the database's retries ----

    @Test
    public void retriesOnlyTheRetryableExceptionAndItsSubclasses() {
        RetryTemplate<Integer> lockedOnce = new RetryTemplate<Integer>() {
            @Override
            public Integer execute(int retryCount) {
                if (retryCount == 1) {
                    throw new IllegalStateException("database is locked");
                }
                return retryCount;
            }
        };
        // Attempt 1 throws the locked error, which the default template retries; attempt 2 returns
        // its count, 2, well within the limit of 3.
        assertEquals(Integer.valueOf(2), lockedOnce.perform(3));

        // A wider exception than the retryable one is thrown at once.
        final List<Integer> attempts = new ArrayList<Integer>();
        // Here only IllegalStateException and its subclasses are retryable. A plain
        // RuntimeException is wider, so it ends the run after the first attempt.
        RetryTemplate<Integer> failing = new RetryTemplate<Integer>(IllegalStateException.class) {
            @Override
            public Integer execute(int retryCount) {
                attempts.add(retryCount);
                throw new RuntimeException("no such table");
            }
        };
        try {
            failing.perform(3);
            fail();
        } catch (RuntimeException e) {
            // perform wraps the failure it gives up on, so the original message is found on the
            // cause.
            assertEquals("no such table", e.getCause().getMessage());
        }
        assertEquals(List.of(1), attempts);
    }

    private static File writePng(File file) throws Exception {
        // An 8 by 8 image filled with one color is enough for a decodable PNG. PNG is lossless, so
        // the quality argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The grid's cell for an adapter position: positions go to its two columns in turn. */
    private static View gridCell(Activity list, int position) {
        StaggeredGridView grid = (StaggeredGridView) list.findViewById(R.id.grid);
        ViewGroup columns = (ViewGroup) grid.getChildAt(0);
        // Cells alternate between the two columns, so position 3 is column 3 % 2 = 1, row 3 / 2 =
        // 1.
        return ((ViewGroup) columns.getChildAt(position % 2)).getChildAt(position / 2);
    }

    /** Titles of the photo cells, without the tip at the end. */
    private static List<String> gridTitles(Activity list) {
        StaggeredGridView grid = (StaggeredGridView) list.findViewById(R.id.grid);
        List<String> titles = new ArrayList<String>();
        // The adapter's last position is the tip, so the count minus one is the number of photos;
        // with three items, positions 0 and 1 are read.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            titles.add(text(gridCell(list, i), R.id.title));
        }
        return titles;
    }

    // ---- shared ----

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View actionBarButton(Activity activity, int id) {
        // The done button sits in the action bar's custom view, so the activity must be a
        // SherlockFragmentActivity for this cast to work.
        return ((SherlockFragmentActivity) activity).getSupportActionBar().getCustomView().findViewById(id);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; its listener runs from the main looper. */
    private static void answer(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        // The message is read before the dialog is dismissed, so the dialog no longer covers the
        // screen for the next action.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }
}
