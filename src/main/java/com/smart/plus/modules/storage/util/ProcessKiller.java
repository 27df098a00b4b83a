/*
 * Asks the system ActivityManager, fetched once when the class loads, to kill one package's
 * background processes. Any exception is logged and swallowed, so callers get no failure signal.
 */
package com.smart.plus.modules.storage.util;

import android.app.ActivityManager;
import android.content.Context;

import com.smart.plus.common.AppContext;
import com.smart.plus.util.Logger;

public class ProcessKiller {
	private static ActivityManager activityManager = (ActivityManager) AppContext.getContext()
	.getSystemService(Context.ACTIVITY_SERVICE);
		/**
		 * 关闭后台进程
		 */
		public static void killBackgroundApp(String packageName) {
			try {
				Logger.log("mlr", "killApp");
				activityManager.killBackgroundProcesses(packageName);
			} catch (Exception e) {
				Logger.log("mlr", "Exception");
				e.printStackTrace();
			}
		}
}
