/*
 * Static helpers for the drawing controls: the display density, loading an asset bitmap with any
 * failure turned into null, and text height and ascent with a fallback for when font metrics are
 * zero.
 */
package cn.valnerel.android.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.InputStream;

/**
 * 控件工具：屏幕比例，资源图片读取，文字尺寸。
 */
public class ControlTools {
	
	/**
	 * 屏幕密度比例(mdpi 为 1)。
	 */
	public static float GetSysScale() {
		return Resources.getSystem().getDisplayMetrics().density;
	}
	
	/**
	 * 从 assets 读一张图，读不到返回 null。
	 */
	static Bitmap LoadBitmap(Context context, String path) {
		if (context == null || path == null)
			return null;
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			return BitmapFactory.decodeStream(is);
		} catch (Exception ex) {
			return null;
		} finally {
			// The stream is closed on success and on failure alike, and errors from close are
			// ignored.
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * 文字高度；字体度量为 0 时(如 Robolectric)取字号向上取整。
	 */
	static int GetTextH(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so the difference is the full line height. For example, ascent -18.5
		// and descent 4.9 give 23.4, rounded up to 24.
		int h = (int) Math.ceil(fm.descent - fm.ascent);
		if (h <= 0)
			h = (int) Math.ceil(paint.getTextSize());
		return h;
	}
	
	/**
	 * 文字顶部到基线的距离；度量为 0 时取字号。
	 */
	static float GetTextAscent(Paint paint) {
		float a = -paint.getFontMetrics().ascent;
		if (a <= 0)
			a = paint.getTextSize();
		return a;
	}
}
