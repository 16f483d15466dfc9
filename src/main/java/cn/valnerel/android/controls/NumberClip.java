/*
 * Draws a text label followed by a number built from digit images, whenever its view's
 * DrawController list is painted. InitIt loads the ten digit bitmaps and sets the label and value.
 * MoveMe, ScaleImg, ChangeTxtFontSize and ChangeNum update state and ask the view to redraw. The
 * label and the digits are centred vertically within getH, which is the larger of the text height
 * and the scaled tallest digit.
 */
package cn.valnerel.android.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 数字显示：先画标签文字，再用数字图片 images/num_0..num_9 画数字。
 * ChangeNum 可在计时线程调用。
 */
public class NumberClip {
	
	public String defExt = ".png";
	
	private static final String ROOT_PATH = "images";
	private static final int GAP = 2;
	
	private final Paint txtPaint = new Paint();
	private final Paint imgPaint = new Paint();
	private View myView = null;
	/**
	 * Indexed by digit value. A file that fails to load leaves null, and that digit is skipped
	 * when drawing.
	 */
	private Bitmap[] digits = new Bitmap[10];
	private volatile String label = "";
	private volatile int num = 0;
	private volatile float imgScale = 1;
	private volatile int numX = 0;
	private volatile int numY = 0;
	
	public NumberClip(View v) {
		myView = v;
		txtPaint.setAntiAlias(true);
		// The default size is 20 raw pixels, not scaled by screen density.
		txtPaint.setTextSize(20);
		txtPaint.setColor(Color.WHITE);
		imgPaint.setFilterBitmap(true);
		DrawController.Add(v, this);
	}
	
	public void InitIt(View v, int num, String label) {
		if (v != null && v != myView) {
			DrawController.Remove(myView, this);
			myView = v;
			DrawController.Add(v, this);
		}
		Bitmap[] bmps = new Bitmap[10];
		for (int i = 0; i < 10; i++)
			bmps[i] = ControlTools.LoadBitmap(v == null ? null : v.getContext(), ROOT_PATH + "/num_" + i + defExt);
		// The array is replaced as a whole, and DrawMe reads the reference once, so a draw uses
		// either the complete old set or the complete new set.
		digits = bmps;
		this.label = label == null ? "" : label;
		this.num = num;
		Refresh();
	}
	
	private void Refresh() {
		View v = myView;
		if (v != null)
			v.postInvalidate();
	}
	
	public void ChangeTxtFontSize(int size) {
		// DrawMe measures and draws with this paint under the same lock, so a size change cannot
		// land halfway through a draw.
		synchronized (txtPaint) {
			txtPaint.setTextSize(size);
		}
		Refresh();
	}
	
	public void ScaleImg(float scale) {
		imgScale = scale;
		Refresh();
	}
	
	public void MoveMe(int x, int y) {
		numX = x;
		numY = y;
		Refresh();
	}
	
	public void ChangeNum(int num) {
		this.num = num;
		Refresh();
	}
	
	private int GetTextH() {
		synchronized (txtPaint) {
			return ControlTools.GetTextH(txtPaint);
		}
	}
	
	/**
	 * 数字图片的最大高度(已按比例缩放)。
	 */
	private int GetDigitH() {
		int h = 0;
		for (Bitmap b : digits) {
			if (b != null && b.getHeight() > h)
				h = b.getHeight();
		}
		// For example, the tallest digit at 40 px with scale 1.5 gives 60.
		return (int) (h * imgScale);
	}
	
	public int getH() {
		return Math.max(GetTextH(), GetDigitH());
	}
	
	public void DrawMe(Canvas canvas) {
		if (canvas == null)
			return;
		int x = numX;
		int y = numY;
		int h = getH();
		float scale = imgScale;
		String s = String.valueOf(num);
		float left = x;
		synchronized (txtPaint) {
			int th = ControlTools.GetTextH(txtPaint);
			// Integer division centres the label. With h 61 and text height 24, it starts 18 px
			// below y.
			float top = y + (h - th) / 2;
			canvas.drawText(label, left, top + ControlTools.GetTextAscent(txtPaint), txtPaint);
			// The digits start 2 px after the label's measured width.
			left += txtPaint.measureText(label) + GAP;
			// A negative value draws its minus sign as text, and only the digits use images. For
			// example, -12 draws "-" and then the images for 1 and 2.
			if (s.startsWith("-")) {
				canvas.drawText("-", left, top + ControlTools.GetTextAscent(txtPaint), txtPaint);
				left += txtPaint.measureText("-");
				s = s.substring(1);
			}
		}
		Bitmap[] bmps = digits;
		for (int i = 0; i < s.length(); i++) {
			// The character's offset from '0' selects the image for that digit.
			Bitmap b = bmps[s.charAt(i) - '0'];
			if (b == null)
				continue;
			float w = b.getWidth() * scale;
			float bh = b.getHeight() * scale;
			// Each digit is centred on its own scaled height, so shorter digits sit in the middle
			// of the row.
			float top = y + (h - bh) / 2;
			canvas.drawBitmap(b, null, new RectF(left, top, left + w, top + bh), imgPaint);
			left += w;
		}
	}
}
