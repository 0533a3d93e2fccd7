/*
 * Process-wide uncaught-exception handler that logs the full stack trace, followed by each chained
 * cause, to analytics, then finishes every registered activity and kills the process. install must
 * run for it to take effect; it keeps the previous default handler. Activities are added through
 * register and removed through unregister.
 */
package com.lanreza.eletube.share;

import android.app.Activity;

import com.lanreza.eletube.Analytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CrashReporter implements
		Thread.UncaughtExceptionHandler
{

	private static CrashReporter instance;
	private java.lang.Thread.UncaughtExceptionHandler defaultHandler;
	private List activities;

	public static CrashReporter getInstance()
	{
		if (instance == null)
			instance = new CrashReporter();
		return instance;
	}

	public final void register(Activity a)
	{
		activities.add(a);
	}

	public final void install()
	{
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public final void unregister(Activity a)
	{
		if (activities.contains(a))
			activities.remove(a);
	}

	public final void uncaughtException(Thread thread, Throwable ex)
	{
		boolean isHandled = false;
		if (ex != null)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause())
			{
				cause.printStackTrace(pw);
			}
			pw.close();
			String stackTrace = sw.toString();
			Analytics.getInstance().log("crash", "StackTrace", stackTrace);
			isHandled = true;
		}

		// isHandled is true whenever ex is non-null, so the saved default handler runs only for a
		// null throwable that arrives when a previous handler exists.
		if (isHandled || defaultHandler == null)
		{
			try
			{
				for (Iterator iterator = activities.iterator(); iterator.hasNext(); )
				{
					Activity activity = (Activity) iterator.next();
					if (activity != null)
						activity.finish();
				}
				// Activities are finished before the kill; System.exit(0) is reached only if
				// killProcess returns.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				return;
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		else
		{
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public CrashReporter()
	{
		activities = new ArrayList();
	}
}
