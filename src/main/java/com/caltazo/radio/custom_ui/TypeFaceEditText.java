/*
 * An AppCompatEditText that reads a font asset path from the typePath attribute and applies it.
 * Each loaded Typeface is cached by path in a static map shared by all instances. The one- and
 * two-argument constructors chain to the three-argument one, which does all the work.
 */
package com.caltazo.radio.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.caltazo.radio.R;

import java.util.HashMap;
import java.util.Map;

public class TypeFaceEditText extends AppCompatEditText {

    private static Map<String, Typeface> mTypefaces;

    public TypeFaceEditText(Context context) {
        this(context, null);
    }

    public TypeFaceEditText(Context context, AttributeSet attrs) {
        // The theme's edit-text style, as AppCompatEditText itself applies it.
        this(context, attrs, R.attr.editTextStyle);
    }

    public TypeFaceEditText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // The map is created on first construction and is not synchronized, so it relies on these
        // views being built on one thread.
        if (mTypefaces == null) {
            mTypefaces = new HashMap<>();
        }

        // Inside the layout editor, and for a view that already has focus during construction, no
        // font is loaded and the default font stays.
        if (!this.isInEditMode() && !this.isFocused()) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, defStyle, 0);

            if (typedArray != null) {
                String customFont = typedArray.getString(R.styleable.TypefaceTextView_typePath);
                if (customFont != null) {

                    Typeface typeface;

                    // The cache avoids reading the same font file again for each view. A path that
                    // does not exist makes createFromAsset throw, and this constructor does not
                    // catch it.
                    if (mTypefaces.containsKey(customFont)) {
                        typeface = mTypefaces.get(customFont);
                    } else {
                        typeface = Typeface.createFromAsset(context.getAssets(), customFont);
                        mTypefaces.put(customFont, typeface);
                    }

                    setTypeface(typeface);
                }
                typedArray.recycle();
            }
        }

    }

}
