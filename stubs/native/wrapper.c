/*
 * Stand-in for the maker's JNI library (libwrapper). Each native method of
 * fr.garvivia.driver.wrapper.Wrapper hands its arguments on, unchanged, to the static method of
 * the same name in fr.garvivia.driver.wrapper.NativeCore, the stand-in for the native core.
 */
#include <jni.h>

static jmethodID core_method(JNIEnv *env, jclass *core, const char *name, const char *signature) {
    *core = (*env)->FindClass(env, "fr/garvivia/driver/wrapper/NativeCore");
    return *core == NULL ? NULL : (*env)->GetStaticMethodID(env, *core, name, signature);
}

#define CORE(call, fail, name, signature, ...)                        \
    jclass core;                                                        \
    jmethodID method = core_method(env, &core, name, signature);        \
    return method == NULL ? fail : (*env)->call(env, core, method, ##__VA_ARGS__)

#define RESULT "Lfr/garvivia/driver/wrapper/NativeResult;"

JNIEXPORT jstring JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_getVersion(JNIEnv *env, jobject self) {
    CORE(CallStaticObjectMethod, NULL, "getVersion", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_getApiVersion(JNIEnv *env, jobject self) {
    CORE(CallStaticIntMethod, 0, "getApiVersion", "()I");
}

JNIEXPORT jlong JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_create(JNIEnv *env, jobject self, jobject logCallback, jobject logCallbackArg) {
    CORE(CallStaticLongMethod, 0, "create", "(Lfr/garvivia/driver/wrapper/LogCallback;Ljava/lang/Object;)J", logCallback, logCallbackArg);
}

JNIEXPORT jint JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_destroy(JNIEnv *env, jobject self, jlong context) {
    CORE(CallStaticIntMethod, -1, "destroy", "(J)I", context);
}

JNIEXPORT jint JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_openConnection(JNIEnv *env, jobject self, jlong context, jobject ecrConfiguration, jobject poiConfiguration) {
    CORE(CallStaticIntMethod, -1, "openConnection", "(JLfr/garvivia/driver/EcrConfiguration;Lfr/garvivia/driver/PoiConfiguration;)I", context, ecrConfiguration, poiConfiguration);
}

JNIEXPORT jint JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_closeConnection(JNIEnv *env, jobject self, jlong context) {
    CORE(CallStaticIntMethod, -1, "closeConnection", "(J)I", context);
}

JNIEXPORT jobject JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_testConnection(JNIEnv *env, jobject self, jlong context) {
    CORE(CallStaticObjectMethod, NULL, "testConnection", "(J)" RESULT, context);
}

JNIEXPORT jobject JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_processTransaction(JNIEnv *env, jobject self, jlong context, jobject params, jobject handler, jobject handlerContext) {
    CORE(CallStaticObjectMethod, NULL, "processTransaction", "(JLfr/garvivia/driver/TransactionParams;Lfr/garvivia/driver/TransactionHandler;Ljava/lang/Object;)" RESULT, context, params, handler, handlerContext);
}

JNIEXPORT jint JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_abortProcessingTransaction(JNIEnv *env, jobject self, jlong context) {
    CORE(CallStaticIntMethod, -1, "abortProcessingTransaction", "(J)I", context);
}

JNIEXPORT jobject JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_getLastTransactionResult(JNIEnv *env, jobject self, jlong context) {
    CORE(CallStaticObjectMethod, NULL, "getLastTransactionResult", "(J)" RESULT, context);
}

JNIEXPORT jobject JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_updateTerminal(JNIEnv *env, jobject self, jlong context, jint timeoutSeconds) {
    CORE(CallStaticObjectMethod, NULL, "updateTerminal", "(JI)" RESULT, context, timeoutSeconds);
}

JNIEXPORT jobject JNICALL Java_fr_garvivia_driver_wrapper_Wrapper_activateTerminal(JNIEnv *env, jobject self, jlong context, jint timeoutSeconds) {
    CORE(CallStaticObjectMethod, NULL, "activateTerminal", "(JI)" RESULT, context, timeoutSeconds);
}
