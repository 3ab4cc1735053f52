/*
 * Lets the user choose which topics a quiz draws from, showing each topic's answered-question
 * progress and a Buy More button when the content is not purchased. Every resume runs init, which
 * loads the current library item, purchase state, topics and saved selection, then setupList
 * rebuilds the adapter. Row clicks toggle ids in selectedTopics, which saveState writes back
 * sorted under a key made from the library item tag. A flagged-cards pseudo-topic is listed first
 * only while flagged cards exist and is kept exclusive of real topics. Subclasses supply
 * startPurchaseRequest.
 */
package com.selretro.lippincott;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class TopicPickerActivity extends BaseActivity 
		implements AdapterView.OnItemClickListener, View.OnClickListener {
    
    private ListView listView = null;
    
    /**
     * Passed to the Data card-count calls, so card totals and progress depend on it; refreshed in
     * init and refreshUiOnIapChange.
     */
    private boolean purchased;
    
	private Map<Integer,Topic> topics;
	
	/**
	 * Chosen topic ids, possibly including the flagged-cards id; this list is what gets persisted.
	 */
	private ArrayList<Integer> selectedTopics;
	
	/**
	 * Sorted list backing the adapter; row positions index into it, with the flagged pseudo-topic
	 * at index 0 when present.
	 */
	private List<Topic> topicList;
	
	private ArrayAdapter<Topic> arrayAdapter = null;
	
	/**
	 * Storage key for the selection: library item tag followed by "selectedTopics".
	 */
	private String saveToVar;
	
	private String curLibItemTag;
	
	/**
	 * Set in setupList and used as the progress maximum for the flagged row.
	 */
	private int flaggedCardCount;

	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d(Data.APP_ID, "TopicPickerActivity.onCreate");
        
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.topic_list);
        
    }
    
	protected void onResume() {
		Log.d(Data.APP_ID, "TopicPickerActivitiy.onResume");
		super.onResume();
		
		// Running init on every resume, not just in onCreate, picks up a library item or purchase
		// state changed on another screen.
		init();
		
		// show "Buy More" button if we haven't purchased, and there is
		// either no backdoor or the backdoor has been clicked
		View buyMoreButton = findViewById(R.id.buyMoreButton);
		if (purchased || (Application.hasBackdoor(this) && !Application.backdoorClicked)) {
			buyMoreButton.setVisibility(View.GONE);
		} else {
			// show the buy more button
			buyMoreButton.setOnClickListener(this);

			// When this resource flag is set, the button is tinted with the first color of the
			// current library item's materials.
			if (getResources().getBoolean(R.bool.useMaterialColors)) {
				Materials mat = Materials.getInstance(curLibItemTag);

				Drawable dr1 = AndroidUtils.makeButtonBackground(mat.getColor1());

				buyMoreButton.setBackgroundDrawable(dr1);		
			}
		}
		
		// Must follow init, since it needs topics, curLibItemTag and selectedTopics set there.
		setupList();
	}
	
	private void init() {
		try {
			curLibItemTag = Data.readVar("curLibItem");
			purchased = DbClient.isPurchased(this, Application.getSkuBase() + curLibItemTag);
			Log.d(Data.APP_ID, "in TopicPickerActivity.init   purchased = " + purchased);
		
			topics = Data.getTopics(this);
	    	Data.loadQuestionCache(this, curLibItemTag, purchased);

	    	Log.d(Data.APP_ID, "in init topics=" + topics);
			
			saveToVar = curLibItemTag + "selectedTopics";
			
			selectedTopics = Data.readIntList(saveToVar);
			// An empty saved list is treated as first use: every topic is selected and saved, so
			// an empty selection comes back as all topics on the next resume.
			if (selectedTopics.size() == 0) {
				selectedTopics = allTopicIds();
				saveState();
			}
	    	
	    	findViewById(R.id.selectAllButton).setOnClickListener(this);
	    	findViewById(R.id.quizButton).setOnClickListener(this);
	    	findViewById(R.id.helpButton).setOnClickListener(this);

	    	listView = (ListView) findViewById(R.id.topic_list);
	    	listView.setOnItemClickListener(this);
	    	
	    	updateButtons();	
	    	
		} catch (Exception e) {
			// Errors are only printed; topics may stay null, in which case setupList skips
			// building the list.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Should refresh the UI to reflect change of IAP purchase status.
	 */
	protected void refreshUiOnIapChange() {
		// refresh the IAP state
		purchased = DbClient.isPurchased(this, Application.getSkuBase() + curLibItemTag);
		// if we're now purchased, get rid of the 'Buy More' button
		View buyMoreButton = findViewById(R.id.buyMoreButton);
		buyMoreButton.setVisibility(purchased ? View.GONE : View.VISIBLE);
		// update the list
		setupList();
	}

    
    protected void setupList() {
    	
		Log.d(Data.APP_ID, "in setupList topics=" + topics);
		
    	if (topics != null) {
    		// A fresh copy sorted by Topic's natural order each time, so inserting the
    		// pseudo-topic never touches the topics map.
    		topicList = new ArrayList<Topic>(topics.values());
    		Collections.sort(topicList);
    		
    		
    		// get flagged cards
    		try {
    			ArrayList<Integer> flaggedCards = Data.readIntList(curLibItemTag + "flaggedCards");
    			flaggedCardCount = flaggedCards.size();
    		} catch (Exception ioe) {
    			// A read failure is treated as having no flagged cards.
    			flaggedCardCount = 0;
    		}

    		Log.d(Data.APP_ID, " flaggedCardCount=" + flaggedCardCount);

    		// create a topic from flagged cards     		
    		if (flaggedCardCount > 0) {
    			// Inserted after sorting so the pseudo-topic always sits at position 0.
    			topicList.add(0, new Topic(Topic.FLAGGED_CARDS_TOPIC_ID, getResources().getString(R.string.flaggedTopicName)));
    		} else {
    			// With no flagged cards the pseudo-topic id is dropped from the selection and
    			// saved; passing an Integer makes remove match by value, not by index.
    			selectedTopics.remove(Integer.valueOf(Topic.FLAGGED_CARDS_TOPIC_ID));
    			saveState();
    			updateButtons();
    		}
    		
    		// getView is overridden, so the 0 text-field id is never used; existing rows are
    		// reused and initializeRow fills each one.
    		arrayAdapter = new ArrayAdapter<Topic>(this, R.layout.topic_row, 0, topicList) {
    			
    			public View getView(int position, View convertView, ViewGroup parent) {
	  	 			View row = convertView;
	        
	  	 			if (row == null) {
	  	 				LayoutInflater inflater = 
	  	 						(LayoutInflater) TopicPickerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  	 				row = inflater.inflate(R.layout.topic_row, null);
	  	 			}
	  	 			
	  	 			initializeRow(row, position);
				
	  	 			return row;
  	 			}
    			
    		};
    		listView.setAdapter(arrayAdapter);
    	}
    	
    }
    
    /**
     * Creates a list of all the topic ids.
     * @return a list of Integers for the valid topic ids.
     */
    private ArrayList<Integer> allTopicIds() {
    	return new ArrayList<Integer>(topics.keySet());
    }
        	   	 
    public void initializeRow(View row, int position) {
    	Log.d(Data.APP_ID, " initRow pos=" + position + " topicList=" + topicList);
    	Log.d(Data.APP_ID, "         pos=" + position + " topicList.size=" + topicList.size());

    	Topic topic = topicList.get(position);

    	TextView text = (TextView) row.findViewById(R.id.topic);
    	text.setText(topicList.get(position).getName());

    	// The flagged row always shows a flag, red when selected and black otherwise; real topics
    	// show the check only when selected, and INVISIBLE keeps its space so names stay aligned.
    	ImageView image = (ImageView) row.findViewById(R.id.check);
    	boolean checked = selectedTopics.contains(topic.getId());
    	
    	// set up the check or flag image
    	if (topic.getId() == Topic.FLAGGED_CARDS_TOPIC_ID) {
    		// present our version of the flag icon
    		image.setImageResource(checked ? R.drawable.redflag : R.drawable.blackflag);
    		image.setVisibility(View.VISIBLE);
    	} else {
    		// show a check mark
    		image.setImageResource(R.drawable.check_small);
    		image.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    	}
    	
    	// draw the progress bar
        ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
        TextView progressText = (TextView) row.findViewById(R.id.progressText);
        int max;
        int progress;
    	// is this our pseudo topic - flagged cards?
    	if (topic.getId() == Topic.FLAGGED_CARDS_TOPIC_ID) {
    		progressBar.setVisibility(View.GONE);
    		max = flaggedCardCount;
    		// get flagged card ids
    		ArrayList<Integer> flaggedCards = Data.readIntList(curLibItemTag + "flaggedCards");
    		// Progress for the flagged row counts answered questions among the flagged ids,
    		// re-read from storage.
    		progress = Data.getNumQuestionsAnswered(this, flaggedCards);
    	} else {
	    	max = Data.getNumCardsInTopic(this, topic.getId(), purchased);
	    	progress = Data.getNumQuestionsAnswered(this, topic.getId(), purchased);
    	}
       	progressBar.setMax(max);
       	progressBar.setProgress(progress);
       	progressBar.setVisibility(View.VISIBLE);
       	     
    	// For example "3 of 12 Questions Answered".
    	progressText.setText(progress + " of " + max + " Questions Answered");

    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Topic topic = topicList.get(position);
		
		Integer topicId = topic.getId();
		
		boolean wasChecked = selectedTopics.contains(topicId);
		
		boolean doRedraw = false;
		
		if (wasChecked) {
			// topicId is an Integer, so this removes by value rather than treating it as a list
			// index.
			selectedTopics.remove(topicId);
		} else {
			
			// handle the flagged cards topic 
			if (topicId == Topic.FLAGGED_CARDS_TOPIC_ID) {
				// make the flagged cards topic exclusive
				if (selectedTopics.size() > 0) {
					// Choosing flagged cards clears every other selection, so other rows' checks
					// change and the whole list must be redrawn.
					selectedTopics.clear();
					doRedraw = true;
				}
			} else {
				// remove the flagged cards topic if add another topic
				Integer flaggedCardsTopicId = Topic.FLAGGED_CARDS_TOPIC_ID;
				// Adding a real topic drops the flagged pseudo-topic, again forcing a full redraw.
				if (selectedTopics.contains(flaggedCardsTopicId)) {
					selectedTopics.remove(flaggedCardsTopicId);
					doRedraw = true;
				}
			}
			
			// add the new topic we just clicked
			selectedTopics.add(topicId);
		}
		
		Log.d(Data.APP_ID, " onItemClick for " + topic.getName() + " id=" + topic.getId() +
				" was checked=" + wasChecked + " selectedTopics now " + selectedTopics);
		
		// Buttons and storage are updated on every click, so the quiz always starts from the saved
		// selection.
		updateButtons();
		
		saveState();
		
		// A full rebuild only when other rows changed; otherwise just the clicked row is refilled
		// in place.
		if (doRedraw) {
			setupList();
		} else {
			initializeRow(view, position);
		}
		
	}
	
	private void saveState() {
		try {
	    	// Sorted in place, so the saved order is ascending regardless of click order.
	    	Collections.sort(selectedTopics);
			Data.saveIntList(saveToVar, selectedTopics);
		} catch (IOException ioe) {
			// On a write failure the user sees a toast and the in-memory selection is kept.
			Toast.makeText(this, "Error: " + ioe.getMessage(), Toast.LENGTH_LONG).show();
			ioe.printStackTrace();
		}
	}

	private boolean isAllTopicsSelected() {
		Log.d(Data.APP_ID, "selectedTopics.size=" + selectedTopics.size() + "  topics.length=" + topics.size());
		// Compares counts only, not which ids are present.
		return (selectedTopics.size() == topics.size());
	}
	
	private boolean isNothingSelected() {
		// Returns false at the first selected id that is the flagged topic or has cards under the
		// current purchase state; an empty selection returns true and disables the quiz button.
		for (Integer topicId : selectedTopics) {
			// the flagged topic always counts!
			if (topicId == Topic.FLAGGED_CARDS_TOPIC_ID || Data.getNumCardsInTopic(this, topicId, purchased) > 0)
				return false;
		}
		// nothing worth quizzing on
		return true;
	}

	private void updateButtons() {
		Button selectAllButton = (Button) findViewById(R.id.selectAllButton);
		String buttonLabel = isAllTopicsSelected() ? "Deselect All" : "Select All";
		selectAllButton.setText(buttonLabel);
		
		// disable the quiz button if no topics are selected
		findViewById(R.id.quizButton).setEnabled(!isNothingSelected());
	}
	
	private void selectDeselectAll() {
		// When everything is selected this clears; otherwise the selection is replaced by every
		// real topic id, dropping the flagged pseudo-topic.
		if (isAllTopicsSelected()) {
			selectedTopics.clear();
		} else {
			selectedTopics.clear();
			for (Integer topicId : topics.keySet()) {
				selectedTopics.add(topicId);
			}
		}
		
		saveState();
		updateButtons();

		// Rows redraw from the same topicList; notifying is enough because only selection state
		// changed.
		arrayAdapter.notifyDataSetChanged();
	}

	public void onClick(View view) {
		int id = view.getId();
		switch(id) {
		case R.id.selectAllButton:
			selectDeselectAll();
			break;
		case R.id.quizButton:
			StudyActivity.startStudyActivity(this);
			break;
		case R.id.helpButton:
			showHelp("get_started_help.html");
			break;
		case R.id.buyMoreButton:
			// The SKU is built the same way as in the purchase check: SKU base plus library item
			// tag.
			startPurchaseRequest(Application.getSkuBase() + curLibItemTag);
			break;
		}
	}
	
	/**
	 * Starts the purchase of the given sku.
	 * @param sku
	 */
	abstract protected void startPurchaseRequest(String sku);

}
