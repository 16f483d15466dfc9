/*
 * Draws a transition screen onto its own view through DrawController: either a level card with a
 * picture, name, note and best time, or a game-over card with the high score and two buttons. Init
 * must run once, after MyWidth and MyHeight are set. After that, GetIn lays out the screen for the
 * current ShowSa and curpost, GetOut slides the level picture away, and PlayOver reports when that
 * slide has ended. Presses are passed to the registered listener as onFunSelect calls, but only
 * while playsa allows them.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import cn.valnerel.android.OtPicMatching.biz.ResBiz;
import cn.valnerel.android.controls.DrawController;
import cn.valnerel.android.controls.MovieClip;
import cn.valnerel.android.controls.OnMovieEventListener;
import cn.valnerel.android.controls.TextDrawer;

import java.util.HashMap;

/**
 * 过场画面。GAME_LOAD、GAME_NEXT 及选关(3)显示关卡 curpost 的图片、名称、说明和最佳用时，点击离开；
 * GAME_OVER 显示最高积分及两个选择：返回菜单(0)、重新开始(1)。
 */
public class GameTrans extends BaseGameView implements View.OnTouchListener {
	
	public int MyWidth = 0;
	public int MyHeight = 0;
	/**
	 * Selects which screen GetIn builds, and onTouch reads it again to decide how a press is
	 * reported.
	 */
	public int ShowSa = GamePlaySa.GAME_LOAD;
	/**
	 * onTouch reacts only while this equals MC_SA_IN; the owning view is expected to set it.
	 */
	public int playsa = GamePlaySa.MC_SA_IN;
	public int curpost = 1;
	
	private Boolean bInit = false;
	private Boolean bOut = false;
	/**
	 * The mcPost move-over callback sets this only after GetOut has set bOut, so the end of the
	 * entry slide never counts as the exit being over.
	 */
	private Boolean bOutOver = false;
	private MovieClip mcBg = null;
	private MovieClip mcPost = null;
	private MovieClip mcMenu = null;
	private MovieClip mcAgain = null;
	private TextDrawer txtTitle = null;
	private TextDrawer txtName = null;
	private TextDrawer txtNote = null;
	private TextDrawer txtRecord = null;
	private TextDrawer txtPress = null;
	private OnFunSelectListener myOnFunSelectListener = null;
	
	public GameTrans(Context context) {
		super(context);
	}
	
	/**
	 * 只执行一次。MyWidth、MyHeight 须先设定。
	 */
	public void Init() {
		if (bInit) return;
		mcBg = new MovieClip(this);
		// A full-size rectangle of colour 0,0,0 is created first, so it sits at the bottom of this
		// view's draw list, under everything added later.
		mcBg.InitIt(this, 0, 0, 0, MyWidth, MyHeight);
		
		mcPost = new MovieClip(this);
		// 离场动画结束后 PlayOver 才返回 true
		mcPost.setOnMovieEventListener(new OnMovieEventListener(){
			protected void onMoveOver(MovieClip mClip, int curMove) {
				if (bOut) bOutOver = true;
			}
			protected void onPlayOver(MovieClip mClip, int curFrame) {}
		});
		
		mcMenu = new MovieClip(this);
		// Arg1 values 0 and 1 are the ids handed to onFunSelect when these buttons are pressed.
		mcMenu.InitIt(this, "gameback", 1, 150);
		mcMenu.Arg1 = 0;
		mcAgain = new MovieClip(this);
		mcAgain.InitIt(this, "gamerestbtn", 1, 150);
		mcAgain.Arg1 = 1;
		
		txtTitle = NewText(30f);
		txtName = NewText(24f);
		txtNote = NewText(18f);
		txtRecord = NewText(18f);
		txtPress = NewText(18f);
		
		setOnTouchListener(this);
		bInit = true;
	}
	
	private TextDrawer NewText(float size) {
		TextDrawer txt = new TextDrawer(this);
		// Each text box spans the full view width and is the font size plus 10 pixels high (a 30f
		// title gets 40). It stays hidden until ShowText places it.
		txt.InitIt(this, "", size, Color.WHITE, 0, 0, MyWidth, (int)size + 10, 1);
		txt.setVisibility(false);
		return txt;
	}
	
	//居中显示文字
	private void ShowText(TextDrawer txt, String text, int y) {
		txt.setText(text);
		// Centres the text horizontally from its measured width. For example, on a 480-wide view a
		// 200-wide text starts at x=140.
		txt.MoveMe((MyWidth - txt.getW()) / 2, y);
		txt.setVisibility(true);
	}
	
	public void GetIn() {
		bOut = false;
		bOutOver = false;
		// Drops the level-picture frames left from the previous GetIn before the new ones are
		// added.
		RemoveAllFrames();
		txtNote.setVisibility(false);
		txtRecord.setVisibility(false);
		txtPress.setVisibility(false);
		if (ShowSa == GamePlaySa.GAME_OVER) {
			// 最高积分只读取一次，之后由 CmdTool.SetGameRecord 更新
			if (CmdTool.SQL_GAMERECORD_MAXSCORE == -1)
				CmdTool.SQL_GAMERECORD_MAXSCORE = new ResBiz(getContext()).GetGameRecord();
			ShowText(txtTitle, getContext().getString(R.string.TransOver), MyHeight / 4);
			ShowText(txtName, CmdTool.GetBestGameRecord(getContext()), MyHeight / 4 + 60);
			// Places the buttons 20 px either side of the centre line at two thirds of the height.
			// With width 480 and 100-wide buttons, menu starts at x=140 and restart at x=260. Both
			// then fade in from alpha 100 to 255 over 15 steps.
			mcMenu.MoveImg(MyWidth / 2 - mcMenu.getW() - 20, MyHeight * 2 / 3);
			mcAgain.MoveImg(MyWidth / 2 + 20, MyHeight * 2 / 3);
			mcMenu.AlphaAnimation(100, 255, 15);
			mcAgain.AlphaAnimation(100, 255, 15);
		} else {
			// On level screens the buttons are parked far off-screen; onTouch never tests them
			// there anyway.
			mcMenu.MoveImg(-9999, -9999);
			mcAgain.MoveImg(-9999, -9999);
			addFrames(mcPost, "post/" + curpost + "g.png", 150);
			mcPost.GotoAndStop(0);
			HashMap<String, Object> level = CmdTool.GetCurLevelName(getContext(), curpost);
			int best = CmdTool.GetBestLevelRecord(getContext(), curpost);
			ShowText(txtTitle, GetPropInfo(R.string.TransLevel, curpost), 20);
			// The picture's top is at y=70, and the text column begins 10 px below the picture.
			// For a 200-high picture: name at 280, note at 315, record at 345, and the press hint
			// at 385.
			int y = 70 + mcPost.getH() + 10;
			ShowText(txtName, level.get("Name").toString(), y);
			ShowText(txtNote, level.get("Note").toString(), y + 35);
			// A best time of 0 or less shows the "none" string instead of a number of seconds.
			ShowText(txtRecord, getContext().getString(R.string.Record)
					+ (best > 0 ? best + getContext().getString(R.string.Seconds) : getContext().getString(R.string.NoHave)), y + 65);
			ShowText(txtPress, getContext().getString(R.string.TransPress), y + 105);
			// Slides in from the right edge to the centred x over 15 steps while fading from 100
			// to 255. Because bOut is false at this point, its end does not set bOutOver.
			mcPost.Move(MyWidth, 70, (MyWidth - mcPost.getW()) / 2, 70, 15, 100, 255);
		}
		postInvalidate();
	}
	
	public void GetOut() {
		bOut = true;
		bOutOver = false;
		txtTitle.setVisibility(false);
		txtName.setVisibility(false);
		txtNote.setVisibility(false);
		txtRecord.setVisibility(false);
		txtPress.setVisibility(false);
		// Slides from wherever the picture now is until it is fully past the left edge, fading 255
		// to 0. The end of this move is what sets bOutOver.
		mcPost.Move(mcPost.imgX, mcPost.imgY, -mcPost.getW(), mcPost.imgY, 15, 255, 0);
	}
	
	/**
	 * @return 离场动画是否已结束
	 */
	public Boolean PlayOver() {
		return bOutOver;
	}
	
	//去掉关卡图片的帧
	public void RemoveAllFrames() {
		removeFrames(mcPost);
	}
	
	public void setOnFunSelectListener(OnFunSelectListener funSelectListener) {
		myOnFunSelectListener = funSelectListener;
	}
	
	/**
	 * 只在画面显示中(MC_SA_IN)响应按下：通关画面只响应两个选择，其它画面任意处按下即离开。
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false for any other action, state, or missing listener leaves the event
		// unhandled.
		if (!bInit || event.getAction() != MotionEvent.ACTION_DOWN || playsa != GamePlaySa.MC_SA_IN
				|| myOnFunSelectListener == null)
			return false;
		int x = (int)event.getX();
		int y = (int)event.getY();
		// On the game-over screen, only a press inside the menu or restart button reports that
		// button's Arg1 with isout true; a press elsewhere is consumed without a call. Any other
		// screen reports ShowSa itself, with isout false, for a press anywhere.
		if (ShowSa == GamePlaySa.GAME_OVER) {
			if (mcMenu.CheckClickImg(x, y))
				myOnFunSelectListener.onFunSelect(mcMenu.Arg1, true);
			else if (mcAgain.CheckClickImg(x, y))
				myOnFunSelectListener.onFunSelect(mcAgain.Arg1, true);
		} else
			myOnFunSelectListener.onFunSelect(ShowSa, false);
		return true;
	}
	
	protected void closeAll() {
		RemoveAllFrames();
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The draw list for this view is only filled by Init, so nothing is drawn before it.
		if (bInit)
			DrawController.DrawMe(this, canvas);
	}
}
