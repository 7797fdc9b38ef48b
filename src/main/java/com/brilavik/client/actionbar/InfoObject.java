package com.brilavik.client.actionbar;

/**
 * One entry of the info dialog: its title and the menu key (see ActivityStarter.getIntent) of the
 * screen it opens.
 */
public class InfoObject
{
  private final String title;
  private final int menuKey;

  /**
   * @param title the text of the entry
   * @param menuKey the menu key of the screen the entry opens
   */
  public InfoObject(String title, int menuKey)
  {
    this.title = title;
    this.menuKey = menuKey;
  }

  /**
   * @return the text of the entry
   */
  public String getTitle()
  {
    return title;
  }

  /**
   * @return the menu key of the screen the entry opens
   */
  public int getMenuKey()
  {
    return menuKey;
  }
}
