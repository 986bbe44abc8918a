/*
 * Base for a platform's state object: it holds the callbacks that BasePluginInterface registers
 * and turns platform results into calls on them. Subclasses report events through the final on*
 * methods. Each of these builds a result string and passes an event name to sendMessage2Unity.
 * That method picks the matching callback and status code, and does nothing beyond a log line when
 * the callback is unset. The message object name set by setMessageObjName doubles as the result of
 * most events and as the gameid in the activation check. check uploads that check until a
 * successful upload leaves a marker file in the app's private storage.
 */
package com.lk.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public abstract class BasePlatformState {
    /**
     * Platform-neutral pay result. onPayFinish turns SUCCESS, FAILED and CANCEL into "0", "1" and
     * "-1" before routing.
     */
    public enum PAY_STATUS {
        SUCCESS,
        FAILED,
        CANCEL
    }

    /**
     * Login result JSON. Values are inserted as-is without escaping, so every field, including the
     * numeric timestamp, arrives as a JSON string.
     */
    private static final String LOGIN_MSG = "{\"uid\":\"%s\", \"token\":\"%s\", \"time_stamp\":\"%d\"}";
    private static final String ON_PAY_FINISH = "onPayFinish";
    private static final String ON_LOGIN_CANCEL = "onLoginCancel";
    protected static final String Platform_360 = "1304";
    protected static final String Platform_3g = "21";
    protected static final String Platform_91 = "1300";
    protected static final String Platform_UC = "1302";
    protected static final String Platform_anzhi = "1309";
    protected static final String Platform_appstore = "26";
    protected static final String Platform_appstore_hd = "40";
    protected static final String Platform_dangle = "1303";
    protected static final String Platform_duoku = "1307";
    protected static final String Platform_dwj = "23";
    protected static final String Platform_gfan = "12";
    protected static final String Platform_hw = "17";
    protected static final String Platform_jinshan = "28";
    protected static final String Platform_kakao = "15";
    protected static final String Platform_kugo = "14";
    protected static final String Platform_kunlun = "20";
    protected static final String Platform_lk = "10";
    protected static final String Platform_mi = "1305";
    protected static final String Platform_oppo = "1306";
    protected static final String Platform_pp = "1301";
    protected static final String Platform_pps = "13";
    protected static final String Platform_pptv = "11";
    protected static final String Platform_sina = "22";
    protected static final String Platform_sogou = "7";
    protected static final String Platform_test = "0";
    protected static final String Platform_tx = "19";
    protected static final String Platform_wandoujia = "27";
    protected static final String Platform_ydmm = "25";
    protected static final String Platform_yyh = "9";
    /**
     * These event names, with ON_PAY_FINISH and ON_LOGIN_CANCEL, are the keys sendMessage2Unity
     * compares against. They are private, so only this class's on* methods produce them.
     */
    private static final String ON_LEAVE_PLATFORM_FINISH = "onLeavePlatform";
    private static final String ON_LOGOUT_CANCEL = "onLogoutcancel";
    private static final String ON_LOGOUT_FINISH = "onLogoutFinish";
    private static final String ON_LOGIN_FINISH = "onLoginFinish";
    private static final String ON_LOGIN_FAILED = "onLoginFailed";
    private static final String ON_SDK_INIT_FINISH = "onSdkInitFinish";
    private static final String ON_USERCENTER_FINISH = "onUserCenter";
    private static final String TAG = "BasePlatformState";
    /**
     * Constant true, so every log line guarded by isLOG runs.
     */
    private static final boolean isLOG = true;
    /**
     * Endpoint that the activation check JSON is POSTed to.
     */
    private static String mCheckUrl = "http://check.example/tempSdkApi/activation.php";
    /**
     * Null until BasePluginInterface.init sets it. getPlatform returns it, so it becomes the
     * result string for the init, login cancel, login failure, logout and leave events, and the
     * gameid in the check upload.
     */
    private String m_gameObjectName;
    protected BasePluginInterface.Callback mDeinitCallback;
    protected BasePluginInterface.Callback mInitCallback;
    protected BasePluginInterface.Callback mLoginCallback;
    protected BasePluginInterface.Callback mLogoutCallback;
    protected BasePluginInterface.Callback mPayCallback;

    private String getPlatform() {
        return getObjName();
    }

    /**
     * A subclass overrides this to report a non-empty version string. The plugin reads it after
     * init and only then starts its crash handler.
     */
    public String getSdkVersion() {
        return null;
    }

    public final void setMessageObjName(String param) {
        this.m_gameObjectName = param;
    }

    public final String getObjName() {
        return this.m_gameObjectName;
    }

    /**
     * Each setter replaces the previous callback. A null callback makes the matching events log
     * and go nowhere.
     */
    public final void setInitCallback(BasePluginInterface.Callback callback) {
        this.mInitCallback = callback;
    }

    public final void setLoginCallback(BasePluginInterface.Callback callback) {
        this.mLoginCallback = callback;
    }

    public final void setLogoutCallback(BasePluginInterface.Callback callback) {
        this.mLogoutCallback = callback;
    }

    public final void setPayCallback(BasePluginInterface.Callback callback) {
        this.mPayCallback = callback;
    }

    public final void setDeinitCallback(BasePluginInterface.Callback callback) {
        this.mDeinitCallback = callback;
    }

    /**
     * Routes an event name to its callback with a status code. Init, login finish, logout finish
     * and leave all give 0. Login cancel gives 1 and login failure -1. Logout cancel gives -1. A
     * null func reaches no callback.
     */
    private final void sendMessage2Unity(String func, String result) {
        // A null result becomes "" so that the equals checks on the pay path cannot throw.
        if (result == null) {
            result = "";
        }
        if (func != null) {
            if (func.equals(ON_SDK_INIT_FINISH)) {
                if (this.mInitCallback != null) {
                    this.mInitCallback.onFinish(0, result);
                    Log.d(TAG, "-----init send message finish !");
                } else {
                    Log.d(TAG, "InitCallback is null !");
                }
            } else if (func.equals(ON_LOGIN_FINISH)) {
                if (this.mLoginCallback != null) {
                    this.mLoginCallback.onFinish(0, result);
                    Log.d(TAG, "-----login success send message finish !");
                } else {
                    Log.d(TAG, "LoginCallback is null !");
                }
            } else if (func.equals(ON_LOGIN_CANCEL)) {
                if (this.mLoginCallback != null) {
                    this.mLoginCallback.onFinish(1, result);
                    Log.d(TAG, "-----login cancel send message finish !");
                } else {
                    Log.d(TAG, "LoginCallback is null !");
                }
            } else if (func.equals(ON_LOGIN_FAILED)) {
                if (this.mLoginCallback != null) {
                    this.mLoginCallback.onFinish(-1, result);
                    Log.d(TAG, "-----login fail send message finish !");
                } else {
                    Log.d(TAG, "LoginCallback is null !");
                }
            } else if (func.equals(ON_LOGOUT_FINISH)) {
                if (this.mLogoutCallback != null) {
                    this.mLogoutCallback.onFinish(0, result);
                    Log.d(TAG, "-----logout send message finish !");
                } else {
                    Log.d(TAG, "LogoutCallback is null !");
                }
            } else if (func.equals(ON_LOGOUT_CANCEL)) {
                if (this.mLogoutCallback != null) {
                    this.mLogoutCallback.onFinish(-1, result);
                    Log.d(TAG, "-----logout send message finish !");
                } else {
                    Log.d(TAG, "LogoutCallback is null !");
                }
            } else if (func.equals(ON_PAY_FINISH)) {
                if (this.mPayCallback != null) {
                    // Pay passes an empty result and carries the status in the code: "0" gives 0,
                    // "1" gives 1, anything else gives -1. Unlike login, 1 here means failure and
                    // -1 means cancel.
                    if (result.equals("0")) {
                        this.mPayCallback.onFinish(0, "");
                        Log.d(TAG, "----pay success send message finish !");
                    } else if (result.equals("1")) {
                        this.mPayCallback.onFinish(1, "");
                        Log.d(TAG, "----pay fail send message finish !");
                    } else {
                        this.mPayCallback.onFinish(-1, "");
                        Log.d(TAG, "----pay cancel send message finish !");
                    }
                } else {
                    Log.d(TAG, "PayCallback is null !");
                }
            } else if (func.equals(ON_LEAVE_PLATFORM_FINISH)) {
                if (this.mDeinitCallback != null) {
                    this.mDeinitCallback.onFinish(0, result);
                    Log.d(TAG, "----leavePlatform send message finish !");
                } else {
                    Log.d(TAG, "DeinitCallback is null !");
                }
            }
        }
    }

    public final void onInitFinish() {
        if (isLOG) {
            Log.d(TAG, "初始化开始");
        }
        sendMessage2Unity(ON_SDK_INIT_FINISH, getPlatform());
    }

    /**
     * Builds the login JSON from uid, session token and the current Unix time in seconds, turning
     * a null uid or token into "". Example: uid "42" with a null cookie gives {"uid":"42",
     * "token":"", "time_stamp":"<seconds>"}, passed to the login callback with code 0.
     */
    public final void onLoginFinish(String uid, String cookie) {
        String uid_temp = "";
        if (uid != null) {
            uid_temp = uid;
        }
        if (cookie == null) {
            cookie = "";
        }
        String msg = String.format(LOGIN_MSG, uid_temp, cookie, (int) (System.currentTimeMillis() / 1000));
        if (isLOG) {
            Log.d(TAG, "onLoginFinish---" + uid_temp);
        }
        sendMessage2Unity(ON_LOGIN_FINISH, msg);
    }

    public final void onLoginCancel() {
        if (isLOG) {
            Log.d(TAG, "-----onLoginCancel---");
        }
        sendMessage2Unity(ON_LOGIN_CANCEL, getPlatform());
    }

    public final void onLoginFailed() {
        if (isLOG) {
            Log.d(TAG, "-----onLoginFailed---");
        }
        sendMessage2Unity(ON_LOGIN_FAILED, getPlatform());
    }

    /**
     * A null stat keeps the default "0" and is reported as success. Trace: CANCEL becomes "-1",
     * which takes sendMessage2Unity's else branch and reaches the pay callback with code -1.
     */
    public final void onPayFinish(PAY_STATUS stat) {
        String str_stat = "0";
        if (stat == PAY_STATUS.FAILED) {
            str_stat = "1";
        } else if (stat == PAY_STATUS.CANCEL) {
            str_stat = "-1";
        }
        if (isLOG) {
            Log.d(TAG, "-----onPayFinish---" + str_stat);
        }
        sendMessage2Unity(ON_PAY_FINISH, str_stat);
    }

    public final void onLeavePlatform() {
        if (isLOG) {
            Log.d(TAG, "-----onLeavePlatform---");
        }
        sendMessage2Unity(ON_LEAVE_PLATFORM_FINISH, getPlatform());
    }

    /**
     * No branch in sendMessage2Unity matches this event name, so no callback runs.
     */
    public final void onUserCenter() {
        sendMessage2Unity(ON_USERCENTER_FINISH, getPlatform());
    }

    public final void onLogoutFinish() {
        if (isLOG) {
            Log.d(TAG, "-----onLogoutFinish---");
        }
        sendMessage2Unity(ON_LOGOUT_FINISH, getPlatform());
    }

    /**
     * Reaches the logout callback with code -1, where logout finish gives 0.
     */
    public final void onLogoutCancel() {
        if (isLOG) {
            Log.d(TAG, "-----onLogoutFinish---");
        }
        sendMessage2Unity(ON_LOGOUT_CANCEL, getPlatform());
    }

    /**
     * Returns the manifest meta-data value as a string, or "" when the key, the meta-data bundle
     * or the package is absent.
     */
    public static String getMeteDataByKey(Context pContext, String KeyName) {
        try {
            // GET_META_DATA is needed for metaData to be filled in. Without it the bundle is null
            // and every key yields "".
            ApplicationInfo appInfo = pContext.getApplicationContext().getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object tmp = appInfo.metaData.get(KeyName);
                // Non-string values are converted with toString. An integer meta-data value 123
                // returns "123".
                return tmp == null ? "" : tmp.toString();
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Uploads the activation check once; the marker file written on success prevents repeats.
    public final void check(Context context) {
        String ext = null;
        if (context != null) {
            // Skipped once the marker file exists in the app's private files directory. The marker
            // is written only after a 200 response, so a failed upload is retried on the next
            // call.
            if (!context.getFileStreamPath("lk-check-config").exists()) {
                Log.d(TAG, ext + ":" + context);
                // Utils.check produces the result string and hands it to this listener, and the
                // upload below runs inside the listener.
                Utils.check(context, -1161903906, ext, new Utils.CheckListener() {
                    @Override
                    public void onFinish(String result) {
                        // A null result sends nothing and writes no marker.
                        if (result != null) {
                            try {
                                // When result parses as a JSON object, a gameid field is added.
                                // Otherwise the error is logged and the original string is
                                // uploaded unchanged.
                                JSONObject j = new JSONObject(result);
                                j.put("gameid", BasePlatformState.this.getPlatform());
                                result = j.toString();
                            } catch (Exception e) {
                                Log.d(BasePlatformState.TAG, "Check():json object error!");
                            }
                            HttpURLConnection connect = null;
                            try {
                                connect = (HttpURLConnection) new URL(BasePlatformState.mCheckUrl).openConnection();
                                connect.setDoOutput(true);
                                connect.setDoInput(true);
                                connect.setUseCaches(false);
                                connect.setRequestMethod("POST");
                                // Content-length counts UTF-8 bytes, not characters, so a two-byte
                                // character adds 2 to it.
                                byte[] bytes = result.getBytes("UTF-8");
                                connect.setRequestProperty("Content-length", "" + bytes.length);
                                connect.setRequestProperty("Content-Type", "text/plain");
                                connect.setRequestProperty("Connection", "Keep-Alive");
                                connect.setRequestProperty("Charset", "UTF-8");
                                OutputStream os = connect.getOutputStream();
                                os.write(bytes);
                                os.close();
                                // getResponseCode completes the request, and only HTTP 200 counts
                                // as success.
                                int responseCode = connect.getResponseCode();
                                if (HttpURLConnection.HTTP_OK == responseCode) {
                                    Log.d(BasePlatformState.TAG, "upload check result successful!");
                                    try {
                                        // The file's content is never read, only its existence.
                                        FileOutputStream outStream = context.openFileOutput("lk-check-config", Context.MODE_PRIVATE);
                                        outStream.write("init".getBytes("UTF-8"));
                                        outStream.close();
                                    } catch (Exception e) {
                                        Log.d(BasePlatformState.TAG, e.toString());
                                    }
                                } else {
                                    Log.d(BasePlatformState.TAG, "upload check result failed!" + responseCode);
                                }
                            } catch (MalformedURLException e) {
                                Log.d(BasePlatformState.TAG, "Check result MalformedURLException:" + e.toString());
                            } catch (IOException e) {
                                Log.d(BasePlatformState.TAG, "Check result IOException:" + e.toString());
                            } finally {
                                // disconnect runs on every path, including exceptions thrown after
                                // the connection was opened.
                                if (connect != null)
                                    connect.disconnect();
                            }
                        }
                    }
                });
            }
        }
    }
}
