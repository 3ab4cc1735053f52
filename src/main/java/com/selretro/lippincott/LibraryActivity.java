/*
 * Lists library items split into installed and available groups, and lets the user pick the
 * current one. The list is read from DbClient and sorted. refreshLibraryItemsAsynchronously fills
 * that database from LibraryItem.getAvailablePacks and sets the libLoaded flag, which onCreate
 * checks before showing anything. Tapping an available item asks DownloadIntentService to install
 * it. Tapping an installed item saves it as curLibItem and closes the activity. While the activity
 * is resumed, a receiver rebuilds the list, or closes the activity, on DOWNLOAD_COMPLETE_MSG.
 */
package com.selretro.lippincott;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LibraryActivity extends BaseListActivity implements OnClickListener {
	/**
	 * Context-menu item ids, which onContextItemSelected dispatches on.
	 */
	private static final int SELECT_ID = Menu.FIRST;
	private static final int UNINSTALL_ID = Menu.FIRST+1;
	
	private final static int rowLayoutId=R.layout.library_item_row;

	/**
	 * Static, so these flags are shared by all instances. created becomes true on the first
	 * onCreate and is not reset here. busyLoading stops a second background refresh from starting
	 * while one runs.
	 */
	private static boolean created=false;
	private static boolean busyLoading=false;

	private List<LibraryItem> libraryItems;
	private String curLibItem=null;
	private boolean useIcons=false;

	public static boolean hasBeenCreated(){
		return created;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created=true;
		this.setContentView(R.layout.library);
		
		// Initialize theme preferences 
		useIcons=this.getResources().getBoolean(R.bool.useMaterialIcons);
		
		
		this.setTitle(R.string.libraryList);
		// Without a loaded library, a background refresh is started and the activity closes at
		// once.
		if(!Data.readBoolean("libLoaded", false)){
			Toast.makeText(this, "Library not yet available.  Check network connection.", Toast.LENGTH_LONG).show();
			refreshLibraryItemsAsynchronously(getApplicationContext());
			this.finish();
		}else{

			setupList();
			// For an empty list, a dialog appears whose only button closes the activity.
			if(libraryItems.size()==0){
				showNoNetworkNoDownloads();
			}else if(areAllItemsDownloaded(libraryItems)){
				// The all-installed message appears at most once per day: the formatted date is
				// stored in moreToCodeDisplayed and compared as a string. If the save fails, the
				// message can appear again the same day.
				String today=AndroidUtils.SIMPLE_DATE_FORMAT.format(new Date());
				String lastDisplayed=Data.readVar("moreToCodeDisplayed");
				if(!today.equals(lastDisplayed)){
					Log.d(Data.APP_ID,"lastDisplayed="+lastDisplayed+".  today="+today+".");
					showEverythingInstalledMessage();
					
					try {
						Data.saveVar("moreToCodeDisplayed",today);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
			this.findViewById(R.id.aboutLibraryButton).setOnClickListener(this);
			this.registerForContextMenu(this.getListView());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		Log.d(Data.APP_ID,"onCreateContextMenu view="+v+" menuInfo="+menuInfo);
		
		// Only installed items get menu entries; for an available item nothing is added.
		if(menuInfo instanceof AdapterContextMenuInfo){
			AdapterContextMenuInfo acMenuInfo=(AdapterContextMenuInfo) menuInfo;
			Log.d(Data.APP_ID,"   id="+acMenuInfo.id+" position="+acMenuInfo.position+" view="+acMenuInfo.targetView);
			LibraryItem selectedItem=libraryItems.get(acMenuInfo.position);
			
			if(selectedItem.isDownloaded()){
				
				menu.setHeaderTitle("Select action");
				
				menu.add(0, SELECT_ID, 0, R.string.select);
				menu.add(0, UNINSTALL_ID, 0, R.string.uninstall);
			}
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info=(AdapterContextMenuInfo) item.getMenuInfo();
		boolean success=true;
		switch(item.getItemId()){
		case SELECT_ID:
			selectListItem(info.position);
			break;
		case UNINSTALL_ID:
			// After uninstalling, setupList rebuilds from the database so the row moves to the
			// available group.
			LibraryItem libItem = libraryItems.get(info.position);
			DownloadIntentService.uninstallDownload(this, libItem);
			setupList();
			break;
		default:
			success= super.onContextItemSelected(item);
		}
			
		return success;
	}

	/**
	 * Rebuilds from the database on every call, sorted by LibraryItem's natural order.
	 * initializeRow shows a group header at each row whose downloaded state differs from the row
	 * above, so the sort order decides how many headers appear.
	 */
	private void setupList() {
		curLibItem = Data.readVar("curLibItem");
		libraryItems=DbClient.fetchAllLibraryItems(this);
		Collections.sort(libraryItems);
		Log.d("premCatBr","setupList() libraryItems.size=" + libraryItems.size());
		ArrayAdapter<LibraryItem> newAdapter=new ArrayAdapter<LibraryItem>(this, rowLayoutId, 0, libraryItems){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				Log.d("getView","getView position="+position);
				// Recycled rows are reused as they are; initializeRow resets the header visibility
				// and the selection state, so values left over from another position are
				// overwritten.
				if(convertView==null){
					LayoutInflater layoutInflater=(LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView=layoutInflater.inflate(rowLayoutId, null);
				}
				initializeRow(convertView, position);
				return convertView;
			}
		};
		this.setListAdapter(newAdapter);
	}

	private void initializeRow(View parent, int position){
		LibraryItem libItem=libraryItems.get(position);

		View libItemView = parent.findViewById(R.id.libItem);

		// Highlights the row whose tag matches curLibItem as captured by setupList or setSelected.
		libItemView.setSelected(libItem.getTag().equals(curLibItem));

		TextView title=(TextView)parent.findViewById(R.id.title);
		title.setText(libItem.getDisplayName());
		
		TextView groupTitle=(TextView)parent.findViewById(R.id.groupTitle);
		// For example, rows downloaded, downloaded, available show an installed header at row 0
		// and an available header at row 2.
		if(position==0 || libraryItems.get(position-1).isDownloaded() != libItem.isDownloaded()){
			groupTitle.setText(libItem.isDownloaded()? R.string.installedGroupTitle : R.string.availableTopicsTitle);
			groupTitle.setVisibility(View.VISIBLE);
		}else{
			groupTitle.setVisibility(View.GONE);
		}

		if (useIcons) {
			ImageView imageView = (ImageView) parent.findViewById(R.id.libItemIcon);
			if (imageView != null) {
				AndroidUtils.loadImage(libItem.getIconURL(), imageView);
			}
		}
	}

	/**
	 * The in-memory tag is updated even when the save fails, so the list shows the new choice for
	 * this session only.
	 */
	private void setSelected(String newSelectedTag){
		try {
			Data.saveVar("curLibItem",newSelectedTag);
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		curLibItem = newSelectedTag;
	}

	public static void refreshLibraryItemsAsynchronously(final Context context){
		if(busyLoading){
			Log.d(Data.APP_ID,"LibraryActivity.refreshLibraryItemsAsynchronously already running in background");
		}else{
			Log.d(Data.APP_ID,"refreshLibraryItemsAsynchronously");
			// The refresh runs on a background thread; onProgressUpdate only logs.
			new AsyncTask<Void,String,Void>(){
	
				@Override
				protected Void doInBackground(Void... arg0) {
					busyLoading=true;
					refreshLibraryItems(context);
					busyLoading=false;
					return null;
				}
				@Override
				protected void onProgressUpdate(String... arg){
					Log.d(Data.APP_ID,"preloadItems.onProgressUpdate"+arg[0]);
				}
			}.execute();
		}
	}

	private static void refreshLibraryItems(Context context){
		Log.d(Data.APP_ID,"refreshLibraryItems starting");

		List<LibraryItem> libraryItems = LibraryItem.getAvailablePacks();

		// New tags are added and their icons requested early. Known tags are rewritten only when
		// productInfoEqual reports a difference. Database items absent from this list are left
		// untouched.
		for(LibraryItem libItem : libraryItems){
			Log.d(Data.APP_ID,"libItem from web list ====>>>> "+libItem);
			
			LibraryItem dbLibItem=DbClient.fetchLibraryItem(context, libItem.getTag());
			if(dbLibItem==null){
				DbClient.addLibraryItemDefinition(context, libItem);
				//preload icon into memory in case it is needed
				AndroidUtils.loadImage(libItem.getIconURL(), null);
			}else if(!libItem.productInfoEqual(dbLibItem)){
				DbClient.updateLibraryItemDefinition(context, libItem);
			}
		}

		// The flag and the broadcast happen only for a non-empty list, so an empty fetch leaves
		// libLoaded as it was.
		if(libraryItems.size()>0){
			try {
				Data.saveBoolean("libLoaded", true);
				context.sendBroadcast(new Intent(DownloadIntentService.LIBRARY_LOADED_MSG));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(Data.APP_ID,"refreshLibraryItems complete");
	}

	/**
	 * Returns true for an empty list, but onCreate checks the empty case first.
	 */
	private static boolean areAllItemsDownloaded(List<LibraryItem> libraryItems){
		for(LibraryItem libItem : libraryItems){
			if(!libItem.isDownloaded()){
				return false;
			}
		}
		return true;
	}
	private void showNoNetworkNoDownloads(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.networkUnavailable)
		.setMessage(R.string.noNetworkNoDownloads)
		.setPositiveButton(R.string.tryAgain, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();
	}

	private void showAboutLibraryMessage(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.aboutTheLibrary)
		.setMessage(R.string.aboutLibraryText)
		.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();

	}

	private void showEverythingInstalledMessage(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.moreToComeTitle)
		.setMessage(R.string.moreToComeMessage)
		.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}

	private void showUpgradeRequiredMessage(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.sorry)
		.setMessage(R.string.upgradeRequiredMsg)
		.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}
	@Override
	public void onClick(View clickedView) {
		int clickedId=clickedView.getId();
		if(clickedId==R.id.aboutLibraryButton){
			showAboutLibraryMessage();
		}
	}
	
	private void selectListItem(int position){
		LibraryItem selectedItem=libraryItems.get(position);
		// The version check comes first, so an item needing a newer app is neither downloaded nor
		// selected, even if installed. The download request returns at once, and the list changes
		// only when the completion broadcast arrives.
		if(selectedItem.getMinAppVersion()>AppData.getAppVersion()){
			showUpgradeRequiredMessage();
		}else if(!selectedItem.isDownloaded()){
			DownloadIntentService.requestPremiumDownload(this, selectedItem.getTag(), false);
		}else{
			setSelected(selectedItem.getTag());
			this.finish();
		}		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		selectListItem(position);
	}
	private DataUpdateReceiver dataUpdateReceiver=null;
	@Override
	protected void onResume(){
		// One receiver is created and reused. It is registered here and unregistered in onPause,
		// so it listens only while the activity is resumed.
		if(dataUpdateReceiver==null){
			dataUpdateReceiver=new DataUpdateReceiver();
		}
        IntentFilter intentFilter =new IntentFilter(DownloadIntentService.DOWNLOAD_COMPLETE_MSG);
        this.registerReceiver(dataUpdateReceiver, intentFilter);
		super.onResume();
	}
	@Override
	protected void onPause(){
		if(dataUpdateReceiver!=null){
			this.unregisterReceiver(dataUpdateReceiver);
		}
		super.onPause();
	}

	private class DataUpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(Data.APP_ID,"DataUpdateReceiver received3 "+intent + " action="+intent.getAction());

			if(intent.getAction().equals(DownloadIntentService.DOWNLOAD_COMPLETE_MSG)){
				// with only one item in the library there is nothing left to choose, so close the list
				if(libraryItems!=null && libraryItems.size()==1){
					finish();
				}else{
					// Otherwise the list is reloaded so the newly installed item moves into the
					// installed group.
					setupList();
				}
			}
		}
	}
}
