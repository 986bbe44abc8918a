/* Stand-in for the CrashHandler library. The real one hooks native crash signals so that they
 * reach CrashHandler.onNativeCrashed(); the engine here is a stand-in too, so there is nothing
 * to hook. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_lk_sdk_exception_CrashHandler_jniInit(JNIEnv *env, jobject self)
{
}
