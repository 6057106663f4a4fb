/*
 * Lets the user browse storage folders and pick one image, video or audio file, chosen by the
 * MEDIA_TYPES extra (1, 2 or 3), and returns it as a file Uri with RESULT_OK. The shown directory
 * and the parent of the starting directory live in static fields that the nested loader reads, so
 * navigation only changes currentDir and then calls loadFiles. The loader lists visible
 * subdirectories and matching files newest first, putting the directory itself on top below the
 * starting level. onLoadFinished hands that list to the adapter and refreshes the title. Back
 * walks up until the starting level, where it closes the activity.
 */
package com.android.libary.mediapicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.android.libary.mediapicker.glide.GlideHelper;
import com.android.libary.mediapicker.glide.GlideRequests;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.FileListAdapter;
import unnamed.RecyclerItemListener;
import unnamed.ResourceIds;
import unnamed.RequestOptions;
import unnamed.StorageUtils;

public class OptionPickerActivity extends CleverAdActivity
    implements LoaderManager.LoaderCallbacks<ArrayList<File>>, View.OnClickListener,
    RecyclerItemListener.OnItemClickListener {

  /**
   * Id under which the one directory-listing loader is registered; loadFiles and onDestroy both
   * look it up by this value.
   */
  private static final int FILE_LISTING_LOADER_ID = 32;

  /**
   * Lower-case suffixes that matchesMediaType tests for media type 3; names are lowered first, so
   * the match ignores case.
   */
  private static List<String> audioExtensions =
      Arrays.asList(".mp3", ".flac", ".aac", ".wav", ".m4a", ".ogg", ".oga", ".3gp", ".wma");
  private static List<String> videoExtensions =
      Arrays.asList(".mp4", ".flv", ".avi", ".wmv", ".mkv", ".mov", ".mpg", ".mpeg", ".ogv");
  private static List<String> imageExtensions = Arrays.asList(".jpeg", ".png", ".jpg");

  /**
   * Static so the static nested loader can read which directory to list; navigation moves it and
   * onDestroy clears it.
   */
  private static File currentDir;
  /**
   * Parent of the starting directory, set once in onCreate; a directory whose parent equals it
   * counts as the starting level.
   */
  private static String rootPath;
  private TextView titleView;
  private FileListAdapter adapter;
  private int mediaType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    Bundle extras = intent != null ? intent.getExtras() : null;
    // Per matchesMediaType, 1 selects images, 2 videos and 3 audio; a missing extra gives 0, which
    // closes the activity below.
    mediaType = extras != null ? extras.getInt("MEDIA_TYPES", 0) : 0;
    if (mediaType <= 0 || mediaType > 3) {
      finish();
      return;
    }
    setContentView(ResourceIds.layout.mp_activity_option_picker);
    titleView = findViewById(ResourceIds.id.mp_title);
    View back = findViewById(ResourceIds.id.mp_back);
    back.setOnClickListener(this);
    RecyclerView recyclerView = findViewById(ResourceIds.id.recycler_listView);

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setHasFixedSize(true);
    GlideRequests requests = GlideHelper.with(getApplicationContext());
    RequestOptions placeHolder;
    // Each branch passes the same drawable to all three resource calls, so the branches differ
    // only in the icon used.
    if (mediaType == 3) {
      placeHolder =
          new RequestOptions()
              .h(ResourceIds.drawable.mp_ic_music_note_black_24dp)
              .f(ResourceIds.drawable.mp_ic_music_note_black_24dp)
              .g(ResourceIds.drawable.mp_ic_music_note_black_24dp)
              .m()
              .c(true)
              .h();
    } else if (mediaType == 2) {
      placeHolder = new RequestOptions()
          .h(ResourceIds.drawable.mp_ic_movie_black_24dp)
          .f(ResourceIds.drawable.mp_ic_movie_black_24dp)
          .g(ResourceIds.drawable.mp_ic_movie_black_24dp)
          .m()
          .c(true)
          .h();
    } else {
      placeHolder = new RequestOptions()
          .h(ResourceIds.drawable.mp_ic_photo_size_select_actual_black_24dp)
          .f(ResourceIds.drawable.mp_ic_photo_size_select_actual_black_24dp)
          .g(ResourceIds.drawable.mp_ic_photo_size_select_actual_black_24dp)
          .m()
          .c(true)
          .h();
    }

    // Anonymous subclass so the adapter can ask the activity whether the current listing is at the
    // starting level.
    adapter = new FileListAdapter(OptionPickerActivity.this, requests, placeHolder, mediaType) {
      @Override
      public boolean isRootLevel() {
        return isAtRootDir();
      }
    };
    adapter.setHasStableIds(false);
    adapter.setOnItemClickListener(this);
    recyclerView.setItemAnimator(null);
    recyclerView.setAdapter(adapter);
    // Both statics must be set before loadFiles, because the loader delivers null while either is
    // null.
    currentDir = StorageUtils.getStorageDirectory(this, "");
    rootPath = currentDir.getParent();
    updateTitle();
    loadFiles();
  }

  @Override
  public void onBackPressed() {
    // Below the starting level, back moves one directory up instead of closing; the title is
    // refreshed only once the new listing is delivered.
    if (!isAtRootDir()) {
      if (currentDir != null) {
        File parent = currentDir.getParentFile();
        currentDir = parent;
        loadFiles();
      }
    } else {
      callSuperOnBackPressed();
    }
  }

  /**
   * Separate entry to the default back handling, so the root branch above can close the activity
   * and subclasses can override it.
   */
  protected void callSuperOnBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the shared statics makes any loader that starts afterwards see no directory and
    // deliver null.
    rootPath = null;
    currentDir = null;
    getSupportLoaderManager().destroyLoader(FILE_LISTING_LOADER_ID);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ResourceIds.id.mp_back) {
      onBackPressed();
    }
  }

  @Override
  public void onItemClick(View view, int position) {
    boolean shouldReloadData = false;
    // Rows are directories or files already filtered by media type, so a matching name is returned
    // as the pick and anything else is entered as a directory.
    File file = (File) adapter.getItem(position);
    if (file != null) {
      if (MediaFileLoader.matchesMediaType(file.getName(), mediaType)) {
        returnResult(file);
      } else {
        // Below the starting level the first entry is the current directory and leads one level up.
        if (position == 0 && !isAtRootDir()) {
          // For example, at /a/b/c row 0 is /a/b/c itself, so tapping it shows /a/b.
          currentDir = file.getParentFile();
        } else {
          currentDir = file;
        }
        shouldReloadData = true;
      }
    }
    if (shouldReloadData) {
      loadFiles();
    }
  }

  protected void returnResult(File file) {
    Intent intent = new Intent();
    Uri uri = Uri.fromFile(file);
    intent.setData(uri);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public void onItemLongClick(View view, int position) {
  }

  private void updateTitle() {
    if (currentDir != null) {
      titleView.setText(currentDir.getPath());
    }
  }

  // True while the shown directory is the one the picker started in.
  private boolean isAtRootDir() {
    // Example: starting at /storage/emulated/0 makes rootPath /storage/emulated, so the check
    // holds there, while in /storage/emulated/0/DCIM the parent is /storage/emulated/0 and it
    // fails.
    if (currentDir == null || rootPath == null) {
      return false;
    }
    String parent = currentDir.getParent();
    return !TextUtils.isEmpty(parent) && parent.equals(rootPath);
  }

  private void loadFiles() {
    LoaderManager manager = getSupportLoaderManager();
    // The first call registers the loader; later calls restart it, so a new MediaFileLoader is
    // built for the updated currentDir.
    Loader<Object> loader = manager.getLoader(FILE_LISTING_LOADER_ID);
    if (loader == null) {
      manager.initLoader(FILE_LISTING_LOADER_ID, null, this);
    } else {
      manager.restartLoader(FILE_LISTING_LOADER_ID, null, this);
    }
  }

  @Override
  public Loader<ArrayList<File>> onCreateLoader(int id, Bundle args) {
    // The loader gets only the media type; it reads the directory from the static currentDir when
    // it starts.
    return new MediaFileLoader(getApplicationContext(), mediaType);
  }

  @Override
  public void onLoadFinished(Loader<ArrayList<File>> loader, ArrayList<File> data) {
    deliverFiles(loader, data);
  }

  public void deliverFiles(Loader<ArrayList<File>> loader, ArrayList<File> data) {
    // A null or empty result leaves the old rows and title in place, so the list is replaced only
    // when something was found.
    if ((data != null ? data.size() : 0) > 0 && adapter != null) {
      try {
        adapter.clearItems(true);
        adapter.setItems(data, true);
        updateTitle();
      } catch (Throwable e) {
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<ArrayList<File>> loader) {
  }

  /**
   * Lists one directory on a background thread, reading the activity's static currentDir and
   * rootPath rather than holding its own.
   */
  private static class MediaFileLoader extends AsyncTaskLoader<ArrayList<File>> {

    private int mediaType;
    /**
     * Listings keyed by directory path; an empty listing is never stored, so such a directory is
     * read again each time.
     */
    private Map<String, ArrayList<File>> fileCache = new ConcurrentHashMap<>();

    MediaFileLoader(Context context, int mediaType) {
      super(context);
      this.mediaType = mediaType;
    }

    @Override
    protected void onStartLoading() {
      // With no directory set the loader delivers null, which deliverFiles ignores.
      if (currentDir == null || rootPath == null) {
        deliverResult(null);
      } else {
        ArrayList<File> fileList = fileCache.get(currentDir.getAbsolutePath());
        // A missing or empty cached listing triggers loadInBackground; a cached one is delivered
        // at once without touching storage.
        if (fileList == null || fileList.isEmpty()) {
          forceLoad();
        } else {
          deliverResult(fileList);
        }
      }
    }

    @Override
    public ArrayList<File> loadInBackground() {
      return listMediaFiles();
    }

    public ArrayList<File> listMediaFiles() {
      File dir = currentDir;
      ArrayList<File> files = listChildren(dir);
      // Newest first.
      Collections.sort(files, new Comparator<File>() {
        @Override
        public int compare(File file, File file1) {
          Long thisValue = file.lastModified();
          // Comparing the second file's time against the first's reverses the order: with times
          // 100 and 200, the 200 file comes first.
          return Long.valueOf(file1.lastModified()).compareTo(thisValue);
        }
      });

      // Below the starting level the directory itself goes to index 0, the row onItemClick treats
      // as the way up; it is added after sorting so it stays first.
      if (!dir.getParent().equals(rootPath)) {
        files.add(0, dir);
      }
      if (!files.isEmpty()) {
        fileCache.put(dir.getPath(), files);
      }
      return files;
    }

    private ArrayList<File> listChildren(File parent) {
      File[] listedFiles = parent.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          // Hidden entries are dropped, files must match the media suffixes, and every visible
          // directory is kept so it can be browsed.
          if (file.isHidden()) {
            return false;
          }
          if (file.isFile()) {
            return matchesMediaType(file.getName(), mediaType);
          }
          return file.isDirectory();
        }
      });
      // listFiles gives null when the directory can't be read; that case and an empty result both
      // yield an empty list.
      if (listedFiles != null && listedFiles.length > 0) {
        return new ArrayList<File>(Arrays.asList(listedFiles));
      }
      return new ArrayList<File>();
    }

    private static boolean matchesMediaType(String path, int mediaType) {
      if (path != null) {
        // Lowering the name makes the suffix test case-insensitive: Song.MP3 becomes song.mp3 and
        // matches .mp3 for type 3.
        String lowerCaseName = path.toLowerCase();
        List<String> ext = null;
        // A type outside 1 to 3 leaves ext null, so no name matches.
        switch (mediaType) {
          case 1:
            ext = imageExtensions;
            break;
          case 2:
            ext = videoExtensions;
            break;
          case 3:
            ext = audioExtensions;
            break;
        }
        if (ext != null) {
          for (int i = 0, size = ext.size(); i < size; i++) {
            if (lowerCaseName.endsWith(ext.get(i))) {
              return true;
            }
          }
        }
      }
      return false;
    }
  }
}
