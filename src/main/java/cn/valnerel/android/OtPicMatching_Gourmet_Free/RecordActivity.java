/*
 * Shows the saved game records in a portrait list. onCreate binds the views and shows an
 * indeterminate progress dialog. It then attaches an adapter that reads the shared mData field and
 * starts a background thread that loads the records through ResBiz. That thread posts
 * MSG_TYPE_BINDDATA to inithandler, which on the UI thread tells the adapter to redraw and
 * dismisses the dialog. The back key and the exit button both end in finish, which calls
 * AppHelper.OnCloseWin to pair with the OnOpenWin call made in onCreate.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.valnerel.android.OtPicMatching.biz.ResBiz;
import cn.valnerel.android.models.ListData;
import cn.valnerel.android.tools.AppHelper;

public class RecordActivity extends BaseActivity {
	
	private ProgressDialog progressDialog = null;
	private MyListAdapter myListAdapter;
	private ListData mData;
    /**
     * Message code the loader thread sends once mData has been filled.
     */
    private static final int MSG_TYPE_BINDDATA = 1;
    /**
     * Built while the activity is created, so handleMessage runs on the UI thread, where the
     * adapter and the dialog may be touched.
     */
    final Handler inithandler = new Handler() {
        // refreshes the list once the records have been loaded
        public void handleMessage(Message msg) {
            switch(msg.what){
            case MSG_TYPE_BINDDATA:
            	myListAdapter.notifyDataSetChanged();
            	progressDialog.cancel();
                break;
            default:
            	break;
            }
            super.handleMessage(msg);
        }
    };
	
	private Button ShowEXITbtn;
	private ListView itemListV = null;
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.recordlist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppHelper.OnOpenWin(this);
		// Must run before the listener is set and before initData, because both use the fields it
		// assigns from the inflated layout.
		GetCtr();
		ShowEXITbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GoExit();
			}
		});
		
		// The dialog's cancel button only hides it; loading in the background carries on.
		progressDialog = new ProgressDialog(RecordActivity.this);
		progressDialog.setTitle(getString(R.string.wait));
		progressDialog.setMessage(getString(R.string.toobtain));
		progressDialog.setIndeterminate(true);
		progressDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int i) {
				  progressDialog.cancel();
			  }
		});		
		progressDialog.show();
		
		// The adapter is attached before the loader starts; with mData still null it reports zero
		// rows until the handler asks for a refresh.
		initData();
		
		// load the records in the background, then notify the handler
		new Thread() {
            public void run() {
            	// Runs off the UI thread, so it only fills mData and leaves every view change to
            	// the handler.
            	GetMyData();
        		Message msg_listData = new Message();
        		msg_listData.what = MSG_TYPE_BINDDATA; 
        		inithandler.sendMessage(msg_listData);
            }
		}.start();
		
	}

	private class MyListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context theContext;
		
		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			theContext = context;
		}
		
		@Override
		public int getCount() {
			// mData is null until loading finishes, and stays null if loading threw, so the list
			// then shows no rows.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Gives back the position, not the record; code that needs the row data must index
			// mData itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A recycled row already carries its holder in its tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_recordlist, null);
				holder = new ViewHolder();
				holder.ItemListLevelCnt = (TextView)convertView.findViewById(R.id.itemListLevelCnt);
				holder.ItemListScore = (TextView)convertView.findViewById(R.id.itemListScore);
				holder.ItemListDate = (TextView)convertView.findViewById(R.id.itemListDate);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Each record is read by the keys LevelCnt, Score and CreateDate; for example,
			// LevelCnt 3 becomes the Pass string, then "3", then the Level string.
			holder.ItemListLevelCnt.setText(theContext.getString(R.string.Pass)+mData.get(position).get("LevelCnt").toString()+theContext.getString(R.string.Level));
			holder.ItemListScore.setText(mData.get(position).get("Score").toString()+theContext.getString(R.string.Score));
			// CreateDate is cast rather than converted, so the record must already hold it as a
			// CharSequence.
			holder.ItemListDate.setText((CharSequence)mData.get(position).get("CreateDate"));
			
			return convertView;
		}
				
		class ViewHolder {
			TextView ItemListLevelCnt;
			TextView ItemListScore;
			TextView ItemListDate;
		}
	}
	
	private void GetCtr(){
		ShowEXITbtn = (Button)findViewById(R.id.ShowEXITbtn);
		itemListV = (ListView) findViewById(R.id.ItemListView);
	}
	
	private void initData() {
	
		if(myListAdapter == null) {
			myListAdapter = new MyListAdapter(this);
		}
		itemListV.setAdapter(myListAdapter);
	}
	
	/**
	 * Any exception is swallowed and mData is left as it was, so a failed first load gives an
	 * empty list.
	 */
	private void GetMyData(){
		try{
			ResBiz resBiz = new ResBiz(this);
			mData = resBiz.GetGameRecordList();
		}catch(Exception ex){
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed and sent through GoExit so that OnCloseWin runs; other keys keep their
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GoExit();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void GoExit() {
		finish();
	}
	
	/**
	 * Every exit path passes through here, so OnCloseWin always runs before the activity closes.
	 */
	public void finish(){
		
		AppHelper.OnCloseWin(this);
		
		super.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) { //when the screen orientation is vertical
		}
	}
}
