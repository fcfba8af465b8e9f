/*
 * Shows one recipe. The title and description come straight from the fragment arguments, while the
 * ingredient rows come from a feed whose path and cache lifetime this class gives to
 * BaseSpiceFragment. createParameterBundle builds the bundle that onViewCreated and getFeedUrl
 * later read, so a caller must attach it with setArguments before the fragment is shown.
 * onViewCreated fills in the fixed texts and then calls loadInitialData. showData turns the feed
 * text into ingredient rows and reports whether any were shown.
 */
package nl.elrilor.fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.Recept;
import nl.elrilor.domain.ReceptIngredient;
import nl.elrilor.domain.factories.ReceptIngredientFactory;
import nl.elrilor.utils.FontUtils;

import org.json.JSONException;

import roboguice.inject.InjectView;

public class ReceptDetailFragement extends BaseSpiceFragment {

    /**
     * createParameterBundle and the readers below share these keys, so renaming one means changing
     * both sides.
     */
    private static final String PARAM_ID = "id";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_DESCRIPTION = "description";

    private static final String TAG = ReceptDetailFragement.class.getSimpleName();

    @InjectView(R.id.title)
    TextView title;

    @InjectView(R.id.description)
    TextView description;

    @InjectView(R.id.ingredientenLayout)
    LinearLayout ingredientenLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recept_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments returns null when no bundle was set, and then these lines fail with a
        // NullPointerException.
        String title = getArguments().getString(PARAM_TITLE);
        this.title.setText(title);
        this.description.setText(getArguments().getString(PARAM_DESCRIPTION));

        // Fonts are applied before loading, so rows that showData adds later need their own
        // setCustomFont call.
        FontUtils.setCustomFont(view, getActivity().getAssets());

        loadInitialData();

        // Sends one analytics event per view creation, labelled with the recipe title.
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Recept")
                .setAction("Titel")
                .setLabel(title)
                .build());
    }

    @Override
    protected boolean showData(String data) {
        boolean result;
        try {
            List<ReceptIngredient> ingredienten = ReceptIngredientFactory.getItems(data);

            // Clears earlier rows so that a repeated call replaces the list instead of appending
            // to it.
            ingredientenLayout.removeAllViews();
            for (ReceptIngredient receptIngredient : ingredienten) {
                View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.ingredient_item, null);
                AQuery aq = new AQuery(view);

                aq.id(R.id.title).text(receptIngredient.getOmschrijving());
                aq.id(R.id.description).text(receptIngredient.getHoeveelheid());

                ingredientenLayout.addView(view);
            }
            FontUtils.setCustomFont(ingredientenLayout, getActivity().getAssets());
            // An empty ingredient list still clears the layout, but it reports false.
            result = ingredienten.size() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected String getFeedUrl() {
        // A missing id reads as 0; an id of 42 gives a path ending in "recept?id=42".
        return "zwangerenzo/voeding/recept?id=" + getArguments().getInt(PARAM_ID);
    }

    @Override
    protected long getCacheDuration() {
        return DateUtils.DAY_IN_MILLIS;
    }

    public static Bundle createParameterBundle(Recept recept) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_ID, recept.getId());
        bundle.putString(PARAM_TITLE, recept.getTitle());
        bundle.putString(PARAM_DESCRIPTION, recept.getDescription());
        return bundle;
    }

}
