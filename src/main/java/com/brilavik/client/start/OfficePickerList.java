/*
 * Shows a searchable list of offices and passes the one the user taps to the host activity.
 * getInstance stores an XML response string in the fragment arguments, and onCreateView parses it
 * with Simple XML into the full office list. onCreateView then builds a header, a search field and
 * a row container. Each keystroke runs filter, which narrows the shared displayed list, and
 * buildList redraws the rows from it. A tap on a row sends that row's office to
 * RegisterActivity.setOfficeResult.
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

import com.brilavik.client.CellFactory;
import com.brilavik.client.R;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.companydata.OfficeSelection;
import com.brilavik.model.client.xml.companydata.OfficeSelectionResponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class OfficePickerList extends Fragment
{
	private LayoutInflater inflater;
	private CellFactory cellFactory;
	
	private EditText searchField;
	private TableLayout table;
	private LinearLayout subTable;
	/**
	 * Full list parsed from the arguments; filter always searches this list, never the narrowed
	 * one.
	 */
	private List<OfficeSelection> offices;
	/**
	 * Offices currently shown; buildList draws one row per entry in this list's order.
	 */
	private List<OfficeSelection> displayed;
	
	public OfficePickerList()
	{
		
	}
	
	/**
	 * onCreateView reads getArguments() without a null check, so every instance needs an arguments
	 * bundle like the one built here under the "offices" key.
	 */
	public static OfficePickerList getInstance(String args)
	{
		OfficePickerList list= new OfficePickerList();
		Bundle b= new Bundle();
		b.putString("offices", args);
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
		// Starting with an empty list means missing or unparsable XML leaves no rows instead of a
		// null list.
		if (offices==null) offices= new ArrayList<OfficeSelection>();
		cellFactory= new CellFactory(getActivity());
		Serializer serializer= new Persister();
		TMTravelResponse aResponse= null;
	
		if (getArguments().containsKey("offices"))
		{
			String xml= getArguments().getString("offices");
			if (xml!=null && !xml.isEmpty())
			{
				try
				{
					// Passing false turns off Simple XML strict mode, so XML elements and
					// attributes that the model classes do not map are skipped instead of failing
					// the read.
					aResponse= serializer.read(TMTravelResponse.class, xml,false);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					Log.e("ERROR", ex.getMessage());
				}
				// If several OfficeSelectionResponse entries are present, each one replaces the
				// list, so the last one wins; StatusResponse entries change nothing.
				if (aResponse!=null && aResponse.getConcreteResponses()!=null && aResponse.getConcreteResponses().size()>0)
				{
					for (GeneralResponse response: aResponse.getConcreteResponses())
					{
						if (response instanceof OfficeSelectionResponse) offices= ((OfficeSelectionResponse)response).getOfficeSelection();
						else if (response instanceof StatusResponse){}
					}
				}
			}
		}
		ClassLoader thisClassLoader= getActivity().getApplicationContext().getClassLoader();
		// Makes the application's class loader the context class loader for the current thread,
		// for any later lookup on this thread that goes through it.
		Thread.currentThread().setContextClassLoader(thisClassLoader);
		// A separate copy, so that replacing displayed in filter never touches offices.
		if (offices!=null) displayed= new ArrayList<OfficeSelection>(offices);
		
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
		// The header, the search row and the row container are added in that order, which fixes
		// their top-to-bottom placement in the table.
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
				// Filters on every change, so each keystroke rebuilds all rows.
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
	
	private void sendResult(OfficeSelection resp)
	{
		// The cast requires the host activity to be RegisterActivity.
		RegisterActivity callingActivity = ((RegisterActivity)getActivity()); 
		callingActivity.setOfficeResult(resp);
	}
	
	private void buildList()
	{
		// With no offices at all nothing is drawn. With offices but no matches, the old rows are
		// still removed and the list shows empty.
		if (offices!=null && offices.size()!=0)
		{
			subTable.removeAllViews();
			int i= 0;
			for (final OfficeSelection selection: displayed)
			{
				// The row label comes from toString, and i passes the row's position within
				// displayed.
				final LinearLayout tr= (LinearLayout)cellFactory.createOneLineCell(selection.toString(),i++,true,false);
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
		// Builds a new list instead of clearing the old one, so rows already drawn keep their own
		// office references.
		displayed= new ArrayList<OfficeSelection>();
		for (OfficeSelection c: offices)
		{
			String name= c.getName();
			String city= c.getCity();
			String street= c.getStreet();
			
			if (name==null) name="";
			if (city==null) city="";
			if (street==null) street="";
			
			
			// The match is a case-insensitive substring test on name, city or street. For example,
			// "main" matches street "12 Main St". An empty search matches every office, because
			// each value contains the empty string, and null fields count as empty text.
			if ((name.toLowerCase().contains(s.toString().toLowerCase())) || 
					(city.toLowerCase().contains(s.toString().toLowerCase())) ||
					(street.toLowerCase().contains(s.toString().toLowerCase())))
			{
				displayed.add(c);
			}
		}
		buildList();
	}
}
