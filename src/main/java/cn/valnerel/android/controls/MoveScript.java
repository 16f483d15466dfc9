package cn.valnerel.android.controls;

/**
 * 移动脚本的一步：跳到 x,y 及透明度 alpha，然后停留 time 毫秒。
 */
public class MoveScript {
	final int time;
	final int x;
	final int y;
	final int alpha;
	
	public MoveScript(int time, int x, int y, int alpha) {
		this.time = time;
		this.x = x;
		this.y = y;
		this.alpha = alpha;
	}
}
