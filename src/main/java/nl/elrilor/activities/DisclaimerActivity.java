/*
 * Fixed disclaimer screen: the layout comes from the ContentView annotation, each resume posts the
 * title "Disclaimer", and no user session is needed.
 */
package nl.elrilor.activities;

import de.greenrobot.event.EventBus;

import nl.elrilor.R;
import nl.elrilor.events.SetActionBarTitleEvent;

import roboguice.inject.ContentView;

@ContentView(R.layout.disclaimer)
public class DisclaimerActivity extends BaseActivity{
    private static final String TAG = DisclaimerActivity.class.getSimpleName();


    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().post(new SetActionBarTitleEvent("Disclaimer"));
    }

    @Override
    protected boolean requiresUserSession() {
        return false;
    }
}
