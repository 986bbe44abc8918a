/*
 * Collects integrity and device data for the game and reports it. The collected data covers MD5
 * hex digests of the installed APK, its first signing certificate and any file, running tasks and
 * services, a root probe through su, the component that launched an activity, and device, network
 * and telephony details. check is the hub: it runs one action code on a fresh thread and builds a
 * JSON object holding "action". For every action but the device-info code, it pushes that JSON to
 * the Unity object named by the latest init or unity_init call, then to an optional CheckListener.
 * A per-install id is written once to a private file and cached in sID, and native methods come
 * from the "check" library loaded when the class initialises.
 */
package com.lk.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Printer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	/**
	 * Nibble lookup for toHexString, so every digest is uppercase hex: byte 0x3C becomes "3C".
	 */
	private static final  char HEX_DIGITS[]  = {  
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
		'E', 'F'    
	};  

	private static final String TAG    = "utils";
	
	/**
	 * File name under getFilesDir() that holds the per-install id read and written by id().
	 */
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Static, so shared by every instance; set by init or unity_init and read by sendMessage2Obj,
	 * and still null until one of them runs.
	 */
	private static String mObjName = null;

	static {
		// Runs in the static initialiser so the native methods can be resolved before any call; if
		// the library cannot be loaded, class initialisation fails.
		System.loadLibrary("check");
	}
	
	/**
	 * Emits two chars per byte, high nibble first; masking before the unsigned shift avoids sign
	 * extension, so byte -1 (0xFF) gives "FF", and an empty array gives "".
	 */
	private static String toHexString( byte[] b )
	{  
		StringBuilder  sb   = new StringBuilder( b.length * 2 );  
		for( int i = 0; i < b.length; i++ ) {  
			sb.append( HEX_DIGITS[( b[i] & 0xf0 ) >>> 4] );  
			sb.append( HEX_DIGITS[b[i] & 0x0f] );  
		}  
		return sb.toString();  
	}  

	public static final String MD5( String source )
	{
		// getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
		// it; null input returns null.
		return source == null ? null : MD5( source.getBytes() );  
	}  

	public static final String MD5( byte[] content )
	{  
		// Stays null only if MD5 is unavailable; otherwise the 16-byte digest becomes 32 hex
		// chars.
		String  result    = null;  
		try {  
			MessageDigest md    = MessageDigest.getInstance( "MD5" );  
			md.update( content );  
			byte[] b = md.digest();  
			result = toHexString( b );  
		}catch(NoSuchAlgorithmException   e)  {  
			e.printStackTrace();  
		}  
		return  result;  
	}

	/**
	 * Returns null for an empty name, an unknown package or a null PackageInfo, else the
	 * signatures requested with GET_SIGNATURES.
	 */
	private static final Signature[ ] getRawSignature( Context context, String pkgName )
	{
		if( pkgName == null || pkgName.length() == 0 )
		{
			return  null;
		}
		PackageManager  pm                =  context.getPackageManager();
		PackageInfo         info        = null;
		try
		{
			info    = pm.getPackageInfo( pkgName, PackageManager.GET_SIGNATURES );
			if( info == null )
			{
				Log.e( TAG, "info is null, packageName = " + pkgName );
				return  null;
			}
		}
		catch( PackageManager.NameNotFoundException e )
		{
			Log.e( TAG, "NameNotFoundException:" + pkgName );
			return  null;
		}
		return  info.signatures;
	}
    
    public static final String getSign( Context context, String pkgName )
    {
		if( context == null || pkgName == null )
		{
			return null;
		}
    	Signature[] signs = getRawSignature(context,pkgName);
		if (signs == null || signs.length == 0) {
			return null;
		}
		// Only the first certificate is hashed, so an app with several signers is identified by
		// that one alone.
		String result = MD5(signs[0].toByteArray());
		Log.i(TAG, "APK signature md5 is:" + result);
		return result;
    }
    
	/**
	 * Hashes the base APK at getPackageResourcePath() in 1 KB chunks; returns null only for a null
	 * context, and "" if opening or reading throws.
	 */
	public static final String getAPKMd5(Context context) 
	{
		if (context == null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		String test = "";
		try {
			InputStream fis = new FileInputStream(context.getPackageResourcePath());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int numRead = 0;
			// read() returns -1 at end of file, which ends the loop; each chunk feeds only its
			// numRead valid bytes.
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			test = toHexString(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "APK file md5 is:" + test);
		return test;
	}
    
	/**
	 * Same chunked hashing as getAPKMd5 for any path; null for a null or empty path or a
	 * non-regular file such as a directory, "" on a read failure.
	 */
	public static final String getFileMd5(String file_name) 
	{
		if (file_name == null || file_name.length() < 1) {
			return null;
		}
		File file = new File(file_name);// 得到要读取的文件
		if (!file.isFile()) {
			return null;
		}
		byte[] buffer = new byte[1024];
		String test = "";
		try {
			InputStream fis = new FileInputStream(file);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			test = toHexString(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return test;
	}
    
	/**
	 * Returns keys "app" and "service", each a list of "package:class" strings that check splits
	 * on ':'; running processes are only logged, not returned.
	 */
	public static final HashMap<String, List<String>> getRunningApp( Context context )
	{
		HashMap<String, List<String>> infos = new HashMap<String, List<String>>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		//Get  running activity
		List<ActivityManager.RunningTaskInfo>    list = am.getRunningTasks(1000);
		List<String> appInfos = new ArrayList<String>();
		Log.d(TAG, "================running app===============");
		for(ActivityManager.RunningTaskInfo info : list) {
			String packageName = info.topActivity.getPackageName();
			String className= info.topActivity.getClassName();
			// Package first, then class: check case 2 relies on this order when it splits on ':'.
			appInfos.add(packageName+":"+className);
			Log.d(TAG,"   activity package name is " + packageName);
		}
		infos.put("app", appInfos);

		//Get running servcie
		Log.d(TAG, "================running service===============");
		// 1000 is the most entries requested, as with getRunningTasks above.
		List<ActivityManager.RunningServiceInfo> servicesInfos = am.getRunningServices(1000);
		List<String> serviceInfos = new ArrayList<String>();
		for(ActivityManager.RunningServiceInfo info : servicesInfos) {
			String packageName = info.service.getPackageName();
			String className = info.service.getClassName();
			serviceInfos.add(packageName+":"+className);
			Log.d(TAG,"   service package name is " + packageName);
		}
		infos.put("service", serviceInfos);

		Log.d(TAG, "================running process===============");
		List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
		for( ActivityManager.RunningAppProcessInfo running : appList ) {
			Log.d(TAG, "process is " + running.processName);
			for(String pkg : running.pkgList ){
				Log.d(TAG, "    process package name is " + pkg);
			}
		}

		return infos;
	}
	
    
	/**
	 * Starts su, writes the command and then "exit" so the shell ends and waitFor() can return;
	 * gives true when these steps finish without an exception, false when any throws, for example
	 * when no su binary exists.
	 */
	private static boolean execRootCmdSilent( String cmd )
	{  
		int result    = -1;  
		DataOutputStream        dos        = null;
		Process  p        = null;
		try 
		{  
			p        = Runtime.getRuntime().exec( "su" );          
			dos = new DataOutputStream( p.getOutputStream() );                       
			dos.writeBytes( cmd + "\n" );  
			dos.flush();  
			dos.writeBytes( "exit\n" );  
			dos.flush();  
			p.waitFor();  
			result = p.exitValue();  
			return true;  
		}
		catch  (Exception e) 
		{  
			e.printStackTrace();
			return false;
		}  
		finally
		{
			// Destroyed in finally so the su process is released on both the success and the
			// exception path.
			if( p != null )
				p.destroy();
		}
	} 
	
	private static boolean haveRoot() 
	{  
		// The echo command only serves to see whether su can be started and run.
		boolean flag = execRootCmdSilent("echo test");
		Log.d(TAG, "whether devices is rooted:" + flag);
		return flag;
	}

	/**
	 * Logging only; packages whose applicationInfo is null count toward the total but neither
	 * category, e.g. 10 packages with 7 system give "Total:10, installed:3".
	 */
	public static final void getInstallApps( Context context )
	{
		List<PackageInfo>  packs = context.getPackageManager().getInstalledPackages(0);

		int totalAppNum = packs.size();
		int normalAppNum = 0;
		for( int i = 0;i < totalAppNum; i++ )
		{
			PackageInfo  p = packs.get(i);
			Log.d(TAG, "Package name is:"+p.packageName);
			ApplicationInfo appInfo = p.applicationInfo;
			if (appInfo != null) {
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
				{
					Log.d(TAG, "    " + p.packageName+" is system app!");
				}
				else
				{
					Log.d(TAG, "    "+p.packageName+" is normal app!");
					normalAppNum++;
				}
			}
		}
		Log.d(TAG, "Total:"+totalAppNum+", installed:"+normalAppNum);
	}
	
	/**
	 * Returns "package:class" of the caller: first getCallingActivity(), else the base intent of
	 * the second recent task; "" when neither yields a component, never null for a non-null
	 * activity.
	 */
	public static final String getStarter( Activity activity )
	{
		// 启动自己的游戏的类名
		if(activity==null)return "";
			//获取到启动自己这个游戏的类名
		String result = "";
		ComponentName componentName =    activity.getCallingActivity();
		String className = "";
		String packageName = "";
		if(componentName!=null){
			className  = componentName.getClassName();
			packageName    = componentName.getPackageName();
			Log.d(TAG,"starter class name is " + className);
			Log.d(TAG,"starter package name is " + packageName);
			result = packageName+":"+className;
			
		}
		else
		{
			Log.d(TAG,"starter not found starter!");
			
			ActivityManager activityManager = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RecentTaskInfo> list = activityManager.getRecentTasks(2,
					ActivityManager.RECENT_WITH_EXCLUDED);
			// At least two entries are needed because index 1 is read.
			if (list.size() > 1)
			{
				Intent intent     = list.get(1).baseIntent;
				componentName      =  intent.getComponent();
				if(componentName!=null){
					className  = componentName.getClassName();
					packageName    = componentName.getPackageName();
					Log.d(TAG,"2starter class name is " + className);
					Log.d(TAG,"2starter package name is " + packageName);
					result = packageName+":"+className;
				}
			}
		}

		// Runs on both branches, so every call also dumps the main looper to the log.
		dumpMainLooper(activity);
		return result;
	}

	/**
	 * Writes the main looper's state line by line to the debug log with a "- " prefix; any
	 * Throwable is caught so the diagnostic never fails the caller.
	 */
	public static void dumpMainLooper(Context context){
		final Looper looper = context.getMainLooper();
		try{
			looper.dump(new Printer() {
				@Override
				public void println(String s) {
					Log.d(TAG, "- " + s);
				}
			},"AppMainLooperDump");
		}catch (Throwable e){
			Log.d(TAG, "App Main Looper error", e);
		}
	}
	

	
	/**
	 * Implemented in the native "check" library loaded by the static block.
	 */
	public static native  int           check( int action, byte[]  input );

	/**
	 * checkInternal Base64-encodes this result without a null check; a null would throw inside its
	 * telephony try and drop the SIM fields after it.
	 */
	public static native byte[] checkSystemInfo( Context context );

    /**
     * onFinish is called on check's worker thread, not the main thread.
     */
    public static interface CheckListener {
        public void onFinish(String result);
    }

	/**
	 * DESKeySpec takes the first 8 bytes of rawKeyData and throws for shorter keys; any failure,
	 * including null data, is logged and null is returned.
	 */
	public static byte[] encrypt( byte[] rawKeyData , byte[] data ) 
	{
		byte[] encryptedData = null;
		try
		{
			//初始化key
			SecureRandom sr     = new SecureRandom();
			DESKeySpec dks      = new DESKeySpec(rawKeyData);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key      = keyFactory.generateSecret(dks);

			//加密
			Cipher cipher       = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key , sr );
			Log.d(TAG, "加密数据长度===>"+data.length);
			encryptedData  = cipher.doFinal(data);
			Log.d(TAG, "加密后===>"+encryptedData.length);
		} catch(Exception e) {
			Log.d(TAG, "加密exception===>"+e.toString());
		}
		return encryptedData; 
	}

	/**
	 * Same key rule as encrypt; a wrong key or corrupt input ends in the catch and null is
	 * returned.
	 */
	public static byte[] decrypt( byte[] rawKeyData , byte[] encryptedData ) 
	{
		byte[] decryptedData = null;
		try
		{
			//初始化key
			SecureRandom sr     = new SecureRandom();
			DESKeySpec dks      = new DESKeySpec(rawKeyData);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key      = keyFactory.generateSecret(dks);

			//解密
			Cipher cipher       = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key , sr );
			decryptedData  = cipher.doFinal(encryptedData);
			Log.d(TAG, "解密后===>"+new String(decryptedData));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return decryptedData; 
	}

	public static native byte[] encrypto( byte[] data, int key );

	/**
	 * Instance entry point for Unity: reads the static field currentActivity from UnityPlayer by
	 * reflection and forwards to the static check with no listener; failures are only logged.
	 */
	public void unity_check( int action, String argv )
	{
		Log.d(TAG, "unity_check="+action);
		try
		{
			Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
			Log.d(TAG, "find unity class:" + unityPlayer);
			if( unityPlayer != null )
			{
				Field   field = unityPlayer.getDeclaredField("currentActivity");
				if( field != null )
				{
					// get(null) works because currentActivity is read as a static field.
					Context context = (Context) field.get(null);
					check( context, action, argv, null );
				}
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Returns at once; each call starts its own thread. An unknown action code still produces
	 * {"action":n}, which is sent to Unity and the listener.
	 */
	public static void check( final Context context, final int action, final String argv, final CheckListener checkListener )
	{
		Thread  thread = new Thread( new Runnable() {
			public void run() {
				try
				{
					JSONObject  jsonMessage             = new JSONObject();
					jsonMessage.put( "action", action );
					switch( action ) {
						// 设备信息检查, 结果只交给 checkListener
						case -1161903906:
						{
							// argv is passed as package_name, so a null argv yields the fuller
							// field set from checkInternal.
							String	result = checkInternal( context, argv );
							if( checkListener != null ) {
								checkListener.onFinish( result );
							}
							break;
						}
						// 安装包和签名的 md5
						case 1:
						{
							if( context != null )
							{
								// Either value may be null (e.g. no signatures); org.json put with
								// a null value leaves that key out.
								String          apkMD5 = getAPKMd5( context );
								String          sign = getSign( context, context.getPackageName() );
								jsonMessage.put( "apk", apkMD5 );
								jsonMessage.put( "signature", sign );
							}
							break;
						}
						// 正在运行的应用和服务
						case 2:
						{
							if( context != null )
							{
								//Get running process
								HashMap<String, List<String>>      infos = getRunningApp( context );

								//Get running activity
								JSONArray   apps = new JSONArray();
								List<String> appsInfo = infos.get("app");
								// Entries without ':' are dropped; "com.a:Main" becomes
								// packagename "com.a", classname "Main", and only the text between
								// the first two colons is kept as the class.
								for (String info : appsInfo)
								{
									String[] pac = info.split(":");
									if (pac.length > 1) {
										JSONObject obj = new JSONObject();
										obj.put("packagename", pac[0]);
										obj.put("classname", pac[1]);
										apps.put(obj);
									}
								}
								jsonMessage.put( "app", apps );

								//Get running servcie
								JSONArray services  = new JSONArray();
								List<String> servicesInfo = infos.get("service");
								for (String info : servicesInfo)
								{
									String[] pac = info.split(":");
									if (pac.length > 1) {
										JSONObject obj = new JSONObject();
										obj.put("packagename", pac[0]);
										obj.put("classname", pac[1]);
										services.put(obj);
									}
								}
								jsonMessage.put( "service", services);
							}
							break;
						}
						// root 检查
						case 3:
						{
							// The worker thread blocks here until the su process exits.
							jsonMessage.put( "root", haveRoot() );
							break;
						}
						// 指定文件的 md5
						case 4:
						{
							JSONObject dll = new JSONObject();
							dll.put( "name", argv );
							// argv is taken as a file path; for a missing file the md5 is null, so
							// "dll" holds only "name".
							dll.put( "md5", getFileMd5( argv ) );
							jsonMessage.put( "dll", dll );
							break;
						}
						// 启动者
						case 5:
						{
							// Needs an Activity, as the one unity_check passes; getStarter returns
							// "" when nothing is found, which splits into one part and adds no
							// keys.
							if( context instanceof Activity ) {
								String info = getStarter((Activity) context);
								if(info != null){
									String[] pac = info.split(":");
									if (pac.length > 1) {
										jsonMessage.put("packagename", pac[0]);
										jsonMessage.put("classname", pac[1]);
									}
								}


							}
							break;
						}
					}

					// Every other action sends the same JSON string first to Unity, then to the
					// listener.
					if( action != -1161903906 ) {
						Log.d( TAG, jsonMessage.toString() );
						sendMessage2Obj( jsonMessage.toString() );
						if( checkListener != null ) {
							checkListener.onFinish( jsonMessage.toString() );
						}
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		} );
		thread.start();
	}

	// 判断是否处于wifi连接
	public static boolean checkWifiState(Context context) {
		boolean isWifiConnect = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		if (networkInfos != null) {
			for (int i = 0; i < networkInfos.length; i++) {
				if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
					if (networkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
						isWifiConnect = false;
					}
					if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
						isWifiConnect = true;
						break;
					}
				}
			}

		}
		return isWifiConnect;
	}

	/**
	 * Builds device JSON; null for a null context. A null package_name adds phone type, the native
	 * signature, SIM fields, imsi, product and device; telephony errors are swallowed so sdk and
	 * model still follow.
	 */
	private static final String  checkInternal( Context context, String package_name )
	{
		if( context == null )
		{
			return  null;
		}

		JSONObject  jsonMessage = new JSONObject();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int dpi = dm.densityDpi;

		try {
			jsonMessage.put( "screen", screenWidth+":"+screenHeight+":"+dpi );
		}
		catch( JSONException e1 ) {
			e1.printStackTrace();
		}

		try
		{
			// Unix time in seconds, narrowed to int.
			int timestamp = (int) ( System.currentTimeMillis() / 1000 );
			jsonMessage.put( "timestamp", timestamp );
			// id() throws RuntimeException on file errors; the outer catch then keeps screen and
			// timestamp but skips every later field.
			jsonMessage.put( "installid", Utils.id( context ) );
			TelephonyManager tm         = null;
			try
			{
				tm          = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
				// Any exception from these telephony getters, such as a missing permission, lands
				// in the empty catch below and skips the telephony fields after it.
				jsonMessage.put( "deviceid", tm.getDeviceId() );
				jsonMessage.put( "country", tm.getNetworkCountryIso() );
				jsonMessage.put( "opcode", tm.getNetworkOperator() );
				jsonMessage.put( "opname", tm.getNetworkOperatorName() );
				jsonMessage.put( "nwtype", tm.getNetworkType() );

				/**
				 * 是否wifi状态
				 */
				jsonMessage.put( "wifi", Utils.checkWifiState(context));

				if( package_name == null )
				{
					jsonMessage.put( "devicetype", tm.getPhoneType() );
					byte[] signature = Utils.checkSystemInfo( context );
					Log.d(TAG, "signature length:"+signature.length);
					// URL_SAFE encoding uses '-' and '_' in place of '+' and '/', so the string
					// fits in URLs.
					Log.d(TAG, "signature string:"+Base64.encodeToString( signature, Base64.URL_SAFE ).length());
					jsonMessage.put( "signature", Base64.encodeToString( signature, Base64.URL_SAFE ) );
					jsonMessage.put( "simcountry", tm.getSimCountryIso() );
					jsonMessage.put( "simopcode", tm.getSimOperator() );
					jsonMessage.put( "simopname", tm.getSimOperatorName() );
					jsonMessage.put( "imsi", tm.getSubscriberId() );
				}
			} catch( Exception e )
			{
			}

			jsonMessage.put( "sdk", 	Build.VERSION.SDK_INT );
			jsonMessage.put( "model",	Build.MODEL );
			if( package_name == null )
			{
				jsonMessage.put( "product", Build.PRODUCT );
				jsonMessage.put( "industrial",       Build.DEVICE );
			}

			Log.d(TAG, jsonMessage.toString());
		}
		catch (Exception e)
		{
			Log.d(TAG, e.toString());
		}

		return jsonMessage.toString();

	}

	/**
	 * Static twin of unity_init; one of them must run before results can reach a named Unity
	 * object, otherwise a null name is sent.
	 */
	public static void init(String objName) {

		Log.d(TAG, "unity_init="+objName);
		mObjName = objName;
	}
    
    public void unity_init( String objName ) {
		Log.d(TAG, "unity_init="+objName);
        mObjName = objName;
    }

    /**
     * Calls the static UnitySendMessage(object, "onCheckFinish", argv) by reflection; if
     * UnityPlayer is absent, the exception is only logged and nothing is sent.
     */
    private static void sendMessage2Obj( String argv )
    {
        try {
            Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
			Log.d(TAG, "find unity class:" + unityPlayer);
            if( unityPlayer != null ) {
                Method method = unityPlayer.getMethod( "UnitySendMessage", String.class, String.class, String.class );
				Log.d(TAG, "method is " + method + ":"+ mObjName);
                if ( method != null ) {
                    method.invoke( null, mObjName, "onCheckFinish", argv );
                }
            }
        }
        catch (Exception e) {
			Log.d(TAG, e.toString());
        }
    }
  
    /**
     * Cache for the installation id, guarded by the synchronized id().
     */
    private static String sID = null;  

    /**
     * The first call creates the file if absent and reads it; later calls return the cached value
     * without disk access; any IO failure is rethrown as RuntimeException.
     */
    public synchronized static String id( Context context )
    {  
        if( sID == null )
        {  
            File installation = new File( context.getFilesDir(), INSTALLATION );  
            try {
                if( !installation.exists() )
                    writeInstallationFile( context, installation );
                sID = readInstallationFile( installation );  
            }
            catch( Exception e ) {  
                throw new RuntimeException( e );  
            }  
        }  
        return    sID;  
    }  
  
    private static String readInstallationFile( File installation ) throws IOException 
    {  
        RandomAccessFile f = new RandomAccessFile( installation, "r" );  
        // The whole file is read at once, its length cast to int.
        byte[] bytes = new byte[(int)f.length()];  
        f.readFully( bytes );  
        f.close();  
        // Decodes with the default charset, matching getBytes() in writeInstallationFile.
        return    new String( bytes );  
    }  
  
    /**
     * Prefers ANDROID_ID; a null value or the one fixed value compared below gets a random UUID
     * instead.
     */
    private static void writeInstallationFile( Context context, File installation )  throws IOException  
    {  
        FileOutputStream     out = new FileOutputStream( installation );  
        String    id = null;
        String    androidID  = Settings.Secure.getString( context.getContentResolver(),  Settings.Secure.ANDROID_ID );
		Log.d(TAG, "androidID is " + androidID);
		if (androidID == null) {
			id = UUID.randomUUID().toString();
		} else {
			if ("9774d56d682e549c".equals(androidID)) {
				id = UUID.randomUUID().toString();
			} else {
				id = androidID;
			}
		}
          
        // The file is created or overwritten with the id; later runs only read it, so the id stays
        // fixed for the install.
        out.write( id.getBytes() );  
        out.close();  
    }

	public static native byte[] orderToken(Object context, String s, String notifyString);
}
