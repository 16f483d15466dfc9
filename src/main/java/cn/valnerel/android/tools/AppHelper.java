/*
 * Keeps a static list of live Activities, which OnOpenWin adds to and OnCloseWin removes from
 * under the list's own monitor. When single is set, ShowWin searches the list from the newest
 * entry back and reorders a live match to the front; otherwise it starts a new instance. ExitApp
 * finishes a snapshot of the list, newest first, then empties it.
 */
package cn.valnerel.android.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 窗口管理：登记打开的Activity，按需打开新窗口或把已打开的窗口提到前面，退出时关闭全部窗口。
 */
public class AppHelper {
	
	// 已打开的窗口（按打开顺序）
	private static final ArrayList<Activity> openWins = new ArrayList<Activity>();
	
	/**
	 * 窗口打开时登记（onCreate中调用）
	 */
	public static void OnOpenWin(Activity act){
		synchronized (openWins) {
			// Null and repeated registrations are ignored, so each Activity appears at most once.
			if(act != null && !openWins.contains(act)) openWins.add(act);
		}
	}
	
	/**
	 * 窗口关闭时注销（finish中调用）
	 */
	public static void OnCloseWin(Activity act){
		synchronized (openWins) {
			openWins.remove(act);
		}
	}
	
	/**
	 * 显示窗口
	 * @param ctx  当前Context
	 * @param cls  窗口类
	 * @param b  传给新窗口的参数，可为null
	 * @param single  true时已打开的窗口只提到前面，不再新开
	 * @param key  不为空时也按窗口类名（SimpleName）查找已打开的窗口
	 * @return Activity  提到前面的已打开窗口；新开窗口时为null
	 */
	public static Activity ShowWin(Context ctx, Class<?> cls, Bundle b, boolean single, String key){
		if(single){
			Activity act = FindWin(cls, key);
			if(act != null){
				// The Intent targets the found Activity's own class, which can differ from cls
				// when the match came from a subclass or from key.
				Intent it = new Intent(ctx, act.getClass());
				if(b != null) it.putExtras(b);
				// REORDER_TO_FRONT brings the existing instance forward instead of creating
				// another one.
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Start(ctx, it);
				return act;
			}
		}
		Intent it = new Intent(ctx, cls);
		if(b != null) it.putExtras(b);
		Start(ctx, it);
		return null;
	}
	
	/**
	 * 退出程序：关闭所有已打开的窗口
	 */
	public static void ExitApp(Context ctx){
		ArrayList<Activity> wins;
		synchronized (openWins) {
			// Works on a copy, so OnCloseWin calls made while finishing do not change the list
			// under the loop.
			wins = new ArrayList<Activity>(openWins);
		}
		// The calling Activity is finished too, even if it never registered.
		if(ctx instanceof Activity && !wins.contains(ctx)) wins.add((Activity)ctx);
		for(int i = wins.size() - 1; i >= 0; i--){
			Activity act = wins.get(i);
			if(!act.isFinishing()) act.finish();
		}
		synchronized (openWins) {
			openWins.clear();
		}
	}
	
	// 查找已打开的窗口（最近打开的优先）
	private static Activity FindWin(Class<?> cls, String key){
		// A null, empty or whitespace-only key turns off matching by class name.
		boolean byKey = key != null && key.trim().length() > 0;
		synchronized (openWins) {
			for(int i = openWins.size() - 1; i >= 0; i--){
				Activity act = openWins.get(i);
				// Activities already finishing are skipped, so a window on its way out is never
				// returned.
				if(act.isFinishing()) continue;
				// Matches when the Activity is an instance of cls (subclasses included) or when
				// its simple class name equals key, e.g. key "RecordActivity".
				if((cls != null && cls.isInstance(act)) || (byKey && act.getClass().getSimpleName().equals(key)))
					return act;
			}
		}
		return null;
	}
	
	private static void Start(Context ctx, Intent it){
		// A non-Activity Context has no task to start into, so NEW_TASK is required.
		if(!(ctx instanceof Activity)) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}
}
