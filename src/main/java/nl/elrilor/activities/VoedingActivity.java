/*
 * Shows a grid of food items for one parent id, with a header describing that parent and a footer
 * holding mail-tip, recipe and disclaimer buttons. showData parses the downloaded text into
 * allItems, fills the header from the item whose id equals the parent id, and lists that parent's
 * children, which it keeps as childItems. Tapping an item (VoedingsItemSelectedEvent) starts
 * another instance of this activity with the item's id as parent, so each level of the hierarchy
 * is its own activity on the back stack. The search box filters all parsed items, and an empty
 * query brings back childItems.
 */
package nl.elrilor.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.androidquery.AQuery;
import com.google.android.gms.analytics.HitBuilders;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.R;
import nl.elrilor.adapters.VoedingItemAdapter;
import nl.elrilor.domain.VoedingsItem;
import nl.elrilor.domain.factories.VoedingsItemFactory;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.events.VoedingsItemSelectedEvent;
import nl.elrilor.requests.AdRequestFactory;
import nl.elrilor.utils.FontUtils;

import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.grid)
public class VoedingActivity extends BaseSpiceActivity {

    private static final String TAG = VoedingActivity.class.getSimpleName();
    private static final String PARENT_ID = "parent_id";

    /**
     * Every item parsed by the last successful showData, across all levels; the search filters
     * this list, not just the visible children.
     */
    private List<VoedingsItem> allItems = new LinkedList<VoedingsItem>();
    /**
     * The children of the current parent as last set by showData; restored to the grid when the
     * search text is cleared.
     */
    private List<VoedingsItem> childItems = new LinkedList<VoedingsItem>();

    private VoedingItemAdapter voedingItemAdapter;

    @InjectView(R.id.grid)
    ListView grid;

    private AQuery aqHeader;
    private AQuery aqFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View header = View.inflate(this, R.layout.voeding_grid_header, null);
        aqHeader = new AQuery(header);
        FontUtils.setCustomFont(header, getAssets());

        View footer = View.inflate(this, R.layout.voeding_grid_footer, null);
        aqFooter = new AQuery(footer);
        footer.setClickable(false);

        FontUtils.setCustomFont(footer, getAssets());
        // Header and footer are added here, while the adapter is set later in showData; older
        // platform versions of ListView require header and footer views to be added before
        // setAdapter.
        grid.addHeaderView(header);

        AdRequestFactory.buildAdRequest(header.findViewById(R.id.publisherAdView));

        grid.addFooterView(footer);

        aqFooter.id(R.id.btnTipDeRedactie).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail;
                // address, subject and body all come from string resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.mail_tip_redactie_mail_address), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_tip_redactie_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_tip_redactie_body));
                startActivity(Intent.createChooser(emailIntent, "Verstuur email"));
            }

        });

        aqFooter.id(R.id.btnRecepten).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ReceptenActivity.class);
                startActivity(intent);
            }
        });

        aqFooter.id(R.id.btnDisclaimer).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DisclaimerActivity.class);
                startActivity(intent);
            }
        });

        loadInitialData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new SetActionBarTitleEvent("Voeding"));

        // A missing extra gives 0, the top level, and the recipes button is shown only there.
        if (getParentId() == 0) {
            aqFooter.id(R.id.btnRecepten).visible();
        } else {
            aqFooter.id(R.id.btnRecepten).gone();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.search, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        super.onCreateOptionsMenu(menu);

        if (searchView != null) {

            // Together with clearFocus at the end, this keeps the search field from taking focus
            // and raising the keyboard as soon as the menu is built.
            searchView.setFocusableInTouchMode(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Search has been submitted, hide soft keyboard
                    InputMethodManager imm = (InputMethodManager) VoedingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                    // Returning false leaves the submit to the SearchView's default handling; only
                    // the keyboard is hidden here.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    if (newText.length() > 0) {

                        // While a query is active the parent's header is hidden, since the results
                        // can come from any level.
                        aqHeader.id(R.id.title).gone();
                        aqHeader.id(R.id.description).gone();
                        aqHeader.id(R.id.imageSoort).gone();

                        List<VoedingsItem> items = new LinkedList<VoedingsItem>();

                        String query = newText.toLowerCase();

                        // Matching is a case-insensitive substring test on title or description,
                        // so the query "kaas" matches a title "Geitenkaas". Results keep the order
                        // of allItems.
                        for (VoedingsItem item : VoedingActivity.this.allItems) {

                            if (	(item.getTitle().toLowerCase().indexOf(query) >= 0 )
                                    ||
                                    (item.getOmschrijving().toLowerCase().indexOf(query) >=0)
                                    ){

                                items.add(item);
                            }

                        }

                        // A new adapter is built on each keystroke instead of updating the
                        // existing one.
                        voedingItemAdapter = new VoedingItemAdapter(VoedingActivity.this, items, getResources().getInteger(R.integer.defaultNumberOfGridColumns));

                        grid.setAdapter(voedingItemAdapter);

                        // An event is sent on every text change, with the lowercased partial text,
                        // so typing "melk" sends four events: m, me, mel and melk.
                        VoedingActivity.this.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Voedingswijzer")
                                .setAction("Gezocht op")
                                .setLabel(query)
                                .build());

                    } else {

                        aqHeader.id(R.id.title).visible();
                        aqHeader.id(R.id.description).visible();
                        aqHeader.id(R.id.imageSoort).visible();

                        // An empty query shows the header again, as showData filled it, and goes
                        // back to the current parent's children.
                        voedingItemAdapter = new VoedingItemAdapter(VoedingActivity.this, VoedingActivity.this.childItems, getResources().getInteger(R.integer.defaultNumberOfGridColumns));

                        grid.setAdapter(voedingItemAdapter);
                    }

                    return false;
                }

            });

            searchView.clearFocus();
        }

        return true;
    }

    /**
     *
     * Toon de gedownloade gegevens in de gridview
     */
    @Override
    protected boolean showData(String data) {

        try {
            // allItems is replaced before filtering; if parsing throws, allItems keeps its
            // previous content and the grid is left unchanged.
            allItems = VoedingsItemFactory.getItems(data);

            List<VoedingsItem> items = new LinkedList<VoedingsItem>();

            int requestedParentId = getParentId();

            for(VoedingsItem item : allItems) {

                // The header is filled from the item whose id equals the requested parent; if
                // several match, the last one wins, and if none does, the header keeps its layout
                // defaults.
                if (item.getId() == requestedParentId){
                    aqHeader.id(R.id.title).text(item.getTitle());
                    aqHeader.id(R.id.description).text(item.getOmschrijving());
                    aqHeader.id(R.id.imageSoort).image(item.getSoortImageResourceId());
                }

                if (item.getParentId() == requestedParentId){
                    items.add(item);
                }
            }

            voedingItemAdapter = new VoedingItemAdapter(this, items, getResources().getInteger(R.integer.defaultNumberOfGridColumns));
            grid.setAdapter(voedingItemAdapter);
            // childItems is updated only after a successful parse, so clearing the search restores
            // this list.
            childItems = items;


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reports success when any item was parsed, even if none belongs to this parent.
        return allItems.size() > 0;
    }

    /**
     * Sends an analytics event with the item's title, then opens the next level with the selected
     * item's id as parent id.
     */
    public void onEvent(VoedingsItemSelectedEvent voedingsItemSelectedEvent){

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Voedingswijzer")
                .setAction("Titel")
                .setLabel(voedingsItemSelectedEvent.getVoedingsItem().getTitle())
                .build());

        Intent intent = new Intent(getApplicationContext(), VoedingActivity.class);

        Bundle bundle = createParameterBundle(voedingsItemSelectedEvent.getVoedingsItem().getId());

        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    protected String getFeedUrl() {
        return "zwangerenzo/voeding/categorieen";
    }

    @Override
    protected long getCacheDuration() {
        // One day, 86,400,000 ms.
        return DateUtils.DAY_IN_MILLIS;
    }

    private int getParentId(){
        return getIntent().getIntExtra(PARENT_ID, 0);
    }

    /**
     * Builds the extras that getParentId reads back; callers add them to an Intent for this
     * activity with putExtras.
     */
    public static Bundle createParameterBundle(int parentId){
        Bundle bundle = new Bundle();
        bundle.putInt(PARENT_ID, parentId);

        return bundle;
    }

    @Override
    protected boolean requiresUserSession() {
        return true;
    }
}
