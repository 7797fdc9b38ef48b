/*
 * Request document CountlyRequestXML that writes a list of strings, each as a CountlyEntry child
 * inside CountlyEntries, and passes the Context to GeneralRequest.
 */
package com.brilavik.model.client.xml.countly;

import android.content.Context;

import com.brilavik.model.client.xml.requests.GeneralRequest;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="CountlyRequestXML")
public class CountlyEntries extends GeneralRequest {
	/**
	 * The list is required in the XML, so it must be set before writing.
	 */
	@ElementList(entry="CountlyEntry", name="CountlyEntries") public List<String> countlyEntries;
	public CountlyEntries(Context cxt) {
		super(cxt);
	}

}
