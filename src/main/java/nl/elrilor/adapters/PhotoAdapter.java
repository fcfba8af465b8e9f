/*
 * Shows photos in a grid-style list that ends with a tip cell. The constructor appends a
 * FooterItem to the caller's photo list, and getItemView draws that entry from the tip layout and
 * every other entry as a photo cell with title, date, image and a delete button. Deleting asks for
 * confirmation in a dialog. On yes, the row's height is animated to zero over 300 ms, the entry is
 * removed from the entries list, the adapter is notified, and a DeletePhotoEvent carries the photo
 * to subscribers. Header and footer views of the base class stay null, and two view types cover
 * photos and the tip.
 */
package nl.elrilor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import nl.elrilor.R;
import nl.elrilor.domain.Photo;
import nl.elrilor.events.DeletePhotoEvent;
import nl.elrilor.utils.FontUtils;
import nl.elrilor.utils.StringUtils;
import nl.elrilor.utils.loader.ImageLoader;

public class PhotoAdapter extends HeaderFooterListAdapter<Photo> {

	/**
	 * Formats as day-month-year, with a two-digit day and month and a four-digit year.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

	private final int imageWidth;
	private final int imageWidthInDip;

	private final ImageLoader mLoader;

	public PhotoAdapter(final Context context, final List<Photo> elements) {
		// addFooter runs before the base constructor takes the list, so the tip is the last entry;
		// the list passed in gains the FooterItem as well.
		super(context, null, null, addFooter(elements),2);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int screenWidth_in_pixel = dm.widthPixels;
		int numCols = context.getResources().getInteger(R.integer.photoNumberOfGridColumns);

		// One column's share of the screen: 1080 pixels over 3 columns gives 360 pixels, which at
		// density 3.0 is 120 dip.
		imageWidth = screenWidth_in_pixel / numCols;
		imageWidthInDip = (int) (imageWidth / dm.density);

		// One loader for the adapter, shared by every cell that displays a photo file.
		mLoader = new ImageLoader(context);
	}

    /**
     * Adds to the list it is given and returns that same list, so the caller's list holds the
     * footer afterwards.
     */
    private static List<Photo> addFooter(final List<Photo> elements) {
        elements.add(new FooterItem());
        return elements;
    }

    @Override
    public View getItemView(final int position, View convertView, final ViewGroup parent) {
        final Photo item = (Photo) getItem(position);
        // The footer is recognized by its class, since FooterItem is a Photo with no data of its
        // own.
        boolean isFooter = item instanceof FooterItem;

        if (isFooter) {
            // A recycled view of the footer's own type is its tip, kept as it is.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.photo_tip, null);
                FontUtils.setCustomFont(convertView, parent.getContext().getAssets());
            }
        } else {
            if (convertView == null && !isFooter) {
                convertView = View.inflate(parent.getContext(), R.layout.photo_week_grid_single_photo, null);
                FontUtils.setCustomFont(convertView, parent.getContext().getAssets());
            }

            AQuery aq = new AQuery(convertView);
            aq.id(R.id.title).text(item.getTitle());

            aq.id(R.id.date).text(sdf.format(item.getPhotoDate()));

            // The file is loaded only when the path is set and exists on disk; otherwise the
            // placeholder is shown, which also replaces any image left in a recycled cell.
            if (StringUtils.isNotEmpty(item.getPhotoLocation()) && new File(item.getPhotoLocation())
                    .exists()) {
                mLoader.DisplayImage(item.getPhotoLocation(), aq.id(R.id.image).getImageView());
            } else {
                aq.id(R.id.image).image(R.drawable.image_placeholder);
            }

            // The final copy lets the dialog callback collapse this exact row; position is
            // captured the same way when the view is bound.
            final View finalConvertView = convertView;
            aq.id(R.id.deleteButton).clicked(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(final View v) {
                                                                        // A new dialog is built on each tap, using the
                                                                        // list's context.
                                                                        AlertDialog alertDialog = new AlertDialog.Builder(parent.getContext()).create();

                                                                        // Setting Dialog Title
                                                                        alertDialog.setTitle(parent.getContext().getString(R.string.verwijder_foto_title));

                                                                        // Setting Dialog Message
                                                                        alertDialog.setMessage(parent.getContext().getString(R.string.verwijder_foto_message));

                                                                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nee", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ja", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // The row starts collapsing first, while the entry
                                                                                // leaves the list only when the animation ends; the
                                                                                // event is posted right away, before that removal.
                                                                                removeRow(finalConvertView, position);

                                                                                dialog.dismiss();

                                                                                EventBus.getDefault().post(new DeletePhotoEvent(item));
                                                                            }
                                                                        });

                                                                        // The list's context is cast to Activity, so this
                                                                        // adapter expects an Activity context; no dialog is
                                                                        // shown while that activity is finishing.
                                                                        Activity activity = (Activity) parent.getContext();
                                                                        if (!activity.isFinishing()) {
                                                                            alertDialog.show();
                                                                        }
                                                                    }
                                                                }
                            );
        }
        return convertView;
    }

    /**
     * Collapses the row, then removes the entry at the given position from the entries list.
     */
    private void removeRow(final View row, final int position) {
		final int initialHeight = row.getHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				// For example, a 200-pixel row at interpolated time 0.25 gets 150 pixels; at 1.0
				// the result is 0, which is not applied, so the last height set is the smallest
				// positive one.
				int newHeight = (int) (initialHeight * (1 - interpolatedTime));

				if (newHeight > 0) {
					row.getLayoutParams().height = newHeight;
					row.requestLayout();
				}
			}
		};

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The height is restored before the removal, so a later entry that reuses this
				// view does not keep the collapsed height; notifyDataSetChanged then renumbers the
				// types and redraws without the photo.
				row.getLayoutParams().height = initialHeight;
				row.requestLayout();
				getEntries().remove(position);
				notifyDataSetChanged();
			}
		});
		anim.setDuration(300);
		row.startAnimation(anim);
	}

	/**
	 * A title paired with a list of photos, set and read through its accessors.
	 */
	public static class WeekPhotoItem {
		private List<Photo> photos;
		private String title;

		public List<Photo> getPhotos() {
			return photos;
		}

		public void setPhotos(final List<Photo> photos) {
			this.photos = photos;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(final String title) {
			this.title = title;
		}
	}

    /**
     * Carries no data; its class alone tells getItemView to draw the tip cell and gives it a view
     * type separate from Photo.
     */
    public static class FooterItem extends Photo {
    }
}
