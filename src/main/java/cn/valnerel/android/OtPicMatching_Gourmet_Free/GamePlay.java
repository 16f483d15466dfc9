/*
 * Runs a tile-matching board as a custom view. Init builds a cache of picture clips, two per
 * picture with tags that differ by the copy suffix; it also sets up the header labels and pause
 * buttons and starts two shared timers. StartGame lays out a shuffled grid of pairs sized by
 * xratio and yratio, and touches select tiles. A matched pair is queued in PlayMvList, and the 100
 * ms timer drains that queue one pair per tick into a shrink-and-fade move. When the last tile's
 * move ends, curpostpass scores the level, grows the grid and hands control to the select listener
 * through SetGamePra; Init must run before StartGame, which needs curlevel and the clip cache.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.valnerel.android.controls.DrawController;
import cn.valnerel.android.controls.MovieClip;
import cn.valnerel.android.controls.NumberClip;
import cn.valnerel.android.controls.OnMovieEventListener;
import cn.valnerel.android.tools.MessageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GamePlay extends BaseGameView implements View.OnTouchListener
{	
	/**
	 * Static lock shared by the queue timer, the clock timer and the touch handler, so queue
	 * additions from touches and removals by the timer never interleave.
	 */
	private static Object TheLock = new Object();
	/**
	 * Static, so one animation timer serves every instance; StartPlayMvTimer creates it only when
	 * null and ClosePlayMvTimer clears it.
	 */
	private static  Timer PlayMvtimer = null;
	/**
	 * Suffix marking the second clip of a pair: a picture named "3" gives tags "3" and "3copy",
	 * and two tiles match only when one tag equals the other plus this suffix.
	 */
	private static  String sameTag="copy";
	/**
	 * Tags of the first and second tile picked; both go back to empty after every second pick.
	 */
	private static  String oneSel="";
	private static  String twoSel="";
	private Boolean bInit = false;
	private MovieClip selmV = null;
	/**
	 * Number of columns, since ShowGameView divides MyWidth by it; InitXYRatio sets 3 columns by 4
	 * rows.
	 */
	private int xratio = 4;//X轴,纵向
	private int yratio = 3;//Y轴,横向
	public int curpost = 1; 
	/**
	 * Number of pairs on the current board, half of gameEggs as set by ShowGameView.
	 */
	private int cnteggs = 0;
	/**
	 * Seconds spent on the current level; the clock timer increments it and StartGame resets it to
	 * 0.
	 */
	public int UserSecd = 0;
	private int Scoring = 0;
	public Boolean OverLevel = false;
	public Boolean isload = false;
	private static Timer timer = null;
	/**
	 * True while one tile is selected and waiting for its partner.
	 */
	private Boolean IsSel = false;
	public int playsa = 0;
	/**
	 * Cache of every tile clip keyed by tag, filled by InitGameData and reused by ShowMv across
	 * levels.
	 */
	private HashMap<String, MovieClip> mVListPhs = null;
	private List<String> newarr = null;
	private MovieClip backmv = null;
	private MovieClip menumv = null;
	public Boolean bplayGame = false;
	public Boolean PostType = false; 
	public Boolean Re_start = false; 
	public int GameDiff = GamePlaySa.GAME_EASY;
	public int MyWidth = 0;
	public int MyHeight = 0;
	private int Top = 0;
    private   NumberClip curlevel = null;
	private OnGameSelectListener  myOnGameSelectListener= null;
	private List<MovieClip> gamemvList = new ArrayList<MovieClip>();
	private List<String> strlist = new ArrayList<String>();
	private NumberClip recordnv = null;
	private NumberClip curusetimenv  = null;
	private NumberClip currecordpointsnv = null;
    private String head = "";
    /**
     * Matched pairs waiting for their vanish animation; StartGame clears it and SetGamePra
     * replaces it.
     */
    private    List<MovieClipList> PlayMvList = null;
    Boolean isAddMv  = false;
    Boolean isDelMv  = false;
    private Boolean PlayMvtimerStoped = false;
	private MovieClip gamepausebg = null;
	private MovieClip gamepause = null;
	private MovieClip gamestop = null;
	/**
	 * Unscaled width of the first created tile clip, the base for scaling tiles to cells; -1 until
	 * a clip exists.
	 */
	private int picWidth = -1;
	/**
	 * Tiles still on the board; each finished vanish move lowers it by one, and reaching zero ends
	 * the level.
	 */
	private int gameEggs = 0;
	public Boolean timerStoped = false;
	MovieClip  mcx = null;
	/**
	 * True while the pause button has paused play; tile touches are ignored then.
	 */
	private Boolean isClick = false;
	public GamePlay(Context context)
	{
		super(context);
	}
	
    public GamePlay(Context context,AttributeSet attrs)
    {
    	super(context,attrs); 
	}

    public GamePlay(Context context,AttributeSet attrs,int defStyle)
    {
    	super(context,attrs,defStyle); 
	}
    /**
     * Returns 1 on first setup and 0 on later calls, which only reset the background colour. Both
     * timers start paused, so nothing ticks before StartGame.
     */
    public int Init()
    {
    	
 	   setBackgroundColor(Color.BLACK);
 	   
 	 
    	if (bInit) return 0;
		timerStoped = true;
		OverLevel = false;
    	PlayMvtimerStoped = true;
    	curpost = 1; 
    	UserSecd = 0;
    	Scoring = 0;
    	mVListPhs = new HashMap<String, MovieClip>();
     	initRecordnv();
        ShowGameBg(); 
        InitMvList(); 
        PlayMvList = new ArrayList<MovieClipList>();
        InitXYRatio();
		StartTimer();
		StartPlayMvTimer();
		setOnTouchListener(this);
		bInit = true;
		return 1;
    }
    private void ShowGameBg(){}
	private void InitXYRatio()
	{
		SetXYRatio(3,4);
	}
	/**
	 * Refuses to start when the run is over or curpost is outside 1..APP_ALLLEVELS_COUNT.
	 * Otherwise it hides the pause cover and menu buttons, clears queued pairs and old tiles, lays
	 * out a fresh board, shows the best record for the level and unpauses both timers.
	 */
	public void StartGame(int selpost,Boolean isthis)
	{ 
		if (OverLevel  || curpost > CmdTool.APP_ALLLEVELS_COUNT ||curpost < 1) return ;
		 if (isthis)
		 {
			 // One below the target, because SetSelPostXY increments curpost before growing the
			 // grid level by level.
			 curpost = selpost - 1; 
			 SetSelPostXY();
		 }
		 if (gamestop != null) gamestop.MoveImg(-9999, -9999);
		 curlevel.ChangeNum(curpost);
		 SetGameFunBtn(false);//移开界面按钮
		 isClick = false;
		  if (PlayMvList != null) PlayMvList.clear();
    	  UserSecd = 0;
		  GoneMvs(); 
	      ShowGameBg(); 
		  ShowGameView(curpost);
		  timerStoped = false;
		  IsSel = false;
		  // -1 leaves the time label as the clock timer last set it.
		  showRecordnv(curpost,Scoring,-1,CmdTool.GetBestLevelRecord(getContext(), curpost));
		  PlayMvtimerStoped = false;
		  bplayGame = true;
	}

	/**
	 * Restart and menu buttons start parked right of the view width, the pause button on its
	 * background at the right edge. The four labels sit in two columns, at x 5 and MyWidth/3, and
	 * two rows. Top reserves three label heights plus 10 px, so the board's rows start below the
	 * labels.
	 */
	private void initRecordnv()
	{
		backmv = new MovieClip(this);
		backmv.InitIt(this, "gamerestbtn", 1, 150);
		backmv.MoveImg(MyWidth+backmv.getW()+10, 0);
		menumv = new MovieClip(this);
		menumv.InitIt(this, "gameback", 1, 150);
		menumv.MoveImg(MyWidth+menumv.getW()+10, 0);
		gamepausebg = new MovieClip(this);
		gamepausebg.InitIt(this, "gamefunbg", 1, 150);
		  
		gamepause = new MovieClip(this);
		gamepause.InitIt(this, "gamestop", 1, 150);
		gamepause.MoveImg(MyWidth-gamepause.getW(),0);
		gamepausebg.MoveImg(MyWidth-gamepause.getW(),0);
		DrawController.setDepthDownByObj(this, this.gamepausebg, this.backmv);
		
    	curlevel = new NumberClip(this);
		curlevel.defExt = ".png";
		curlevel.InitIt(this, 0,"当前关:");
		curlevel.ChangeTxtFontSize(28);
		curlevel.ScaleImg(0.8f);
		
		curusetimenv = new NumberClip(this);
		curusetimenv.defExt = ".png";
		curusetimenv.InitIt(this, 0,"用时:");
		curusetimenv.ChangeTxtFontSize(28);
		curusetimenv.ScaleImg(0.8f);
		
		
		currecordpointsnv = new NumberClip(this);
		currecordpointsnv.defExt = ".png";
		currecordpointsnv.InitIt(this, 0,"记录:");
		currecordpointsnv.ChangeTxtFontSize(28);
		currecordpointsnv.ScaleImg(0.8f);
		
		
		recordnv = new NumberClip(this);
		recordnv.defExt = ".png";
		recordnv.InitIt(this, 0,"积分:");
		recordnv.ChangeTxtFontSize(28);
		recordnv.ScaleImg(0.8f);
		int mctop = 10;
		curlevel.MoveMe(5, mctop);
		currecordpointsnv.MoveMe(MyWidth/3, mctop);
		curusetimenv.MoveMe(5,curlevel.getH()+mctop+10); 
		recordnv.MoveMe(MyWidth/3,curlevel.getH()+mctop+10);
		Top = curlevel.getH()*3+mctop;
		
		SetGameBtnLayer();//判断层次
        
	}

	/**
	 * Stacks the header from the top down: restart button, menu button, pause button, its
	 * background, then the four labels in order, so buttons always draw over labels while tiles
	 * stay at the bottom.
	 */
	private void SetGameBtnLayer()
	{
		  DrawController.setDepthTop(this, this.backmv); 
		  DrawController.setDepthDownByObj(this, this.menumv, this.backmv);
		  DrawController.setDepthDownByObj(this, this.gamepause, this.menumv);
		  DrawController.setDepthDownByObj(this, this.gamepausebg, this.gamepause);
		  DrawController.setDepthDownByObj(this, this.curlevel, this.gamepausebg);
		  DrawController.setDepthDownByObj(this, this.curusetimenv, this.curlevel);
		  DrawController.setDepthDownByObj(this, this.currecordpointsnv, this.curusetimenv);
		  DrawController.setDepthDownByObj(this, this.recordnv, this.currecordpointsnv);
	}
	
	/**
	 * Each argument of -1 leaves its label unchanged, which lets the clock update only the time.
	 */
	public void showRecordnv(int numcurpost,int numrecord,int numcurusetime,int numcurrecordpoints)
	{
		if (numrecord!=-1) this.recordnv.ChangeNum(numrecord); 
		if (numcurusetime!=-1) this.curusetimenv.ChangeNum(numcurusetime);
		if (numcurrecordpoints!=-1)  this.currecordpointsnv.ChangeNum(numcurrecordpoints);
		if (numcurpost!=-1) this.curlevel.ChangeNum(numcurpost);
	}
    /**
     * Parks every tile now on the board off-screen and empties the board list; the clips stay
     * cached in mVListPhs for the next layout.
     */
    private void GoneMvs()
    {
    	try
    	{
	           if (  gamemvList != null)
	           { 
	        	   if (  gamemvList != null)
		           { 
                       for (MovieClip mc : gamemvList)
                       { 
                    	   mc.MoveImg(-999,-999);  
					   } 
		           } 
                  gamemvList.clear();//先清除 
	          }   
		}
		catch (Exception ex)
		{ 
			String error = ex.getMessage();
			MessageHelper.ShowDlgMessage(getContext().getString(R.string.wrong) + ":" + error, "错误", getContext());	
		}
    }
    /**
     * For each index below the ArrPic resource count, the name joins strlist and two clips are
     * made from that picture, tagged with the name and with the name plus sameTag.
     */
    private void InitMvList()
	{ 
    	int cont = Integer.parseInt(getResources().getString(R.string.ArrPic));
    	for (int i=0;i<cont;i++)
    	{
    		String s =  head + i; 
    		strlist.add( s);  
    		
    		InitGameData(s ,s  ); 
    		s += sameTag;
    		InitGameData(head + i ,s ); 
    		
		}
	}
    /**
     * Takes the cached clip for tag, or creates one from picture s, then scales it, shows frame 1,
     * marks it selectable with Arg1 0, moves it to its cell and adds it to the board list at the
     * bottom depth.
     */
    private void ShowMv(String s,String tag,MovieClipList mvlist,float scale)
    {
    	try
    	{ 
     	   MovieClip  mView = null;
    	   if (mVListPhs.get(tag)!=null)
    		   mView = mVListPhs.get(tag);
    	   if (mView == null)
    	   {
    		   mView = InitGameData(s,tag); 
    	   } 
		   mView.imgScale = scale;
		   mView.GotoAndStop(1); 
		   mView.Arg1 = 0;
	       mView.MoveImg(mvlist.imgX, mvlist.imgY);
	       DrawController.setDepthBottom(this, mView);//放最底层
	       gamemvList.add(mView);
    	}
		catch (Exception ex)
		{ 
			String error = ex.getMessage();
			MessageHelper.ShowDlgMessage(getContext().getString(R.string.wrong) + ":" + error, "错误", getContext());	
		}
    }
    /**
     * Advances one level. On every level where curpost % 3 is 2, it grows the grid by a column and
     * a row while the cell count stays under a cap of 30, or 42 in GAME_DIFF. From 3 by 4, normal
     * mode skips level 2 and grows at 5 and 8 (12, 20, 30 cells); GAME_DIFF grows at 2, 5 and 8,
     * up to 42. Passing APP_ALLLEVELS_COUNT sets OverLevel.
     */
    private void SetXY()
    {
    	try
    	{ 
		      curpost += 1;
		      int q = curpost % 3;
		      if  (q == 2)
			   { 
	    		  int cnt = 30;
			      if (GameDiff == GamePlaySa.GAME_DIFF )
				  {  cnt = 42;
				     if (xratio*yratio < cnt )
				     {
				         SetXYRatio(xratio+1, yratio+1);
    				     OverLevel = false;
				     }
				  }
			      else
			      {
			    	  if (curpost > 2 )
			    	  {
					    	 if (xratio*yratio < cnt )
						     {
						         SetXYRatio(xratio+1, yratio+1);
		   					     OverLevel = false;
						     }
			    	  }
			      }
			   }
		      if (curpost > CmdTool.APP_ALLLEVELS_COUNT) OverLevel = true; 
    	}
		catch (Exception ex)
		{ 
			String error = ex.getMessage();
			MessageHelper.ShowDlgMessage(getContext().getString(R.string.wrong) + ":" + error, "错误", getContext());	
		}
    }
    /**
     * Replays SetXY's growth rule for every level from 1 to the new curpost, starting from the
     * current ratio. Example in normal mode with curpost 5: levels 2 and 5 qualify, 2 is excluded
     * by the over-2 rule, and 5 grows 3 by 4 to 4 by 5.
     */
    private void SetSelPostXY()
    {
    	try
    	{ 
		      curpost += 1;
		     
		      for (int i=0;i<curpost;i++)
		      {
			      int q = (i+1) % 3;
			      if  (q == 2)
				   { 
		    		  int cnt = 30;
				      if (GameDiff == GamePlaySa.GAME_DIFF)
					  {  cnt = 42;
					     if (xratio*yratio < cnt)
					     {
					         SetXYRatio(xratio+1, yratio+1);
	    				     OverLevel = false;
					     }
					  }
				      else
				      {
				    	  if (i+1 > 2)
				    	  {
						    	 if (xratio*yratio < cnt )
							     {
							         SetXYRatio(xratio+1, yratio+1);
			   					     OverLevel = false;
							     }
				    	  }
				      }
				   }
		      }
		      
    	}
		catch (Exception ex)
		{ 
			String error = ex.getMessage();
			MessageHelper.ShowDlgMessage(getContext().getString(R.string.wrong) + ":" + error, "错误", getContext());	
		}
    }
	private void SetXYRatio(int x,int y)
	{ 
		xratio = x;  
		yratio = y; 
	} 
	private void ShowGameView(int post)
	{
		try
		{
	       // Tiles come in pairs, and the sizes reachable from 3 by 4 (12, 20, 30, 42) are all
	       // even.
	       gameEggs = xratio*yratio; 
		   cnteggs = gameEggs/2;
		   newarr = GetRdlist(cnteggs);
		   // GetRdlist returns each pair side by side, so this second shuffle spreads them across
		   // the grid.
		   Collections.shuffle(newarr); 
	       int w = MyWidth/xratio;
	       int h = (MyHeight-Top)/yratio;
	       int x = 0;
	       int y = 0; 
	       // Cells are square with side min(w, h), so tiles fit both the width and the height
	       // below Top.
	       if (w >= h)
	       {
	    	   if (w > h) w=h; 
	       } 
	       // Example: width 480, height 800, Top 100, 3 by 4 gives w 160, h 175 and side 160. The
	       // left gap is (480-480)/4 = 0 and the top gap (800-640-100)/3 = 20. Columns get gaps at
	       // both edges, but rows only between them, with the first row on Top.
	       int picMarginLeft = (MyWidth-xratio*w)/(xratio+1);//左右间隔
	       int picMarginTop =  (MyHeight-yratio*w-Top)/(yratio-1);//上下间隔
	       int imgX = 0;
	       int imgY = 0;
	       for (String s:newarr)
	       {
	    	   // Cells fill row by row: x wraps to 0 and y steps down after the last column.
	    	   if (x < xratio && y < yratio)
	    	   {
		    	   imgX = x*w + (x+1)*picMarginLeft;
		    	   imgY = y*w + picMarginTop*y+Top;
		    	   x++;
		    	   if (x == xratio){x=0;y++;}
	    	   }
	    	   MovieClipList mvlist = new MovieClipList(imgX, imgY);
	    	   // Scales from the first clip's natural width to the cell side; picWidth is already
	    	   // set by InitMvList before any board exists.
	    	   float f = (float)w/picWidth;
	    	   if ( s.indexOf(sameTag) != -1)//重复图
	    	   {
	    		   // A copy tag loads the base picture, which is the tag with sameTag cut off.
	    		   ShowMv(s.substring(0, s.length()-sameTag.length()),  s,mvlist,f); 
	    	   }
	    	   else
	    	        ShowMv(s, s, mvlist,f);
		   } 
	 	      
		}
		catch (Exception ex)
		{ 
			String error = ex.getMessage();
			MessageHelper.ShowDlgMessage(getContext().getString(R.string.wrong) + ":" + error, "错误", getContext());	
		}
	}
   
    /**
     * Adds 10 × cells³ ÷ seconds to the score, with seconds at least 1. Example: 12 cells in 20 s
     * gives 1728/20 = 86.4, so 864 points.
     */
    private void ShowIntegral()
    {
    	if (UserSecd < 1) UserSecd = 1;
    	double c = xratio*yratio;
    	c *= c*c;
    	c =c/UserSecd; 
        Scoring += (int)(10*c);
    }
	/**
	 * Shuffles the name pool and takes names in that order, each followed by its copy, until 2 ×
	 * cnt entries are collected; a pool shorter than cnt yields fewer.
	 */
	private List<String>  GetRdlist(int  cnt)
	{
		 List<String> arrlist = new ArrayList<String>();
		 try
		 {
		   Collections.shuffle(strlist);
		   for (String s:strlist)
		   {  
			  if (arrlist.size()== cnt*2) return arrlist;
			  arrlist.add(  s);
			  arrlist.add( s + sameTag);
		   }
		 }
		 catch (Exception e)
		 {
			 
		 }
		 return arrlist;
	} 
	 
	/**
	 * Creates the shared queue timer once; it ticks every 100 ms from the start.
	 */
	private void StartPlayMvTimer()
	  {
	    	try 
			{ 
				if (PlayMvtimer==null)
				{
					PlayMvtimer = new Timer(true);
					PlayMvtimer.schedule(new TimerTask(){
		 				public void run() 
		   				{  
		   					// This flag pauses the queue; only StartGame clears it. The queue is
		   					// shared with the touch handler, so a tick works under its lock.
		   					if (PlayMvtimerStoped)  return;
		   					synchronized (TheLock) {
		   	    			if (PlayMvList != null && PlayMvList.size() > 0)
		   	    			{
		   	    				// Handles one pair per tick, oldest first. Both tiles return to
		   	    				// frame 1 and get a 20-step Move toward the point half their size
		   	    				// in, with scale arguments imgScale and 0.1 and alpha arguments
		   	    				// 255 and 0. Each finished move reaches onMoveOver.
		   	    				MovieClipList mvlst = PlayMvList.get(0);
		   	    				if (mvlst != null)
		   	    				{
		   	    					mvlst.mv1.GotoAndStop(1);
		   	    					mvlst.mv2.GotoAndStop(1);
			   	    				mvlst.mv1.Move(mvlst.mv1.imgX, mvlst.mv1.imgY, mvlst.mv1.imgX+mvlst.mv1.getW()/2, mvlst.mv1.imgY+mvlst.mv1.getH()/2, 20 , mvlst.mv1.imgScale, 0.1f, 255, 0);
			  	    				mvlst.mv2.Move(mvlst.mv2.imgX, mvlst.mv2.imgY, mvlst.mv2.imgX+mvlst.mv2.getW()/2, mvlst.mv2.imgY+mvlst.mv2.getH()/2, 20, mvlst.mv2.imgScale, 0.1f, 255, 0);
			  	    				PlayMvList.remove(mvlst);
		   	    				} 
		   	    			} 
		   	    			}
		   				}                                   
		   		  }, 0, 100);                                                                              
				}
		 	} 
			catch (Exception ex)
			{ 
				PlayMvtimerStoped = true;
				String error = ex.getMessage();
				MessageHelper.ShowDlgMessage(getContext().getString(R.string.wrong) + ":" + error,  "错误", getContext());
			}
	    }
	/**
	 * Runs when the board empties. It pauses the queue and adds the score. With PostType set, it
	 * returns to the start with a full reset. Otherwise it passes level, time and score to
	 * CmdTool.SetGameRecord, advances, and either reports the next level or, past the last level,
	 * ends the run.
	 */
	public void curpostpass()
	{ 
		PlayMvtimerStoped = true;
		ShowIntegral();
	    if (PostType){
	    	SetGamePra(true,false);
	    }
	    else
	    {
   		    CmdTool.SetGameRecord(getContext(), curpost, UserSecd,Scoring); 
   		    SetXY();
   		    
		    if (!OverLevel)
		    { 
		    	  Re_start = false;
		    	  SetGamePra(false,false);
		    } 
		    else
		        SetGamePra(false,true);
		    
	    }
	}
    /**
     * Cancels the shared queue timer and clears it so StartPlayMvTimer can make a new one.
     */
    private  static  void ClosePlayMvTimer() 
	  { 
			if (PlayMvtimer!=null)
			{ 
				PlayMvtimer.cancel();
				PlayMvtimer = null; 
			}
	  }

    /**
     * Builds a tile clip from picture s in the png folder with tag as its Obj, parked off-screen
     * at bottom depth. It is cached under tag, replacing any earlier clip with that tag.
     */
    private MovieClip InitGameData(String s,String tag )
    {
    	   final MovieClip  mView = new MovieClip(this);
    	   mView.defExt = ".png";
    	   mView.rootPath = "png";
    	   mView.Obj = tag;
    	   mView.InitIt(this, s, 3, 150);  
           DrawController.setDepthBottom(this, mView);//放最底层
    	   mView.GotoAndStop(1);
    	   mView.MoveImg(-999, -999);
    	   
    	   if (picWidth == -1) picWidth = mView.getW();
    	   
    	   // A finished vanish move resets the tile's scale and alpha for reuse, parks it and
    	   // counts it off; the second tile of the last pair stops the clock and ends the level.
    	   mView.setOnMovieEventListener(new OnMovieEventListener(){
     		@Override
     		protected void onMoveOver(MovieClip mClip, int curMove)
     		{  
     			mClip.imgScale = 1;
     			mClip.imgAlpha = 255; 
     	    	mClip.MoveImg(-999, -9999);  
     			gameEggs--;
     			if (gameEggs == 0)
     			{
         		   timerStoped = true;  
     			    curpostpass();
     			}
     		}

     		@Override
     		protected void onPlayOver(MovieClip mClip, int curFrame)
     		{ 
     		}
     	}); 
           
    	   mVListPhs.put(tag, mView);
    	   return mView;
    }
    /**
     * Creates the shared one-second clock once. Each tick while unpaused shows UserSecd and then
     * increments it, so the label lags the count by one; it runs under TheLock alongside touches.
     */
    public void StartTimer()
    {
    	try 
		{ 
			if (timer==null)
			{
				timer = new Timer(true);
				timer.schedule(new TimerTask(){
	 				public void run() 
	   				{    
	 					if (timerStoped) return;
	 					 
	 					  synchronized (TheLock) {
	 					  showRecordnv(-1, -1, UserSecd,-1);
	 					  UserSecd++;
	 					  }
	   				}                                   
	   		  }, 0, 1000);                                                                              
			}
	 	} 
		catch (Exception e)
		{
			  timerStoped = true; 
		}
    }
    /**
     * Cancels the shared clock and clears it so StartTimer can create a new one.
     */
    public static  void CloseTimer()
    {
		if (timer!=null)
		{
			timer.cancel();
			timer = null; 
		}
    }
	/**
	 * Draws through DrawController only after Init; drawing errors are swallowed.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bInit)
		{
			try
			{
				DrawController.DrawMe(this, canvas);
			}
			catch (Exception e)
			{
				
			}

		} 
	}
   
	/**
	 * Only ACTION_DOWN acts. Under TheLock it first checks the header buttons. Then, unless play
	 * is paused, it hit-tests tiles still marked Arg1 0 in list order and handles the first hit.
	 * Returns true only when a button or the pause state consumed the touch.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{ 
		try
		{
			if (!bInit) return super.onTouchEvent(event);
			int mvx = (int)event.getX();
			int mvy = (int)event.getY(); 
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					synchronized (TheLock)  
					{
						 if (SetFunClick(mvx,mvy)) return true;
						 if (isClick) return true;
						 if (gamemvList != null && gamemvList.size() > 0) 
				         { 
				            int cnt = gamemvList.size();  
							 for (int i=0;i<cnt;i++)
	                         { 
								     mcx = gamemvList.get(i); 
	                            	 // Matched tiles carry Arg1 1, so they can't be picked again
	                            	 // while queued or animating.
	                            	 if (   mcx.Arg1 == 0 && mcx.CheckClickImg(mvx, mvy) ) 
		 							 {  
	                            		 onClickGameMv(mcx);	
		 								 break;										
		 							 } 
							 } 
				          }  
						 break;
					}
				}
				case MotionEvent.ACTION_MOVE:
		        {
						break;
		        }
			} 
		}
		catch (Exception e)
		{
		}
		return false;
	}
	public void setOnGameSelectListener(OnGameSelectListener  gameSelectListener)
	{
		myOnGameSelectListener = gameSelectListener;
	}
	/**
	 * Restart sets Re_start and opens dialog 0; menu clears Re_start and opens dialog 1, and
	 * neither pauses the clock. The pause button toggles isClick and timerStoped together, moving
	 * the menu buttons in or out and fading the cover.
	 */
	private Boolean SetFunClick(int mvx,int mvy)
	{
		Boolean b = false;
		 if (backmv.CheckClickImg(mvx, mvy)) 
		 {  
			 Re_start = true;
			 b = true;
			 ShowDialog(0);
		     return  b;
		 }
		 else  if (menumv.CheckClickImg(mvx, mvy)) 
		 {   
			 Re_start = false;
			 b = true;
		     ShowDialog(1);
		     return  b;
		 }
		 else if (gamepause.CheckClickImg(mvx, mvy))
		 {  
			 if (isClick)
			 {
				timerStoped = false; 
				isClick = false;
				SetGameFunBtn(false);//移开界面按钮
				SetCover(1);
			 }
			 else 
			 {
				timerStoped = true; 
				isClick = true;
				SetGameFunBtn(true);//显示界面按钮
				SetCover(0);
			 }
			 b = true;
			 return b;
		 }
		 return b;
	}
	/**
	 * Hidden, the restart and menu buttons sit past the right edge and the pause button at the
	 * right edge. Shown, menu sits 10 px in from the right, restart 20 px left of it, and pause at
	 * the background's left edge. Vertical offsets centre buttons on the background using the menu
	 * button's height.
	 */
	private void SetGameFunBtn(Boolean isShow)
	{
		SetGameBtnLayer();
		if (!isShow)
		{
			menumv.MoveImg(MyWidth+menumv.getW()+10, 0);
			backmv.MoveImg(MyWidth+backmv.getW()+10, 0);
			gamepause.MoveImg(MyWidth-gamepause.getW(), (gamepausebg.getH()-menumv.getH())/2);
			gamepausebg.MoveImg(MyWidth-gamepause.getW(),0);
		} 
		else
		{
			menumv.MoveImg(MyWidth-menumv.getW()-10, (gamepausebg.getH()-menumv.getH())/2);
			backmv.MoveImg(MyWidth-backmv.getW()-menumv.getW()-20, (gamepausebg.getH()-menumv.getH())/2);
			gamepause.MoveImg(MyWidth-gamepausebg.getW(), (gamepausebg.getH()-menumv.getH())/2);
			gamepausebg.MoveImg(MyWidth-gamepausebg.getW(),0);
		} 
	}
	/**
	 * Lazily builds a full-view cover placed just below the bottom label, so it dims the tiles but
	 * not the header. Type 0 fades its alpha from 0 to 180 over 30 steps, and any other type fades
	 * it back to 0, leaving it at the origin until StartGame parks it.
	 */
	private void SetCover(int type)
	{
		if (gamestop == null)
		{
			  gamestop = new MovieClip(this);
			  gamestop.InitIt(this, 0, 0,0,MyWidth, MyHeight);
		}
		DrawController.setDepthDownByObj(this, this.gamestop, this.recordnv);
		gamestop.MoveImg(0,0);
		if  (type == 0)
		  gamestop.AlphaAnimation(0, 180, 30);
		else
		{ 
		  gamestop.AlphaAnimation(180, 0, 30); 
		}
	}
	public void ExitGame()
	{ 
		 this.ShowDialog(1);
	}
	/**
	 * The first pick shows frame 2 and remembers the clip and its tag. The second pick matches
	 * when one tag is the other plus sameTag; both tiles are then locked with Arg1 1 and queued as
	 * a pair. On a mismatch, including a tap on the same tile, only the first tile returns to
	 * frame 1.
	 */
	private void onClickGameMv(MovieClip mv )
	{

		if (!IsSel) //尚未选中,这里是首选
		{
			selmV = mv;
			mv.GotoAndStop(2);
			IsSel = true; 
			if (selmV.Obj != null) oneSel = selmV.Obj.toString();
		}
		else
		{ 
			if (mv.Obj != null) twoSel = mv.Obj.toString();
			if (twoSel != oneSel && ((oneSel + sameTag).equals(twoSel) || 
					(twoSel + sameTag).equals(oneSel)) )
			{
				mv.GotoAndStop(2);
				mv.Arg1 = 1;
				selmV.Arg1 = 1;
				PlayMvList.add(new MovieClipList(mv,selmV));
				IsSel = false;  
			}
			else
			{  
				IsSel = false;
				selmV.GotoAndStop(1);
			}
			oneSel = "";
			twoSel = "";
		}
	}
     /**
      * Id 0, titled ReStartGame, keeps level and score on OK and reports through
      * SetGamePra(false,false). Id 1, titled StrGaming, resets progress on OK through
      * SetGamePra(true,false). Cancel does nothing, and other ids show nothing and return null.
      */
     protected Dialog ShowDialog(int id)
	 {
		switch (id)
		 {
		   case 0: 
		    return new AlertDialog.Builder(getContext())
			        .setTitle(getResources().getString(R.string.ReStartGame))
			        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			        {
			        	   public void onClick(DialogInterface dialog, int whichButton)
							{  
			        		   OverLevel = false;
				        	   SetGamePra(false,false);
							}
						})
			    	    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			    		 public void onClick(DialogInterface dialog, int whichButton)
						 { 
							 
						 }
				    })
				    .show();
		 case 1:
			    return new AlertDialog.Builder(getContext())
			        .setTitle(getResources().getString(R.string.StrGaming))
			        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			        {
			        	   public void onClick(DialogInterface dialog, int whichButton)
							{  
			        		   	SetGamePra(true,false);
							}
						})
			    	    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			    		 public void onClick(DialogInterface dialog, int whichButton)
						 { 
							 
						 }
				    })
				    .show(); 
		}
		return null;
	 }
	 /**
	  * Stops play: pauses both timers, clears PostType, hides tiles, replaces the queue and clears
	  * bplayGame. Either gameover or bl resets level, score and grid size. The listener gets
	  * onGameSelect(1, true, false) for gameover, (1, true, true) for bl, and (1, false, false)
	  * otherwise, with progress kept.
	  */
	 private void SetGamePra(Boolean bl,Boolean gameover)
	 {
    	PlayMvtimerStoped = true;
     	timerStoped = true;
    	PostType = false;
 	    GoneMvs();//游戏未开之前
 	    PlayMvList = new ArrayList<MovieClipList>();
 	    bplayGame = false;
 	    if (gameover)
 	    {
 	    	curpost = 1; 
        	Scoring = 0;
        	OverLevel = false;
	    	InitXYRatio();
 	    	if (myOnGameSelectListener != null)
 	        {
 	  		   myOnGameSelectListener.onGameSelect(1, true,false);
 	        } 
 	    	return;
 	    }
	    if (!bl)
        {
		   if (myOnGameSelectListener != null)
           {
    		   myOnGameSelectListener.onGameSelect(1, false,false);
           }
        }
        else
        {
        	curpost = 1; 
        	Scoring = 0;
        	OverLevel = false;
	    	InitXYRatio();
        	if (myOnGameSelectListener != null)
            {
        		myOnGameSelectListener.onGameSelect(1, true,true);
            }
        } 
	 }
	 
	 /**
	  * Back navigation opens the same dialog as the menu button and always reports the event
	  * handled.
	  */
	 protected boolean GotoBackPrompt()
     {
		 Re_start = false;
	     ShowDialog(1);
	     return true;
	 }
	@Override
	protected void GetIn()
	{ 
	
	}
	@Override
	protected void GetOut()
	{

		
	}
	
	/**
	 * Shuts down drawing and both shared timers; nulling the timers lets StartTimer and
	 * StartPlayMvTimer create fresh ones.
	 */
	protected void closeAll()
	{ 
		DrawController.Close(true); 
		ClosePlayMvTimer();
		CloseTimer();
	}

}
