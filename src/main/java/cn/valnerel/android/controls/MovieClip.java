/*
 * A drawable sprite: either a list of asset bitmaps with per-frame durations, or a solid
 * rectangle, painted by DrawController at imgX, imgY using imgScale and imgAlpha. Frame playback
 * and movement run as two separate chains of delayed Runnables on one shared main-looper Handler.
 * Each chain carries the id it started with and ends quietly once playId or moveId has moved on;
 * this is how a new call cancels the old chain. Frame and shape data are guarded by lock.
 * Position, scale, alpha and visibility are volatile so that DrawMe and MoveImg can use them
 * without the lock.
 */
package cn.valnerel.android.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

/**
 * 影片剪辑：画在 View 画布上的一帧或多帧图片(或一块纯色矩形)，可播放帧、移动、渐变。
 * 动画由主线程 Handler 驱动；Move/GotoAndPlay 可在任何线程调用，每步后 postInvalidate。
 * 一次移动(含脚本)结束时在主线程回调一次 onMoveOver。
 */
public class MovieClip {
	
	/** 移动每步的间隔(毫秒) */
	private static final int MOVE_DELAY = 25;
	/** Move(x,y) 的默认步数 */
	private static final int MOVE_STEPS = 30;
	
	/**
	 * One Handler is shared by every clip, so all steps and callbacks run on the main thread.
	 */
	private static Handler theHandler = null;
	
	public String defExt = ".png";
	public String rootPath = "images";
	public Object Obj = null;
	public int Arg1 = 0;
	public volatile int imgX = 0;
	public volatile int imgY = 0;
	public volatile float imgScale = 1;
	public volatile int imgAlpha = 255;
	public ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();
	
	private final Object lock = new Object();
	private final Paint paint = new Paint();
	/**
	 * Runs in parallel with imgs: the entry at each index is that frame's delay in milliseconds.
	 */
	private ArrayList<Integer> durations = new ArrayList<Integer>();
	private View myView = null;
	private OnMovieEventListener myListener = null;
	private volatile Boolean visible = true;
	/**
	 * An index into imgs, kept in range by ClampFrame; it is 0 when there are no frames.
	 */
	private int curFrame = 0;
	
	//纯色矩形
	private Boolean isRect = false;
	/**
	 * Used only while isRect is true, together with rectW and rectH.
	 */
	private int rectColor = Color.BLACK;
	private int rectW = 0;
	private int rectH = 0;
	
	//帧播放
	private int playId = 0;
	/**
	 * Decides what happens at the last frame: stop and report, or wrap back to frame 0.
	 */
	private Boolean playOnce = false;
	
	//移动
	private int moveId = 0;
	/**
	 * Counts every move ever started, cancelled ones included, and is handed to onMoveOver as
	 * curMove. StopAll does not change it.
	 */
	private int moveCnt = 0;
	private Boolean moving = false;
	private Boolean mvAlphaOnly = false;
	private int mvFx, mvFy, mvTx, mvTy;
	private float mvFScale, mvTScale;
	private int mvFAlpha, mvTAlpha;
	private int mvStep, mvSteps;
	private ArrayList<MoveScript> mvScripts = null;
	private int mvScriptIdx = 0;
	private OnMovieEventListener mvOverListener = null;
	
	public MovieClip(View v) {
		myView = v;
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		DrawController.Add(v, this);
	}
	
	private static Handler GetHandler() {
		synchronized (MovieClip.class) {
			Looper main = Looper.getMainLooper();
			// The Handler is rebuilt if the main looper is no longer the one it was made with.
			if (theHandler == null || theHandler.getLooper() != main)
				theHandler = new Handler(main);
			return theHandler;
		}
	}
	
	private void SetView(View v) {
		// Moves this clip's draw-list entry to the new view. A null or unchanged view keeps the
		// current registration.
		if (v != null && v != myView) {
			DrawController.Remove(myView, this);
			myView = v;
			DrawController.Add(v, this);
		}
	}
	
	private void Refresh() {
		View v = myView;
		if (v != null)
			v.postInvalidate();
	}
	
	/**
	 * 从 assets 读帧：frames 为 1 时 rootPath/name+defExt，否则 rootPath/name_i+defExt。
	 * 读不到的帧跳过。
	 */
	public void InitIt(View v, String name, int frames, int duration) {
		SetView(v);
		ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
		ArrayList<Integer> durs = new ArrayList<Integer>();
		for (int i = 0; i < frames; i++) {
			// With rootPath "images", one frame named gameback loads images/gameback.png, while
			// three frames named x load images/x_0.png to images/x_2.png.
			String path = rootPath + "/" + name + (frames == 1 ? "" : "_" + i) + defExt;
			// With a null view, LoadBitmap gets no context and returns null, so no frames are
			// kept.
			Bitmap bmp = ControlTools.LoadBitmap(v == null ? null : v.getContext(), path);
			if (bmp != null) {
				bmps.add(bmp);
				durs.add(duration);
			}
		}
		// Bitmaps are decoded outside the lock. Bumping playId ends any playback still running on
		// the old frames.
		synchronized (lock) {
			playId++;
			isRect = false;
			imgs.clear();
			imgs.addAll(bmps);
			durations = durs;
			curFrame = 0;
		}
		Refresh();
	}
	
	/**
	 * 纯色矩形 w x h。
	 */
	public void InitIt(View v, int r, int g, int b, int w, int h) {
		SetView(v);
		synchronized (lock) {
			playId++;
			isRect = true;
			// Frames are cleared, so getW, getH and DrawMe use the rectangle size from now on.
			rectColor = Color.rgb(r, g, b);
			rectW = w;
			rectH = h;
			imgs.clear();
			durations.clear();
			curFrame = 0;
		}
		Refresh();
	}
	
	public int getW() {
		synchronized (lock) {
			if (isRect)
				return (int) (rectW * imgScale);
			if (imgs.size() == 0)
				return 0;
			// The size is scaled and truncated. For example, a 101-px frame at scale 1.5 reports
			// 151.
			return (int) (imgs.get(curFrame).getWidth() * imgScale);
		}
	}
	
	public int getH() {
		synchronized (lock) {
			if (isRect)
				return (int) (rectH * imgScale);
			if (imgs.size() == 0)
				return 0;
			return (int) (imgs.get(curFrame).getHeight() * imgScale);
		}
	}
	
	/**
	 * 立即移到 x,y(不停止正在进行的移动)。
	 */
	public void MoveImg(int x, int y) {
		// moveId is left unchanged, so a move in progress overwrites this position at its next
		// step.
		imgX = x;
		imgY = y;
		Refresh();
	}
	
	public void setOnMovieEventListener(OnMovieEventListener listener) {
		myListener = listener;
	}
	
	public void setVisibility(Boolean isVisible) {
		// null counts as hidden.
		visible = isVisible != null && isVisible;
		Refresh();
	}
	
	/**
	 * 点是否落在画出的矩形内(隐藏时为 false)。
	 */
	public Boolean CheckClickImg(int x, int y) {
		if (!visible)
			return false;
		int l = imgX;
		int t = imgY;
		// The hit box is half-open and uses the current scaled size. At x=10 with width 100, x
		// from 10 to 109 hits.
		return x >= l && x < l + getW() && y >= t && y < t + getH();
	}
	
	//-------------------- 帧 --------------------
	
	public void GotoAndStop(int frame) {
		synchronized (lock) {
			playId++;
			// Bumping playId also stops any running playback on the chosen frame.
			curFrame = ClampFrame(frame);
		}
		Refresh();
	}
	
	/**
	 * 从 frame 开始播放；playOnce 为 true 时停在最后一帧并回调 onPlayOver，否则循环到 Stop。
	 */
	public void GotoAndPlay(int frame, Boolean playOnce) {
		final int id;
		int delay;
		synchronized (lock) {
			playId++;
			id = playId;
			// null is treated as false, which means looping.
			this.playOnce = playOnce != null && playOnce;
			curFrame = ClampFrame(frame);
			// With no frames it returns before scheduling anything; the bumped id has already
			// stopped the earlier chain.
			if (imgs.size() == 0)
				return;
			delay = durations.get(curFrame);
		}
		Refresh();
		// The first advance happens after the starting frame's own duration.
		PostPlay(id, delay);
	}
	
	public void Stop() {
		synchronized (lock) {
			playId++;
		}
	}
	
	private int ClampFrame(int frame) {
		int n = imgs.size();
		if (n == 0 || frame < 0)
			return 0;
		return frame >= n ? n - 1 : frame;
	}
	
	private void PostPlay(final int id, int delay) {
		// The delay is raised to at least 1 ms, so a zero or negative duration still yields to the
		// Handler between frames.
		GetHandler().postDelayed(new Runnable() {
			public void run() {
				PlayStep(id);
			}
		}, Math.max(delay, 1));
	}
	
	private void PlayStep(int id) {
		int delay = -1;
		int over = -1;
		synchronized (lock) {
			// A chain that a newer play, a stop or a re-init has replaced ends here.
			if (id != playId || imgs.size() == 0)
				return;
			int next = curFrame + 1;
			// At the last of 3 frames (index 2), a single play bumps playId, stays on frame 2 and
			// reports 2, while a looping play wraps to 0.
			if (next >= imgs.size()) {
				if (playOnce) {
					playId++;
					over = curFrame;
				} else
					next = 0;
			}
			if (over < 0) {
				curFrame = next;
				delay = durations.get(curFrame);
			}
		}
		Refresh();
		// The listener is called outside the lock, on the main thread.
		if (delay >= 0)
			PostPlay(id, delay);
		else if (myListener != null)
			myListener.onPlayOver(this, over);
	}
	
	/**
	 * 去掉第 index 帧。
	 */
	public void RemoveFrames(int index) {
		synchronized (lock) {
			if (index < 0 || index >= imgs.size())
				return;
			imgs.remove(index);
			durations.remove(index);
			// playId is not bumped, so playback goes on. With 3 frames at index 2, removing index
			// 2 leaves curFrame at 1.
			curFrame = ClampFrame(curFrame);
		}
		Refresh();
	}
	
	/**
	 * 加一帧，path 为 assets 中的完整路径(如 "post/3g.png")。
	 */
	public void AddFrames(String path, int duration) {
		// The path is used exactly as given, without rootPath or defExt. curFrame is not changed.
		Bitmap bmp = ControlTools.LoadBitmap(myView == null ? null : myView.getContext(), path);
		if (bmp == null)
			return;
		synchronized (lock) {
			imgs.add(bmp);
			durations.add(duration);
		}
		Refresh();
	}
	
	//-------------------- 移动 --------------------
	
	/**
	 * 从当前位置移到 x,y，默认步数，比例与透明度不变。
	 */
	public void Move(int x, int y) {
		// The default move takes 30 steps of 25 ms, about 750 ms.
		Move(imgX, imgY, x, y, MOVE_STEPS, imgScale, imgScale, imgAlpha, imgAlpha, null, null);
	}
	
	public void Move(int fx, int fy, int tx, int ty, int steps, int fromAlpha, int toAlpha) {
		Move(fx, fy, tx, ty, steps, imgScale, imgScale, fromAlpha, toAlpha, null, null);
	}
	
	public void Move(int fx, int fy, int tx, int ty, int steps, float fromScale, float toScale, int fromAlpha, int toAlpha) {
		Move(fx, fy, tx, ty, steps, fromScale, toScale, fromAlpha, toAlpha, null, null);
	}
	
	/**
	 * 只执行脚本：逐个跳到脚本位置并停留。
	 */
	public void Move(ArrayList<MoveScript> scripts) {
		// With 0 steps, only the scripts run, beginning at once.
		Move(imgX, imgY, imgX, imgY, 0, imgScale, imgScale, imgAlpha, imgAlpha, null, scripts);
	}
	
	/**
	 * 透明度渐变(位置不动)，结束时同样回调 onMoveOver。
	 */
	public void AlphaAnimation(int from, int to, int steps) {
		// A fade leaves position and scale alone, so MoveImg calls made during it are kept.
		StartMove(true, imgX, imgY, imgX, imgY, steps, imgScale, imgScale, from, to, null, null);
	}
	
	/**
	 * 线性移动 steps 步(x、y、比例、透明度)，再逐个执行 scripts，最后回调一次 onMoveOver
	 * (给 overListener，没有时给本剪辑的监听)。新的移动取代正在进行的移动。
	 */
	public void Move(int fx, int fy, int tx, int ty, int steps, float fromScale, float toScale,
			int fromAlpha, int toAlpha, OnMovieEventListener overListener, ArrayList<MoveScript> scripts) {
		StartMove(false, fx, fy, tx, ty, steps, fromScale, toScale, fromAlpha, toAlpha, overListener, scripts);
	}
	
	private void StartMove(Boolean alphaOnly, int fx, int fy, int tx, int ty, int steps, float fromScale, float toScale,
			int fromAlpha, int toAlpha, OnMovieEventListener overListener, ArrayList<MoveScript> scripts) {
		final int id;
		synchronized (lock) {
			// Bumping moveId cancels the previous move chain without calling its listener.
			moveId++;
			moveCnt++;
			id = moveId;
			moving = true;
			mvAlphaOnly = alphaOnly;
			mvFx = fx;
			mvFy = fy;
			mvTx = tx;
			mvTy = ty;
			mvFScale = fromScale;
			mvTScale = toScale;
			mvFAlpha = fromAlpha;
			mvTAlpha = toAlpha;
			mvStep = 0;
			// A negative step count is treated as 0, i.e. no interpolation.
			mvSteps = steps < 0 ? 0 : steps;
			// The script list is copied, so the caller may change or reuse its own list.
			mvScripts = scripts == null ? null : new ArrayList<MoveScript>(scripts);
			mvScriptIdx = 0;
			mvOverListener = overListener;
			// The clip jumps to the start values at once, before the first step is taken.
			if (!alphaOnly) {
				imgX = fx;
				imgY = fy;
				imgScale = fromScale;
			}
			imgAlpha = fromAlpha;
		}
		Refresh();
		// The first step waits 25 ms when there is interpolation to do; otherwise it runs as soon
		// as the Handler can.
		PostMove(id, mvSteps > 0 ? MOVE_DELAY : 0);
	}
	
	private void PostMove(final int id, int delay) {
		GetHandler().postDelayed(new Runnable() {
			public void run() {
				MoveStep(id);
			}
		}, Math.max(delay, 0));
	}
	
	private void MoveStep(int id) {
		int delay = -1;
		int n = 0;
		OnMovieEventListener over = null;
		synchronized (lock) {
			if (id != moveId || !moving)
				return;
			if (mvStep < mvSteps) {
				mvStep++;
				// Step 5 of 15 from x=480 to x=140 gives t=1/3 and x=480+round(-113.3)=367. The
				// last step lands exactly on the target.
				float t = (float) mvStep / mvSteps;
				if (!mvAlphaOnly) {
					imgX = mvFx + Math.round((mvTx - mvFx) * t);
					imgY = mvFy + Math.round((mvTy - mvFy) * t);
					imgScale = mvFScale + (mvTScale - mvFScale) * t;
				}
				imgAlpha = mvFAlpha + Math.round((mvTAlpha - mvFAlpha) * t);
				delay = MOVE_DELAY;
			} else if (mvScripts != null && mvScriptIdx < mvScripts.size()) {
				// After the linear part, each script entry jumps to its position and alpha (scale
				// is untouched), then waits its time before the next entry.
				MoveScript ms = mvScripts.get(mvScriptIdx++);
				imgX = ms.x;
				imgY = ms.y;
				imgAlpha = ms.alpha;
				delay = ms.time;
			} else {
				// A finished move reports once to overListener, or to the clip's own listener when
				// none was given, and passes moveCnt.
				moving = false;
				over = mvOverListener != null ? mvOverListener : myListener;
				mvOverListener = null;
				mvScripts = null;
				n = moveCnt;
			}
		}
		Refresh();
		// The completion callback runs outside the lock, on the main thread.
		if (delay >= 0)
			PostMove(id, delay);
		else if (over != null)
			over.onMoveOver(this, n);
	}
	
	//-------------------- 绘制与关闭 --------------------
	
	/**
	 * 在 imgX,imgY 按 imgScale、imgAlpha 画当前帧(隐藏时不画)。
	 */
	public void DrawMe(Canvas canvas) {
		if (!visible || canvas == null)
			return;
		Bitmap bmp = null;
		int w, h, color;
		Boolean rect;
		float scale = imgScale;
		int x = imgX;
		int y = imgY;
		// Alpha is clamped because callers may pass any int; for example, 300 draws as 255.
		int alpha = Math.max(0, Math.min(255, imgAlpha));
		synchronized (lock) {
			rect = isRect;
			color = rectColor;
			if (rect) {
				w = rectW;
				h = rectH;
			} else {
				if (imgs.size() == 0)
					return;
				bmp = imgs.get(curFrame);
				w = bmp.getWidth();
				h = bmp.getHeight();
			}
		}
		// Scaling grows from the top-left corner. A 100x50 frame at (10,20) with scale 1.5 covers
		// (10,20) to (160,95).
		RectF dst = new RectF(x, y, x + w * scale, y + h * scale);
		// The paint is shared between threads under its own lock.
		synchronized (paint) {
			if (rect) {
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
				// Alpha is set after setColor because setColor also replaces the paint's alpha
				// with the colour's own, which is 255 for Color.rgb.
				paint.setAlpha(alpha);
				canvas.drawRect(dst, paint);
			} else {
				paint.setAlpha(alpha);
				canvas.drawBitmap(bmp, null, dst, paint);
			}
		}
	}
	
	/**
	 * 停止帧播放与移动(不回调)。
	 */
	void StopAll() {
		// Both chains end at their next step without any callback. moving=false also blocks the
		// step of the current move id.
		synchronized (lock) {
			playId++;
			moveId++;
			moving = false;
		}
	}
	
	/**
	 * 停止动画并离开绘制列表。
	 */
	public void Close() {
		StopAll();
		// Unlike StopAll, this also takes the clip out of its view's draw list, so it is no longer
		// painted.
		DrawController.Remove(myView, this);
	}
}
