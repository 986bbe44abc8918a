/* Stand-in for the push library of the background service: it keeps the data path that
 * SService.reload hands it and counts the service's breaths and schedules. */
#include <jni.h>
#include <limits.h>
#include <stdio.h>

static char dataPath[PATH_MAX];
static long breaths = 0;
static long schedules = 0;

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_reload(JNIEnv *env, jclass cls, jstring path)
{
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(dataPath, sizeof(dataPath), "%s", chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_breathe(JNIEnv *env, jclass cls)
{
	breaths++;
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_schedule(JNIEnv *env, jclass cls)
{
	schedules++;
}
