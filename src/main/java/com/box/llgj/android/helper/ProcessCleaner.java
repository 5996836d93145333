/*
 * Reports memory figures and stops other apps' background processes through ActivityManager. The
 * constructor takes one snapshot of running processes and keeps in backgroundProcesses those less
 * important than a service, leaving out the app's own two processes. killBackgroundApps reads a
 * fresh process list on each call instead. Available memory comes from ActivityManager; total
 * memory comes from the first line of /proc/meminfo.
 */
package com.box.llgj.android.helper;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;

import com.box.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//内存优化类
public class ProcessCleaner {
    
	private final String TAG = "RunningAppProcess";

	private final ActivityManager activityManager;
	
	Context context;
	
	/**后台服务的进程集合*/
	public List<ActivityManager.RunningAppProcessInfo> backgroundProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	
    public ProcessCleaner(Context context) {
    	this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取所有的后台服务进程
        filterBackgroundProcesses(activityManager.getRunningAppProcesses());
    }

    /**
     * 结束除本应用进程外的所有用户进程<br>
     * 1.首先返回当前正在运行的程序进程信息
     * 2.对系统允许关闭的进程关闭
     */
    public void killBackgroundApps() {
        final List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if (null != procList) {
            for (int i = 0; i < procList.size(); i++) {
                RunningAppProcessInfo process = procList.get(i);
                String processName = process.processName;
                //在进程列表中去掉本应用的进程
                if(processName.equals("com.box.llgj") || processName.equals("com.box.llgj.daemon")){
                	continue;
                } else {
                	//系统进程(uid < 10000)不释放
                	if (process.uid < android.os.Process.FIRST_APPLICATION_UID) {
        				continue;
        			}
                    // Above API level 7, killBackgroundProcesses is used; older releases fall back
                    // to restartPackage. Each call is wrapped, so a failure is logged and the loop
                    // moves on to the next process.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                        try {
                  			
                            activityManager.killBackgroundProcesses(processName);
                        } catch (Exception e) {
                            Logger.logError(TAG, e.getMessage(),e);
                        }
                    } else {
                        try {
                            activityManager.restartPackage(processName);
                        } catch (Exception e) {
                            Logger.logError(TAG, e.getMessage(),e);
                        }
                    }
                }
            }
        }
    }
    
    /**获得当前可用内存,单位(M)*/
    public long getAvailableMemory() {
    	MemoryInfo memoryInfo = new MemoryInfo();
    	activityManager.getMemoryInfo(memoryInfo);
    	// Converts bytes to whole megabytes by integer division. For example, 1610612736 bytes
    	// gives 1536.
    	return memoryInfo.availMem/(1024*1024);
    }
    
    /**获得总内存（单位M）*/
    public long getTotalMemory() {
        long size = 0;
        try {
        	FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line = br.readLine();
            String[] arrayOfString= line.split("\\s+");
            // The first meminfo line reads "MemTotal: N kB", so index 1 after splitting on
            // whitespace is the kB count. Dividing by 1024 gives MB: 3906252 kB gives 3814. If
            // reading fails with IOException, size stays 0.
            size = Integer.parseInt(arrayOfString[1])/1024;
            br.close();
        } catch (IOException e) {
        }
        
        return size;
    }
    
    /**获得后台进程的集合*/
    public List<RunningAppProcessInfo> filterBackgroundProcesses(List<RunningAppProcessInfo> procList) {
    	for (RunningAppProcessInfo process : procList) {
    		String processName = process.processName;
            int importance = process.importance;
            //获得后台服务进程列表
			if (importance > RunningAppProcessInfo.IMPORTANCE_SERVICE && !processName.equals("com.box.llgj")
					&& !processName.equals("com.box.llgj.daemon")) {
				backgroundProcesses.add(process);
			}
		}
    	return backgroundProcesses;
    }
    
}
