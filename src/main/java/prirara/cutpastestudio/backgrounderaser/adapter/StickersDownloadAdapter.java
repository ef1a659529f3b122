package prirara.cutpastestudio.backgrounderaser.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prirara.cutpastestudio.backgrounderaser.R;
import prirara.cutpastestudio.backgrounderaser.model.VideoDetails;


public class StickersDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public boolean isDownloading = false;
    /**
     * Set by the tap that starts a download and cleared by the cancel, error and completion
     * callbacks. While it is true, every tap on any cell, downloaded or not, only shows a toast.
     */
    CustomItemClickListener listener;
    /**
     * Called with a position only after Methods.Stickers_download_path has been set to that row's
     * file.
     */
    public Activity activity;
    /**
     * Read by position in onBindViewHolder and sized in getItemCount. The constructor keeps the
     * caller's list itself, so changes the owner makes appear on the next bind.
     */
    private ArrayList<VideoDetails> list;
    private ProgressDialog progressDialog;

    public StickersDownloadAdapter(Activity activity, ArrayList<VideoDetails> list, CustomItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        progressDialog = new ProgressDialog(this.activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stickers_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder builds only ItemHolder.
        final ItemHolder itemHolder = (ItemHolder) holder;

        final VideoDetails videoDetails = this.list.get(position);
        // Loads the thumbnail from the thumb URL, which is separate from the image URL that is
        // downloaded. The loading gif shows until it arrives, and icon128 shows if it fails.
        Glide.with(activity).load(videoDetails.getThumbUrl()).error(R.drawable.icon128).thumbnail(
                Glide.with(activity).load(R.drawable.ic_loading_gif)).into(itemHolder.imgThumbnail);

        final String strImage_name = videoDetails.getImgTitle();
        // Built from the same directory and name that PRDownloader is given below, so after a
        // download this check finds the file. The same string is also handed on through
        // Methods.Stickers_download_path.
        final String downloadPath = Methods.getDirectory("Stickers") + strImage_name + ".png";

        // Only entries whose image address looks like a URL can be downloaded
        String regex = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
        Matcher matcher = Pattern.compile(regex).matcher(videoDetails.getImgUrl());

        // The visibility chosen here is the only state the click handler checks later. Visible
        // means the .png still has to be fetched; gone means the tap can use the file or entry
        // directly.
        if (matcher.find()) {
            if (new File(downloadPath).exists()) {
                itemHolder.rlDownload.setVisibility(View.GONE);
            } else {
                itemHolder.rlDownload.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setVisibility(View.GONE);
                itemHolder.tvPercentage.setVisibility(View.GONE);
                itemHolder.imgDownload.setVisibility(View.VISIBLE);
            }
        } else {
            // An entry with a non-URL address never gets the overlay, yet its tap still publishes
            // downloadPath before calling the listener.
            itemHolder.rlDownload.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so it always captures this row's entry and paths
        // even when the holder is recycled.
        itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDownloading) {
                    Toast.makeText(activity, "Please wait until download is complete.", Toast.LENGTH_SHORT).show();
                } else {
                    // This branch resets progress to 0 of 100 and swaps the icon for the bar and
                    // text before the first progress callback arrives.
                    if (itemHolder.rlDownload.getVisibility() == View.VISIBLE) {
                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                        itemHolder.tvPercentage.setVisibility(View.VISIBLE);
                        itemHolder.imgDownload.setVisibility(View.GONE);
                        itemHolder.progressBar.setProgress(0);
                        itemHolder.progressBar.setMax(100);

                        // Raised before the request is built, so a second tap during setup is
                        // already refused.
                        isDownloading = true;
                        // The holder can be recycled for another row while the file comes in, so
                        // the callbacks change its views only while it still shows the tapped row.
                        final int tapped = itemHolder.getLayoutPosition();
                        // The directory and the name plus ".png" match downloadPath, so rebinding
                        // this row after success hides the overlay.
                        PRDownloader.download(videoDetails.getImgUrl(), Methods.getDirectory("Stickers"), strImage_name + ".png").build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                            }
                        }).setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {
                            }
                        }).setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Puts back the tappable download icon and frees the shared flag
                                // so another download can start.
                                itemHolder.rlDownload.setVisibility(View.VISIBLE);
                                itemHolder.progressBar.setVisibility(View.GONE);
                                itemHolder.tvPercentage.setVisibility(View.GONE);
                                itemHolder.imgDownload.setVisibility(View.VISIBLE);
                                isDownloading = false;
                            }
                        }).setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Integer percent of bytes received. For example, 256000 of
                                // 1024000 bytes gives 25600000 / 1024000 = 25.
                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                if (itemHolder.getLayoutPosition() == tapped) {
                                    itemHolder.progressBar.setProgress((int) progressPercent);
                                    // The label shows the megabytes received so far, while the bar
                                    // shows the percent.
                                    itemHolder.tvPercentage.setText(getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                                }
                            }
                        }).start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Stored before the listener runs because the listener relies on
                                // this path to find the new sticker.
                                Methods.Stickers_download_path = downloadPath;
                                // Only the overlay is hidden; the bar and text stay as they were
                                // until the next bind resets them.
                                if (itemHolder.getLayoutPosition() == tapped) {
                                    itemHolder.rlDownload.setVisibility(View.GONE);
                                }
                                isDownloading = false;
                                // Passes the position captured at tap time, so the row that was
                                // downloaded is reported even if this holder now shows another
                                // one.
                                listener.onItemClick(view, tapped);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // On failure the tapped cell goes back to its download icon for a
                                // retry, and the flag is cleared in every case.
                                if (itemHolder.getLayoutPosition() == tapped) {
                                    itemHolder.rlDownload.setVisibility(View.VISIBLE);
                                    itemHolder.progressBar.setVisibility(View.GONE);
                                    itemHolder.tvPercentage.setVisibility(View.GONE);
                                    itemHolder.imgDownload.setVisibility(View.VISIBLE);
                                }
                                isDownloading = false;
                            }
                        });
                    } else {
                        // Publishes the path even for entries whose file exists only because of an
                        // earlier download.
                        Methods.Stickers_download_path = downloadPath;
                        listener.onItemClick(view, itemHolder.getLayoutPosition());
                    }
                }
            }
        });

    }

    /**
     * Returns only the received size in megabytes. For example, 3145728 bytes gives "3.00Mb".
     */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return getBytesToMBString(currentBytes);
    }

    private static String getBytesToMBString(long bytes) {
        // Divides by 1024 × 1024 as a double and keeps two decimals. The English locale keeps a
        // dot as the decimal mark on any device language.
        return String.format(Locale.ENGLISH, "%.2fMb", bytes / (1024.00 * 1024.00));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the views of item_stickers_video and sizes each cell from the screen's pixel size, not
     * from the parent.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView imgDownload, imgThumbnail;
        public LinearLayout llMain;
        public ProgressBar progressBar;
        public RelativeLayout rlDownload;
        public TextView tvPercentage;

        public ItemHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            llMain = itemView.findViewById(R.id.llMain);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvPercentage = itemView.findViewById(R.id.tvPercentage);
            rlDownload = itemView.findViewById(R.id.rlDownload);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            // Cells are wide and short. On a 1080×1920 screen the width is 1080 / 3.5 = 308.57,
            // cast to 308 px, and the height is 1920 / 7 = 274 by integer division.
            double cellWidth = screenWidth / 3.5;
            int cellHeight = screenHeight / 7;
            llMain.getLayoutParams().width = (int) cellWidth;
            llMain.getLayoutParams().height = cellHeight;
        }
    }

    /**
     * Implemented by the adapter's owner. The position is an adapter layout position, and the
     * sticker file path is read from Methods.Stickers_download_path.
     */
    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }
}
