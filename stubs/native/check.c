/* Stand-in for the check library: Utils.checkSystemInfo, the device signature that the
 * activation check sends, as 16 bytes computed from the context's package name. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_lk_sdk_Utils_checkSystemInfo(JNIEnv *env, jclass cls, jobject context)
{
	jclass contextClass = (*env)->GetObjectClass(env, context);
	jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;");
	jstring name = (jstring)(*env)->CallObjectMethod(env, context, getPackageName);
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	jbyte signature[16];
	unsigned int hash = 2166136261u;
	int i;
	for (i = 0; i < 16; i++) {
		const char *c;
		for (c = chars; *c; c++)
			hash = (hash ^ (unsigned char)*c) * 16777619u;
		hash = (hash ^ (unsigned int)i) * 16777619u;
		signature[i] = (jbyte)(hash >> 24);
	}
	(*env)->ReleaseStringUTFChars(env, name, chars);
	jbyteArray result = (*env)->NewByteArray(env, 16);
	(*env)->SetByteArrayRegion(env, result, 0, 16, signature);
	return result;
}
