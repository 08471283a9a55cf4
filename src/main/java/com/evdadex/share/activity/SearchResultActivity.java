/*
 * Shows files matching a search query in a three-column grid and lets the user pick some to send
 * back. onCreate reads the query, records it as a recent suggestion, shows a progress dialog and
 * starts loadMedia once the storage permission is available, either already held or granted.
 * loadMedia runs FetchData2 on a background executor, and its callback builds a
 * SelectableFilesAdapter from the returned headers and sections. Send broadcasts the selected
 * media and finishes, while clear and back empty the selection held in selectedFiles and
 * selectedMedia.
 */
package com.evdadex.share.activity;

import android.content.pm.PackageManager;
import com.ralrovo.phoneswitch.R;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.SelectableFilesAdapter;
import app.listeners.DismissClickListener;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrovo.phoneswitch.ui.activities.DialogButtonListener;
import com.evdadex.share.util.FetchData2;
import com.evdadex.share.util.GridSpanSizeLookup;
import com.evdadex.share.util.MediaData;
import com.evdadex.share.util.SectionedGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SearchResultActivity extends BaseShareActivity implements View.OnClickListener {
    /**
     * Zero, used as the empty size when checking search results.
     */
    public static final int DEFAULT_VALUE = 0;
    public Button clearButton;
    public String query;
    public Button sendButton;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    /**
     * Selected files; its size decides whether send proceeds and what back does, and it is always
     * cleared together with selectedMedia.
     */
    public final ArrayList<File> selectedFiles = new ArrayList<>();
    public SelectableFilesAdapter adapter;
    public LinearLayout emptyLayout;
    /**
     * Media entries for the selection; send broadcasts this list, not selectedFiles.
     */
    public final ArrayList<MediaData> selectedMedia = new ArrayList<>();
    /**
     * The running or last search task, kept so loadMedia can avoid starting a second one.
     */
    public FetchData2 searchTask;

    @Override
    public final void handleBackPressed() {
        // Back first clears a non-empty selection and only leaves when nothing is selected. With
        // two files selected, the first press clears them and the second exits.
        if (selectedFiles.size() > 0) {
            selectedFiles.clear();
            selectedMedia.clear();
            emptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            super.handleBackPressed();
        }
    }

    public final void loadMedia() {
        // A PENDING or RUNNING task means a search is still in flight, so a repeat call returns
        // early and does not start another.
        if (this.searchTask != null && this.searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        this.searchTask = new FetchData2(this, new FetchData2.ResultsCallback() {
            @Override
            public final void onListReady(List list) {
            }

            @Override
            public final void onResultsReady(ArrayList headers, ArrayList sections) {
                SearchResultActivity activity = SearchResultActivity.this;
                activity.dismissProgressDialog();
                // Null or empty sections, or no headers, show the empty_text view. The progress
                // dialog was already dismissed above, so it does not stay up on an empty result.
                if (sections == null || sections.size() == DEFAULT_VALUE || headers.size() == DEFAULT_VALUE) {
                    activity.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
                    return;
                }
                // A fresh adapter is built for each result, and the headers and sections lists are
                // assigned directly to its fields.
                SelectableFilesAdapter adapter = new SelectableFilesAdapter();
                adapter.headers = headers;
                adapter.sections = sections;
                adapter.context = activity;
                adapter.packageManager = activity.getPackageManager();
                activity.adapter = adapter;
                // Both listeners receive the same sections list the adapter displays.
                activity.adapter.clickListener = new SelectionListenerA(this, sections);
                activity.adapter.longClickListener = new SelectionListenerB(this, sections);
                for (List items : (ArrayList<List>) sections) {
                    items.size();
                }
                // The adapter and the grid manager are linked both ways before setAdapter: the
                // adapter keeps the manager, and the manager asks a GridSpanSizeLookup over this
                // adapter for each item's span.
                SectionedGridAdapter sectionedAdapter = activity.adapter;
                GridLayoutManager layoutManager = activity.gridLayoutManager;
                sectionedAdapter.layoutManager = layoutManager;
                if (layoutManager != null) {
                    layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(sectionedAdapter));
                }
                activity.recyclerView.setAdapter(activity.adapter);
            }
        }, this.query);
        // Running on THREAD_POOL_EXECUTOR keeps the search from queuing behind other AsyncTasks on
        // the default serial executor.
        this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(1001)});
    }

    @Override
    public void onClick(View view) {
        // Clear resets the selection the same way back does, but stays on the screen.
        if (view == clearButton) {
            selectedFiles.clear();
            selectedMedia.clear();
            emptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else if (view == sendButton) {
            // Sending needs at least one selected file; otherwise a toast asks the user to select
            // first and the screen stays open.
            if (selectedFiles.size() == 0) {
                Toast.makeText(this, R.string.search_select_first, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList selectedfiles = selectedMedia;

            // The selection goes out under the action "custom-event-name" with the extra key
            // "boradcast_searchActivity_search_list"; a receiver must use these exact strings.
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("boradcast_searchActivity_search_list", selectedfiles);
            System.out.println("Check share prompt CustomPromptForDataDisplay.listenerEvent" + selectedfiles.size());
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        query = intent.getStringExtra("query");
        // Three columns; this same manager is handed to the adapter in loadMedia's callback.
        gridLayoutManager = new GridLayoutManager(this, 3);

        setContentView(R.layout.activity_search_result);
        Toolbar toolbar = findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String query = getIntent().getStringExtra("query");
        // Saves the query to the named suggestions provider; mode 3 must match the mode that
        // provider was set up with.
        new SearchRecentSuggestions(this, "m24Apps.phoneswitch.MySuggestionProvider", 3).saveRecentQuery(query, null);
        setTitle(query);
        clearButton = findViewById(R.id.search_clear);
        sendButton = findViewById(R.id.search_send);
        emptyLayout = findViewById(R.id.search_selection_bar);
        sendButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.search_recycler);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        // The progress dialog stays up until results arrive or the permission is refused.
        showProgressDialog(null);
        // Below API 23 permissions are granted at install, so loading starts at once. Otherwise it
        // starts only if write access is already held; if not, a request with code 199 is made and
        // loading waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 199);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Ignores other request codes and an empty result array, which the platform delivers when
        // the request is interrupted.
        if (i != 199 || iArr.length <= 0) {
            return;
        }
        // On denial a dialog is shown instead of loading.
        if (iArr[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
            return;
        }

        // On refusal the progress dialog is closed first, so only the permission explanation
        // dialog remains.
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.storage_permission_title);
        builder.setMessage(R.string.storage_permission_message).setPositiveButton(R.string.storage_permission_allow, new DialogButtonListener(this, 3)).setNegativeButton(R.string.storage_permission_cancel, new DismissClickListener(3));
        builder.create().show();
    }
}
