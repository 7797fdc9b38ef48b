/*
 * Shows a disclaimer alert before the app hands a web address to whatever handles an ACTION_VIEW
 * intent. Both showURLDialog variants build the same two-button alert, with the URL formatted into
 * the message. They differ only in the positive action: one opens the URL directly, the other
 * passes it to a DisclaimerListener.
 */
package com.brilavik.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

public class URLDialogFactory
{
  public static void showURLDialog(final Activity cxt, final String url)
  {
    OnClickListener oclPositive = new OnClickListener()
    {
      public void onClick(View v)
      {
        openURL(url, cxt);
      }
    };

    String message = cxt.getString(R.string.url_disclaimer, url);
    Dialog dialog = DialogFactory.getTwoButtonAlert(cxt.getString(R.string.disclaimer), message, R.string.cmd_resume, R.string.cmd_abort,
        oclPositive, null, cxt);

    dialog.setCancelable(true);

    dialog.show();
  }

  public static void showURLDialog(final Activity cxt, final String url, final DisclaimerListener listener)
  {
    OnClickListener oclPositive = new OnClickListener()
    {
      public void onClick(View v)
      {
        listener.ok(url, cxt);
      }
    };

    String message = cxt.getString(R.string.url_disclaimer, url);

    Dialog dialog = DialogFactory.getTwoButtonAlert(cxt.getString(R.string.disclaimer), message, R.string.cmd_resume, R.string.cmd_abort,
        oclPositive, null, cxt);

    dialog.setCancelable(true);

    dialog.show();
  }

  static void openURL(String url, Activity cxt)
  {
    Uri uri;

    if (url.startsWith("http://") || url.startsWith("https://"))
    {
      uri = Uri.parse(url);
    }
    else
    {
      uri = Uri.parse("http://" + url);
    }

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    cxt.startActivity(intent);
  }

  /**
   * Lets a caller replace the default open action; it receives the same URL and activity the
   * dialog was shown for.
   */
  public static interface DisclaimerListener
  {
    public void ok(final String url, final Activity cxt);
  }
}
