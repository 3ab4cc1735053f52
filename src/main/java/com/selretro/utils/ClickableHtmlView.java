/*
 * Shows an HTML fragment in a WebView and turns taps on the page into click callbacks. setHtml
 * wraps the fragment in a full page whose script calls processTap through the JavaScript interface
 * named clickableHtmlView. processTap moves to the UI thread of the activity given to
 * setOnClickListener and calls the listener there, so setOnClickListener(activity, listener) must
 * come first. The MULTICHOICE and MULTISIDED flags, set from the constructor or the style
 * attribute, change the layout and the centering.
 */
package com.selretro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class ClickableHtmlView extends WebView {
  
  /**
   * Bit flags for the itemType constructor; 0x3 sets both.
   */
  public static final int MULTISIDED = 0x1;
  public static final int MULTICHOICE = 0x2;

  /**
   * Shared by every multiple-choice view: fills the parent both ways, with a 10-pixel bottom
   * margin.
   */
  static LinearLayout.LayoutParams answerLayout = new LinearLayout.LayoutParams( new ViewGroup.MarginLayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );

  static  {
    answerLayout.setMargins(0, 0, 0, 10);
  }
  
  private boolean isMultipleChoiceItem = false;
  private boolean isMultiSidedItem = false;
  private View.OnClickListener onClickListener;
  private Activity mActivity;
  /**
   * Fragment from the last setHtml call, before wrapping; it is null at first, so the first call
   * always loads.
   */
  private String curHtml = null;

  
  public ClickableHtmlView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    processAttributeSet(attrs);
  }

  public ClickableHtmlView(Context context, AttributeSet attrs) {
    super(context, attrs);
    processAttributeSet(attrs);
  }

  public ClickableHtmlView(Context context) {
    super(context);
  }
  
  

  public ClickableHtmlView(Context context, int itemType ) {
    super(context);
    isMultipleChoiceItem = (itemType & MULTICHOICE) != 0;
    isMultiSidedItem = (itemType & MULTISIDED) != 0;
  }

  /**
   * A style attribute whose value contains both names sets only the multiple-choice flag, because
   * of the else-if.
   */
  private void processAttributeSet(AttributeSet attrs) {
    int numAttributes = attrs.getAttributeCount();
    for (int i = 0; i < numAttributes; i++) {
      String attrName = attrs.getAttributeName(i);
      String attrValue = attrs.getAttributeValue(i);
      if (attrName.equals("style") && attrValue.contains("multipleChoice")) {
        isMultipleChoiceItem = true;
      }
      else if (attrName.equals("style") && attrValue.contains("multiSidedItem")) {
        isMultiSidedItem = true;
      }
    }
  }
  /**
   * Only a listener given here receives page taps; the activity is used to run it on the UI
   * thread.
   */
  public void setOnClickListener(Activity activity, OnClickListener onClickListener) {
    mActivity = activity;
    this.onClickListener = onClickListener;

  }

  /**
   * Called by the page's script; WebView runs such calls off the UI thread, hence runOnUiThread.
   * Without an activity the tap is only logged with a stack trace.
   */
  @JavascriptInterface
  public void processTap() {
    Log.d("utils", "ClickableHtmlView.processTap");
    if (mActivity == null) {
      Log.e("processTap", "Need to pass activity as 1st parameter to ClickableHtmlView.setOnClickListener id="
          + Integer.toHexString(this.getId()));
      Thread.dumpStack();
    } else {
      final ClickableHtmlView view = this;
      mActivity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          view.playSoundEffect(SoundEffectConstants.CLICK);
          if (onClickListener != null) onClickListener.onClick(view);
        }
      });
    }

  }

  public void setHtml(String htmlText) {
    setHtml(htmlText, null);
  }

  public void setHtml(String htmlText, String baseUrl) {
    setHtml(htmlText, baseUrl, null);
  }

  public void setHtml(String htmlText, String baseUrl, String extraCss) {

    setHtml(htmlText, baseUrl, extraCss, true, null);
  }

  public void setHtml(String html, String baseUrl, String extraCss,
      boolean addTouchEventHandler, String extraJavaScript) {
    Log.d("utils", "ClickableHtmlView.setHtml extraCss=" + extraCss + " html="
        + html);

    // A fragment equal to the last one leaves the page untouched, even if extraCss or
    // extraJavaScript differ.
    if (!html.equals(curHtml)) {
      curHtml = html;

      if (isMultipleChoiceItem) {
        this.setLayoutParams(answerLayout);
      }
      // JavaScript must be enabled or the tap script never runs.
      this.getSettings().setJavaScriptEnabled(true); // Allow JavaScript.
      this.getSettings().setNeedInitialFocus(true);
      this.getSettings().setRenderPriority(RenderPriority.HIGH);
      this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      this.addJavascriptInterface(this, "clickableHtmlView");
      this.setBackgroundColor(Color.TRANSPARENT);
      this.setVerticalScrollBarEnabled(false);
      this.setHorizontalScrollBarEnabled(false);

      String touchOrClickEventHandler = null;
      // touchstart records the finger's position, touchmove cancels the tap once the finger drifts
      // more than 10 CSS pixels on either axis, and touchend reports an uncancelled tap. Starting
      // at (100, 50) and moving to (105, 62) drifts 12 vertically, so no tap is reported.
      if (addTouchEventHandler) {

        // Test for user "tap" - Note: this looks a bit complex but it is easier to use Javascript than
        // try and handle all the individual gestures on the android side.
        // Attempts to mimic "click" behavior by detecting "end" (i.e. release) of screen touch while ensuring there was
        // not much movement since "start" of screen touch.

        touchOrClickEventHandler = "     var startX, startY, touchCanceled;"
            + "     document.body.ontouchstart = function( event ) { touchCanceled=false;startX = event.touches[0].clientX; startY = event.touches[0].clientY; };"
            + " "
            + "     document.body.ontouchmove = function( event ) { if ( Math.abs( event.touches[0].clientX - startX) > 10 || Math.abs( event.touches[0].clientY - startY ) > 10 ) {touchCanceled=true;} };"
            + "     document.body.ontouchend = function( event ) { if ( !touchCanceled && window && window.clickableHtmlView ) { window.clickableHtmlView.processTap();}};"
            + " ";
      } else {
        // Otherwise any click on the body reports a tap.
        touchOrClickEventHandler = "document.body.onclick = function( event ) { if ( window && window.clickableHtmlView ) { window.clickableHtmlView.processTap();}}; ";
      }

      // Given extraCss, the content.css link and the 11pt font size are dropped and extraCss
      // follows the built-in rules. The full-height table body, with gfdiv as its cell, centers
      // the fragment vertically; the auto side margins are added only when neither flag is set.
      html = "<html class='noselect'><head>"
          + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
          + (extraCss != null ? "" : "<link href=\"content.css\" rel=\"stylesheet\" type=\"text/css\" />")
          + "<style type='text/css'>"
          + "* { -webkit-tap-highlight-color: rgba(0,0,0,0); }"
          + " .noselect { -webkit-user-select: none; -khtml-user-select: none; -moz-user-select: none; -o-user-select: none; user-select: none;}"
          + " html { margin: 0; padding: 0; height: 100%;  }\n"
          + " body { margin: 0px; padding: 0px; height: 100%; display: table; width: 100%}\n" // height 100% is important!
          + " a { margin: 0; padding: 0 5px; color: blue; text-decoration:underline; }\n"

          + " #gfdiv { display:table-cell; text-align: left; vertical-align: middle;"
          + ( ( !isMultipleChoiceItem && !isMultiSidedItem) ? "margin-left: auto; margin-right: auto; " : "")
          + "padding: 10px; "
          + (extraCss != null ? "" :
             "font-size: 11pt;  ")
             + "}\n"
             + (extraCss == null ? "" : extraCss)
             + "</style>" 
             + "</head>"
             + "<body  class='noselect'>" 
             + "<div id='gfdiv' class='noselect' >"
             + "<script>"
             + touchOrClickEventHandler
             + (extraJavaScript == null ? "" : extraJavaScript)
             + "</script>" 
             + html 
             + "</div>"
             + "</body>" 
             + "</html>";


      WebViewActivity.loadWebView(this, html, baseUrl);
      this.getSettings().setBuiltInZoomControls(false);
    }
  }

}
