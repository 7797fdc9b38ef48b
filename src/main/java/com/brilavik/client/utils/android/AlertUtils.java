/*
 * Builds Android dialogs. One lists info pages whose entries depend on which documents the
 * Controller reports as present. Others open a coordinate or a given map URI in an external app
 * through an ACTION_VIEW intent. Each click listener captures final locals from its enclosing
 * method, and each intent carries FLAG_ACTIVITY_NEW_TASK so it can be started from a non-activity
 * context.
 */
package com.brilavik.client.utils.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brilavik.client.ActivityStarter;
import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.actionbar.InfoObject;

import java.util.ArrayList;
import java.util.List;

public class AlertUtils
{
  /**
   * Format strings that take latitude, then longitude, as dot-decimal text from toPointedString.
   */
  final static String navigationURL = "google.navigation:q=%s,%s";
  final static String navigationURLBB10 = "http://maps.google.com/maps?daddr=%s,%s";
  final static String mapURL = "geo:%s,%s";

  public static void showInfo(final Context context)
  {

    final Controller controller = Controller.getInstance(context);

    final List<InfoObject> infoObjects = new ArrayList<InfoObject>();

    // menu keys as resolved by ActivityStarter
    String s = context.getString(R.string.imprint);	
    boolean existsImprint = controller.existsImprint();
    
   // Entries are added only when their document exists, so the order is fixed but the list holds
   // zero to four items; the integer is the menu key later passed to ActivityStarter.getIntent.
   if(existsImprint)
			infoObjects.add(new InfoObject(s, 37));
    
    s = context.getString(R.string.privacypolicy_long);   
    if(controller.existsLongPrivacyPolicy())
      infoObjects.add(new InfoObject(s, 41));
    
    s = context.getString(R.string.short_terms);
    if(controller.existsTerms())
      infoObjects.add(new InfoObject(s, 29));
    
    s = context.getString(R.string.short_privacy_policy);   
    if(controller.existsPrivacyPolicy())
      infoObjects.add(new InfoObject(s, 36));
    


    // Titles are filled in the same order as infoObjects, so the clicked index maps straight back
    // to its InfoObject.
    final CharSequence itemstest[] = new CharSequence[infoObjects.size()];
    int i = 0;
    for (InfoObject entry : infoObjects)
    {
      itemstest[i] = entry.getTitle();
      i++;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setItems(itemstest, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int item)
      {
        InfoObject t = infoObjects.get(item);
        if (t != null)
        {
          // When getIntent returns null the click does nothing.
          Intent i = ActivityStarter.getIntent(context, t.getMenuKey());
          if (i != null)
          {
            i.putExtra("hideToolbar", true);
            // Key 41 is the long privacy policy entry added above, so only that entry sets
            // LongPrivacy to true.
            if(t.getMenuKey() == 41)
              i.putExtra("LongPrivacy", true);
            else 
              i.putExtra("LongPrivacy", false);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(i);
          }
        }
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  private void showHelp()
  {
  }

  private static String toPointedString(double d)
  {
    // %f uses the default locale and six decimals, so in a German locale 52.5 becomes "52,500000";
    // replacing the comma gives "52.500000", the dot form the URIs need.
    return String.format("%f", d).replace(",", ".");
  }

  public static void createNavigationAlert(final double _lat, final double _lon, final Context context)
  {
    final String map = context.getString(R.string.map);
    final String navigation = context.getString(R.string.navigation);
    final String lat = AlertUtils.toPointedString(_lat);
    final String lon = AlertUtils.toPointedString(_lon);
    String cancel = context.getString(R.string.cmd_abort);
    final CharSequence[] buttonTitles =
      {map, navigation};
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.cancel();
      }
    });
    builder.setItems(buttonTitles, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int item)
      {
        // Titles are compared by text, so if map and navigation resolve to the same string the map
        // branch wins.
        String choice = (String) buttonTitles[item];
        String navURL = "";
        if (choice.equalsIgnoreCase(map))
        {
          navURL = String.format(mapURL, lat, lon);
        }
        else if (choice.equalsIgnoreCase(navigation))
        {
          navURL = String.format(navigationURL, lat, lon);

          String os;
          try
          {
            os = System.getProperty("os.name");
            // When the os.name property is "qnx", the web maps URL replaces the navigation scheme;
            // a lookup error is only logged and keeps the google.navigation URL.
            if ((os != null) && (os.equalsIgnoreCase("qnx")))
            {
              navURL = String.format(navigationURLBB10, lat, lon);
            }
          }
          catch (Exception e)
          {
            Log.e("", "", e);
          }
          
        }
        else
        {
          return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(navURL));
        context.startActivity(i);
      }
    });
    final AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * Offers a single map entry that opens the given string as a URI unchanged, with no coordinate
   * formatting.
   */
  public static void createNavigationAlert(final String map, final Context context)
  {
    String str_map = context.getString(R.string.map);
    final CharSequence[] buttonTitles =
      {str_map};
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setNegativeButton(context.getString(R.string.cmd_abort), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.cancel();
      }
    });
    builder.setItems(buttonTitles, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int item)
      {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(map));
        context.startActivity(i);
      }
    });
    final AlertDialog alert = builder.create();
    alert.show();

  }

}
