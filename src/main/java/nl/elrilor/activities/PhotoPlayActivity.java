/*
 * Slideshow of all photos in a ViewPager that moves to the next page every DELAY_MILLIS
 * milliseconds. showData sets the adapter and, if no Handler is running, creates one and posts
 * update. update then moves one page and posts itself again for as long as the handler field is
 * non-null. Touching the pager, or pausing the screen, calls stopAutoSliding, which cancels the
 * pending post and clears the handler, so the next showData run restarts the sliding.
 */
package nl.elrilor.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.adapters.PhotoPagerAdapter;
import nl.elrilor.domain.Photo;
import nl.elrilor.events.RefreshButtonPressedEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.repository.PhotoRepository;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.photo_play)
public class PhotoPlayActivity extends BaseActivity {
	
	private static final String TAG = PhotoPlayActivity.class.getSimpleName();
	
	public static final int DELAY_MILLIS = 3000;
	
	@Inject
	PhotoRepository photoRepository;

	@InjectView(R.id.pager) ViewPager viewPager;
	
	private Handler handler;
	
	/**
	 * Moves only when there is more than one page, wrapping from the last index back to 0; with a
	 * count of 5 and current item 4 the next item is 0. It posts itself again even when it does
	 * not move.
	 */
	protected final Runnable update = new Runnable() {
		@Override
		public void run() {
			// Uses the adapter's count, not the number of photos.
			if (viewPager.getAdapter().getCount() > 1) {
				int page = viewPager.getCurrentItem();
				if (page == viewPager.getAdapter().getCount() - 1) {
					page = 0;
				} else {
					page++;
				}
				viewPager.setCurrentItem(page, true);
			}

			if (handler != null) { // nulled by stopAutoSliding()
				handler.postDelayed(this, DELAY_MILLIS);
			}
		}	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopAutoSliding();
				return false;
			}
		});
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().post(new SetActionBarTitleEvent(getString(R.string.buikengalerij)));
		showData();
	}
	
	/**
	 * Sliding stops while the screen is away; onResume starts it again through showData.
	 */
	@Override
	protected void onPause() {
		stopAutoSliding();
		super.onPause();
	}

	protected void showData() {
		List<Photo> allPhotos = photoRepository.findAllOrderedByPhotoDate();

		if (allPhotos.size() > 0) {
			PhotoPagerAdapter photoAdapter = new PhotoPagerAdapter(this, allPhotos);
		    viewPager.setAdapter(photoAdapter);
		    
		    // Zodoende begin ik halverwege
		    viewPager.setCurrentItem(allPhotos.size() * 10000);
		    
		    if (handler == null) { // start sliding only once
			    handler = new Handler();
		        handler.post(update);
		    }
	    }
    }
	
    /**
     * Calling this twice in a row does nothing the second time. The handler field is cleared so
     * that a run of update already in progress does not post itself again.
     */
    public void stopAutoSliding(){
    	if (handler != null) {
    		handler.removeCallbacks(update);
    		handler = null;
    	}
    }
	
	/**
	 * Reloads the photos and replaces the adapter; it starts sliding again only if it had been
	 * stopped.
	 */
	public void onEvent(RefreshButtonPressedEvent event) {
		showData();
	}
	
	@Override
	protected boolean requiresUserSession() {
		return true;
	}
}
