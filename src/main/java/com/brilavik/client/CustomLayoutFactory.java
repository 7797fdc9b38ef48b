/*
 * Applies the app's Open Sans fonts to text views, buttons and whole view trees, or keeps platform
 * fonts when the useCustomFont string resource is not "true". Every method shares a lazy flag: the
 * first call reads the resource, stores the parsed result in useCustomFont and calls itself again,
 * and that second call takes the branch for a set flag. The two typefaces are loaded from assets
 * when first needed and cached in static fields for the life of the process.
 */
package com.brilavik.client;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CustomLayoutFactory {

    private final static String TEXTVIEW = "TextView";
    /**
     * Null means the resource has not been read yet; Boolean.parseBoolean makes it true only for
     * "true" in any letter case and false for any other text.
     */
    private static Boolean useCustomFont = null;
    /**
     * Loaded once from assets by getTypeFace and shared by all later calls.
     */
    static Typeface regularTypeFace = null;
    static Typeface boldTypeFace = null;

    /**
     * Returns the cached regular asset font when custom fonts are on, otherwise Typeface.DEFAULT.
     */
    public static Typeface getTypeFace(Context cxt) {
        Typeface tr = null;

        if (useCustomFont != null) {
            if (useCustomFont) {
                if (regularTypeFace != null)
                    tr = regularTypeFace;
                else {

                    regularTypeFace = Typeface
                            .createFromAsset(cxt.getAssets(), "OpenSans-Regular.ttf");
                    tr = regularTypeFace;
                }
            } else
                tr = Typeface.DEFAULT;
        } else {
            String _useCustomFont = cxt.getResources().getString(R.string.useCustomFont);
            useCustomFont = Boolean.parseBoolean(_useCustomFont);
            // The flag is set now, so this recursion ends after one more call.
            tr = getTypeFace(cxt);
        }

        return tr;
    }

    /**
     * Returns the cached semibold asset font when custom fonts are on, otherwise
     * Typeface.DEFAULT_BOLD.
     */
    public static Typeface getBoldTypeFace(Context cxt) {

        Typeface r = null;

        if (useCustomFont != null) {
            if (useCustomFont) {
                if (boldTypeFace != null)
                    r = boldTypeFace;
                else {

                    boldTypeFace = Typeface.createFromAsset(cxt.getAssets(),
                            "OpenSans-Semibold.ttf");
                    r = boldTypeFace;
                }
            } else
                r = Typeface.DEFAULT_BOLD;
        } else {
            String _useCustomFont = cxt.getResources().getString(R.string.useCustomFont);
            useCustomFont = Boolean.parseBoolean(_useCustomFont);
            r = getBoldTypeFace(cxt);
        }

        return r;

    }

    /**
     * Change the Typeface of an textview
     */
    public static void setTypeface(TextView f, Context cxt) {
        if (useCustomFont != null) {
            if (useCustomFont) {
                // Only an exact BOLD style gets the semibold face, while BOLD_ITALIC or normal
                // text gets the regular face; with custom fonts off the view is left unchanged.
                if (f.getTypeface() != null && f.getTypeface().getStyle() == Typeface.BOLD)
                    f.setTypeface(getBoldTypeFace(cxt), Typeface.BOLD);
                else
                    f.setTypeface(getTypeFace(cxt));
            }
        } else {
            String _useCustomFont = cxt.getResources().getString(R.string.useCustomFont);
            useCustomFont = Boolean.parseBoolean(_useCustomFont);
            setTypeface(f, cxt);
        }
    }


    public static void setTypefaces(Context cxt, View... f) {

        if (useCustomFont != null) {
            if (useCustomFont) {
                // A null array is ignored; views that are not text views are skipped, and no group
                // is walked here.
                if (f != null) {
                    for (View v : f) {
                        if (v instanceof TextView)
                            setTypeface((TextView) v, cxt);
                        else if (v instanceof EditText)
                            setTypeface((EditText) v, cxt);
                    }
                }
            }
        } else {
            String _useCustomFont = cxt.getResources().getString(R.string.useCustomFont);
            useCustomFont = Boolean.parseBoolean(_useCustomFont);
            setTypefaces(cxt, f);
        }
    }

    /**
     * Change the Typeface of a button
     */
    public static void setTypeface(Button f, Context cxt) {
        if (useCustomFont != null) {
            if (useCustomFont) {
                // Uses the same bold test as the TextView overload, but here the face is set
                // without a style argument.
                if (f.getTypeface() != null && f.getTypeface().getStyle() == Typeface.BOLD)
                    f.setTypeface(getBoldTypeFace(cxt));
                else
                    f.setTypeface(getTypeFace(cxt));
            }
        } else {
            String _useCustomFont = cxt.getResources().getString(R.string.useCustomFont);
            useCustomFont = Boolean.parseBoolean(_useCustomFont);
            setTypeface(f, cxt);
        }
    }

    /**
     * Change the Typeface of an viewgroup
     */
    public static void setTypefaces(ViewGroup f, Context cxt) {
        if (useCustomFont != null) {
            if (useCustomFont) {
                // Walks the direct children and recurses into nested groups, so the whole subtree
                // is covered; text view subclasses are caught by the first branch.
                for (int i = 0; i < f.getChildCount(); i++) {
                    View v = f.getChildAt(i);

                    if (v instanceof TextView)
                        setTypeface((TextView) v, cxt);
                    else if (v instanceof EditText)
                        setTypeface((EditText) v, cxt);
                    else if (v instanceof Button)
                        setTypeface((Button) v, cxt);
                    else if (v instanceof ViewGroup)
                        setTypefaces((ViewGroup) v, cxt);
                }
            }
        } else {
            String _useCustomFont = cxt.getResources().getString(R.string.useCustomFont);
            useCustomFont = Boolean.parseBoolean(_useCustomFont);
            setTypefaces(f, cxt);
        }
    }

    /**
     * Entry point for a single view of unknown type; a group is walked recursively.
     */
    public static void setTypefaces(View f, Context cxt) {
        if (useCustomFont != null) {
            if (useCustomFont) {
                if (f instanceof TextView)
                    setTypeface((TextView) f, cxt);
                else if (f instanceof EditText)
                    setTypeface((EditText) f, cxt);
                else if (f instanceof Button)
                    setTypeface((Button) f, cxt);
                else if (f instanceof ViewGroup)
                    setTypefaces((ViewGroup) f, cxt);
            }
        } else {
            String _useCustomFont = cxt.getResources().getString(R.string.useCustomFont);
            useCustomFont = Boolean.parseBoolean(_useCustomFont);
            setTypefaces(f, cxt);
        }
    }

}
