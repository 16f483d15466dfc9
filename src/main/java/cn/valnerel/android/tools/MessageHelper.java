/*
 * Builds an AlertDialog with a title, a message and an OK button that only closes it. The dialog
 * is built directly on the main thread and posted to a main-Looper Handler from any other thread.
 */
package cn.valnerel.android.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 消息提示：显示带标题和确定按钮的对话框（可从任意线程调用）。
 */
public class MessageHelper {
	
	/**
	 * 显示消息对话框
	 * @param msg  消息内容
	 * @param title  标题
	 * @param ctx  显示对话框的Activity
	 */
	public static void ShowDlgMessage(final String msg, final String title, final Context ctx){
		Runnable show = new Runnable() {
			public void run() {
				// The dialog may be built later on the main thread, where an exception cannot
				// reach the caller, so it is logged together with the message text.
				try {
					new AlertDialog.Builder(ctx)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton(android.R.string.ok, null)
						.show();
				} catch (Exception e) {
					// 窗口已关闭等情况下无法显示
					Log.e("MessageHelper", "ShowDlgMessage failed: " + msg, e);
				}
			}
		};
		// Dialogs must be built on the main thread; posting keeps calls from worker threads off
		// the UI.
		if(Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}
}
