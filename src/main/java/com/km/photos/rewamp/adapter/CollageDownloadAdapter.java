/*
 * Shows downloadable collage packs and hands a chosen pack to a listener, downloading its zip
 * first when it is not on disk yet. A tap goes to onItemClicked. A ready pack is delivered at
 * once. A pack whose folder already exists is flagged downloaded and delivered. Otherwise the row
 * is recorded in selectedPosition and startDownload runs a DownloadTask. The task's callbacks
 * update the item and refresh its row, and only the row held in selectedPosition is delivered when
 * its download succeeds. onBindViewHolder also gives each item references to its row's progress
 * bar and download icon.
 */
package com.km.photos.rewamp.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.FilePaths;

import com.bumptech.glide.Glide;
import com.km.aicut.utils.NetworkUtils;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.layout.BackgroundPackItemBinding;
import com.km.photos.rewamp.model.DownloadItem;
import com.km.photos.rewamp.util.DownloadTask;

import java.io.File;
import java.util.List;

public class CollageDownloadAdapter extends RecyclerView.Adapter<CollageDownloadAdapter.CollageViewHolder> {

    private final Context context;

    private final OnCollageSelectedListener listener;
    private final List<DownloadItem> items;

    /**
     * Row to deliver to the listener once its download succeeds, or -1 when none is waiting; only
     * the first pending tap is kept here.
     */
    private int selectedPosition = -1;

    public CollageDownloadAdapter(Context context, List<DownloadItem> items, OnCollageSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CollageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BackgroundPackItemBinding binding = BackgroundPackItemBinding.inflate(
                LayoutInflater.from(context), parent, false);
        return new CollageViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position is captured once here and reused by both callbacks. With no network the
     * download icon is restored and a selection on this row is cleared, so a later tap can select
     * it again.
     */
    private void startDownload(@NonNull CollageViewHolder holder, int position, DownloadItem downloadItem) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.binding.ivDownload.setVisibility(View.VISIBLE);
            if (selectedPosition == position) {
                selectedPosition = -1;
            }
            return;
        }

        // Marking the item QUEUED before the task runs lets any rebind in the meantime show the
        // progress bar and hide the download icon, through onBindViewHolder's inProgress check.
        holder.item.setStatus(DownloadItem.DownloadStatus.QUEUED);
        holder.binding.pbDownload.setVisibility(View.VISIBLE);
        holder.binding.ivDownload.setVisibility(View.GONE);
        // The archive address is a fixed base, then the item's url value, then ".zip".
        String url = "https://cdn.collage-assets.example/allcollages/" + downloadItem.getUrl() + ".zip";

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets several packs download at once instead
        // of waiting on AsyncTask's serial executor.
        new DownloadTask(downloadItem, context, url, new DownloadTask.DownloadCallback() {
            @Override
            public void onSuccess(DownloadItem downloadItem) {
                downloadItem.setDownloaded(true);
                // The bounds check covers a list that shrank while the task ran; the item is then
                // flagged downloaded, but no row is refreshed and the listener is not called.
                if (position < items.size()) {
                    items.set(position, downloadItem);
                    notifyItemChanged(position);
                    // Only the waiting row is delivered. Example: taps on rows 2 and then 5 keep
                    // selectedPosition at 2. Row 5 finishing only refreshes its row, while row 2
                    // finishing calls the listener and resets to -1.
                    if (selectedPosition == position) {
                        if (listener != null) {
                            listener.onCollageSelected(items.get(position));
                        }
                        selectedPosition = -1;
                    }
                }
            }

            @Override
            public void onFailure() {
                holder.binding.ivDownload.setVisibility(View.VISIBLE);
                // Going back to NOT_STARTED makes the rebind from notifyItemChanged show the
                // download icon again rather than the progress bar.
                downloadItem.setStatus(DownloadItem.DownloadStatus.NOT_STARTED);
                if (selectedPosition == position) {
                    selectedPosition = -1;
                }
                CollageDownloadAdapter.this.notifyItemChanged(position);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A downloaded item is delivered at once only if a listener is set; with no listener it falls
     * into the else branch and is checked on disk again.
     */
    private void onItemClicked(@NonNull CollageViewHolder holder, View view) {
        DownloadItem downloadItem = items.get(holder.getAdapterPosition());
        if (listener != null && downloadItem.isDownloaded()) {
            listener.onCollageSelected(items.get(holder.getAdapterPosition()));

            selectedPosition = -1;
        } else {
            // A pack already on disk is used directly; otherwise it is downloaded first.
            File downloaded = new File(FilePaths.create(context).bgPackDir, downloadItem.getUrl());

            // An existing folder counts as a finished pack, so the item is flagged, its row
            // refreshed and the listener called without any network use.
            if (downloaded.exists()) {
                downloadItem.setDownloaded(true);
                notifyItemChanged(holder.getAdapterPosition());

                if (listener != null) {
                    listener.onCollageSelected(items.get(holder.getAdapterPosition()));
                }

                selectedPosition = -1;
                return;
            }

            // An earlier pending selection wins; taps on other rows still start their downloads,
            // but those rows are not delivered.
            if (selectedPosition == -1) {
                selectedPosition = holder.getAdapterPosition();
            }

            startDownload(holder, holder.getAdapterPosition(), downloadItem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CollageViewHolder holder, int position) {
        DownloadItem downloadItem = items.get(position);
        holder.item = downloadItem;

        Glide.with(context)
                .load(items.get(position).getThumbResId())
                .into(holder.binding.ivThumb);

        DownloadItem.DownloadStatus status = downloadItem.getStatus();

        // QUEUED and DOWNLOADING both count as in progress. The download icon shows only when the
        // item is neither downloaded nor in progress, and the progress bar only while in progress.
        boolean inProgress =
                status == DownloadItem.DownloadStatus.QUEUED
                        || status == DownloadItem.DownloadStatus.DOWNLOADING;

        holder.binding.ivDownload.setVisibility(
                (downloadItem.isDownloaded() || inProgress) ? View.GONE : View.VISIBLE);

        holder.binding.pbDownload.setVisibility(
                inProgress ? View.VISIBLE : View.GONE);

        holder.binding.tvPackName.setText(downloadItem.getName());

        // Each bind points the current item at this holder's views, so a recycled holder's views
        // move to the item now shown in it.
        downloadItem.setProgressBar(holder.binding.pbDownload);
        downloadItem.setImageView(holder.binding.ivDownload);

        // The listener is set again on every bind and reads the holder's adapter position at tap
        // time.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    /**
     * item is the entry bound last; startDownload sets its status to QUEUED.
     */
    static class CollageViewHolder extends RecyclerView.ViewHolder {
        private final BackgroundPackItemBinding binding;

        private DownloadItem item;

        public CollageViewHolder(@NonNull BackgroundPackItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }

    /**
     * Receives a pack once it is flagged downloaded.
     */
    public interface OnCollageSelectedListener {
        void onCollageSelected(DownloadItem downloadItem);
    }
}
