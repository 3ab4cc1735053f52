/*
 * Downloads and installs a library item in the background. requestPremiumDownload packs an item
 * tag and a delete flag into an Intent, and onHandleIntent reads them back on the service's worker
 * thread and calls downloadLibraryItem. That step looks up the item through DbClient, copies its
 * zip from the app's assets to a temp file while reporting progress, unzips it and marks the item
 * downloaded. Progress, completion and failure reach the rest of the app as broadcasts of the
 * action strings declared here. Progress counts are also saved through Data and shown in a
 * status-bar notification, which is cancelled when the work ends.
 */
package com.selretro.lippincott;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.selretro.utils.ProgressUpdater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.lingala.zip4j.exception.ZipException;

import org.xmlpull.v1.XmlPullParserException;

public class DownloadIntentService extends IntentService implements ProgressUpdater {

	/**
	 * Broadcast actions; receivers such as LibraryActivity's must filter on these exact strings.
	 */
	public final static String DOWNLOAD_PROGRESS_MSG="com.selretro.mghapexamprep.DOWNLOAD_PROGRESS";
	public final static String  LIBRARY_LOADED_MSG ="com.selretro.mghapexamprep.LIBRARY_LOADED";
	public final static String DOWNLOAD_COMPLETE_MSG="com.selretro.mghapexamprep.DOWNLOAD_COMPLETE";
	public final static String DOWNLOAD_FAILED_MSG="com.selretro.mghapexamprep.DOWNLOAD_FAILED";
	
	/**
	 * Value of the source extra that selects the download path in onHandleIntent; any other value
	 * only shows a toast.
	 */
	public final static int PREMIUM_CONTENT=1;

	/**
	 * Extra keys written by requestPremiumDownload and read back by onHandleIntent.
	 */
	private final static String PARAM_SOURCE="source";
	private final static String PARAM_ITEM="item";
	private final static String PARAM_DELETE_EXISTING="deleteExisting";

	public DownloadIntentService() {
		super("DownloadIntentService");
		// With redelivery off, the system does not restart an intent whose process was killed
		// mid-download.
		this.setIntentRedelivery(false);
	}

	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override 
	protected void onHandleIntent(Intent intent) {
		try{
			// Defaults to -1 when the extra is missing, which falls through to the default branch.
			int source=intent.getIntExtra(PARAM_SOURCE, -1);
			String setId=intent.getStringExtra(PARAM_ITEM);
			Log.d(Data.APP_ID,"**********>>>  onHandleIntent for source " + source +" setId="+setId);
			switch(source){
			case PREMIUM_CONTENT:
				boolean deleteExisting=intent.getBooleanExtra(PARAM_DELETE_EXISTING,false);
				// This inner catch shows a toast naming the failed item before the failure
				// broadcast; the outer catch handles anything thrown before this point, such as
				// while reading extras.
				try{
					downloadLibraryItem(getApplicationContext(),setId,deleteExisting);//does work in response to request
				}catch(Exception e){
					Log.d(Data.APP_ID,"!!!!!!!!!!!!!!!!!!!downloadLibraryItem failed!!!!!!!!!!!!!!!!!!!!!!");
					e.printStackTrace();
					showToast("Download of "+setId+" failed.  "+e.getMessage());
					failDownload(e);
				}
				break;
			default:
				showToast("Unknown source " + source);
			}
		}catch(Exception e){
			failDownload(e);
		}
	}

	private void showToast(final String message){
		Log.d(Data.APP_ID,"showToast for " + message);
		// onHandleIntent runs off the main thread, so the toast is posted to a Handler on the main
		// looper instead of being shown directly.
		Handler h = new Handler(getApplicationContext().getMainLooper());
		h.post(new Runnable(){
			@Override
			public void run(){
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});

	}
	/**
	 * Callers use this to start work; IntentService handles queued requests one after another on
	 * its worker thread.
	 */
	public static void requestPremiumDownload(Context context, String tag, boolean deleteExisting){
		Log.d(Data.APP_ID, " **********************************************************************************");
		Log.d(Data.APP_ID, " ***************    requestPremiumDownload for "+tag+"    *********************");
		Log.d(Data.APP_ID, " **********************************************************************************");

		Intent intent=new Intent(context, DownloadIntentService.class);
		intent.putExtra(PARAM_SOURCE, PREMIUM_CONTENT);
		intent.putExtra(PARAM_ITEM, tag);
		intent.putExtra(PARAM_DELETE_EXISTING, deleteExisting);
		context.startService(intent);
	}

	/**
	 * Reports on two channels. The progress update with max 0 skips the percentage and the
	 * progress broadcast and only refreshes the notification. DOWNLOAD_FAILED_MSG is then
	 * broadcast.
	 */
	private void failDownload(Throwable e){
		e.printStackTrace();
		updateProgressMessage("Error downloading set. " + e.toString(), 0, 0);
		Log.d(Data.APP_ID,"broadcasting DOWNLOAD_FAILED_MSG  <<<<< - - - - - - - - - - - -------------------------------");
		this.sendBroadcast(new Intent(DOWNLOAD_FAILED_MSG));
	}
	
	private void downloadLibraryItem(Context context, String tag, boolean deleteExisting)
			throws IOException, XmlPullParserException, ZipException {
		Log.d(Data.APP_ID,"DownloadIntentService.downloadPremiumPack tag="+tag);
		// The finally cancels the notification whether or not the import throws;
		// DOWNLOAD_COMPLETE_MSG is sent only when importLibraryItem returns normally.
		try {
			LibraryItem libItem = DbClient.fetchLibraryItem(getApplicationContext(), tag);
			importLibraryItem(context, libItem);
			//make an indication somewhere that download was successful
			this.sendBroadcast(new Intent(DOWNLOAD_COMPLETE_MSG));
		} finally {
			clearProgressMessage();
		}

	}

	private void importLibraryItem(Context context, LibraryItem libItem) throws IOException,XmlPullParserException,ZipException{
		Log.d(Data.APP_ID,"- - - - - - - - - > > > > > >     importLibraryItem "+libItem);
		URL premiumPackSource = libItem.getMaterialsURL();
		String zipFile = AndroidUtils.getTempFilename(libItem.getTag()+".zip");
		Log.d("import","url="+premiumPackSource+" password=14"+" to "+zipFile + " protocol="+premiumPackSource.getProtocol());
		
		// Only the URL's path is used, with its first character (the leading slash) dropped so it
		// names an asset; for example, path "/pack.zip" opens asset "pack.zip".
		String source=premiumPackSource.getFile().substring(1);
		Log.d(Data.APP_ID,"starting to copy "+source+" to "+zipFile);		
		InputStream zipSource=context.getAssets().open(source);

		// Expected asset size from a resource, which copyStream uses as the total for its progress
		// percentages.
		int assetSize=context.getResources().getInteger(R.integer.zipAssetSize);

		// This service is passed in as the ProgressUpdater, so copy progress comes back through
		// updateProgressMessage.
		AndroidUtils.copyStream(zipSource, zipFile, this, "Installing "+libItem.getDisplayName(),assetSize);
		Log.d(Data.APP_ID,"finished copyStream for "+source+" to "+zipFile);		
		// Max 0 keeps the message on the notification, without a percentage or progress broadcast,
		// while the unzip runs.
		updateProgressMessage("Installing "+libItem.getDisplayName(), 0, 0);
		
		AndroidUtils.unzip(zipFile, libItem.getPassword(), AndroidUtils.getTempFilename("/"), this);
		new File(zipFile).delete();
		// The database marks the item downloaded only after unzip has returned without throwing.
		DbClient.markDownloaded(context, libItem);
		// The first installed item becomes the current item when none is set; later installs leave
		// an existing choice alone.
		String curLibItem=Data.readVar("curLibItem");
		if(curLibItem==null){
			Data.saveVar("curLibItem",libItem.getTag());
		}
	}
	@Override
	public void updateProgressMessage(String msg, int max, int current) {
		// Only the ampersand entity is unescaped. A max of 0 skips the percentage, the saves and
		// the broadcast, which also avoids dividing by zero. Multiplying before dividing keeps
		// integer precision: current 50 and max 200 give 50*100/200 = 25, so "  25%" is appended.
		// A failed save is only logged, and the broadcast still goes out.
		String s=msg.replace("&amp;", "&");

		if(max!=0){
			s = s + "  "+ current*100/(max) +"%";
			try {
				Data.saveInt("progressMax",max);
				Data.saveInt("progressCurrent",current);
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.sendBroadcast(new Intent(DOWNLOAD_PROGRESS_MSG));
		}
		// The notification is posted only when Application.hasLibrary() returns true.
		if(Application.hasLibrary()){
			updateStatusBar(s,max,current);
		}
	}
	
	private void updateStatusBar(String msg, int max, int current){
		Log.d(Data.APP_ID,"updateProgressMessage: "+msg+"  current="+current+" max="+max);
		NotificationManager notificationManager = 
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// A fresh notification is built on each call. Tapping it launches the main activity named
		// below.
		Notification statusBarNotification = new Notification();
		statusBarNotification.when = System.currentTimeMillis();

		statusBarNotification.icon = R.drawable.animated_download_status_icon;
		statusBarNotification.tickerText = msg;

		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.setClassName("com.selretro.gflashplus", "com.selretro.gflashplus.MainActivity");

		PendingIntent pendingAppIntent = PendingIntent.getActivity(getApplicationContext(), 
				0, appIntent, 
				0);        

		statusBarNotification.setLatestEventInfo(getApplicationContext(), 
				"Downloading data",
				msg, 
				pendingAppIntent);

		// The id is shared with clearProgressMessage, so each update replaces the previous
		// notification.
		notificationManager.notify(Application.DOWNLOADING_NOTIFICATION, statusBarNotification); 
	}

	/**
	 * Cancels by the same id that updateStatusBar posts under.
	 */
	private void clearProgressMessage(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    notificationManager.cancel(Application.DOWNLOADING_NOTIFICATION);
	}

	/**
	 * Reverses an install on the caller's thread, not through the service. It deletes the item's
	 * materials directory under the temp root and returns the item to available in the database.
	 * It clears curLibItem only when that setting points at this item.
	 */
	public static void uninstallDownload(Context context, LibraryItem libItem){
		String directoryName=AndroidUtils.getTempFilename("/materials."+libItem.getTag());
		File directory=new File(directoryName);
		AndroidUtils.deleteAll(directory);
		DbClient.markAvailable(context, libItem);
		String curLibItem=Data.readVar("curLibItem");
		if(libItem.getTag().equals(curLibItem)){
			Data.deleteVar("curLibItem");
		}
	}
}
