/*
 * native-lib: the endpoint URLs of SplashActivity. Each is one JSON file on the base address in
 * the system property splash.server, which points at this machine unless set.
 */
#include <jni.h>
#include <stdio.h>

static jstring url(JNIEnv *env, const char *file) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring base = (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "splash.server"), (*env)->NewStringUTF(env, "http://127.0.0.1:8080"));
    const char *chars = (*env)->GetStringUTFChars(env, base, NULL);
    char buffer[1024];
    snprintf(buffer, sizeof buffer, "%s/%s", chars, file);
    (*env)->ReleaseStringUTFChars(env, base, chars);
    return (*env)->NewStringUTF(env, buffer);
}

JNIEXPORT jstring JNICALL Java_acr_browser_lightning_SplashActivity_proxyHttp(JNIEnv *env, jobject self) {
    return url(env, "http.json");
}

JNIEXPORT jstring JNICALL Java_acr_browser_lightning_SplashActivity_proxySsl(JNIEnv *env, jobject self) {
    return url(env, "ssl.json");
}

JNIEXPORT jstring JNICALL Java_acr_browser_lightning_SplashActivity_updateUrl(JNIEnv *env, jobject self) {
    return url(env, "update.json");
}
