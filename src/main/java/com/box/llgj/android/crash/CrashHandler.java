/*
 * Crash reporting. CrashHandler takes over as the default uncaught-exception handler. When a crash
 * happens while an activity is on top, it builds a text report and hands it to a new thread, which
 * mails it through MailSender, reports to the analytics agent and ends the process. With no top
 * activity it passes the exception on to the handler it replaced. sendJsonReport separately mails
 * a given report and reports it without exiting.
 */
package com.box.llgj.android.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.box.util.ActivityStack;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.helper.ApiParams;
import com.umeng.analytics.MobclickAgent;

public class CrashHandler extends Exception implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // Captured when the object is constructed, so create must run before this object is
        // installed for the chain to reach the previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler create() {
        return new CrashHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Delegation happens only when no report was started. Once handleCrash returns true, the
        // previous handler is not called.
        if (!handleCrash(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private boolean handleCrash(final Throwable throwable) {
        // The top activity is the context for both the report and the sending thread. Null means
        // no activity is tracked, and the crash is passed on.
        final Context context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            return false;
        }

        final String report = buildReport(context, throwable);
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare gives the new thread a message queue, and loop keeps the thread
                // alive until System.exit ends the process in sendCrashReport.
                Looper.prepare();
                sendCrashReport(context, report, throwable);
                Looper.loop();
            }
        }.start();
        return true;
    }

    private String buildReport(Context context, Throwable throwable) {
        // Casts the application context, so the application class must be ApplicationEx.
        ApplicationEx app = (ApplicationEx) context.getApplicationContext();
        PackageInfo appInfo = app.getPackageInfo();

        StringBuffer buffer = new StringBuffer();
        buffer.append("PhoneNumber: "
                + ApplicationEx.getInstanceCompat(context).getPhoneNumber()
                + "\n");
        buffer.append("Version: " + appInfo.versionName + "("
                + appInfo.versionCode + ")\n");
        buffer.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL
                + ")\n");
        buffer.append("Exception: " + throwable.getMessage() + "\n");

        // Only the top-level throwable's frames are appended, one per line. Causes are not
        // included.
        StackTraceElement[] elements = throwable.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            buffer.append(elements[i].toString() + "\n");
        }

        return buffer.toString();
    }

    public static void sendJsonReport(final Context context, String report) {
        try {
            new MailSender(ApiParams.mailHost("smtp.exmail.qq.com"), "reporter@mail.example", "<SMTP_PASSWORD>", true).send("流量管家Android客户端 - json异常错误报告", report,
                    "reporter@mail.example", "reporter@mail.example,dev1@mail.example,dev2@mail.example");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sending is best effort: a mail failure is printed, and reportError still runs.
        MobclickAgent.reportError(context, report);
    }

    public static void sendCrashReport(final Context context, String report, Throwable throwable) {
        try {
            new MailSender(ApiParams.mailHost("smtp.exmail.qq.com"), "reporter@mail.example", "<SMTP_PASSWORD>", true).send("流量管家Android客户端 - 错误报告", report,
                    "reporter@mail.example", "reporter@mail.example,dev1@mail.example,dev3@mail.example");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Analytics reporting runs even when mailing failed, and it happens before the process is
        // ended with status 1.
        MobclickAgent.reportError(context, throwable);
        System.exit(1);
        context.startActivity(new Intent(context, MainFragmentActivity.class));
    }
}
