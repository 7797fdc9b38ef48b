package com.brilavik.client.actionbar;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * One button of the custom action bar: an icon (or -1 for a text-only button), a title, the
 * click listener, the tag the button can be found by again (CustomActionBar.findButton) and
 * whether it is shown at first.
 */
public class ActionBarItem
{
  private final int iconID;
  private final String title;
  private final OnClickListener clickListener;
  private final int tag;
  private final boolean visible;

  /**
   * A visible button without a tag of its own (View.NO_ID), so findButton never confuses it with
   * a button that screens look up by their tag.
   */
  public ActionBarItem(int iconID, String title, OnClickListener clickListener)
  {
    this(iconID, title, clickListener, View.NO_ID, true);
  }

  /**
   * @param iconID drawable id, or -1 for a text-only button
   * @param tag the tag set on the button view
   * @param visible false to start the button hidden
   */
  public ActionBarItem(int iconID, String title, OnClickListener clickListener, int tag, boolean visible)
  {
    this.iconID = iconID;
    this.title = title;
    this.clickListener = clickListener;
    this.tag = tag;
    this.visible = visible;
  }

  /**
   * @return the drawable id of the icon, or a negative value for a text-only button
   */
  public int getIconID()
  {
    return iconID;
  }

  /**
   * @return the button text, also the entry text in the overflow list
   */
  public String getTitle()
  {
    return title;
  }

  /**
   * @return the listener run when the button or its overflow entry is clicked
   */
  public OnClickListener getClickListener()
  {
    return clickListener;
  }

  /**
   * @return the tag set on the button view
   */
  public int getTag()
  {
    return tag;
  }

  /**
   * @return false if the button starts hidden (View.GONE)
   */
  public boolean isVisible()
  {
    return visible;
  }
}
