/* Stand-in for the autoupdater library, the update client of the game's server (not rebuilt).
 * Its update server here is a folder on this machine, named by a file: BaseUrl in [Cfg] of
 * <dataPath>/launcher.cfg: the folder's version.ini is the latest version, and every other file
 * under it (sub-folders kept) is the update, copied into the data path. Any other BaseUrl names
 * the game's own server, which is not here: the installed game is then reported up to date, and
 * an update, when started, ends at once with a single update-success event. */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define SAT_UPDATER_DOWNLOAD_EVENT 0
#define SAT_UPDATER_UPDATE_EVENT 1
#define SAT_UPDATER_EVENT_FAILED 0
#define SAT_UPDATER_EVENT_START 1
#define SAT_UPDATER_EVENT_FILESTART 2
#define SAT_UPDATER_EVENT_UPDATE_SELF 3
#define SAT_UPDATER_EVENT_SUCESS 4
#define SAT_UPDATER_EVENT_USERABOART 5
#define SAT_UPDATER_EVENT_DOWNLOADWAIT 6
#define SAT_DOWNLOAD_FILESTAT 2
#define SAT_DOWNLOAD_EVENT_PROCESS 3
#define SAT_DOANLOAD_EVENT_FILE_END 4

struct update_event {
	int type;
	int subtype;
	int param[3];
};

/* what the next peekUpdateEvent hands out */
enum { STEP_NONE, STEP_DONE, STEP_START, STEP_WAIT, STEP_ANSWER, STEP_FILESTAT, STEP_PROCESS, STEP_FILE_END, STEP_FILESTART, STEP_FINAL };

static struct update_event latest;
static int step = STEP_NONE;
static char dataDir[PATH_MAX];
static char serverDir[PATH_MAX];	/* empty: the game's own server */
static char **files = NULL;		/* the update's files, relative to serverDir */
static long *sizes = NULL;
static int fileCount = 0;
static int current = 0;
static long totalBytes = 0;
static int selfUpdate = 0;

/* the path that a file: url names, or NULL */
static const char *filePath(const char *url)
{
	if (url == NULL || strncmp(url, "file:", 5) != 0)
		return NULL;
	url += 5;
	return strncmp(url, "///", 3) == 0 ? url + 2 : url;
}

static char *trim(char *s)
{
	char *end;
	while (*s == ' ' || *s == '\t')
		s++;
	end = s + strlen(s);
	while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n'))
		*--end = '\0';
	return s;
}

/* the value of key in [section] of the ini file, 1 when found */
static int iniValue(const char *path, const char *section, const char *key, char *value, size_t size)
{
	char line[PATH_MAX];
	int inSection = 0, found = 0;
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return 0;
	while (!found && fgets(line, sizeof line, f) != NULL) {
		char *s = trim(line), *eq;
		if (*s == '[') {
			char *close = strchr(s, ']');
			if (close != NULL)
				*close = '\0';
			inSection = strcmp(trim(s + 1), section) == 0;
		} else if (inSection && (eq = strchr(s, '=')) != NULL) {
			*eq = '\0';
			if (strcmp(trim(s), key) == 0) {
				snprintf(value, size, "%s", trim(eq + 1));
				found = 1;
			}
		}
	}
	fclose(f);
	return found;
}

/* Major.Minor.Revision.Build of the ini file's [Version], 1 when all four are there */
static int readVersion(const char *path, long version[4])
{
	static const char *keys[4] = { "MajorVersion", "MinorVersion", "RevisionVersion", "BuildVersion" };
	char value[64];
	int i;
	for (i = 0; i < 4; i++) {
		if (!iniValue(path, "Version", keys[i], value, sizeof value))
			return 0;
		version[i] = atol(value);
	}
	return 1;
}

/* copies from into to, making to's folders; the bytes copied, -1 on failure */
static long copyFile(const char *from, const char *to)
{
	char dir[PATH_MAX], buffer[65536];
	char *slash;
	long copied = 0;
	size_t n;
	FILE *in, *out;
	snprintf(dir, sizeof dir, "%s", to);
	for (slash = strchr(dir + 1, '/'); slash != NULL; slash = strchr(slash + 1, '/')) {
		*slash = '\0';
		mkdir(dir, 0755);
		*slash = '/';
	}
	in = fopen(from, "rb");
	if (in == NULL)
		return -1;
	out = fopen(to, "wb");
	if (out == NULL) {
		fclose(in);
		return -1;
	}
	while ((n = fread(buffer, 1, sizeof buffer, in)) > 0 && fwrite(buffer, 1, n, out) == n)
		copied += n;
	if (ferror(in) || ferror(out))
		copied = -1;
	fclose(in);
	if (fclose(out) != 0)
		copied = -1;
	return copied;
}

/* adds every file under serverDir/rel but the folder's own version.ini to the update */
static void collect(const char *rel)
{
	char path[PATH_MAX], child[PATH_MAX];
	struct dirent *entry;
	struct stat st;
	DIR *dir;
	snprintf(path, sizeof path, "%s/%s", serverDir, rel);
	dir = opendir(path);
	if (dir == NULL)
		return;
	while ((entry = readdir(dir)) != NULL) {
		if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0)
			continue;
		snprintf(child, sizeof child, "%s%s%s", rel, *rel ? "/" : "", entry->d_name);
		snprintf(path, sizeof path, "%s/%s", serverDir, child);
		if (stat(path, &st) != 0)
			continue;
		if (S_ISDIR(st.st_mode)) {
			collect(child);
		} else if (strcmp(child, "version.ini") != 0) {
			files = realloc(files, (fileCount + 1) * sizeof *files);
			sizes = realloc(sizes, (fileCount + 1) * sizeof *sizes);
			files[fileCount] = strdup(child);
			sizes[fileCount++] = st.st_size;
			totalBytes += st.st_size;
			if (strcmp(child, "reinstall.apk") == 0)
				selfUpdate = 1;
		}
	}
	closedir(dir);
}

static void clearFiles(void)
{
	while (fileCount > 0)
		free(files[--fileCount]);
	totalBytes = 0;
	selfUpdate = 0;
}

static void event(int type, int subtype, long param0, long param1, long param2)
{
	latest.type = type;
	latest.subtype = subtype;
	latest.param[0] = (int)param0;
	latest.param[1] = (int)param1;
	latest.param[2] = (int)param2;
}

static long microseconds(void)
{
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now);
	return now.tv_sec * 1000000L + now.tv_nsec / 1000;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_prepareUpdate(JNIEnv *env, jclass cls,
		jstring dataPath, jstring libPath, jstring logPath, jstring pkgName, jstring abiPrefix, jint curCode)
{
	char cfg[PATH_MAX], baseUrl[PATH_MAX];
	const char *chars = (*env)->GetStringUTFChars(env, dataPath, NULL);
	const char *path;
	snprintf(dataDir, sizeof dataDir, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, dataPath, chars);
	snprintf(cfg, sizeof cfg, "%s/launcher.cfg", dataDir);
	serverDir[0] = '\0';
	if (iniValue(cfg, "Cfg", "BaseUrl", baseUrl, sizeof baseUrl) && (path = filePath(baseUrl)) != NULL)
		snprintf(serverDir, sizeof serverDir, "%s", path);
	step = STEP_NONE;
	return JNI_TRUE;
}

/* 0: the latest version can't be read, 1: it is newer than the installed one, 2: it is not */
JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_chkNeedUpdate(JNIEnv *env, jclass cls)
{
	char path[PATH_MAX];
	long latestVersion[4], installed[4] = { 0, 0, 0, 0 };
	int i;
	if (!serverDir[0])
		return 2;
	snprintf(path, sizeof path, "%s/version.ini", serverDir);
	if (!readVersion(path, latestVersion))
		return 0;
	snprintf(path, sizeof path, "%s/version.ini", dataDir);
	readVersion(path, installed);
	for (i = 0; i < 4; i++) {
		if (latestVersion[i] != installed[i])
			return latestVersion[i] > installed[i] ? 1 : 2;
	}
	return 2;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_isSupperVersion(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

/* a file: url is copied to localPath; any other is on the game's server, which is not here */
JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_chkUpdateCfg(JNIEnv *env, jclass cls,
		jstring fileName, jstring localPath, jstring url, jstring crcUrl, jstring crcName, jint flag)
{
	const char *urlChars, *localChars, *path;
	jboolean ok = JNI_FALSE;
	if (url == NULL || localPath == NULL)
		return JNI_FALSE;
	urlChars = (*env)->GetStringUTFChars(env, url, NULL);
	localChars = (*env)->GetStringUTFChars(env, localPath, NULL);
	path = filePath(urlChars);
	if (path != NULL && copyFile(path, localChars) >= 0)
		ok = JNI_TRUE;
	(*env)->ReleaseStringUTFChars(env, localPath, localChars);
	(*env)->ReleaseStringUTFChars(env, url, urlChars);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_startUpdate(JNIEnv *env, jclass cls, jboolean checkMd5)
{
	clearFiles();
	if (!serverDir[0]) {
		step = STEP_DONE;
		return JNI_TRUE;
	}
	collect("");
	current = 0;
	step = STEP_START;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_peekUpdateEvent(JNIEnv *env, jclass cls)
{
	char from[PATH_MAX], to[PATH_MAX];
	long started, copied;
	double speed;
	switch (step) {
	case STEP_DONE:
		event(SAT_UPDATER_UPDATE_EVENT, SAT_UPDATER_EVENT_SUCESS, 0, 0, 0);
		step = STEP_NONE;
		return JNI_TRUE;
	case STEP_START:
		event(SAT_UPDATER_UPDATE_EVENT, SAT_UPDATER_EVENT_START, 0, 0, 0);
		step = STEP_WAIT;
		return JNI_TRUE;
	case STEP_WAIT:
		/* the launcher answers in param2: 1 download, 0 not */
		event(SAT_UPDATER_UPDATE_EVENT, SAT_UPDATER_EVENT_DOWNLOADWAIT, fileCount, totalBytes, 0);
		step = STEP_ANSWER;
		return JNI_TRUE;
	case STEP_ANSWER:
		if (latest.param[2] == 0) {
			event(SAT_UPDATER_UPDATE_EVENT, SAT_UPDATER_EVENT_USERABOART, 0, 0, 0);
			step = STEP_NONE;
			return JNI_TRUE;
		}
		step = current < fileCount ? STEP_FILESTAT : STEP_FILESTART;
		return Java_com_pelredor_lib_SLaunchActivity_peekUpdateEvent(env, cls);
	case STEP_FILESTAT:
		event(SAT_UPDATER_DOWNLOAD_EVENT, SAT_DOWNLOAD_FILESTAT, 0, 0, 0);
		step = STEP_PROCESS;
		return JNI_TRUE;
	case STEP_PROCESS:
		snprintf(from, sizeof from, "%s/%s", serverDir, files[current]);
		snprintf(to, sizeof to, "%s/%s", dataDir, files[current]);
		started = microseconds();
		copied = copyFile(from, to);
		if (copied < 0) {
			event(SAT_UPDATER_UPDATE_EVENT, SAT_UPDATER_EVENT_FAILED, 0, 0, 0);
			step = STEP_NONE;
			return JNI_TRUE;
		}
		speed = copied * 1000000.0 / (microseconds() - started + 1) + 1;	/* bytes per second, never 0 */
		event(SAT_UPDATER_DOWNLOAD_EVENT, SAT_DOWNLOAD_EVENT_PROCESS, copied, sizes[current] > 0 ? sizes[current] : 1,
				speed < INT_MAX ? (long)speed : INT_MAX);
		step = STEP_FILE_END;
		return JNI_TRUE;
	case STEP_FILE_END:
		event(SAT_UPDATER_DOWNLOAD_EVENT, SAT_DOANLOAD_EVENT_FILE_END, 0, 0, 0);
		step = ++current < fileCount ? STEP_FILESTAT : STEP_FILESTART;
		return JNI_TRUE;
	case STEP_FILESTART:
		event(SAT_UPDATER_UPDATE_EVENT, SAT_UPDATER_EVENT_FILESTART, 0, 0, 0);
		step = STEP_FINAL;
		return JNI_TRUE;
	case STEP_FINAL:
		step = STEP_NONE;
		if (selfUpdate) {
			event(SAT_UPDATER_UPDATE_EVENT, SAT_UPDATER_EVENT_UPDATE_SELF, 0, 0, 0);
			return JNI_TRUE;
		}
		snprintf(from, sizeof from, "%s/version.ini", serverDir);
		snprintf(to, sizeof to, "%s/version.ini", dataDir);
		event(SAT_UPDATER_UPDATE_EVENT, copyFile(from, to) < 0 ? SAT_UPDATER_EVENT_FAILED : SAT_UPDATER_EVENT_SUCESS, 0, 0, 0);
		return JNI_TRUE;
	}
	return JNI_FALSE;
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
	step = STEP_NONE;
}

/* the server list comes from the game's server, which is not here */
JNIEXPORT void JNICALL Java_com_pelredor_lib_SLaunchActivity_downloadSvrList(JNIEnv *env, jclass cls)
{
}
