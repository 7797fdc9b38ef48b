/*
 * Lets CustomActionBar fetch the button items from its parent activity.
 */
package com.brilavik.client.actionbar;

import android.content.Context;

import java.util.List;

public interface CustomActionBarInterface
{
  public Context getContext();
  public List<ActionBarItem> getActionBarItems();
}
