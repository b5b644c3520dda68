/*
 * Runs one background-removal job for the image whose Uri arrives as the intent data, and returns
 * the cut-out as a PNG file. onCreate shows the image beside a GIF, then startProcessing hands the
 * Uri to ImageCopyTask, whose callback gives the file to removeBackground for UploadTask.
 * UploadTask's onSuccess passes the returned bitmap to startCutTask, which names the output files
 * from one timestamp and starts ProcessImageTask to run AppUtils.cropTransparent and write
 * trimmedPath off the main thread. A successful write ends the screen through returnResult, while
 * no network or a failed write ends it through showErrorAndFinish with RESULT_CANCELED.
 * isProcessing is true only while the upload runs, and it blocks back and cancel during that time.
 */
package com.km.aicut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.aicut.remote.UploadTask;
import com.km.aicut.utils.AppUtils;
import com.km.aicut.utils.ColorizePrefs;
import com.km.aicut.utils.DirectoryPaths;
import com.km.aicut.utils.ImageCopyTask;
import com.km.aicut.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class AICutScreen extends AppCompatActivity {

    /**
     * Read from the intent data in initViews, and used by both selectedImageView and
     * ImageCopyTask, so initViews has to run before startProcessing.
     */
    private Uri inputUri;

    View dialogView;
    ImageView selectedImageView;
    ImageView processingView;
    ImageView cancelView;
    /**
     * True from UploadTask's onStart until onSuccess or onError; while it is true, onBackPressed
     * ignores both the back key and the cancel view.
     */
    boolean isProcessing;
    private final  String serverUrl = "https://mlservices.example/mlservices/backgroundchanger";

    private String outputPngPath;
    private String outputJpgPath;
    /**
     * Path named in startCutTask, where ProcessImageTask writes its PNG and which returnResult
     * hands back to the caller.
     */
    private String trimmedPath;
    private List<TimerTask> timerTasks = new ArrayList<>();


    /**
     * Proceeds when the device is online or outputDir already holds a file with the input's name.
     * Otherwise it hides the dialog, shows a toast and leaves the screen open. The listener
     * toggles isProcessing and the cancel view, and a bitmap from onSuccess goes on to
     * startCutTask.
     */
    private void removeBackground(File input, Uri originalUri) {
        DirectoryPaths directoryPaths = DirectoryPaths.create(this);
        File cacheDir = new File(directoryPaths.outputDir);
        boolean exists = new File(cacheDir, input.getName()).exists();

        if (!NetworkUtils.isNetworkAvailable(AICutScreen.this) && !exists) {
            dialogView.setVisibility(View.GONE);
            Toast.makeText(this, StringIds.txt_network_error1, Toast.LENGTH_SHORT).show();
        } else {
            new UploadTask(
                    input.getAbsolutePath(),
                    cacheDir.getAbsolutePath(),
                    new UploadTask.ProgressListener() {
                        @Override
                        public void onStart() {
                            isProcessing = true;
                            cancelView.setVisibility(View.GONE);
                            dialogView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onProgress(int percentage) {
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap, String bgName) {
                            // The dialog is not hidden here, so it keeps showing through cropping
                            // and saving until the activity finishes.
                            isProcessing = false;
                            cancelView.setVisibility(View.GONE);

                            startCutTask(bitmap);
                        }

                        @Override
                        public void onError(int error) {
                            // Unlike the paths through showErrorAndFinish, an upload error keeps
                            // the screen open: it hides the dialog and shows the cancel view, and
                            // since isProcessing is now false, back or cancel leaves the screen.
                            isProcessing = false;

                            cancelView.setVisibility(View.VISIBLE);
                            dialogView.setVisibility(View.GONE);
                            Toast.makeText(AICutScreen.this, getString(StringIds.txt_server_error_server_busy), Toast.LENGTH_SHORT).show();

                        }
                    },
                    serverUrl
            ).execute();
        }
    }

    /**
     * Being offline here ends the screen at once with RESULT_CANCELED; removeBackground repeats
     * the network check after the copy.
     */
    private void startProcessing() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new ImageCopyTask(this, inputUri, (uri, file, success) -> removeBackground(file, uri)).execute();
        } else {
            showErrorAndFinish(true);
        }
    }



    /**
     * Needs setContentView first, because every view comes from findViewById; selectedImageView
     * and processingView are looked up inside dialogView, not the whole layout.
     */
    private void initViews() {
        inputUri = getIntent().getData();

        dialogView = findViewById(IdResources.dialog);

        selectedImageView = dialogView.findViewById(IdResources.selectedImage);
        processingView = dialogView.findViewById(IdResources.videoView);

        cancelView = findViewById(IdResources.cancelProcess);
        // Cancel goes through onBackPressed, so it has no effect while isProcessing is true.
        cancelView.setOnClickListener(this::onCancelClick);

        com.bumptech.glide.Glide.with(this).asGif().load(DrawableResources.processing).into(processingView);

        selectedImageView.setImageURI(inputUri);
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if(!isProcessing){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is set before setContentView, and initViews comes before startProcessing
        // because startProcessing reads inputUri.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutResources.activity_aicut);
        initViews();
        startProcessing();
    }

    private void returnResult() {
        // The result intent is set only when the caller passed result_return as true; otherwise
        // the screen finishes with no result data.
        if(getIntent().getBooleanExtra("result_return", false)){
            Intent data = new Intent();
            Log.e("RV", trimmedPath);
            data.putExtra("trimmedPath", trimmedPath);
            data.putExtra("open_advance_edit", false);
            setResult(RESULT_OK, data);
        }


        finish();

    }
    /**
     * All three names share one timestamp: with timeMillis 12345, trimmedPath becomes cutDir, a
     * separator, 12345, trimmedSuffix and ".png". The .nomedia file is created off the main
     * thread, and ProcessImageTask starts only afterwards, from onPostExecute. A null or recycled
     * bitmap starts no task.
     */
    private void startCutTask(Bitmap source) {
        long timeMillis = System.currentTimeMillis();
        String outDir = DirectoryPaths.create(AICutScreen.this).advanceCutDir ;
        new File(outDir).mkdirs();
        outputPngPath = outDir + File.separator + timeMillis + DirectoryPaths.croppedSuffix + ".png";
        outputJpgPath = outDir + File.separator + timeMillis + DirectoryPaths.originalSuffix + ".jpg";

        String cutDir = DirectoryPaths.create(AICutScreen.this).cutDir;
        new File(cutDir).mkdirs();
        trimmedPath = cutDir + File.separator + timeMillis + DirectoryPaths.trimmedSuffix + ".png";

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                createNoMediaFile();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (source != null && !source.isRecycled()) {
                    ProcessImageTask imageTask = new ProcessImageTask(source, trimmedPath);
                    executeTask(imageTask);
                }
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when compress reports success; a null or recycled bitmap, or an
     * IOException, gives false. The stream is closed in finally on every path.
     */
    private boolean saveBitmap(Bitmap bitmap, String filePath) {

        boolean saved = false;
        Uri fileUri = Uri.fromFile(new File(filePath));
        if (fileUri != null) {
            FileOutputStream outputStream = null;
            try {
                // Opening the stream creates or truncates the file before the bitmap is checked,
                // so a null bitmap leaves an empty file at filePath.
                outputStream = new FileOutputStream(filePath);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppUtils.closeQuietly(outputStream);
            }
        }
        return saved;
    }

    // Keeps media scanners from indexing the output folder.
    private void createNoMediaFile() {
        String dir = DirectoryPaths.create(this).advanceCutDir;
        new File(dir).mkdirs();
        File file = new File(dir + File.separator + ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Both branches end with RESULT_CANCELED and finish(); only the toast text differs.
     */
    private void showErrorAndFinish(boolean isNetworkError) {

        if (isNetworkError) {
            Toast.makeText(this, getString(StringIds.txt_network_error1) + getString(StringIds.txt_network_error2), Toast.LENGTH_LONG).show();
        } else {
            try {
                String[] items = getResources().getStringArray(OptionResources.background_options);
                // The saved option picks a name from background_options for the message. An index
                // outside the array throws, the catch below swallows the exception, and no toast
                // appears.
                int optionIndex = ColorizePrefs.getColorizeOption(this);
                String optionName = items[optionIndex];
                Toast.makeText(this, String.format(getString(StringIds.txt_server_error1), optionName), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Runs the crop and save on a worker thread. saved is written there and read in onPostExecute
     * on the main thread after doInBackground returns.
     */
    class ProcessImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String outputPath;
        boolean saved;

        public ProcessImageTask(Bitmap bitmap, String outputPath) {
            this.bitmap = bitmap;
            this.outputPath = outputPath;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If cropTransparent throws, bitmap still holds the uncropped source, so the catch
                // saves that instead of failing the job.
                bitmap = AppUtils.cropTransparent(bitmap);
                saved = AICutScreen.this.saveBitmap(bitmap, outputPath);
            } catch (Exception e) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    saved = AICutScreen.this.saveBitmap(bitmap, outputPath);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A failed save ends with the screen's error instead of a path to a missing file.
            if (saved) {
                AICutScreen.this.returnResult();
            } else {
                showErrorAndFinish(false);
            }
        }
    }

    /**
     * Both branches start the task. On API 11 and above it uses the thread pool, so it runs in
     * parallel with other AsyncTasks instead of waiting on the default serial executor.
     */
    private void executeTask(AsyncTask<Void, Void, Void> task) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

}
