/*
 * Checks what every screen gets from BaseActivity: the section menu and when it hides, the refresh
 * item and its events, the answers to EventBus messages and push notifications, the info pages
 * with their colofon links, and the analytics hits. The menu is built the way the window builds
 * it, and started screens are taken from the shadow's queue of started intents, so each helper
 * consumes the intent it checks. Several checks poll with Host.runUntil because loads and hits
 * arrive after the click.
 */
package nl.elrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.elrilor.activities.*;
import nl.elrilor.events.*;
import nl.elrilor.notification.NotificationHandlerFactory;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The base screens: section menu, refresh, messages on the EventBus, push messages, info pages and
 * analytics hits.
 */
public class BaseScreensTest extends AppTest {

    /**
     * SECTIONS and SCREENS are parallel: item i must start SCREENS[i], so reordering one without
     * the other breaks assertSectionsOpen.
     */
    private static final int[] SECTIONS = {R.id.menu_section_kalender, R.id.menu_section_voeding,
            R.id.menu_section_checklist, R.id.menu_section_weeentimer, R.id.menu_section_buikengalerij,
            R.id.menu_section_hulpnummers, R.id.menu_section_instellingen, R.id.menu_section_over};
    private static final Class<?>[] SCREENS = {CalendarActivity.class, VoedingActivity.class,
            ChecklistActivity.class, WeeenTimerActivity.class, PhotoListActivity.class,
            HulpNummersShowActivity.class, SettingsEditActivity.class, AboutActivity.class};

    /** The section menu and refresh: every section from the home, a screen that calls super and one that doesn't. */
    @Test
    public void sectionsOpenFromEveryScreenAndRefreshRefetches() throws Exception {
        // The home screen is the first screen checked.
        Activity home = logIn();
        assertSectionsOpen(home);
        Activity voeding = openFromMenu(home, R.id.menu_section_voeding);
        assertSectionsOpen(voeding);
        // The refresh item is looked for on the food guide screen.
        assertNotNull(menu(voeding).findItem(R.id.menu_refresh));
        Recorder recorder = new Recorder();
        // Registering before the click catches the events posted during it.
        EventBus.getDefault().register(recorder);
        shadowOf(voeding).clickMenuItem(R.id.menu_refresh);
        // Both events are posted during the click itself, in this order, so no waiting is needed.
        assertEquals("[RefreshButtonPressedEvent, OnRefreshStartEvent]", recorder.events.toString());
        // The finished event comes only when the load ends, so it is polled for.
        assertTrue(Host.runUntil(() -> recorder.events.contains("OnRefreshFinishedEvent")));
        // EventBus.getDefault is shared by the whole process, so the recorder is removed before
        // the next screen opens.
        EventBus.getDefault().unregister(recorder);
        assertSectionsOpen(openFromMenu(voeding, R.id.menu_section_hulpnummers));
    }

    /** No sections without a user; a screen that needs a session goes back to the splash screen. */
    @Test
    public void withoutSessionNoSectionsAndBackToSplash() throws Exception {
        // Without a session the login screen shows none of the eight sections.
        assertEquals(0, sectionsShown(start()));
        Activity about = Host.open(AboutActivity.class);
        // The about screen needs no session and stays open.
        assertFalse(about.isFinishing());
        assertEquals(0, sectionsShown(about));
        Activity numbers = Host.open(HulpNummersShowActivity.class);
        // A screen that needs a session finishes at once and starts the splash screen instead.
        assertTrue(numbers.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), next(numbers).getComponent().getClassName());
    }

    /** Info pages from sign-up: its pages keep the section menu hidden, even with a session. */
    @Test
    public void infoPagesFromSignUpSuppressTheMenu() throws Exception {
        // Logging in first gives a session, so any hiding below comes from sign-up, not from a
        // missing user.
        logIn();
        Activity signUp = click(Host.open(LoginActivity.class), R.id.btnAanmelden);
        // The sign-up screen itself still shows every section.
        assertEquals(SECTIONS.length, sectionsShown(signUp));
        assertInfoPages(signUp, 0);
    }

    /** Info pages from about, settings and the food guide; colofon rows open their sites. */
    @Test
    public void infoPagesFromAboutSettingsAndFoodGuide() throws Exception {
        // From about, the info pages keep all sections.
        Activity about = openFromMenu(logIn(), R.id.menu_section_over);
        Activity colofon = assertInfoPages(about, SECTIONS.length);
        // rows and sites are parallel: each colofon row must start a view intent for the site at
        // the same index.
        int[] rows = {R.id.voedingscentrum, R.id.chefkok, R.id.illustrator, R.id.babyplanner, R.id.plamo};
        String[] sites = {"http://www.voedingscentrum.nl/nl.aspx", "http://www.chef.example/",
                "http://www.illustrator.example/", "http://www.babyplanner.example/", "http://www.developer.example/"};
        for (int i = 0; i < rows.length; i++) {
            colofon.findViewById(rows[i]).performClick();
            // next takes the intent off the queue, so each row is checked against its own start
            // only.
            Intent site = next(colofon);
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(sites[i], site.getDataString());
        }
        Activity settings = openFromMenu(about, R.id.menu_section_instellingen);
        // Settings opens the same info pages, with the full menu.
        assertInfoPages(settings, SECTIONS.length);

        Activity voeding = openFromMenu(settings, R.id.menu_section_voeding);
        // The disclaimer button sits in the food guide grid's footer, not in the activity layout.
        Activity disclaimer = click(voeding, footer(voeding), R.id.btnDisclaimer);
        assertEquals("Disclaimer", ((BaseActivity) disclaimer).getSupportActionBar().getTitle());
        // The text is searched through the whole view tree, so its position in the layout does not
        // matter.
        assertTrue(hasText(disclaimer.getWindow().getDecorView(), disclaimer.getString(R.string.disclaimer_text)));
    }

    /** The base's answers to events on the bus, and a push message on the current screen. */
    @Test
    public void messagesTitleCallAndPushMessage() throws Exception {
        // Any logged-in screen answers the bus; the emergency numbers screen is used here.
        BaseActivity screen = (BaseActivity) openFromMenu(logIn(), R.id.menu_section_hulpnummers);
        EventBus bus = EventBus.getDefault();
        bus.post(new ShowErrorMessageToUserEvent("Mislukt"));
        // A message without a title is posted, so only the message is checked.
        assertDialog(null, "Mislukt");
        bus.post(new ShowErrorMessageToUserEvent("Mislukt", "Geen verbinding"));
        assertDialog("Mislukt", "Geen verbinding");
        bus.post(new SetActionBarTitleEvent("Mijn titel"));
        assertEquals("Mijn titel", screen.getSupportActionBar().getTitle());

        // The call event first asks in a dialog; only its positive button starts the call.
        bus.post(new CallTelephoneNumberEvent("Bellen", "Bel de huisarts 0201234567", "0201234567"));
        assertDialog("Bellen", "Bel de huisarts 0201234567").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = next(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number becomes a tel: URI as given, without reformatting.
        assertEquals("tel:0201234567", call.getDataString());

        String push = "{\"eventType\": 1, \"title\": \"Nieuw\", \"body\": \"Er is een nieuwe tip.\"}";
        // The factory picks a handler from the JSON's eventType.
        NotificationHandlerFactory.getNotificationHandler(push).handle(push);
        assertDialog("Nieuw", "Er is een nieuwe tip.");
        push = "{\"eventType\": 2, \"alert\": \"Denk aan je afspraak.\"}";
        NotificationHandlerFactory.getNotificationHandler(push).handle(push);
        // Type 2 carries only an alert, and the dialog gets the title "Bericht".
        assertDialog("Bericht", "Denk aan je afspraak.");
        // A message without eventType gets no handler.
        assertNull(NotificationHandlerFactory.getNotificationHandler("{\"title\": \"Nieuw\"}"));
    }

    /** Analytics: week selection, checklist category, food search and recipe reach the tracker. */
    @Test
    public void screensSendAnalyticsHits() throws Exception {
        Activity home = logIn();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(6);
        assertHit("Calendar", "Week", "7");

        Activity checklist = openFromMenu(home, R.id.menu_section_checklist);
        // The first cell of the checklist grid is the Babyuitzet category.
        checklist = click(checklist, firstCell(checklist));
        assertHit("Checklist", "Category", "Babyuitzet");

        Activity voeding = openFromMenu(checklist, R.id.menu_section_voeding);
        // ABS wraps its SearchView for the native menu item
        ViewGroup search = (ViewGroup) menu(voeding).findItem(R.id.menu_search).getActionView();
        ((SearchView) search.getChildAt(0)).setQuery("KAAS", false);
        // The query is typed in capitals, but the hit carries it in lower case.
        assertHit("Voedingswijzer", "Gezocht op", "kaas");

        // The recipe button is in the food guide's footer; its first cell is the recipe named in
        // the hit.
        Activity recepten = click(voeding, footer(voeding), R.id.btnRecepten);
        click(recepten, firstCell(recepten));
        assertHit("Recept", "Titel", "Kabeljauw uit de oven");
    }

    /**
     * EventBus finds the onEvent methods by name and parameter type, so they must stay public and
     * keep that name.
     */
    public static class Recorder {
        /**
         * Holds the simple names of received events in the order they were posted.
         */
        final List<String> events = new ArrayList<String>();

        public void onEvent(RefreshButtonPressedEvent event) {
            events.add("RefreshButtonPressedEvent");
        }

        public void onEvent(OnRefreshStartEvent event) {
            events.add("OnRefreshStartEvent");
        }

        public void onEvent(OnRefreshFinishedEvent event) {
            events.add("OnRefreshFinishedEvent");
        }
    }

    /** The options menu as the window builds it: onCreate, then onPrepare. */
    private static RoboMenu menu(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        // Visibility set in the prepare step only shows when both steps run; create alone would
        // leave hidden sections counted.
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static int sectionsShown(Activity screen) {
        // The menu is rebuilt on each call, so the count reflects the screen's state now.
        RoboMenu menu = menu(screen);
        int shown = 0;
        for (int id : SECTIONS) {
            // An item that is missing or hidden counts 0, so the result ranges from 0 to the eight
            // sections.
            shown += menu.findItem(id) != null && menu.findItem(id).isVisible() ? 1 : 0;
        }
        return shown;
    }

    private static void assertSectionsOpen(Activity screen) {
        assertEquals(SECTIONS.length, sectionsShown(screen));
        for (int i = 0; i < SECTIONS.length; i++) {
            // Each click's started intent is taken off the queue at once, so the next check sees
            // only the next click's start.
            shadowOf(screen).clickMenuItem(SECTIONS[i]);
            assertEquals(SCREENS[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Terms and privacy open with title and body; returns the colofon, which is opened last. */
    private Activity assertInfoPages(Activity from, int sections) throws Exception {
        // Each row holds the button id, the title string and the body string of one page.
        int[][] pages = {{R.id.btnAlgemeneVoorwaarden, R.string.algemene_voorwaarden, R.string.algemene_voorwaarden_text},
                {R.id.btnPrivacyStatement, R.string.privacy_statement, R.string.privacy_statement_text}};
        for (int[] page : pages) {
            from.findViewById(page[0]).performClick();
            // The info screen is opened with the exact intent the button started, so the extras it
            // reads are the ones the button set.
            BaseActivity info = (BaseActivity) Host.open(InfoActivity.class, next(from));
            String title = from.getString(page[1]);
            assertEquals(title, ((TextView) info.findViewById(R.id.sectionTitle)).getText().toString());
            assertEquals(title, info.getSupportActionBar().getTitle());
            // The page body is written to temp.html in the cache directory and loaded from there
            // by file URL.
            File file = new File(info.getCacheDir(), "temp.html");
            assertEquals("file://" + file.getAbsolutePath(), shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
            // Reads that file to check that the body string was written into it.
            assertTrue(new String(Files.readAllBytes(file.toPath())).contains(from.getString(page[2])));
            // sections is 0 when the pages come from sign-up and all eight otherwise.
            assertEquals(sections, sectionsShown(info));
        }
        from.findViewById(R.id.btnColofon).performClick();
        // The colofon is opened last and returned so the caller can test its rows.
        Activity colofon = Host.open(ColofonActivity.class, next(from));
        assertEquals(sections, sectionsShown(colofon));
        return colofon;
    }

    private static Intent next(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; the queue removes an
        // intent when it is read, so reading again would miss it.
        assertTrue(Host.runUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        return next[0];
    }

    private static Activity click(Activity screen, int button) throws Exception {
        // Searches the whole window, so views in the action bar are found as well as the layout's.
        return click(screen, screen.getWindow().getDecorView(), button);
    }

    private static Activity click(Activity screen, View in, int button) throws Exception {
        return click(screen, in.findViewById(button));
    }

    private static Activity click(Activity screen, View view) throws Exception {
        view.performClick();
        // Returns the screen the click started.
        return Host.follow(screen);
    }

    /** The list of a grid screen, with its header and footer, once its items are in. */
    private static HeaderViewListAdapter list(Activity screen) throws Exception {
        ListView grid = screen.findViewById(R.id.grid);
        // Waits until the grid has its wrapping adapter and the wrapped adapter has at least one
        // item.
        assertTrue(Host.runUntil(() -> grid.getAdapter() != null
                && ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() > 0));
        // The cast assumes the grid has a header or footer, so its adapter is a
        // HeaderViewListAdapter.
        return (HeaderViewListAdapter) grid.getAdapter();
    }

    private static View firstCell(Activity screen) throws Exception {
        // Asking for position 0 with no convertView gives a freshly bound row, whose first child
        // is the first cell, with the click handling the adapter set on it.
        return ((ViewGroup) list(screen).getWrappedAdapter().getView(0, null, null)).getChildAt(0);
    }

    private static View footer(Activity screen) throws Exception {
        HeaderViewListAdapter list = list(screen);
        // The count includes headers and footers, so the last position is the footer.
        return list.getView(list.getCount() - 1, null, null);
    }

    private static AlertDialog assertDialog(String title, String message) {
        // Takes the latest dialog, so each check must come right after the event that shows it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A null title skips the title check, for dialogs posted without one.
        if (title != null) {
            assertEquals(title, shadowOf(dialog).getTitle().toString());
        }
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void assertHit(String category, String action, String label) throws Exception {
        // The expected text is the map the tracker logs, e.g. "{action=Week, category=Calendar,
        // label=7}"; matching on the end ignores any prefix in the log line.
        String hit = "{action=" + action + ", category=" + category + ", label=" + label + "}";
        assertTrue(hit, Host.runUntil(() -> ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.endsWith(hit))));
    }

    private static boolean hasText(View view, String text) {
        // Only an exact match of the whole text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first, stopping at the first match anywhere under view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
