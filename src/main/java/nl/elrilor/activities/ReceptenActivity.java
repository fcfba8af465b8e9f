/*
 * Shows recipes from a feed and lets the user narrow them with a search box. The feed path is
 * given by getFeedUrl and the result is cached for one day. showData parses the feed text into
 * allItems, which stays the unfiltered source. Each full load, filter result or reset goes through
 * setAdapterAndInitialize, which builds a fresh adapter. When the layout holds a content
 * container, the chosen recipe is shown in a detail fragment beside the list; otherwise onEvent
 * opens a separate detail activity.
 */
package nl.elrilor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.R;
import nl.elrilor.adapters.ReceptAdapter;
import nl.elrilor.domain.Recept;
import nl.elrilor.domain.factories.ReceptFactory;
import nl.elrilor.events.ReceptSelectedEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.fragments.ReceptDetailFragement;
import nl.elrilor.utils.FontUtils;

import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.recepten_grid)
public class ReceptenActivity extends BaseSpiceActivity {
	private static final String TAG = ReceptenActivity.class.getSimpleName();
	private ReceptAdapter adapter;
	/**
	 * Set once in onCreate. It chooses the two-pane path (fragment in contentContainer) or the
	 * one-pane path (ReceptDetailsActivity), both in setAdapterAndInitialize and in onEvent.
	 */
	private boolean hasfragementContentContainer;
	private AQuery aqHeader;
	/**
	 * Full list from the latest successful parse. The search filter only reads it, so clearing the
	 * query can restore it. It starts empty, so a query typed before data arrives matches nothing.
	 */
	private List<Recept> allItems = new LinkedList<Recept>();

	@InjectView(R.id.grid)
	ListView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// LAYOUT
		View header = View.inflate(this, R.layout.recepten_grid_header, null);
		FontUtils.setCustomFont(header, getAssets());
		// The header is attached here, before setAdapterAndInitialize ever sets an adapter on the
		// list.
		grid.addHeaderView(header);
		hasfragementContentContainer = findViewById(R.id.contentContainer) != null;

		loadInitialData();
	}
	
	@Override
	protected void onResume(){
	    super.onResume();
	    EventBus.getDefault().post(new SetActionBarTitleEvent("Recepten"));
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.search, menu);
        
        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        super.onCreateOptionsMenu(menu);

        searchView.setFocusableInTouchMode(false);
        searchView.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);            	
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
            	// Matching is a case-sensitive substring test on title or description. For
            	// example, "soep" matches "Tomatensoep" but not "Soep met balletjes". An empty
            	// query shows allItems again.
            	if(newText.length() > 0) {
            		List<Recept> items = new LinkedList<Recept>();
	            	for (Recept item : allItems) {
	            		if(item.getTitle().indexOf(newText) >= 0 || item.getDescription().indexOf(newText) >= 0)
	            			items.add(item);
	            	}
	            	setAdapterAndInitialize(items);
            	} else {
            		setAdapterAndInitialize(allItems);
            	}
                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }
        });
        searchView.clearFocus();
        return true;
    }	

	@Override
	protected boolean showData(String data) {
		boolean dataAdded = false;
		try {
			allItems = ReceptFactory.getItems(data);
			setAdapterAndInitialize(allItems);
			// Returns true only when parsing succeeds and yields at least one recipe. On a
			// JSONException allItems keeps its previous list, the list is not rebuilt, and false
			// is returned.
			dataAdded = allItems.size() > 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataAdded;
	}

	private void setAdapterAndInitialize(List<Recept> items) {
		// A new adapter is made on every call rather than updating the old one. The number of grid
		// columns comes from a resource value.
		adapter = new ReceptAdapter(this, items, getResources().getInteger(R.integer.receptenNumberOfGridColumns));
		grid.setAdapter(adapter);

		// In two-pane mode every rebuild, filtering included, replaces the detail with the first
		// item. An empty result leaves the previous fragment showing.
		if (hasfragementContentContainer && items.size() > 0) {
			showFragment(items.get(0));
		}
	}

	@Override
	protected boolean requiresUserSession() {
		return true;
	}
	
	// EVENTS
	public void onEvent(ReceptSelectedEvent event){
		// Two-pane shows the recipe in place; one-pane hands it to ReceptDetailsActivity through
		// its parameter bundle.
		if (hasfragementContentContainer) {
			showFragment(event.getRecept());
		} else {
			Intent intent = new Intent(getApplicationContext(), ReceptDetailsActivity.class);
			intent.putExtras(ReceptDetailsActivity.createParameterBundle(event.getRecept()));
			startActivity(intent);
		}
	}	

	// *****************************************************************************************************************
	// Fragment
	// *****************************************************************************************************************
	private void showFragment(Recept recept) {
		// Execute a transaction, replacing any existing
		// fragment
		ReceptDetailFragement fragment = new ReceptDetailFragement();
		fragment.setArguments(ReceptDetailFragement.createParameterBundle(recept));
		// replace removes whatever fragment contentContainer held, so only one detail is ever
		// attached there.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
	}

	@Override
	protected String getFeedUrl() {
		return "zwangerenzo/voeding/recepten";
	}

	@Override
	protected long getCacheDuration() {
		// Feed results are cached for one day.
		return DateUtils.DAY_IN_MILLIS;
	}
}
