/*
 * Holds the advert campaigns of a parsed reply; the list starts empty, so it stays non-null when
 * the optional AdvertCampaignList element is absent, unless setCampaigns is passed null.
 */
package com.brilavik.model.client.xml.advert;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class AdvertResponse extends GeneralResponse {	
	
	@ElementList(name="AdvertCampaignList", required = false)
	protected ArrayList<AdvertCampaign> campaigns = new ArrayList<AdvertCampaign>();

	public ArrayList<AdvertCampaign> getCampaigns() {
		return campaigns;
	}

	public void setCampaigns(ArrayList<AdvertCampaign> campaigns) {
		this.campaigns = campaigns;
	}	
}
