/*
 * Hosts the game's menu, transition, play, difficulty and level-picker views in one layout and
 * moves between them with a polling state machine. A shared 250 ms timer posts a refresh message
 * to a handler only while timerStoped is false, then sets it true; the handler advances the
 * current scene (sa: 0 menu, 1 transition, 2 play) one step per message. Steps that start an
 * animation or a game return early and leave the timer paused, and the matching view callback
 * clears timerStoped to resume. The child views are created lazily on first use, and Init must run
 * before the timer starts.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;

import cn.valnerel.android.controls.ControlTools;
import cn.valnerel.android.controls.DrawController;
import cn.valnerel.android.controls.FlipPageView;
import cn.valnerel.android.controls.OnFlipPageSelectListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShowGameBox extends RelativeLayout{
	private Context theContext;
	private Boolean bInit = false;
	public GamePlay gamePlay = null;
	private GameTrans gameTrans = null;
	private GameMenu gameMenu = null;
	private SetGameDiff gameDiff = null;
	private FlipPageView fpv = null;
	public Boolean IsMenu = false;
	private Boolean PostType = false;
	private int selpost = 1;
	public Boolean isplay = false;
	private int GameDiff = GamePlaySa.GAME_EASY;
	private int playPost = 0;
	/**
	 * Gate shared between the timer thread and the handler: true pauses refreshes, false lets the
	 * next 250 ms tick post one more.
	 */
	public  Boolean timerStoped = false;
	//场景
	private int sa = 0;
	
	//消息常数
	private static final int MESSAGETYPE_01 = 0x01;
	private static final int MESSAGETYPE_02 = 0x02;
	private static final int MESSAGETYPE_03 = 0x03;
	private static final int MESSAGETYPE_04 = 0x04;
	private static final int MESSAGETYPE_05 = 0x05;
	
	/**
	 * Static, so every instance and the single static timer synchronize on the same monitor.
	 */
	public static Object theLock = new Object();
	
	public int MyWidth = 0;
	public int MyHeight = 0;
	
	//动画流程
	private final Handler nhandler = new Handler(){
		// Created with no looper argument, so it is bound to the thread that constructs this view;
		// the timer thread only posts messages, and all view changes run here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			// Game over: shows the transition in GAME_OVER mode without clearing timerStoped, so
			// refreshes stay paused until the transition's own callback resumes them.
			case MESSAGETYPE_01:
				isplay = true;
				gamePlay.setVisibility(GONE);
				gameTrans.ShowSa = GamePlaySa.GAME_OVER;
				gameTrans.playsa = GamePlaySa.MC_SA_IN;
				gameTrans.GetIn();
				gameTrans.setVisibility(VISIBLE);
				break;
			// One refresh step for the scene in arg1, which is the value of sa when the timer
			// posted the message.
			case MESSAGETYPE_02://动画刷新
				switch (msg.arg1)  
				{
				// Menu scene: IN plays the entry animation and pauses. Once the start button
				// resumes the timer, OUT starts the exit animation. OVEROUT then polls each tick
				// until PlayOver() is true and hands over to the transition scene.
				case 0:
					isplay = false;
					//移动过程
			    	ShowGameMenu();
				    if (gameMenu.playSa  == GamePlaySa.MC_SA_IN)
				    {
			    		// In level-pick mode the flip-page picker is shown instead of the menu.
			    		if(PostType)
				    	{
			    			gameMenu.setVisibility(GONE);
			    			if(fpv != null)
			    				fpv.setVisibility(VISIBLE);
				    	}
				    	else
				       	{
			    			gameMenu.setVisibility(VISIBLE);
				    	}
				    	if(gamePlay != null)
				    		gamePlay.setVisibility(GONE);
				    	gameMenu.GetIn();
			    		gameMenu.playSa = GamePlaySa.MC_SA_OUT;
			    		//刷新暂停，由动画回调恢复
			    		return;
				    }
				    else
				    if (gameMenu.playSa == GamePlaySa.MC_SA_OUT)
				    {
				    	gameMenu.GetOut();
				    	gameMenu.playSa = GamePlaySa.MC_SA_OVEROUT;
				    	
				    }
				    else
				    if(gameMenu.playSa == GamePlaySa.MC_SA_OVEROUT && gameMenu.PlayOver())
				    {
				    	ShowTrans();
				    	gameMenu.setVisibility(GONE);
				    	gameTrans.playsa = GamePlaySa.MC_SA_IN;
				    	gameTrans.ShowSa = GamePlaySa.GAME_LOAD;
				    	sa = 1;
				    }
					break;
				// Transition scene, with the same IN, OUT, OVEROUT steps; the pause after IN ends
				// when the transition's listener reports a non-exit press and sets OUT.
				case 1:
					isplay = true;
					ShowTrans();
					if (gameTrans.playsa == GamePlaySa.MC_SA_IN)
				    {
						if(gamePlay != null)
						{
							gamePlay.setVisibility(GONE);
							gameTrans.curpost = gamePlay.curpost;
					    }
						gameTrans.setVisibility(VISIBLE);
						// Level-pick mode forces ShowSa 3 and the picked level instead of the
						// game's current level.
						if(PostType)
						{
							gameTrans.ShowSa = 3;
							gameTrans.curpost = selpost;
						}
						gameTrans.GetIn();
						//刷新暂停，由动画回调恢复
						return;
				    }
				    else
					if (gameTrans.playsa == GamePlaySa.MC_SA_OUT)
					{
						gameTrans.GetOut();
						gameTrans.playsa = GamePlaySa.MC_SA_OVEROUT;
					}
					else if(gameTrans.playsa == GamePlaySa.MC_SA_OVEROUT && gameTrans.PlayOver())
					{
						ShowGame();
						gameTrans.setVisibility(GONE);
						if(gamePlay != null)
							gamePlay.playsa = GamePlaySa.MC_SA_IN;
						sa = 2;
					}
					break;
				// Play scene: IN starts a game and pauses until the game listener resumes. OUT
				// goes back to the transition, OVEROUT goes back to the menu, and any other state
				// just waits for the next tick.
				case 2:
					isplay = true;
					if (gamePlay.playsa == GamePlaySa.MC_SA_IN)
				    {
						gamePlay.setVisibility(VISIBLE);
						gamePlay.GameDiff = GameDiff;
				    	if(PostType)
				    	{
				    		gamePlay.PostType = true;
				    		gamePlay.StartGame(selpost,true);
				    	}
				    	else
				    	{
				    		gamePlay.StartGame(1,false);
				    		// Normal mode always starts at level 1; playPost keeps the highest
				    		// curpost seen here.
				    		if(playPost < gamePlay.curpost)
				    			playPost = gamePlay.curpost;
				    	}
				    	gamePlay.playsa = GamePlaySa.MC_SA_OTHER;
				    	//刷新暂停，由游戏回调恢复
				    	return;
				    }
					else
				    if (gamePlay.playsa  == GamePlaySa.MC_SA_OUT)	
				    {
				    	sa = 1;
				    	gameTrans.playsa = GamePlaySa.MC_SA_IN;
				    }
				    else if (gamePlay.playsa  == GamePlaySa.MC_SA_OVEROUT)	
				    {
				    	sa = 0;
				    	gameMenu.playSa = GamePlaySa.MC_SA_IN;
				    }
					break;
				}			
        		// Reached only by steps that did not return early, so the next tick refreshes
        		// again.
        		timerStoped = false;
				break;
			 // Back to the menu from the transition: clears its frames, leaves level-pick mode and
			 // resumes refreshing in scene 0.
			 case MESSAGETYPE_03:
				isplay = true;
				sa = 0;	
				gameMenu.playSa = GamePlaySa.MC_SA_IN;
				gameTrans.setVisibility(GONE);
				gameTrans.RemoveAllFrames();
				gameTrans.ShowSa = GamePlaySa.GAME_LOAD;
			 	PostType = false;
			 	timerStoped = false;
			 	break;
			 // A level was picked in the flip page: hides the picker and resumes in the transition
			 // scene. If gameTrans does not exist yet, ShowTrans creates it already in the IN
			 // state.
			 case MESSAGETYPE_04:
				PostType = true;
				sa = 1;	
				fpv.setVisibility(GONE);
				if(gameTrans != null)
	        		gameTrans.playsa = GamePlaySa.MC_SA_IN;
				timerStoped = false;
				break;
			 // A difficulty was chosen; ShowMenu copies it from the difficulty view and closes
			 // that view.
			 case MESSAGETYPE_05:
			 {
				 ShowMenu();
				 break;
			 }
			}
	    }
	};
	
	
	public ShowGameBox(Context context) {
		super(context);
	}
	
	public ShowGameBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 
	 * @param context
	 * @param display
	 * @return 0:已经初始化过了 1:初始化成功
	 */
	public int Init(Context context,Display display)
	{
		// Returns 0 on repeat calls, so the timer and size are set up once per instance.
		if( bInit )
			return 0;
		theContext = context;
		//取得屏幕大小
		MyWidth = display.getWidth();
		// Example: a display height of 800 gives 775. With the ad flag and a scale of 1.5 it gives
		// 800 − 150 = 650.
		MyHeight = display.getHeight()-25;
		//显示广告时扣除广告区域高度
    	if(CmdTool.IsShowWoobooAd)
    		MyHeight = display.getHeight()-(int)(100*ControlTools.GetSysScale());
    	
    	sa =0;

		 // 启动动画刷新处理方法
		StartTimer();
		
	    bInit = true;
	    return 1;
	}
	
	private void ShowGameMenu()
	{
		if(gameMenu == null)
		{
			gameMenu = new GameMenu(theContext);	
			gameMenu.MyWidth = MyWidth;
			gameMenu.MyHeight = MyHeight;
			gameMenu.Init();
			//设置图片背景
			gameMenu.GameLoad();
			//设置方法
			gameMenu.setOnFunSelectListener(new OnFunSelectListener(){
				protected void onFunSelect(int funBtnId,Boolean isout) {
					onClickfunbtn(funBtnId);
				}
				protected void onSwitch(int viewId) {}
			});
			// Starting in IN makes the first scene-0 refresh play the menu's entry animation.
			gameMenu.playSa = GamePlaySa.MC_SA_IN;
			addView(gameMenu);
		}
	}
	
	//跳过当前关卡
	public void GotoNext()
	{
		// Skips a level only after Init and only while a game is running.
		if( !bInit )
			return;
		if(gamePlay != null)
		{
			if(gamePlay.bplayGame)
				gamePlay.curpostpass();
		}
	}
	
	//显示游戏画面
	private void ShowGame()
	{
		if(gamePlay == null)
		{
			gamePlay = new GamePlay(theContext);
			gamePlay.MyWidth = MyWidth;
			gamePlay.MyHeight = MyHeight;
			gamePlay.Init();
			gamePlay.setOnGameSelectListener(new OnGameSelectListener(){
				protected void onGameSelect(int curpost,Boolean gameover,Boolean isrtnmenu) {
					// Next level or restart: a restart shows the load screen, otherwise the
					// next-level screen for the new curpost. Game over goes through the handler,
					// and return-to-menu resumes in scene 0 with the menu entering again.
					if(!isrtnmenu)
					{
						if(!gameover)
						{
							gameTrans.playsa = GamePlaySa.MC_SA_IN;
							if(gamePlay.Re_start)
							{
								gamePlay.Re_start = false;
								gameTrans.ShowSa = GamePlaySa.GAME_LOAD;
							}
							else
							{
								gameTrans.ShowSa = GamePlaySa.GAME_NEXT;
								gameTrans.curpost = gamePlay.curpost;
							}
							sa = 1;
							timerStoped = false;
						}
						else
						{
				            Message msg = new Message();
				            msg.arg1 = sa;
				            msg.what = MESSAGETYPE_01;
				            nhandler.sendMessage(msg);
						}
					}
					else
					{
			        	sa = 0;
			        	timerStoped = false;
			        	gameMenu.playSa = GamePlaySa.MC_SA_IN;
					}
				}
				protected void onSwitch(int viewId) {}
			});
			// Kept hidden until the play scene's IN step shows it.
			gamePlay.playsa = GamePlaySa.MC_SA_IN;
			gamePlay.setVisibility(GONE);
			addView(gamePlay);
		}
	}
	
	//显示画面切换
	private void ShowTrans()
	{
		if(gameTrans == null)
		{
			gameTrans = new GameTrans(theContext);
			gameTrans.MyHeight = MyHeight;
			gameTrans.MyWidth = MyWidth;
			gameTrans.Init();
			gameTrans.setOnFunSelectListener(new OnFunSelectListener(){
				protected void onFunSelect(int funBtnId,Boolean isout) {
					// isout false means the transition finished its wait and should exit, which
					// resumes the timer. With isout true, button 0 returns to the menu and any
					// other button replays the load transition.
					if (!isout)
					{
						gameTrans.playsa = GamePlaySa.MC_SA_OUT;
						timerStoped = false;
					}
					else
					{
						if (funBtnId == 0)
						{
				            Message msg = new Message();
				            msg.arg1 = sa;
				            // Back to the menu, clearing the transition frames.
				            msg.what = MESSAGETYPE_03;
				            nhandler.sendMessage(msg);
						}
						else
						{
							sa = 1;
							gameTrans.playsa = GamePlaySa.MC_SA_IN;
							gameTrans.ShowSa = GamePlaySa.GAME_LOAD;
							gameTrans.RemoveAllFrames();
				        	timerStoped = false;
						}
					}
				}
				protected void onSwitch(int viewId) {}
			});
			gameTrans.ShowSa = GamePlaySa.GAME_LOAD;
			gameTrans.playsa = GamePlaySa.MC_SA_IN;
			gameTrans.setVisibility(GONE);
			addView(gameTrans);
		}
	}
	//动画刷新
	private static Timer timer = null;
	/**
	 * The timer is static and created only when null, so at most one timer runs across instances.
	 * It is a daemon with no start delay and fires every 250 ms.
	 */
	public void StartTimer()
	{
    	try
    	{
    		if(timer == null)
    		{
	    		timer= new Timer(true);
	    		timer.schedule(new TimerTask() {
					@Override
					public void run() {
						//自动刷新
			        	synchronized(theLock)
			        	{
							// Test-and-set under theLock, so only one refresh message is in flight
							// until the handler or a callback clears the flag.
							if(!timerStoped)
							{
								timerStoped = true;
					            Message msg = new Message();
					            msg.arg1 = sa;
					            msg.what = MESSAGETYPE_02;
					            nhandler.sendMessage(msg);
							}
			        	}
					}	
	            }, 0L,250L);
    		}
    	}catch(Exception e)
    	{
    		// If scheduling fails the flag stays set, so no refresh is ever posted.
    		timerStoped = true;
    	}
	}
	//动画刷新结束
	private void CloseTimer()
    {
    	if(timer != null)
    	{
    		// Nulling the field lets a later StartTimer create a new timer.
    		timer.cancel();
    		timer = null;
    	}
    }

	/**
	 * myOnFunSelectListener must be set before exit, help, banner or about are pressed; it is not
	 * checked for null.
	 */
	private void onClickfunbtn(int id)
	{
		switch (id)
		{
			// Exit is forwarded as id 1. Help, the two banners and about are forwarded under their
			// own ids.
			case CmdTool.BUTTON_EXIT_ID:
				myOnFunSelectListener.onFunSelect(1,true);
				break;
			case CmdTool.BUTTON_HELP_ID:
				myOnFunSelectListener.onFunSelect(CmdTool.BUTTON_HELP_ID,true);
				break;
			// Resumes the paused menu scene so its IN-to-OUT step can proceed.
			case CmdTool.BUTTON_START_ID://继续游戏
				timerStoped = false;
				sa = 0;
				break;
			case CmdTool.BUTTON_SELECTOPTION_ID://子选择
		    	IsMenu = true;
				if(gameMenu != null)
		    		gameMenu.setVisibility(GONE);
	    		InitFlip();
		    	break;
			case CmdTool.BUTTON_OPTIONS_ID://子选择
		    	IsMenu = true;
				if(gameMenu != null)
		    		gameMenu.setVisibility(GONE);
	    		ShowGameSet();
		    	break;
			case CmdTool.BUTTON_RECORD_ID:
				CmdTool.DoCmd(theContext, CmdTool.CMD_ShowRecord);
		        break;
			case CmdTool.BUTTON_VALNEREL_ID:
				myOnFunSelectListener.onFunSelect(CmdTool.BUTTON_VALNEREL_ID,true);
		        break;
			case CmdTool.BUTTON_VALNEREL2_ID:
				myOnFunSelectListener.onFunSelect(CmdTool.BUTTON_VALNEREL2_ID,true);
		        break;
			case CmdTool.BUTTON_ABOUT_ID:
				myOnFunSelectListener.onFunSelect(CmdTool.BUTTON_ABOUT_ID,true);
		        break;
			default:
		    	break;
		}
	}
	
	/**
	 * Removes the picker and difficulty views so they are rebuilt on next use, reads the chosen
	 * difficulty back, shows the menu and leaves level-pick mode.
	 */
	public void ShowMenu()
	{
		IsMenu = false;
		if(fpv != null)
		{
			this.removeView(fpv);
			fpv = null;
		}
		
		if(gameDiff!= null)
		{
			GameDiff = gameDiff.GameDiff;
			gameDiff.closeAll();
			this.removeView(gameDiff);
			gameDiff = null;
		}
		
		if(gameMenu != null)
    		gameMenu.setVisibility(VISIBLE);
		
		PostType = false;
	}
	
	/**
	 * Does nothing until the menu view has been created.
	 */
	public void GameOut()
	{
		if(gameMenu != null)
		{
			myOnFunSelectListener.onSwitch(1);
			gameMenu.GameOut();
		}
	}
	
	//游戏难易度选择
	private void ShowGameSet()
	{
		if(gameDiff != null)
			gameDiff.setVisibility(VISIBLE);
		else
		{
			gameDiff = new SetGameDiff(theContext);
			gameDiff.MyHeight = MyHeight;
			gameDiff.MyWidth = MyWidth;
			gameDiff.GameDiff = GameDiff;
			gameDiff.Init(true);
			gameDiff.setOnFunSelectListener(new OnFunSelectListener(){
				protected void onFunSelect(int funBtnId, Boolean isout) {
					// GameDiff is set here, but ShowMenu then overwrites it with the difficulty
					// view's own GameDiff.
					GameDiff = funBtnId;
					Message msg = new Message();
					msg.what = MESSAGETYPE_05;
					nhandler.sendMessage(msg);
				}
				protected void onSwitch(int viewId) {}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(gameDiff,lp);
		}
	}
		
	/**
	 * 初始化FlipPageView
	 */
	private void InitFlip(){
		if (fpv == null){
			fpv = new FlipPageView(theContext);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(fpv,lp);
			ArrayList<String> imgPaths = new ArrayList<String>();
			// Builds 20 paths, post/1g.png through post/20g.png, one page per level.
			for (int i = 1; i < 21; i++){
				imgPaths.add("post/"+ String.valueOf(i) +"g.png");
			}

			// Leaves 70 pixels of the box height unused by the picker.
			fpv.InitIt(MyWidth, MyHeight - 70, imgPaths, "images/bg.png");
			fpv.setOnFlipPageSelectListener(new OnFlipPageSelectListener(){
				protected void onFlipPageSelect(int imgIndex) {

					// Page index 0 maps to level 1, so selpost is 1-based.
					selpost = imgIndex + 1;///选择了第几关
					PostType = true;///选择了具体关卡
					Message msg = new Message();
					msg.what = MESSAGETYPE_04;
					nhandler.sendMessage(msg);
				}
			});
		}
		else 
			fpv.setVisibility(VISIBLE);
	}
	
	private OnFunSelectListener myOnFunSelectListener = null;
	public void setOnFunSelectListener(OnFunSelectListener funSelectListener){
		myOnFunSelectListener = funSelectListener;
	}	

	//关闭所有
	public void CloseAll()
	{
		// Cancels the static timer, which also stops refreshes for any other instance sharing it.
		CloseTimer();
		DrawController.Close(true);
	}
}
