/*
 * Shows a titled HTML body that is passed in through the intent extras, which callers build with
 * createParameterBundle. The body is wrapped in a page whose style sets a Roboto font-face,
 * written to temp.html in the cache directory, and loaded into the WebView by a file URL. The
 * title is set on the section header and is also posted as the action bar title, both in onCreate
 * and on each resume.
 */
package nl.elrilor.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.elrilor.R;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.utils.FontUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.info_activity)
public class InfoActivity extends BaseActivity {
	
	private static final String TAG = InfoActivity.class.getSimpleName();
	
	private static final String TITLE = "title";
	private static final String BODY = "body";

	@InjectView(R.id.sectionTitle) TextView sectionTitle;
	@InjectView(R.id.webView) WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FontUtils.setCustomFont(getWindow().getDecorView(), getAssets());

		EventBus.getDefault().post(new SetActionBarTitleEvent(getIntentParameter(TITLE)));
	    
	    sectionTitle.setText(getIntentParameter(TITLE));

	    File f = writeContentToHtmlFile(getIntentParameter(BODY));
	    
	    webView.loadUrl("file://" + f.getAbsolutePath());
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().post(new SetActionBarTitleEvent(getIntentParameter(TITLE)));
	}
    
    /**
     * The same cache file is deleted and rewritten on every call, so only the latest page exists
     * at any time. An IOException is only printed, and the file is still returned, possibly empty
     * or partly written. getBytes uses the platform's default charset.
     */
    private File writeContentToHtmlFile (String content) {
    	
		File rootDir = getCacheDir();
		File f = new File(rootDir, "temp.html");
		f.delete();
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);
			
			fos.write(("<html><head><meta http-equiv='Content-Type' content='text/html' charset='UTF-8' /></head><body>" +
					"        <style type=\"text/css\">body {\n" + 
					"            font-family: roboto, Verdana, sans-serif;\n" + 
					"        }\n" + 
					"\n" + 
					"        @font-face {\n" + 
					"            font-family: roboto;\n" + 
					"            src: url('file:///android_asset/fonts/Roboto-Light.ttf');\n" + 
					"        }\n" + 
					"        </style>\n").getBytes());
			
			fos.write(content.getBytes());
			
			fos.write("</body></html>".getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return f;
	}
    
	/**
	 * Builds the extras that onCreate reads back through getIntentParameter. suppressMenu is
	 * stored under the SUPPRESS_MENU key.
	 */
	public static Bundle createParameterBundle(String title, String body, boolean suppressMenu) {
		Bundle result = new Bundle();
		result.putString(TITLE, title);
		result.putString(BODY, body);
		result.putBoolean(SUPPRESS_MENU, suppressMenu);
		return result;
	}

	@Override
	protected boolean requiresUserSession() {
		// Info pages can be opened without a logged-in user.
		return false;
	}
}
