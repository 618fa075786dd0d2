/*
 * Stand-in for NJApp's part of the runtime's native library, which is not rebuilt here.
 * No script runs: each call is logged through android.util.Log (tag NJApp), so that what
 * reaches the runtime can be seen. nativeConstructor gives a new id; the hardware-button
 * call answers false, as no script handled the key.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define NJAPP(name) Java_com_talritia_nativejs_module_app_NJApp_##name

static jint last_id = 0;

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "NJApp"),
		(*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buf ("null" for null) and returns buf. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

JNIEXPORT jint JNICALL NJAPP(nativeConstructor)(JNIEnv *env, jobject self)
{
	say(env, "nativeConstructor %d", ++last_id);
	return last_id;
}

JNIEXPORT void JNICALL NJAPP(nativeInstallTo)(JNIEnv *env, jobject self, jint ptr, jint ctx)
{
	say(env, "nativeInstallTo %d %d", ptr, ctx);
}

JNIEXPORT void JNICALL NJAPP(nativeInitJs)(JNIEnv *env, jobject self, jint ptr, jint ctx)
{
	say(env, "nativeInitJs %d %d", ptr, ctx);
}

JNIEXPORT void JNICALL NJAPP(nativeReset)(JNIEnv *env, jobject self, jint ptr)
{
	say(env, "nativeReset %d", ptr);
}

JNIEXPORT jboolean JNICALL NJAPP(nativeNotifyHardwareButtonAction)(JNIEnv *env, jobject self,
	jint ptr, jstring device, jstring gesture)
{
	char a[256], b[256];
	say(env, "nativeNotifyHardwareButtonAction %d %s %s", ptr, text(env, device, a, sizeof a),
		text(env, gesture, b, sizeof b));
	return JNI_FALSE;
}

JNIEXPORT void JNICALL NJAPP(nativeSendMessage)(JNIEnv *env, jobject self, jint ptr, jint sender,
	jstring message)
{
	char m[2048];
	say(env, "nativeSendMessage %d %d %s", ptr, sender, text(env, message, m, sizeof m));
}

JNIEXPORT void JNICALL NJAPP(nativeNotifyChangeState)(JNIEnv *env, jobject self, jint ptr, jint state)
{
	say(env, "nativeNotifyChangeState %d %d", ptr, state);
}

JNIEXPORT void JNICALL NJAPP(nativeNotifyEnterBackground)(JNIEnv *env, jobject self, jint ptr)
{
	say(env, "nativeNotifyEnterBackground %d", ptr);
}

JNIEXPORT void JNICALL NJAPP(nativeNotifyEnterForeground)(JNIEnv *env, jobject self, jint ptr)
{
	say(env, "nativeNotifyEnterForeground %d", ptr);
}

JNIEXPORT void JNICALL NJAPP(nativeNotifyHandleOpenURL)(JNIEnv *env, jobject self, jint ptr, jstring url)
{
	char u[2048];
	say(env, "nativeNotifyHandleOpenURL %d %s", ptr, text(env, url, u, sizeof u));
}

/* The parameters are logged joined by commas. */
JNIEXPORT void JNICALL NJAPP(nativeNotifyReceiveNotification)(JNIEnv *env, jobject self, jint ptr,
	jobjectArray params)
{
	char all[2048] = "", one[512];
	jsize n = params == NULL ? 0 : (*env)->GetArrayLength(env, params);
	for (jsize k = 0; k < n; k++) {
		jstring s = (jstring) (*env)->GetObjectArrayElement(env, params, k);
		if (k > 0)
			strncat(all, ",", sizeof all - strlen(all) - 1);
		strncat(all, text(env, s, one, sizeof one), sizeof all - strlen(all) - 1);
	}
	say(env, "nativeNotifyReceiveNotification %d %s", ptr, all);
}
