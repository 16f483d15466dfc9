/*
 * Wraps the game's GameRecord, LevelRecord and AppUser tables behind typed query and save methods.
 * Each query or save method takes the shared lock by calling CmdTool.allowExecSql, which sets
 * CmdTool.dbIsBusy, and clears that flag itself after its SQL, in its catch block as well. Reads
 * declare their expected columns in a DataBean and go through dbTool.PageQuery. Writes run begin,
 * executeSQL and Commit, with Rollback on error. Errors mostly become fallback return values (-1,
 * 0, null, "" or false) instead of exceptions.
 */
package cn.valnerel.android.OtPicMatching.biz;

import android.content.Context;

import cn.valnerel.android.OtPicMatching_Gourmet_Free.CmdTool;
import cn.valnerel.android.database.DataBean;
import cn.valnerel.android.database.OtPicMatchingDBHelper;
import cn.valnerel.android.database.PageInfo;
import cn.valnerel.android.database.QryResult;
import cn.valnerel.android.models.ListData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 进行业务的其它逻辑处理，如查询等等..
 */
public class ResBiz   {
	/**
	 * Each instance opens its own helper. All helpers share one database: a finalize closes it once
	 * no query is running, and the next query opens it again.
	 */
	OtPicMatchingDBHelper dbTool;
	
	public ResBiz(Context cx){
		dbTool = new OtPicMatchingDBHelper();
		dbTool.open();
	}

	/**
	 * 系统Finalize函数
	 */
	@Override
	public void finalize(){
		// Any Throwable from closing the helper or from the superclass finalizer is swallowed, so
		// finalization never passes an error on.
		try {
			dbTool.close();
			super.finalize();
		} catch (Throwable e) {
		
		}
	}
	
	/**
	 * GetGameRecord  游戏最高记录
	 * @return  int  = 最高记录
	 */
	public int GetGameRecord(){
		// -1 is returned when the lock can't be taken within its wait limit, or when the query or
		// the cast fails.
		int rtnValue = -1;
		try {
			PageInfo  pi = new PageInfo();
			pi.pageNo = 1;
			pi.pageSize = 1;
			
			DataBean dataDefi = new DataBean();
			dataDefi.SetFieldDefi("MaxScore", DataBean.FieldType.INTEGER); 
			// A page of size 1 is enough here because MAX returns a single row.
			if(CmdTool.allowExecSql() == false) return rtnValue;
			//执行查询
			QryResult thePage = dbTool.PageQuery("SELECT MAX(Score) AS MaxScore FROM GameRecord","",pi, dataDefi);
			// The flag is cleared as soon as the query returns, since reading the row below only
			// touches the returned result.
			CmdTool.dbIsBusy = false;
			if(thePage !=null){
				rtnValue = (Integer)(thePage.resultData.get(0).GetValue("MaxScore"));
			}
		} catch (Exception e) {
			CmdTool.dbIsBusy = false;
			rtnValue = -1;
		}
		return rtnValue;
	}
	
	
	/**
	 * GetGameRecordList  游戏最高记录列表
	 * @return  ListData  = 最高记录列表
	 */
	public ListData GetGameRecordList(){
		// Returns null when the lock is unavailable or an exception occurs, but an empty list when
		// the table has no rows.
		ListData rtnRecords ;
		try {
			rtnRecords = new ListData();
			PageInfo  pi = new PageInfo();
			pi.pageNo = 1;
			pi.pageSize = 5;
			
			DataBean dataDefi = new DataBean();
			dataDefi.SetFieldDefi("LevelCnt", DataBean.FieldType.INTEGER);
			dataDefi.SetFieldDefi("Score", DataBean.FieldType.INTEGER); 
			dataDefi.SetFieldDefi("CreateDate", DataBean.FieldType.TEXT); 
			if(CmdTool.allowExecSql() == false) return null;
			//执行查询
			String sqltxt = "SELECT * FROM GameRecord";
			// Sorting by Score, then CreateDate, both descending, with page size 5 yields the five
			// best scores, newest first on ties; two rows with 900 come out with the later one
			// first.
			QryResult thePage = dbTool.PageQuery(sqltxt,"ORDER BY Score DESC, CreateDate DESC",pi, dataDefi);
			CmdTool.dbIsBusy = false;
			if(thePage !=null && thePage.resultData!=null && thePage.resultData.size() > 0){
				for(int i=0;i<thePage.resultData.size();i++){
					HashMap<String, Object> theRtnvalue = new HashMap<String, Object>();
					theRtnvalue.put("LevelCnt", thePage.resultData.get(i).GetValue("LevelCnt"));
					theRtnvalue.put("Score", thePage.resultData.get(i).GetValue("Score"));
					theRtnvalue.put("CreateDate", thePage.resultData.get(i).GetValue("CreateDate"));
					rtnRecords.add(theRtnvalue);
				}
			}
		} catch (Exception e) {
			rtnRecords = null;
			CmdTool.dbIsBusy = false;
		}
		return rtnRecords;
	}
	
	/**
	 * GetLevelRecord  关卡最高记录
	 * @param level = 当前关卡
	 * @return  HashMap  = 关卡名称、说明及最高记录
	 */
	public HashMap<String, Object> GetLevelRecord(int level){
		// Returns null when the lock is busy, on error, or when no row matches: if the result
		// holds no row, get(0) throws and the catch turns that into null.
		HashMap<String, Object> rtnValue = null;
		try {
			rtnValue = new HashMap<String, Object>();
			PageInfo  pi = new PageInfo();
			pi.pageNo = 1;
			pi.pageSize = 1;
			
			DataBean dataDefi = new DataBean();
			dataDefi.SetFieldDefi("Name", DataBean.FieldType.TEXT); 
			dataDefi.SetFieldDefi("Note", DataBean.FieldType.TEXT); 
			dataDefi.SetFieldDefi("Timeout", DataBean.FieldType.INTEGER); 
			if(CmdTool.allowExecSql() == false) return null;
			//执行查询
			QryResult thePage = dbTool.PageQuery("SELECT Name, Note, Timeout FROM LevelRecord WHERE Level = " + level,"",pi, dataDefi);
			CmdTool.dbIsBusy = false;
			if(thePage !=null){
				rtnValue.put("Name",  thePage.resultData.get(0).GetValue("Name"));
				rtnValue.put("Note",  thePage.resultData.get(0).GetValue("Note"));
				rtnValue.put("Timeout",  thePage.resultData.get(0).GetValue("Timeout"));
			}else{
				rtnValue = null;
			}
		} catch (Exception e) {
			rtnValue = null;
			CmdTool.dbIsBusy = false;
		}
		return rtnValue;
	}
	
	public int GetLevelCnt(){
		// 0 is the fallback for a busy lock or an error, the same value COUNT(*) gives for an
		// empty table.
		int rtnValue = 0;
		try {
			PageInfo  pi = new PageInfo();
			pi.pageNo = 1;
			pi.pageSize = 1;
			
			DataBean dataDefi = new DataBean();
			dataDefi.SetFieldDefi("LevelCnt", DataBean.FieldType.INTEGER); 
			if(CmdTool.allowExecSql() == false) return rtnValue;
			//执行查询
			QryResult thePage = dbTool.PageQuery("SELECT COUNT(*) AS LevelCnt FROM LevelRecord","",pi, dataDefi);
			CmdTool.dbIsBusy = false;
			if(thePage !=null){
				rtnValue = (Integer)(thePage.resultData.get(0).GetValue("LevelCnt"));
			}
		} catch (Exception e) {
			rtnValue = 0;
			CmdTool.dbIsBusy = false;
		}
		return rtnValue;
	}
	
	/**
	 * SetGameRecord 保存游戏记录
	 * @param levelCnt  当前关卡号
	 * @param score 当前记录
	 * @return boolean 执行完成/异常标识 
	 */
	public boolean SetGameRecord(int levelCnt, int score){
		// The lock is held for the whole transaction and only released after Commit, or in the
		// catch.
		boolean rtnValue = false;
		ArrayList<HashMap<String, Object>> theRtnRecordList = new ArrayList<HashMap<String,Object>>();
		try {
			HashMap<String, Object> theRtnvalue;
			if(CmdTool.allowExecSql() == false) return rtnValue;
			
			dbTool.begin();
			// The new score is inserted first so it takes part in the ranking below; SQLite's
			// datetime('now','localtime') stamps it.
			dbTool.executeSQL("INSERT INTO GameRecord(LevelCnt, Score, CreateDate) VALUES(" + levelCnt + "," + score + ", datetime('now','localtime'))");
			
			PageInfo  pi = new PageInfo();
			pi.pageNo = 1;
			pi.pageSize = 5;
			DataBean dataDefi = new DataBean();
			dataDefi.SetFieldDefi("LevelCnt", DataBean.FieldType.INTEGER);
			dataDefi.SetFieldDefi("Score", DataBean.FieldType.INTEGER); 
			dataDefi.SetFieldDefi("CreateDate", DataBean.FieldType.TEXT); 
				
			// Reads the five best rows, the one just inserted included, inside the same
			// transaction.
			QryResult thePage = dbTool.PageQuery("SELECT * FROM GameRecord","ORDER BY Score DESC, CreateDate DESC",pi, dataDefi);
		
			if(thePage !=null && thePage.resultData!=null && thePage.resultData.size() > 0){
				for(int i=0;i<thePage.resultData.size();i++){
					  theRtnvalue = new HashMap<String, Object>();
					  theRtnvalue.put("LevelCnt", thePage.resultData.get(i).GetValue("LevelCnt"));
					  theRtnvalue.put("Score", thePage.resultData.get(i).GetValue("Score"));
					  theRtnvalue.put("CreateDate", thePage.resultData.get(i).GetValue("CreateDate"));
					  theRtnRecordList.add(theRtnvalue);
				}
				theRtnvalue = null;
			}
			
			//只保留前5条记录
			rtnValue = dbTool.executeSQL("DELETE FROM GameRecord");
			
			// Example: with five rows already stored, a new score lower than all of them ranks
			// sixth, is not in the saved list and is gone after the DELETE.
			if(theRtnRecordList.size() > 0){
				for(int i=0;i<theRtnRecordList.size();i++){
					theRtnvalue = theRtnRecordList.get(i);
					// CreateDate goes back in as a quoted text literal, so each kept row keeps its
					// original timestamp. rtnValue ends up as the result of the last insert, or of
					// the DELETE when no rows were read.
					rtnValue = dbTool.executeSQL("INSERT INTO GameRecord(LevelCnt, Score, CreateDate) VALUES(" + theRtnvalue.get("LevelCnt").toString() +","  +  theRtnvalue.get("Score").toString() + ",'" + theRtnvalue.get("CreateDate").toString() +"')");
				}
				theRtnRecordList = null;
			}
			
			dbTool.Commit();
			
			CmdTool.dbIsBusy = false;
		} catch (Exception e) {
			CmdTool.dbIsBusy = false;
			// A failing Rollback is ignored so the method still returns false.
			try {
				dbTool.Rollback();
			} catch (Exception e2) {
			}
			rtnValue = false;
		}
		return rtnValue;
	}
	
	/**
	 * SetLevelRecord
	 * @param level  当前关卡号
	 * @param timeout 当前记录
	 * @return boolean 执行完成/异常标识 
	 */
	public boolean SetLevelRecord(int level, int timeout){
		boolean rtnValue = false;
		HashMap<String, Object> curMaxTimeoutObj = null;
		int curMaxTimeout = -1;
		try {
			 // The current best is read before this method calls allowExecSql: GetLevelRecord
			 // takes and releases the lock itself, and if the lock were already held here, that
			 // inner call would wait out its whole limit and return null.
			 curMaxTimeoutObj = GetLevelRecord(level);
			 if(curMaxTimeoutObj!=null){
			     // -1 stays as the marker when the level has no row or the read failed.
			     curMaxTimeout = Integer.valueOf(curMaxTimeoutObj.get("Timeout").toString());
			 }
			if(CmdTool.allowExecSql() == false) return rtnValue;
			dbTool.begin();
			
			rtnValue = true;
			// Only a faster time is written: with 40 stored, a timeout of 35 updates the row,
			// while 45 runs nothing and still returns true. The UPDATE changes an existing row
			// only and never adds one.
			if(curMaxTimeout == -1 || timeout < curMaxTimeout)
			    rtnValue = dbTool.executeSQL("UPDATE LevelRecord SET Timeout = " + timeout + " WHERE Level = " + level);
			
			dbTool.Commit();
			
			CmdTool.dbIsBusy = false;
		} catch (Exception e) {
			CmdTool.dbIsBusy = false;
			dbTool.Rollback();
			rtnValue = false;
		}
		return rtnValue;
	}
	
	/**
	 * 保存用户的Id
	 * @param appuserid 用户Id
	 * @return boolean 执行完成/异常标识 
	 */
	public boolean SetAppUserId(String appuserid){
		boolean rtnValue = false;
		try {
			if(CmdTool.allowExecSql() == false) return rtnValue;
			dbTool.begin();
			// 单引号转义，避免拼接SQL出错
			rtnValue = dbTool.executeSQL("INSERT INTO AppUser(Id) VALUES('" + String.valueOf(appuserid).replace("'", "''")  + "')");
			dbTool.Commit();
			CmdTool.dbIsBusy = false;
		} catch (Exception e) {
			CmdTool.dbIsBusy = false;
			try {
				dbTool.Rollback();
			} catch (Exception e2) {
			}
			rtnValue = false;
		}
		return rtnValue;
	}
	
	/**
	 * 取得AppUserId
	 * @return string AppUserId 
	 */
	public String GetAppUserId(){
		// Returns "" when the lock is busy, AppUser is empty, the Id value is null or the query
		// fails; otherwise the Id of the first row.
		String rtnValue = "";
		try {
			PageInfo  pi = new PageInfo();
			pi.pageNo = 1;
			pi.pageSize = 1;
			DataBean dataDefi = new DataBean();
			try {
				dataDefi.SetFieldDefi("Id", DataBean.FieldType.TEXT);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			if(CmdTool.allowExecSql() == false) return rtnValue;
			//执行查询
			QryResult thePage = dbTool.PageQuery("SELECT * FROM AppUser ","",pi, dataDefi);
			CmdTool.dbIsBusy = false;
			if(thePage !=null && thePage.resultData.size() > 0){
				DataBean theTempData = thePage.resultData.get(0);
				try {
					rtnValue =  theTempData.GetValue("Id").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			CmdTool.dbIsBusy = false;
			rtnValue = "";
		}
		return rtnValue;
	}
}
