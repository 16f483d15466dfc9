package cn.valnerel.android.OtPicMatching_Gourmet_Free;

/**
 * 功能按钮选择回调。
 */
public abstract class OnFunSelectListener {
	/**
	 * @param funBtnId 按钮Id
	 * @param isout 是否已离开当前画面
	 */
	protected abstract void onFunSelect(int funBtnId, Boolean isout);
	
	protected abstract void onSwitch(int viewId);
}
