/*
 * Draws the game's animated start screen and passes taps on its clips to a listener. After the
 * caller sets MyWidth and MyHeight, Init builds every clip once, and GameLoad then runs
 * valnerelLogoMClip's fade script. At the same time a worker thread does database and level-count
 * work, sleeps 5.5 s and posts message 0 to inithandler, which lifts the title and logo and slides
 * the menu buttons in. The shared CmdTool.APP_GAMETYPE picks what each clip's move-finished
 * callback does: at 0 the callbacks advance the splash or switch to 1. At 2, set by GameOut, they
 * chain the buttons sliding out, the game logo returning and valnerelLogoMClip replaying, and that
 * last step exits the app.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.valnerel.android.OtPicMatching.biz.ResBiz;
import cn.valnerel.android.controls.ControlTools;
import cn.valnerel.android.controls.DrawController;
import cn.valnerel.android.controls.MoveScript;
import cn.valnerel.android.controls.MovieClip;
import cn.valnerel.android.controls.OnMovieEventListener;
import cn.valnerel.android.controls.TextDrawer;
import cn.valnerel.android.database.OtPicMatchingDBHelper;
import cn.valnerel.android.tools.AppHelper;

import com.wooboo.adlib_android.AdListener;
import com.wooboo.adlib_android.ImpressionAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is also the AdListener handed to the shared ad view when the start button's slide-in
 * finishes.
 */
public class GameMenu extends BaseGameView  implements View.OnTouchListener,
		 AdListener {
	
	public GameMenu(Context context) {
		super(context);
	}
	
	public GameMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	} 

	public GameMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Static, so one lock is shared by every GameMenu instance; it only guards the iteration over
	 * mvlist in onTouch.
	 */
	private static Object TheLock = new Object();	
	private MovieClip mcExitBtn = null;	
	private MovieClip mcHelpBtn = null;	
	private MovieClip mcAboutBtn = null;
	private MovieClip  mcStartGameBtn = null;
	private MovieClip  mcSelectOpBtn = null;
	private MovieClip  mcOptionsBtn = null;
	private MovieClip  mcRecordBtn = null;
	
	private MovieClip  mcBackgrd = null;
	private MovieClip  mcBackgrd2 = null;
	
	private MovieClip  gameLogoMClip;
	private MovieClip  valnerelLogoMClip;
	private TextDrawer  gameTitle = null;
	

	private MovieClip valnerelMc;
	private MovieClip loadMc;
	private MovieClip  banerTopMc;
	private MovieClip  mctopline= null;
	private MovieClip  mcbuttomline= null;
	private TextDrawer  loadingtxt= null;
	private TextDrawer  loadingtxt2= null;
	
	private MovieClip  mcGameLogoButtom;
	public int playSa = 0;
	/**
	 * Set once Init has finished; onDraw and onTouch skip their work before that, and a second
	 * Init call returns at once.
	 */
	private Boolean  bInit = false;
	/**
	 * Clickable clips in hit-test order: the seven menu buttons, then banerTopMc and valnerelMc.
	 */
	private List<MovieClip> mvlist = new ArrayList<MovieClip>();
	private OnFunSelectListener myOnFunSelectListener = null;
	
	
	/**
	 * The caller must set both before Init, because SetScale and every layout position read them.
	 */
	public int MyWidth = 0;
	public int MyHeight = 0;
    private int gameMarginTop = 90;
	private ResBiz resBiz;
	private ArrayList<MoveScript> gamelogomss;
	private ArrayList<MoveScript> otlivelogomss;
	
    /**
     * Base pixel offsets for the title, the logo shift, the button gap and the menu top; each is
     * multiplied by ControlTools.GetSysScale() where used.
     */
    int titlenum = 145;
    int gamelogonum = 90;
    int gamebtnnum = 14;
    int gameMTop = 165;
    
    
	/**
	 * SetScale must adjust the offsets before initgamebtn lays clips out with them, and resBiz
	 * must exist before GameLoad's worker thread calls GetLevelCnt.
	 */
	public void Init() {
		if (bInit)
			return;
		if(CmdTool.IsShowWoobooAd)
        {
        	this.gameMarginTop -=48;
        }
		SetScale();
		resBiz= new ResBiz(getContext());
		
		this.initgamebtn();	
		this.setOnTouchListener(this);
		
		this.bInit = true;
	}

	/**
	 * Creates every clip and computes the layout; the listeners installed here form the splash and
	 * exit chains keyed on CmdTool.APP_GAMETYPE.
	 */
	private void initgamebtn(){
		
		// Two full-size solid clips built from RGB 255,255,255 and 0,0,0; the callbacks swap them
		// by moving one to 0,0 and the other off screen.
		mcBackgrd = new MovieClip(this);
		mcBackgrd.InitIt(this, 255,255,255, MyWidth, MyHeight);
		mcBackgrd2 = new MovieClip(this);
		mcBackgrd2.InitIt(this, 0,0,0, MyWidth, MyHeight);
		
		gameLogoMClip = new MovieClip(this);
		gameLogoMClip.defExt=".png";
		gameLogoMClip.InitIt(this, "gamelogo", 1, 150);
		// Parked far left but already vertically centred, so later moves can reuse its imgY.
		gameLogoMClip.MoveImg(-9999, (MyHeight - gameLogoMClip.getH())/2);
		gameLogoMClip.setOnMovieEventListener(new OnMovieEventListener(){
			// In the exit chain this runs after the game logo's return move. It shows the name and
			// version text, swaps to the white clip, hides the game logo and replays
			// valnerelLogoMClip, whose own callback then exits.
			protected void onMoveOver(MovieClip mClip,int curMove)
			{				
				if( CmdTool.APP_GAMETYPE ==2)
				{
					loadingtxt.setVisibility(true);
					loadingtxt2.setVisibility(true);
					mcBackgrd2.MoveImg(-9999, -9999);
					mcBackgrd.MoveImg(0, 0);
					gameLogoMClip.MoveImg(-99999, -9999);
					
					valnerelLogoMClip.imgScale=1;
					
					otlivelogomss =new ArrayList<MoveScript>();				
					otlivelogomss.add(new MoveScript(1000,(MyWidth- valnerelLogoMClip.getW())/2 , valnerelLogoMClip.imgY, 255 ));
					// Slides valnerelLogoMClip down 20 px into its centred spot, then runs the
					// one-entry script built just above.
					valnerelLogoMClip.Move((MyWidth- valnerelLogoMClip.getW())/2 , valnerelLogoMClip.imgY-20,
										(MyWidth- valnerelLogoMClip.getW())/2 , valnerelLogoMClip.imgY,
										30,1,1,100,255, null, otlivelogomss);  
				}
			}
			
			protected void onPlayOver(MovieClip mClip,int curFrame){}
		});
		
		valnerelLogoMClip = new MovieClip(this);
		valnerelLogoMClip.defExt=".png";
		valnerelLogoMClip.InitIt(this, "otlivelogo", 1, 150);
		valnerelLogoMClip.MoveImg((MyWidth- valnerelLogoMClip.getW())/2 , (MyHeight - valnerelLogoMClip.getH())/2);
		valnerelLogoMClip.setOnMovieEventListener(new OnMovieEventListener(){
			// At type 0 this ends the splash: it hides the text, centres the game logo, starts
			// loadMc just above valnerelMc and swaps to the black clip; at type 2 the exit chain
			// is complete.
			protected void onMoveOver(MovieClip mClip,int curMove)
			{
				if( CmdTool.APP_GAMETYPE ==0)
				{
					loadingtxt.setVisibility(false);
					loadingtxt2.setVisibility(false);
					
					gameLogoMClip.MoveImg((MyWidth - gameLogoMClip.getW())/2, gameLogoMClip.imgY);
					
					loadMc.MoveImg((MyWidth - loadMc.getW())/2,MyHeight - loadMc.getH() -valnerelMc.getH()-20);
					loadMc.GotoAndPlay(0, false);
					
					gameLogoMClip.AlphaAnimation(100, 255,30);
					
					mcBackgrd.MoveImg(-9999, -9999);
					mcBackgrd2.MoveImg(0, 0);
					// Only x is moved off, keeping imgY for the centred replay during exit.
					valnerelLogoMClip.MoveImg(-9999, valnerelLogoMClip.imgY);
				}
				else if( CmdTool.APP_GAMETYPE ==2)
				{
					AppHelper.ExitApp(getContext());
				}
			}
			
			protected void onPlayOver(MovieClip mClip,int curFrame){}
		});
		
		mcGameLogoButtom = new MovieClip(this);
		mcGameLogoButtom.defExt=".png";
		mcGameLogoButtom.InitIt(this, "gamelogobuttom", 1, 150);
		mcGameLogoButtom.MoveImg(-999, -999);
		
		gameTitle = new TextDrawer(this);
		gameTitle.InitIt(this, getContext().getString(R.string.app_name), 50f,Color.WHITE , 20, 105, this.MyWidth-40, 100, 1);
		gameTitle.setVisibility(true);
		
		// Top of the button column is the logo's centred top edge minus gameMTop scaled; e.g.
		// height 480, logo 100, scale 1, width 320 (gameMTop 135) gives 190 - 135 = 55.
		gameMarginTop = ((MyHeight - gameLogoMClip.getH())/2) - (int)(gameMTop * ControlTools.GetSysScale());
		
		if(mcStartGameBtn == null){
			
			mcStartGameBtn = new MovieClip(this);
			mcStartGameBtn.defExt=".png";
			mcStartGameBtn.InitIt(this, "startbtn", 1, 150);
			mcStartGameBtn.Arg1 = CmdTool.BUTTON_START_ID;
			mcStartGameBtn.setOnMovieEventListener(new OnMovieEventListener(){
				// On the slide-in (type 0) this switches to type 1 and creates the shared ad view
				// only if none exists. On the slide-out (type 2) it restores the title and moves
				// the game logo back to centre and down by gamelogonum scaled. It then follows
				// gamelogomss, whose end fires the game logo's callback.
				protected void onMoveOver(MovieClip mClip,int curMove)
				{
					if( CmdTool.APP_GAMETYPE ==0)
					{
						CmdTool.APP_GAMETYPE = 1;
						if(CmdTool.adView == null){
							CmdTool.adView = new ImpressionAdView(getContext(),CmdTool.getShowBoxView,
																	  getContext().getString(R.string.StrTelead_PID),
																	  0,
																	  (int)(38f* ControlTools.GetSysScale()),
																	  Color.WHITE, 
																	  false);
							CmdTool.adView.show(45);
							CmdTool.adView.setAdListener(GameMenu.this);
						}
					}
					else if( CmdTool.APP_GAMETYPE ==2)
					{
						loadingtxt.setVisibility(false);
						loadingtxt2.setVisibility(false);
						gameTitle.setVisibility(true);
						mcGameLogoButtom.MoveImg( -999,-999);
						
						gameLogoMClip.Move(gameLogoMClip.imgX,
								gameLogoMClip.imgY,
								(MyWidth - gameLogoMClip.getW())/2, 
								gameLogoMClip.imgY+(int)(gamelogonum * ControlTools.GetSysScale()),
								30,1,1,255,255,null,gamelogomss);
						ShowGameBaner(true);
					}
				}
				
				protected void onPlayOver(MovieClip mClip,int curFrame){}
			});
			mvlist.add(mcStartGameBtn);
		}

		// Each button below is parked off the right edge at the current gameMarginTop, which then
		// grows by its height plus this gap; height 40 and gap 6 put them at 55, 101, 147, 193,
		// 239 and 285.
		int num = (int)(gamebtnnum * ControlTools.GetSysScale());
		if(mcSelectOpBtn == null){
			
			mcSelectOpBtn  = new MovieClip(this);
			mcSelectOpBtn.defExt=".png";
			mcSelectOpBtn.InitIt(this, "selectbtn", 1, 150);
			mcSelectOpBtn.MoveImg(MyWidth+mcSelectOpBtn.getW(), gameMarginTop);
			mcSelectOpBtn.Arg1 = CmdTool.BUTTON_SELECTOPTION_ID;
			mvlist.add(mcSelectOpBtn);
			
			gameMarginTop +=mcSelectOpBtn.getH()+num;
		}
		
		if(mcOptionsBtn == null){
			
			mcOptionsBtn  = new MovieClip(this);
			mcOptionsBtn.defExt=".png";
			mcOptionsBtn.InitIt(this, "optionbtn", 1, 150);
			mcOptionsBtn.MoveImg(MyWidth+mcOptionsBtn.getW(), gameMarginTop);
			mcOptionsBtn.Arg1 = CmdTool.BUTTON_OPTIONS_ID;
			mvlist.add(mcOptionsBtn);
			
			gameMarginTop +=mcOptionsBtn.getH()+num;
		}
		
		if(mcRecordBtn == null){
			mcRecordBtn = new MovieClip(this);
			mcRecordBtn.InitIt(this, "recordbtn", 1, 150);
			mcRecordBtn.MoveImg(MyWidth+mcRecordBtn.getW(), gameMarginTop);
			mcRecordBtn.defExt=".png";
			mcRecordBtn.Arg1 = CmdTool.BUTTON_RECORD_ID;
			mvlist.add(mcRecordBtn);
			
			gameMarginTop +=mcRecordBtn.getH()+num;
		}
		
		if(mcHelpBtn == null){
			
			mcHelpBtn  = new MovieClip(this);
			mcHelpBtn.defExt=".png";
			mcHelpBtn.InitIt(this, "helpbtn", 1, 150);
			mcHelpBtn.MoveImg(MyWidth+mcHelpBtn.getW(), gameMarginTop);
			mcHelpBtn.Arg1 = CmdTool.BUTTON_HELP_ID;
			mvlist.add(mcHelpBtn);
			
			gameMarginTop +=mcHelpBtn.getH()+num;
		}
		if(mcAboutBtn == null){
			
			mcAboutBtn  = new MovieClip(this);
			mcAboutBtn.defExt=".png";
			mcAboutBtn.InitIt(this, "aboutbtn", 1, 150);
			mcAboutBtn.MoveImg(MyWidth+mcAboutBtn.getW(), gameMarginTop);
			mcAboutBtn.Arg1 = CmdTool.BUTTON_ABOUT_ID;
			mvlist.add(mcAboutBtn);
			
			gameMarginTop +=mcAboutBtn.getH()+num;
		}
		
		if(mcExitBtn == null){
			
			mcExitBtn  = new MovieClip(this);
			mcExitBtn.defExt=".png";
			mcExitBtn.InitIt(this, "exeitbtn", 1, 150);
			mcExitBtn.MoveImg(MyWidth+mcExitBtn.getW(), gameMarginTop);
			mcExitBtn.Arg1 = CmdTool.BUTTON_EXIT_ID;
			
			mvlist.add(mcExitBtn);
		}
		

		// After the exit button's increment gameMarginTop lies below the whole column (331 in the
		// example), so the start button sits there, off the left edge.
		mcStartGameBtn.MoveImg( -mcStartGameBtn.getW(), gameMarginTop);
		
		
		banerTopMc = new MovieClip(this);
        banerTopMc.defExt=".png";
        banerTopMc.Arg1 = CmdTool.BUTTON_VALNEREL2_ID;
        banerTopMc.InitIt(this, "valnerel1", 1, 150);
        banerTopMc.MoveImg(0, 0);
        banerTopMc.setVisibility(true);
        mvlist.add(banerTopMc); 

        mctopline = new MovieClip(this);
        mctopline.InitIt(this, 70, 70, 70, this.MyWidth,1);
        // One-pixel grey divider under banerTopMc; mcbuttomline sits just above valnerelMc.
        mctopline.MoveImg(0, banerTopMc.getH()+1); 
		mctopline.setVisibility(true);
		
        valnerelMc = new MovieClip(this);
        valnerelMc.defExt=".png";
        valnerelMc.Arg1 = CmdTool.BUTTON_VALNEREL_ID;
        valnerelMc.InitIt(this, "valnerel", 1, 150);
        valnerelMc.MoveImg(0,MyHeight - valnerelMc.getH());
        mvlist.add(valnerelMc);
        valnerelMc.setVisibility(true);
    
    
        mcbuttomline = new MovieClip(this);
        mcbuttomline.InitIt(this,70, 70, 70, this.MyWidth,1);
        mcbuttomline.MoveImg(0, MyHeight - valnerelMc.getH()-1); 
		
		if(gamelogomss == null)
		{
			// Exit script for the game logo: one entry at horizontal centre and the logo's initial
			// centred imgY, final value 255.
			gamelogomss =new ArrayList<MoveScript>();
			int w =(this.MyWidth -gameLogoMClip.getW())/2;
			gamelogomss.add(new MoveScript(1000,w,gameLogoMClip.imgY,255));
			
		}
		
		if(otlivelogomss == null)
		{
			otlivelogomss =new ArrayList<MoveScript>();
			int w =(this.MyWidth- valnerelLogoMClip.getW())/2;
			// fade the logo in step by step, then hold it
			for(int i=100;i<=255;i+=25)
			{
				// The loop yields seven entries, i = 100, 125, ..., 250 (275 ends it), so 255
				// comes only from the closing entry.
				otlivelogomss.add(new MoveScript(15,w , valnerelLogoMClip.imgY, i ));
			}
			otlivelogomss.add(new MoveScript(1000,w , valnerelLogoMClip.imgY, 255 ));
			
		}
		
		loadingtxt = new TextDrawer(this);
		loadingtxt.InitIt(this, getContext().getString(R.string.app_name), 30f,Color.WHITE , 20, 105, this.MyWidth-40, 100, 1);
		// Name text sits 10 px below the centred game logo; the version text starts two name-text
		// heights below the logo's bottom edge.
		loadingtxt.MoveMe((MyWidth- loadingtxt.getW())/2,  ((MyHeight - gameLogoMClip.getH())/2)+gameLogoMClip.getH() + 10);
		loadingtxt.setVisibility(true);
		
		loadingtxt2 = new TextDrawer(this);
		loadingtxt2.InitIt(this, getContext().getString(R.string.AppVersion), 30f,Color.WHITE , 20, 105, this.MyWidth-40, 100, 1);
		loadingtxt2.MoveMe((MyWidth- loadingtxt2.getW())/2,  ((MyHeight - gameLogoMClip.getH())/2)+gameLogoMClip.getH()+loadingtxt.getH()*2);
		loadingtxt2.setVisibility(true);

		loadMc = new MovieClip(this);
		loadMc.defExt = ".png";
		loadMc.InitIt(this, "jz",3, 150);
		// Kept off screen until valnerelLogoMClip's type-0 callback places and starts it.
		loadMc.MoveImg(-9999, -999);
		ShowGameBaner(true);
	}
	
	private void ShowGameBaner(Boolean isshow)
	{
		 // With the ad shown, banerTopMc and its divider keep whatever visibility they had;
		 // valnerelMc and its line always follow isshow.
		 if(!CmdTool.IsShowWoobooAd)
		 {
			 banerTopMc.setVisibility(isshow);
			 mctopline.setVisibility(isshow);
		 }
		 valnerelMc.setVisibility(isshow);    
		 mcbuttomline.setVisibility(isshow);
	}
	
	private void MenuPlay(Boolean isout)
	{
		// Raises the six right-side buttons above other clips before animating; the start button
		// keeps its depth.
		DrawController.setDepthTop(this, mcSelectOpBtn);
		DrawController.setDepthTop(this, mcOptionsBtn);
		DrawController.setDepthTop(this, mcRecordBtn);
		DrawController.setDepthTop(this, mcHelpBtn);
		DrawController.setDepthTop(this, mcAboutBtn);
		DrawController.setDepthTop(this, mcExitBtn);
		
		// Entrance: start slides from off the left edge to a third of the free width, the others
		// to flush right; exit reverses both, and the start button's finished slide drives its
		// listener.
		if(!isout)
		{	
			mcStartGameBtn.Move(-mcStartGameBtn.getW(), mcStartGameBtn.imgY,(MyWidth - mcStartGameBtn.getW())/3, mcStartGameBtn.imgY,30, 100,255);
			
			mcSelectOpBtn.Move(mcSelectOpBtn.imgX,mcSelectOpBtn.imgY,MyWidth-mcSelectOpBtn.getW(),mcSelectOpBtn.imgY,30, 100,255);
			mcOptionsBtn.Move(mcOptionsBtn.imgX,mcOptionsBtn.imgY,MyWidth-mcOptionsBtn.getW(),mcOptionsBtn.imgY,30, 100,255);
			mcRecordBtn.Move(mcRecordBtn.imgX,mcRecordBtn.imgY,MyWidth-mcRecordBtn.getW(),mcRecordBtn.imgY,30, 100,255);
			mcHelpBtn.Move(mcHelpBtn.imgX,mcHelpBtn.imgY,MyWidth-mcHelpBtn.getW(),mcHelpBtn.imgY,30, 100,255);
			mcAboutBtn.Move(mcAboutBtn.imgX,mcAboutBtn.imgY,MyWidth-mcAboutBtn.getW(),mcAboutBtn.imgY,30, 100,255);
			mcExitBtn.Move(mcExitBtn.imgX,mcExitBtn.imgY,MyWidth-mcExitBtn.getW(),mcExitBtn.imgY,30, 100,255);
		}
		else
		{
			mcStartGameBtn.Move(mcStartGameBtn.imgX,mcStartGameBtn.imgY,-mcStartGameBtn.getW(),mcStartGameBtn.imgY,30, 100,255);
			
			mcSelectOpBtn.Move(mcSelectOpBtn.imgX,mcSelectOpBtn.imgY,MyWidth+mcSelectOpBtn.getW(),mcSelectOpBtn.imgY,30, 100,255);
			mcOptionsBtn.Move(mcOptionsBtn.imgX,mcOptionsBtn.imgY,MyWidth+mcOptionsBtn.getW(),mcOptionsBtn.imgY,30, 100,255);
			mcRecordBtn.Move(mcRecordBtn.imgX,mcRecordBtn.imgY,MyWidth+mcRecordBtn.getW(),mcRecordBtn.imgY,30, 100,255);
			mcHelpBtn.Move(mcHelpBtn.imgX,mcHelpBtn.imgY,MyWidth+mcHelpBtn.getW(),mcHelpBtn.imgY,30, 100,255);
			mcAboutBtn.Move(mcAboutBtn.imgX,mcAboutBtn.imgY,MyWidth+mcAboutBtn.getW(),mcAboutBtn.imgY,30, 100,255);
			mcExitBtn.Move(mcExitBtn.imgX,mcExitBtn.imgY,MyWidth+mcExitBtn.getW(),mcExitBtn.imgY,30, 100,255);
		}
	}

	/**
	 * Call only after Init; both logos are raised above the background clips before the fade
	 * script starts.
	 */
	public void GameLoad()
	{		
        StartUpdateService();
		DrawController.setDepthTop(this, gameLogoMClip);  
		DrawController.setDepthTop(this, valnerelLogoMClip); 
		valnerelLogoMClip.Move(otlivelogomss);
	}
	
	public void GameOut()
	{
		// Set before the buttons move so every move-finished callback in the chain takes its exit
		// branch.
		CmdTool.APP_GAMETYPE = 2;
    	MenuPlay(true);
	}
	
	private void StartUpdateService(){
		
		// The database work and the sleep run off the UI thread; the thread is not kept or joined.
		Thread thread = new Thread() {
			public void run() {  
				RunUpdateData();
			}
		};
		thread.start(); 
	}
	
	private void RunUpdateData() { 
		OtPicMatchingDBHelper dbTool = new OtPicMatchingDBHelper();   
		dbTool.open();
		dbTool.EndDispProg();
		dbTool.close();
		// Runs on the worker thread and touches no views; view changes wait for inithandler.
		CmdTool.APP_ALLLEVELS_COUNT = resBiz.GetLevelCnt();
		
		try {
			// Holds the splash a further 5.5 s; if interrupted it logs and posts at once.
			Thread.sleep(5500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		
		Message msg = new Message();   
		msg.what = 0;
		inithandler.sendMessage(msg);
	}

	/**
	 * Built with no Looper argument, so it binds to the thread constructing the view and
	 * handleMessage runs there, where views may be changed.
	 */
	final Handler inithandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 0:
				CmdTool.isLoadEnd = true;
				loadingtxt.setVisibility(true);
				loadingtxt2.setVisibility(true);
				gameTitle.setVisibility(false);
				
				loadMc.MoveImg(-9999, -9999);
				loadMc.Stop();
				
				
				// Title goes a third across, ending titlenum scaled above the logo's current top
				// edge minus its own height.
				gameTitle.MoveMe((MyWidth- gameTitle.getW())/3,  gameLogoMClip.imgY -(int)(titlenum * ControlTools.GetSysScale())- gameTitle.getH());
				
				gameLogoMClip.Move((MyWidth - gameLogoMClip.getW())/3, gameLogoMClip.imgY-(int)(gamelogonum * ControlTools.GetSysScale()));
				// The logo base rises from 1.5 logo heights below the logo to the bottom edge of
				// the logo's target, computed from the same imgY.
				mcGameLogoButtom.Move((MyWidth - gameLogoMClip.getW())/3, gameLogoMClip.imgY+(int)(gameLogoMClip.getH()*1.5),
						              (MyWidth - gameLogoMClip.getW())/3, gameLogoMClip.imgY-(int)(gamelogonum * ControlTools.GetSysScale()) + gameLogoMClip.getH(),
						               30,1,1,100,255);
				
				// The start button's finished slide-in then switches to type 1 and creates the ad
				// view.
				MenuPlay(false);
				ShowGameBaner(false);
				break;	
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void SetScale()
	{
		
		// Only exact widths 240 and 320 get smaller offsets; any other width keeps 145, 90, 14 and
		// 165.
		if(MyWidth == 240)
        {
            titlenum = 90;
            gamelogonum = 70;
            gamebtnnum = 4;
            gameMTop = 135;
        }
        else if(MyWidth == 320)
        {
        	titlenum = 110;
            gamelogonum = 90;
            gamebtnnum = 6;
            gameMTop = 135;
        }
	}

	/**
	 * Always true; GetOut, GetIn and closeAll do nothing in this view.
	 */
	public Boolean PlayOver(){
		return true;
	}
	

	public void GetOut() {
	}
	
	public void GetIn() {
	}
	
	/**
	 * Before Init it defers to the view's onTouchEvent; afterwards only ACTION_DOWN is handled,
	 * false is returned and any exception is swallowed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		try 
		{
			if(!bInit)
			{
				return super.onTouchEvent(event);
			}
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			switch(event.getAction()){ 
			case MotionEvent.ACTION_DOWN: 
				
				synchronized (TheLock) {
					for(MovieClip mv:mvlist){
						// Only the first clip under the point counts, even when its Arg1 is -1 and
						// a later clip also matches.
						if(mv.CheckClickImg(x,y)){
							
							if(mv.Arg1 != -1 && myOnFunSelectListener != null)
								myOnFunSelectListener.onFunSelect(mv.Arg1,true);
							break;
						}
					}   
				}
				break;
			} 
		} 
		catch (Exception ex)
		{			
		}

		return false;
	}
	
	/**
	 * The listener gets the tapped clip's Arg1 with true; with no listener set, taps are ignored.
	 */
	public void setOnFunSelectListener(OnFunSelectListener funSelectListener) {
		myOnFunSelectListener = funSelectListener ;	
	}

	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!bInit )
			return;
		
		try 
		{
			// DrawController paints the clips registered to this view; a drawing exception skips
			// the rest of that frame.
			DrawController.DrawMe(this, canvas);
		}
		catch (Exception ex)
		{
			
		}
	}

	protected void closeAll() {
	}
	
	/**
	 * Both ad callbacks are empty; the view only serves as the listener object.
	 */
	@Override
	public void onFailedToReceiveAd(Object arg0) {
	} 

	@Override
	public void onReceiveAd(Object arg0) {
	} 
	

}
