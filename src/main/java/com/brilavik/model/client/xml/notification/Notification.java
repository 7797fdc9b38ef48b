/*
 * Defines the common contract for notifications: display text and title, read state, icon, a
 * database-insert hook, and Android Parcelable support so they can be passed between components.
 */
package com.brilavik.model.client.xml.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public interface Notification extends Parcelable {
    public String getDate();
    public String getText(Context cxt);
    public String getCommunicationType();
    public long getId();
    public Object getReceiveType();
    public boolean isRead();
    public void setRead(boolean isRead);
    public int getImageResource();
    public String getTitle(Context cxt);
    public boolean isCCCP();
    public void prepareForDBInsert();
}
