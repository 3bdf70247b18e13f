/*
 * Applies typefaces loaded from the app's asset fonts to views, choosing the font file by a short
 * code. The four methods share one mapping of codes to asset files and differ only in how they get
 * the view. setTextViewFont looks the view up by id in the held activity, and the other three take
 * it directly. Each matching call loads a new Typeface from the assets and stores it in tf; an
 * unknown code leaves the view unchanged.
 */
package com.quaneto.shreejibulionnew;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class setFonts {

    /**
     * Used for asset access and, in setTextViewFont, for view lookup, so it must be the activity
     * whose layout holds the id.
     */
    Activity context;
    /**
     * Overwritten by each matching call; it holds only the most recently loaded face and is never
     * read back.
     */
    Typeface tf;
    public setFonts(Activity context){
        this.context=context;
    }

    //Font Name for Calibri Regular Font = C
    //Font Name for Roboto Medium Font= RM
    //Font Name for Roboto Condensed Regular = R
    //Font Name for Calibri Bold = CB
    //Font Name Calibri Light = CL
    public void setTextViewFont(String fontName,int obj){



        // findViewById returns null for an id outside the current layout, and setTypeface then
        // throws NullPointerException.
        TextView txt=(TextView)context.findViewById(obj);
        // Switching on a null String throws NullPointerException. Matching is exact and
        // case-sensitive, so "c" or "Cb" fall through to default.
        switch (fontName) {

            case "C":
                // Each asset file name must match its file in the assets folder exactly. The file
                // is read again on every call, because the face is not cached.
                tf = Typeface.createFromAsset(context.getAssets(), "calibri.ttf");
                txt.setTypeface(tf);
                break;
            case "RM":
                tf =Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
                txt.setTypeface(tf);
                break;
            case"R":
                tf =Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
                     txt.setTypeface(tf);
                break;

            case"CB":
                tf =Typeface.createFromAsset(context.getAssets(), "calibrib.ttf");
                        txt.setTypeface(tf);
                break;
            case  "CL":
                tf =Typeface.createFromAsset(context.getAssets(), "calibril.ttf");
                        txt.setTypeface(tf);
                break;
            // When no code matches, the view keeps its current typeface.
            default:
                break;
        }
    }

    /**
     * Uses the same mapping for an EditText that is passed in; there is no lookup, so obj must be
     * non-null.
     */
    public void setEditTextFont(String fontName,EditText obj){
        switch (fontName) {

            case "C":
                tf = Typeface.createFromAsset(context.getAssets(), "calibri.ttf");
                obj.setTypeface(tf);
                break;
            case "RM":
                tf =Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
                obj.setTypeface(tf);
                break;
            case"R":
                tf =Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
                obj.setTypeface(tf);
                break;

            case"CB":
                tf =Typeface.createFromAsset(context.getAssets(), "calibrib.ttf");
                obj.setTypeface(tf);
                break;
            case  "CL":
                tf =Typeface.createFromAsset(context.getAssets(), "calibril.ttf");
                obj.setTypeface(tf);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same mapping for a Button that is passed in directly.
     */
    public void setButtonTextFont(String fontName,Button obj)
    {
        switch (fontName) {

            case "C":
                tf = Typeface.createFromAsset(context.getAssets(), "calibri.ttf");
                obj.setTypeface(tf);
                break;
            case "RM":
                tf =Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
                obj.setTypeface(tf);
                break;
            case"R":
                tf =Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
                obj.setTypeface(tf);
                break;

            case"CB":
                tf =Typeface.createFromAsset(context.getAssets(), "calibrib.ttf");
                obj.setTypeface(tf);
                break;
            case  "CL":
                tf =Typeface.createFromAsset(context.getAssets(), "calibril.ttf");
                obj.setTypeface(tf);
                break;
            default:
                break;
        }


    }
    /**
     * Uses the same mapping for a TextView the caller already holds. Because Button and EditText
     * extend TextView, this method also covers the cases of the two methods above.
     */
    public void setTextFont(String fontName,TextView obj){
        switch (fontName) {

            case "C":
                tf = Typeface.createFromAsset(context.getAssets(), "calibri.ttf");
               obj.setTypeface(tf);
                break;
            case "RM":
                tf =Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
                obj.setTypeface(tf);
                break;
            case"R":
                tf =Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
                obj.setTypeface(tf);
                break;

            case"CB":
                tf =Typeface.createFromAsset(context.getAssets(), "calibrib.ttf");
                obj.setTypeface(tf);
                break;
            case  "CL":
                tf =Typeface.createFromAsset(context.getAssets(), "calibril.ttf");
                obj.setTypeface(tf);
                break;
            default:
                break;
        }

    }

}
