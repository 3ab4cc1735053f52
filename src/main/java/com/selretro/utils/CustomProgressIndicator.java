/*
 * Draws two white bars one pixel apart whose widths scale a load and a position against a
 * capacity. setState stores the values, creates the drawable and requests a redraw; until it is
 * called nothing is drawn.
 */
package com.selretro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressIndicator extends View {
  
  private ShapeDrawable mDrawable = null;
  private static final int MAX_WIDTH_PER_POSITION = 3;

  public CustomProgressIndicator(Context context) {
    this(context, null);
  }
  
  private int capacity;
  private int load;
  private int position;

  public CustomProgressIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  public void setState(int capacity, int load, int position) {
    this.capacity = capacity;
    this.load = load;
    this.position = position;
    mDrawable = new ShapeDrawable(new RectShape());
    mDrawable.getPaint().setColor(Color.WHITE);
    invalidate();
  }
  
  /**
   * Scales cards to this view's width, capped at 3 pixels per card; results between 0 and 1 become
   * 1 and others are floored. With capacity 100 and width 200, 20 cards give 40 (the cap is 60).
   */
  private int cardsToPixels( int cards ) {
    double ratio = (cards * 1.0) / capacity; // 0.0 - 1.0
    double px = getWidth() * ratio;
    int maxPx = MAX_WIDTH_PER_POSITION * cards;
    if ( px > maxPx ) {
      px = maxPx;
    }
    if ( px > 0.0 && px < 1.0 ) {
      return 1; // anything will be at least 1 wide
    } else {
      return (int) Math.floor(px);
    }
  }

  @Override 
  protected void onDraw(Canvas canvas) {
    if ( mDrawable != null ) {
      int base = 0;
      int maxPx;
      int before = load - position;
      maxPx = cardsToPixels( before );
      mDrawable.setBounds(base, 0, maxPx, getHeight());
      mDrawable.draw(canvas);


      base = maxPx + 1;

      // load minus before equals position, so with load 30 and position 10 the bars cover pixels
      // 0–40 and 41–61.
      int after = load - before;
      maxPx = base + cardsToPixels( after );
      mDrawable.setBounds(base, 0, maxPx, getHeight());
      mDrawable.draw(canvas);


    }
  }

}
