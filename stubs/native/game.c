/*
 * Stand-in for the native game (the Cocos2d-x engine running the game's C++/Lua): implements every
 * `native` method of com.ralverex.bigfish.BigFishNativeBridge. Each call is reported to the Java class
 * game.NativeGame as "nativeName(arg1, arg2, ...)". The in-app product list and which products are
 * consumable come from stubs/data/products.txt, or from the file named by the system property
 * game.products; nativeIsPurchased answers from the purchase completions received (the game action
 * ACTION_REVOKE_PURCHASE takes them back). The game's wallet is the last value set through
 * nativeGameAppSetWalletValue (0 at start); the Lua function GameApp_GetWalletValue answers it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PRODUCTS 64
#define MAX_LINE 1024

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *product_ids[MAX_PRODUCTS];
static int product_consumable[MAX_PRODUCTS];
static int product_count = -1;
static char *purchased[MAX_PRODUCTS];
static int purchased_count = 0;
static int wallet = 0;

static void report(JNIEnv *env, const char *line) {
    jclass cls = (*env)->FindClass(env, "game/NativeGame");
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "report", "(Ljava/lang/String;)V");
    if (m != NULL) {
        jstring s = (*env)->NewStringUTF(env, line);
        (*env)->CallStaticVoidMethod(env, cls, m, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* Copies a Java string into a new C string ("null" for null); the caller frees it. */
static char *cstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("null");
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

static void report_args(JNIEnv *env, const char *name, int n, const char **args) {
    size_t len = strlen(name) + 3;
    for (int i = 0; i < n; i++) len += strlen(args[i]) + 2;
    char *line = malloc(len);
    strcpy(line, name);
    strcat(line, "(");
    for (int i = 0; i < n; i++) {
        if (i > 0) strcat(line, ", ");
        strcat(line, args[i]);
    }
    strcat(line, ")");
    report(env, line);
    free(line);
}

static void report_str(JNIEnv *env, const char *name, jstring a) {
    char *s = cstr(env, a);
    const char *args[] = {s};
    report_args(env, name, 1, args);
    free(s);
}

/* Reads the product list once, from the game.products system property's file or stubs/data/products.txt. */
static void load_products(JNIEnv *env) {
    if (product_count >= 0) return;
    product_count = 0;
    char path[MAX_LINE] = "stubs/data/products.txt";
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "game.products");
    jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, gp, key);
    if (val != NULL) {
        const char *u = (*env)->GetStringUTFChars(env, val, NULL);
        snprintf(path, sizeof path, "%s", u);
        (*env)->ReleaseStringUTFChars(env, val, u);
    }
    FILE *f = fopen(path, "r");
    if (f == NULL) return;
    char line[MAX_LINE], id[MAX_LINE], kind[MAX_LINE];
    while (fgets(line, sizeof line, f) != NULL && product_count < MAX_PRODUCTS) {
        if (line[0] == '#') continue;
        kind[0] = '\0';
        if (sscanf(line, "%1023s %1023s", id, kind) < 1) continue;
        product_ids[product_count] = strdup(id);
        product_consumable[product_count] = strcmp(kind, "consumable") == 0;
        product_count++;
    }
    fclose(f);
}

#define BRIDGE(name) Java_com_ralverex_bigfish_BigFishNativeBridge_##name

JNIEXPORT void JNICALL BRIDGE(nativeIAPHandlerOnInAppPurchaseManagerInited)(JNIEnv *env, jclass c) {
    report_args(env, "nativeIAPHandlerOnInAppPurchaseManagerInited", 0, NULL);
}

JNIEXPORT void JNICALL BRIDGE(nativeIAPHandlerConfirmId)(JNIEnv *env, jclass c, jstring id) {
    report_str(env, "nativeIAPHandlerConfirmId", id);
}

JNIEXPORT void JNICALL BRIDGE(nativeIAPHandlerOnPurchaseCallback)(JNIEnv *env, jclass c, jstring productId,
        jboolean isEnabled, jstring total, jstring currency) {
    char *p = cstr(env, productId), *t = cstr(env, total), *cu = cstr(env, currency);
    const char *args[] = {p, isEnabled ? "true" : "false", t, cu};
    report_args(env, "nativeIAPHandlerOnPurchaseCallback", 4, args);
    free(p); free(t); free(cu);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnPurchaseCompleted)(JNIEnv *env, jclass c, jstring productId) {
    report_str(env, "nativeOnPurchaseCompleted", productId);
    pthread_mutex_lock(&lock);
    if (purchased_count < MAX_PRODUCTS) purchased[purchased_count++] = cstr(env, productId);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnPurchaseFailed)(JNIEnv *env, jclass c, jstring productId) {
    report_str(env, "nativeOnPurchaseFailed", productId);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnConsentFormMessage)(JNIEnv *env, jclass c, jstring message) {
    report_str(env, "nativeOnConsentFormMessage", message);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnRewardedAdFailed)(JNIEnv *env, jclass c, jstring id) {
    report_str(env, "nativeOnRewardedAdFailed", id);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnRewardedAdShown)(JNIEnv *env, jclass c, jstring id) {
    report_str(env, "nativeOnRewardedAdShown", id);
}

JNIEXPORT jobjectArray JNICALL BRIDGE(nativeIAPHandlerGetAllIds)(JNIEnv *env, jclass c) {
    report_args(env, "nativeIAPHandlerGetAllIds", 0, NULL);
    pthread_mutex_lock(&lock);
    load_products(env);
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jobjectArray ids = (*env)->NewObjectArray(env, product_count, str, NULL);
    for (int i = 0; i < product_count; i++) {
        jstring s = (*env)->NewStringUTF(env, product_ids[i]);
        (*env)->SetObjectArrayElement(env, ids, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    pthread_mutex_unlock(&lock);
    return ids;
}

JNIEXPORT jboolean JNICALL BRIDGE(nativeIAPHandlerIsIdConsumable)(JNIEnv *env, jclass c, jstring id) {
    report_str(env, "nativeIAPHandlerIsIdConsumable", id);
    jboolean result = JNI_FALSE;
    char *s = cstr(env, id);
    pthread_mutex_lock(&lock);
    load_products(env);
    for (int i = 0; i < product_count; i++) {
        if (strcmp(product_ids[i], s) == 0) result = product_consumable[i] ? JNI_TRUE : JNI_FALSE;
    }
    pthread_mutex_unlock(&lock);
    free(s);
    return result;
}

JNIEXPORT void JNICALL BRIDGE(nativeLogToConsoleOnly)(JNIEnv *env, jclass c, jstring message) {
    report_str(env, "nativeLogToConsoleOnly", message);
}

JNIEXPORT void JNICALL BRIDGE(nativeLogToConsole)(JNIEnv *env, jclass c, jstring message) {
    report_str(env, "nativeLogToConsole", message);
}

JNIEXPORT jboolean JNICALL BRIDGE(nativeIsPurchased)(JNIEnv *env, jclass c) {
    report_args(env, "nativeIsPurchased", 0, NULL);
    pthread_mutex_lock(&lock);
    jboolean result = purchased_count > 0 ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL BRIDGE(nativeGameAppSetWalletValue)(JNIEnv *env, jclass c, jint value) {
    char v[16];
    snprintf(v, sizeof v, "%d", (int) value);
    const char *args[] = {v};
    report_args(env, "nativeGameAppSetWalletValue", 1, args);
    pthread_mutex_lock(&lock);
    wallet = (int) value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL BRIDGE(nativeGameAppCallFunction)(JNIEnv *env, jclass c, jstring funcName) {
    report_str(env, "nativeGameAppCallFunction", funcName);
    char *f = cstr(env, funcName);
    if (strcmp(f, "ACTION_REVOKE_PURCHASE") == 0) {
        pthread_mutex_lock(&lock);
        for (int i = 0; i < purchased_count; i++) free(purchased[i]);
        purchased_count = 0;
        pthread_mutex_unlock(&lock);
    }
    free(f);
}

JNIEXPORT void JNICALL BRIDGE(nativeGameAppCallFunctionWithString)(JNIEnv *env, jclass c, jstring funcName,
        jstring funcParam) {
    char *f = cstr(env, funcName), *p = cstr(env, funcParam);
    const char *args[] = {f, p};
    report_args(env, "nativeGameAppCallFunctionWithString", 2, args);
    free(f); free(p);
}

JNIEXPORT jstring JNICALL BRIDGE(nativeGameAppCallFunctionForString)(JNIEnv *env, jclass c, jstring funcName) {
    report_str(env, "nativeGameAppCallFunctionForString", funcName);
    char *f = cstr(env, funcName);
    char v[16] = "";
    pthread_mutex_lock(&lock);
    if (strcmp(f, "GameApp_GetWalletValue") == 0) snprintf(v, sizeof v, "%d", wallet);
    pthread_mutex_unlock(&lock);
    free(f);
    return (*env)->NewStringUTF(env, v);
}
