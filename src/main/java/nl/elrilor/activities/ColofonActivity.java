/*
 * Credits screen that applies the custom font to the whole window and links five views to fixed
 * web pages. A tap builds an ACTION_VIEW intent for the page's address, and the system picks the
 * app that opens it. The title is set from a string resource on each resume, and no user session
 * is needed.
 */
package nl.elrilor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

import nl.elrilor.R;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.utils.FontUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.colofon)
public class ColofonActivity extends BaseActivity {

    private static final String TAG = ColofonActivity.class.getSimpleName();

    @InjectView(R.id.voedingscentrum)
    View voedingscentrum;

    @InjectView(R.id.chefkok)
    View chefkok;

    @InjectView(R.id.illustrator)
    View illustrator;

    @InjectView(R.id.babyplanner)
    View babyplanner;

    @InjectView(R.id.plamo)
    View plamo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied to the decor view, so every text view in the layout, including the five linked
        // ones, gets the custom font.
        FontUtils.setCustomFont(getWindow().getDecorView(), getAssets());

        voedingscentrum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUrl("http://www.voedingscentrum.nl/nl.aspx");
            }
        });

        chefkok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUrl("http://www.chef.example/");
            }
        });

        illustrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUrl("http://www.illustrator.example/");
            }
        });

        babyplanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUrl("http://www.babyplanner.example/");
            }
        });

        plamo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUrl("http://www.developer.example/");
            }
        });
    }

    /**
     * Builds an implicit ACTION_VIEW intent from the parsed address and lets the system choose the
     * app that opens it.
     */
    private void showUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is posted on each resume, not in onCreate, so it is set again whenever the
        // screen comes back to the front.
        EventBus.getDefault().post(new SetActionBarTitleEvent(getString(R.string.colofon)));
    }

    @Override
    protected boolean requiresUserSession() {
        return false;
    }
}
