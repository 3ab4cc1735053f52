/*
 * Collects static helpers: stream copying and file download feed the image loader, which checks an
 * in-memory cache, then a file under the package data directory, then the network. The loader
 * decodes on a background task and sets the bitmap only if the view still wants that source. Text
 * readers turn files or assets into strings, unzip reports extraction progress from a polling
 * thread, and the rest build dialogs, button backgrounds and date strings. The image cache and the
 * formatter are static, so every caller shares them.
 */
package com.selretro.lippincott;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.selretro.utils.ProgressUpdater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * Static helpers for files, streams, images, dialogs and dates; the image cache is shared static
 * state behind a lock, the date formatter is shared with no locking.
 */
public class AndroidUtils {
	
	/**
	 * Size in bytes (102400) of each buffer that copyStream wraps around the input and output
	 * streams.
	 */
	private static final int STREAM_BUFFER_SIZE = 100*1024;
	
	/**
	 * Maps a source URL to its decoded bitmap, including null for a failed decode. Each call is
	 * synchronized, but a containsKey followed by get or put is two calls, so two concurrent
	 * misses for one URL can both load it and the later put wins.
	 */
	static Map<URL,Bitmap> imageCache = Collections.synchronizedMap(new HashMap<URL,Bitmap>());
	
	/**
	 * Decode options used for every bitmap read here: 32-bit ARGB pixels and no dithering, set
	 * once in the static block.
	 */
	public final static BitmapFactory.Options ARGB8888options = new BitmapFactory.Options();
	static {
		ARGB8888options.inDither = false;
		ARGB8888options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}
	
    /**
     * Formats as two-digit month, two-digit day and four-digit year in the default locale;
     * todaysDate uses it, and AppData compares those strings to detect a new day.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
	
    /**
     * Given a local filename, return an absolute filename suitable for saving in the package's
     * data directory.  Returns a filename of the form...
     *    /data/data/<package>/<filename>
     */
	public static String getTempFilename(String filename) {
		// Strips one leading slash, so a URL path like "/img/a.png" maps to
		// /data/data/<package>/img/a.png without a doubled slash; an empty name yields the
		// directory path with a trailing slash.
		if (filename.length() > 0 && filename.charAt(0) == '/')
			return "/data/data/" + Application.getApplicationPackageName() + "/" + filename.substring(1);
		else
			return "/data/data/" + Application.getApplicationPackageName() + "/" + filename;
	}

	public static void downloadFile(URL source, String destination) throws IOException {
		// Passes a null updater, so no progress is reported.
		downloadFile(source, destination, null, null);
	}
	
	/**
	 * Opens the connection and copies its body into destination, passing the content length for
	 * progress (URLConnection gives -1 when it is unknown). Any IOException is rethrown after the
	 * partial file is removed.
	 */
	public static void downloadFile(URL source, String destination, ProgressUpdater progressUpdater, String progressMsg) throws IOException {
		Log.d(Data.APP_ID,"downloadFile source="+source+" destionation="+destination);
		InputStream input = null;
		OutputStream output = null;
		try {
			URLConnection connection = source.openConnection();
			input = connection.getInputStream();
	        
			output = new FileOutputStream(destination);

			copyStream(input, output, progressUpdater, progressMsg, connection.getContentLength());
		} catch (IOException e) {
			// A download cut off partway leaves a partial file, which loadImage would reuse as a whole one.
			if (output != null)
				new File(destination).delete();
			throw e;
		} finally {
			// Close failures are swallowed so they never replace the exception being rethrown.
			if (output != null)
				try { output.close(); } catch (IOException e) { }
			if (input != null)
				try { input.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * Takes ownership of input: both it and the file stream opened on destination are closed here,
	 * whether the copy succeeds or fails.
	 */
	public static void copyStream(InputStream input, String destination, ProgressUpdater progressUpdater, String progressMsg, int contentLength) throws IOException {
		OutputStream output = null;
		try {
			output = new FileOutputStream(destination);

			copyStream(input, output, progressUpdater, progressMsg, contentLength);
		} finally {
			if (output != null)
				try { output.close(); } catch (IOException e) { }
			if (input != null)
				try { input.close(); } catch (IOException e) { }
		}		
	}

	/**
	 * Copies with no progress reporting and closes neither stream.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		copyStream(input, output, null, null, 0);
	}
	
	/**
	 * Reads and writes one byte at a time through 100 KB buffers. Progress fires whenever the
	 * running count is a multiple of 100000, so before the first byte and then every 100000 bytes.
	 * progressMsg is formatted with the megabytes read, so at 300000 bytes it gets 0.3, along with
	 * contentLength and the byte count.
	 */
	public static void copyStream(InputStream input, OutputStream output, ProgressUpdater progressUpdater, String progressMsg, int contentLength) throws IOException {
		input = new BufferedInputStream(input, STREAM_BUFFER_SIZE);
		output = new BufferedOutputStream(output, STREAM_BUFFER_SIZE);
		
		int nextByte;
		int bytesRead = 0;
		while ((nextByte = input.read()) != -1) {
			if (progressUpdater != null && bytesRead%100000 == 0)
				progressUpdater.updateProgressMessage(String.format(progressMsg, bytesRead/1000000.0), contentLength, bytesRead);
			output.write(nextByte);
			++bytesRead;
		}
		// The buffered wrapper is never closed, so this flush is what pushes the last buffered
		// bytes into the caller's stream; without it up to 100 KB could be lost.
		output.flush();
		Log.d(Data.APP_ID, "total bytes read="+bytesRead);
	}

	/**
	 * Decodes as UTF-8 and rebuilds the text line by line, so every line ends in "\n": CRLF
	 * becomes LF, and a final newline is added. Empty input gives "". The stream is not closed
	 * here.
	 */
	public static String readEntireText(InputStream input) throws IOException {
		BufferedReader in;
		in = new BufferedReader(new InputStreamReader(input, "UTF-8"));

		String str;
		StringBuilder buffer = new StringBuilder();
		while ((str = in.readLine()) != null) {
			buffer.append(str).append("\n");
		}
		
		return buffer.toString();
	}

	/**
	 * Returns "" on any IOException, including a missing file, so callers cannot tell an absent
	 * file from an empty one.
	 */
	public static String readEntireFile(String filename) {
		String retval = "";
		
		InputStream input = null;
		try {
			File f = new File(filename);
			Log.d(Data.APP_ID,"readEntireFile from "+filename+" exists="+f.exists());
	    	input = new FileInputStream(f);
	    	retval = readEntireText(input);
	    	input.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return retval;
	}
	
	/**
	 * Works like readEntireFile but opens the file from the app's assets; it returns "" on
	 * failure.
	 */
	public static String readEntireAssetFile(Context context, String filename) {
		String retval = "";
		
		InputStream input = null;
		try {
			Log.d(Data.APP_ID,"readEntireFile from "+filename+" exists=");
	    	input = context.getAssets().open(filename);
	    	retval = readEntireText(input);
	    	input.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return retval;
	}
	
	/**
	 * Extracts every entry of the archive, which may be password-protected, into unzipFolder on
	 * the calling thread. Meanwhile a side thread reports percent done every 300 ms.
	 * progressUpdater must be non-null because that thread calls it without a check. A
	 * ZipException from extractAll still propagates, after done is set.
	 */
	public static void unzip(String zipFilename, String password, final String unzipFolder, final ProgressUpdater progressUpdater) throws ZipException {
		ZipFile zipFile = new ZipFile(zipFilename);
		zipFile.setPassword(password);
		final ProgressMonitor pm = zipFile.getProgressMonitor();
		
		// A one-element array lets the anonymous thread see a flag set here; it is set and read
		// under its lock, so no progress is reported after unzip returns (and after DOWNLOAD_COMPLETE).
		final boolean[] done = new boolean[1];

		new Thread(new Runnable() {
			
			public void run() {
				while (!done[0]) {
					Log.d(Data.APP_ID,"unzipping --> "+pm.getPercentDone()+" done[0]="+done[0]);
					synchronized (done) {
						if (!done[0]) progressUpdater.updateProgressMessage("Unzipping",100,pm.getPercentDone());
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						// An interrupt ends polling early; the extraction itself continues.
						break;
					}
				}
			};
		}).start();

		try {
			Log.d(Data.APP_ID,"calling extractAll");
			zipFile.extractAll(unzipFolder);
			Log.d(Data.APP_ID,"extractAll returned");
		} finally {
			Log.d(Data.APP_ID,"setting done[0] to true");
			synchronized (done) { done[0] = true; }
		}
	}
	
	/**
	 * Reads the whole file into memory, then decodes it with ARGB8888options. Returns null if
	 * reading fails; BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap loadBitmapFromFile(File file) {
		Bitmap imgBm = null;
		try {
			Log.d(Data.APP_ID,"reading image from "+file.toString());
			FileInputStream fin = new FileInputStream(file);
			ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
			copyStream(fin,outBuffer);
			fin.close();
			byte[] imageData = outBuffer.toByteArray();
			imgBm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, ARGB8888options);
		} catch (IOException e) {
			Log.e("bitmap","failed to load bitmap "+file);
			e.printStackTrace();
		}
		return imgBm;
	}
	
	/**
	 * Caches by the file's URL. A null result is cached too, so a file that failed once keeps
	 * returning null without being reread.
	 */
	public static Bitmap loadBitmap(File local) {
		Bitmap retval = null;
		try {
			URL sourceUrl = local.toURL();
			if (imageCache.containsKey(sourceUrl))
				retval = imageCache.get(sourceUrl);
			else {
				retval = loadBitmapFromFile(local);
				imageCache.put(sourceUrl,retval);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return retval;
	}
	
	/**
	 * Must be called on the UI thread, since it touches the view and starts an AsyncTask. A cache
	 * hit sets the bitmap at once. A miss blanks the view, tags it with this source, and loads the
	 * image in the background from the file cache or the network.
	 */
	public static void loadImage(final URL source, final ImageView imageView) {
		if (imageCache.containsKey(source)) {
			if (imageView != null) {
				Log.d(Data.APP_ID,"setting image from imageCache");
				imageView.setImageBitmap(imageCache.get(source));
				imageView.setTag(R.string.imageSrcTag, source.toString());
			}
		} else {
			if (imageView != null) {
				imageView.setImageBitmap(null);
				// The tag records which source this view now expects. A later call for another URL
				// overwrites it, and that is how onPostExecute drops stale results.
				imageView.setTag(R.string.imageSrcTag, source.toString());
			}
			AsyncTask<Void,Void,Bitmap> task = new AsyncTask<Void,Void,Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap retval;
					try {
						String cachedFilename = getTempFilename(source.getFile());
						File cachedFile = new File(cachedFilename);
						// A file that already exists is reused without checking freshness; a
						// download cut off partway leaves none.
						if (!cachedFile.exists()) {
							// Creates any missing parent directories so the FileOutputStream in
							// downloadFile can open the path.
							cachedFile.getParentFile().mkdirs();
							Log.d(Data.APP_ID,"downloading image from "+source+"  cachedFile ("+cachedFilename+") did not exist");
							downloadFile(source, cachedFilename);
						}
						retval = loadBitmapFromFile(cachedFile);
						imageCache.put(source, retval);
					} catch (IOException t) {
						Log.e(Data.APP_ID,"Failed to download "+source);
						t.printStackTrace();
						retval = null;
					}
					return retval;
				}
				@Override
				protected void onPostExecute(Bitmap value) {
					// only set the image if the view still expects this source
					if (imageView != null && imageView.getTag(R.string.imageSrcTag).equals(source.toString())) {
						imageView.setImageBitmap(value);
					}
				}
			};
			task.execute();
		}
	}
	
	 /**
	  * Logs bytes as hex, 16 per line, and stops after index 10000, so at most 10001 bytes are
	  * dumped. For example, 20 bytes give one full line, then a line of 4, then "20 bytes dumped".
	  */
	 public static void debugMemory(byte[] buf) {
		 StringBuffer sb = new StringBuffer();
		 int i;
		 for (i = 0; i < buf.length && i <= 10000; ++i) {
			 byte b = buf[i];
			 sb.append(String.format("%02X ",b));
			 if ((i+1)%16 == 0) {
				 Log.d(Data.APP_ID,sb.toString());
				 sb.setLength(0);
			 }
		 }
		 if (sb.length() > 0)
			 Log.d(Data.APP_ID,sb.toString());
		 Log.d(Data.APP_ID,i+" bytes dumped");
	 }
	 
	 /**
	  * Works depth-first: children go first because File.delete cannot remove a non-empty
	  * directory. Delete results are ignored.
	  */
	 public static void deleteAll(File file) {
		 if (file.isDirectory()) {
			 for (File c : file.listFiles())
				 deleteAll(c);
		 }
		 file.delete();
	 }

	 public static Dialog makeBigDialog(Activity activity, int viewId) {
		 // Defaults to 90% of the visible width and height.
		 return makeBigDialog(activity, viewId, 0.9f, 0.9f);
	 }
		/**
		 * Sizes the inflated layout to fractions of the activity's visible display frame; for
		 * example, a 1080-pixel-wide frame with hPct 0.8 gives a minimum width of 864.
		 */
		public static Dialog makeBigDialog(Activity activity, int viewId, float hPct, float vPct) {
			Dialog dialog = new Dialog(activity);
			// Window features must be requested before setContentView, which is why this comes
			// first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Rect displayRectangle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			
			LayoutInflater inflator = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = inflator.inflate(viewId, null);
			view.setMinimumWidth((int)(displayRectangle.width() * hPct));
			view.setMinimumHeight((int)(displayRectangle.height() * vPct));
			dialog.setContentView(view);
			
			return dialog;
		}

		/**
		 * Builds a rounded gradient from black to dark gray, running bottom to top, with a 2-pixel
		 * border in the given color.
		 */
		public static Drawable makeButtonBackground(int color) {
			final int RADIUS = 16;
			
			// Uses eight values because corner radii are given as an x and y pair for each of the
			// four corners.
			float[] roundedCorners = new float[8];
			for (int i = 0; i < roundedCorners.length; ++i)
				roundedCorners[i] = RADIUS;
			
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.BLACK, Color.DKGRAY, Color.DKGRAY });
			drawable.setStroke(2, color);
			drawable.setCornerRadii(roundedCorners);
			// Gives this drawable its own state, so later changes to it do not reach other
			// drawables that share the same constant state.
			drawable.mutate();
			
			return drawable;
		}
		
		/**
		 * Returns today's date as MM/dd/yyyy, which AppData uses as a once-per-day marker.
		 */
		public static String todaysDate() {
			return SIMPLE_DATE_FORMAT.format(new Date());
		}
}
