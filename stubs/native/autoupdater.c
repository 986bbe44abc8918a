/* Stand-in for the autoupdater library, the update client of the game's server (not rebuilt):
 * the installed game is reported up to date, and an update, when started, ends at once with a
 * single update-success event. */
#include <jni.h>

#define SAT_UPDATER_UPDATE_EVENT 1
#define SAT_UPDATER_EVENT_SUCESS 4

struct update_event {
	int type;
	int subtype;
	int param[3];
};

static struct update_event queued;
static struct update_event latest;
static int pending = 0;

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_prepareUpdate(JNIEnv *env, jclass cls,
		jstring dataPath, jstring libPath, jstring logPath, jstring pkgName, jstring abiPrefix, jint curCode)
{
	pending = 0;
	return JNI_TRUE;
}

/* 2: the installed version is the latest */
JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_chkNeedUpdate(JNIEnv *env, jclass cls)
{
	return 2;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_isSupperVersion(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

/* no server to fetch the file from */
JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_chkUpdateCfg(JNIEnv *env, jclass cls,
		jstring fileName, jstring localPath, jstring url, jstring crcUrl, jstring crcName, jint flag)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_startUpdate(JNIEnv *env, jclass cls, jboolean checkMd5)
{
	struct update_event done = { SAT_UPDATER_UPDATE_EVENT, SAT_UPDATER_EVENT_SUCESS, { 0, 0, 0 } };
	queued = done;
	pending = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_peekUpdateEvent(JNIEnv *env, jclass cls)
{
	if (!pending)
		return JNI_FALSE;
	latest = queued;
	pending = 0;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_getLatestUpdateEventType(JNIEnv *env, jclass cls)
{
	return latest.type;
}

JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_getLatestUpdateEventSubType(JNIEnv *env, jclass cls)
{
	return latest.subtype;
}

JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_getLatestUpdateEventParam(JNIEnv *env, jclass cls, jint idx)
{
	return idx >= 0 && idx < 3 ? latest.param[idx] : 0;
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SLaunchActivity_modifyLatestUpdateEventParamAsPointer(JNIEnv *env, jclass cls, jint idx, jint value)
{
	if (idx >= 0 && idx < 3)
		latest.param[idx] = value;
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SLaunchActivity_doneUpdate(JNIEnv *env, jclass cls)
{
	pending = 0;
}

/* the server list comes from the game's server, which is not here */
JNIEXPORT void JNICALL Java_com_pelredor_lib_SLaunchActivity_downloadSvrList(JNIEnv *env, jclass cls)
{
}
