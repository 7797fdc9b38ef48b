/*
 * Builds a horizontal bar from a logo, an optional title and a row of buttons, whose widths are
 * layout weights split out of a total of 1.0. The parent activity supplies the button items
 * through CustomActionBarInterface, and a boolean string resource mirrors the layout so the logo
 * sits on the right. createActionBar must run first, because it fills the buttonView and titleView
 * fields that findButton and setTitle use; before that, those calls return null or do nothing.
 * Items that do not fit go into a popup opened from an overflow button, and so do all items of a
 * multi-item list that contains a text-only item.
 */
package com.brilavik.client.actionbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomActionBar
{
  /**
   * The logo always takes 0.30 of the width; each button slot takes 0.12.
   */
  private static final float LOGO_WEIGHT = 0.30f;
  private static final float ONE_BUTTON_WEIGHT = 0.12f;

  private LinearLayout buttonView;
  private TextView titleView;

  /**
   * Boolean.parseBoolean is true only for "true" in any letter case. Any other value, or a missing
   * resource that throws, keeps the logo on the left.
   */
  private boolean isLogoRight(Context cxt)
  {
    boolean logoRight = false;

    try
    {
      logoRight = Boolean.parseBoolean(cxt.getResources().getString(R.string.isLogoRight));
    }
    catch (Exception e)
    {
      // indicates false
    }

    return logoRight;
  }

  public View createActionBar(Activity parent, String title)
  {
    LinearLayout actionBar;

    // Without the interface the items cannot be fetched, so nothing is built and null is returned.
    if (!(parent instanceof CustomActionBarInterface))
    {
      Log.e(CustomActionBar.class.getSimpleName(), "THIS ACTIVITY DOES NOT IMPLEMENT CustomActionBarInterface - THUS IT SHALL CRASH!!");
      actionBar = null;
    }
    else
    {
      Context cxt = parent.getApplicationContext();
      final boolean isLogoRight = isLogoRight(cxt);

      actionBar = new LinearLayout(cxt);
      LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      actionBar.setLayoutParams(layoutParams);
      actionBar.setOrientation(LinearLayout.HORIZONTAL);

      // set action bar background
      try
      {
        // Looked up by name through reflection, so a resource set without this drawable still gets
        // a bar, just with no background. The exception thrown by getField is what signals that
        // the drawable is absent.
        Field aField = R.drawable.class.getField("actionbar_header");

        if (aField != null)
        {
          actionBar.setBackgroundResource(aField.getInt(R.drawable.class));
        }
      }
      catch (Exception e)
      {
        // last resort: don't set a bitmap as background
      }

      boolean hasTitle;
      float logoWeight = LOGO_WEIGHT;

      if (title != null && title.length() > 0)
      {
        hasTitle = true;
      }
      else
      {
        hasTitle = false;
      }

      float titleWeight;
      float buttonWeight;

      boolean overflow = false;
      List<ActionBarItem> menu = (((CustomActionBarInterface) parent).getActionBarItems());
      int menuSize = (menu == null) ? 0 : menu.size();

      // Reversed in place, so the activity's own list is reordered. This mirrors the buttons so
      // that the first item sits next to the title on either side. It happens before addButtons,
      // so with the logo on the right the two items kept out of the overflow are the last two of
      // the original order.
      if (menu != null && isLogoRight)
      {
        Collections.reverse(menu);
      }

      // Examples of the split: no items gives the title 0.70; no title gives the buttons 0.70; one
      // icon item gives buttons 0.12 and title 0.58; one text-only item gives 0.30 and 0.40; two
      // items 0.24 and 0.46; three items 0.36 and 0.34.
      if (menuSize == 0)
      {
        titleWeight = 1.0f - logoWeight;
        buttonWeight = 0f;
      }
      else if (!hasTitle)
      {
        titleWeight = 0f;
        buttonWeight = 1.0f - logoWeight;
      }
      else
      {
        // More than three items are capped at three slots (0.36), which fits the two direct
        // buttons plus the overflow button. Overflow is set only in this branch, so without a
        // title a long all-icon list is shown in full.
        if (menuSize > 3)
        {
          buttonWeight = ONE_BUTTON_WEIGHT * 3;
          overflow = true;
        }
        else if (menuSize == 1)
        {
          ActionBarItem abi = menu.get(0);

          if (abi.getIconID() == -1 && abi.getTitle() != null && abi.getTitle().length() > 0)
          {
            buttonWeight = ONE_BUTTON_WEIGHT * 2.5f;
          }
          else
          {
            buttonWeight = ONE_BUTTON_WEIGHT;
          }
        }
        else
        {
          buttonWeight = ONE_BUTTON_WEIGHT * menuSize;
        }

        titleWeight = 1.0f - logoWeight - buttonWeight;
      }

      buttonView = new LinearLayout(cxt);
      LinearLayout.LayoutParams lpButtons = new LayoutParams(0, LayoutParams.WRAP_CONTENT, buttonWeight);

      lpButtons.gravity = Gravity.CENTER_VERTICAL | (isLogoRight ? Gravity.LEFT : Gravity.RIGHT);

      buttonView.setLayoutParams(lpButtons);
      // must also set gravity
      buttonView.setGravity(Gravity.CENTER_VERTICAL | (isLogoRight ? Gravity.LEFT : Gravity.RIGHT));

      addButtons(buttonView, menu, cxt, overflow, parent, actionBar);

      if (hasTitle)
      {
        titleView = new TextView(cxt);

        LinearLayout.LayoutParams lpTitle = new LayoutParams(0, LayoutParams.WRAP_CONTENT, titleWeight);
        lpTitle.gravity = Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(lpTitle);

        titleView.setText(hasTitle ? title : "");

        titleView.setPadding(10, 5, 5, 5);
        titleView.setTextSize(16);
        titleView.setTextColor(cxt.getResources().getColor(R.color.actionbarTitle));
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        CustomLayoutFactory.setTypeface(titleView, cxt);
      }

      ImageView logoView = new ImageView(cxt);

      LinearLayout.LayoutParams lpLogo = new LayoutParams(0, LayoutParams.MATCH_PARENT, logoWeight);
      lpLogo.gravity = Gravity.CENTER;
      lpLogo.setMargins(5, 5, 5, 5);
      logoView.setPadding(5, 5, 5, 5);

      logoView.setLayoutParams(lpLogo);
      logoView.setScaleType(isLogoRight ? ScaleType.FIT_END : ScaleType.FIT_START);

      boolean hasLogo = false;

      try
      {
        // Same optional lookup as the background; without a logo drawable, the logo view is simply
        // not added.
        Field aField = R.drawable.class.getField("logo");

        if (aField != null)
        {
          logoView.setImageResource(aField.getInt(R.drawable.class));

          hasLogo = true;
        }
      }
      catch (Exception e)
      {
        // last resort: no logo :(
      }

      // With the logo on the right, children are added as buttons, title, logo instead of logo,
      // title, buttons.
      if (isLogoRight)
      {
        actionBar.addView(buttonView);

        if (hasTitle)
        {
          actionBar.addView(titleView);
        }

        if (hasLogo)
        {
          actionBar.addView(logoView);
        }
      }
      else
      {
        if (hasLogo)
        {
          actionBar.addView(logoView);
        }

        if (hasTitle)
        {
          actionBar.addView(titleView);
        }

        actionBar.addView(buttonView);
      }
    }

    return actionBar;
  }

  public View findButton(int tag)
  {
    // Tags are stored as boxed Integers and findViewWithTag compares with equals, so the int
    // passed here matches a button created with the same tag.
    return buttonView != null ? buttonView.findViewWithTag(tag) : null;
  }

  public void setTitle(String title)
  {
    if (this.titleView != null)
    {
      this.titleView.setText(title);
    }
  }

  /**
   * The int is taken as a string resource ID by TextView.setText.
   */
  public void setTitle(int title)
  {
    if (this.titleView != null)
    {
      this.titleView.setText(title);
    }
  }

  /**
   * overflow is a local copy: it may be switched on here without changing the caller's flag.
   */
  private void addButtons(LinearLayout buttons, final List<ActionBarItem> menu, Context cxt, boolean overflow, final Activity parent, final View actionBar)
  {
    if (menu != null)
    {
      final List<ActionBarItem> subMenu = new ArrayList<ActionBarItem>();
      boolean containsTextOnlyButtons = false;

      // A single text-only item stays a plain button. With more than one item, one text-only entry
      // sends every item into the popup, leaving the overflow icon as the only button.
      if (menu.size() > 1)
      {
        for (ActionBarItem abi : menu)
        {
          if (abi.getIconID() < 0)
          {
            containsTextOnlyButtons = true;
            break;
          }
        }
      }

      if (containsTextOnlyButtons)
      {
        overflow = true;

        for (int i = 0; i < menu.size(); i++)
        {
          final ActionBarItem mi = menu.get(i);

          subMenu.add(mi);
        }
      }
      else
      {
        for (int i = 0; i < menu.size(); i++)
        {
          final ActionBarItem mi = menu.get(i);

          // With overflow on, items 0 and 1 become buttons and the rest go to the popup. For
          // example, five icon items give two buttons, three popup entries and the overflow icon.
          if (overflow && i >= 2)
          {
            subMenu.add(mi);
          }
          else
          {
            buttons.addView(createButton(mi, cxt));
          }
        }
      }

      if (overflow)
      {

        final Context finalCxt = cxt;
        final OnClickListener overflowListener = new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            CharSequence[] titles = new CharSequence[subMenu.size()];

            for (int i = 0; i < subMenu.size(); i++)
            {
              ActionBarItem abi = subMenu.get(i);
              titles[i] = abi.getTitle();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(parent);

            builder.setItems(titles, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int item)
              {
                // The chosen index matches subMenu's order. The item's own listener is called with
                // a null View, so listeners used here must not rely on their argument.
                subMenu.get(item).getClickListener().onClick(null);
              }
            });

            AlertDialog dialog = builder.create();

            // The popup shows without dimming, at the top on the buttons' side. Its y is the bar
            // height minus 15 pixels, so it starts just inside the bar's lower edge.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

            wmlp.gravity = Gravity.TOP | (isLogoRight(finalCxt) ? Gravity.LEFT : Gravity.RIGHT);
            wmlp.y = (int) (actionBar.getHeight() - 15.0);

            dialog.show();
          }
        };
        // The overflow button uses tag -1 and is always visible.
        buttons.addView(createButton(R.drawable.abc_ic_menu_overflow_material, null, overflowListener, -1, true, cxt));
      }

    }
  }

  public View createButton(ActionBarItem actionBarItem, Context cxt)
  {
    return createButton(actionBarItem.getIconID(), actionBarItem.getTitle(), actionBarItem.getClickListener(), actionBarItem.getTag(), actionBarItem
        .isVisible(), cxt);
  }

  public View createButton(int iconID, String title, OnClickListener clickListener, int tag, boolean isVisible, Context cxt)
  {
    View button;

    // A non-negative icon ID yields an image button; a negative ID yields an underlined text
    // button in the title colour and font. Both drop their default background and get 15-pixel
    // side padding.
    if (iconID >= 0)
    {
      button = new ImageButton(cxt);
      ViewGroup.LayoutParams lapa = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      button.setLayoutParams(lapa);
      button.setBackgroundDrawable(null);
      ((ImageButton) button).setImageResource(iconID);
      button.setPadding(15, 0, 15, 0);
      button.setOnClickListener(clickListener);
      button.setTag(tag);

      // GONE rather than INVISIBLE, so a hidden button takes no room in the row.
      if (!isVisible)
      {
        button.setVisibility(View.GONE);
      }
    }
    else
    {
      Button btn = new Button(cxt);
      button = btn;

      btn.setText(title);
      ViewGroup.LayoutParams lapa = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      btn.setLayoutParams(lapa);
      btn.setBackgroundDrawable(null);
      btn.setPadding(15, 0, 15, 0);
      button.setOnClickListener(clickListener);
      btn.setTag(tag);
      btn.setTextSize(16);
      btn.setPaintFlags(btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

      CustomLayoutFactory.setTypeface(btn, cxt);
      btn.setTextColor(cxt.getResources().getColor(R.color.actionbarTitle));

      if (!isVisible)
      {
        button.setVisibility(View.GONE);
      }
    }

    return button;
  }
}
