/*
 * Runs a background Android service that loads native libraries, hands the stored data path to
 * native code, then drives native work from a repeating timer. onCreate stores the instance in
 * g_Service. The static helpers (path getters, notification, clearAllNotify, timeStartup) all go
 * through it, so onCreate must have run before they are called. Paths come from the "global"
 * shared preferences, and native code is reached through breathe, reload and schedule. All
 * notifications share one id, so a new one replaces the last. An uncaught-exception handler
 * restarts the service and kills the process.
 */
package com.pelredor.lib;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.taldatec.szrad.mi.R;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SService extends Service {
    /**
     * Assigned only in onCreate and read by every static method, so it stays null until the
     * service has been created.
     */
    static SService g_Service = null;
    Timer m_BreatheTimer;
    /**
     * timeStartup overwrites this with the period in milliseconds, and the breathe Timer runs at
     * that period.
     */
    static int g_TimeBreatheInterval = 60; //默认60秒

    static final int g_MinNotifyInterval = 600;
    /**
     * Static and never reset, so a later timeStartup call keeps counting from where the previous
     * Timer stopped.
     */
    static long g_ScheduleCounter = 0;

    /**
     * Every notification is posted under this one id, so a new notification replaces the one
     * showing and clearAllNotify removes it.
     */
    static final int g_NotificationId = 6666;

    /**
     * schedule runs on each tick where g_ScheduleCounter is a multiple of this value: the first
     * tick, then every fifth.
     */
    static final int g_ScheduleTimes = 5;

    public native static void breathe();
    public native static void reload(String datapath);
    public native static void schedule();

    /**
     * Installed as the default handler for all threads once onCreate succeeds. On any uncaught
     * throwable it asks the system to start this service again, then kills its own process and
     * exits with status 10.
     */
    private class MyHandler implements Thread.UncaughtExceptionHandler {  
        private Context m_context;  
  
        private MyHandler(Context context) {  
            m_context = context;   
        }  
  
        public void uncaughtException(Thread thread, Throwable exception) {
            
            Intent i = new Intent();
            i.setClass(getApplicationContext(), SService.class);
            getApplicationContext().startService(i);

            
            //强制杀死  
            android.os.Process.killProcess(android.os.Process.myPid());  
            System.exit(10);  
        }  
    }

    /**
     * START_STICKY asks the system to recreate the service after its process is killed, which runs
     * onCreate again.
     */
    public int onStartCommand(Intent intent, int flag, int startId) {  
        Log.d("SOG Service", "service OnStartup command");
        //系统异常关闭过后重启将进入这里  
        return START_STICKY;
    }

    public void onCreate() {
        Log.d("SOG", "sog service startuping");
        g_Service = this;

        // An empty DataPath preference means no data path has been stored yet. The service then
        // stays idle, with no libraries, receiver or crash handler.
        String dataChk = getDataPath();
        if(dataChk.length() == 0) {
            //没有安装完整
            Log.d("SOG", "sog service startup without install complete");
        }
        else {
            try {
                // Libraries load in list order, so each library is already in memory before the
                // ones listed after it.
                LinkedList<String> lModuleList = new LinkedList<String>();
                lModuleList.add("gnustl_shared");
                lModuleList.add("compress");
                lModuleList.add("script");
                lModuleList.add("iconv");
                lModuleList.add("push");

                //优先加载LibPath下的库，不存在时加载系统路径中的库
                Iterator<String> it = lModuleList.iterator();
                String lCurModule;
                while(it.hasNext())
                {
                    lCurModule = it.next();
                    // For module "push" with LibPath "/x", this tries "/x/libpush.so". If that
                    // file is absent, the bare name goes to System.loadLibrary, which searches the
                    // app's native library directories.
                    String lTryModule = getLibPath() + File.separator + "lib" + lCurModule + ".so";
                    File file = new File(lTryModule);
                    if(!file.exists()){
                        System.loadLibrary(lCurModule);
                    }
                    else{
                        System.load(lTryModule);
                    }
                }
                
                Log.d("SOG", "sog service reloading");
                // Native code gets the data path only after every library has loaded. A load
                // failure throws to the outer catch and skips the receiver and handler setup.
                reload(getDataPath());
                try{
                    // ACTION_TIME_TICK is broadcast once a minute and is delivered only to
                    // receivers registered at runtime like this one.
                    IntentFilter mFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
                    SReciever mReceiver = new SReciever();
                    registerReceiver(mReceiver,mFilter);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                 } catch (Error e){
                    e.printStackTrace();
                 }
                // Set last, so the restart handler is installed only when loading and reload both
                // succeeded.
                Thread.setDefaultUncaughtExceptionHandler(new MyHandler(getApplicationContext()));
                Log.d("SOG", "sog service startup when crash");
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e){
                e.printStackTrace();
            }
        }
        
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }
    
    /**
     * Cancelling stops further breathe ticks. The field is null if timeStartup was never called.
     */
    public void onDestroy () {
        Log.d("SOG", "sog service shutdown");
        if(m_BreatheTimer != null)
            m_BreatheTimer.cancel();
    }

    public static boolean isGameRunning() {
        return false;
    }

    

    /**
     * Returns without posting when the top task's top activity is SNativeActivity. Otherwise
     * builds a notification that opens SLaunchActivity and posts it under the shared id. Any
     * exception or error, including one from a null g_Service, is printed and swallowed.
     */
    public static void notification(String title, String content, long push_time) {
        try{
            //游戏在前台运行时不发通知
            ActivityManager ac = (ActivityManager) g_Service.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = ac.getRunningTasks(1);
            for (ActivityManager.RunningTaskInfo i : rti) {
                if (i.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity")
                 && i.numRunning >= 1) {
                 return;
                }
            }

            

            //获取系统通知服务  
            NotificationManager notManager =  
                    (NotificationManager)g_Service.getSystemService(NOTIFICATION_SERVICE);  
            if(notManager == null) {
                return;
            }
            //创建一个Notification对象  
            Notification notification = null;  
              
            //为Notification设置标题/内容/图标  
          
            Intent notificationIntent = new Intent(g_Service,SLaunchActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);  
            // With request code 0 and no flags, repeated calls match the same PendingIntent for
            // SLaunchActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(g_Service,0,notificationIntent,0);

            // Uses the Builder from API 11 onward. Older releases use the old constructor with
            // sound only and show the app name instead of title.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification = new Notification.Builder(g_Service)
                       .setContentTitle(title)
                       .setContentText(content)
                       .setContentIntent(contentIntent)
                       .setAutoCancel(true)
                       .setSmallIcon(R.drawable.ic_launcher)
                       .setDefaults(Notification.DEFAULT_ALL)
                       .build();
            }
            else {
                notification = new Notification(R.drawable.ic_launcher, content, System.currentTimeMillis());  
                notification.flags |= Notification.FLAG_AUTO_CANCEL; //代表可以自行去除  
                notification.defaults |= Notification.DEFAULT_SOUND;  
                notification.setLatestEventInfo(g_Service, g_Service.getResources().getString(R.string.app_name), content, contentIntent); 
            }
            notManager.notify(g_NotificationId,notification);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        }
    }

    /**
     * Each path getter reads the "global" preferences and returns an empty string when the key was
     * never stored.
     */
    public static String getDataPath() {
        return g_Service.getSharedPreferences("global", MODE_PRIVATE).getString("DataPath", "");
    }

    public static String getLibPath() {
        return g_Service.getSharedPreferences("global", MODE_PRIVATE).getString("LibPath", "");
    }

    public static String getLogPath() {
        return g_Service.getSharedPreferences("global", MODE_PRIVATE).getString("LogPath", "");
    }

    public static void clearAllNotify() {
        try {
            //获取系统通知服务  
            NotificationManager notManager =  
                    (NotificationManager)g_Service.getSystemService(NOTIFICATION_SERVICE);  
            if(notManager == null) {
                return;
            }
            notManager.cancel(g_NotificationId);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        }
    }

    public static void timeStartup(int nBreatheInterval) {
        // Converts seconds to milliseconds. An argument of 60 gives a 60000 ms period, so schedule
        // runs about every 300 s.
        g_TimeBreatheInterval = 1000 * nBreatheInterval;
        // Each call replaces the earlier Timer, which is cancelled first.
        if(g_Service.m_BreatheTimer != null)
            g_Service.m_BreatheTimer.cancel();
        g_Service.m_BreatheTimer = new Timer();
        // A delay of 0 runs the first tick at once. Ticks run on the Timer's own thread, not the
        // main thread.
        g_Service.m_BreatheTimer.schedule(
                new TimerTask(){  
                    public void run() {
                        try {
                            Log.d("SOG", "sog service breathe begin");
                            //每g_ScheduleTimes次呼吸执行一次调度
                            if(g_ScheduleCounter % g_ScheduleTimes == 0) schedule();
                            g_ScheduleCounter ++;
                            breathe();
                            Log.d("SOG", "sog service breathe end");
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e){
                            e.printStackTrace();
                        }
                    }  
                }, 0, g_TimeBreatheInterval);
       
    }
}
