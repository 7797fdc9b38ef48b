package com.brilavik.model.client.xml.booking.model.item;

import org.simpleframework.xml.Element;

/**
 * Represents an image, that can belong to a booking item
 */
public class MediaItem {

	/**
	 * No names are given, so the element names equal the field names. All are optional and stay
	 * null when absent.
	 */
	@Element(required=false)
	private String type;
	@Element(required=false)
	private String location;
	/**
	 * HotelBookingItem.getImageURL does not check mainMedia. It only takes the first entry.
	 */
	@Element(required=false)
	private Boolean mainMedia;
	@Element(required=false)
	private Integer thumbnailWidth;
	@Element(required=false)
	private Integer thumbnailHeight;
	@Element(required=false)
	private String thumbnailURL;
	@Element(required=false)
	private Integer mediaWidth;
	@Element(required=false)
	private Integer mediaHeight;
	/**
	 * Read by HotelBookingItem.getImageURL. An empty string there counts as no image.
	 */
	@Element(required=false)
	private String mediaURL;
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}
	/**
	 * @return the mainMedia
	 */
	public Boolean getMainMedia() {
		return mainMedia;
	}
	/**
	 * @return the thumbnailWidth
	 */
	public Integer getThumbnailWidth() {
		return thumbnailWidth;
	}
	/**
	 * @return the thumbnailHeight
	 */
	public Integer getThumbnailHeight() {
		return thumbnailHeight;
	}
	/**
	 * @return the thumbnailURL
	 */
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	/**
	 * @return the mediaWidth
	 */
	public Integer getMediaWidth() {
		return mediaWidth;
	}
	/**
	 * @return the mediaHeight
	 */
	public Integer getMediaHeight() {
		return mediaHeight;
	}
	/**
	 * @return the mediaURL
	 */
	public String getMediaURL() {
		return mediaURL;
	}
	
}
