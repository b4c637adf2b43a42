/* Stand-in for the native library trotpick-jnilib (JniLibUtil's 12 natives): each getter returns the
   Java system property named after it (e.g. -DgetRealApiUrl=...), or "" if unset. It holds no value. */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
        "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
        (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

#define GETTER(name) JNIEXPORT jstring JNICALL \
    Java_com_rallator_trotpick_utils_JniLibUtil_##name(JNIEnv *env, jobject self) { return property(env, #name); }

GETTER(getDevWebHost)
GETTER(getDevWebUrl)
GETTER(getRealApiUrl)
GETTER(getRealChargeWebUrl)
GETTER(getRealFavorieWebUrl)
GETTER(getRealHomeWebUrl)
GETTER(getRealAllMenuWebUrl)
GETTER(getRealVoteWebUrl)
GETTER(getRealStoreWebUrl)
GETTER(getRealStoreHostUrl)
GETTER(getSecurityIv)
GETTER(getSecurityKey)
