/*
 * Tests the content screens against the feeds of the server that AppTest starts, with the seeded
 * account in week 20. The week calendar pager and its strip, week details and tips, the food guide
 * with search, header and mail button, recipes with ingredients, the checklist and its stored
 * ticks, and refresh with the server down are each reached as a user would. The helpers find views
 * by their text through the window's tree and flatten list rows into strings, so most assertions
 * compare lists of texts. Feeds load after a screen opens, so most reads first poll with waitFor.
 */
package nl.elrilor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import nl.elrilor.activities.ReceptDetailsActivity;
import nl.elrilor.activities.ReceptenActivity;
import nl.elrilor.activities.SplashScreenActivity;
import nl.elrilor.activities.WeekCalendarDetailActivity;
import nl.elrilor.activities.WeekCalendarTipsActivity;
import nl.elrilor.adapters.WeekListItem;
import nl.elrilor.events.OnRefreshFinishedEvent;
import nl.elrilor.repository.SettingsRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The feed screens (week calendar, details and tips, food guide, recipes, checklist, refresh)
 * against the stand-in content service; the seeded account is in week 20.
 */
public class FeedsTest extends AppTest {

    /**
     * The marker texts gives an ad slot in a flattened row.
     */
    private static final String AD = "[ad]";

    @Test
    public void weekCalendarShowsSessionWeekWithLabelsAndTooltipsAndJumpsToMyWeek() throws Exception {
        Activity home = logIn();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.listview);
        // The pager and the strip both hold 40 weeks.
        assertEquals(40, pager.getAdapter().getCount());
        assertEquals(40, strip.getAdapter().getCount());
        // Positions are 0-based, so week 20 is position 19.
        assertEquals(19, pager.getCurrentItem());
        for (int i = 0; i < 40; i++) {
            // Exactly one strip item is selected; the message names the week that fails.
            assertEquals("week " + (i + 1), i == 19, ((WeekListItem) strip.getItemAtPosition(i)).isSelected());
        }

        // The labels of the first feed land on the page already made for week 20.
        waitFor(() -> find(page(home, 19), "Beweging") != null);
        // The page is read again after the wait, so its labels are in place.
        View week20 = page(home, 19);
        TextView hart = (TextView) find(week20, "Hart");
        RelativeLayout.LayoutParams spot = (RelativeLayout.LayoutParams) hart.getLayoutParams();
        int width = week20.findViewById(R.id.kalenderImage).getMeasuredWidth();
        // Label positions are scaled from a 550-wide image: x 275 at a width of 1100 gives a
        // margin of 550.
        assertEquals(Math.round(275 * width / 550.0), spot.leftMargin);
        // The top margin is scaled the same way from y 180, plus 5.
        assertEquals(Math.round(180 * width / 550.0) + 5, spot.topMargin);

        ViewGroup tooltips = (ViewGroup) week20.findViewById(R.id.tooltipframelayout);
        find(week20, "Lengte").performClick();
        // The "Lengte" label has no text, so clicking it must not add a tooltip.
        assertEquals("a label without text has no tooltip", 0, tooltips.getChildCount());
        hart.performClick();
        find(week20, "Beweging").performClick();
        // Clicking a second label replaces the first tooltip, so one remains, with the last
        // label's text.
        assertEquals(1, tooltips.getChildCount());
        assertEquals("Je voelt de baby nu duidelijk bewegen.", ((TextView) tooltips.getChildAt(0)).getText().toString());

        // Tapping strip item 2 moves the pager to week 3 and selects that item.
        strip.performItemClick(strip.getChildAt(2), 2, 2);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((WeekListItem) strip.getItemAtPosition(2)).isSelected());
        shadowOf(home).clickMenuItem(R.id.menu_myweek);
        // The my-week item returns to the session's week.
        assertEquals(19, pager.getCurrentItem());
        assertTrue(((WeekListItem) strip.getItemAtPosition(19)).isSelected());

        // Past the due date there is no week of the 40 to jump to: the calendar stays where it is.
        AccountTest.app().getUserSession().getUserProfile().setUitgerekendeDatum(new Date(System.currentTimeMillis() - 28 * 24 * 3600 * 1000L));
        shadowOf(home).clickMenuItem(R.id.menu_myweek);
        assertEquals(19, pager.getCurrentItem());
        assertTrue(((WeekListItem) strip.getItemAtPosition(19)).isSelected());

        // Pages made again while paging place their labels once, and leave no pre-draw listener behind.
        waitFor(() -> find(page(home, 19), "Beweging") != null);
        // Waits until none of the app's own pre-draw listeners stays registered on the window.
        waitFor(() -> appPreDrawListeners(home) == 0);
    }

    /** The app's own listeners among the pre-draw listeners of the activity's window. */
    private static long appPreDrawListeners(Activity activity) throws Exception {
        // Reads the observer's private listener holder by reflection, since the public API cannot
        // list listeners.
        Field listeners = ViewTreeObserver.class.getDeclaredField("mOnPreDrawListeners");
        listeners.setAccessible(true);
        Object array = listeners.get(activity.getWindow().getDecorView().getViewTreeObserver());
        // The holder keeps the listeners in a list field named mData.
        Field data = array.getClass().getDeclaredField("mData");
        data.setAccessible(true);
        // Only listeners whose class is in the app's package count, so those the platform adds
        // itself are ignored.
        return ((List<?>) data.get(array)).stream().filter(l -> l.getClass().getName().startsWith("nl.elrilor")).count();
    }

    @Test
    public void weekDetailsAndTipsListTheirWeekWithTheAdSecond() throws Exception {
        Activity home = logIn();
        // The label for the session's week opens the detail screen on that week.
        Activity details = click(home, "Ontwikkelingen in week 20");
        assertEquals(WeekCalendarDetailActivity.class, details.getClass());
        assertEquals(19, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Week 20", title(details));
        // Rows read as title|text; the ad takes the second row.
        waitFor(() -> rows(pageList(details, 19)).size() == 3);
        assertEquals(asList("Halverwege|De baby is ongeveer 25 centimeter lang.", AD,
                "Echo|Rond deze week wordt de twintigwekenecho gemaakt."), rows(pageList(details, 19)));

        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals("Week 1", title(details));
        waitFor(() -> rows(pageList(details, 0)).size() == 3);
        // The titles of week 1 show the ad in second place here too.
        assertEquals(asList("De eerste week", AD, "Foliumzuur"), titles(rows(pageList(details, 0))));

        // The paged week is the session's week: the calendar opens on it, and so do its tips.
        Activity calendar = openFromMenu(details, R.id.menu_section_kalender);
        // The calendar now shows week 1, so its tips label reads "Tips voor week 1".
        Activity tips = click(calendar, "Tips voor week 1");
        assertEquals(WeekCalendarTipsActivity.class, tips.getClass());
        assertEquals("Week 1", title(tips));
        waitFor(() -> rows(pageList(tips, 0)).size() == 2);
        // The tips list has two rows: one tip and the ad.
        assertEquals(asList("Stop met roken", AD), titles(rows(pageList(tips, 0))));
    }

    @Test
    public void foodGuideOpensChildrenSearchesAndStartsMailAndRecipes() throws Exception {
        Activity voeding = openFromMenu(logIn(), R.id.menu_section_voeding);
        waitFor(() -> rows(voeding).size() == 3);
        // The top level lists the three food kinds.
        assertEquals(asList("Vis", "Kaas", "Vlees"), titles(rows(voeding)));

        Activity vis = click(voeding, "Vis");
        ListView visGrid = (ListView) vis.findViewById(R.id.grid);
        waitFor(() -> rows(visGrid).size() == 3);
        assertEquals(asList("Gerookte zalm", "Gebakken kabeljauw", "Tonijn"), titles(rows(visGrid)));
        // Position 0 of the unwrapped adapter is the header, with the level's title and
        // description.
        View header = visGrid.getAdapter().getView(0, null, visGrid);
        assertEquals("Vis", text(header, R.id.title));
        assertEquals("Vis is gezond, maar niet alle vis is veilig.", text(header, R.id.description));
        ImageView soort = (ImageView) header.findViewById(R.id.imageSoort);
        // The kind's image is picked from a drawable resource, checked by its resource id.
        assertEquals(R.drawable.soort_2, shadowOf(soort.getDrawable()).getCreatedFromResId());
        // The recipe button is hidden at this child level.
        assertEquals(View.GONE, vis.findViewById(R.id.btnRecepten).getVisibility());

        // Search runs over every item of the feed, on title and text, whatever the case.
        SearchView search = searchView(vis);
        search.setQuery("KAAS", false);
        // The capital query matches across the whole feed, not only this level's items.
        assertEquals(asList("Kaas", "Brie", "Goudse kaas"), titles(rows(visGrid)));
        // While searching, the header's title is hidden.
        assertEquals(View.GONE, header.findViewById(R.id.title).getVisibility());
        // An empty search goes back to the level's own items and header.
        search.setQuery("", false);
        assertEquals(asList("Gerookte zalm", "Gebakken kabeljauw", "Tonijn"), titles(rows(visGrid)));
        assertEquals(View.VISIBLE, header.findViewById(R.id.title).getVisibility());
        // The header's own title is restored with it.
        assertEquals("Vis", text(header, R.id.title));

        vis.findViewById(R.id.btnTipDeRedactie).performClick();
        // The tip button starts a chooser around the mail intent.
        Intent chooser = shadowOf(vis).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits in the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("redactie@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Tip voor de redactie", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void recipesListSearchAndShowIngredientsFromTheFeed() throws Exception {
        Activity voeding = openFromMenu(logIn(), R.id.menu_section_voeding);
        // The recipe button is visible at the top level of the food guide.
        voeding.findViewById(R.id.btnRecepten).performClick();
        Activity recepten = Host.follow(voeding);
        assertEquals(ReceptenActivity.class, recepten.getClass());
        waitFor(() -> rows(recepten).size() == 3);
        assertEquals(asList("Kabeljauw uit de oven", "Kaassoufflé", "Stoofvlees"), titles(rows(recepten)));

        SearchView search = searchView(recepten);
        search.setQuery("rundvlees", false);
        // The query matches an ingredient: only the recipe containing it remains.
        assertEquals(asList("Stoofvlees"), titles(rows(recepten)));
        search.setQuery("", false);
        // An empty query shows all three again.
        assertEquals(3, rows(recepten).size());

        Activity recept = click(recepten, "Kaassoufflé");
        assertEquals(ReceptDetailsActivity.class, recept.getClass());
        // The title is searched through the whole window.
        assertEquals("Kaassoufflé", text(recept.getWindow().getDecorView(), R.id.title));
        ViewGroup ingredients = (ViewGroup) recept.findViewById(R.id.ingredientenLayout);
        // Ingredients are added as child views once the recipe loads, so their count is polled.
        waitFor(() -> ingredients.getChildCount() == 2);
        // Each ingredient row flattens to name|amount.
        assertEquals("eieren|4 stuks", texts(ingredients.getChildAt(0)));
        assertEquals("belegen kaas|150 gram", texts(ingredients.getChildAt(1)));
    }

    @Test
    public void checklistKeepsTickedItemsAcrossRestartsAndShowsCategory13AsText() throws Exception {
        Activity checklist = openFromMenu(logIn(), R.id.menu_section_checklist);
        waitFor(() -> rows(checklist).size() == 2);
        // Each category row shows its name and the name of its first list.
        assertEquals(asList("Babyuitzet|Ziekenhuistas", "Kraamtijd|Boodschappen"), rows(checklist));

        Activity babyuitzet = click(checklist, "Babyuitzet");
        assertEquals("Checklist - Babyuitzet", title(babyuitzet));
        waitFor(() -> find(babyuitzet.getWindow().getDecorView(), "Rompertjes") != null);
        // Items flatten to title with [ ] or [x] and an optional text; a hidden text adds nothing.
        assertEquals(asList("Rompertjes[ ]|Zes stuks in maat 50/56.", "Kinderwagen[ ]",
                "Autostoeltje[ ]|Verplicht voor de rit naar huis."), rows(babyuitzet));
        // The text lookup climbs to the checkbox itself, which toggles and stores the tick.
        find(babyuitzet.getWindow().getDecorView(), "Rompertjes").performClick();

        // Closing every screen and starting from the splash screen shows that the tick was stored,
        // not kept only in memory.
        Host.closeAll();
        Activity home = Host.follow(Host.open(SplashScreenActivity.class));
        Activity again = click(openFromMenu(home, R.id.menu_section_checklist), "Babyuitzet");
        waitFor(() -> rows(again).size() == 3);
        // Only the item ticked above stays ticked.
        assertEquals(asList("Rompertjes[x]", "Kinderwagen[ ]", "Autostoeltje[ ]"), titles(rows(again)));

        Activity boodschappen = click(openFromMenu(again, R.id.menu_section_checklist), "Boodschappen");
        waitFor(() -> rows(boodschappen).size() == 2);
        // Items with a text show it, and no box appears in these rows.
        assertEquals(asList("Zuivel|Kies voor gepasteuriseerde melk en kaas.", "Groente en fruit|Was groente en fruit altijd goed."),
                rows(boodschappen));
    }

    /** Scrolling a long checklist recycles its rows; a recycled box must not save over the item it showed before. */
    @Test
    public void checklistKeepsTicksWhenALongListScrolls() throws Exception {
        Activity ziekenhuistas = click(openFromMenu(logIn(), R.id.menu_section_checklist), "Ziekenhuistas");
        // The "Voor mama" list is long enough to scroll.
        Activity mama = click(ziekenhuistas, "Voor mama");
        waitFor(() -> find(mama.getWindow().getDecorView(), "Toiletspullen") != null);
        find(mama.getWindow().getDecorView(), "Nachthemd").performClick();
        // Ticks two rows at the top, before they leave the screen.
        find(mama.getWindow().getDecorView(), "Toiletspullen").performClick();

        // Row by row down, so each new row gets a recycled one, then back to the top.
        ListView list = (ListView) mama.findViewById(R.id.grid);
        // Moving one row at a time makes each newly shown row reuse a row that has left the
        // screen.
        for (int position = 1; position < list.getCount(); position++) {
            list.setSelection(position);
            // Waits for each layout pass to finish before moving on.
            waitFor(() -> !list.isLayoutRequested());
        }
        // The ticked rows must be off screen, so their views were reused for other items.
        assertTrue("the ticked rows left the screen", list.getFirstVisiblePosition() > 2);
        list.setSelection(0);
        // Back at the top, the reused rows show the ticked items again.
        waitFor(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() == 0);

        SettingsRepository settings = new SettingsRepository(mama);
        // The ticks are stored as "TRUE" under keys built from the item ids.
        assertEquals(asList("TRUE", "TRUE"), asList(settings.find("checklistitem151"), settings.find("checklistitem152")));
    }

    @Test
    public void refreshFetchesTheFeedAgainAndTheCacheServesWhenTheServerIsDown() throws Exception {
        Activity first = openFromMenu(logIn(), R.id.menu_section_voeding);
        waitFor(() -> rows(first).size() == 3);
        // From here any request fails; only the cache can fill the next screen.
        server.stop();

        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        Activity offline = openFromMenu(first, R.id.menu_section_voeding);
        assertEquals(asList("Vis", "Kaas", "Vlees"), titles(rows(offline)));
        // One finished load is counted even though the server is down.
        waitFor(() -> refreshes.finished == 1);
        // No toast, so no error was shown for the cached load.
        assertNull("the cached feed needs no server", ShadowToast.getTextOfLatestToast());

        shadowOf(offline).clickMenuItem(R.id.menu_refresh);
        // RoboSpice tries a failing request four times, 2.5 s apart.
        for (int i = 0; i < 3 && !Host.runUntil(() -> refreshes.finished == 2); i++) {
        }
        EventBus.getDefault().unregister(refreshes);
        // The failed refresh shows an error toast.
        assertEquals("Error loading data.", ShadowToast.getTextOfLatestToast());
        // The list keeps the cached items after the failure.
        assertEquals(asList("Vis", "Kaas", "Vlees"), titles(rows(offline)));
    }

    /** Counts the feed loads that end, as the screens post them. */
    public static class Refreshes {
        /**
         * Counts finished loads.
         */
        public int finished;

        public void onEvent(OnRefreshFinishedEvent event) {
            finished++;
        }
    }

    // ---- helpers

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails the test when the condition does not come true in time.
        assertTrue(Host.runUntil(condition));
    }

    /** Clicks the text on the screen (or its nearest clickable parent) and opens the screen it starts. */
    private static Activity click(final Activity from, final String text) throws Exception {
        // Waits until the text is shown, then looks it up again for the click.
        waitFor(() -> find(from.getWindow().getDecorView(), text) != null);
        View view = find(from.getWindow().getDecorView(), text);
        // Climbs to the nearest ancestor with a click listener or a checkable button, which
        // handles its own click; a label alone often has neither.
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton)) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Returns the screen the click started.
        return Host.follow(from);
    }

    private static View find(View view, String text) {
        // contentEquals compares the shown CharSequence as text, spans included.
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first shown view under view (itself included) that matches. */
    private static View find(View view, Predicate<View> match) {
        // Only the view's own visibility is tested, so a visible child of a hidden parent can
        // still match.
        if (view.getVisibility() == View.VISIBLE && match.test(view)) {
            return view;
        }
        // Depth-first in child order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String title(Activity activity) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(((SherlockFragmentActivity) activity).getSupportActionBar().getTitle());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the pager's page at position, as FragmentPagerAdapter tags it. */
    private static View page(Activity activity, int position) {
        // Finds only pages the pager's adapter has added to the fragment manager.
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static ListView pageList(Activity activity, int position) {
        // Each week page shows its items in a list with this id.
        return (ListView) page(activity, position).findViewById(R.id.list);
    }

    /** The action view of the menu's menu_search item, in the action bar. */
    private static SearchView searchView(Activity activity) {
        // The first SearchView found in the window.
        return (SearchView) find(activity.getWindow().getDecorView(), v -> v instanceof SearchView);
    }

    private static List<String> rows(Activity activity) {
        return rows((ListView) activity.findViewById(R.id.grid));
    }

    /** The texts of each row the list's adapter binds, header and footer left out. */
    private static List<String> rows(ListView list) {
        // A grid with a header or footer wraps its adapter; the wrapped one holds only the items.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> rows = new ArrayList<String>();
        // A missing adapter gives an empty list, so waitFor can poll before the load has set it.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Binding each position into a fresh view covers rows off screen too.
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    private static List<String> titles(List<String> rows) {
        List<String> titles = new ArrayList<String>();
        for (String row : rows) {
            // Keeps the text before the first '|': "Echo|Rond deze week..." gives "Echo", and a
            // row without a bar stays whole.
            titles.add(row.split("\\|")[0]);
        }
        return titles;
    }

    /** The visible texts under the view joined by '|'; a checkbox adds [x] or [ ], an ad slot [ad]. */
    private static String texts(View view) {
        // A view that is not VISIBLE adds nothing, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // The ad check comes before the text checks, so an ad's inner views are never read.
        if (view.getId() == R.id.publisherAdView) {
            return AD;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // A CompoundButton is also a TextView, so its checked state is appended here.
            return view instanceof CompoundButton ? text + (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") : text;
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty children are skipped, so no empty segments or doubled bars appear.
            if (!text.isEmpty()) {
                texts.append(texts.length() == 0 ? "" : "|").append(text);
            }
        }
        return texts.toString();
    }
}
