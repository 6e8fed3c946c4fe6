/*
 * Applies a typeface to a view and descends recursively through ViewGroup children, so one call on
 * a layout root restyles each TextView beneath it. The shared digital typeface sits in a public
 * static field that this class never assigns.
 */
package com.solsaren.honeycar.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TypefaceUtil {

    /**
     * While this is null, setDigitalFonts changes nothing because setFonts returns early on a null
     * typeface.
     */
    public static Typeface mDigitalTypeface;

    public static void setDigitalFonts(View v) {
        setFonts(v, mDigitalTypeface);
    }

    public static void setFonts(View v, Typeface fonts) {
        if (fonts == null)
            return;

        // Leaf views that are neither TextView subclasses nor ViewGroups are left as they are.
        if ( v instanceof TextView ) {
            ((TextView) v).setTypeface(fonts);
        }else if( v instanceof Button ) {
            ((Button) v).setTypeface(fonts);
        }else if ( v instanceof EditText ) {
            ((EditText) v).setTypeface(fonts);
        } else if ( v instanceof ViewGroup ) {
            ViewGroup root = (ViewGroup) v;
            for ( int i = 0; i < root.getChildCount(); i++ ) {
                View child = root.getChildAt(i);
                setFonts(child, fonts);
            }
        }
    }

    public static void setFontBold(TextView v) {
        // Fake bold thickens the strokes on the view's Paint, so it works even with typefaces that
        // have no bold style.
        v.getPaint().setFakeBoldText(true);
    }
}
