/*
 * Fills each photo grid cell with an image one column of the screen wide. That width is computed
 * once in the constructor from the display metrics and the configured column count.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.androidquery.AQuery;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.Photo;

@SuppressWarnings("rawtypes")
public class SinglePhotoAdapter extends HeaderFooterListAdapter<Photo> {
	
	private final int imageWidth;
	private final int imageWidthInDip;
	
	public SinglePhotoAdapter(Context context, List<Photo> items) {
		super(context, null, null, items, 1);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth_in_pixel = dm.widthPixels;
		
		int numCols = context.getResources().getInteger(R.integer.photoNumberOfGridColumns);
		// This is integer division: for example, 1080 px across 3 columns gives 360 px, which is
		// 120 dp at density 3.0.
		imageWidth = (screenWidth_in_pixel / numCols);
		imageWidthInDip = (int) (imageWidth / dm.density);
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_week_grid_single_photo, null);
		}
		
		Photo p = (Photo) getItem(position);
		AQuery aq = new AQuery(convertView);
		// The image is cached in memory and on file, downsampled to the column width and given
		// ratio 1 so it is square. The width call takes dp, hence the converted value.
		aq.id(R.id.image).image(p.getPhotoLocation(), true, true, imageWidth, 0, null, 0, 1f).width(imageWidthInDip);
		
		return convertView;
	}

}
