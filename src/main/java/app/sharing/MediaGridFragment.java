/*
 * Shows a list of media items loaded in the background and opens a detail screen on long click.
 * onAttach creates the adapter, onCreateView wires it into the RecyclerView and sets its click
 * listeners, and onViewCreated starts a FetchData2 task whose callback refills the adapter's item
 * list. The long-click path hands the chosen item to the detail activity through TransferManager
 * and animates the icon and name as shared elements. Setup relies on Android calling onAttach
 * before onCreateView, since the RecyclerView receives whichever adapter onAttach stored.
 */
package app.sharing;

import com.ralrovo.phoneswitch.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.ItemSpacingDecoration;
import app.gallery.adapter.MediaGridAdapter;

import com.evdadex.share.activity.MediaDetailActivity;
import com.evdadex.share.util.FetchData2;
import com.evdadex.share.util.MediaData;

import app.dispatch.TransferManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import android.app.ActivityOptions;

public final class MediaGridFragment extends Fragment {

    /**
     * This fragment's own adapter; each onAttach replaces it with a new one.
     */
    public MediaGridAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public boolean loadBucket;

    public  FetchData2 loadTask;


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        Context activity = getActivity();

        // viewType is always set. The context, items and package manager are set only when the
        // fragment already has an activity.
        MediaGridAdapter adapter = new MediaGridAdapter();
        adapter.viewType = 1;
        if(activity != null){
            ArrayList finalItemList = new ArrayList<>();
            Context finalContext = activity;

            adapter.items = finalItemList;
            adapter.context = finalContext;

            Context fixedContext = finalContext;
            adapter.packageManager = fixedContext.getPackageManager();
        }

        this.adapter = adapter;
        adapter.host = this;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        Bundle arguments = getArguments();
        if(arguments != null) {
            // Missing arguments or a missing key leave loadBucket false, which later selects mode
            // 3 instead of 16.
            loadBucket = arguments.getBoolean("loadBucket");
        }

        int layout = R.layout.fragment_media_grid;

        View rootView = inflater.inflate(layout, container, false);

        recyclerView = rootView.findViewById(R.id.media_grid_recycler);

        ProgressBar loadernew =  rootView.findViewById(R.id.media_grid_progress);

        emptyView = rootView.findViewById(R.id.empty_text);

        // getActivity() must be non-null here, or this throws a NullPointerException; the layout
        // manager uses the application context.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setAdapter(this.adapter);

        final MediaGridFragment host = this;

        adapter.itemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the same list the load callback fills, so it must lie within
                // that list's current size.
                MediaData mediaData = (MediaData) host.adapter.items.get(position);

                Activity activity = host.getActivity();
                ImageView imageView = view.findViewById(R.id.item_icon);
                TextView nameView = view.findViewById(R.id.item_name);
                // Each pair links a view with the transition name it is matched under during the
                // scene transition.
                androidx.core.util.Pair[] sharedViews = {new androidx.core.util.Pair<>(imageView, "tImage"),
                        new androidx.core.util.Pair<>(nameView, "tNameHolder")};

                // the navigation bar background takes part in the transition when present
                View navigationBar = activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
                // Capacity three fits the optional bar and the two views; when the bar is found it
                // comes first, so the array holds either two or three pairs.
                ArrayList list = new ArrayList<>(3);
                if (navigationBar != null) {
                    list.add(new androidx.core.util.Pair(navigationBar, navigationBar.getTransitionName()));
                }
                list.addAll(Arrays.asList(sharedViews));
                androidx.core.util.Pair[] allViews = (androidx.core.util.Pair[]) list.toArray(new androidx.core.util.Pair[list.size()]);

                // The chosen media goes to the detail screen through the TransferManager singleton.
                // Only the text flag travels in the intent.
                TransferManager.instance.setMediaData(mediaData);

                Intent intent = new Intent(activity, MediaDetailActivity.class);
                intent.putExtra("isTextAttached", true);

                Pair[] pairs;
                // makeSceneTransitionAnimation takes android.util.Pair, so each androidx pair is
                // copied into one; with the bar present, three pairs are copied.
                if (allViews != null) {
                    pairs = new Pair[allViews.length];
                    for (int i = 0; i < allViews.length; i++) {
                        androidx.core.util.Pair sharedView = allViews[i];
                        pairs[i] = Pair.create((View) sharedView.first, (String) sharedView.second);
                    }
                } else {
                    pairs = null;
                }
                activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, pairs).toBundle());
                // Returning true marks the long click as consumed.
                return true;
            }
        };

        adapter.itemClickListener = new MediaItemClickListener(adapter);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A new task starts only when none exists or the last one has finished, so recreating the
        // view while a load is running does not start a second one.
        if(loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new FetchData2(getActivity(), new FetchData2.ListCallback() {
                @Override
                public void onListReady(List list) {

                    final int DONE_LOADING = 0;
                    final int FOUND_RESULT = 1;

                    // Example: an empty list gives DONE_LOADING and shows the empty text; a list
                    // of five items gives FOUND_RESULT and skips that step.
                    int state = (list.size() == 0) ? DONE_LOADING : FOUND_RESULT;

                    if(state == DONE_LOADING) {
                        // show "no items were found" message
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // The list is cleared and refilled in place rather than replaced, so the
                    // long-click handler and the item click listener keep reading the same list
                    // object.
                    adapter.items.clear();
                    adapter.items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            });

            // The single task parameter is 16 when loadBucket is set and 3 otherwise.
            int mode = (loadBucket?16:3);

            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

            loadTask.executeOnExecutor(executor, new Integer[]{mode});
        }

    }

}
