/*
 * An image view that keeps the width measured by the normal pass and sets its height to match, so
 * it is always square and sized by its width.
 */
package com.caltazo.radio.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends android.support.v7.widget.AppCompatImageView {

  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(
    final int inWidthMeasureSpec, final int inHeightMeasureSpec) {
    // Example: a pass yielding 120 px wide reports 120 x 120, whatever height the parent spec
    // offered.
    super.onMeasure(inWidthMeasureSpec, inHeightMeasureSpec);
    final int width = getMeasuredWidth();
    setMeasuredDimension(width, width);
  }

}
