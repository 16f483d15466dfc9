/*
 * Integer constants shared by the game views: two difficulty levels, the kinds of transition
 * screen, and the phases of a scene animation.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

/**
 * 游戏常数：难度、过场类型及场景动画阶段。
 */
public class GamePlaySa {
	//难度
	public static final int GAME_EASY = 0;
	public static final int GAME_DIFF = 1;
	
	//过场类型（3 为选关）
	public static final int GAME_LOAD = 0;
	public static final int GAME_NEXT = 1;
	public static final int GAME_OVER = 2;
	
	//场景动画阶段
	public static final int MC_SA_IN = 1;
	public static final int MC_SA_OUT = 2;
	public static final int MC_SA_OVEROUT = 3;
	public static final int MC_SA_OTHER = 4;
}
