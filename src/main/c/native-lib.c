#include <jni.h>

/* The image feed's two endpoints. FEED_BASE is a build setting (the pom's feed.base). */
#ifndef FEED_BASE
#define FEED_BASE "http://127.0.0.1"
#endif

JNIEXPORT jstring JNICALL
Java_prirara_cutpastestudio_backgrounderaser_Activity_1ImageMainEditor_stringFromGetbackground(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, FEED_BASE "/getbackground");
}

JNIEXPORT jstring JNICALL
Java_prirara_cutpastestudio_backgrounderaser_Activity_1ImageMainEditor_stringFromGetstickers(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, FEED_BASE "/getstickers");
}
