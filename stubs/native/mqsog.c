/* Stand-in for mqsog, the game's native engine (not rebuilt): when the virtual keyboard's text
 * is done it reads the text back from the game activity and prints it on stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_triggerInput(JNIEnv *env, jclass utility)
{
	jfieldID field = (*env)->GetStaticFieldID(env, utility, "gCurActivity", "Landroid/app/Activity;");
	jobject activity = (*env)->GetStaticObjectField(env, utility, field);
	jmethodID getText = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity), "getCurVKeyboardTxt", "()Ljava/lang/String;");
	jstring text = (jstring)(*env)->CallObjectMethod(env, activity, getText);
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	fprintf(stderr, "engine: keyboard input \"%s\"\n", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}
