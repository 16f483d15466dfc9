/*
 * Wraps one process-wide SQLiteOpenHelper for the game database, built lazily from the Context
 * given to SetContext. Every statement goes through AcquireDb and ReleaseDb, which count uses
 * under a static lock; the last ReleaseDb carries out a deferred close. begin stores its database
 * in a ThreadLocal, and later statements on that thread reuse it until Commit or Rollback ends the
 * transaction. PageQuery adds LIMIT/OFFSET to the caller's SQL and reads each defined column into
 * a new DataBean. EndDispProg seeds LevelRecord from string-array resources.
 */
package cn.valnerel.android.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.valnerel.android.OtPicMatching_Gourmet_Free.R;

import java.util.Map;

/**
 * 游戏数据库工具：所有实例共用一个SQLiteOpenHelper（数据库文件在应用自己的数据库目录下）。
 * 每次操作都通过共用的helper取得数据库，关闭后下一次操作会自动重新打开；
 * 有操作或事务进行中时，close() 延迟到其结束后才真正关闭。
 * 事务按线程记录，所以不同实例的 begin / Commit / Rollback 作用于同一个事务。
 */
public class OtPicMatchingDBHelper {
	
	private static final String TAG = "OtPicMatchingDBHelper";
	private static final String DB_NAME = "otpicmatching.db";
	private static final int DB_VERSION = 1;
	
	/**
	 * Monitor that guards appContext, dbHelper, useCount and closePending; tranDb needs no lock
	 * because each thread sees only its own value.
	 */
	private static final Object lock = new Object();
	private static Context appContext = null;
	/**
	 * Created on first use by GetHelper; CloseHelper closes it but keeps the reference, so the
	 * next getWritableDatabase reopens the file.
	 */
	private static SQLiteOpenHelper dbHelper = null;
	// 正在使用数据库的操作/事务数；close() 在其为0前只做标记
	private static int useCount = 0;
	private static boolean closePending = false;
	// 当前线程进行中的事务所用的数据库
	private static final ThreadLocal<SQLiteDatabase> tranDb = new ThreadLocal<SQLiteDatabase>();
	
	/**
	 * 设置应用Context（程序启动时调用一次）
	 * @param ctx  任意Context，保存其ApplicationContext
	 */
	public static void SetContext(Context ctx){
		// Falls back to the given Context when it has no application Context.
		Context app = ctx.getApplicationContext();
		if(app == null) app = ctx;
		synchronized (lock) {
			if(appContext != app){
				// 换了Context（如测试的新应用），旧的数据库不再使用
				CloseHelper();
				// Dropping the reference makes GetHelper build a new helper for the new Context;
				// the counters are reset because they counted uses of the old helper.
				dbHelper = null;
				useCount = 0;
				closePending = false;
			}
			appContext = app;
		}
	}
	
	public OtPicMatchingDBHelper(){
	}
	
	/**
	 * 确保数据库已打开；失败只记录日志，之后的操作会再次尝试并抛出异常
	 */
	public void open(){
		try {
			synchronized (lock) {
				GetHelper().getWritableDatabase();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "open failed", e);
		}
	}
	
	/**
	 * 关闭共用的数据库；有操作或事务进行中时在其结束后关闭
	 */
	public void close(){
		synchronized (lock) {
			if(useCount > 0)
				closePending = true;
			else
				CloseHelper();
		}
	}
	
	/**
	 * 开始事务
	 */
	public void begin(){
		// The use counted here lasts for the whole transaction and is released only in EndTran or
		// Rollback, so close() cannot shut the database while the transaction is open.
		SQLiteDatabase db = AcquireDb();
		try {
			db.beginTransaction();
		} catch (RuntimeException e) {
			// beginTransaction failed, so the use count is undone and tranDb stays unset.
			ReleaseDb();
			throw e;
		}
		// Set only after beginTransaction succeeds; from then on AcquireDb on this thread returns
		// this database, so later statements join the transaction.
		tranDb.set(db);
	}
	
	/**
	 * 提交事务
	 */
	public void Commit(){
		// Nested begin calls on one thread share one database, and each Commit ends one level;
		// tranDb is cleared only after the outermost level ends (see EndTran).
		SQLiteDatabase db = tranDb.get();
		if(db == null) throw new IllegalStateException("no transaction to commit");
		db.setTransactionSuccessful();
		EndTran(db);
	}
	
	/**
	 * 回滚事务；没有进行中的事务时什么也不做，不抛出异常
	 */
	public void Rollback(){
		SQLiteDatabase db = tranDb.get();
		if(db == null) return;
		try {
			// endTransaction without setTransactionSuccessful rolls back the current level.
			if(InTran(db)) db.endTransaction();
		} catch (Exception e) {
			Log.e(TAG, "rollback failed", e);
		} finally {
			// Even if endTransaction threw, tranDb is cleared once the database reports no open
			// transaction, and the use taken by begin is released.
			if(!InTran(db)) tranDb.remove();
			ReleaseDb();
		}
	}
	
	/**
	 * 执行SQL语句（非查询）
	 * @param sql  SQL语句
	 * @return boolean 执行完成；出错时抛出SQLException
	 */
	public boolean executeSQL(String sql){
		// Inside a transaction this runs on the transaction's database, so it is rolled back along
		// with it.
		SQLiteDatabase db = AcquireDb();
		try {
			db.execSQL(sql);
		} finally {
			ReleaseDb();
		}
		return true;
	}
	
	/**
	 * 分页查询
	 * @param sql  查询语句（不含排序）
	 * @param orderBy 排序子句，如 "ORDER BY Score DESC"，可为空
	 * @param pi  页号及每页行数
	 * @param defi 要读取的字段定义（按列名读取）
	 * @return QryResult 每行一个DataBean；出错时抛出异常
	 */
	public QryResult PageQuery(String sql, String orderBy, PageInfo pi, DataBean defi){
		// A missing PageInfo or a pageSize of zero or less gives LIMIT -1, which SQLite reads as
		// no limit; a pageNo below 1 is raised to 1.
		int pageSize = (pi != null && pi.pageSize > 0) ? pi.pageSize : -1;	// -1 = 不限行数
		int pageNo = (pi != null && pi.pageNo > 1) ? pi.pageNo : 1;
		// Example: pageNo 2 and pageSize 3 give offset 3, which selects rows four to six of the
		// ordered result; without a page size the offset stays 0.
		int offset = pageSize > 0 ? (pageNo - 1) * pageSize : 0;
		// orderBy is placed before LIMIT, so paging applies to the sorted rows; limit and offset
		// are passed as bound parameters.
		String qry = sql + " " + (orderBy == null ? "" : orderBy) + " LIMIT ? OFFSET ?";
		
		QryResult rtnResult = new QryResult();
		SQLiteDatabase db = AcquireDb();
		Cursor cur = null;
		try {
			cur = db.rawQuery(qry, new String[] { String.valueOf(pageSize), String.valueOf(offset) });
			while(cur.moveToNext()){
				DataBean row = new DataBean();
				// Without a definition each result row still adds an empty DataBean, so the row
				// count is kept.
				if(defi != null){
					// Each row gets its own copy of the field definitions, in defi's order; a
					// defined column missing from the result throws in getColumnIndexOrThrow.
					for(Map.Entry<String, DataBean.FieldType> field : defi.fieldDefi.entrySet()){
						int col = cur.getColumnIndexOrThrow(field.getKey());
						Object value = null;
						// SQL NULL stays null. INTEGER fields are read with getInt and every other
						// type with getString, so an integer column defined as TEXT returns its
						// string, e.g. LevelCnt 4 returns "4".
						if(!cur.isNull(col)){
							if(field.getValue() == DataBean.FieldType.INTEGER)
								value = Integer.valueOf(cur.getInt(col));
							else
								value = cur.getString(col);
						}
						row.SetFieldDefi(field.getKey(), field.getValue());
						row.SetValue(field.getKey(), value);
					}
				}
				rtnResult.resultData.add(row);
			}
		} finally {
			// The cursor and the use count are released even when the query or a column lookup
			// throws.
			if(cur != null) cur.close();
			ReleaseDb();
		}
		return rtnResult;
	}
	
	/**
	 * 启动加载的数据处理：确保LevelRecord中每关一行（名称、说明取自资源，Timeout -1 = 尚无记录）。
	 * 只插入缺少的关卡，已有的最好成绩保留。
	 */
	public void EndDispProg(){
		try {
			Resources res = GetContext().getResources();
			String[] names = res.getStringArray(R.array.LevelName);
			String[] notes = res.getStringArray(R.array.LevelNote);
			// All inserts share one transaction, so a failure leaves no partial seed.
			begin();
			for(int i = 0; i < names.length; i++){
				// Level is i + 1, so level numbers start at 1 and follow the order of LevelName; a
				// level with no matching note gets an empty one.
				String note = i < notes.length ? notes[i] : "";
				ExecSQL("INSERT OR IGNORE INTO LevelRecord(Level, Name, Note, Timeout) VALUES(?, ?, ?, ?)",
						new Object[] { i + 1, names[i], note, -1 });
			}
			Commit();
		} catch (Exception e) {
			Log.e(TAG, "EndDispProg failed", e);
			Rollback();
		}
	}
	
	// 带参数的SQL
	private void ExecSQL(String sql, Object[] args){
		SQLiteDatabase db = AcquireDb();
		try {
			db.execSQL(sql, args);
		} finally {
			ReleaseDb();
		}
	}
	
	/**
	 * Releases the use taken by begin even if endTransaction throws; tranDb is kept while an outer
	 * nested level is still open.
	 */
	private static void EndTran(SQLiteDatabase db){
		try {
			db.endTransaction();
		} finally {
			if(!InTran(db)) tranDb.remove();
			ReleaseDb();
		}
	}
	
	/**
	 * A database that throws on inTransaction counts as having no transaction, so callers can
	 * still clear tranDb.
	 */
	private static boolean InTran(SQLiteDatabase db){
		try {
			return db.inTransaction();
		} catch (Exception e) {
			return false;
		}
	}
	
	// 取得数据库并登记一次使用（事务中取当前线程事务的数据库）
	private static SQLiteDatabase AcquireDb(){
		synchronized (lock) {
			// Inside a transaction the transaction's database is returned instead of asking the
			// helper, so the statement runs in that transaction.
			SQLiteDatabase db = tranDb.get();
			if(db == null) db = GetHelper().getWritableDatabase();
			// Counted under the lock before returning, so a close() that comes after this point is
			// deferred until ReleaseDb.
			useCount++;
			return db;
		}
	}
	
	// 结束一次使用；最后一次使用结束时执行延迟的关闭
	private static void ReleaseDb(){
		synchronized (lock) {
			// The count never goes below zero, even though SetContext may reset it while uses of
			// the old helper are still open.
			if(useCount > 0) useCount--;
			if(useCount == 0 && closePending){
				closePending = false;
				CloseHelper();
			}
		}
	}
	
	private static void CloseHelper(){
		// Close errors are only logged, so a ReleaseDb in a finally block does not replace the
		// exception already in flight.
		if(dbHelper != null){
			try {
				dbHelper.close();
			} catch (Exception e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}
	
	private static Context GetContext(){
		if(appContext == null) throw new IllegalStateException("OtPicMatchingDBHelper.SetContext was not called");
		return appContext;
	}
	
	private static SQLiteOpenHelper GetHelper(){
		// Not synchronized here, because both callers (open and AcquireDb) already hold lock.
		if(dbHelper == null){
			// 数据库文件即 ctx.getDatabasePath(DB_NAME)
			dbHelper = new SQLiteOpenHelper(GetContext(), DB_NAME, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Runs only when the database file is first created. LevelRecord.Level is the
					// primary key that INSERT OR IGNORE in EndDispProg relies on, and GameRecord
					// has no key.
					db.execSQL("CREATE TABLE IF NOT EXISTS GameRecord(LevelCnt INTEGER, Score INTEGER, CreateDate TEXT)");
					db.execSQL("CREATE TABLE IF NOT EXISTS LevelRecord(Level INTEGER PRIMARY KEY, Name TEXT, Note TEXT, Timeout INTEGER)");
					db.execSQL("CREATE TABLE IF NOT EXISTS AppUser(Id TEXT)");
				}
				
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return dbHelper;
	}
}
