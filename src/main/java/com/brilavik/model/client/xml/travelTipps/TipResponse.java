/*
 * Response whose optional TravelTips element is read by Simple XML into a list of tips, which
 * stays empty rather than null when the element is missing.
 */
package com.brilavik.model.client.xml.travelTipps;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

@Deprecated
public class TipResponse extends GeneralResponse {

	@ElementList(name = "TravelTips", required = false)
	protected ArrayList<TravelTip> travelTipps = new ArrayList<TravelTip>();

	public ArrayList<TravelTip> getTravelTipps() {
		return travelTipps;
	}

	public void setTravelTipps(ArrayList<TravelTip> travelTipps) {
		this.travelTipps = travelTipps;
	}

}
