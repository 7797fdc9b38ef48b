package com.brilavik.model.client.xml.advert;

import org.simpleframework.xml.Root;

/**
 * One entry of the AdvertCampaignList of an {@link AdvertResponse}.
 */
@Root(name = "AdvertCampaign")
public class AdvertCampaign {
}
