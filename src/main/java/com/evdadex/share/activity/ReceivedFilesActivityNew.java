/*
 * Lists received media of one type, taken from the launching intent, as a grid grouped under date
 * headers. onCreate reads the extras and checks storage permission, then loadMedia starts
 * FetchData2, whose callback builds the adapter. Taps go through toggleSelection, which keeps
 * selectedFiles in step with a contextual action mode. From that mode the selection can be sent to
 * SenderDeviceActivity or deleted after ChoiceActivity returns. groupedMedia and adapter.headers
 * are parallel lists that must stay index-aligned. On back, the number of deleted files and the
 * media type are returned as the result.
 */
package com.evdadex.share.activity;

import android.content.pm.PackageManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.ReceivedFilesAdapter;
import app.listeners.DismissClickListener;

import com.evdadex.share.R;
import com.ralrovo.phoneswitch.ui.activities.DialogButtonListener;
import com.evdadex.share.util.FetchData2;
import com.evdadex.share.util.GridSpanSizeLookup;
import com.evdadex.share.util.MediaData;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class ReceivedFilesActivityNew extends BaseShareActivity implements ActionMode.Callback {
  /**
   * Built by MediaResultsCallback once results arrive, so it stays null until the first scan
   * succeeds.
   */
  public ReceivedFilesAdapter adapter;
  public ActionMode actionMode;
  /**
   * Running total of files deleted during this activity's life. It is subtracted from the
   * "fileCount" extra for the title and is returned as "count" on back.
   */
  public int deletedCount;
  public ProgressDialog progressDialog2;
  /**
   * One list per section. Index i holds the items under adapter.headers at index i, and
   * DeleteFilesTask relies on this when removing both.
   */
  public List<List<MediaData>> groupedMedia;
  public WrapContentGridLayoutManager layoutManager;
  public RecyclerView recyclerView;
  /**
   * Stays -1 when the "mediaType" extra is absent, and onCreate then finishes the activity.
   */
  public int mediaType = -1;
  /**
   * Holds the action mode in which copy_or_move was picked, so onActivityResult can finish it
   * after the result arrives.
   */
  public ActionMode pendingActionMode;
  public String mediaDirectory = null;
  public FetchData2 scanTask;
  /**
   * The current selection. File equality compares paths, so toggling the same path twice removes
   * it again.
   */
  public final ArrayList<File> selectedFiles = new ArrayList<>();

  class MediaResultsCallback implements FetchData2.ResultsCallback {
    @Override
    public final void onListReady(List list) {
    }

    MediaResultsCallback() {
    }

    @Override
    public final void onResultsReady(ArrayList headers, ArrayList sections) {
      ReceivedFilesActivityNew receivedFilesActivityNew = ReceivedFilesActivityNew.this;
      receivedFilesActivityNew.groupedMedia = sections;
      receivedFilesActivityNew.dismissProgressDialog();
      // With no sections, only a toast is shown and no adapter is set, so the grid stays empty.
      if (sections == null || sections.size() == 0) {
        String message = ReceivedFilesActivityNew.this.getResources().getString(R.string.no_files_found);
        if (!TextUtils.isEmpty(message)) {
          Toast.makeText(ReceivedFilesActivityNew.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          return;
        }
        return;
      }
      ReceivedFilesActivityNew receivedActivity = ReceivedFilesActivityNew.this;
      ReceivedFilesAdapter receivedFilesAdapter = new ReceivedFilesAdapter();
      receivedFilesAdapter.headers = headers;
      receivedFilesAdapter.sections = sections;
      receivedFilesAdapter.context = receivedActivity;
      receivedFilesAdapter.packageManager = receivedActivity.getPackageManager();
      // Each item is five dimension units wide. For example, a 20px unit gives a width of 100px.
      receivedFilesAdapter.itemWidth = receivedActivity.getResources().getDimensionPixelSize(R.dimen.received_item_unit) * 5;
      receivedFilesAdapter.itemHeight = receivedActivity.getResources().getDimensionPixelSize(R.dimen.received_item_height);
      receivedActivity.adapter = receivedFilesAdapter;
      receivedFilesAdapter.clickListener = new ReceivedFileClickListener(this, sections);
      receivedActivity.adapter.longClickListener = new ReceivedFileLongClickListener(this, sections);
      ReceivedFilesAdapter createdAdapter = receivedActivity.adapter;
      WrapContentGridLayoutManager wrapContentGridLayoutManager = receivedActivity.layoutManager;
      createdAdapter.layoutManager = wrapContentGridLayoutManager;
      // The span lookup is attached only when onCreate has already created the layout manager.
      if (wrapContentGridLayoutManager != null) {
        wrapContentGridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(createdAdapter));
      }
      receivedActivity.recyclerView.setAdapter(receivedActivity.adapter);
    }
  }

  /**
   * Deletes every selected file. It removes each one from its group, broadcasts a scan-file intent
   * so the media index updates, rewrites the group's header count, and drops the group and its
   * header when it empties.
   */
  public final class DeleteFilesTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    public final Boolean doInBackground(Void[] voids) {
      ReceivedFilesActivityNew receivedFilesActivityNew = ReceivedFilesActivityNew.this;
      Iterator fileIterator = receivedFilesActivityNew.selectedFiles.iterator();
      while (fileIterator.hasNext()) {
        File file = (File) fileIterator.next();
        // Read before deleting, because lastModified() returns 0 once the file no longer exists.
        // This date is used to rebuild the header.
        long lastModified = file.lastModified();
        if (file.delete()) {
          // Walks groups from last to first, so removing the header at groupIndex never shifts a
          // group still to be visited.
          for (int groupIndex = receivedFilesActivityNew.groupedMedia.size() - 1; groupIndex >= 0; groupIndex--) {
            List list = receivedFilesActivityNew.groupedMedia.get(groupIndex);
            Iterator mediaIterator = list.iterator();
            boolean removed = false;
            while (true) {
              if (!mediaIterator.hasNext()) {
                break;
              }
              MediaData mediaData = (MediaData) mediaIterator.next();
              // Matches on absolute path. After the first match the loop breaks at once, so the
              // iterator is not advanced after list.remove.
              if (mediaData.mediaPath.equals(file.getAbsolutePath())) {
                list.remove(mediaData);
                removed = true;
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(mediaData.mediaPath)));
                receivedFilesActivityNew.sendBroadcast(intent);
                break;
              }
            }
            // Any group that is empty at this point is dropped along with the header at the same
            // index, keeping both lists aligned.
            if (list.size() == 0) {
              receivedFilesActivityNew.groupedMedia.remove(list);
              receivedFilesActivityNew.adapter.headers.remove(groupIndex);
            } else if (removed) {
              List headers = receivedFilesActivityNew.adapter.headers;
              DateFormat dateFormat = new SimpleDateFormat("EEEE  MMM dd, yyyy");
              try {
                // Rebuilds the header from the deleted file's date plus the new size. For example,
                // a group of 3 losing one file gets its date followed by "  (2)".
                headers.set(groupIndex, dateFormat.format(dateFormat.parse(dateFormat.format(new Date(lastModified)))) + "  (" + list.size() + ")");
              } catch (ParseException e) {
                e.printStackTrace();
              }
            }
          }
          // Counts every file the system deleted, even one that matched no group.
          receivedFilesActivityNew.deletedCount++;
        }
      }
      // Always reports success, so the caller's success branch runs whenever the task completes.
      return Boolean.TRUE;
    }
  }

  /**
   * Called for an item tap. It flips that path in the selection, shows or hides the tick on the
   * tapped view, and then syncs the action mode with the selection size.
   */
  public static void toggleSelection(ReceivedFilesActivityNew receivedFilesActivityNew, MediaData mediaData, View view) {
    receivedFilesActivityNew.getClass();
    receivedFilesActivityNew.toggleFile(mediaData.mediaPath);
    View tickView = view.findViewById(R.id.icon_tick);
    if (receivedFilesActivityNew.isSelected(mediaData.mediaPath)) {
      tickView.setVisibility(View.VISIBLE);
    } else {
      tickView.setVisibility(View.GONE);
    }
    ArrayList<File> selected = receivedFilesActivityNew.selectedFiles;
    boolean hasSelection = selected.size() > 0;
    // The first selected item opens the action mode, and emptying the selection finishes it. In
    // every other case the existing mode is kept and only its title changes.
    if (hasSelection && receivedFilesActivityNew.actionMode == null) {
      receivedFilesActivityNew.actionMode = receivedFilesActivityNew.startSupportActionMode(receivedFilesActivityNew);
    } else if (!hasSelection) {
      ActionMode currentMode = receivedFilesActivityNew.actionMode;
      if (currentMode != null) {
        currentMode.finish();
        if (receivedFilesActivityNew.actionMode != null) {
          receivedFilesActivityNew.actionMode = null;
        }
      }
    }
    ActionMode mode = receivedFilesActivityNew.actionMode;
    if (mode != null) {
      // Title is the count plus a label. For example, two selected files give "2 " followed by the
      // selected label.
      mode.setTitle(String.valueOf(selected.size()) + " " + receivedFilesActivityNew.getString(R.string.str_selected));
    }
  }

  /**
   * With a selection, back only clears it and redraws. Otherwise it sets the result extras and
   * lets the base class handle back.
   */
  @Override
  public final void handleBackPressed() {
    if (this.selectedFiles.size() > 0) {
      if (this.actionMode != null) {
        this.actionMode = null;
      }
      this.selectedFiles.clear();
      this.adapter.notifyDataSetChanged();
    } else {
      Intent intent = new Intent();
      intent.putExtra("count", this.deletedCount);
      intent.putExtra("mediaType", this.mediaType);
      setResult(Activity.RESULT_OK, intent);
      super.handleBackPressed();
    }
  }

  /**
   * Adds the path if it is absent and removes it if present, so the list never holds the same path
   * twice.
   */
  public final void toggleFile(String str) {
    Log.d("ReceivedFilvityNew", "Test doInBackground path Test add " + str);
    File file = new File(str);
    ArrayList<File> arrayList = this.selectedFiles;
    if (arrayList.contains(file)) {
      arrayList.remove(file);
    } else {
      arrayList.add(file);
    }
  }

  public final boolean isSelected(String str) {
    return this.selectedFiles.contains(new File(str));
  }

  /**
   * Starts a new scan only if none exists or the last one has finished. This keeps repeated calls,
   * such as onCreate and the permission result, from running two scans at once.
   */
  public final void loadMedia() {
    FetchData2 fetchData2 = this.scanTask;
    if (fetchData2 == null || fetchData2.getStatus() == AsyncTask.Status.FINISHED) {
      this.scanTask = new FetchData2(this, new MediaResultsCallback(), this.mediaType, this.mediaDirectory);
      this.scanTask.execute(new Integer[]{1003, this.mediaType});
    }
  }

  /**
   * Handles the action mode's menu. Every branch returns true, so the mode treats each click as
   * consumed.
   */
  @Override
  public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
    int itemIndex;
    if (menuItem.getItemId() == R.id.copy_or_move) {
      // The copy_or_move choice only opens ChoiceActivity; all further work happens in
      // onActivityResult under request code 1018.
      this.pendingActionMode = mode;
      startActivityForResult(new Intent(this, ChoiceActivity.class), 1018);
    } else {
      int itemId = menuItem.getItemId();
      ArrayList<File> selected = this.selectedFiles;
      int startIndex = 0;
      if (itemId == R.id.action_sender_flow) {
        Intent intent = new Intent(this, SenderDeviceActivity.class);
        // The selection list is passed as a Serializable extra, and finishing the mode then clears
        // the selection through onDestroyActionMode.
        intent.putExtra("files_list", selected);
        startActivity(intent);
        mode.finish();
      } else if (menuItem.getItemId() == R.id.cab_select_all) {
        List<List<MediaData>> groups = this.groupedMedia;
        int groupCount = groups.size();
        int groupIndex = 0;
        while (groupIndex < groupCount) {
          List<MediaData> group = groups.get(groupIndex);
          int itemCount = group.size();
          itemIndex = startIndex;
          while (itemIndex < itemCount) {
            MediaData mediaData = group.get(itemIndex);
            // Only items not yet selected are toggled, and only while an action mode is open. With
            // no mode, select-all changes nothing.
            if (!(this.actionMode == null || isSelected(mediaData.mediaPath))) {
              toggleFile(mediaData.mediaPath);
            }
            itemIndex++;
          }
          groupIndex++;
          startIndex = 0;
        }
        this.adapter.notifyDataSetChanged();
        ActionMode currentMode = this.actionMode;
        if (currentMode != null) {
          currentMode.setTitle(String.valueOf(selected.size()) + " " + getString(R.string.str_selected));
        }
      } else if (menuItem.getItemId() == R.id.cab_un_select_all) {
        List<List<MediaData>> groups = this.groupedMedia;
        int groupCount = groups.size();
        int groupIndex = 0;
        while (groupIndex < groupCount) {
          List<MediaData> group = groups.get(groupIndex);
          int itemCount = group.size();
          itemIndex = startIndex;
          while (itemIndex < itemCount) {
            MediaData mediaData = group.get(itemIndex);
            // Mirrors select-all: toggles only selected items, and only while an action mode is
            // open.
            if (!(this.actionMode == null || !isSelected(mediaData.mediaPath))) {
              toggleFile(mediaData.mediaPath);
            }
            itemIndex++;
          }
          groupIndex++;
          startIndex = 0;
        }
        this.adapter.notifyDataSetChanged();
        ActionMode currentMode = this.actionMode;
        if (currentMode != null) {
          currentMode.setTitle(String.valueOf(selected.size()) + " " + getString(R.string.str_selected));
        }
      }
    }
    return true;
  }

  @Override
  public final void onDestroyActionMode(ActionMode mode) {
    if (this.selectedFiles.size() > 0) {
      if (this.actionMode != null) {
        this.actionMode = null;
      }
      this.selectedFiles.clear();
      this.adapter.notifyDataSetChanged();
    }
  }

  @Override
  public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Also restyles the window's status bar while the mode is prepared, besides setting how the
    // two menu items are shown.
    getWindow().clearFlags(67108864);
    getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
    menu.findItem(R.id.copy_or_move).setShowAsAction(2);
    menu.findItem(R.id.action_sender_flow).setShowAsAction(2);
    return true;
  }

  @Override
  public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.getMenuInflater().inflate(R.menu.menu_received_action, menu);
    return true;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Acts only on the result of the ChoiceActivity launch made from copy_or_move; any other
    // request or result code is ignored.
    if (requestCode == 1018 && resultCode == -1) {
      this.progressDialog2 = new ProgressDialog(this);
      this.progressDialog2.setCancelable(false);
      this.progressDialog2.setTitle(getString(R.string.please_wait_deleting));
      this.progressDialog2.setIndeterminate(true);
      this.progressDialog2.show();
      try {
        // get() waits for the task to finish, so the updates below see the final groupedMedia and
        // deletedCount.
        if (new DeleteFilesTask().execute(new Void[0]).get().booleanValue()) {
          Toast.makeText(this, R.string.files_deleted, Toast.LENGTH_SHORT).show();
          this.progressDialog2.dismiss();
          if (this.actionMode != null) {
            this.actionMode = null;
          }
          this.selectedFiles.clear();
          this.adapter.sections = this.groupedMedia;
          this.adapter.notifyDataSetChanged();
          // Remaining count is the original "fileCount" extra minus the running total. For
          // example, 10 minus 3 deleted leaves 7 in the title, and reaching 0 leaves the screen
          // through handleBackPressed.
          int intExtra = getIntent().getIntExtra("fileCount", 0) - this.deletedCount;
          setTitle(getString(R.string.files_of_type, getIntent().getStringExtra("fileType"), Integer.valueOf(intExtra)));
          if (intExtra == 0) {
            handleBackPressed();
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e2) {
        e2.printStackTrace();
      }
      // Finished even when the deletion wait throws, so the bar never stays open after a result.
      ActionMode mode = this.pendingActionMode;
      if (mode != null) {
        mode.finish();
      }
    }
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_search_result);
    setSupportActionBar((Toolbar) findViewById(R.id.search_toolbar));
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
    this.mediaType = getIntent().getIntExtra("mediaType", -1);
    this.mediaDirectory = getIntent().getStringExtra("mediaDirectory");
    // Title uses the "fileType" and "fileCount" extras. The count shown here is later reduced by
    // deletions.
    setTitle(getString(R.string.files_of_type, getIntent().getStringExtra("fileType"), Integer.valueOf(getIntent().getIntExtra("fileCount", 0))));
    // finish() does not end this method, so the rest of onCreate still runs for an invalid type.
    if (this.mediaType == -1) {
      finish();
    }
    showProgressDialog(null);
    this.recyclerView = findViewById(R.id.search_recycler);
    this.layoutManager = new WrapContentGridLayoutManager(this, 3);
    if (this.recyclerView != null) {
      this.recyclerView.setVisibility(View.VISIBLE);
      this.recyclerView.setLayoutManager(this.layoutManager);
    }
    showProgressDialog(null);
    // Runtime permission applies only from API 23. Otherwise the request uses code 199, and
    // onRequestPermissionsResult continues from there.
    if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
      loadMedia();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 199);
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem menuItem) {
    // This item id gets the same handling as back, including clearing a selection first.
    if (menuItem.getItemId() == 16908332) {
      handleBackPressed();
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Results with no entries are ignored. A grant starts the scan; a denial removes the spinner
    // and shows a dialog offering to allow the permission.
    if (requestCode == 199 && grantResults.length > 0) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        loadMedia();
      } else {
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_denied);
        builder.setMessage(R.string.write_permission_message).setPositiveButton(getString(R.string.storage_permission_allow), new DialogButtonListener(this, 2)).setNegativeButton(getString(R.string.no_action), new DismissClickListener(2));
        builder.create().show();
      }
    }
  }

  /**
   * Catches IndexOutOfBoundsException from a layout pass and only logs it, so a mismatch between
   * the adapter and the layout skips that pass instead of crashing.
   */
  public class WrapContentGridLayoutManager extends GridLayoutManager {
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
      try {
        super.onLayoutChildren(recycler, state);
      } catch (IndexOutOfBoundsException e) {
        Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
      }
    }

    public WrapContentGridLayoutManager(Context context, int spanCount) {
      super(context, spanCount);
    }
  }
}
