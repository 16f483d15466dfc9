/*
 * Draws one line of text onto a host View. The instance registers itself with DrawController for
 * its view, and the view's drawing pass calls DrawMe. Setters store text, position and visibility,
 * then post an invalidate so the view redraws. Every use of the Paint is synchronized on the
 * Paint, so style changes, measuring and drawing never overlap.
 */
package cn.valnerel.android.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * 文字绘制：x,y 为文字左上角。
 */
public class TextDrawer {
	
	private final Paint paint = new Paint();
	private View myView = null;
	private volatile String text = "";
	private volatile int txtX = 0;
	private volatile int txtY = 0;
	private volatile Boolean visible = true;
	
	public TextDrawer(View v) {
		myView = v;
		paint.setAntiAlias(true);
		DrawController.Add(v, this);
	}
	
	/**
	 * @param style Typeface 样式，1 为粗体
	 */
	public void InitIt(View v, String text, float size, int color, int x, int y, int w, int h, int style) {
		// Moving to a different view first unregisters from the old one, so the drawer is not
		// drawn by both views; a null v keeps the current view.
		if (v != null && v != myView) {
			DrawController.Remove(myView, this);
			myView = v;
			DrawController.Add(v, this);
		}
		synchronized (paint) {
			paint.setTextSize(size);
			paint.setColor(color);
			paint.setTypeface(Typeface.defaultFromStyle(style));
		}
		// Null text becomes an empty string, so measureText and drawText always receive a string.
		this.text = text == null ? "" : text;
		txtX = x;
		txtY = y;
		Refresh();
	}
	
	private void Refresh() {
		// Reads the field once into a local, so the null check and the call see the same view.
		View v = myView;
		if (v != null)
			v.postInvalidate();
	}
	
	public void setText(String text) {
		this.text = text == null ? "" : text;
		Refresh();
	}
	
	public void setVisibility(Boolean isVisible) {
		// A null Boolean counts as hidden.
		visible = isVisible != null && isVisible;
		Refresh();
	}
	
	public void MoveMe(int x, int y) {
		txtX = x;
		txtY = y;
		Refresh();
	}
	
	public int getW() {
		synchronized (paint) {
			return (int) Math.ceil(paint.measureText(text));
		}
	}
	
	public int getH() {
		synchronized (paint) {
			return ControlTools.GetTextH(paint);
		}
	}
	
	public void DrawMe(Canvas canvas) {
		if (!visible || canvas == null)
			return;
		synchronized (paint) {
			// drawText expects a baseline y, so the ascent from ControlTools is added to the
			// top-left txtY that the class contract uses.
			canvas.drawText(text, txtX, txtY + ControlTools.GetTextAscent(paint), paint);
		}
	}
}
