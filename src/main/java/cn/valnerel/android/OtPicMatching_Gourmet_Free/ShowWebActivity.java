/*
 * Shows either a remote page or a local asset page in a full-screen portrait WebView, with a title
 * bar taken from the launching intent. An indeterminate progress dialog stays up until the first
 * page finishes loading or the user cancels it. The exit button and the back key both end the
 * activity through finish, which notifies AppHelper before closing.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.valnerel.android.tools.AppHelper;

public class ShowWebActivity extends BaseActivity{
	
	private Button ShowEXITbtn;// 退出
    private String myUrl;//网址或本地路径
	private String myTitle;//窗体标题
	private ProgressDialog progressDialog = null;
	private WebView webview;
	private TextView webtitletv;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showweb);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppHelper.OnOpenWin(this);
		//取得控制
		GetCtr();
		//窗体传递过来的内容
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// The "Url" extra is required: initData calls toLowerCase on it without a null check.
        	myUrl = extras.getString("Url");
        	myTitle = extras.getString("Title");
        }
		// The three string resources must parse as integers, each in the 0–255 range that
		// Color.rgb expects.
		webview.setBackgroundColor(Color.rgb(
				Integer.valueOf( getString(R.string.WebBgRed) ),
				Integer.valueOf( getString(R.string.WebBgGreen) ),
				Integer.valueOf( getString(R.string.WebBgBlue) ))); 
		ShowEXITbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoExit();
			}
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.wait) );
		progressDialog.setMessage(getString(R.string.toobtain)  );
		progressDialog.setIndeterminate(true);
		// Cancel only dismisses the dialog; the page keeps loading.
		progressDialog.setButton(getString(R.string.cancel) ,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.cancel();
					}
				});
		progressDialog.show();
        initData();
	}
	//取得控制
	private void GetCtr()
	{
        ShowEXITbtn = (Button)findViewById(R.id.ShowEXITbtn);
		webview = (WebView) findViewById(R.id.webview);
		webtitletv = (TextView)findViewById(R.id.webtitletv);
	}
	//初始数据
	private void initData() {
		webtitletv.setText(myTitle);
		webview.setWebViewClient(new MyWebViewClient());
		//非网址时从assets读取
		if(myUrl.toLowerCase().indexOf("http://") != 0 && myUrl.toLowerCase().indexOf("https://") != 0)
	    	myUrl = CmdTool.WEBVIEW_URL_LOCAL + myUrl;
		webview.loadUrl(myUrl);
	}

	// 连接到网站
	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading keeps followed links inside this WebView.
			view.loadUrl(url);
			return true;
		}
		//重载
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including followed links; cancelling an already closed
			// dialog has no visible effect.
			progressDialog.cancel();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果按的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always closes the activity instead of going back in the WebView's history.
			GoExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	//退出
	private void GoExit()
	{
		this.finish();
	}
	public void finish()
	{
		// Every exit path, whether button, back key or any other call to finish, reaches
		// AppHelper.OnCloseWin before the activity closes.
		AppHelper.OnCloseWin(this);
		super.finish();
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
}
