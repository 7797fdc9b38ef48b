/*
 * Describes one end of a rail leg, the from or to stop, as optional Simple XML child elements:
 * name, scheduled datetime, estimatedatetime, details and platform.
 */
package com.brilavik.model.client.xml.railplan;

import org.simpleframework.xml.Element;

public class TTTripItem {
	
	@Element(required=false)
	private String name;
	
	@Element(required=false)
	private String datetime;
	
	/**
	 * Kept as a raw string; nothing here parses it, unlike datetime, which TTTripItemContainer
	 * turns into XMLDate.
	 */
	@Element(required=false)
	private String estimatedatetime;
	
	@Element(required=false)
	private String details;
	
	@Element(required=false)
	private String platform;
	
	

	public String getName() {
		return name;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getEstimatedatetime() {
		return estimatedatetime;
	}

	public String getDetails() {
		return details;
	}

	public String getPlatform() {
		return platform;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setEstimatedatetime(String estimatedatetime) {
		this.estimatedatetime = estimatedatetime;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}	
}
