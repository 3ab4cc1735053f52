/*
 * Builds a stretchable frame from a bitmap at run time, in the manner of a nine-patch.
 * makeNinePatch uses makeImageView to cut the bitmap into a 3×3 grid around one stretchable pixel
 * column at xSize and one pixel row at ySize. It stacks three horizontal rows of three slices in a
 * vertical layout. Corner and edge slices keep fixed sizes, while the middle column and the middle
 * row take the leftover space, each slice stretched to its view.
 */
package com.selretro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

public class DynamicNinePatch {
  
  /**
   * xSize and ySize must lie between 1 and two less than the bitmap's width and height, because
   * every slice needs a positive size for Bitmap.createBitmap. For a 20×30 bitmap with xSize 8 and
   * ySize 10, the columns are 8, 1 and 11 pixels wide and the rows are 10, 1 and 19 tall.
   */
  public static View makeNinePatch(Context context, Bitmap imageBitmap, int xSize, int ySize) {
    
    LinearLayout outerLayout = new LinearLayout(context);
    outerLayout.setBackgroundColor(Color.TRANSPARENT);
    outerLayout.setOrientation(LinearLayout.VERTICAL);
    
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Bitmap pixel counts are converted as if they were dp; at density 2, an xSize of 8 gives a
    // 16-pixel side column.
    int sideWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xSize, metrics);
    int middleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
    int middleHt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ySize, metrics);

    int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageBitmap.getWidth()-xSize-1, metrics);
    int bottomHt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageBitmap.getHeight()-ySize-1, metrics);
    
    // TOP ROW
    // create 3 views for top row
    
    ImageView imageView = makeImageView(context, imageBitmap, 0, 0, xSize, ySize);
    layout.addView(imageView, new LinearLayout.LayoutParams(sideWidth, middleHt , 0));
    
    imageView = makeImageView(context, imageBitmap, xSize, 0, 1, ySize);
    // Weight 2 against 0 for the sides gives the middle column all the leftover width.
    layout.addView(imageView, new LinearLayout.LayoutParams(middleWidth, middleHt, 2));
    
    imageView = makeImageView(context, imageBitmap, xSize+1, 0, imageBitmap.getWidth()-xSize-1, ySize);
    layout.addView(imageView, new LinearLayout.LayoutParams(right, middleHt, 0));
    outerLayout.addView(layout,fillWrap0);
    
    // MIDDLE ROW
    // create 3 views
    layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    imageView = makeImageView(context, imageBitmap, 0, ySize, xSize, 1);
    layout.addView(imageView, new LinearLayout.LayoutParams(sideWidth, 
        LinearLayout.LayoutParams.MATCH_PARENT, 0));
    
    imageView = makeImageView(context,imageBitmap, xSize, ySize, 1, 1);
    layout.addView(imageView, new LinearLayout.LayoutParams(middleWidth,
        LinearLayout.LayoutParams.MATCH_PARENT,2));
    
    imageView = makeImageView(context, imageBitmap, xSize+1, ySize, imageBitmap.getWidth()-xSize-1, 1);
    layout.addView(imageView, new LinearLayout.LayoutParams(right,
        LinearLayout.LayoutParams.MATCH_PARENT,0));
    // Only the middle row has weight in the vertical layout, so it takes the leftover height,
    // while the rows above and below keep their fixed heights.
    outerLayout.addView(layout,fillWrap1);
    
    // BOTTOM ROW
    layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    // create 3 views
    imageView = makeImageView(context, imageBitmap, 0, ySize+1, xSize, imageBitmap.getHeight()-ySize-1);
    layout.addView(imageView, new LinearLayout.LayoutParams(sideWidth, bottomHt, 0));
    
    imageView = makeImageView(context,imageBitmap, xSize, ySize+1, 1, imageBitmap.getHeight()-ySize-1);
    layout.addView(imageView, new LinearLayout.LayoutParams(middleWidth,bottomHt,2));
    
    imageView = makeImageView(context, imageBitmap, xSize+1, ySize+1, imageBitmap.getWidth()-xSize-1, imageBitmap.getHeight()-ySize-1);
    layout.addView(imageView, new LinearLayout.LayoutParams(right,bottomHt, 0));
    outerLayout.addView(layout, fillWrap0);
    
    return outerLayout;
  }
  
  public static ImageView makeImageView(Context context, Bitmap source, int x, int y, int width, int height ) {
    ImageView result = new ImageView(context);
 
    // Copies the region at (x, y) with the given size out of source; the region must lie inside
    // the bitmap.
    Bitmap corner = Bitmap.createBitmap(source, x, y, width, height);
    result.setImageBitmap(corner);
    // FIT_XY stretches the slice to fill its view, which is how a one-pixel slice fills the
    // middle.
    result.setScaleType(ScaleType.FIT_XY);
    result.setBackgroundColor(Color.TRANSPARENT);
    return result;
    
  }

  /**
   * Weight 0 keeps a view at its set size; weight 2 lets it share the leftover space in its
   * parent.
   */
  static LinearLayout.LayoutParams wrapWrap0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
  static LinearLayout.LayoutParams wrapWrap1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2 );
  static LinearLayout.LayoutParams fillWrap0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0 );
  static LinearLayout.LayoutParams fillWrap1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2 );
  static LinearLayout.LayoutParams wrapFill1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 2 );
  static LinearLayout.LayoutParams wrapFill0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0 );

}
