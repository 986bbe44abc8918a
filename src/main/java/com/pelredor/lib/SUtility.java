/*
 * Static helpers that the rest of the library calls around the activity given to setup: path and
 * URL settings read from the "global" shared preferences, a synchronized log file, a chaining
 * uncaught-exception handler, device and network queries, and zip download, extraction and upload
 * over HttpURLConnection. Several helpers catch their failures, append them to the log and return
 * 0, "" or false instead. SIniReader turns INI text into section-and-key lookups.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import com.lk.sdk.exception.UpdateLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SUtility {
	/**
	 * Set this through setup before calling the helpers that read it.
	 */
	public static Activity gCurActivity = null;
	// the ABI of the libraries that the APK carries itself
	public static String SAT_DEFAULT_ABI = "armeabi-v7a";
	public static boolean gSupperVersion = false;

	public static final int SNET_NULL = 0;
	public static final int SNET_WIFI = 1;
	public static final int SNET_MOBILE = 2;

	private static final int SAT_DOWNLOAD_TRY_TIMES = 3;

	// bound by the engine library mqsog: the virtual keyboard's text is done
	public static native void triggerInput();

	public static void setup(Activity activity) {
		gCurActivity = activity;
	}

	/**
	 * The cast needs setup to have been given an SNativeActivity; any other activity type throws
	 * ClassCastException here.
	 */
	public static void showWait(boolean show) {
		((SNativeActivity) gCurActivity).showWait(show);
	}

	/**
	 * The four path and URL getters share this private preferences file; a key never written reads
	 * as "", which appendLog treats as having no log file.
	 */
	private static String getGlobal(Context context, String key) {
		return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString(key, "");
	}

	public static String getDataPath() {
		return getGlobal(gCurActivity, "DataPath");
	}

	public static String getLibPath() {
		return getGlobal(gCurActivity, "LibPath");
	}

	public static String getLogPath() {
		return getGlobal(gCurActivity, "LogPath");
	}

	public static String getDumpURL(Context context) {
		return getGlobal(context, "DumpURL");
	}

	/**
	 * Synchronized so lines from different threads do not interleave; the file is opened in append
	 * mode, and any Exception or Error is dropped so a failed write does not reach the caller.
	 */
	public static synchronized void appendLog(String text) {
		try {
			String path = getLogPath();
			if (path.length() > 0) {
				FileWriter writer = new FileWriter(path, true);
				writer.write(text + "\n");
				writer.close();
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	public static void setupUnhandledException() {
		// Captured once here and called after the trace is logged, so the handler installed before
		// this one still runs; calling this method twice chains two wrappers and logs each crash
		// twice.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				appendLog(trace.toString());
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		});
	}

	public static String getABIPerfix() {
		return Build.CPU_ABI;
	}

	public static boolean isDefaultABI() {
		return getABIPerfix().equals(SAT_DEFAULT_ABI);
	}

	// MemTotal of /proc/meminfo in KB, 0 when unknown
	public static long getTotalMemory() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					reader.close();
					// Keeps only the digits: "MemTotal:    3809188 kB" gives 3809188. With no such
					// line, or on failure, the result is 0.
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
				}
			}
			reader.close();
		} catch (Exception e) {
			appendLog(e.toString());
		} catch (Error e) {
			appendLog(e.toString());
		}
		return 0;
	}

	public static long getExternalStorageSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return 0;
		// Unmounted storage counts as 0; otherwise the result is the bytes usable at the storage
		// root.
		return getAvailableStorePath(Environment.getExternalStorageDirectory().getPath());
	}

	public static long getAvailableStorePath(String path) {
		// A null, empty or missing path gives 0 rather than an exception.
		if (path == null || path.length() == 0 || !new File(path).exists())
			return 0;
		return new File(path).getUsableSpace();
	}

	// root of a removable card, "" when there is none
	public static String getExternalSDPath() {
		try {
			File[] dirs = gCurActivity.getExternalFilesDirs(null);
			// Index 0 is the primary shared storage, so the first non-null entry after it is
			// taken; null entries are volumes that are not available now.
			for (int i = 1; i < dirs.length; i++) {
				if (dirs[i] != null) {
					String path = dirs[i].getPath();
					// Cuts off the app-specific suffix: "/storage/CARD/Android/data/pkg/files"
					// gives "/storage/CARD". A path without the /Android/ segment makes substring
					// throw, which the catch turns into "".
					return path.substring(0, path.indexOf(File.separator + "Android" + File.separator));
				}
			}
		} catch (Exception e) {
			appendLog(e.toString());
		} catch (Error e) {
			appendLog(e.toString());
		}
		return "";
	}

	public static int getNetState() {
		ConnectivityManager cm = (ConnectivityManager) gCurActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service, no active network, or one that is not connected all count as
		// SNET_NULL; any connected type other than Wi-Fi is SNET_MOBILE.
		if (info == null || !info.isConnected())
			return SNET_NULL;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? SNET_WIFI : SNET_MOBILE;
	}

	private static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String getVersion(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (Exception e) {
			appendLog(e.toString());
		}
		return "";
	}

	public static int getVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (Exception e) {
			appendLog(e.toString());
		}
		return 0;
	}

	public static void shake(int ms) {
		try {
			Vibrator vibrator = (Vibrator) gCurActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null)
				vibrator.vibrate(ms);
		} catch (Exception e) {
			appendLog(e.toString());
		} catch (Error e) {
			appendLog(e.toString());
		}
	}

	// deletes all that is under dir but its child named keep
	public static void deleteDirectory(File dir, String keep) {
		// listFiles is null when dir is missing or not a directory, so nothing happens then; dir
		// itself is never deleted.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// keep applies only to direct children of the first dir: the recursive calls pass
			// null, which equals no name.
			if (file.getName().equals(keep))
				continue;
			// Contents go first because File.delete fails on a non-empty directory.
			if (file.isDirectory())
				deleteDirectory(file, null);
			file.delete();
		}
	}

	/**
	 * Closes both streams when done, so callers hand it both.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[64 * 1024];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		in.close();
		out.close();
	}

	public static boolean unCompressData(String archive, String dir) {
		try {
			ZipFile zip = new ZipFile(archive);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parents are created even when the archive lists no directory entry for them.
					target.getParentFile().mkdirs();
					copyStream(zip.getInputStream(entry), new FileOutputStream(target));
				}
			}
			zip.close();
			return true;
		} catch (Exception e) {
			Log.d("SOG", "unCompressData failed:" + archive);
			appendLog(e.toString());
		} catch (Error e) {
			appendLog(e.toString());
		}
		return false;
	}

	public static boolean zipChkValid(String path) {
		try {
			// Opening a ZipFile reads the archive's central directory, so a truncated or non-zip
			// file fails here.
			new ZipFile(path).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean tryhttpDownloadExtractTo(String dir, String url) {
		String file = dir + File.separator + url.substring(url.lastIndexOf('/') + 1);
		for (int i = 0; i < SAT_DOWNLOAD_TRY_TIMES; i++) {
			try {
				HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
				if (connect.getResponseCode() == 200) {
					copyStream(connect.getInputStream(), new FileOutputStream(file));
					boolean ok = unCompressData(file, dir);
					// The archive is deleted whether or not extraction worked; a non-200 reply, a
					// failed extraction or an exception each use up one of the
					// SAT_DOWNLOAD_TRY_TIMES attempts.
					new File(file).delete();
					if (ok)
						return true;
				}
				connect.disconnect();
			} catch (Exception e) {
				Log.d("SOG", "download failed:" + url);
				appendLog(e.toString());
			} catch (Error e) {
				appendLog(e.toString());
			}
		}
		return false;
	}

	public static boolean httpUpload(String file, String url) {
		try {
			File upload = new File(file);
			// No extra form fields are sent; only a 200 reply counts as success.
			return UpdateLog.uploadFile(url, new HashMap<String, String>(), upload.getName(), upload).statusCode == 200;
		} catch (Exception e) {
			Log.d("SOG", "upload failed:" + file);
			appendLog(e.toString());
		} catch (Error e) {
			appendLog(e.toString());
		}
		return false;
	}

	public static void UploadReport() {
		// Sends the log file to the same URL the crash dumps go to.
		httpUpload(getLogPath(), getDumpURL(gCurActivity));
	}

	// uploads the engine's crash dumps and deletes those that went up
	public static void chkUploadingDmp() {
		File[] files = new File(getDataPath()).listFiles();
		if (files == null)
			return;
		String url = getDumpURL(gCurActivity);
		for (File file : files) {
			// A dump is deleted only after its upload succeeds, so failed ones are tried again on
			// the next call.
			if (file.getName().endsWith(".dmp") && httpUpload(file.getPath(), url))
				file.delete();
		}
	}

	/**
	 * Keys are stored as section + "]" + key, and lines before any header use section "": "[net]"
	 * then "host = a" stores "net]host" mapped to "a", read by getValue("net", "host"). Lines with
	 * no "=" or with "=" first are skipped, a repeated key keeps its last value, and an unknown
	 * one reads as null.
	 */
	public static class SIniReader {
		private HashMap<String, String> values = new HashMap<String, String>();

		public SIniReader(String path) throws IOException {
			this(new FileInputStream(path));
		}

		public SIniReader(InputStream in) throws IOException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String section = "";
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]"))
					section = line.substring(1, line.length() - 1).trim();
				else if (eq > 0)
					values.put(section + "]" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
			reader.close();
		}

		public String getValue(String section, String key) {
			return values.get(section + "]" + key);
		}
	}
}
