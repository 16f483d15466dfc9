/*
 * Callback base class that a flip-page view calls with the zero-based index of the page now shown.
 */
package cn.valnerel.android.controls;

/**
 * 翻页视图选中事件：imgIndex 为当前页序号(从0开始)。
 */
public abstract class OnFlipPageSelectListener {
	protected abstract void onFlipPageSelect(int imgIndex);
}
