/*
 * Shows a list of strings in a dialog and reports the tapped row's index to a DialogResultListener
 * after closing. Choices given to the constructor are bound to the list in onCreate, once the
 * layout exists. setChoices looks up the list view in that layout, so it only works after onCreate
 * has run.
 */
package com.selretro.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class ItemPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

	private String title = "";
	private List<String> choices;
	private DialogResultListener resultListener = null;
	
	
	
	/**
	 * Dialog that lets the user pick one item from a list of choices.
	 * @param context
	 */
	public ItemPickerDialog(Context context) {
		super(context);
	}

	public ItemPickerDialog(Context context, String title,List<String> choices, DialogResultListener resultListener) {
		this(context);
		this.title = title;  
		this.choices = choices;
		this.resultListener = resultListener;
		// A null title drops the window title; requestWindowFeature has to run here, before
		// onCreate sets the content view.
		if (title == null) requestWindowFeature(Window.FEATURE_NO_TITLE); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (title != null) setTitle(title);
		setContentView(R.layout.item_picker_dialog);

		if (choices != null)  setDisplayedInfo (title, choices);
	}
	
	public void setDisplayedInfo (String title, List<String> choices) {
		this.title = title;
		setChoices (choices);
	}
	
	public void setChoices (List<String> choices) {
		this.choices = choices;

		ListView list = (ListView)findViewById(R.id.itemPickerList);
		ArrayAdapter<String> adapter =
        	new ArrayAdapter<String>(getContext(), R.layout.item_picker_row, choices);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked,
			int position, long id) {
        // Dismisses first, then hands the listener the position (0 for the first row).
        dismiss();
        if (resultListener != null) resultListener.onDialogItemSelected(position);
	}
	
}
