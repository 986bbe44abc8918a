/*
 * Turns crashes into text reports and uploads them. init saves the previous default handler,
 * installs this singleton in its place and, if the native library loaded, calls jniInit. For a
 * Java crash, submitInformation builds a key=value report from device data and the stack trace and
 * writes it to a file. createHttpRequest then uploads the file on a new thread that deletes it
 * afterwards, and uncaughtException waits for that thread before chaining to the saved handler.
 * For native crashes, onNativeCrashed starts CrashHandlerProxy, and submitException(Context)
 * builds a similar report from recent logcat lines. init must run first, since both paths use
 * mContext.
 */
package com.lk.sdk.exception;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lk.sdk.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "lk_sdk_log";

	// CrashHandler实例
	private static CrashHandler mInstance = new CrashHandler();
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// 程序的Context对象
	private Context mContext;
	private String mSdkVersion;
	private String mSubmitUrl="https://sdkapi.crashlog.example/uploadLog";//提交服务器地址
	/**
	 * Filled by getDeviceInfo and reused in the report file name. If Utils.id throws, it keeps its
	 * earlier value, which is null before the first success, so the name then contains "null".
	 */
	private String mDeviceId;
	
	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
		// UnsatisfiedLinkError is an Error, so both catches are needed. If loading fails,
		// SoLoadSucc stays false and init skips jniInit instead of failing on the native call.
		try {
			if(!SoLoadSucc) {
				System.loadLibrary("CrashHandler");
				SoLoadSucc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return mInstance;
	}
    /**
     * Instance field initializers run before the constructor body, so this false is already set
     * when the constructor checks and updates it, even though it is declared later.
     */
    private boolean SoLoadSucc = false;
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context){
		mContext = context;
		// Read before the next line replaces it, so that uncaughtException can pass the crash on
		// to the earlier handler afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		if(SoLoadSucc)
			jniInit();
	}
	public void init(Context context,String sdkVersion)
	{
		init(context);
		mSdkVersion=sdkVersion;
	}
	
	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		// the default handler ends the process: the report's upload gets up to ten seconds first
		try {
			// mUploadThread is null when no report file was written, and then nothing is awaited;
			// join returns early once the upload finishes.
			if (mUploadThread != null)
				mUploadThread.join(10000);
		} catch (InterruptedException e) {
		}
        if (mDefaultHandler != null)	
        {
        	Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
            mDefaultHandler.uncaughtException(thread, ex);
        }
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	public boolean handleException(Throwable ex) {
		// A null throwable produces no report and returns false. Any other throwable returns true,
		// even when submitInformation could not write the file.
		if (ex == null) {
			return false;
		} else {
			submitInformation(mContext, ex);
		}
		return true;
	}

	/**
	 * Time is epoch milliseconds, and PhoneModel joins brand and product with no separator.
	 * PhoneUnique is left out when Utils.id throws. Because this is a HashMap, the order of keys
	 * in the written report is not fixed.
	 */
	public HashMap<String,String> getDeviceInfo(Context context){
		HashMap<String,String> logInfo = new HashMap<String,String>();
		logInfo.put("ApplicationPackageName", context.getPackageName());
		logInfo.put("ApplicationVersion",getVersion(context) );
		logInfo.put("ApplicationName",getApplicationName(context) );
		Date date = new Date();
		long longtime = date.getTime();
		logInfo.put("Time", "" + longtime);
		logInfo.put("PhoneModel", Build.BRAND + Build.PRODUCT);
		logInfo.put("PhoneOs",Build.VERSION.RELEASE);
		try{
			mDeviceId = Utils.id(context);
			logInfo.put("PhoneUnique", mDeviceId);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		logInfo.put("PhoneCpu", Build.CPU_ABI);
		return logInfo;
	}
	

    /**
     * Returns the file name, or null when writing failed on the chosen storage. Each field is
     * written as key=value ending in CRLF; ErrorLog spans many lines.
     */
    private String submitInformation(Context context, Throwable ex) {
		HashMap<String,String> logInfo = getDeviceInfo(context);
		StringBuffer mStringBuffer = new StringBuffer();
		for (Map.Entry<String, String> entry : logInfo.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			mStringBuffer.append(key + "=" + value+"\r\n");
		}

		mStringBuffer.append("CrashReason="+ex.getMessage()+"\r\n");
		Writer mWriter;
		PrintWriter mPrintWriter;
		mWriter = new StringWriter();
		mPrintWriter = new PrintWriter(mWriter);
		// The full trace, including its Caused by sections, goes into the report; the next line
		// also prints it to logcat.
		ex.printStackTrace(mPrintWriter);
		ex.printStackTrace();
		Throwable mThrowable = ex.getCause();
		// After the full trace, each cause's own trace is appended again, followed by CRLF, until
		// getCause returns null.
		while (mThrowable != null) {
			mThrowable.printStackTrace(mPrintWriter);
			mPrintWriter.append("\r\n");
			mThrowable = mThrowable.getCause();
		}
		mPrintWriter.close();
		String mResult = mWriter.toString();
		mStringBuffer.append("ErrorLog="+mResult+"\r\n");
		if(mSdkVersion!=null)
		{
			mStringBuffer.append("SDKVersion="+mSdkVersion+"\r\n");
		}
		
		// Parts are joined by underscores, e.g. App_com.example.app_1.0_dev42_1234567890123.txt;
		// the millisecond suffix separates successive reports.
		String mFileName=logInfo.get("ApplicationName")+"_"+logInfo.get("ApplicationPackageName")+"_"+logInfo.get("ApplicationVersion")+"_"+mDeviceId+"_"+String.valueOf(System.currentTimeMillis())+".txt";

		 // When external storage is mounted, the report goes under a subdirectory of its root,
		 // created with mkdirs. Otherwise it goes under the app cache directory, where one mkdir
		 // suffices because getCacheDir creates the parent.
		 if (Environment.getExternalStorageState().equals(  
	                android.os.Environment.MEDIA_MOUNTED)) {
			 try
			    {
		        File mDirectory = new File(Environment.getExternalStorageDirectory()+ "/taldatec/buginfor");
				if(!mDirectory.exists()){
					mDirectory.mkdirs();
				}
				// try-with-resources closes the file before the upload thread reads it; getBytes
				// uses the platform default charset.
				try (FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName)) {
					mFileOutputStream.write(mStringBuffer.toString().getBytes());
				}
				createHttpRequest(mDirectory.getAbsolutePath()+"/"+mFileName);
				return mFileName;
			   }
		 catch (Exception e) {
					e.printStackTrace();
				}
		 }else{//SD卡不存在或者不可读写,写入应用缓存目录
			 try
			    {
		        File mDirectory = new File(mContext.getCacheDir()+ "/buginfor");
				if(!mDirectory.exists()){
					mDirectory.mkdir();
				}
				try (FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName)) {
					mFileOutputStream.write(mStringBuffer.toString().getBytes());
				}
				createHttpRequest(mDirectory.getAbsolutePath()+"/"+mFileName);
				return mFileName;
			   }
		 catch (Exception e) {
					e.printStackTrace();
				}
		 }
		 return null;
	}
	
    /**
     * Same fields and file layout as submitInformation, but CrashReason is fixed and ErrorLog is
     * the given text. Only I/O exceptions are caught here, so others reach the caller.
     */
    private void submitException(Context context,String exception) {
		HashMap<String,String> logInfo = getDeviceInfo(context);
		StringBuffer mStringBuffer = new StringBuffer();
		for (Map.Entry<String, String> entry : logInfo.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			mStringBuffer.append(key + "=" + value+"\r\n");
		}

		mStringBuffer.append("CrashReason=Native Crash\r\n");
		mStringBuffer.append("ErrorLog="+exception+"\r\n");
		if(mSdkVersion!=null)
		{
			mStringBuffer.append("SDKVersion="+mSdkVersion+"\r\n");
		}
		
		String mFileName=logInfo.get("ApplicationName")+"_"+logInfo.get("ApplicationPackageName")+"_"+logInfo.get("ApplicationVersion")+"_"+mDeviceId+"_"+String.valueOf(System.currentTimeMillis())+".txt";

		 if (Environment.getExternalStorageState().equals(  
	                android.os.Environment.MEDIA_MOUNTED)) {
			 try
			    {
		        File mDirectory = new File(Environment.getExternalStorageDirectory()+ "/taldatec/buginfor");
				if(!mDirectory.exists()){
					mDirectory.mkdirs();
				}
				try (FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName)) {
					mFileOutputStream.write(mStringBuffer.toString().getBytes());
				}
				createHttpRequest(mDirectory.getAbsolutePath()+"/"+mFileName);
			    }catch (FileNotFoundException e) {
				    e.printStackTrace();
			  } catch (IOException e) {
				    e.printStackTrace();
			  }
		 }else{//SD卡不存在或者不可写,写入应用缓存目录
			 try
			    {
		        File mDirectory = new File(context.getCacheDir() + "/buginfor");
				if(!mDirectory.exists()){
					mDirectory.mkdir();
				}
				try (FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName)) {
					mFileOutputStream.write(mStringBuffer.toString().getBytes());
				}
				createHttpRequest(mDirectory.getAbsolutePath()+"/"+mFileName);
			    }catch (FileNotFoundException e) {
				    e.printStackTrace();
			  } catch (IOException e) {
				    e.printStackTrace();
			  }
		 }
	}

	private String getVersion(Context context) {
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
		}
		return version;
	}

    public String getApplicationName(Context context) {  
        PackageManager packageManager = null;  
        ApplicationInfo applicationInfo = null;  
        try {  
            packageManager = context.getApplicationContext().getPackageManager();  
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);  
        } catch (PackageManager.NameNotFoundException e) {  
            applicationInfo = null;  
        }  
        String applicationName = null;
        if (packageManager != null) {
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        }
        return applicationName;  
    }
    private Thread mUploadThread;
    /**
     * content is the report file's path. Each call replaces mUploadThread, so uncaughtException
     * waits only for the most recent upload.
     */
    private void createHttpRequest(final String content){
        mUploadThread = new Thread(new Runnable(){
            @Override
            public void run() {
            	uploadFile(new File(content));
            }
        });
        mUploadThread.start();
    }
    /**
	 * 上传文本Log
	 * 
	 * @param textFile
	 *            文本文件
	 */
	private void uploadFile(File textFile) {
		Log.d("CrashHandler", "开始上传文件：" + textFile.getName());

		try { 
			Map<String, String> params = new HashMap<String, String>();
			params.put("key", "file");
              
			UpdateLog.Response response = UpdateLog.uploadFile(mSubmitUrl, params, textFile.getName(), textFile);
                   
	        Log.d("CrashHandler", "上传文件状态：" + response.statusCode); 
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("CrashHandler", "开始上传文件出错：" + ex.toString());
		}
        if(textFile!=null)
        	textFile.delete();
		
		return;
	}
	/**
	 * 获取系统Logcat日志
	 * 
	 * @return
	 */
	private static String getLogcat() {
		String logText = "";
		Process logcat = null;

		try {
			logcat = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "-t", "300", "-v", "threadtime","*:V"});
			StringBuffer sb = new StringBuffer();

			int count;
			InputStream is = logcat.getInputStream();
			byte[] buffer = new byte[10240];
			while ((count = is.read(buffer)) > 0) {
				sb.append(new String(buffer,0,count));
			}
			logText = sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (logcat != null)
				logcat.destroy();
		}

		return logText;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context. If init
	 * never ran, mContext is null and the resulting exception is only printed.
	 */
	public static void onNativeCrashed() {
		Log.d("CrashHandler","onNativeCrashed!");
		try{
			Intent i = new Intent();
			i.setClass(mInstance.mContext, CrashHandlerProxy.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mInstance.mContext.startActivity(i);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void submitException(Context context){
		Log.d("CrashHandler","jni crash!");
		mInstance.submitException(context,getLogcat());
	}

	/**
	 * Calling this when the library did not load throws UnsatisfiedLinkError, which init avoids by
	 * checking SoLoadSucc.
	 */
	private native void jniInit();
}
