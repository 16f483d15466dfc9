/*
 * A self-contained paged image viewer. InitIt takes the size, a copy of the asset path list and a
 * background path. onDraw paints the background, then the current page scaled to fit, then a page
 * counter beneath it. onTouchEvent compares the down and up x positions to either flip the page or
 * select it. Only the current page's bitmap is held in memory, and it is reloaded whenever the
 * page changes.
 */
package cn.valnerel.android.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 翻页视图：背景图铺满 w x h，当前页图片居中，下方显示 "页/总页"。
 * 左划下一页，右划上一页，轻点选中当前页。
 */
public class FlipPageView extends View {
	
	/** 划动超过此距离(像素)才翻页 */
	private static final int FLIP_DISTANCE = 40;
	
	private int myWidth = 0;
	private int myHeight = 0;
	/**
	 * Holds a copy of the caller's list, so later changes to that list do not affect the pages.
	 */
	private ArrayList<String> pagePaths = new ArrayList<String>();
	private Bitmap bgBmp = null;
	private Bitmap pageBmp = null;
	/**
	 * -1 means no page is cached, which forces a load on the first draw after InitIt.
	 */
	private int pageBmpIndex = -1;
	private int curPage = 0;
	private float downX = 0;
	private final Paint paint = new Paint();
	private final Paint txtPaint = new Paint();
	private OnFlipPageSelectListener myListener = null;
	
	public FlipPageView(Context context) {
		super(context);
		paint.setFilterBitmap(true);
		txtPaint.setAntiAlias(true);
		txtPaint.setColor(Color.WHITE);
		txtPaint.setTextSize(20 * ControlTools.GetSysScale());
	}
	
	public void InitIt(int w, int h, ArrayList<String> imgPaths, String bgPath) {
		myWidth = w;
		myHeight = h;
		pagePaths = imgPaths == null ? new ArrayList<String>() : new ArrayList<String>(imgPaths);
		bgBmp = ControlTools.LoadBitmap(getContext(), bgPath);
		curPage = 0;
		pageBmp = null;
		pageBmpIndex = -1;
		invalidate();
	}
	
	public void setOnFlipPageSelectListener(OnFlipPageSelectListener listener) {
		myListener = listener;
	}
	
	/**
	 * 当前页图片(只缓存当前一页)。
	 */
	private Bitmap GetPageBmp() {
		if (curPage < 0 || curPage >= pagePaths.size())
			return null;
		// Loads only when the page has changed. A path that fails to load caches null, and that
		// page is drawn without an image.
		if (pageBmpIndex != curPage) {
			pageBmp = ControlTools.LoadBitmap(getContext(), pagePaths.get(curPage));
			pageBmpIndex = curPage;
		}
		return pageBmp;
	}
	
	private void GotoPage(int page) {
		// Clamps into range. With 3 pages, a request for 5 becomes 2. With no pages the result is
		// -1, which returns without change, as does a request for the current page.
		if (page < 0)
			page = 0;
		if (page > pagePaths.size() - 1)
			page = pagePaths.size() - 1;
		if (page < 0 || page == curPage)
			return;
		curPage = page;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bgBmp != null)
			canvas.drawBitmap(bgBmp, null, new RectF(0, 0, myWidth, myHeight), paint);
		if (pagePaths.size() == 0)
			return;
		String caption = (curPage + 1) + "/" + pagePaths.size();
		int th = ControlTools.GetTextH(txtPaint);
		Bitmap bmp = GetPageBmp();
		// Without a page bitmap, the counter is drawn from the vertical middle.
		float bottom = myHeight / 2;
		if (bmp != null) {
			// 太大时按比例缩小，给页码留出一行
			float maxW = myWidth;
			// The available height reserves two text lines for the counter.
			float maxH = myHeight - th * 2;
			float scale = 1;
			// Scaling only ever shrinks, never enlarges. The > 0 checks skip scaling when the size
			// is still 0. Example: a 480x800 view with 27-px text and a 600x900 page gives scale
			// 0.8, i.e. 480x720, which fits in 746.
			if (bmp.getWidth() > maxW && maxW > 0)
				scale = maxW / bmp.getWidth();
			if (bmp.getHeight() * scale > maxH && maxH > 0)
				scale = maxH / bmp.getHeight();
			float w = bmp.getWidth() * scale;
			float h = bmp.getHeight() * scale;
			float left = (myWidth - w) / 2;
			// Centres the image together with one text line below it. In the example above, top =
			// (800-720-27)/2 = 26.5.
			float top = (myHeight - h - th) / 2;
			canvas.drawBitmap(bmp, null, new RectF(left, top, left + w, top + h), paint);
			bottom = top + h;
		}
		float tx = (myWidth - txtPaint.measureText(caption)) / 2;
		// The baseline is placed one ascent below the image bottom, so the top of the text touches
		// the picture.
		canvas.drawText(caption, tx, bottom + ControlTools.GetTextAscent(txtPaint), txtPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// Moving left by more than 40 raw pixels shows the next page, and moving right shows
			// the previous one. A smaller movement counts as a tap and selects the current page,
			// provided a listener and at least one page exist.
			if (dx < -FLIP_DISTANCE)
				GotoPage(curPage + 1);
			else if (dx > FLIP_DISTANCE)
				GotoPage(curPage - 1);
			else if (myListener != null && pagePaths.size() > 0)
				myListener.onFlipPageSelect(curPage);
			break;
		default:
			break;
		}
		// Returning true for every action, ACTION_DOWN included, is what makes Android deliver the
		// matching ACTION_UP.
		return true;
	}
}
