/*
 * Edits a photo entry. The user picks a gallery image, which is copied into the app's public
 * picture album, or takes a new one with a camera app that writes to a prepared file. The user
 * then sets the date in a picker and enters a title and description, and the entry is saved
 * through PhotoRepository. currentPhoto gathers the location and date as results arrive and is
 * read on save. The static imageBeingTaken holds the camera's target file between launching the
 * camera and onActivityResult. The action bar is replaced by done and cancel views, and both
 * return to PhotoListActivity and finish. An existing photo is loaded when the arguments contain
 * an id. Errors reach the user as ShowErrorMessageToUserEvent posts on the EventBus.
 */
package nl.elrilor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.elrilor.R;
import nl.elrilor.activities.BaseActivity;
import nl.elrilor.activities.PhotoListActivity;
import nl.elrilor.domain.Photo;
import nl.elrilor.events.ExistingPhotoSelectedEvent;
import nl.elrilor.events.ShowErrorMessageToUserEvent;
import nl.elrilor.repository.PhotoRepository;
import nl.elrilor.utils.DateUtils;
import nl.elrilor.utils.FontUtils;
import nl.elrilor.utils.IOUtils;
import nl.elrilor.utils.ImageUtils;
import nl.elrilor.utils.StringUtils;

import roboguice.inject.InjectView;

public class PhotoEditFragement extends BaseFragment {

	/**
	 * Request codes that let onActivityResult tell the gallery result from the camera result.
	 */
	private static final short ACTIVITY_SELECT_EXISTING_IMAGE = 1000;
	private static final int ACTIVITY_TAKE_NEW_PHOTO = 1001;

	@InjectView(R.id.editTitle)
	EditText title;

	@InjectView(R.id.editDate)
	EditText editDate;

	@InjectView(R.id.buttonCalendar)
	ImageButton buttonCalendar;

	@InjectView(R.id.editDescription)
	EditText description;

	@InjectView(R.id.photo)
	ImageView photo;

	@InjectView(R.id.buttonSelectExistingPhoto)
	Button buttonSelectExistingPhoto;

	@InjectView(R.id.buttonCreateNewPhoto)
	Button buttonCreateNewPhoto;

	@Inject
	PhotoRepository photoRepository;

	/**
	 * A new Photo is used unless showData replaces it with the repository entry for the id in the
	 * arguments.
	 */
	private Photo currentPhoto = new Photo();
	private static final String TAG = PhotoEditFragement.class.getSimpleName();
	private static final String PARAM_ID = "id";

	private static final String JPEG_FILE_PREFIX = "elrilor";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private File storageDir;
	/**
	 * Being static, it is shared by all instances and outlives the fragment instance that launched
	 * the camera; onActivityResult reads it and then clears it.
	 */
	private static File imageBeingTaken = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_edit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FontUtils.setCustomFont(view, getActivity().getAssets());
		buttonSelectExistingPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked image's content URI comes back in onActivityResult under
				// ACTIVITY_SELECT_EXISTING_IMAGE.
				Intent gallIntent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(gallIntent,
						ACTIVITY_SELECT_EXISTING_IMAGE);

			}
		});

		buttonCreateNewPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting the intent with no app to handle it would throw
				// ActivityNotFoundException, so the installed activities are checked first.
				if (isIntentAvailable(getActivity(),
						MediaStore.ACTION_IMAGE_CAPTURE)) {
					// The file is passed as EXTRA_OUTPUT so the camera writes the image there; the
					// result intent's data is not read.
					imageBeingTaken = createEmptyImageFile();

					Intent takePictureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(imageBeingTaken));
					startActivityForResult(takePictureIntent,
							ACTIVITY_TAKE_NEW_PHOTO);
				} else {
					EventBus.getDefault().post(
							new ShowErrorMessageToUserEvent(
									"Er is geen camera App gevonden om een foto mee te maken. Zit er een camera in uw telefoon/tablet?"));
				}
			}
		});
		buttonCalendar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the photo's current date, or on today when none is set.
				Date photoDate = currentPhoto.getPhotoDate();
				if (photoDate == null) {
					photoDate = new Date();
				}
				// date4j months run from 1 to 12, hence the minus 1 for the 0-based picker below.
				DateTime dateTime = DateTime.forInstant(
						photoDate.getTime(),
						TimeZone.getDefault());
				DatePickerDialog datePickerDialog = DatePickerDialog
						.newInstance(
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(
											DatePickerDialog datePickerDialog,
											int year, int month, int day) {
										// The picker's month is 0-based.
										Date date = DateUtils.createDate(year,
												month + 1, day);
										setPhotoDate(date);
									}
								}, dateTime.getYear(), dateTime.getMonth() - 1,
								dateTime.getDay(), false);
				FontUtils.setCustomFont(datePickerDialog.getView(),
						getActivity().getAssets());

				datePickerDialog.setVibrate(false);
				int year = DateTime.now(TimeZone.getDefault()).getYear();
				// Only the current year and the next one can be chosen.
				datePickerDialog.setYearRange(year, year + 1);
				datePickerDialog.show(getActivity().getSupportFragmentManager(),
						"datepicker");
			}
		});

		LayoutInflater inflator = getActivity().getLayoutInflater();
		View actionBarButtons = inflator.inflate(R.layout.ok_cancel_actiobar,
				new LinearLayout(getActivity()), false);

		FontUtils.setCustomFont(actionBarButtons, getActivity().getAssets());
		final View cancelActionView = actionBarButtons
				.findViewById(R.id.action_cancel);
		final View doneActionView = actionBarButtons
				.findViewById(R.id.action_done);
		doneActionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A photo location is the only required field; the title and description may be
				// empty.
				if (StringUtils.isEmpty(currentPhoto.getPhotoLocation())) {
					EventBus.getDefault().post(
							new ShowErrorMessageToUserEvent(
									"Selecteer eerst een foto."));
				} else {

					// getPhotoDataFromScreen copies the text fields into currentPhoto, which is
					// then inserted or updated.
					photoRepository.insertOrUpdate(getPhotoDataFromScreen());
					Intent i = new Intent(getActivity(), PhotoListActivity.class);
					startActivity(i);
					getActivity().finish();
				}
			}

		});
		cancelActionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), PhotoListActivity.class);
				startActivity(i);
				getActivity().finish();
			}
		});

		// Show only the custom view in the action bar, hiding title and home.
		ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
		// Of the three flags in the mask, only DISPLAY_SHOW_CUSTOM is turned on.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_HOME);

		// Configure our own custom view as the action bar
		bar.setCustomView(actionBarButtons, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		showData();
	}

	private void showData() {
		if (getArguments() != null && getArguments().containsKey(PARAM_ID)) {
			// The id is stored with putInt by createParameterBundle and widened to long for
			// findById.
			long photoId = getArguments().getInt(PARAM_ID);

			currentPhoto = photoRepository.findById(photoId);
			// setPhotoDataToScreen leaves the fields untouched when findById returns null.
			setPhotoDataToScreen(currentPhoto);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case ACTIVITY_SELECT_EXISTING_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				// The image is copied so the stored location points to a file in the app album
				// rather than to the gallery URI.
				File file = copyFileToElriLorAlbum(selectedImage);
				// A failed copy has shown its message, and the screen stays as it was.
				if (file != null) {
					ImageUtils.setResizedImageToImageView(photo,
							file.getAbsolutePath());
					// A media-scan broadcast makes the copy appear in the device gallery.
					addPhotoToGallery(file);
					currentPhoto.setPhotoLocation(file.getAbsolutePath());
					// The date is read from the source URI's columns, not from the copy.
					Date date = getDateTaken(selectedImage);
					setPhotoDate(date);
					// setDefaultWeekTitle fills the title only when it is still empty.
					setDefaultWeekTitle(currentPhoto.getPhotoDate());
				}
			}
			break;

		case ACTIVITY_TAKE_NEW_PHOTO:
			// imageBeingTaken is cleared after use, so a repeated result cannot reuse an old file.
			if (resultCode == Activity.RESULT_OK && imageBeingTaken != null) {
				ImageUtils.setResizedImageToImageView(photo,
						imageBeingTaken.getAbsolutePath());
				currentPhoto.setPhotoLocation(imageBeingTaken.getAbsolutePath());
				addPhotoToGallery(imageBeingTaken);
				imageBeingTaken = null;
				// A photo taken with the camera is dated now.
				setPhotoDate(new Date());
				setDefaultWeekTitle(currentPhoto.getPhotoDate());
			}
			break;
		}
		// Make sure keyboard is shown on top.
		if (title.requestFocus()) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	private void setDefaultWeekTitle(Date photoDate) {
		// A title the user has already typed is never overwritten, and both the session and the
		// profile must exist.
		if (getUserSession() != null && getUserSession().getUserProfile() != null &&
				 StringUtils.isEmpty(title.getText().toString())) {
			// The week is derived from the photo date and the profile's getUitgerekendeDatum
			// value.
			int week = DateUtils.zwangerSchapsWeek(photoDate,
					getUserSession().getUserProfile()
							.getUitgerekendeDatum());
			// Only weeks 1 to 49 are applied; e.g. 12 sets "Week 12".
			if (week > 0 && week < 50) {
				title.setText("Week " + week);
			}
		}

	}

	private Date getDateTaken(Uri selectedImage) {
		// Collects every column that can be read as a long, keyed by its lower-cased name; the
		// MediaStore column constants are lower case, so the lookups below match.
		Map<String, Long> fields = new HashMap<String, Long>();
		Cursor cursor = getActivity().getContentResolver().query(selectedImage,
				null, null, null, null);

		try {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getColumnCount(); ++i) {
				try {
					fields.put(cursor.getColumnName(i).toLowerCase(),
							cursor.getLong(i));
				} catch (Exception ex) {
					// Columns that can't be read as a number are skipped.
				}
			}
		} finally {
			cursor.close();
		}
		long time = System.currentTimeMillis();
		// Order of use: DATE_TAKEN, then DATE_ADDED, then the first key containing "date" in
		// HashMap order, which is unspecified, and otherwise the current time.
		if (fields.get(MediaStore.Images.Media.DATE_TAKEN) != null) {
			time = fields.get(MediaStore.Images.Media.DATE_TAKEN);
		} else if (fields.get(MediaStore.Images.Media.DATE_ADDED) != null) {
			// DATE_ADDED is in seconds, DATE_TAKEN in milliseconds.
			time = fields.get(MediaStore.Images.Media.DATE_ADDED) * 1000;
		} else {
			for (String key : fields.keySet()) {
				if (key.contains("date")) {
					time = fields.get(key);
					break;
				}
			}
		}
		return new Date(time);
	}

	private Photo getPhotoDataFromScreen() {
		currentPhoto.setTitle(title.getText().toString());
		currentPhoto.setDescription(description.getText().toString());
		// The text is parsed only when DateUtils.isValidDate accepts it; otherwise the date set
		// earlier through setPhotoDate stays. The pattern matches the one setPhotoDate writes.
		if (DateUtils.isValidDate(editDate.getText().toString())) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			try {
				currentPhoto.setPhotoDate(sdf.parse(editDate.getText()
						.toString()));
			} catch (ParseException e) {
				// A parse failure also keeps the earlier date.
				e.printStackTrace();
			}
		}
		return currentPhoto;
	}

	private void setPhotoDataToScreen(Photo photoToShow) {
		// A null photo leaves the screen as it is.
		if (photoToShow != null) {
			title.setText(photoToShow.getTitle());
			description.setText(photoToShow.getDescription());
			setPhotoDate(photoToShow.getPhotoDate());
			if (StringUtils.isNotEmpty(photoToShow.getPhotoLocation())) {
				ImageUtils.setResizedImageToImageView(photo,
						photoToShow.getPhotoLocation());
			}
		}
	}

	/**
	 * Streams the content-resolver data into a new album file. On an I/O failure it posts a
	 * message and returns null, and the finally block closes both streams in every case.
	 */
	private File copyFileToElriLorAlbum(Uri image) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File file = createEmptyImageFile();
			is = getActivity().getContentResolver().openInputStream(
					image);
			fos = new FileOutputStream(file);
			IOUtils.copyLarge(is, fos);
			return file;
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			EventBus.getDefault().post(
					new ShowErrorMessageToUserEvent(
							"Er is er fout opgetreden bij het kopieren van het foto bestand. Wellicht is er geen opslagruimte meer beschikbaar."));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			EventBus.getDefault().post(
					new ShowErrorMessageToUserEvent(
							"Er is er fout opgetreden bij het kopieren van het foto bestand. Wellicht is er geen opslagruimte meer beschikbaar."));
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(is);
		}
		return null;
	}

	@SuppressWarnings("unused")
	public void onEvent(ExistingPhotoSelectedEvent existingPhotoSelectedEvent) {
		// Only the image view changes; currentPhoto's location is not updated.
		photo.setImageURI(existingPhotoSelectedEvent.getUri());
	}

	/**
	 * Indicates whether the specified action can be used as an intent. This
	 * method queries the package manager for installed packages that can
	 * respond to an intent with the specified action. If no suitable package is
	 * found, this method returns false.
	 * 
	 * @param context
	 *            The application's environment.
	 * @param action
	 *            The Intent action to check for availability.
	 * 
	 * @return True if an Intent with the specified action can be sent and
	 *         responded to, false otherwise.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the category
		// that startActivity adds.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private File createEmptyImageFile() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// Name is the prefix plus a yyyyMMdd_HHmmss stamp and "_"; createTempFile adds random
		// characters before ".jpg", so two files made in the same second still differ.
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File image = null;
		try {
			// If getAlbumDir returns null, createTempFile falls back to the system temp directory.
			// An IOException posts a message and the method returns null.
			image = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
					getAlbumDir());
		} catch (IOException e) {
			EventBus.getDefault().post(
					new ShowErrorMessageToUserEvent(
							"Er is er fout opgetreden bij het aanmaken van een foto bestand. Wellicht is er geen opslagruimte meer beschikbaar."));
		}
		return image;
	}

	/* Photo album for this application */
	public File getAlbumStorageDir() {
		// The album folder sits under the public Pictures directory and is named by the album_name
		// string resource.
		return new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				getString(R.string.album_name));
	}

	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			storageDir = getAlbumStorageDir();

			if (storageDir != null) {
				// mkdirs also returns false when the folder already exists, so exists() tells that
				// case apart from a real failure.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						EventBus.getDefault()
								.post(new ShowErrorMessageToUserEvent(
										"Er is er fout opgetreden bij het aanmaken van een directory om de foto in op te slaan. Wellicht is er geen opslagruimte meer beschikbaar."));
						return null;
					}
				}
			}

		} else {
			// When storage is not mounted read/write, null is returned after this log line.
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}

		return storageDir;
	}

	private void setPhotoDate(Date date) {
		// A null date is stored, but the text field keeps its previous value.
		currentPhoto.setPhotoDate(date);
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			editDate.setText(sdf.format(date));
		}
	}

	private void addPhotoToGallery(File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		getActivity().sendBroadcast(mediaScanIntent);
	}

	/**
	 * Create a bundle with parameters for this screen.
	 */
	public static Bundle createParameterBundle(Photo photo) {
		Bundle bundle = new Bundle();
		// The id is stored as an int under PARAM_ID, which showData reads back.
		bundle.putInt(PARAM_ID, photo.getId());
		return bundle;
	}
}
