/*
 * Keeps one static draw list per View, keyed by the view itself, with MovieClip, TextDrawer and
 * NumberClip objects in back-to-front order. Controls add themselves when created, the setDepth
 * methods reorder entries, and a view's onDraw calls DrawMe to paint its list. Every list change
 * happens under the map's lock. DrawMe paints from a copy, so other threads can change the list
 * while a frame is being drawn.
 */
package cn.valnerel.android.controls;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 每个 View 的绘制列表(下标 0 最底层)，放 MovieClip、TextDrawer、NumberClip。
 * 对象创建时自己加入其 View 的列表(最上层)。
 */
public class DrawController {
	
	/**
	 * A view and its objects stay referenced here until Remove takes them out or Close clears the
	 * whole map.
	 */
	private static final HashMap<View, ArrayList<Object>> theLists = new HashMap<View, ArrayList<Object>>();
	
	private static ArrayList<Object> GetList(View v, Boolean create) {
		ArrayList<Object> list = theLists.get(v);
		// Callers that only read pass false, so looking up a view never leaves an empty list
		// behind.
		if (list == null && create) {
			list = new ArrayList<Object>();
			theLists.put(v, list);
		}
		return list;
	}
	
	/**
	 * 加到最上层(已在列表中则不动)。
	 */
	static void Add(View v, Object o) {
		if (v == null || o == null)
			return;
		synchronized (theLists) {
			ArrayList<Object> list = GetList(v, true);
			if (!list.contains(o))
				list.add(o);
		}
	}
	
	static void Remove(View v, Object o) {
		if (v == null || o == null)
			return;
		synchronized (theLists) {
			ArrayList<Object> list = GetList(v, false);
			if (list != null)
				list.remove(o);
		}
	}
	
	/**
	 * 按层次从底到顶画出该 View 的所有对象。
	 */
	public static void DrawMe(View v, Canvas canvas) {
		ArrayList<Object> copy;
		synchronized (theLists) {
			ArrayList<Object> list = GetList(v, false);
			if (list == null)
				return;
			// Drawing happens outside the lock on this snapshot, so an object added during a draw
			// first appears in the next frame.
			copy = new ArrayList<Object>(list);
		}
		for (Object o : copy) {
			// Any other type in the list is skipped without being drawn.
			if (o instanceof MovieClip)
				((MovieClip) o).DrawMe(canvas);
			else if (o instanceof TextDrawer)
				((TextDrawer) o).DrawMe(canvas);
			else if (o instanceof NumberClip)
				((NumberClip) o).DrawMe(canvas);
		}
	}
	
	public static void setDepthTop(View v, Object o) {
		if (v == null || o == null)
			return;
		synchronized (theLists) {
			ArrayList<Object> list = GetList(v, true);
			// Removing first keeps the list free of duplicates. An object not yet listed is simply
			// added on top.
			list.remove(o);
			list.add(o);
		}
	}
	
	public static void setDepthBottom(View v, Object o) {
		if (v == null || o == null)
			return;
		synchronized (theLists) {
			ArrayList<Object> list = GetList(v, true);
			list.remove(o);
			list.add(0, o);
		}
	}
	
	/**
	 * 把 o 放到 ref 的正下方；ref 不在列表中时放最上层。
	 */
	public static void setDepthDownByObj(View v, Object o, Object ref) {
		if (v == null || o == null || o == ref)
			return;
		synchronized (theLists) {
			ArrayList<Object> list = GetList(v, true);
			list.remove(o);
			// The index is taken after o has been removed, so o lands directly under ref. For
			// example, moving C under A in [A,B,C] gives [C,A,B].
			int idx = ref == null ? -1 : list.indexOf(ref);
			if (idx < 0)
				list.add(o);
			else
				list.add(idx, o);
		}
	}
	
	/**
	 * 清空所有列表；all 为 true 时同时停止列表中影片剪辑的动画。
	 */
	public static void Close(Boolean all) {
		ArrayList<Object> objs = new ArrayList<Object>();
		synchronized (theLists) {
			for (ArrayList<Object> list : theLists.values())
				objs.addAll(list);
			// The map is cleared under the lock, but the clips are stopped afterwards, outside it.
			theLists.clear();
		}
		if (all != null && all) {
			for (Object o : objs) {
				if (o instanceof MovieClip)
					((MovieClip) o).StopAll();
			}
		}
	}
}
