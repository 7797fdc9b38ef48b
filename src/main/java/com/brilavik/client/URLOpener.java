/*
 * Click handler that hands addresses starting with a "maps." host straight to
 * URLDialogFactory.openURL and shows a URL dialog for any other address.
 */
package com.brilavik.client;

import android.app.Activity;
import android.view.View;

public class URLOpener implements android.view.View.OnClickListener
{
  private String url;
  private Activity activity;

  public URLOpener(String url, Activity activity)
  {
    this.url = url;
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
    // The prefix checks are case-sensitive, and a null url throws a NullPointerException here.
    if (url.startsWith("maps.") || url.startsWith("http://maps.") || url.startsWith("https://maps."))
    {
      URLDialogFactory.openURL(url, activity);
    }
    else
    {
      URLDialogFactory.showURLDialog(activity, url);
    }
  }
}
