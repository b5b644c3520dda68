/*
 * Uploads one image file as a multipart form POST on a background thread and decodes the server's
 * reply as a Bitmap. doInBackground sends the request and reports each outcome as an integer code
 * through publishProgress. onProgressUpdate maps each code to a ProgressListener callback on the
 * UI thread. resultBitmap is written in the background and read when SUCCESS is delivered.
 */
package com.km.aicut.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class UploadTask extends AsyncTask<String, Integer, Void> {
	private Bitmap resultBitmap;
	private File outputFile;
	private String resultName;
	/**
	 * Static, so constructing any task replaces this directory for every instance.
	 */
	public static String outputDir;

	private ProgressListener listener;
	private final String sourcePath;

	private String url = "";
	
	/**
	 * Yields null for bytes that do not decode, whether decodeByteArray returns null or throws.
	 */
	private Bitmap decodeBytes(byte[] bytes){
    	try {
    		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }


	/**
	 * Codes passed through publishProgress. PROGRESS expects a second value holding the percent. The
	 * server codes share this switch, so an HTTP status of 420 is handled as SERVER_ERROR.
	 */
	private static final int INFO = 131, PROGRESS = 100,
			SERVER_ERROR = 420, NO_IMAGE_ERROR = 474, ERROR = 111, SUCCESS = 121;
	
	public UploadTask( String sourcePath, String outputDir,
			UploadTask.ProgressListener listener, String url) {
		this.listener = listener;
		this.sourcePath = sourcePath;
		UploadTask.outputDir = outputDir;
		this.url = url;
	}

	@Override
	protected Void doInBackground(String... param) {
		try {
			// Creates the output directory if needed and places outputFile inside it under the
			// source file's name.
			File oDir = new File(outputDir);
			if (!oDir.exists())
				oDir.mkdirs();
			File f = new File(sourcePath);
			String name = f.getName();
			outputFile = new File(oDir, name);
			publishProgress(INFO);
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
					.readTimeout(5, TimeUnit.MINUTES).addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)).build();

			// The form holds the file part, sent as image/jpeg under the source file's name, plus
			// a fixed keyval field of "1".
			RequestBody requestBody =new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("file",f.getName(),
							RequestBody.create(f, okhttp3.MediaType.parse("image/jpeg")))
					.addFormDataPart("keyval","1")

					.build();

			Request request = new Request.Builder().url(url).post(requestBody).build();
			Response response = client.newCall(request).execute();
			if (response.code() == 200 && response.body() != null) {

				byte []resultBytes=response.body().bytes();
				// Replies of 50 bytes or fewer cannot be an image, so they are reported as
				// NO_IMAGE_ERROR without trying to decode them.
				if ( resultBytes.length > 50) {
					// check if file is not broken
					resultBitmap = decodeBytes(resultBytes);
					if (resultBitmap != null)
						publishProgress(SUCCESS);
					else
						publishProgress(ERROR);
				} else
					publishProgress(NO_IMAGE_ERROR, 0);

			}
			else{
				// Any status other than 200 is published as the raw code, so 420 reaches
				// SERVER_ERROR and 404 reaches the default branch.
				response.close();
				publishProgress(response.code());
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			publishProgress(ERROR);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the code. The NO_IMAGE_ERROR, SERVER_ERROR and default branches cancel the
		// task before reporting the error.
		switch (values[0]) {
		case PROGRESS:
			if (values.length > 1)
				listener.onProgress(values[1]);
			break;
		case SUCCESS:
			listener.onSuccess(resultBitmap, resultName);
			break;
		case NO_IMAGE_ERROR:
			cancel(true);
			listener.onError(NO_IMAGE_ERROR);
			break;
		case SERVER_ERROR:
			cancel(true);
			listener.onError(SERVER_ERROR);
			break;
		case ERROR:
			listener.onError(ERROR);
			break;
		case INFO:
			break;
		default:
			// Any other status from the server.
			cancel(true);
			listener.onError(values[0]);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so onStart precedes every other listener
		// callback.
		listener.onStart();
		super.onPreExecute();
	}

	public interface ProgressListener {
		void onStart();

		void onSuccess(Bitmap bitmap, String name);

		void onProgress(int progress);

		void onError(int errCode);
	}
}
