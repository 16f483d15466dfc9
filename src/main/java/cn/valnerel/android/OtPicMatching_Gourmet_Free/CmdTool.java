/*
 * Static hub for app-wide state and commands. DoCmd maps menu and command IDs to screen switches
 * through AppHelper.ShowWin, and allowExecSql with dbIsBusy serializes database access for ResBiz.
 * Static fields cache the best score and one level's record; LoadLevelRecord fills the level cache
 * through ResBiz on demand, and SetGameRecord updates both cache and database. Small helpers fetch
 * a URL's text over HTTP and build the portal link from string resources.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.valnerel.android.OtPicMatching.biz.ResBiz;
import cn.valnerel.android.tools.AppHelper;

import com.wooboo.adlib_android.ImpressionAdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 系统命令工具类。
 */
public class CmdTool {
	
	public static final int CMD_ShowMain = 1001;
	public static final int CMD_ShowWeb = 1002;
	public static final int CMD_ShowRecord = 1003;
	public static final String APP_CMD_EXIT = "Exit";
	public static final String WEBVIEW_URL_LOCAL = "file:///android_asset/";
	
	public static final int DIALOG_YES_NO_Exit = 1;
	public static final int DIALOG_GAME_RESTART = 2;
	public static final int DIALOG_YES_NO_LOAD = 3;
	public static Boolean isExit = false; 
	public static String strAppUserId = "";
	/**
	 * Shared database lock flag: allowExecSql sets it and each ResBiz method clears it after its
	 * SQL.
	 */
	public static Boolean dbIsBusy = false;
	
	public static int APP_ALLLEVELS_COUNT = 4;
	
	/**
	 * -1 marks that no best score is cached; the LENGTH fields hold the digit count of the shown
	 * value, 0 when there is none.
	 */
	public static int  SQL_GAMERECORD_MAXSCORE = -1;
	public static int  SQL_GAMERECORD_MAXSCORELENGTH = 0;
	/**
	 * -1 means no level is cached yet, so the first LoadLevelRecord call for any other level
	 * queries the database.
	 */
	public static int  SQL_LEVELRECORD_LEVEL = -1;
	public static String SQL_LEVELRECORD_NAME = "";
	public static String  SQL_LEVELRECORD_NOTE  = "";
	public static int SQL_LEVELRECORD_TIMEOUT =  -1;
	public static int  SQL_LEVELRECORD_TIMEOUTLENGTH = 0;
	public static Boolean isLoadEnd = false;
	public static Boolean IsShowWoobooAd = false; //wb广告显示标识。

	public static int	APP_GAMETYPE = 0;
			
	/**  显示用Ad广告view参数  */
	public static  RelativeLayout  getShowBoxView = null;
	public static  ImpressionAdView  adView = null;
	
	public static  final int  BUTTON_START_ID = 7;
	public static  final int  BUTTON_SELECTOPTION_ID = 8;
	public static  final int  BUTTON_OPTIONS_ID = 9;
	public static  final int  BUTTON_EXIT_ID = 5;
	public static  final int  BUTTON_HELP_ID = 6;
	public static  final int  BUTTON_RECORD_ID = 16;
	public static  final int  BUTTON_VALNEREL_ID = 17;
	public static  final int  BUTTON_VALNEREL2_ID = 18;
	public static  final int  BUTTON_ABOUT_ID = 19;
	
	/**
	 * 系统特殊命令解释执行函数  
	 * @param cmdId  命令Id
	 * @return boolean 处理完成标识。
	 */
	public static boolean DoCmd(Context ctx,int cmdId){
		// The overloads fill in a null Bundle and an empty key.
		return DoCmd( ctx, cmdId, null);
	}
	
	
	/**
	 * 系统特殊命令解释执行函数  
	 * @param cmdId  命令Id
	 * @param b  命令需要的参数等
	 * @return boolean 处理完成标识。
	 */
	public static boolean DoCmd(Context ctx,int cmdId,Bundle b){
		return DoCmd( ctx, cmdId,b,"");
	}
	
	/**
	 * 系统特殊命令解释执行函数  
	 * @param cmdId  命令Id
	 * @param b  命令需要的参数等
	 * @param key 从管理器取得Activity实例的Key
	 * @return boolean 处理完成标识。
	 */
	public static boolean DoCmd(Context ctx,int cmdId,Bundle b, String key){
		// Only the four handled IDs return true, so a caller such as BaseActivity can fall back
		// for the rest.
		switch(cmdId){
			  case CmdTool.CMD_ShowRecord:
					  AppHelper.ShowWin(ctx, RecordActivity.class,b,false,key);
					  return true;
			  case CmdTool.CMD_ShowWeb:
						  AppHelper.ShowWin(ctx, ShowWebActivity.class,b,false,key);
						  return true;
			  case R.id.cmdHome:
				  AppHelper.ShowWin(ctx, MainActivity.class,b,true,key);
				  return true;
			  case R.id.cmdExit:
				  // Exit first brings MainActivity forward, then calls RunExit on the returned
				  // instance; a failed cast or a RunExit error is ignored and true is still
				  // returned.
				  Activity rtnAct = AppHelper.ShowWin(ctx, MainActivity.class,b,true,key);
				  if(rtnAct != null){
					  try {
						  MainActivity initAct = (MainActivity)rtnAct;
						  initAct.RunExit();
					} catch (Exception e) {
						 
					}
				  }
				  return true;
		  }
		return false;
	}
	
	
	
	/**
	 * 判断字符串是否为空/空白
	 * @param src  源字符串
	 * @return boolean  表示是否为空
	 */

	public static boolean isBlank(String src){
		// e.g. null, "" and "  " all count as blank.
		if(src!=null)
		   return src.trim().equals("");
		else
		   return true;	
			
	}
	
	public static String getWebInfo(String myurl){
		 StringBuilder sb=new StringBuilder();   
		 String RetStr="";   
	     HttpResponse response;   
		try {
	     HttpClient client = new DefaultHttpClient();   
	     HttpParams httpParams = client.getParams();
	     // 3000 ms to connect and 5000 ms between reads; any error, a timeout included, yields "".
	     HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
	     HttpConnectionParams.setSoTimeout(httpParams, 5000);
	        
	     HttpGet request=new HttpGet(myurl);   
			response = client.execute(request);
	     HttpEntity entity = response.getEntity();   
	     if(entity != null){   
	        BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);   
	        String line = null;   
	                   
	        while((line = reader.readLine()) != null){   
	          // The \r\n separator is added only once text exists, so empty leading lines vanish:
	          // "", "a", "b" gives "a\r\nb".
	          if(!sb.toString().equals(""))   
	            sb.append("\r\n");   
	          sb.append(line);   
	        }   
	        reader.close();   
	                   
	      }   
	     RetStr=sb.toString();
	     } catch (Exception e) {
	    	 RetStr="";   
	     }
	     return RetStr;
	}

	/**
	 * 取得当前游戏对应的平台管理url
	 * @param cnt  表示App(Activity)
	 * @param appuser  表示App的appuserid
	 * @return 返回url串
	 */
	public static String GetValnerelUrl(Context cnt, String appuser){
		String url = "http://www.gameportal.example/mobilenet/UseApp.aspx?Key=" + cnt.getString(R.string.StrKEY) + "&AppId=" + cnt.getString(R.string.StrAPPID);
		url = url  + "&SysId=" + cnt.getString(R.string.StrSYSID) + "&BizId=" + cnt.getString(R.string.StrBIZID);
		url = url  + "&LenId=" + cnt.getString(R.string.StrLENID) + "&VerId=" + cnt.getString(R.string.StrVERID);
		url = url  + "&PubsId=" + cnt.getString(R.string.StrPUBSID);
		// appuser must be non-null since equals is called on it; AppUserId is appended only for a
		// non-empty id.
		if(!appuser.equals(null) && !appuser.equals("")){
			url = url  + "&AppUserId=" + appuser;
		}
		return url;
	}
	
	public static String GetBestGameRecord(Context ctx){
		String rtnStr = ctx.getString(R.string.Record);
		// Reads only the cached score, which SetGameRecord raises; e.g. 1250 gives the Record
		// text, "1250" and the Score text, with a length of 4.
		if(SQL_GAMERECORD_MAXSCORE!=-1){
		    rtnStr = rtnStr + String.valueOf(SQL_GAMERECORD_MAXSCORE) + ctx.getString(R.string.Score);
		    SQL_GAMERECORD_MAXSCORELENGTH = String.valueOf(SQL_GAMERECORD_MAXSCORE).length();
		}
	    else
	    {
	    	rtnStr = rtnStr + ctx.getString(R.string.NoHave);
	    	SQL_GAMERECORD_MAXSCORELENGTH = 0;
	    } 
		return rtnStr;
	}
	
	/**
	 * Caches the name, note and timeout of the level; the database is queried only when the level
	 * differs from the cached one. GetCurLevelName and GetBestLevelRecord share this cache.
	 */
	private static void LoadLevelRecord(Context ctx, int level){
	    if(level != SQL_LEVELRECORD_LEVEL){
	    	ResBiz resBiz =  new ResBiz(ctx);
	    	HashMap<String, Object> rtnObj = resBiz.GetLevelRecord(level);
			if(rtnObj!=null){
					SQL_LEVELRECORD_NAME = rtnObj.get("Name").toString();
					SQL_LEVELRECORD_NOTE = rtnObj.get("Note").toString();
					SQL_LEVELRECORD_TIMEOUT = Integer.valueOf(rtnObj.get("Timeout").toString());
			}
			else
			{
				SQL_LEVELRECORD_NAME = "";
				SQL_LEVELRECORD_NOTE = "";
				SQL_LEVELRECORD_TIMEOUT = -1;
			}
			SQL_LEVELRECORD_LEVEL = level;
	    }
	}
	
	public static HashMap<String, Object> GetCurLevelName(Context ctx, int level){
		    // A level without a row yields empty Name and Note.
		    LoadLevelRecord(ctx, level);
		    HashMap<String, Object> rtnObj = new HashMap<String, Object>();
		    rtnObj.put("Name", SQL_LEVELRECORD_NAME);
		    rtnObj.put("Note", SQL_LEVELRECORD_NOTE);
			
		   return rtnObj;
	}
	
	/**
	 * Returns the cached best time and stores its digit count, e.g. 45 returns 45 with length 2.
	 */
	public static int GetBestLevelRecord(Context ctx, int level){
	    LoadLevelRecord(ctx, level);
	    String rtnStr = ctx.getString(R.string.Record);
	    if(SQL_LEVELRECORD_TIMEOUT!=-1){
	        rtnStr = rtnStr + String.valueOf(SQL_LEVELRECORD_TIMEOUT) + ctx.getString(R.string.Seconds);
	        SQL_LEVELRECORD_TIMEOUTLENGTH = String.valueOf(SQL_LEVELRECORD_TIMEOUT).length();
		}
	    else
	    {
	         rtnStr = rtnStr + ctx.getString(R.string.NoHave);
	         SQL_LEVELRECORD_TIMEOUTLENGTH = 0;
	         // When there is no record, the cached timeout stays -1 and 0 is returned, so callers
	         // see 0 as "no best time".
	         return 0;
	    } 
	    return SQL_LEVELRECORD_TIMEOUT;
	    
	}
	
	public static void SetGameRecord(Context ctx, int level, int timeout, int score){
		 // The level cache changes only when it already holds this level; a cache for another
		 // level stays as it is.
		 if(SQL_LEVELRECORD_LEVEL == level){
			 if(SQL_LEVELRECORD_TIMEOUT !=- 1){
				 // A lower time replaces the cached one, and any time replaces -1.
				 if(timeout < SQL_LEVELRECORD_TIMEOUT){
					 
					 SQL_LEVELRECORD_TIMEOUT = timeout;
				 }
			 }else{
				    SQL_LEVELRECORD_TIMEOUT = timeout;
			 }
		 }
		 if(SQL_GAMERECORD_MAXSCORE!=-1){
			 // A higher score replaces the cached one. The cache changes even for a score or
			 // timeout of 0, while the database writes below need positive values.
			 if(score > SQL_GAMERECORD_MAXSCORE){
				 SQL_GAMERECORD_MAXSCORE = score;
			 }
		 }else{
			 SQL_GAMERECORD_MAXSCORE = score;
		 }
		 
		 // Each ResBiz call takes and releases the lock itself, so the two saves run one after the
		 // other.
		 ResBiz resBiz = new ResBiz(ctx);
		 if(score > 0)
		    resBiz.SetGameRecord(level, score);
		 if(timeout >0)
			resBiz.SetLevelRecord(level, timeout);
	}
	/**
	 * 判断数据库SQL执行锁定，避免死机。
	 * @return Boolean  是否允许执行SQL
	 */
	public static synchronized Boolean allowExecSql() {
		Boolean flag = false;
		try {
			//最多等待10秒让其它SQL执行。
			int count = 0;
			// Each wait lasts up to 100 ms and releases the class monitor so other threads can
			// enter; after 100 waits, about 10 seconds, false is returned and the flag is left as
			// it was. The check and the set of dbIsBusy both happen inside this synchronized
			// method, so two callers can't both pass while it is set.
			while (dbIsBusy) {
				 if(count >= 100)  return false;
				 CmdTool.class.wait(100);//等待100毫秒，等待时让出锁
				 count ++;
			}
			//执行标识更改。
			dbIsBusy = true;
			flag = true;
		} catch (Exception ex) {
			// An interrupted wait also yields false.
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 取得此项目的命名空间。
	 * @return string  命名空间字符串
	 */
	public static String  getAppNamespace(){
		// Cuts the simple name and its preceding dot off BaseActivity's canonical name, giving
		// "cn.valnerel.android.OtPicMatching_Gourmet_Free".
		return BaseActivity.class.getCanonicalName().substring(0, BaseActivity.class.getCanonicalName().indexOf(BaseActivity.class.getSimpleName())-1); 
	}
	
}
