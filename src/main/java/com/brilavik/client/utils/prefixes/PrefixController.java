/*
 * Parses the prefixes XML resource into a Content once, tags every Prefix with the Controller's
 * locale, sorts the entries and hands the result out through a lazily created shared instance.
 */
package com.brilavik.client.utils.prefixes;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.Controller;
import com.brilavik.client.R;

import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PrefixController
{
  private static PrefixController INSTANCE = null;
  Content prefixes = null;

  public PrefixController(Context cxt)
  {
    InputStream is = null;
    try
    {
      is = cxt.getResources().openRawResource(R.raw.prefixes);

      ClassLoader thisClassLoader = cxt.getClassLoader();
      // Points the thread's context class loader at the app's loader before the Persister reads,
      // so class lookups inside the library go through it.
      Thread.currentThread().setContextClassLoader(thisClassLoader);

      Serializer serializer = new Persister();
      // Passing false turns off strict parsing, so XML elements without a matching field are
      // ignored instead of failing the read.
      prefixes = serializer.read(Content.class, is, false);
      String locale = Controller.getInstance(cxt).getLocale();
      for (Prefix p : prefixes.getPrefixes())
      {
        // Every entry needs its locale before sort runs, since compareTo reads it.
        p.setLocale(locale);
      }
      prefixes.sort();
    }
    catch (Exception e)
    {
      // A failure is only logged; if the read itself failed, prefixes stays null and the shared
      // instance keeps it that way.
      Log.e(getClass().getName(), e.getMessage(), e);
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
          Log.e(getClass().getName(), e.getMessage(), e);
        }
      }
    }
  }

  public static PrefixController getInstance(Context cxt)
  {
    PrefixController controller;
    if (INSTANCE != null)
    {
      controller = INSTANCE;
    }
    else
    {
      INSTANCE = new PrefixController(cxt);
      controller = INSTANCE;
    }
    return controller;
  }

  public Content getPrefixes()
  {
    return prefixes;
  }
}
