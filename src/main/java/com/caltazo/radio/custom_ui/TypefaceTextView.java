/*
 * An AppCompatTextView that applies a font asset named by the typePath attribute, set on a single
 * view or through a theme style as the block comment shows. Each Typeface is reused from a static
 * cache keyed by path. All setup runs in the three-argument constructor, where any exception while
 * reading attributes or loading the font is printed and ignored, leaving the default font.
 */
package com.caltazo.radio.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.caltazo.radio.R;

import java.util.HashMap;
import java.util.Map;

/*
Custom font full: Append this in your theme
<!-- Replace all fonts with Open Sans Semi-bold -->
<item name="android:textViewStyle">@style/TextViewOpenSansSemiBold</item>
<item name="android:buttonStyle">@style/TextViewOpenSansSemiBold</item>
<item name="android:editTextStyle">@style/TextViewOpenSansSemiBold</item>
<item name="android:ratingBarStyleIndicator">@style/TextViewOpenSansSemiBold</item>
<style name="TextViewOpenSansSemiBold">
    <item name="app:typePath">fonts/OpenSans-Semibold.ttf</item>
</style>

 */

public class TypefaceTextView extends AppCompatTextView {

    /**
     * This cache is separate from TypeFaceEditText's, so a path used by both classes is loaded
     * once for each class.
     */
    private static Map<String, Typeface> mTypefaces;

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        // The theme's textViewStyle, as AppCompatTextView itself applies it.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        try {

            if (mTypefaces == null) {
                mTypefaces = new HashMap<>();
            }

            // Returns early in the layout editor, after the map has been created, so previews show
            // the default font.
            if (this.isInEditMode()) {
                return;
            }

            // Attributes are resolved from the XML set and then from the style that defStyle
            // points to; with attrs null, only the theme style contributes.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, defStyle, 0);

            if (typedArray != null) {
                String customFont = typedArray.getString(R.styleable.TypefaceTextView_typePath);
                if (customFont != null) {

                    Typeface typeface;

                    if (mTypefaces.containsKey(customFont)) {
                        typeface = mTypefaces.get(customFont);
                    } else {
                        // An invalid path throws here and is caught below, so the view keeps its
                        // default font and nothing is cached for that path.
                        typeface = Typeface.createFromAsset(context.getAssets(), customFont);
                        mTypefaces.put(customFont, typeface);
                    }

                    setTypeface(typeface);
                }
                typedArray.recycle();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
