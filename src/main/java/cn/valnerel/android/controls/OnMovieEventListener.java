/*
 * Callback base class for MovieClip events, with one hook for the end of a move and one for the
 * end of frame playback.
 */
package cn.valnerel.android.controls;

/**
 * 影片剪辑事件：移动结束(onMoveOver)，播放结束(onPlayOver)。都在主线程回调。
 */
public abstract class OnMovieEventListener {
	protected abstract void onMoveOver(MovieClip mClip, int curMove);
	protected abstract void onPlayOver(MovieClip mClip, int curFrame);
}
