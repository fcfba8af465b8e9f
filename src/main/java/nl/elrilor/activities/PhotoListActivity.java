/*
 * Shows all photos in a staggered grid ordered by photo date, or a no-data view when there are
 * none. showData reloads the list on each resume, after a DeletePhotoEvent (which deletes the
 * photo from the repository first), and on a RefreshButtonPressedEvent. Tapping a photo opens
 * PhotoEditActivity for that photo and finishes this list. The menu opens either the slideshow or
 * an empty edit screen for adding a photo.
 */
package nl.elrilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.inject.Inject;
import com.origamilabs.library.views.StaggeredGridView;

import de.greenrobot.event.EventBus;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.adapters.PhotoAdapter;
import nl.elrilor.domain.Photo;
import nl.elrilor.events.DeletePhotoEvent;
import nl.elrilor.events.RefreshButtonPressedEvent;
import nl.elrilor.events.SetActionBarTitleEvent;
import nl.elrilor.fragments.PhotoEditFragement;
import nl.elrilor.repository.PhotoRepository;
import nl.elrilor.utils.FontUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.photo_grid)
public class PhotoListActivity extends BaseActivity {
    
    private static final String TAG = PhotoListActivity.class.getSimpleName();
    
    @Inject
    PhotoRepository photoRepository;
    
    @InjectView(R.id.grid) StaggeredGridView grid;
    @InjectView(R.id.noDataView) View noDataView;

	private List<Photo> allPhotos;

	private AQuery aqHeader;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same pixel margin is used between items and as left and right padding; the top and
        // bottom padding is zero.
        int margin = getResources().getDimensionPixelSize(R.dimen.borderMargin);
        grid.setItemMargin(margin); // set the GridView margin

        grid.setPadding(margin, 0, margin, 0); // have the margin on the sides as well 
        
        grid.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
        	@Override
        	public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
        		Intent intent = new Intent(getApplicationContext(), PhotoEditActivity.class);
        		// A footer item from PhotoAdapter is not a Photo, so a tap on it does nothing.
        		if (grid.getAdapter().getItem(position) instanceof PhotoAdapter.FooterItem) {
        			// Footer
        		} else {
        	        // The edit screen is started without history and this list finishes, so
        	        // neither one stays on the back stack once the edit screen is left.
        	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        		    intent.putExtras(PhotoEditFragement.createParameterBundle((Photo)grid.getAdapter().getItem(position)));
                	startActivity(intent);
                	finish();
        		}
        	}
        });
        
		FontUtils.setCustomFont(noDataView, getAssets());
    }    
    
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().post(new SetActionBarTitleEvent(getString(R.string.buikengalerij)));
		showData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.photo_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.menu_play:
			Intent playIntent = new Intent(getApplicationContext(),
					PhotoPlayActivity.class);
			startActivity(playIntent);
			handled = true;
			break;
		case R.id.menu_add_photo:
			Intent addPhotoIntent = new Intent(getApplicationContext(),
					PhotoEditActivity.class);
			startActivity(addPhotoIntent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Builds a new adapter on every call. An empty result swaps the grid for the no-data view and
	 * leaves the old adapter in place.
	 */
	protected void showData() {
		allPhotos = photoRepository.findAllOrderedByPhotoDate();
		if (allPhotos.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
		    grid.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
		    grid.setVisibility(View.VISIBLE);
			grid.setAdapter(new PhotoAdapter(this, allPhotos));
		}
    }
	
	/**
	 * Deletes the photo before reloading, so the grid no longer shows it.
	 */
	public void onEvent(DeletePhotoEvent event) {
		photoRepository.delete(event.getPhoto());
		showData();
	}
	
	public void onEvent(RefreshButtonPressedEvent event) {
		showData();
	}

	@Override
	protected boolean requiresUserSession() {
		return true;
	}
}
