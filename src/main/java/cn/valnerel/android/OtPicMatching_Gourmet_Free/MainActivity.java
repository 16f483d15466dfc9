/*
 * Opens a full-screen window without a title bar that holds the ShowGameBox. It fills CmdTool's
 * shared statics (game type, user id, layout view) before calling gameBox.Init. Button callbacks
 * from the box are routed either to an exit confirmation or to a web page shown through
 * CmdTool.DoCmd. The back key acts according to the box's current state, and destroying the
 * activity closes the box and any running game.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.valnerel.android.OtPicMatching.biz.ResBiz;
import cn.valnerel.android.database.OtPicMatchingDBHelper;
import cn.valnerel.android.tools.AppHelper;

/**
 * 程序入口：全屏显示 ShowGameBox，并处理它转交的按钮(退出、帮助、关于、平台横幅)。
 */
public class MainActivity extends BaseActivity {
	
	private ShowGameBox gameBox = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		AppHelper.OnOpenWin(this);
		OtPicMatchingDBHelper.SetContext(getApplicationContext());
		// 菜单流程从载入(0)开始
		CmdTool.APP_GAMETYPE = 0;
		CmdTool.strAppUserId = new ResBiz(this).GetAppUserId();
		CmdTool.getShowBoxView = (RelativeLayout)findViewById(R.id.mainlayout);
		
		gameBox = (ShowGameBox)findViewById(R.id.gamebox);
		gameBox.setOnFunSelectListener(new OnFunSelectListener(){
			protected void onFunSelect(int funBtnId, Boolean isout) {
				// Button 1 asks to exit; any id not listed below is ignored.
				switch (funBtnId) {
					case 1:
						RunExit();
						break;
					case CmdTool.BUTTON_HELP_ID:
						ShowWeb("help.html", R.string.HelpTitle);
						break;
					case CmdTool.BUTTON_ABOUT_ID:
						ShowWeb("about.html", R.string.AboutTitle);
						break;
					case CmdTool.BUTTON_VALNEREL_ID:
					case CmdTool.BUTTON_VALNEREL2_ID:
						// Both portal buttons open the same page, built from the stored user id.
						ShowWeb(CmdTool.GetValnerelUrl(MainActivity.this, CmdTool.strAppUserId), R.string.PortalTitle);
						break;
				}
			}
			protected void onSwitch(int viewId) {
				// The switch callback only raises CmdTool's exit flag; viewId is not used.
				CmdTool.isExit = true;
			}
		});
		// Init comes last, after the listener and the CmdTool statics it may rely on are in place.
		gameBox.Init(this, getWindowManager().getDefaultDisplay());
	}
	
	private void ShowWeb(String url, int titleId) {
		Bundle b = new Bundle();
		b.putString("Url", url);
		b.putString("Title", getString(titleId));
		// The page and its title travel to the web command under the keys "Url" and "Title".
		CmdTool.DoCmd(this, CmdTool.CMD_ShowWeb, b);
	}
	
	/**
	 * 确认后播放退出动画，动画结束时 AppHelper.ExitApp 关闭所有窗口。
	 */
	public void RunExit() {
		// This is a managed dialog: onCreateDialog builds it the first time it is shown, and
		// Android reuses that instance afterwards.
		showDialog(CmdTool.DIALOG_YES_NO_Exit);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != CmdTool.DIALOG_YES_NO_Exit)
			return super.onCreateDialog(id);
		return new AlertDialog.Builder(this)
			.setTitle(R.string.ExitTitle)
			.setMessage(R.string.ExitMsg)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Only the positive button starts the exit; cancel just dismisses the dialog.
					gameBox.GameOut();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys get default handling. Back always returns true, so Android never finishes the
		// activity on its own.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// 游戏中：游戏自己的返回提示；选关、难度画面：回菜单；菜单：退出
		if (gameBox.isplay) {
			// During play the back key goes to the game's own prompt. If there is no game view,
			// the key is still consumed and does nothing.
			if (gameBox.gamePlay != null)
				gameBox.gamePlay.GotoBackPrompt();
		} else if (gameBox.IsMenu)
			gameBox.ShowMenu();
		else
			RunExit();
		return true;
	}
	
	public void finish() {
		AppHelper.OnCloseWin(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The box's resources are closed before those of the running game.
		gameBox.CloseAll();
		if (gameBox.gamePlay != null)
			gameBox.gamePlay.closeAll();
		super.onDestroy();
	}
}
