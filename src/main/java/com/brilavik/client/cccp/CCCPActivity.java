/*
 * Builds a details screen from the shared static response. Each message title that passes
 * checkString becomes a header row; the rows are collected first and then added to the table in
 * message order.
 */
package com.brilavik.client.cccp;

import android.view.View;

import com.brilavik.client.itinerary.DetailsView;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;
import com.brilavik.model.client.xml.ccenter.CCCPResponse;

import java.util.ArrayList;
import java.util.List;

public class CCCPActivity extends DetailsView {

	/**
	 * Must be set before the view is created, because createList reads it without a null check.
	 */
	public static CCCPResponse response;
	
	protected void createToolbar() {
		// nothing happens here
	}

	@Override
	protected void createView() {
		createList();
	}

	@Override
	protected String getViewTitle() {
		return "";
	}
	
	private void createList() {
		
		ArrayList<View> rowList = new ArrayList<>();
		
		List<CCCPMessage> messages = response.getMessages();
		
		for (CCCPMessage message : messages) {
			

			String tmp = message.getTitle();
			if (checkString(tmp)) rowList.add(createHeaderRow(tmp, true, true));
			
			if (message.getLayouts() != null && message.getLayouts().size() > 0) {
			}
		}
		
		for (View row : rowList) {
			table.addView(row);
		}
	}


}
