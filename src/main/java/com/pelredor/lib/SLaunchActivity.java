/*
 * Gates startup of the native game activity and prepares its files before handing over. onCreate
 * first polls the running tasks and forwards to a live SNativeActivity or waits out another
 * launcher task. It then shows a logo screen, and excLauncher runs accRunnable on a worker thread.
 * That worker handles a pending APK reinstall, checks the device, installs bundled resources when
 * needed, and drives the native updater through a polling event loop before starting the game or
 * relaunching the launcher. Worker code reaches the views only by posting Messages to handler,
 * which applies them on the UI thread. The "global" SharedPreferences file carries FirstRun,
 * FullInstalled, UpdateApk, DumpURL and the data, lib and log paths between runs.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.szrad.mi.R;
import com.pelredor.lib.SUtility.SIniReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;

public class SLaunchActivity extends Activity {
	/**
	 * Filled from glGetString by SUnityRender.onSurfaceCreated, which runs on the GL thread.
	 */
	public String GPUVender="";
	public String GPURender="";
	/**
	 * Set by SUnityRender after the GPU strings are read, and also set unconditionally by
	 * PrepareLauncher.
	 */
	public boolean GPUInfoReady=false;
	public int GLTryMaxTimes=16;
	/**
	 * Size in bytes (256 KiB) at or above which preLog empties the log file.
	 */
	public int GLOG_CLEAN_LINE=256*1024;
	
	/**
	 * FilterURL, FilterURLCRC and UpdateTipsURL are read from launcher.cfg by reloadLauncherCfg.
	 * They are then handed to chkUpdateCfg to refresh filter.ini and updatetips.ini.
	 */
	public String FilterURL="";
	public String FilterURLCRC="";
	public String UpdateTipsURL="";
	/**
	 * Text read from updatetips.ini in chkUpdateRoutine; when non-empty, the comment rotation
	 * shows it instead of the comment string resources.
	 */
	public String UpdateTips="";
	
	/**
	 * Read from the OpName key and passed to prepareUpdate; reloadLauncherCfg turns a missing key
	 * into an empty string.
	 */
	public String PkgName="";
	
	public SVedioScreen vLogo=null;
	
	/**
	 * Retry limit shared by both waits in onCreate; with a 100 ms sleep per pass, 20 passes is
	 * about two seconds.
	 */
	public final int SAT_LAUNCH_MSG_LIMIT=20;
	
	/**
	 * Compared with SUtility.getTotalMemory(), so that value is taken to be in KB (262144 KB is
	 * 256 MiB).
	 */
	public final int SAT_LOW_MEM_LINE_KB=262144;////256m
	/**
	 * Compared with ActivityManager.MemoryInfo.availMem, which is in bytes.
	 */
	public final int SAT_MIN_MEM_NEED_LOWLINE=1024*1024*48;///48m
	/**
	 * In launchGame, available memory below this shows limit_warning and holds the launch for
	 * three seconds.
	 */
	public final long SAT_MIN_MEM_WORNING_LOWLINE=1024*1024*100;///100m
	/**
	 * A screen is rejected only when both width and height are under this many pixels.
	 */
	public final int SAT_MIN_SCREEN_SIZE=160;
	/**
	 * The what codes handled by handler. Workers send these instead of touching views, because
	 * views may only be changed on the UI thread.
	 */
	public final int SAT_LAUNCH_MSG_UPDATEPROCESS=0;
	public final int SAT_LAUNCH_MSG_SHOW_DLG=1;
	public final int SAT_LAUNCH_MSG_QUIT=2;
	public final int SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT=3;
	public final int SAT_LAUNCH_MSG_COMMENT_VISIBLE=4;
	public final int SAT_LAUNCH_MSG_UPDATE_COMMENT_MSG=5;
	public final int SAT_SHUTDOWN_CHKVIEW=6;
	public final int SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS=7;

	//更新渠道事件
	public final int SAT_LAUNCH_UPDATE_VERSION_STARTUPFAILED=0;
	/**
	 * Results of the native chkNeedUpdate, switched on in chkUpdateRoutine; an exception there
	 * leaves the value at 0, the failed case.
	 */
	public final int SAT_LAUNCH_UPDATE_VERSION_STARTUPSUCESS=1;
	public final int SAT_LAUNCH_UPDATE_VERSION_NONEEDUPDATE=2;
	
	/**
	 * Results returned by chkUpdate and chkUpdateRoutine and acted on in accRunnable.
	 */
	public final int SAT_LAUNCH_UPDATE_RESULT_FAILED=0;
	public final int SAT_LAUNCH_UPDATE_RESULT_SUCESS=1;
	public final int SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH=2;
	
	/**
	 * Return values of processUpdateEvent that end or continue the polling loop in
	 * chkUpdateRoutine.
	 */
	public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON=1;
	public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED=0;
	public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF=2;
	public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE=3;
	/**
	 * Event types and subtypes reported by the native updater queue. Subtype values repeat across
	 * types (2 is FILESTAT for downloads but FILESTART for update events), so a subtype only has
	 * meaning together with its type.
	 */
	public final int SAT_UPDATER_DOWNLOAD_EVENT=0;
	public final int SAT_UPDATER_UPDATE_EVENT=1;
	public final int SAT_UPDATER_EVENT_FAILED=0;
	public final int SAT_UPDATER_EVENT_START=1;
	public final int SAT_UPDATER_EVENT_FILESTART=2;
	public final int SAT_UPDATER_EVENT_UPDATE_SELF=3;
	public final int SAT_UPDATER_EVENT_SUCESS=4;
	public final int SAT_UPDATER_EVENT_USERABOART=5;
	public final int SAT_UPDATER_EVENT_DOWNLOADWAIT=6;
	public final int SAT_DOWNLOAD_FILESTAT=2;
	public final int SAT_DOWNLOAD_EVENT_PROCESS=3;
	public final int SAT_DOANLOAD_EVENT_FILE_END=4;

	
	/**
	 * Minimum free space (200 MiB) a candidate directory needs before chkInstall picks it as the
	 * data path.
	 */
	public final int SAT_MIN_KEEP_INSTALL_SPACE=1024*1024*200; //200M
	
	/**
	 * Default tick of the progress animation timer; moveProcess advances the bar by one percent
	 * per tick.
	 */
	private final int SAT_PROGRESS_TIMER_INTERVAL=50;//50ms
	private TextView mainText=null;
	private TextView versionText=null;
	private TextView commonText=null;
	private TextView smallprogressText=null;
	/**
	 * Removed from the mainframe layout and set to null when the renderer posts
	 * SAT_SHUTDOWN_CHKVIEW.
	 */
	GLSurfaceView chkerView=null;
	
	private ProgressBar progress=null;
	/**
	 * Target percent for the running animation timer; a negative value makes the next tick cancel
	 * the timer.
	 */
	private int progressdest=-1;
	private int progressrate=1;
	private Timer progresstimer=null;
	/**
	 * Offset from R.string.comment_0; startComment and its timer keep it in the range 0 to 25.
	 */
	private int curcommonTxtIdx=0;
	private Timer commonTextTimer=null;
	private final int SAT_COMMON_TIMER_INTERVAL=5000;//5s
	private String curload="";
	/**
	 * File counters used for the "done/total" small-progress text during updater downloads;
	 * curProcessSpeed holds the last speed in KB/s.
	 */
	private int curTotaldownload=0;
	private int curProcessDownload=0;
	private long curProcessSpeed=0;
	Thread accThread;
	/**
	 * 1 MiB copy buffer shared by copyLibFile and copyAssetFile. Two copies running on different
	 * threads at once would overwrite each other's data in it.
	 */
	private byte[] buffer=new byte[1024*1024];

	/**
	 * Payload in msg.obj for SAT_LAUNCH_MSG_UPDATEPROCESS: optional text appended after the title,
	 * and the animation duration in milliseconds passed to moveProcess.
	 */
	class ProgressAppendMsg
	{
		public int progressinterval;
		public String appendtxt;
	}
	
	/**
	 * Re-reads settings from files that chkInstall placed in the data path, so accRunnable calls
	 * it only after a successful install check. A failed read of gamesettings.ini still stores an
	 * empty DumpURL, replacing any earlier value. A failure reading launcher.cfg leaves the URL
	 * fields and PkgName at their previous values.
	 */
	void reloadLauncherCfg()
	{
		try
		{
			SharedPreferences pref= getSharedPreferences("global", MODE_PRIVATE);
			SharedPreferences.Editor editor=pref.edit();
			//reload dump url
			String dmpURL="";
			try
			{
				SIniReader reader=new SIniReader(SUtility.getDataPath()+File.separator+"gamesettings.ini");
				dmpURL=reader.getValue("Game", "DumpURL");
			}
			catch(IOException e)
			{
				Log.d("SOG Exception", "dmpURL failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			catch( Error e)
			{
				Log.d("SOG Exception", "dmpURL failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			editor.putString("DumpURL", dmpURL);
			editor.commit();
			
			String cfgPath=SUtility.getDataPath()+File.separator+"launcher.cfg";
			SIniReader reader=new SIniReader(cfgPath);
			FilterURL=reader.getValue("Cfg", "Filter");
			FilterURLCRC=reader.getValue("Cfg", "FilterCRC");
			UpdateTipsURL=reader.getValue("Cfg", "UpdateTips");
			PkgName=reader.getValue("Cfg", "OpName");
			if(PkgName==null)
				PkgName="";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
	}
	
	/**
	 * Records szABI as SUtility.SAT_DEFAULT_ABI, then copies libcompress.so and
	 * libgnustl_shared.so from the APK's native library directory into the lib path. It stops at
	 * the first failed copy, so libgnustl_shared.so is not tried after libcompress.so fails. It
	 * returns true only when both copies succeed, and false without any UI message when
	 * nativeLibraryDir is null.
	 */
	public boolean chkABIFull(String szABI)
	{
		boolean ok=false;
		SUtility.SAT_DEFAULT_ABI=szABI;
		ApplicationInfo info=getApplicationInfo();
		String srcLibPath=info.nativeLibraryDir;
		if(srcLibPath!=null)
		{
			try
			{
				File LibDir=new File(SUtility.getLibPath());
				if(!LibDir.exists())
					LibDir.mkdirs();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch( Error e)
			{
				e.printStackTrace();
			}
			if(!copyLibFile("libcompress.so", SUtility.getLibPath()+File.separator+"libcompress.so"))
			{
				updateUIProgress(R.string.str_preparefailed, 0, null, 0);
				Log.d("SOG Exception", "copyLIBFile failed:"+"libcompress.so");
				SUtility.appendLog("copyLIBFile failed:"+"libcompress.so");
			}
			else if(!copyLibFile("libgnustl_shared.so", SUtility.getLibPath()+File.separator+"libgnustl_shared.so"))
			{
				updateUIProgress(R.string.str_preparefailed, 0, null, 0);
				Log.d("SOG Exception", "copyLIBFile failed:"+"libgnustl_shared.so");
				SUtility.appendLog("copyLIBFile failed:"+"libgnustl_shared.so");
			}
			else
			{
				ok=true;
			}
		}
		return ok;
	}
	
	/**
	 * Copies one file from the app's native library directory to an absolute path. The target is
	 * deleted first, so an old file never survives a copy. Success returns true from inside the
	 * block; a null context or any exception or Error returns false after logging.
	 */
	protected boolean copyLibFile(String from,String to)
	{
		boolean ok=false;
		int byteread = 0;
		try {						
				File fTo=new File(to);
				fTo.delete();
				
		        Context ctx=getApplicationContext();
		        if(ctx!=null)
		        {
		        	try (InputStream inStream =new FileInputStream(getApplicationInfo().nativeLibraryDir+File.separator+from);
		            OutputStream fs = new BufferedOutputStream(new FileOutputStream(to)))
		            {
		            while ( (byteread = inStream.read(buffer)) != -1)
		            {
		              fs.write(buffer, 0, byteread);
		            }
		            }
		            
		            return true;
		        }
		        Log.d("Copy lib file", "From:"+from+" To:"+to+" failed!");	
                SUtility.appendLog("Copy lib file From:"+from+" To:"+to+" failed!");	
		} 
		catch (Exception e)
		{
            e.printStackTrace();
            Log.d("Copy assetfaile", "From:"+from+" To:"+to+" failed!");	
            SUtility.appendLog("Copy assetfaile From:"+from+" To:"+to+" failed!");
            SUtility.appendLog(e.toString());
		} 
		catch( Error e)
		{
            e.printStackTrace();
            Log.d("Copy assetfaile", "From:"+from+" To:"+to+" failed!");
            SUtility.appendLog(e.toString());
		}
        return ok;
	}
	
	/**
	 * Lists /system/fonts and uploads every entry to the dump URL through SUtility.httpUpload. An
	 * unreadable directory makes listFiles return null, and the resulting exception is swallowed,
	 * as are all upload failures.
	 */
	private void chkFont()
	{
		try
		{
			String uploadUrl= SUtility.getDumpURL(SUtility.gCurActivity);
			File dmpDirOper=new File("/system/fonts");
			Log.d("SOG", String.format("Uploading:%s",uploadUrl));
			File files[]=dmpDirOper.listFiles();
			if(files.length==0)
			{
				return;
			}
			for(int i=0;i<files.length;i++)
			{
				Log.d("SOG", files[i].getPath());
				SUtility.httpUpload(files[i].getPath(), uploadUrl);
			}
		}
		catch(Exception e)
		{}
		catch( Error e){}
	}
	
	/**
	 * Renderer for a short-lived GL view used to learn the GPU. Once a surface exists, it records
	 * the renderer and vendor strings. It then asks the UI thread to remove the view and finally
	 * sets GPUInfoReady, so readers see the flag only after both strings are set.
	 */
	class SUnityRender implements GLSurfaceView.Renderer
	{

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
			try
			{
				GPURender=gl.glGetString(GL10.GL_RENDERER);
				GPUVender=gl.glGetString(GL10.GL_VENDOR);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			catch( Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			try
			{
				Message msg=new Message();
				msg.what=SAT_SHUTDOWN_CHKVIEW;
				// Posted through handler because the view hierarchy may not be changed from the GL
				// thread.
				handler.sendMessage(msg);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			catch( Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			GPUInfoReady=true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {

		}

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
		
	}
	
	
	
	/**
	 * Sets the JVM-wide networkaddress.cache.ttl security property so DNS results expire quickly
	 * while the launcher talks to update servers; any failure is ignored.
	 */
	public void prepare()
	{
		try
		{
	        String ttl = String.valueOf(3);    //the number of seconds DNS lookups stay cached
	        java.security.Security.setProperty("networkaddress.cache.ttl", ttl);
		}
		catch(Exception e)
		{
			
		}
		catch( Error e)
		{
			
		}
	}
	
	
	/**
	 * Runs on the worker thread. Each failing check posts a limit_* message with progress -1,
	 * which hides the bar but leaves the explanation on screen, and returns false. Checks run in
	 * order: activity manager, Android version (at least Gingerbread), memory, window and display,
	 * screen size, then OpenGL ES 2 support. Any exception or Error also yields false.
	 */
	public boolean chkSupport()
	{
		boolean ok=false;
		try
		{
			ActivityManager activityManager = (ActivityManager)SUtility.gCurActivity.getSystemService(Context.ACTIVITY_SERVICE);
			if ( activityManager== null)
			{
				updateUIProgress(R.string.limit_normal,-1,null,0);
		       	ok=false;
			}
			else
			{
				 {
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD)
					{
						updateUIProgress(R.string.limit_system,-1,null,0);
						ok=false;
					}
					else
					{
						 ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
						 activityManager.getMemoryInfo(outInfo);
						 Log.d("SOG_Check", String.format("TotalMem:%d AveMem:%d",SUtility.getTotalMemory(),outInfo.availMem));
						 long ntotalmem=SUtility.getTotalMemory();
						 long nAvemem=outInfo.availMem;
						 // Warning only: ok is not cleared, so startup continues. Example: 200000
						 // KB total with 40 MiB available posts limit_mem and goes on. Zero or
						 // negative readings skip the check.
						 if(ntotalmem>0&&ntotalmem<SAT_LOW_MEM_LINE_KB
								 &&nAvemem>0&&outInfo.availMem<SAT_MIN_MEM_NEED_LOWLINE)
						 {
							 updateUIProgress(R.string.limit_mem,-1,null,0);
							 SUtility.appendLog(String.format("TotalMem:%d AveMem:%d memory to low",SUtility.getTotalMemory(),outInfo.availMem));
						 }
						

						 
						 DisplayMetrics dm = new DisplayMetrics();  
						 WindowManager windowMgr=getWindowManager();
						 if(windowMgr==null)
						 {
							updateUIProgress(R.string.limit_normal,-1,null,0);
							ok=false; 
						 }
						 else
						 {
							 Display display=windowMgr.getDefaultDisplay();
							 if(display==null)
							 {
								 updateUIProgress(R.string.limit_normal,-1,null,0);
								 ok=false;
							 }
							 else
							 {
								 display.getMetrics(dm);
								 // Both dimensions must be small to fail: 120x320 passes, 120x150
								 // fails.
								 if(dm.widthPixels<SAT_MIN_SCREEN_SIZE&&dm.heightPixels<SAT_MIN_SCREEN_SIZE)
								 {
									  updateUIProgress(R.string.limit_normal,-1,null,0);
									  ok=false;
								 }
								 else
								 {
									 ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
									 if(configurationInfo==null)
									 {
										 updateUIProgress(R.string.limit_normal,-1,null,0);
										 ok=false;
									 }
									 else
									 {
										// reqGlEsVersion keeps the major version in its upper 16
										// bits, so ES 2.0 is 0x20000 and ES 3.0 (0x30000) also
										// passes.
										final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
										if(!supportsEs2)
										{
											Log.d("GLESSupport", "ES2 Failed");
											updateUIProgress(R.string.limit_graphic,-1,null,0);
											ok=false;
										}
										else
										{
											ok=true;
										}
									 }
								 }
							 }
						 }
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			ok=false;
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			ok=false;
		}
		return ok;
	}
	
	/**
	 * Starts accRunnable on a new thread so that installing, downloading and waiting on dialogs
	 * never block the UI thread.
	 */
	public void excLauncher()
	{	
		accThread=new Thread(accRunnable);
		accThread.start();
	}
	
	/**
	 * Inflates the launcher layout and binds the views that handler writes to. It also resets the
	 * progress animation state. The version and small-progress handlers use their views without a
	 * null check, so this must run before those messages arrive.
	 */
	public void PrepareLauncher()
	{
		try
		{
			this.setContentView(R.layout.launcher);
			
			progress=findViewById(R.id.process);
			progressdest=-1;
			progressrate=1;
			progresstimer=null;
			mainText=findViewById(R.id.mainTxt);
			versionText=findViewById(R.id.versionTxt);
			commonText=findViewById(R.id.commentTxt);
			smallprogressText=findViewById(R.id.smallprogress);
			
			GPUInfoReady=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
	}
	
	/**
	 * Set once onCreate has passed its task checks; while true, destroying this activity ends the
	 * whole process. It is cleared before handing over to the game, to a relaunched launcher, to
	 * the package installer, or when the user quits, so that finishing does not call System.exit.
	 */
	private boolean needexit=false;
	/**
	 * When needexit is still set, System.exit(0) ends the process right after the activity is
	 * destroyed, so no worker thread or native updater state outlives the launcher.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(needexit)
		{
			SUtility.appendLog("safe out");
			Log.d("sog_debug","SOG Safe out");
			System.exit(0);
		}
	}
	
	/**
	 * Before any setup, polls the task list every 100 ms until no other launcher task is active,
	 * or until it forwards to a running game. It then arms needexit, sets up SUtility and shows
	 * the logo video. Returning early from the loop skips all of that setup.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("sog_debug","launcher launched");
		int nTryChkRunTimes=0;
		while(true)
		{
			boolean bSafeStartup=true;
			ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			// Since API 21 this call returns only the caller's own tasks, which still covers both
			// activity classes checked here.
			List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(256);
			for (Iterator<RunningTaskInfo> iterator = runningTasks.iterator(); iterator.hasNext();) {
				RunningTaskInfo taskInfo = iterator.next();
				if (taskInfo.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity")
						||taskInfo.baseActivity.getClassName().equals("com.pelredor.lib.SNativeActivity"))
				{
					if(taskInfo.numRunning<1)
					{
						// This continue moves on to the next task in the same listing. A game task
						// with no running activities is therefore passed over while the counter is
						// below the limit. The counter is shared with the duplicate-launcher wait,
						// so it reaches the limit only after that wait has looped repeatedly.
						if(++nTryChkRunTimes<SAT_LAUNCH_MSG_LIMIT)
							continue;
						Log.d("sog_debug","SOGActivity:Relaunch native try time out");
						Intent intent=new Intent(this,SNativeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						this.startActivity(intent);
						this.finish();
					}
					else
					{
						Log.d("sog_debug","SOGActivity:Relaunch native");
						// The launching intent is reused with its class changed to
						// SNativeActivity, so whatever data started the launcher reaches the game.
						Intent intent=this.getIntent();
						if(intent!=null)
							intent.setClass(this, SNativeActivity.class);
						else
						{
							intent=new Intent(this,SNativeActivity.class);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						this.startActivity(intent);
						this.finish();
					}
					return;
				}
				else if(taskInfo.topActivity.getClassName().equals("com.pelredor.lib.SLaunchActivity"))
				{
					// Another task still running the launcher on top means a second launcher is
					// starting; this pass then ends unsafe and the loop sleeps and tries again.
					if(this.getTaskId()!=taskInfo.id&&taskInfo.numRunning>=1)
					{
						bSafeStartup=false;
						// After 20 unsafe passes (about two seconds), it starts SLaunchActivity
						// with REORDER_TO_FRONT to bring the existing one forward, and returns
						// without finishing.
						if(++nTryChkRunTimes>=SAT_LAUNCH_MSG_LIMIT)
						{
							Log.d("sog_debug","SOGActivity:Relaunch duplicate");
							Intent intent=new Intent(this,SLaunchActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							this.startActivity(intent);
							return;
						}
					}
				}
			}
			if(bSafeStartup)
			{
				Log.d("sog_debug","SOGActivity launcher normally startup");
				break;
			}
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				this.finish();
				return;
			}
			catch( Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				this.finish();
				return;
			}
		}
		
		// Armed only here, so the forwarding paths above, which return earlier, never trigger
		// System.exit in onDestroy.
		needexit=true;

			SUtility.setup(this);
			SUtility.setupUnhandledException();
			vLogo=new SVedioScreen(this);
			vLogo.show();		
    }
	
	/**
	 * Shows the comment text and starts a timer that posts a new comment every five seconds after
	 * a 100 ms delay. Any earlier timer is cancelled first, so only one rotation runs.
	 */
	public void startComment()
	{
		commonText.setVisibility(View.VISIBLE);
		// Math.random()*26 truncated gives a start index from 0 to 25, so each run begins at a
		// random comment.
		curcommonTxtIdx=(int)(Math.random()*26);
		if(commonTextTimer!=null)
		{
			commonTextTimer.cancel();
			commonTextTimer=null;
		}
		commonTextTimer=new Timer();
		commonTextTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				msg.what=SAT_LAUNCH_MSG_UPDATE_COMMENT_MSG;
				// Assumes comment_0 to comment_25 are consecutive string ids. UpdateTips rides
				// along in obj, and when it is non-empty the handler shows it on every tick
				// instead of the resource.
				msg.arg1=R.string.comment_0+curcommonTxtIdx;
				msg.obj=UpdateTips;
				handler.sendMessage(msg);
				// Wraps after 25 back to 0, so the rotation cycles through all 26 comments.
				curcommonTxtIdx=(curcommonTxtIdx+1)%26;
			}
			
		}, 
		100, SAT_COMMON_TIMER_INTERVAL);
	}
	
	public void stopComment()
	{
		if(commonTextTimer!=null)
		{
			commonTextTimer.cancel();
			commonTextTimer=null;
		}
	}
	
	/**
	 * Runs on the UI thread from handler and moves the bar toward to (0 to 100) over interval
	 * milliseconds. A negative to hides the bar. A zero interval jumps straight to the target. Any
	 * other interval animates one percent per tick on a Timer.
	 */
	public void moveProcess(int to,int interval)
	{
		if(to <  0)
		{
			progress.setVisibility(View.INVISIBLE);
		}
		else
		{
			int cur=progress.getProgress();
			// A target below the current value restarts the bar: it flashes to 100, blocks the UI
			// thread for 100 ms, then resets to 0 and animates up from there.
			if(cur>to)
			{
				progress.setProgress(100);
				progress.invalidate();
				try
				{
					Thread.sleep(100);
				}
				catch(Exception e)
				{
					
				}
				catch( Error e)
				{}
				progress.setProgress(0);
				progress.invalidate();
			}
			cur=progress.getProgress();
			
			int nTotal=to-cur;
			
			// Target already reached: any running animation is stopped and nothing else changes.
			if(nTotal<=0)
			{
				if(progresstimer!=null)
					progresstimer.cancel();
			}
			else if(interval==0)
			{
				// With no interval, the bar jumps to the target. At 100 it then blocks the UI
				// thread for 150 ms so the full bar is seen before the next message.
				progress.setProgress(to);
				progress.invalidate();
				if(to==100)
				{
					try
					{
						Thread.sleep(150);
					}
					catch(Exception e)
					{}
					catch( Error e){}
				}
				if(progresstimer!=null)
					progresstimer.cancel();
			}
			else
			{
				int nTimerInterval=SAT_PROGRESS_TIMER_INTERVAL;
					progressrate=1;
	
				progressdest=to;
				
				// nDefFrames is zero only when nTotal*50 < interval, meaning one-percent steps
				// every 50 ms would finish too early. The tick is then stretched to
				// interval/nTotal. Example: 0 to 95 over 25000 ms gives 4750/25000 = 0, so the
				// tick is 25000/95 = 263 ms and the crawl takes about 25 s. By contrast, 0 to 100
				// over 1000 ms keeps 50 ms ticks and takes five seconds.
				int nDefFrames=nTotal*SAT_PROGRESS_TIMER_INTERVAL/interval;
				if(nDefFrames==0)
				{
					nTimerInterval=interval/nTotal;
					if(nTimerInterval==0)
						nTimerInterval=10;
				}
				
				if(progresstimer!=null)
					progresstimer.cancel();
				// Each animation gets a fresh Timer after the old one is cancelled, because a
				// cancelled Timer cannot be scheduled again.
				progresstimer=new Timer();
				//指定任务执行
				progresstimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						// Runs on the Timer thread; it reads the shared progressdest and
						// progressrate fields rather than values captured at schedule time.
						if(progressdest<0)
							progresstimer.cancel();
						else
						{
							int curprocess=progress.getProgress();
							int nto=curprocess+progressrate;
							// Clamps the last step to the target and cancels the timer so the bar
							// never overshoots progressdest.
							if(nto >= progressdest)
							{
								nto=progressdest;
								setProgressRate(nto);
								progresstimer.cancel();
							}
							else
							{
								setProgressRate(nto);
							}
						}
					}
				}, 
				100, //延长100ms 
				nTimerInterval);
			}
		}
	}
	//truncates the log when it is missing or has reached GLOG_CLEAN_LINE
	public boolean preLog()
	{
		try
		{
			File fOld=new File(SUtility.getLogPath());
			if(fOld.exists()==false||fOld.length()>=GLOG_CLEAN_LINE)
			{
				// Opening without the append flag empties an existing file. A 300 KiB log becomes
				// zero bytes, a missing one is created empty, and a 100 KiB log is left alone.
				FileOutputStream log=new FileOutputStream(SUtility.getLogPath());
				log.flush();
				log.close();
			}
		}
		catch(IOException e)
		{
			
		}
		catch( Error e){}
		return true;
	}
	protected void setProgressText(int strid)
	{
		if(mainText!=null)
		{
			mainText.setText(strid);
		}
	}
	
	/**
	 * Called before every progress update so a bar hidden by a negative progress becomes visible
	 * again. A negative value still hides it again afterwards in moveProcess.
	 */
	protected void chkShowProgress()
	{
		if(progress!=null)
			progress.setVisibility(View.VISIBLE);
		if(mainText!=null)
			mainText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called from the animation Timer's thread, not only from the UI thread.
	 */
	protected void setProgressRate(int nRate)
	{
		progress.setProgress(nRate);
	}

	/**
	 * Two-step extraction: copy the asset to tmp.dat inside targetDir, then let
	 * SUtility.unCompressData unpack it into targetDir. Returns true only when both steps succeed.
	 * tmp.dat is deleted only on success, and its fixed name means two extractions into the same
	 * directory must not run at the same time.
	 */
	public boolean extractAssetData(String assetPath,String targetDir)
	{
		boolean ok=false;
		try
		{
			File dir=new File(targetDir);
			if(!dir.exists())
				dir.mkdirs();
			String tmpPath=targetDir+File.separator+"tmp.dat";
			if(!copyAssetFile(assetPath, tmpPath))
			{
				Log.d("extractAssetData", "From:"+assetPath+" To:"+targetDir+" failed!");	
				SUtility.appendLog("extractAssetData From:"+assetPath+" To:"+targetDir+" failed!");
			}
			else if(!SUtility.unCompressData(tmpPath,targetDir+File.separator))
			{
				Log.d("SUtility.unCompressData", "From:"+tmpPath+" To:"+targetDir+" failed!");	
				SUtility.appendLog("SUtility.unCompressData From:"+tmpPath+" To:"+targetDir+" failed!");
			}
			else
			{
				File delOper=new File(tmpPath);
				delOper.delete();
				ok=true;
			}
		}
		catch(Exception e)
		{
			Log.d("extractAssetData", "From:"+assetPath+" To:"+targetDir+" failed!");	
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			Log.d("extractAssetData", "From:"+assetPath+" To:"+targetDir+" failed!");	
			SUtility.appendLog(e.toString());
		}
		return ok;
	}
	
	/**
	 * Same copy loop as copyLibFile, but reading from the APK's assets. The target is deleted
	 * first, and any failure returns false after logging.
	 */
	protected boolean copyAssetFile(String from,String to)
	{
		boolean ok=false;
		int byteread = 0;
		try {						
				File fTo=new File(to);
				fTo.delete();
				
		        Context ctx=getApplicationContext();
		        if(ctx!=null)
		        {
		        	try (InputStream inStream =getApplicationContext().getResources().getAssets().open(from);
		            OutputStream fs = new BufferedOutputStream(new FileOutputStream(to)))
		            {
		            while ( (byteread = inStream.read(buffer)) != -1)
		            {
		              fs.write(buffer, 0, byteread);
		            }
		            }
		            
		            return true;
		        }
		        Log.d("Copy assetfaile", "From:"+from+" To:"+to+" failed!");	
                SUtility.appendLog("Copy assetfaile From:"+from+" To:"+to+" failed!");	
		} 
		catch (Exception e)
		{
            e.printStackTrace();
            Log.d("Copy assetfaile", "From:"+from+" To:"+to+" failed!");	
            SUtility.appendLog("Copy assetfaile From:"+from+" To:"+to+" failed!");
            SUtility.appendLog(e.toString());
		} 
		catch( Error e)
		{
            e.printStackTrace();
            Log.d("Copy assetfaile", "From:"+from+" To:"+to+" failed!");
            SUtility.appendLog(e.toString());
		}
        return ok;
	}
	
	/**
	 * Resuming and pausing are forwarded to the logo video so playback follows the activity's
	 * visibility.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(vLogo!=null)
			vLogo.resume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(vLogo!=null)
			vLogo.suspend();
	}
    
	/**
	 * Entry point for worker threads to update the progress UI. title 0 keeps the current main
	 * text, a negative nProgress hides the bar, and nInterval is the animation time in
	 * milliseconds (0 jumps).
	 */
	public void updateUIProgress(int title,int nProgress,String append,int nInterval)
	{
		ProgressAppendMsg data=new ProgressAppendMsg();
		data.appendtxt=append;
		data.progressinterval=nInterval;
		
		Message msg = new Message();
		msg.what=SAT_LAUNCH_MSG_UPDATEPROCESS;
		msg.arg1=title;
		msg.arg2=nProgress;
		msg.obj=data;
		
		handler.sendMessage(msg);
	}
	
	/**
	 * 1 starts the comment rotation; any other value stops it. Both run on the UI thread through
	 * handler.
	 */
	public void cmdComment(int nShow)
	{
		Message msg = new Message();
		msg.what=SAT_LAUNCH_MSG_COMMENT_VISIBLE;
		msg.arg1=nShow;
		handler.sendMessage(msg);
	}
	
	public void updateVersionTxt(String txt)
	{
		Message msg = new Message();
		msg.what=SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT;
		msg.obj=txt;
		handler.sendMessage(msg);
	}
	public void updateSmallProTxt(String txt)
	{
		Message msg = new Message();
		msg.what=SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS;
		msg.obj=txt;
		handler.sendMessage(msg);
	}
	/**
	 * Builds the dialog on the calling thread but creates and shows it on the UI thread. It is
	 * made non-cancelable so the user must press a button; callers then block in
	 * SComMessage.waitSel until a choice is made. Nothing is posted when no showable context
	 * exists.
	 */
	public void showComMsg(int szOkid,int szCancelid,int szTitleid,String szMsg)
	{
		Context ctx=SComMessage.getShowableContex(this);
		if(ctx!=null)
		{
			AlertDialog.Builder builder=SComMessage.showComMessage(this, szOkid, szCancelid, szTitleid, szMsg,false);
			builder.setCancelable(false);
			Message msg = new Message();
			msg.what=SAT_LAUNCH_MSG_SHOW_DLG;
			msg.arg1=0;
			msg.arg2=0;
			msg.obj=builder;		
			
			handler.sendMessage(msg);
		}
	}
	/**
	 * Finishing is posted so it happens on the UI thread after messages already queued.
	 */
	public void quit()
	{
		Message msg = new Message();
		msg.what=SAT_LAUNCH_MSG_QUIT;
		handler.sendMessage(msg);
	}
	
	//returns false when the installation fails
	public boolean chkInstall()
	{
		// On first run it picks and stores the data, lib and log paths. It then compares the
		// version.ini in the data path with the bundled asset, and installs when this is the first
		// run or the bundled version is newer. A missing or unparsable bundled version.ini counts
		// as success with nothing installed.
		SharedPreferences pref=getSharedPreferences("global",MODE_PRIVATE);
	
		boolean bfst=(pref.getBoolean("FirstRun", true));
		
		boolean ok=false;
		String dataPath="";
		if(bfst)
		{
		cmdComment(1);

		// 5000/100 = 50 ms interval, so the bar moves to 5 almost at once.
		updateUIProgress(R.string.firstrun_prepare,5,null,SAT_COMMON_TIMER_INTERVAL/100);
		
		String externPath="";
		try
		{
			// The app-specific external files directory; its path stays empty when storage is
			// unavailable.
			File t=getExternalFilesDir(null);
			if(t!=null)
				externPath=t.getPath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		Log.d("Install:externPath:", externPath);
		SUtility.appendLog("Install:externPath:"+externPath);
		if(externPath.length()>0)
		{
			try
			{
				File chker=new File(externPath);
				if(!chker.exists())
					chker.mkdirs();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			catch( Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
		}
		
		// This reading for the app's external directory comes from
		// SUtility.getExternalStorageSize, while the other two candidates are measured at their
		// own paths.
		long nExternalStorageSize=SUtility.getExternalStorageSize();
		String internelPath="";
		try
		{
			internelPath=getFilesDir().getPath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		Log.d("Install:internelPath:", internelPath);
		SUtility.appendLog("Install:internelPath:"+internelPath);
		
		long nInternalStorageSize= SUtility.getAvailableStorePath(internelPath);
		// For a secondary SD card, the app-specific suffix is copied from the external files path
		// by cutting off the primary storage root, so both cards use the same relative layout;
		// without that path, Android/<package> is appended instead.
		String outerSD= SUtility.getExternalSDPath();
		if(outerSD.length() > 0)
		{
			try
			{
				String sSysSupport=externPath;
				if(sSysSupport.length()==0)
					outerSD+=File.separator+"Android"+File.separator+getPackageName();
				else
				{
					String parsed=sSysSupport.replace(Environment.getExternalStorageDirectory().getPath(),"");
					outerSD+=parsed;
				}
			}
			catch(Exception e)
			{
				outerSD+=File.separator+"Android"+File.separator+getPackageName();
			}
			catch( Error e)
			{
				outerSD+=File.separator+"Android"+File.separator+getPackageName();
			}
			try
			{
				File chker=new File(outerSD);
				if(!chker.exists())
					chker.mkdirs();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			catch( Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
		}
		SUtility.appendLog("Install:outerSD:"+outerSD);
		long nOuterSDSize= SUtility.getAvailableStorePath(outerSD);
		// Candidates are tried in order: external files dir, then internal files dir, then
		// secondary SD. Each needs more than 200 MiB free. When none qualifies, the internal files
		// dir is used anyway.
		if(externPath != null && externPath.length()>0&&nExternalStorageSize>SAT_MIN_KEEP_INSTALL_SPACE){
			dataPath=externPath;
		}
		else if(internelPath!=null&&internelPath.length()>0&&nInternalStorageSize>SAT_MIN_KEEP_INSTALL_SPACE) {
			dataPath=internelPath;
		}
		else if(outerSD!=null&&outerSD.length()>0&&nOuterSDSize>SAT_MIN_KEEP_INSTALL_SPACE)
		{
			dataPath=outerSD;
		}
		else
		{
			dataPath=internelPath;
		}
		SUtility.appendLog("Install path:"+dataPath);
		// Native libraries always go under the internal files dir when it exists, whatever data
		// path was chosen; only its absence makes them follow the data path.
		String libDefPath=dataPath;
		if(getFilesDir()!=null)
			libDefPath=getFilesDir().getPath();
		String libPath=libDefPath+File.separator+"libs";	
		String logPath=dataPath+File.separator+"gameclient.log";
		
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("DataPath", dataPath);
		editor.putString("LibPath", libPath);
		editor.putString("LogPath", logPath);
		editor.commit();
		}
		
		// Read back through SUtility so later runs, which skip the first-run block, use the same
		// stored paths.
		dataPath=SUtility.getDataPath();
		String libPath=SUtility.getLibPath();
		int localVMajor=0;
		int localVMinor=0;
		int localVRevision=0;
		int localVBuild=0;
		boolean bCurInstalled=false;
		// Unreadable or partial local version data leaves the remaining fields at 0, so any valid
		// bundled version counts as newer.
		try
		{
			String path=dataPath+File.separator +"version.ini";
			File chker=new File(path);
			if(chker!=null&&chker.exists())
				bCurInstalled=true;
			SIniReader reader=new SIniReader(path);
			localVMajor=Integer.parseInt(reader.getValue("Version", "AppVersionMajor"));
			localVMinor=Integer.parseInt(reader.getValue("Version", "AppVersionMinor"));
			localVRevision=Integer.parseInt(reader.getValue("Version", "AppVersionRevision"));
			localVBuild=Integer.parseInt(reader.getValue("Version", "AppVersionBuild"));
		}
		catch(Exception e)
		{
			
		}
		catch( Error e){}
		
		int buddleVMajor=0;
		int buddleVMinor=0;
		int buddleVRevision=0;
		int buddleVBuild=0;
		int instVMajor=0;
		int instVMinor=0;
		int instVRevision=0;
		int instVBuild=0;
		boolean bCurIsUpdatePkg=false;
		// The bundled version.ini holds the App* version of the packaged resources, plus the
		// Major/Minor/Revision/Build target used to build the ABI library download URL.
		try
		{
			InputStream inStream =getApplicationContext().getResources().getAssets().open("version.ini");
		    SIniReader reader=new SIniReader(inStream);

		    buddleVMajor=Integer.parseInt(reader.getValue("Version", "AppVersionMajor"));
		    buddleVMinor=Integer.parseInt(reader.getValue("Version", "AppVersionMinor"));
		    buddleVRevision=Integer.parseInt(reader.getValue("Version", "AppVersionRevision"));
		    buddleVBuild=Integer.parseInt(reader.getValue("Version", "AppVersionBuild"));
			instVMajor=Integer.parseInt(reader.getValue("Version", "MajorVersion"));
			instVMinor=Integer.parseInt(reader.getValue("Version", "MinorVersion"));
			instVRevision=Integer.parseInt(reader.getValue("Version", "RevisionVersion"));
			instVBuild=Integer.parseInt(reader.getValue("Version", "BuildVersion"));
		}
		catch(Exception e)
		{
			bCurIsUpdatePkg=true;
		}
		catch( Error er)
		{
			bCurIsUpdatePkg=true;
		}

		if(bCurIsUpdatePkg)
		{
			ok=true;
		}
		else
		{
		boolean buddleBigger=false;
		if(buddleVMajor>localVMajor)
			buddleBigger=true;
		else if(buddleVMajor<localVMajor)
			buddleBigger=false;
		else if(buddleVMinor>localVMinor)
			buddleBigger=true;
		else if(buddleVMinor<localVMinor)
			buddleBigger=false;
		else if(buddleVRevision>localVRevision)
			buddleBigger=true;
		else if(buddleVRevision<localVRevision)
			buddleBigger=false;
		else if(buddleVBuild>localVBuild)
				buddleBigger=true;
		else 
				buddleBigger=false;
		
		boolean needInstall=false;
		if(bfst||buddleBigger)
			needInstall=true;
		if(needInstall)
		{
				SUtility.appendLog("InstallBegin");
				// An existing install is wiped through SUtility.deleteDirectory, with "users"
				// passed as its second argument, and the directory is then recreated empty.
				if(bCurInstalled)
				{
					File forder=new File(dataPath);
					SUtility.deleteDirectory(forder,"users");
					forder.mkdirs();
				}
				
				// launcher.cfg is copied first because prepareABI reads BaseUrl from it in the
				// data path.
				if(!copyAssetFile("launcher.cfg", dataPath+File.separator+"launcher.cfg"))
				{
					SUtility.appendLog("launcher.cfg copy failed");
					updateUIProgress(R.string.str_basefailed,0,null,0);
					return false;
				}
				
				String szABI=SUtility.getABIPerfix();
				String szTargetV=String.format("%d.%d.%d.%d",instVMajor,instVMinor,instVRevision,instVBuild);

				Log.d("ABI1:",Build.CPU_ABI);
				Log.d("ABI2:",Build.CPU_ABI2);
				Log.d("Choose ABI:",szABI);
				boolean bDefaultABI=szABI.equals(SUtility.SAT_DEFAULT_ABI);
				// Devices whose ABI is not the packaged default download their libraries from the
				// server instead of using lib.spk.
				if(!bDefaultABI&&!prepareABI(dataPath,szABI,libPath,szTargetV))
				{
					SUtility.appendLog("prepareABI failed");
					updateUIProgress(R.string.abierror,5,null,SAT_COMMON_TIMER_INTERVAL/100);
					return false;
				}
				
				// gnustl_shared is loaded before compress, in the same order chkUpdate uses. Both
				// are needed here because the unpacking below goes through
				// SUtility.unCompressData.
				if(!fixLoadLibrary("gnustl_shared"))
				{
					Log.d("SOG Exception", "Load gnustl_shared");
					SUtility.appendLog("gnustl_shared failed");
					updateUIProgress(R.string.str_modulefailed,5,null,SAT_COMMON_TIMER_INTERVAL/100);
					return false;
				}
					
				if(!fixLoadLibrary("compress"))
				{
					Log.d("SOG Exception", "Load compress");
					SUtility.appendLog("Load compress failed");
					updateUIProgress(R.string.str_modulefailed,5,null,SAT_COMMON_TIMER_INTERVAL/100);
					return false;
				}

				updateUIProgress(R.string.firstrun_prepare,15,null,SAT_PROGRESS_TIMER_INTERVAL*2);
				 // Only the default ABI unpacks the bundled lib.spk into the lib path; other ABIs
				 // already got their libraries from prepareABI.
				 if(bDefaultABI&&!extractAssetData("lib.spk", libPath))
				 {
					 Log.d("SOG Exception", "Load asset"+libPath);
					 SUtility.appendLog("copy lib assets failed");
						updateUIProgress(R.string.str_modulefailed,0,null,0);
							return false;
				 }
				 updateUIProgress(R.string.firstrun_prepare,90,null,500);
				
				 try
					{
						AssetManager assetManager =getAssets(); 
					    String [] files = assetManager.list("res"); 
					    
						File TargetDir=new File(dataPath);
						if(!TargetDir.exists())
							TargetDir.mkdirs();
						updateUIProgress(R.string.firstrun_prepare,100,null,0);
					// More than one CPU means the res assets are unpacked on two threads.
					// Otherwise each one is extracted in turn through extractAssetData.
					if(getNumCores()>1)
					{
						SUtility.appendLog("Multithread installing");
						Log.d("SOG_DEBUG", "Multithread installing");
						
						// The balancing below uses indexes 0 and 1 directly, so this count must
						// stay 2.
						final int nMaxThread=2;
						LinkedList<String>[] lsHelper=new LinkedList[nMaxThread];
						long[] nTotalSize=new long[nMaxThread];
						
						for(int nIdx=0;nIdx<nMaxThread;nIdx++)
						{
							lsHelper[nIdx]=new LinkedList<String>();
							nTotalSize[nIdx]=0;
						}
						updateUIProgress(R.string.firstrun_prepare,0,null,0);
						
						for(int nFileIdx=0;nFileIdx<files.length;nFileIdx++)
						{
							updateUIProgress(R.string.firstrun_prepare,95,null,SAT_PROGRESS_TIMER_INTERVAL*2);
						
						String assetPath="res"+File.separator+files[nFileIdx];
						// 4096 bytes is used as the size when openFd fails, which happens for
						// assets stored compressed in the APK.
						long nLen= 1024*4;
						try
						{
							AssetFileDescriptor Fd=assetManager.openFd(assetPath);
							if(Fd!=null)
							{
								Log.d("sog", "Fd open:"+assetPath);
								nLen=Fd.getLength();
								Fd.close();
							}
						}
						catch(Exception e)
						{
							Log.d("SOG Exception", "Load fd failed:"+assetPath);
							e.printStackTrace();
							SUtility.appendLog(e.toString());
						}
						catch( Error intternalError)
						{
							Log.d("SOG Exception", "Load fd failed:"+assetPath);
							intternalError.printStackTrace();
							SUtility.appendLog(intternalError.toString());
						}

						// All res assets are copied out as numbered .stmp files before any
						// unpacking, so the data path temporarily holds every compressed copy.
						String tmpPath=String.format("%s/%d.stmp",dataPath,nFileIdx);
						if(!copyAssetFile(assetPath, tmpPath))
						{
							Log.d("SOG Exception", "copy asset failed:"+tmpPath);
							SUtility. appendLog("copyasset failed:"+assetPath+" to:"+tmpPath);
							updateUIProgress(R.string.str_resfailed,0,null,0);
							return false;
						}
						else
						{
							// Greedy balancing: each file joins the list with the smaller running
							// total, and ties go to list 0. Example: sizes 10, 7 and 5 give list 0
							// = 10 and list 1 = 7 + 5 = 12. push adds at the front, so each list
							// is later unpacked in reverse copy order.
							if(nTotalSize[0]>nTotalSize[1])
							{
								nTotalSize[1]+=nLen;
								lsHelper[1].push(tmpPath);
							}
							else
							{
								nTotalSize[0]+=nLen;
								lsHelper[0].push(tmpPath);
							}
							updateUIProgress(R.string.firstrun_prepare,100,null,0);
						}
						updateUIProgress(R.string.firstrun_prepare,0,null,SAT_PROGRESS_TIMER_INTERVAL*2);
						}

						Log.d("SOG Exception", "Starting uncompress thread");
						int nMainTaskIdx=0;
						int nTTaskIdx=1;
						// The larger list stays on this thread and the smaller goes to the helper
						// thread.
						if(nTotalSize[0]<nTotalSize[1])
						{
							nMainTaskIdx=1;
							nTTaskIdx=0;
						}
						final LinkedList<String> lsT=lsHelper[nTTaskIdx];
						final String ToPath=dataPath;
						// A one-element array lets the helper thread report failure back to this
						// method; the flag is read only after join.
						final boolean[] unpackFailed={false};
						Runnable unPackRunable=new Runnable()
						{
							@Override
							public void run()
							{
								for (Iterator<String> iterator = lsT.iterator(); iterator.hasNext();)
								{
									String szPkName = iterator.next();
									// The helper stops at its first failure and deletes each
									// temporary file only after it has been unpacked.
									if(!SUtility.unCompressData(szPkName,ToPath+File.separator))
									{
										SUtility.appendLog("uncompress failed:"+szPkName+" failed");
										Log.d("SOG Exception", "unCompressData failed:"+szPkName);
										updateUIProgress(R.string.str_uncompressfailed,0,null,0);
										unpackFailed[0]=true;
										break;
									}
									else
									{
										File delOper=new File(szPkName);
										delOper.delete();
									}
								}
							}
						};
						Thread UnpackThead=new Thread(unPackRunable);
						UnpackThead.start();
						Log.d("SOG Exception", "uncompress main thread start");
						// This thread unpacks its own list while the helper runs. A failure here
						// returns false at once without waiting for the helper.
						LinkedList<String> lsMain=lsHelper[nMainTaskIdx];
						int nNum=lsMain.size();
						if(nNum>0)
						{
							updateSmallProTxt(String.format("0/%d", nNum));
							int nCurIdx=0;
							for (Iterator<String> iterator = lsMain.iterator(); iterator.hasNext();)
							{
								String szPkName = iterator.next();
								// Resetting to 0 and then crawling to 95 over 25 s gives visible
								// motion for each package, whose real unpack time is unknown.
								updateUIProgress(R.string.firstrun_prepare,0,null,0);
								updateUIProgress(R.string.firstrun_prepare,95,null,25000);
								if(!SUtility.unCompressData(szPkName,ToPath+File.separator))
								{
									SUtility.appendLog("uncompress failed:"+szPkName+" failed");
									Log.d("SOG Exception", "unCompressData failed:"+szPkName);
									updateUIProgress(R.string.str_uncompressfailed,0,null,0);
									return false;
								}
								else
								{
									updateUIProgress(R.string.firstrun_prepare,100,null,0);
									updateSmallProTxt(String.format("%d/%d", ++nCurIdx,nNum));
									new File(szPkName).delete();
								}
							}
						}
						Log.d("SOG Exception", "reinstall pak done");
						updateSmallProTxt("");
						try
						{
							// Waits for the helper before trusting its flag, so a helper failure
							// still fails the install.
							UnpackThead.join();
							if(unpackFailed[0])
								return false;
						}
						catch (Exception e)
						{
							Log.d("SOG Exception", "multithread uncompress failed");
							updateUIProgress(R.string.str_uncompressfailed,0,null,0);
							SUtility.appendLog(e.toString());
							return false;
						}
						catch( Error er)
						{
							Log.d("SOG Exception", "multithread uncompress failed");
							updateUIProgress(R.string.str_uncompressfailed,0,null,0);
							SUtility.appendLog(er.toString());
							return false;
						}
					 
					}
					else
					{
						Log.d("SOG_DEBUG", "Singlethread installing");
						int nNum=files.length;
						if(nNum>0)
						{
							updateSmallProTxt(String.format("0/%d", nNum));
							for(int nIdx=0;nIdx<nNum;nIdx++)
							{
								// The 0 and then 99 over 15 s pair restarts the bar and crawls it
								// for each asset extracted on a single core.
								updateUIProgress(R.string.firstrun_prepare,0,null,100);
								updateUIProgress(R.string.firstrun_prepare,99,null,15000);

							String szPkName=files[nIdx];
							if(!extractAssetData("res"+File.separator+szPkName,dataPath))
							{
								updateUIProgress(R.string.str_uncompressfailed,0,null,0);
								Log.d("SOG Exception", "unCompressData failed:"+"res"+File.separator+szPkName);
								SUtility.appendLog("unCompressData failed:"+"res"+File.separator+szPkName);
								return false;
							}
							else
							{
								updateSmallProTxt(String.format("%d/%d", nIdx+1,nNum));
							updateUIProgress(R.string.firstrun_prepare,100,null,0);
							}
							}
						}
					}

					}
					catch(IOException e)
					{
						Log.d("SOG Exception", "uncompress failed");
						e.printStackTrace();
						SUtility.appendLog(e.toString());
						updateUIProgress(R.string.str_uncompressfailed,0,null,0);
						return false;
					}
					catch( Error er)
					{
						Log.d("SOG Exception", "uncompress failed");
						er.printStackTrace();
						SUtility.appendLog(er.toString());
						updateUIProgress(R.string.str_uncompressfailed,0,null,0);
						return false;
					}
				
				updateUIProgress(R.string.update_doupdate,0,null,0);
				// version.ini is copied only after every resource has been unpacked, so the
				// recorded local version advances only when the install reached this point.
				if(!copyAssetFile("version.ini", dataPath+File.separator+"version.ini"))
				{
					updateUIProgress(R.string.str_preparefailed,0,null,0);
					Log.d("SOG Exception", "copyAssetFile failed:"+"version.ini");
					SUtility.appendLog("copyAssetFile failed:"+"version.ini");
					return false;
				}
				
				Log.d("SOG Exception", "reinstall version done");	
				updateUIProgress(R.string.update_doupdate,98,null,2000);
					
					SharedPreferences.Editor editor=pref.edit();

					// Only the default ABI counts as fully installed here; other ABIs get
					// FullInstalled after their first successful update in accRunnable.
					if(bDefaultABI)
						editor.putBoolean("FullInstalled", true);
					editor.putBoolean("FirstRun", false);
				
				String dmpURL="";
				try
				{
					// DumpURL is read from the freshly installed gamesettings.ini and committed
					// together with FirstRun and FullInstalled in one commit.
					SIniReader reader=new SIniReader(dataPath+File.separator+"gamesettings.ini");
					dmpURL=reader.getValue("Game", "DumpURL");
				}
				catch(IOException e)
				{
					Log.d("SOG Exception", "dmpURL failed");
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}
				catch( Error e)
				{
					Log.d("SOG Exception", "dmpURL failed");
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}
				editor.putString("DumpURL", dmpURL);
				editor.commit();
				Log.d("SOG Exception", "reinstall commit settings done");	
				updateUIProgress(R.string.update_doupdate,100,null,0);
				cmdComment(0);
				SUtility.shake(1000);
		}
			// Reached when no install was needed or the install finished.
			ok=true;
		}
		return ok;
	}
	
	/**
	 * Downloads and extracts the four native libraries for a non-default ABI into szLibPath,
	 * stopping at the first failed download. It shows "n/4" as it goes and returns true only when
	 * all four arrive.
	 */
	protected boolean prepareABI(String szDataPath,String szABIPerfix,String szLibPath,String szTargetVersion)
	{
		try
		{	
			updateSmallProTxt("0/4");
			String cfgPath=szDataPath+File.separator+"launcher.cfg";
			SIniReader reader=new SIniReader(cfgPath);
			String baseURL=reader.getValue("Cfg", "BaseUrl");
			// The target version's dots become underscores to form a directory name. Example:
			// BaseUrl plus "1_0_2_7/" plus the ABI prefix and a slash, for target 1.0.2.7.
			String verName=szTargetVersion.replace('.', '_');
			String libURL=baseURL+verName+"/"+szABIPerfix+"/";
			Log.d("ABIPrepare",libURL);
			try
			{
				File Dir=new File(szLibPath);
				Dir.mkdirs();
			}
			catch(Exception e)
			{
				
			}
			catch( Error err){}
			// Each library gets a reset to 0 followed by a one-second sweep to 100, since download
			// time is not known in advance.
			updateUIProgress(R.string.update_abi_prepare,0,null,SAT_PROGRESS_TIMER_INTERVAL);
			updateUIProgress(R.string.update_abi_prepare,100,null,1000);
			
			if(!SUtility.tryhttpDownloadExtractTo(szLibPath,libURL+"libcompress.so.zp"))
			{
				return false;
			}
			updateSmallProTxt("1/4");
			updateUIProgress(R.string.update_abi_prepare,0,null,SAT_PROGRESS_TIMER_INTERVAL);
			updateUIProgress(R.string.update_abi_prepare,100,null,1000);
		
			if(!SUtility.tryhttpDownloadExtractTo(szLibPath, libURL+"libcurl.so.zp"))
			{
				return false;
			}
			updateSmallProTxt("2/4");
			
			updateUIProgress(R.string.update_abi_prepare,0,null,SAT_PROGRESS_TIMER_INTERVAL);
			updateUIProgress(R.string.update_abi_prepare,100,null,1000);
			if(!SUtility.tryhttpDownloadExtractTo(szLibPath, libURL+"libautoupdater.so.zp"))
			{
				return false;
			}
			
			updateSmallProTxt("3/4");
			updateUIProgress(R.string.update_abi_prepare,0,null,SAT_PROGRESS_TIMER_INTERVAL);
			updateUIProgress(R.string.update_abi_prepare,100,null,1000);
			if(!SUtility.tryhttpDownloadExtractTo(szLibPath, libURL+"libgnustl_shared.so.zp"))
			{
				return false;
			}
			updateSmallProTxt("4/4");
		}
		catch (Exception e)
		{
			Log.d("SOG_DEBUG", "Prepare ABI Failed");
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}
		catch( Error err)
		{
			Log.d("SOG_DEBUG", "Prepare ABI Failed");
			err.printStackTrace();
			SUtility.appendLog(err.toString());
			return false;
		}
		
		updateUIProgress(R.string.update_abi_prepare,3,null,SAT_PROGRESS_TIMER_INTERVAL);
		updateSmallProTxt("");
		return true;
	}
	
	/**
	 * The default ABI counts as fully installed whatever the stored flag says; other ABIs rely on
	 * the FullInstalled preference.
	 */
	protected boolean chkFullInstalled()
	{
		return SUtility.isDefaultABI()?true:getSharedPreferences("global", MODE_PRIVATE).getBoolean("FullInstalled", false);
	}
	
	/**
	 * True when any listed task has SNativeActivity as its top activity.
	 */
	protected boolean chkGameRunning()
	{
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(256);
		boolean ok=false;
		for (Iterator<RunningTaskInfo> iterator = runningTasks.iterator(); iterator.hasNext();) {
			RunningTaskInfo taskInfo = iterator.next();
			if (taskInfo.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity")) {
				ok=true;
				break;
			}
		}
		return ok;
	}
	
	/**
	 * Looks for a downloaded reinstall.apk in the data path and hands it to the package installer
	 * when it is a valid archive whose versionName differs from the running app. A corrupt archive
	 * or a file with the same version is deleted. Returns true only when the installer was
	 * started.
	 */
	protected boolean chkReinstall()
	{
		boolean ok=false;
		try
		{
			String path=SUtility.getDataPath()+File.separator +"reinstall.apk";
			File apkFile=new File(path);
			if(apkFile.exists())
			{
				if(SUtility.zipChkValid(path)&&this.getPackageManager().getPackageArchiveInfo(path, 0)!=null)
				{
				String szCurPakName=SUtility.getVersion(this);
				String szThatPakName=this.getPackageManager().getPackageArchiveInfo(path, 0).versionName;
				if(szThatPakName!=null&&
						!szCurPakName.equals(szThatPakName))
				{
					try
					{
						SharedPreferences pref= getSharedPreferences("global", MODE_PRIVATE);
						SharedPreferences.Editor editor=pref.edit();
						// Counts consecutive runs that launched the installer. accRunnable resets
						// it to 0 whenever this method returns false. Example: 0 becomes 1 with an
						// install, 1 becomes 2 with an install, and at 2 the file is deleted.
						int nCurUpdateTimes=pref.getInt("UpdateApk", 0);
						if(nCurUpdateTimes>1)
						{
							//give up after two install attempts
							apkFile.delete();
							return ok;
						}
						else
						{
							editor.putInt("UpdateApk", nCurUpdateTimes+1);
							editor.commit();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					catch( Error er)
					{
						er.printStackTrace();
					}
					// ACTION_VIEW with the package-archive MIME type opens the system installer.
					// NO_HISTORY keeps it out of the back stack.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive"); 
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent); 
					ok=true;
				}
				else
				{
					apkFile.delete();
				}
				}
				else
				{
					Log.d("SOG", "SOGReinstall invalid apk file!");
					apkFile.delete();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		return ok;
	}
	
	/**
	 * Stops SService and starts it again, so the game begins with a freshly started service.
	 */
	protected void launchService()
	{
		try
		{
			Intent iE=new Intent();
			iE.setClass(getApplicationContext(), SService.class);
			stopService(iE);
			Intent iS=new Intent();
			iS.setClass(getApplicationContext(), SService.class);
			startService(iS);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch( Error er)
		{
			er.printStackTrace();
		}
	
	}
	
	/**
	 * Final hand-over. It restarts the service, fetches the server list through native code while
	 * a 20 s welcome crawl runs, and then starts SNativeActivity in a new task and finishes the
	 * launcher. When memory is low, a warning replaces the launch text and the hand-over waits
	 * three seconds.
	 */
	protected void launchGame()
	{
		Log.d("sog_debug","launch service");
		launchService();
		Log.d("sog_debug","launch game");
		updateUIProgress(R.string.welcome,0,null,100);
		updateUIProgress(R.string.welcome,100,null,SAT_COMMON_TIMER_INTERVAL*4);
		
		ActivityManager activityManager = (ActivityManager) SUtility.gCurActivity 
                .getSystemService(Context.ACTIVITY_SERVICE);
		  ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
	      activityManager.getMemoryInfo(outInfo);
	      boolean bNeedWait=false;
	      if(outInfo.availMem<SAT_MIN_MEM_WORNING_LOWLINE)
	      {
	    	  updateUIProgress(R.string.limit_warning,100,null,0);
	    	  bNeedWait=true;
	      }
		try
		{
			// downloadSvrList runs before the game starts and blocks this worker thread until it
			// returns.
			downloadSvrList();
			if(bNeedWait)
				Thread.sleep(3000);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		// Cleared before starting the game so finishing this activity does not exit the process.
		needexit=false;
		if(!bNeedWait)
			updateUIProgress(R.string.update_launchgame,100,null,0);
		Intent intent=new Intent(getApplicationContext(),SNativeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		startActivity(intent);
        quit();
	}
	
	/**
	 * Used when the updater replaced launcher files. It starts a new launcher instance in a new
	 * task with no history and finishes this one, with needexit cleared first.
	 */
	protected void launchSelf()
	{
		needexit=false;
			updateUIProgress(R.string.update_launchself,100,null,0);
			Intent intent=new Intent(getApplicationContext(),SLaunchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
	        quit();
	}
	
	/**
	 * Loads lib<libName>.so from the lib path when that file exists (downloaded or unpacked
	 * there); otherwise it uses the APK's own copy through System.loadLibrary. Example: "curl"
	 * looks for libcurl.so in the lib path. A failed load, usually an UnsatisfiedLinkError,
	 * returns false.
	 */
	protected boolean fixLoadLibrary(String libName)
	{
		
		boolean ok=false;
		String libAlterPath=SUtility.getLibPath()+File.separator+"lib"+libName+".so";
		boolean exists=false;
		try
		{
			File file=new File(libAlterPath);
			if(file!=null&&file.exists())
				exists=true;
		}
		catch(Exception any)
		{
			any.printStackTrace();
			SUtility.appendLog(any.toString());
			return ok;
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return ok;
		}
		
		try
		{
			if(exists)
			{
				System.load(libAlterPath);
				Log.d("SOG_DEBUG","Loading liberary from path:"+libAlterPath);
			}
			else
			{
				System.loadLibrary(libName);
				Log.d("SOG_DEBUG","Loading liberary from inner "+libName);
			}
			ok=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		return ok;
	}
	
	/**
	 * Loads gnustl_shared, compress, curl and autoupdater in that order, and any failure returns
	 * FAILED. Only after all four are loaded does it call the class's native update methods:
	 * prepare first, then the update routine. doneUpdate follows the routine whatever its result.
	 */
	protected int chkUpdate()
	{
		updateUIProgress(R.string.update_prepare,0,null,0);
		int ret=SAT_LAUNCH_UPDATE_RESULT_FAILED;
		if(!fixLoadLibrary("gnustl_shared"))
		{
			ret=SAT_LAUNCH_UPDATE_RESULT_FAILED;
		}
		else
		if(!fixLoadLibrary("compress"))
		{
			ret=SAT_LAUNCH_UPDATE_RESULT_FAILED;
		}
		else
		if(!fixLoadLibrary("curl"))
		{
			ret=SAT_LAUNCH_UPDATE_RESULT_FAILED;
		}
		else
		if(!fixLoadLibrary("autoupdater"))
		{
			ret=SAT_LAUNCH_UPDATE_RESULT_FAILED;
		}
		else
		{
			updateUIProgress(R.string.update_prepare,5,null,SAT_PROGRESS_TIMER_INTERVAL*2);
			if(!chkUpdatePrepare())
			{
				ret=SAT_LAUNCH_UPDATE_RESULT_FAILED;
			}
			else
			{
				updateUIProgress(R.string.update_prepare,10,null,200);
				ret=chkUpdateRoutine();
				doneUpdate();
				updateUIProgress(R.string.update_done,100,null,0);
			}
		}

		return ret;
	}
	
	protected boolean chkUpdatePrepare()
	{
		boolean ok=false;
		// Passes the data, lib and log paths, PkgName, ABI prefix and app version code to the
		// native updater. PkgName comes from reloadLauncherCfg, which accRunnable calls before
		// this.
		if(!prepareUpdate(SUtility.getDataPath(), SUtility.getLibPath(), SUtility.getLogPath(), PkgName,SUtility.getABIPerfix(),SUtility.getVersionCode(SUtility.gCurActivity)))
		{		
		}
		else
		{
			Context ctx=getApplicationContext();
			if(ctx!=null)
			{
				String vCur=ctx.getString(R.string.version_cur);
				String vTxt=vCur+":"+SUtility.getVersion(SUtility.gCurActivity);
				updateVersionTxt(vTxt);
			}
			ok=true;
		}
		return ok;
	}
	/**
	 * Asks the native side whether an update is needed. Failed startup returns FAILED. No update
	 * on a fully installed app returns SUCESS. Otherwise it fetches the tips, starts the updater
	 * and polls its events until one ends the update.
	 */
	protected int chkUpdateRoutine()
	{
		int ret=SAT_LAUNCH_UPDATE_RESULT_FAILED;
		int chkres=0;
		try
		{
			chkres=chkNeedUpdate();
			SUtility.gSupperVersion=isSupperVersion();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch( Error err)
		{
			err.printStackTrace();
		}
		switch(chkres)
		{
		case SAT_LAUNCH_UPDATE_VERSION_STARTUPFAILED:
			// version check failed
			break;
		case SAT_LAUNCH_UPDATE_VERSION_NONEEDUPDATE:
		{
			if(chkFullInstalled())
			{
				updateUIProgress(R.string.update_version_ok,100,null,0);
				ret=SAT_LAUNCH_UPDATE_RESULT_SUCESS;
				break;
			}
			// not fully installed yet: fall through and run the update
		}
		default:
		{
			{
            	 try
                 {
            		 String  updateTipsLocalPath=SUtility.getDataPath()+File.separator +"updatetips.ini";
            		 chkUpdateCfg("updatetips.ini", updateTipsLocalPath, UpdateTipsURL,"","",0);
            		 // The first tips entry is re-encoded to default-charset bytes and decoded as
            		 // UTF-8 before being shown in the comment rotation.
            		 UpdateTips=EncodingUtils.getString(new SIniReader(updateTipsLocalPath).getValue("tips", "t0").getBytes(), "utf-8");
                 }
            	 catch(Exception e)
            	 {
            		 e.printStackTrace();
            		 SUtility.appendLog(e.toString());
            	 }
            	 catch( Error er)
            	 {
            		 er.printStackTrace();
            		 SUtility.appendLog(er.toString());
            	 }
			}
			
			cmdComment(1);
			// The argument is true while the app is not fully installed, so a first update on a
			// non-default ABI passes true.
			if(startUpdate(!chkFullInstalled()))
			{
				int result=0;
				// Busy poll: each loop either handles one event or yields. Only UPDATESELF, FAILED
				// and COMPLETE leave the loop; GOON and unknown results keep polling.
				while(true)
				{
					if(peekUpdateEvent())
					{
						result=processUpdateEvent();
						switch(result)
						{
						case SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF:
							{
							cmdComment(0);
							ret=SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH;
							}
						// UPDATESELF returns NEEDLAUNCH so accRunnable restarts the launcher
						// through launchSelf.
						return ret;
						case SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED:
						{
							
							cmdComment(0);
						}
						return ret;
						case SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON:
						{
							
						}	
						break;
						case SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE:
							{
							SUtility.shake(1000);
							cmdComment(0);
							ret=SAT_LAUNCH_UPDATE_RESULT_SUCESS;
							}
						return ret;
						}					
					}
					else
					{
						Thread.yield();
					}
				}
			}
		}
		break;
		}
		return ret;
	}
	
	/**
	 * Reads the latest updater event and turns it into UI updates and a polling result. Download
	 * events only update the UI and return GOON. Update events can ask the user before a download
	 * and can end the loop with UPDATESELF, COMPLETE or FAILED.
	 */
	protected int processUpdateEvent()
	{
		int ret=SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON;
		int nEventType=getLatestUpdateEventType();
		int nEventSubType=getLatestUpdateEventSubType();
		long nEventParam0=getLatestUpdateEventParam(0);
		long nEventParam1=getLatestUpdateEventParam(1);
		long nEventParam2=getLatestUpdateEventParam(2);

		Context ctx=getApplicationContext();
		String szCommsg=ctx!=null?ctx.getString(R.string.commsg_updatedownload):"";
		switch(nEventType)
		{
		case SAT_UPDATER_DOWNLOAD_EVENT:
			{
				if(nEventSubType==SAT_DOWNLOAD_FILESTAT)
				{
					updateUIProgress(R.string.update_downloading,0, String.format("%dKB/s", curProcessSpeed),0);
				}
				else if(nEventSubType==SAT_DOWNLOAD_EVENT_PROCESS&&
					nEventParam2!=0)
				{
					Log.d("sog_debug",String.format("Sog downloading %d",nEventParam2));
					curProcessSpeed=nEventParam2/1024;
					// Speed is parameter 2 divided by 1024, and progress is 100 × done / total.
					// Example: 512 of 2048 gives 25 %, and 1048576 gives 1024KB/s.
					updateUIProgress(R.string.update_downloading,(int)(100*nEventParam0/nEventParam1), String.format("%dKB/s", curProcessSpeed),1000);
				}
				else if(nEventSubType==SAT_DOANLOAD_EVENT_FILE_END)
				{
					// Capped at the total announced by DOWNLOADWAIT. The "n/m" text appears only
					// when more than one file is being downloaded.
					if(curProcessDownload<curTotaldownload)
						curProcessDownload++;
					if(curTotaldownload>1)
					updateSmallProTxt(String.format("%d/%d", curProcessDownload,curTotaldownload));
					updateUIProgress(R.string.update_downloading,100, String.format("%dKB/s", curProcessSpeed),0);
				}
			}
			break;
		case SAT_UPDATER_UPDATE_EVENT:
			{
				if(nEventSubType==SAT_UPDATER_EVENT_DOWNLOADWAIT)
				{
					// Parameter 0 is the number of files and parameter 1 the download size in
					// bytes. Writing 1 into parameter slot 2 lets the download go ahead, and 0
					// declines it.
					curTotaldownload=(int)nEventParam0;
					curProcessDownload=0;
					int nNetState=SUtility.getNetState();
					// On Wi-Fi the download is accepted without asking.
					if(nNetState==SUtility.SNET_WIFI)
					{
						modifyLatestUpdateEventParamAsPointer(2, 1);
					}
					else
					{
						try
						{
							// Downloads under 10 KB proceed silently. Larger ones block this
							// worker in waitSel until the user picks continue or quit.
							if(ctx!=null&&nEventParam1/1024 >=10)
							{
								if(nEventParam1<1024*1024)
								showComMsg(R.string.commsg_continue, R.string.commsg_quit,R.string.commsg_notice, String.format(ctx.getString(R.string.update_tips), nEventParam1/1024));
								else
								{
									// Integer division to KB comes first, then float division to
									// MB. Example: 3,500,000 bytes gives 3417 KB and then about
									// 3.34 MB.
									float fMb=nEventParam1/1024;
									showComMsg(R.string.commsg_continue, R.string.commsg_quit,R.string.commsg_notice, String.format(ctx.getString(R.string.update_tips_mb), fMb/1024f));
								}
							SComMessage.waitSel();
							if(SComMessage.selresult==SComMessage.SAT_COMMSG_SEL_CANCEL)
								modifyLatestUpdateEventParamAsPointer(2, 0);
							else
								modifyLatestUpdateEventParamAsPointer(2, 1);
							}
							else
							{
								modifyLatestUpdateEventParamAsPointer(2, 1);
							}

						}
						catch(Exception e)
						{
							e.printStackTrace();
							SUtility.appendLog(e.toString());
						}
						catch( Error er)
						{
							er.printStackTrace();
							SUtility.appendLog(er.toString());
						}
					}
					if(curTotaldownload>1)
					updateSmallProTxt(String.format("%d/%d", curProcessDownload,curTotaldownload));
				}
				else if(nEventSubType==SAT_UPDATER_EVENT_FILESTART)
				{
					// A long crawl to 85 % covers applying the downloaded files, whose duration is
					// not reported.
					updateUIProgress(R.string.update_doupdate,85,null,15000);
					updateSmallProTxt("");
				}
				else if(nEventSubType==SAT_UPDATER_EVENT_START)
				{
				}
				else if(nEventSubType==SAT_UPDATER_EVENT_UPDATE_SELF)
				{	
					ret=SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF;
				}
				else if(nEventSubType==SAT_UPDATER_EVENT_SUCESS)
				{
					updateUIProgress(R.string.update_doupdate,90,null,200);
					ret=SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE;
				}
				else if(nEventSubType==SAT_UPDATER_EVENT_FAILED)
				{
					ret=SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED;
				}
				else if(nEventSubType==SAT_UPDATER_EVENT_USERABOART)
				{
					ret=SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED;
				}
				else
				{
					// Unknown subtypes return early, skipping the shared return below, with the
					// same GOON value.
					return SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON;
				}
			}
			break;
			default:{
				ret= SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON;
				}
		}
		return ret;
	}
	
	/**
	 * Counts entries named cpu0 to cpu9 in /sys/devices/system/cpu. Entries such as cpufreq do not
	 * match, so eight cores give 8. The pattern allows a single digit, so cpu10 and above are not
	 * counted. Any failure, including a null listing, leaves the result at 1.
	 */
	private int getNumCores() {
		int cores=1;
		try
		{
	    //Private Class to display only CPU devices in the directory listing
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            //Check if filename is "cpu", followed by a single digit number
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }
	    	File dir = new File("/sys/devices/system/cpu/");
			//Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			cores = files.length;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch( Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		return cores;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, which
	 * is the main thread, so every case below runs on the UI thread.
	 */
	public Handler handler =new Handler()
	{
		 @Override
		public void handleMessage(Message msg)
		 {
			switch(msg.what)
			{
			case SAT_LAUNCH_MSG_QUIT:
				{
					SLaunchActivity.this.finish();
				}
				break;
			case SAT_LAUNCH_MSG_SHOW_DLG:
				{
					try
					{
						AlertDialog.Builder builder=(AlertDialog.Builder)msg.obj;
						if(builder!=null)
						{
							AlertDialog dlg=builder.create();
							dlg.show();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						SUtility.appendLog(e.toString());
					}
					catch( Error err)
					{
						err.printStackTrace();
						SUtility.appendLog(err.toString());
					}
				}
				break;
			case SAT_SHUTDOWN_CHKVIEW:
			{
				try
				{
					// A null chkerView makes removal throw, which is caught and logged, so a
					// repeated message does no harm.
					LinearLayout l= findViewById(R.id.mainframe);
					l.removeView(chkerView);
					chkerView.setVisibility(View.INVISIBLE);
					chkerView=null;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}
				catch( Error err)
				{
					err.printStackTrace();
					SUtility.appendLog(err.toString());
				}
				break;
			}
			case SAT_LAUNCH_MSG_UPDATEPROCESS:
				{
					ProgressAppendMsg data=(ProgressAppendMsg)msg.obj;
					if(data!=null)
					{
						String appendtxt=data.appendtxt;
						int interval=data.progressinterval;
					chkShowProgress();
					// A title of 0 keeps the current main text. A null context leaves the switch
					// through break, which also skips moveProcess.
					if(msg.arg1!=0)
					{
						Context ctx=getApplicationContext();
						if(ctx==null)
							break;
						String str=ctx.getString(msg.arg1);
						if(appendtxt!=null)
						{
							str=str+" "+appendtxt;
						}
						mainText.setText(str);
					}
					moveProcess(msg.arg2, interval);
					}
				}
				break;
			case SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT:
				versionText.setText((String)msg.obj);
				break;
				case SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS:
					smallprogressText.setText((String)msg.obj);
					break;
			case SAT_LAUNCH_MSG_COMMENT_VISIBLE:
				if(msg.arg1==1)
				startComment();
				else
				stopComment();
				break;
			case SAT_LAUNCH_MSG_UPDATE_COMMENT_MSG:
			{
				if(commonText!=null)
				{
					String cmTxt="";
					try
					{
						 cmTxt=(String)msg.obj;
					}
					catch(Exception e)
					{
						e.printStackTrace();
						SUtility.appendLog(e.toString());
					}
					catch( Error err)
					{
						err.printStackTrace();
						SUtility.appendLog(err.toString());
					}
					// The tips string wins whenever it is non-empty; otherwise the resource id in
					// arg1 chooses the comment.
					if(cmTxt==null||cmTxt.length()==0)
					{
						commonText.setText(msg.arg1);
					}
					else
					{
						commonText.setText(cmTxt);
					}
				}
			}
			break;
			}
			super.handleMessage(msg);
		 }
	};

	/**
	 * Worker-thread startup sequence: pending reinstall, device support, DNS settings, install,
	 * config reload, log preparation and dump upload. After that, with a network, it makes one
	 * update attempt and launches the game or the launcher according to the result. Every failure
	 * leaves the launcher on screen with its message, and a Wi-Fi connection also triggers an
	 * error report.
	 */
	private Runnable accRunnable=new Runnable()
	{
		@Override
		public void run()
		{
			if(chkReinstall())
			{
				needexit=false;
				SLaunchActivity.this.quit();
			}
			else
			{
				{
					SharedPreferences pref= getSharedPreferences("global", MODE_PRIVATE);
					SharedPreferences.Editor editor=pref.edit();
					// Reaching this branch means no installer was started, so the reinstall
					// attempt counter goes back to 0.
					editor.putInt("UpdateApk", 0);
					editor.commit();	
				}
				
				// Returns with the limit message showing; the activity stays open and needexit
				// stays set.
				if(!chkSupport())
				{
					return;
				}
				prepare();
			
				if(chkInstall())
				{
					// Must follow chkInstall because launcher.cfg and gamesettings.ini are placed
					// in the data path during install.
					reloadLauncherCfg();
					updateUIProgress(R.string.prepareupdate_process,5,null,0);
					updateUIProgress(R.string.prepareupdate_process,96,null,1000);
					updateSmallProTxt("");
					preLog();
					SUtility.chkUploadingDmp();
					updateUIProgress(R.string.prepareupdate_process,100,null,0);
					// Without a network it asks to retry or quit and loops back after a retry.
					// With a network it makes exactly one update attempt and returns.
					while(true)
					{
						if(SUtility.getNetState()==SUtility.SNET_NULL)
						{
							Context ctx=getApplicationContext();
							if(ctx==null)
								return;
							showComMsg(R.string.commsg_try, R.string.commsg_quit, R.string.commsg_errortitle, ctx.getString(R.string.commsg_nonetwork));
							SComMessage.waitSel();
							if(SComMessage.selresult==SComMessage.SAT_COMMSG_SEL_CANCEL)
							{
								needexit=false;
								SLaunchActivity.this.quit();
								return;
							}
						}
						else
						{
							int result=chkUpdate();
							
							if(result==SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH)
							{
								launchSelf();
							}
							else if(result==SAT_LAUNCH_UPDATE_RESULT_SUCESS)
							{
								// Non-default ABIs become fully installed only after a successful
								// update, which also makes later startUpdate calls pass false.
								if(!SUtility.isDefaultABI())
								{
									SharedPreferences.Editor editor= getSharedPreferences("global", MODE_PRIVATE).edit();
									editor.putBoolean("FullInstalled", true);
									editor.commit();
								}
								// update filter
								try
								{
									String  updateTipsLocalPath=SUtility.getDataPath()+File.separator +"filter.ini";
									// Unlike the tips file, filter.ini is fetched with a CRC URL
									// and a local CRC file name.
									SLaunchActivity.chkUpdateCfg("filter.ini", updateTipsLocalPath, FilterURL,FilterURLCRC,"filter.ini.crc",0);
								}
								catch(Exception e)
								{
									e.printStackTrace();
									SUtility.appendLog(e.toString());
								}
								catch( Error er)
								{
									er.printStackTrace();
									SUtility.appendLog(er.toString());
								}
								launchGame();
							}
							else if(result==SAT_LAUNCH_UPDATE_RESULT_FAILED)
							{
								if(SUtility.getNetState()==SUtility.SNET_WIFI)
									SUtility.UploadReport();
								updateUIProgress(R.string.str_error,0,null,0);
							}
							return;
						}
					}
				}
				else
				{
					// chkInstall failed; its own message is already shown, and a report is
					// uploaded only on Wi-Fi.
					if(SUtility.getNetState()==SUtility.SNET_WIFI)
						SUtility.UploadReport();
				}
			}
		}
	};


	/**
	 * Native entry points of the updater. They are called only after chkUpdate has loaded the four
	 * libraries, except chkUpdateCfg in accRunnable, which runs after a successful chkUpdate.
	 */
	native static boolean stopUpdate();
	
	native static int chkNeedUpdate();
	native static boolean chkUpdateCfg(String fileName,String localPath,String url,String crcUrl,String crcName,int flag);
	native static String getlocalVersion();
	native static String getLatestVersion();
	native static void downloadSvrList();
	
	native static String getLatestUpdateEventDesc();
	
	native static boolean prepareUpdate(String dataPath,String libPath,String logPath,String pkgName,String abiPrefix,int nCurCode);
	/**
	 * The argument is named bCheckMd5; chkUpdateRoutine passes true while the app is not fully
	 * installed.
	 */
	native static boolean startUpdate(boolean bCheckMd5);
	/**
	 * True when an updater event is waiting; processUpdateEvent then reads that event through the
	 * getLatestUpdateEvent getters.
	 */
	native static boolean peekUpdateEvent();
	native static int getLatestUpdateEventType();
	native static int getLatestUpdateEventSubType();
	native static int getLatestUpdateEventParam(int Idx);
	/**
	 * Writes nValue into parameter slot Idx of the latest event; processUpdateEvent uses slot 2 to
	 * answer a download prompt (1 continue, 0 decline).
	 */
	native static void modifyLatestUpdateEventParamAsPointer(int Idx,int nValue);
	native static void doneUpdate();
	native static boolean isSupperVersion();
	native static boolean isUpdateStoped();
	
}
