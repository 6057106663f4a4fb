/*
 * Lets the user pick photos, videos or audio and returns their file paths, either as this
 * activity's result or to a configured follow-up activity. onCreate reads the launch extras,
 * builds a loader and adapters for the media type, and fills the grid from the first loaded
 * folder, with an optional camera tile first. onItemClick switches folders, opens the camera or
 * returns a single item; in multi-select mode the done text sends every selected path through
 * finishWithResult. Camera capture, external pickers and the follow-up activity report back to
 * onActivityResult under codes 1001 to 1006; 1007 is the camera permission request.
 */
package com.android.libary.mediapicker.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.android.libary.mediapicker.glide.GlideHelper;
import com.android.libary.mediapicker.glide.GlideRequests;

import java.io.File;
import java.util.ArrayList;

import unnamed.AudioLoader;
import unnamed.CameraItem;
import unnamed.FolderAdapter;
import unnamed.FolderLoadCallback;
import unnamed.Folder;
import unnamed.ImageOptions;
import unnamed.MediaAdapter;
import unnamed.MediaItem;
import unnamed.MediaLoader;
import unnamed.MusicAdapter;
import unnamed.PermissionState;
import unnamed.PhotoAdapter;
import unnamed.PhotoLoader;
import unnamed.RecyclerItemListener;
import unnamed.ResourceIds;
import unnamed.ToastHelper;
import unnamed.UriResolver;
import unnamed.VideoAdapter;
import unnamed.VideoLoader;

public class MediaPickerActivity extends CleverAdActivity
		implements View.OnClickListener, RecyclerItemListener.OnItemClickListener {

	/**
	 * Valid values are 1 to 3, and onCreate finishes at once for anything else. 2 selects the
	 * video loader and adapter, 3 the audio ones, and 1 the photo ones.
	 */
	private int mediaTypes;
	private int columnCount = 3;
	private int maxCount = 15;

	private RecyclerView folderList;
	private RecyclerView mediaGrid;

	private MediaAdapter mediaAdapter;
	private FolderAdapter folderAdapter;

	private View exitView;
	private View closeView;
	private View multiCheckView;
	private View moreButton;
	private TextView doneText;
	private TextView recentlyLabel;

	/**
	 * Sent back as "clear_cache" with every result. It becomes true when the user confirms the
	 * uncheck dialog, and false again when a 1006 result hands back a new list of paths.
	 */
	private boolean clearCache;
	private boolean finishOnResult;
	/**
	 * Holds the folder adapter's selected position from the last folder switch, so picking the
	 * folder already shown does not reload the grid; starts at 0.
	 */
	private int lastBucketId;
	/**
	 * When true the picker starts in multi-select mode and stays there: close and a confirmed
	 * uncheck clear the selection instead of leaving the mode.
	 */
	private boolean multiSelected;
	private boolean showCamera;

	/**
	 * Temp file the camera writes into; set by launchCamera and read when the 1005 result arrives.
	 */
	private File outputFile;

	/**
	 * Optional targets from the extras: primaryActivity receives single-item results,
	 * secondaryActivity multi-item ones, and optionActivity replaces OptionPickerActivity for the
	 * open-file option.
	 */
	private Class<?> primaryActivity;
	private Class<?> secondaryActivity;
	private Class<?> optionActivity;

	/**
	 * Either 0, meaning ask every time, or the id of the source chosen while skip was checked.
	 * When it holds mp_open_file or mp_open_storage, the more button skips the dialog.
	 */
	private int pickOption;

	private final String[] requiredPermissions = new String[] {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		Bundle extras = null;
		if (intent != null) {
			extras = intent.getExtras();
		}

		// Missing extras yield 0, so the range check below finishes the activity.
		this.mediaTypes = extras != null ? extras.getInt("MEDIA_TYPES", 0) : 0;

		if (mediaTypes <= 0 || mediaTypes > 3) {
			finish();
			return;
		}

		setContentView(ResourceIds.layout.mp_activity_media_picker);

		recentlyLabel = (TextView) findViewById(ResourceIds.id.mp_recently);
		multiCheckView = findViewById(ResourceIds.id.mp_multi_check);
		moreButton = findViewById(ResourceIds.id.mp_more_pick);
		exitView = findViewById(ResourceIds.id.mp_exit);
		closeView = findViewById(ResourceIds.id.mp_close);
		doneText = (TextView) findViewById(ResourceIds.id.mp_text_done);

		exitView.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		multiCheckView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		doneText.setOnClickListener(this);
		recentlyLabel.setOnClickListener(this);

		folderList = (RecyclerView) findViewById(ResourceIds.id.recycler_listView);
		mediaGrid = (RecyclerView) findViewById(ResourceIds.id.recycler_gridView);

		// extras cannot be null here, since a null bundle gives mediaTypes 0 and returns above.
		columnCount = extras.getInt("COLUMN_COUNT", columnCount);
		maxCount = extras.getInt("MAX_COUNT", maxCount);
		showCamera = extras.getBoolean("SHOW_CAMERA");
		multiSelected = extras.getBoolean("SHOW_MULTI_SELECTED");
		finishOnResult = extras.getBoolean("FINISH_ACTIVITY");

		primaryActivity = (Class) extras.getSerializable("CLASS_NAME_1");
		secondaryActivity = (Class) extras.getSerializable("CLASS_NAME_2");
		optionActivity = (Class) extras.getSerializable("CLASS_NAME_3");

		// Paths preselected by the caller; null if the key is absent.
		final ArrayList<String> selectedPaths = extras.getStringArrayList("SELECTED_ITEMS");

		GlideRequests glideRequests = GlideHelper.with(getApplicationContext());
		ImageOptions options = null;
		MediaLoader loader;
		// Each branch builds placeholder and error options with its own drawable. Audio uses a
		// linear list; video and photos use a grid of columnCount columns.
		if (mediaTypes == 2) {
			options = new ImageOptions()
					.placeholder(ResourceIds.drawable.mp_ic_placeholder_movie)
					.error(ResourceIds.drawable.mp_ic_placeholder_movie)
					.centerCrop().dontAnimate();
			loader = new VideoLoader(this, getSupportLoaderManager());
			mediaGrid.setLayoutManager(new GridLayoutManager(this, columnCount));
			mediaAdapter = new VideoAdapter(this, glideRequests, options);
			folderAdapter = new FolderAdapter(this, glideRequests, options);
		} else if (mediaTypes == 3) {
			options = new ImageOptions()
					.placeholder(ResourceIds.drawable.mp_ic_placeholder_music)
					.error(ResourceIds.drawable.mp_ic_placeholder_music)
					.centerCrop().dontAnimate();
			loader = new AudioLoader(this, getSupportLoaderManager());
			mediaGrid.setLayoutManager(new LinearLayoutManager(this));
			mediaAdapter = new MusicAdapter(this, glideRequests, options);
			folderAdapter = new FolderAdapter(this, glideRequests, options);
		} else {
			options = new ImageOptions()
					.placeholder(ResourceIds.drawable.mp_ic_placeholder_photo)
					.error(ResourceIds.drawable.mp_ic_placeholder_photo)
					.centerCrop().dontAnimate();
			loader = new PhotoLoader(this, getSupportLoaderManager());
			mediaGrid.setLayoutManager(new GridLayoutManager(this, columnCount));
			mediaAdapter = new PhotoAdapter(this, glideRequests, options);
			folderAdapter = new FolderAdapter(this, glideRequests, options);
		}

		mediaAdapter.setHasStableIds(true);
		mediaAdapter.setMaxCount(maxCount);
		mediaAdapter.setSelectedPaths(selectedPaths);
		mediaAdapter.setOnItemClickListener(this);
		mediaGrid.setHasFixedSize(true);
		mediaGrid.setAdapter(mediaAdapter);
		// The multi-select toggle is hidden when at most one item may be chosen.
		multiCheckView.setVisibility(maxCount <= 1 ? View.GONE : View.VISIBLE);

		folderList.setLayoutManager(new LinearLayoutManager(this));
		folderList.setHasFixedSize(true);
		folderList.setAdapter(folderAdapter);
		folderAdapter.setOnItemClickListener(this);

		// The callback acts only once: it returns early if the folder adapter already has items,
		// or if the list, its first folder or that folder's items are null or empty. Otherwise it
		// fills the folder list and shows the first folder in the grid.
		loader.load(16, null, new FolderLoadCallback() {

			@Override
			public void onFoldersLoaded(ArrayList<Folder> folders) {
				if (folderAdapter.getItemCount() != 0) return;
				if (folders == null) return;
				int numFolders = folders.size();
				if (numFolders <= 0) return;

				folderAdapter.setFolders(folders);
				folderAdapter.notifyDataSetChanged();

				Folder folder = folders.get(0);
				if (folder == null) return;

				ArrayList<MediaItem> items = folder.getItems();
				if (items == null || items.size() <= 0) return;

				mediaAdapter.clearItems();
				// The camera tile goes first, so real items start at position 1, the index where a
				// captured photo is inserted later.
				if (showCamera) {
					mediaAdapter.addItem(new CameraItem());
				}
				mediaAdapter.addItems(items);
				mediaAdapter.notifyDataSetChanged();
			}

		});


		refreshDoneCount();

		// Simulates a tap on the toggle so the picker opens in multi-select mode with the done
		// text showing.
		if (multiSelected) {
			onClick(multiCheckView);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers the case where onCreate finished before creating the adapter.
		if (mediaAdapter != null)
			mediaAdapter.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaAdapter != null)
			mediaAdapter.release();
	}

	@Override
	public void onBackPressed() {
		// Back closes things in order: the folder list first, then a non-empty selection through
		// the uncheck dialog, then multi-select mode unless multiSelected forces it. Otherwise the
		// activity is left. Any exception, such as views that are null after an early finish,
		// falls through to plain back handling.
		try {
			if (folderList.getVisibility() == View.VISIBLE) {
				folderList.setVisibility(View.GONE);
			} else if (mediaAdapter.isMultiSelectMode()) {
				if (mediaAdapter.getSelectedCount() > 0) {
					showUncheckDialog();
				} else {
					if (!multiSelected) {
						exitMultiCheck();
					} else {
						superBackPressed();
					}
				}
			} else {
				superBackPressed();
			}
		} catch (Throwable e) {
			superBackPressed();
		}
	}

	/**
	 * Gives the fallback paths above the plain back behaviour, skipping this class's handling.
	 */
	protected void superBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				// 1001 to 1004 come from the image, video and audio pickers and the option
				// activity. Each resolves the returned URI to a file path and returns it as a
				// single result.
				case 1001:
				case 1002:
				case 1003:
				case 1004:
					if (data != null) {
						returnSinglePath(
								UriResolver.getPath(this,
										data.getData()));
					}
					break;
				case 1005:
					if (outputFile != null && outputFile.exists()) {
						// In multi-select mode the captured photo is selected, shown right after
						// the camera tile and added to the front of the current folder; otherwise
						// it is returned at once.
						if (mediaAdapter.isMultiSelectMode()) {
							mediaAdapter.addSelectedPath(outputFile.getPath());
							// The file's hash code serves as the item id, here and in the folder
							// entry below.
							mediaAdapter.insertItem(1,
									new MediaItem(
											outputFile.hashCode(),
											outputFile.getPath(),
											0, outputFile.length()), true);
							refreshDoneCount();

							Folder folder = folderAdapter.getSelectedFolder();
							if (folder != null) {
								folder.addMedia(0, outputFile.hashCode(),
										outputFile.getPath(),
										0, outputFile.length());
								folderAdapter.notifyItemChanged(folderAdapter.getSelectedPosition());
							}

						} else {
							returnSinglePath(outputFile.getPath());
						}

					}
					break;
				case 1006:
					if (data != null) {
						// 1006 comes back from the target started by finishWithResult; its
						// "output" list replaces the current selection.
						ArrayList<String> paths = data.getStringArrayListExtra("output");
						if (paths != null) {
							clearCache = false;
							mediaAdapter.clearSelection();
							mediaAdapter.setSelectedPaths(paths);
							mediaAdapter.notifyDataSetChanged();
							refreshDoneCount();
						}
					}

					break;
			}
		} else if (resultCode == 2) {
			MediaPicker.onChildResult(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Nothing here runs once the activity is finishing or destroyed.
		if (PermissionState.isActivityInvalid(this)) return;
		// 1007 is the permission request made by requestCamera; the camera opens only if every
		// permission was granted.
		if (requestCode == 1007) {
			if (PermissionUtils.allGranted(this,
					permissions, grantResults)) {
				launchCamera();
			}
		}


	}

	@Override
	public void onItemClick(View view, int position) {
		// While the folder list is open, a tap picks a folder. The list closes, and the grid is
		// refilled only if the selected position changed and the folder has items.
		if (folderList.getVisibility() == View.VISIBLE) {
			folderList.setVisibility(View.GONE);

			int bucketId = folderAdapter.getSelectedPosition();
			if (lastBucketId != bucketId) {
				lastBucketId = bucketId;
				Folder folder = (Folder) folderAdapter.getItem(position);
				if (folder == null) return;

				ArrayList<MediaItem> items = folder.getItems();
				if (items == null || items.size() <= 0) return;

				recentlyLabel.setText(folder.getName());
				mediaAdapter.clearItems();
				if (showCamera) {
					mediaAdapter.addItem(new CameraItem());
				}
				mediaAdapter.addItems(items);
				mediaAdapter.notifyDataSetChanged();
			}

			return;
		}

		// This check runs before the item is looked at, so while it reports true even a tap on the
		// camera tile only shows the toast.
		if (mediaAdapter.isMaxSelected()) {
			ToastHelper.show(this,
					(getString(ResourceIds.string.mp_max_media_select, mediaAdapter.getMaxCount())));
			return;
		}

		MediaItem item = (MediaItem) mediaAdapter.getItem(position);
		if (item instanceof CameraItem) {
			requestCamera();
		} else if (mediaAdapter.isMultiSelectMode()) {
			// In multi-select mode a tap only refreshes the done counter here.
			refreshDoneCount();
		} else if (item != null) {
			returnSinglePath(item.getPath());
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == ResourceIds.id.mp_recently) {
			folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ?
					View.GONE : View.VISIBLE);
		} else if (id == ResourceIds.id.mp_exit) {
			onBackPressed();
		} else if (id == ResourceIds.id.mp_close) {
			// Close mirrors back in multi-select mode. It confirms before dropping a selection,
			// leaves the mode when it was optional, and otherwise finishes.
			if(mediaAdapter.getSelectedCount() > 0) {
				showUncheckDialog();
			} else {
				if (!multiSelected) {
					exitMultiCheck();
				} else {
					finish();
				}
			}
		} else if (id == ResourceIds.id.mp_multi_check) {
			// Entering multi-select swaps the toolbar: done and close show, and the toggle, more
			// and exit views hide. exitMultiCheck restores them.
			doneText.setVisibility(View.VISIBLE);
			closeView.setVisibility(View.VISIBLE);
			multiCheckView.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			exitView.setVisibility(View.GONE);
			mediaAdapter.setMultiSelectMode(true);
		} else if (id == ResourceIds.id.mp_more_pick) {
			// A remembered source bypasses the dialog.
			if (pickOption == ResourceIds.id.mp_open_file
					|| pickOption == ResourceIds.id.mp_open_storage) {
				handlePickOption();
			} else {
				showPickOptionDialog();
			}
		} else if (id == ResourceIds.id.mp_text_done) {
			ArrayList<String> selectedItems = mediaAdapter.getSelectedPaths();
			// A single selected path goes to primaryActivity, as a single tap would; two or more
			// go to secondaryActivity.
			finishWithResult(selectedItems, selectedItems.size() == 1);
		}
	}

	/**
	 * A null or empty path, such as a URI that could not be resolved, is ignored and the picker
	 * stays open.
	 */
	private void returnSinglePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			ArrayList<String> paths = new ArrayList<>();
			paths.add(path);
			finishWithResult(paths, true);
		}
	}

	/**
	 * With a target class, the paths are forwarded to it as request 1006, and the picker finishes
	 * only if finishOnResult is set. Without one they become this activity's result and it
	 * finishes. A null or empty list does nothing.
	 */
	protected void finishWithResult(ArrayList<String> paths, boolean editActivity) {
		boolean hasActivity = false;
		if (paths != null && !paths.isEmpty()) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("output", paths);
			intent.putExtra("clear_cache", clearCache);

			if (editActivity) {
				if (primaryActivity != null) {
					hasActivity = true;
					intent.setClass(this, primaryActivity);
				}
			} else {
				if (secondaryActivity != null) {
					hasActivity = true;
					intent.setClass(this, secondaryActivity);
				}
			}

			if (hasActivity) {
				startActivityForResult(intent, 1006);
				if (finishOnResult) {
					finish();
				}
			} else {
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Only mp_open_file and mp_open_storage act. Audio uses ACTION_PICK on the external audio
	 * store; video and images use a pick typed by MIME.
	 */
	private void handlePickOption() {
		if (pickOption == ResourceIds.id.mp_open_file) {
			Class<?> activityClass = optionActivity;
			if (activityClass == null)
				activityClass = OptionPickerActivity.class;
			Intent optionIntent = new Intent(this, activityClass);
			optionIntent.putExtra("MEDIA_TYPES", mediaTypes);
			startActivityForResult(optionIntent, 1004);
		} else if (pickOption == ResourceIds.id.mp_open_storage) {
			if (mediaTypes == 2) {
				startPick("video/*", 1002);
			} else if (mediaTypes == 3) {
				startPickActivity(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						"audio/*", 1003);
			} else {
				startPick("image/*", 1001);
			}
		}
	}

	private void showPickOptionDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View optionDialogView = inflater
				.inflate(ResourceIds.layout.mp_dialog_layout_option_picker,
						null, false);
		final View optionFile = optionDialogView
				.findViewById(ResourceIds.id.mp_open_file);
		final View optionStorage = optionDialogView
				.findViewById(ResourceIds.id.mp_open_storage);
		final CheckedTextView skipCheck = (CheckedTextView) optionDialogView
				.findViewById(ResourceIds.id.mp_skip);
		skipCheck.setChecked(false);
		skipCheck.setVisibility(View.VISIBLE);

		final AlertDialog dialog = new AlertDialog.Builder(MediaPickerActivity.this)
				.setTitle(ResourceIds.string.mp_text_open_from)
				.setView(optionDialogView)
				.create();

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// The tapped view's id becomes pickOption before handlePickOption reads it.
					pickOption = view.getId();
					if (pickOption == ResourceIds.id.mp_skip) {
						// Toggling skip keeps the dialog open and leaves pickOption at mp_skip.
						// handlePickOption ignores that value, and the next source tap overwrites
						// it.
						skipCheck.setChecked(!skipCheck.isChecked());
					} else {
						handlePickOption();
						// Remember the chosen source only when "skip" is checked
						pickOption = skipCheck.isChecked() ? pickOption : 0;
						dialog.dismiss();
					}
				} catch (Throwable e) {}
			}

		};

		optionFile.setOnClickListener(listener);
		optionStorage.setOnClickListener(listener);
		skipCheck.setOnClickListener(listener);

		dialog.show();
	}

	private void showUncheckDialog() {
		new AlertDialog.Builder(this)
				.setTitle(ResourceIds.string.mp_title_uncheck)
				.setMessage(ResourceIds.string.mp_message_uncheck)
				.setNegativeButton(ResourceIds.string.mp_button_cancel, null)
				.setPositiveButton(ResourceIds.string.mp_button_uncheck,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// Confirming flags the cache to be cleared. With forced
								// multi-select the mode is kept with an empty selection instead of
								// being left.
								clearCache = true;
								if (!multiSelected) {
									exitMultiCheck();
								} else {
									mediaAdapter.clearSelection();
									mediaAdapter.setMultiSelectMode(true);
									refreshDoneCount();
								}
							}

						})
				.show();
	}

	private void exitMultiCheck() {
		moreButton.setVisibility(View.VISIBLE);
		exitView.setVisibility(View.VISIBLE);
		multiCheckView.setVisibility(View.VISIBLE);
		closeView.setVisibility(View.INVISIBLE);
		doneText.setVisibility(View.GONE);
		mediaAdapter.clearSelection();
		mediaAdapter.setMultiSelectMode(false);
		refreshDoneCount();
	}

	private void refreshDoneCount() {
		setDoneCount(mediaAdapter.getSelectedCount(), mediaAdapter.getMaxCount());
	}

	private void setDoneCount(int count, int max) {
		// Errors while formatting or setting the counter are swallowed, so a failed update does
		// not interrupt the caller.
		try {
			doneText.setText(getString(ResourceIds.string.mp_text_done, count, max));
		} catch (Throwable e) {}
	}

	private void startPick(String dataType, int requestCode) {
		startPickActivity(null, dataType, requestCode);
	}

	/**
	 * A content URI gives ACTION_PICK on that store; otherwise ACTION_PICK is sent with a MIME
	 * type. If starting it throws, an ACTION_GET_CONTENT of the same type is tried, and a second
	 * failure is dropped.
	 */
	private void startPickActivity(Uri external, String dataType, int requestCode) {
		Intent intent = null;
		if (external != null) {
			intent = new Intent(Intent.ACTION_PICK, external);
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType(dataType);
		}
		try {
			startActivityForResult(intent, requestCode);
		} catch (Throwable e) {
			// No app handles ACTION_PICK, fall back to GET_CONTENT
			try {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(dataType);
				startActivityForResult(intent, requestCode);
			} catch (Throwable x) {}
		}
	}

	/**
	 * Creates "temp" under the app's files directory on demand; a failed mkdirs is ignored and the
	 * File is returned anyway.
	 */
	private File getTempDir() {
		File tempFolder = new File(getFilesDir(), "temp");
		try {
			if (!tempFolder.exists()) {
				tempFolder.mkdirs();
			}
		} catch (Throwable e) {}
		return tempFolder;
	}

	private void requestCamera() {
		try {
			final PackageManager pm = getPackageManager();
			// Without a camera a toast is shown. Missing permissions are requested with code 1007
			// only when a rationale should be shown; otherwise the settings dialog is offered
			// instead.
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				if (PermissionUtils.hasPermissions(this,
						requiredPermissions)) {
					launchCamera();
				} else {
					if (PermissionUtils.shouldShowRationale(this,
							requiredPermissions)) {
						ActivityCompat
								.requestPermissions(this, requiredPermissions,
										1007);
					} else {
						showSettingsDialog();
					}
				}
			} else {
				ToastHelper.show(this,
						ResourceIds.string.mp_camera_not_supported);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void launchCamera() {
		try {
			// The name is the current time in milliseconds, e.g. a clock of 1234567 gives
			// 1234567.jpg; outputFile keeps it for the 1005 result.
			outputFile = new File(getTempDir(),
					String.format("%s.jpg", System.currentTimeMillis()));
			// The URI comes from the FileProvider whose authority is the package name plus
			// ".provider". The read and write grant flags let the camera app write to it.
			Uri photoURI = FileProvider.getUriForFile(this,
					String.format("%s.provider", getPackageName()), outputFile);
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(takePictureIntent,
						1005);
			} else {
				ToastHelper.show(this,
						ResourceIds.string.mp_camera_not_supported);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showSettingsDialog() {
		// Not cancelable and with only the settings button, so it stays until that button is
		// pressed.
		new AlertDialog.Builder(this)
				.setTitle(ResourceIds.string.mp_dialog_title_permissions)
				.setMessage(ResourceIds.string.mp_dialog_message_grant_settings)
				.setCancelable(false)
				.setPositiveButton(
						ResourceIds.string.mp_dialog_button_settings,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								try {
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse(String.format("package:%s", getPackageName())));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} catch (Throwable e) {}
							}
						}).show();
	}
}
