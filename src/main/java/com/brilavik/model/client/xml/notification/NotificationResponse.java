/*
 * Holds the notifications parsed from a NotificationList element and lets callers replace the list
 * or append to it.
 */
package com.brilavik.model.client.xml.notification;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class NotificationResponse extends GeneralResponse {
	
	@ElementList(name="NotificationList", required = false)
	private List<Notification> notificationList = new ArrayList<Notification>();
	
	/**
	 * Replaces the list reference itself; the append methods below then add to whatever list was
	 * passed in here.
	 */
	public void setNotificationList(List<Notification> notList){
		this.notificationList = notList;
	}
	public void addNotifcationList(List<Notification> notList){
		notificationList.addAll(notList);
	}
	public void addNotification(Notification not){
		notificationList.add(not);
	}
	public List<Notification> getNotification(){
		return notificationList;
	}

}
