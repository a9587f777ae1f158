/*
 * Stand-in for the game's native library (the engine and the game's own code are not part of this
 * build). It gives the Java classes' `native callbackResult` methods a body that reports what the
 * game would receive through android.util.Log.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *tag, jlong index, jint code, jstring msg) {
    char line[64];
    snprintf(line, sizeof line, "callbackResult %lld %d ", (long long) index, (int) code);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring head = (*env)->NewStringUTF(env, line);
    jstring all = (*env)->CallObjectMethod(env, head, concat, msg ? msg : (*env)->NewStringUTF(env, "null"));
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, tag), all);
}

JNIEXPORT void JNICALL Java_com_zentetia_game_GameData_callbackResult(JNIEnv *env, jclass c, jlong index, jint code, jstring msg) {
    report(env, "GameData", index, code, msg);
}

JNIEXPORT void JNICALL Java_com_zentetia_game_AdsManage_callbackResult(JNIEnv *env, jclass c, jlong index, jint code, jstring msg) {
    report(env, "AdsManage", index, code, msg);
}

JNIEXPORT void JNICALL Java_com_zentetia_game_GameTracker_callbackResult(JNIEnv *env, jclass c, jlong index, jint code, jstring msg) {
    report(env, "GameTracker", index, code, msg);
}
