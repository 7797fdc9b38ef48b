/*
 * Shows a searchable list of owners and passes the one the user taps to the host activity.
 * getInstance stores a JSON array string in the fragment arguments, and onCreateView parses it
 * with Gson into a list of field maps. It then builds a header, a search field and a row
 * container. Each keystroke runs filter, which narrows displayed by the "name" field, and
 * buildList redraws the rows. A tap sends that row's map to RegisterActivity.setOwnerResult.
 */
package com.brilavik.client.start;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.brilavik.client.CellFactory;
import com.brilavik.client.R;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;

public class OwnerPickerList extends Fragment
{
	private LayoutInflater inflater;
	private CellFactory cellFactory;
	
	private EditText searchField;
	private TableLayout table;
	private LinearLayout subTable;
	/**
	 * Each element holds the fields of one JSON object. Rows and filtering use only its "name"
	 * entry.
	 */
	private List<LinkedTreeMap<String,String>> owners;
	/**
	 * Owners currently shown; filter replaces it and buildList draws from it.
	 */
	private List<LinkedTreeMap<String,String>> displayed;
	
	public OwnerPickerList()
	{
		
	}
	
	/**
	 * onCreateView reads getArguments() without a null check, so each instance needs an arguments
	 * bundle like this one, with the JSON under "owners".
	 */
	public static OwnerPickerList getInstance(String _ownerJson)
	{
		OwnerPickerList list= new OwnerPickerList();
		Bundle b= new Bundle();
		b.putString("owners", _ownerJson);
		list.setArguments(b);
		return list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Starting with an empty list means a missing or failed parse leaves no rows.
		if (owners==null) owners= new ArrayList<LinkedTreeMap<String,String>>();
		cellFactory= new CellFactory(getActivity());
		new Persister();
	
		if (getArguments().containsKey("owners"))
		{
			String json= getArguments().getString("owners");
			if (json!=null && !json.isEmpty())
			{
				try
				{
					Gson gson = new Gson();
					// Only the raw ArrayList class reaches Gson, so it builds each JSON object as
					// a LinkedTreeMap. The String type parameters are not checked at runtime.
					owners= gson.fromJson(json, (new ArrayList<LinkedTreeMap<String,String>>()).getClass());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					Log.e("ERROR", ex.getMessage());
				}
				
			}
		}
		ClassLoader thisClassLoader= getActivity().getApplicationContext().getClassLoader();
		// Makes the application's class loader the context class loader for the current thread.
		Thread.currentThread().setContextClassLoader(thisClassLoader);
		// A copy, so filtering replaces displayed without changing owners.
		if (owners!=null) displayed= new ArrayList<LinkedTreeMap<String, String>>(owners);
		
		View v = View.inflate(getActivity(),R.layout.details_view, null);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				
		table= (TableLayout)v.findViewById(R.id.details_table);
		if (table!=null) table.setPadding(10, 10, 10, 10);
		
		LinearLayout ll= new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout llSearch= new LinearLayout(getActivity());
		llSearch.setGravity(Gravity.CENTER);
		View decription= cellFactory.createTextCell(getString(R.string.lbl_bcd_office),false);
		decription.setBackgroundColor(Color.TRANSPARENT);
		table.addView(decription);
		searchField= new EditText(getActivity());
		searchField.setWidth(300);
		searchField.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// Filters on every text change, so all rows are rebuilt per keystroke.
				filter(s);
			}
		});
		llSearch.addView(searchField);
		ll.addView(llSearch);
		table.addView(ll);
		subTable= new LinearLayout(getActivity());
		subTable.setOrientation(LinearLayout.VERTICAL);
		subTable.setBackgroundColor(getResources().getColor(R.color.bgcelllite));
		buildList();
		table.addView(subTable);
		return v;
	}
	
	private void sendResult(LinkedTreeMap<String,String> resp)
	{
		// The cast requires the host activity to be RegisterActivity.
		RegisterActivity callingActivity = ((RegisterActivity)getActivity()); 
		callingActivity.setOwnerResult(resp);
	}
	
	private void buildList()
	{
		// No owners means nothing is drawn. Owners but no matches still clears the old rows.
		if (owners!=null && owners.size()!=0)
		{
			subTable.removeAllViews();
			int i= 0;
			for (final LinkedTreeMap<String,String> selection: displayed)
			{
				// The row label is the "name" value, and i passes the row's position within
				// displayed.
				final LinearLayout tr= (LinearLayout)cellFactory.createOneLineCell(selection.get("name"),i++,true,false);
				tr.setPadding(5, 10, 5, 10);
				tr.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						sendResult(selection);
					}
				});
				subTable.addView(tr);
			}
		}
	}
	
	private void filter(CharSequence s)
	{
		displayed= new ArrayList<LinkedTreeMap<String, String>>();
		for (LinkedTreeMap<String, String> c: owners)
		{
			String name= c.get("name");
			if (name==null) name="";
			// The match is a case-insensitive substring test on name only. For example, "ann"
			// matches "Joanna". An empty search keeps every owner, and a missing name counts as
			// empty text.
			if (name.toLowerCase().contains(s.toString().toLowerCase()))
			{
				displayed.add(c);
			}
		}
		buildList();
	}
}
