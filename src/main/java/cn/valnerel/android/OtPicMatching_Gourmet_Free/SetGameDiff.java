/*
 * A view that lets the player pick hard or easy difficulty and then confirm, with each button
 * drawn as a MovieClip sprite. MyWidth and MyHeight must be set before Init, which builds the
 * three clips, centres and stacks them, and registers the view as its own touch listener. A
 * touch-down on hard or easy switches GameDiff and the highlight frames. A touch on confirm passes
 * GameDiff to the listener from setOnFunSelectListener, which must be set by then. onDraw paints
 * the clips once initialized, and closeAll releases them.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.valnerel.android.controls.MovieClip;

import java.util.ArrayList;

public class SetGameDiff extends BaseGameView implements View.OnTouchListener{
	
	public int MyWidth = 0;
	public int MyHeight = 0;
	
	private static Object TheLock = new Object();
	private ArrayList<MovieClip> myDrawMovieClips;
	
	private Boolean binit = false;
	
	private MovieClip McDiff = null;					// hard button
	private MovieClip McEasy = null;					// easy button
	private MovieClip McOk   = null;					// confirm button
	
	private OnFunSelectListener myOnFunSelectListener = null;
	
	//难度
	public int GameDiff = GamePlaySa.GAME_EASY;
	
	public Display display = null;
	
	private Boolean theBusy = false;
	
	public SetGameDiff(Context context) {
		super(context);
	}
	
	/**
	 * Returns at once after the first successful call, so clips are built only once.
	 */
	public Boolean Init(Boolean isset){
		if(binit) return true;
		
		myDrawMovieClips = new ArrayList<MovieClip>();
		
		McDiff = new MovieClip(this);
		McDiff.defExt = ".png";
		// Each choice clip has two frames; frame 1 marks the selected choice and frame 0 the
		// other.
		McDiff.InitIt(this,"diff", 2,150);
		McDiff.Arg1 = 1;
		// Centres the clip horizontally; for example, MyWidth 480 and a width of 200 give x 140.
		// The y value is set later.
		McDiff.MoveImg((MyWidth - McDiff.getW()) / 2,0);
		myDrawMovieClips.add(McDiff);
		
		McEasy = new MovieClip(this);
		McEasy.defExt = ".png";
		McEasy.InitIt(this,"easy", 2,150);
		McEasy.MoveImg((MyWidth - McEasy.getW()) / 2,0);
		McEasy.Arg1 = -1;
		myDrawMovieClips.add(McEasy);
		
		// highlight the button of the current difficulty
		if(GameDiff == GamePlaySa.GAME_DIFF){
			McEasy.GotoAndStop(0);
			McDiff.GotoAndStop(1);
		}else{
			McEasy.GotoAndStop(1);
			McDiff.GotoAndStop(0);
		}
		
		McOk = new MovieClip(this);
		McOk.defExt = ".png";
		McOk.InitIt(this,"gamesetbtn", 1,150);
		McOk.MoveImg((MyWidth-McOk.getW())/2,0);
		McOk.Arg1 = 1;
		myDrawMovieClips.add(McOk);
		
		// center the three buttons vertically
		int nTotalH = (MyHeight - McDiff.getH() - McEasy.getH() - McOk.getH()) / 2;
		McDiff.MoveImg(McDiff.imgX,nTotalH);
		McEasy.MoveImg(McEasy.imgX,nTotalH + (int)(McDiff.getH()*1.5));
		McOk.MoveImg(McOk.imgX,nTotalH + McDiff.getH()*3);

		this.setOnTouchListener(this);
		
		binit = true;
		return true;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Before Init the clips are null, so touches go to the default handling.
		if(!binit) return super.onTouchEvent(event);
		
		int x= (int)event.getX();
		int y= (int)event.getY();
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// TheLock is static and shared by every instance; together with theBusy it keeps
				// the hit tests and the GameDiff update a single step.
				synchronized(TheLock){
					if (!theBusy){
						theBusy = true;
						if(McDiff.CheckClickImg(x, y)){
							McDiff.GotoAndStop(1);
							McEasy.GotoAndStop(0);
							GameDiff = GamePlaySa.GAME_DIFF;
						}
						
						if(McEasy.CheckClickImg(x, y)){
							McEasy.GotoAndStop(1);
							McDiff.GotoAndStop(0);
							GameDiff = GamePlaySa.GAME_EASY;
						}
						
						// confirm the selected difficulty
						if(McOk.CheckClickImg(x, y)){
							myOnFunSelectListener.onFunSelect(GameDiff, false);
						}
						
						theBusy = false;
					}
				}
				break;
			default:
				break;
		}
		// Returning false lets the view's own onTouchEvent receive the event as well.
		return false;
	}
	
	public void setOnFunSelectListener(OnFunSelectListener funSelectListener)
	{		
		myOnFunSelectListener = funSelectListener;	
	}
	
	protected void GetIn() {
		
	}
	
	protected void GetOut() {
		
	}
	
	protected void closeAll(){
		// Each clip is removed, closed and nulled; the null checks make a repeat call do nothing.
		if(McDiff!=null){
			removeFrames(McDiff);
			McDiff.Close();
			McDiff = null;
		}
		
		if(McEasy!=null){
			removeFrames(McEasy);
			McEasy.Close();
			McEasy = null;
		}
		
		if(McOk!=null){
			removeFrames(McOk);
			McOk.Close();
			McOk = null;
		}
	}
	
	
	
	protected void onDraw( Canvas canvas ) {
		super.onDraw(canvas);
		
		if(binit){
			try{
				if(myDrawMovieClips!=null){
					// Clips are drawn in list order (hard, easy, confirm); an exception skips the
					// remaining clips for that frame.
					for (MovieClip mClip : myDrawMovieClips){
						mClip.DrawMe(canvas);
					}
				}
			}catch(Exception ex){
			}
		}
	}
}
