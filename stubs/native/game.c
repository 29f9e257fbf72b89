/* Stand-in for the game's native Cocos2d-x library "game" (outside engine, not rebuilt).
 * It keeps and prints the coins granted, reports the end of the game without ending the process,
 * and answers strings empty: the game's own strings live in its engine.
 * It prints through Java's System.out, so that the start command and tests see it. */
#include <jni.h>
#include <stdio.h>

static int coins;

static void say(JNIEnv *env, const char *text)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, sys, outField);
    jclass ps = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_miterix_fish_fish_nativeAddCoin(JNIEnv *env, jclass cls, jint type)
{
    char text[64];
    coins = type;
    snprintf(text, sizeof text, "nativeAddCoin(%d)", (int) type);
    say(env, text);
}

JNIEXPORT jstring JNICALL Java_com_miterix_fish_fish_nativeGetString(JNIEnv *env, jclass cls, jint type)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_miterix_fish_fish_nativeExit(JNIEnv *env, jclass cls)
{
    say(env, "nativeExit()");
}
