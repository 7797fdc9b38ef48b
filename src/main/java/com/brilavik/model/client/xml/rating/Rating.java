package com.brilavik.model.client.xml.rating;

import org.simpleframework.xml.Root;

/**
 * One entry of the Feedback list of a feedback request (TMTravelRequest.FeedbackRequest).
 */
@Root(name = "Rating")
public class Rating {
}
