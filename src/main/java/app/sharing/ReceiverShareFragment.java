/*
 * Lists the files held by the host ReceiverShareActivity in a vertical RecyclerView and keeps the
 * rows current. onCreateView keeps the list view and the total label. onViewCreated reads the
 * activity's transferList, builds a FileTransferAdapter over it, fills the total label once and
 * subscribes to the FileData LiveData of TransferManager.instance. A null or empty list leaves the
 * view with no adapter and no subscription.
 */
package app.sharing;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.dispatch.TransferManager;
import app.gallery.adapter.FileTransferAdapter;

import bridges.MultiHolder;

import com.evdadex.share.R;
import com.evdadex.share.activity.ReceiverShareActivity;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.FileUtils;

import java.util.List;

public class ReceiverShareFragment extends Fragment {

    /**
     * Assigned the activity's transferList reference itself, so the adapter shows whatever that
     * list holds at each redraw.
     */
    public List<FileData> files;
    public RecyclerView recyclerView;
    public TextView totalView;
    public boolean isInited = false;
    public FileTransferAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_first_transfer_tab, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        ProgressBar progressBar = root.findViewById(R.id.list_progress);
        TextView fileCount = root.findViewById(R.id.file_count);
        totalView = root.findViewById(R.id.file_total_size);
        TextView fileTypes = root.findViewById(R.id.file_types);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Log.d("ReceiverShareFragment", "Hello showTransferList START");
        // The cast means the fragment must be hosted by ReceiverShareActivity, or a
        // ClassCastException is thrown.
        ReceiverShareActivity receiverShareActivity = ((ReceiverShareActivity) getActivity());
        files = receiverShareActivity.transferList;
        if(files!=null && files.size() > 0) {
            adapter = new FileTransferAdapter(getContext(), files, new MultiHolder(this, 2));
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(adapter);
            // Set once from the first entry. The observer below only redraws rows and never
            // rewrites this label.
            totalView.setText(FileUtils.formatFileSize(files.get(0).lastModified).concat("\nTotal"));
            // each file's progress, as TransferManager posts it, redraws the rows
            TransferManager.instance.getFileDataLiveData().observe(getViewLifecycleOwner(), new Observer<FileData>() {
                @Override
                public void onChanged(FileData data) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        Log.d("ReceiverShareFragment", "Hello showTransferList END");

        super.onViewCreated(v, savedInstanceState);
    }
}
