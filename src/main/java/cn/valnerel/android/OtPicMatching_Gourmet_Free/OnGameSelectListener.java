/*
 * An abstract callback with two hooks: one carries a level number with game-over and
 * return-to-menu flags, and one carries a view id.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

/**
 * 游戏进程回调：过关、通关或返回菜单。
 */
public abstract class OnGameSelectListener {
	protected abstract void onGameSelect(int curpost, Boolean gameover, Boolean isrtnmenu);
	
	protected abstract void onSwitch(int viewId);
}
