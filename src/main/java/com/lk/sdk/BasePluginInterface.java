/*
 * Base for a platform plugin whose type argument T is the matching BasePlatformState subclass. The
 * three-argument init finds T by reflection and gets its singleton through a static getInstance.
 * It stores the message object name and init callback on that object, marks the plugin ready, then
 * runs the subclass's init hook and the activation check. Each later final method does nothing
 * unless that init succeeded; otherwise it registers its callback on the state object before
 * calling the matching abstract hook. Results come back through the state object's on* methods,
 * and most remaining public methods are empty hooks for subclasses.
 */
package com.lk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lk.sdk.exception.CrashHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

public abstract class BasePluginInterface<T extends BasePlatformState> {
    public static final String TAG = "BasePluginInterface";
    private boolean mCrashHandlerInit = false;
    private BasePlatformState mObject;
    private boolean mInitSuccessful = false;

    public static final class ShareInfo {
        private String content;
        private int imageId;
        private String imageUrl;
        private String shareUrl;
        private String subTitle;
        private String title;

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return this.content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getShareUrl() {
            return this.shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getSubTitle() {
            return this.subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getImageId() {
            return this.imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }
    }

    /**
     * Codes follow BasePlatformState: 0 is success. For login, 1 is cancel and -1 is failure; for
     * pay, 1 is failure and -1 is cancel.
     */
    public interface Callback {
        void onFinish(int code, String result);
    }

    protected abstract void deinit();

    protected abstract void init(Activity activity);

    protected abstract void login(Activity activity, String other);

    protected abstract void logout(String other);

    public abstract void pay(String orderID, String amount, String customInfo, String productName, String productDesc, String productID, String rate, String notifyURL, String ext);

    public abstract void userCenter(String other);

    public final void init(Activity activity, String messageObjName, Callback callback) {
        String sdkVersion = null;
        // Needs the concrete class to extend BasePluginInterface<Concrete> directly. A deeper
        // subclass or a type-variable argument makes these casts throw, and that exception is not
        // caught.
        Class<T> thisClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // T must expose a public static no-argument getInstance, and invoke(null) works
            // because the method is static. If the lookup or call fails, the exception is printed
            // and mInitSuccessful is not set, so the guarded methods stay inactive.
            this.mObject = (BasePlatformState) thisClass.getMethod("getInstance").invoke(null);
            if (this.mObject != null) {
                this.mObject.setMessageObjName(messageObjName);
                // The init callback is registered before init(activity) because the subclass may
                // report onInitFinish, which reads it, from within that call.
                this.mObject.setInitCallback(callback);
                this.mInitSuccessful = true;
                Log.d(TAG, "-----call our init before");
                init(activity);
                this.mObject.check(activity);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (this.mObject != null) {
            try {
                // Looked up on T so an override returning a non-empty version enables the crash
                // handler; the base returns null, which leaves it off.
                sdkVersion = (String) thisClass.getMethod("getSdkVersion").invoke(this.mObject);
            } catch (Exception e) {
            }
        }
        // mCrashHandlerInit stops the crash handler from being set up twice when init is called
        // again on this plugin.
        if (!this.mCrashHandlerInit && !TextUtils.isEmpty(sdkVersion)) {
            CrashHandler.getInstance().init(activity.getApplicationContext(), sdkVersion);
            this.mCrashHandlerInit = true;
        }
    }

    /**
     * The deinit result arrives through onLeavePlatform, which uses the callback stored here.
     */
    public final void deinit(Callback callback) {
        if (this.mInitSuccessful) {
            this.mObject.setDeinitCallback(callback);
            deinit();
        }
    }

    public void setSid(String sid) {
    }

    public final void login(Activity activity, String other, Callback callback) {
        Log.d(TAG, "login check init  mInitSuccessful=" + this.mInitSuccessful);
        if (this.mInitSuccessful) {
            this.mObject.setLoginCallback(callback);
            login(activity, other);
        }
    }

    public final void logout(String other, Callback callback) {
        if (this.mInitSuccessful) {
            this.mObject.setLogoutCallback(callback);
            logout(other);
        }
    }

    /**
     * Shares the logout callback slot with logout, so whichever of the two ran last decides where
     * the result goes.
     */
    @Deprecated
    public final void quit(String other, Callback callback) {
        if (this.mInitSuccessful) {
            this.mObject.setLogoutCallback(callback);
            quit(other);
        }
    }

    /**
     * Pay results from onPayFinish go to the callback set here. Before a successful init this call
     * is ignored.
     */
    public final void setPayCallback(Callback callback) {
        if (this.mInitSuccessful) {
            this.mObject.setPayCallback(callback);
        }
    }

    public final void setLoginCallback(Callback callback) {
        if (this.mInitSuccessful) {
            this.mObject.setLoginCallback(callback);
        }
    }

    /**
     * Also writes the logout slot, replacing any callback passed to logout or quit.
     */
    @Deprecated
    public final void setSwitchAccountCallBack(Callback callback) {
        if (this.mInitSuccessful) {
            this.mObject.setLogoutCallback(callback);
        }
    }

    public void feedback(String other) {
    }

    public void enterBBS(String other) {
    }

    public void createRole(String serverid, String info) {
    }

    public void enterGame(String serverid, String info) {
    }

    @Deprecated
    public void setAuth(String sessionId, String ext) {
    }

    public void realNameRegister() {
    }

    @Deprecated
    protected void quit(String other) {
    }

    public void queryUserInfo() {
    }

    public void openBar(String barName) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void enterService(String other, String uid) {
    }

    public void share(String platform, ShareInfo shareInfo, String other) {
    }

    public void inviteFriend(String other) {
    }

    public void onCreate() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onDestroy() {
    }
}
