package com.selretro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.selretro.mghapexamprep.R;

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

public class AndroidUtils {
  
  public static String LOG_ID = "AndroidUtils";

  private static final int STREAM_BUFFER_SIZE = 4 * 1024;
  /**
   * Cache keyed by URL with no eviction or size limit, so every bitmap loaded stays in memory. A
   * null result is cached too, so a failed load is never retried.
   */
  static Map<URL, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<URL, Bitmap>());
  
  /**
   * Returns the full pathname of a temporary file given a a filename relative to the
   * package. So if application id is "com.example" then "/images/hotcat.jpg" would be
   * translated into "/data/data/com.example/images/hotcat.jpg"
   * @param context Context
   * @param filename String
   * @return String
   */
  
  public static String getTempFilename(Context context, String filename) {
    String result;
    // The check for an empty name is needed so charAt(0) is not called on "". A leading slash is
    // dropped so the result never holds "//".
    if (filename.length() > 0 && filename.charAt(0) == '/') {
      result = "/data/data/" + context.getApplicationContext().getPackageName() + "/" + filename.substring(1);
    } else {
      result = "/data/data/" + context.getApplicationContext().getPackageName() + "/" + filename;

    }
    return result;
  }
  
  /**
   * Downloads the contents of a URL into a local file.
   * @param url URL to download
   * @param filename Path of the destination file
   * @throws IOException
   */
  public static void downloadFile(URL url, String filename) throws IOException {
    downloadFile(url, filename, null, null);
  }


  /**
   * Downloads the contents of a URL into a local file, reporting progress.
   * @param url URL to download
   * @param filename Path of the destination file
   * @throws IOException
   */
  public static void downloadFile(URL url, String filename, ProgressUpdater progress, String progressMsg) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      URLConnection urlConnection = url.openConnection();
      in = urlConnection.getInputStream();       
      // The destination file is opened only after the connection's input stream opens, so a failed
      // request leaves no empty file behind.
      out = new FileOutputStream(filename);
      // getContentLength() is -1 when the server sends no length. That value is passed through
      // unchanged as the progress maximum.
      copyStream( in, out, progress, progressMsg,  urlConnection.getContentLength() );
      
    } catch (IOException e) {
      // A download cut off partway leaves a partial file, which loadImage would reuse as a whole one.
      if ( out != null ) new File(filename).delete();
      throw e;
    } finally {
      // The output is closed before the input and close errors are swallowed, so an exception from
      // the copy itself is the one that reaches the caller.
      if ( out != null ) try { out.close(); } catch (IOException e) {}
      if ( in != null ) try { in.close(); } catch (IOException e) {}
    }
  }


  /**
   * Copy stream of input to output.
   * @param inStream InputStream 
   * @param outStream OutputStream
   * @throws IOException
   */

  public static void copyStream( InputStream inStream, OutputStream outStream ) throws IOException {
    copyStream(inStream, outStream, null, null, 0);
  }

  public final static String UTF8_ENCODING = "UTF-8";


  /**
   * Copy stream of input to output.
   * @param inStream InputStream 
   * @param outStream OutputStream
   * @throws IOException
   */

  public static void copyStream( InputStream inStream, OutputStream outStream, ProgressUpdater progress, String progressMsg, int maxBytes ) throws IOException {
    int nextByte;
    // Bytes are read one at a time, so the buffers are what keep this from making one system call
    // per byte.
    InputStream in = new BufferedInputStream( inStream, STREAM_BUFFER_SIZE );
    OutputStream out = new BufferedOutputStream( outStream,  STREAM_BUFFER_SIZE );
    int totalRead = 0;
    while ( (nextByte = in.read() ) != -1 ) {
      // Progress fires on byte 0 and then every 100000 bytes. progressMsg gets the count in
      // megabytes, e.g. 300000 bytes formats as 0.3.
      if ( progress != null &&  (totalRead) % 100000 == 0) {
        progress.updateProgressMessage(String.format(progressMsg, (totalRead/1000000d)), maxBytes, totalRead);
      }
      out.write(nextByte);
      totalRead++;
    }
    // Only flushed, never closed. The caller still owns both streams and must close them.
    out.flush();
  }
  

  
  
  /**
   * Read the entire contents of a text InputStream.
   * 
   * @param inStream
   * @return
   * @throws IOException
   */
  
  public static String readEntireText( InputStream inStream ) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(inStream, UTF8_ENCODING));
    StringBuilder sb = new StringBuilder();
    String line = null;
    // readLine strips each line ending and a "\n" is appended in its place, so "\r\n" becomes "\n"
    // and the result always ends with "\n" unless the input is empty.
    while ( ( line = in.readLine() ) != null ) {
      sb.append(line);
      sb.append("\n");
    }
    return sb.toString();
  }

  /**
   * Read the entire contents of a text file; returns an empty string on failure.
   * @return
   */

  public static String readEntireFile( String filePath ) {
    String result = "";
    try {
      File src = new File(filePath);
      InputStream in = new FileInputStream(src);
      result = readEntireText(in);
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String readEntireAssetFile( Context context, String filePath ) {
    String result = "";
    try {
      AssetManager assets = context.getAssets();
      InputStream in = assets.open(filePath);
      result = readEntireText(in);
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /* 
   * Optimize memory usage for loading bitmaps.
   */
  
  public static final Options ARGB8888options = new Options();
  static {
    ARGB8888options.inDither = false;
    ARGB8888options.inPreferredConfig = Bitmap.Config.ARGB_8888;
  }
  public static Bitmap loadBitmapFromFile( File src ) {
    Bitmap result = null;
    try {
      FileInputStream iStream = new FileInputStream(src);
      ByteArrayOutputStream buffer =  new ByteArrayOutputStream();
      copyStream(iStream, buffer);
      iStream.close();
      byte imageBytes[] = buffer.toByteArray();
      // Returns null, not an exception, when the bytes are not a decodable image.
      result = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, ARGB8888options);
    } catch ( IOException e ) {
      Log.e("bitmap", "failed to load bitmap " + src);
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Loads a bitmap from a file, using the in-memory image cache when possible.
   * @param src Image file.
   * @return Bitmap
   */

  public static Bitmap loadBitmap( File src ) {
    Bitmap result = null;
    try {
      // Cache key is the file URL, so the same file always maps to the same entry.
      URL key = src.toURL();
      if ( imageCache.containsKey(key) ) {
        result = imageCache.get(key);
      } else {
        result = loadBitmapFromFile(src);
        imageCache.put(key, result);
      }
    } catch (MalformedURLException e) {        
      e.printStackTrace();
    }

    return result;

  }
  
  public static void loadImage(final URL src, final ImageView imageView) {
    if ( imageCache.containsKey(src) ) {
      if ( imageView != null ) {
        imageView.setImageBitmap( imageCache.get(src) );
        imageView.setTag(R.string.imageSrcTag, src.toString());
      }
    } else {
      if ( imageView != null ) {
        imageView.setImageBitmap(null);
        // The view is tagged with the URL it should show. A recycled view that gets a newer URL
        // before this download finishes will then ignore the stale result.
        imageView.setTag(R.string.imageSrcTag, src.toString());
      }
      (new AsyncTask<Void, Void, Bitmap>() {
        protected Bitmap doInBackground(Void... v) {
          Bitmap bitmap = null;
          try {
            // The remote path is mirrored under the app's data directory. An existing file is
            // reused forever and never re-downloaded. The data directory comes from the view's
            // context, so without a view there is nothing to load.
            if ( imageView == null ) return null;
            String localFilename = AndroidUtils.getTempFilename(imageView.getContext(), src.getFile());
            File srcFile = new File(localFilename);

            if (!srcFile.exists()) {
              srcFile.getParentFile().mkdirs();
              downloadFile(src, localFilename);
            }
            bitmap = loadBitmapFromFile(srcFile);
            // Written from a background thread; the map is synchronized, as the UI thread also reads it.
            imageCache.put(src, bitmap);
          } catch (IOException e) {
            e.printStackTrace();
          }
          return bitmap;
        }
        protected void onPostExecute(Bitmap bitmap) {
          // Only applies the bitmap if the view still wants this URL; see the tag set before the
          // task starts.
          if ( imageView != null &&  imageView.getTag(R.string.imageSrcTag).equals( src.toString() ) ) {
            imageView.setImageBitmap( bitmap );
          }
        }
      }).execute();
    }

  }


  /**
   * Logs a hex dump of the start of a byte array, 16 bytes per line.
   * @param buffer Bytes to dump.
   */

  public static void debugMemory(byte buffer[]) {
    StringBuffer accum = new StringBuffer();
    int totalRead = 0;
    // The dump stops after at most 10001 bytes. totalRead ends at the count actually dumped.
    for (totalRead = 0; totalRead < buffer.length && totalRead <= 10000; totalRead++) {
      byte b = buffer[totalRead];
      accum.append(String.format("%02X ", b));
      if ((totalRead + 1) % 16 == 0 ) {
        Log.d(LOG_ID, accum.toString());
        accum.setLength(0);
      }
    }
    if (accum.length() > 0)
      Log.d(LOG_ID, accum.toString());
    Log.d(LOG_ID, Integer.toString(totalRead) + " bytes dumped");
  }


  /**
   * Delete temporary files.
   */

  public static void deleteAll(File file) {
    if ( file.isDirectory() ) {
      // listFiles() returns null when the directory cannot be read, and this loop would then
      // throw.
      for ( File f : file.listFiles() ) {
        deleteAll(f);
      }
    }
    // Children are deleted first because a directory can only be deleted once it is empty.
    file.delete();
  }


  /** Make a big dialog scaled to 90% of display size. */

  public static Dialog makeBigDialog(Activity activity, int layoutId) {
    // Takes 90% of the activity's visible frame in each direction, e.g. 1080 px wide gives a
    // dialog 972 px wide.
    return makeBigDialog(activity, layoutId, 0.90f, 0.90f);
  }

  /** Make a big dialog. */

  public static Dialog makeBigDialog(Activity activity, int layoutId, float widthRatio, float heightRatio ) {
    Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    Rect rectangle = new Rect();
    Window window = activity.getWindow();
    // The visible frame excludes the status bar. It is zero-sized if the activity's window is not
    // laid out yet.
    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

    LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(layoutId, null);

    int dialogWidth = (int) (rectangle.width() * widthRatio); 
    int dialogHeight = (int) (rectangle.height() * heightRatio);

    // Only minimum sizes are set, so content larger than the ratio can still grow the dialog.
    layout.setMinimumWidth(dialogWidth);
    layout.setMinimumHeight(dialogHeight);

    dialog.setContentView(layout);

    return dialog;
  }


  /**
   * Creates a button background: a dark gradient with rounded corners and a border.
   * @param strokeColor
   * @return
   */
  
  public static Drawable makeButtonBackground(int strokeColor) {
    float outerR[] = new float[8];
    float roundedCornerRadius = 16f;
    for (int i = 0; i < outerR.length; i++) {
      outerR[i] = roundedCornerRadius;
    } 

    // 	Rounded gradient rectangle with a border of the given color.

    GradientDrawable shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.BLACK, Color.DKGRAY, Color.DKGRAY } );
    shapeDrawable.setStroke(2, strokeColor);
    shapeDrawable.setCornerRadii(outerR);
    // Called after the shape is configured, so the returned drawable keeps its own state and does
    // not share it with other instances.
    shapeDrawable.mutate();

    return shapeDrawable;

  }
  /**
   * The format is shared and not thread-safe, so it should only be called from one thread at a
   * time. It uses the default locale and time zone.
   */
  public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
  @SuppressLint("SimpleDateFormat")
  public static String todaysDate() {

    return SIMPLE_DATE_FORMAT.format(new Date());
  }
  public boolean hasNetworkConnection(Context context) {

    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;
    ConnectivityManager connection = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] netInfo = connection.getAllNetworkInfo();

    for (NetworkInfo ni : netInfo) {
      // A network counts only if its type name is WIFI or MOBILE, compared without regard to case.
      // Any other type is ignored.
      if (ni.getTypeName().equalsIgnoreCase("WIFI"))
        if (ni.isConnected())
          haveConnectedWifi = true;
      if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
        if (ni.isConnected())
          haveConnectedMobile = true;
    }

    return haveConnectedWifi || haveConnectedMobile;
  }

  



}
