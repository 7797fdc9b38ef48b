package com.brilavik.model.client.xml.travelTipps;

import org.simpleframework.xml.Root;

/**
 * One entry of the TravelTips list of a {@link TipResponse}.
 */
@Deprecated
@Root(name = "TravelTip")
public class TravelTip {
}
