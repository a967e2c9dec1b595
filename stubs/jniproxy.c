/*
 * Stand-in for the game's native engine, built as libjniproxy.so. The real engine is a host
 * program that is not part of this project and is not rebuilt here; this only lets the Java side
 * run. It implements every native method that src/main declares: settings are kept by index,
 * every call is written with its arguments as one line to stderr and kept in order, and
 * EngineLog.take() (a test helper) returns the kept lines and clears them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *kept;
static size_t keptLength;
static int ints[64];

static void called(const char *format, ...) {
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	fprintf(stderr, "engine: %s\n", line);
	size_t length = strlen(line);
	pthread_mutex_lock(&lock);
	kept = realloc(kept, keptLength + length + 2);
	memcpy(kept + keptLength, line, length);
	keptLength += length;
	kept[keptLength++] = '\n';
	kept[keptLength] = 0;
	pthread_mutex_unlock(&lock);
}

/* a Java string as UTF-8, "null" for null */
static const char *text(JNIEnv *env, jstring s, char *out, size_t size) {
	if (s == NULL) {
		return "null";
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return out;
}

/* a byte array as its length and its bytes as text */
static void bytes(JNIEnv *env, const char *name, jbyteArray data, jint offset, jint length) {
	jsize size = (*env)->GetArrayLength(env, data);
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	called("%s(%d bytes: %.*s, %d, %d)", name, size, size, (const char *) b, offset, length);
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

#define TRUTH(b) ((b) ? "true" : "false")
#define JAVA(cls, name) JNIEXPORT JNICALL Java_jp_obririx_pawawbc2013_##cls##_##name
#define EVENT0(name) void JAVA(bridge_JavaUtilEvent, name)(JNIEnv *env, jclass c) { called(#name "()"); }
#define EVENT_I(name) void JAVA(bridge_JavaUtilEvent, name)(JNIEnv *env, jclass c, jint a) { called(#name "(%d)", a); }
#define EVENT_II(name) void JAVA(bridge_JavaUtilEvent, name)(JNIEnv *env, jclass c, jint a, jint b) { called(#name "(%d, %d)", a, b); }
#define EVENT_S(name) void JAVA(bridge_JavaUtilEvent, name)(JNIEnv *env, jclass c, jstring a) { \
	char s[512]; called(#name "(%s)", text(env, a, s, sizeof s)); }
#define EVENT_IS(name) void JAVA(bridge_JavaUtilEvent, name)(JNIEnv *env, jclass c, jint a, jstring b) { \
	char s[512]; called(#name "(%d, %s)", a, text(env, b, s, sizeof s)); }
#define EVENT_SS(name) void JAVA(bridge_JavaUtilEvent, name)(JNIEnv *env, jclass c, jstring a, jstring b) { \
	char s[256], t[256]; called(#name "(%s, %s)", text(env, a, s, sizeof s), text(env, b, t, sizeof t)); }

jboolean JAVA(w_util_Util, DebugBuild)(JNIEnv *env, jclass c) {
	called("DebugBuild()");
	return JNI_TRUE;
}

/* PVRShell */
jint JAVA(bridge_PVRShell, GetInt)(JNIEnv *env, jclass c, jint index) {
	called("GetInt(%d)", index);
	return index >= 0 && index < 64 ? ints[index] : 0;
}

jboolean JAVA(bridge_PVRShell, GetBool)(JNIEnv *env, jclass c, jint index) {
	called("GetBool(%d)", index);
	return JNI_FALSE;
}

jboolean JAVA(bridge_PVRShell, IsDefined)(JNIEnv *env, jclass c, jstring name) {
	char s[256];
	text(env, name, s, sizeof s);
	called("IsDefined(%s)", s);
	return strcmp(s, "BUILD_OGLES2") == 0;
}

void JAVA(bridge_PVRShell, SetInt)(JNIEnv *env, jclass c, jint index, jint value) {
	called("SetInt(%d, %d)", index, value);
	if (index >= 0 && index < 64) {
		ints[index] = value;
	}
}

void JAVA(bridge_PVRShell, SetString)(JNIEnv *env, jclass c, jint index, jstring value) {
	char s[512];
	called("SetString(%d, %s)", index, text(env, value, s, sizeof s));
}

void JAVA(bridge_PVRShell, InitView)(JNIEnv *env, jclass c) { called("InitView()"); }
void JAVA(bridge_PVRShell, ReleaseView)(JNIEnv *env, jclass c) { called("ReleaseView()"); }
void JAVA(bridge_PVRShell, QuitApplication)(JNIEnv *env, jclass c) { called("QuitApplication()"); }

jboolean JAVA(bridge_PVRShell, RenderScene)(JNIEnv *env, jclass c) {
	called("RenderScene()");
	return JNI_TRUE;
}

/* JavaUtil */
void JAVA(bridge_JavaUtil, notifyClickedButtonAtIndex)(JNIEnv *env, jclass c, jint dialog, jint button) {
	called("notifyClickedButtonAtIndex(%d, %d)", dialog, button);
}

/* JavaUtilEditText */
jboolean JAVA(bridge_JavaUtilEditText, shouldChangeCharactersInRange)(JNIEnv *env, jobject o, jstring key,
		jint sourceOffset, jint sourceLength, jint inputLength, jstring input) {
	char k[256], s[512];
	called("shouldChangeCharactersInRange(%s, %d, %d, %d, %s)", text(env, key, k, sizeof k),
			sourceOffset, sourceLength, inputLength, text(env, input, s, sizeof s));
	return JNI_TRUE;
}

jboolean JAVA(bridge_JavaUtilEditText, textFieldShouldReturn)(JNIEnv *env, jobject o, jstring key, jint tag) {
	char k[256];
	called("textFieldShouldReturn(%s, %d)", text(env, key, k, sizeof k), tag);
	return JNI_TRUE;
}

jboolean JAVA(bridge_JavaUtilEditText, textFieldShouldBeginEditing)(JNIEnv *env, jobject o, jstring key, jint tag) {
	char k[256];
	called("textFieldShouldBeginEditing(%s, %d)", text(env, key, k, sizeof k), tag);
	return JNI_TRUE;
}

void JAVA(bridge_JavaUtilEditText, textFieldDidEndEditing)(JNIEnv *env, jobject o, jstring key, jint tag) {
	char k[256];
	called("textFieldDidEndEditing(%s, %d)", text(env, key, k, sizeof k), tag);
}

/* JavaUtilEvent */
void JAVA(bridge_JavaUtilEvent, eventTouch)(JNIEnv *env, jclass c, jfloat x, jfloat y, jboolean isDown) {
	called("eventTouch(%g, %g, %s)", x, y, TRUTH(isDown));
}
EVENT0(eventBackToggleON)
EVENT0(eventBackToggleOFF)
EVENT_I(eventHttpResponce)
void JAVA(bridge_JavaUtilEvent, eventHttpReceiveData)(JNIEnv *env, jclass c, jbyteArray data) {
	bytes(env, "eventHttpReceiveData", data, 0, 0);
}
EVENT0(eventHttpFinish)
EVENT_S(eventHttpError)
EVENT_II(eventKiwiFinishPostAchievement)
EVENT_II(eventKiwiFinishGetAchievement)
EVENT_II(eventKiwiFinishRegistRanking)
EVENT_II(eventKiwiFinishGetCoin)
EVENT_I(eventKiwiFinishPostCoin)
EVENT_I(eventKiwiFinishPurchaseCoin)
EVENT_IS(eventKiwiFinishPostPayment)
EVENT_I(eventKiwiFinishPutPayment)
EVENT_I(eventKiwiFinishGetPayment)
EVENT_II(eventKiwiFail)
EVENT0(eventKiwiWebviewAppear)
EVENT0(eventKiwiWebviewDisappearSuccessfulLogin)
EVENT0(eventKiwiWebviewDisappearFailedLogin)
EVENT0(eventKiwiWebviewDisappear)
EVENT_S(eventBillingProductsRequest)
EVENT0(eventBillingRequestDidFinish)
EVENT_IS(eventBillingPaymentQueue)
EVENT_S(eventRestorePurchaseItem)
EVENT_SS(eventBTPeerPickerControllerDidConnectPeerToSession)
EVENT0(eventBTPeerPickerControllerDidCancel)
EVENT_I(eventBTSessionStateChanged)
void JAVA(bridge_JavaUtilEvent, eventBTSessionReceiveData)(JNIEnv *env, jclass c, jbyteArray data, jint offset, jint length) {
	bytes(env, "eventBTSessionReceiveData", data, offset, length);
}

/* the test helper EngineLog: the kept lines, which are then cleared */
jstring JAVA(bridge_EngineLog, take)(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	jstring lines = (*env)->NewStringUTF(env, kept ? kept : "");
	free(kept);
	kept = NULL;
	keptLength = 0;
	pthread_mutex_unlock(&lock);
	return lines;
}
