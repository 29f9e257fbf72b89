/* Stand-in for the game's native Cocos2d-x library "game" (outside engine, not rebuilt).
 * It keeps and prints the coins granted, reports the end of the game, and answers strings empty:
 * the game's own strings live in its engine. */
#include <jni.h>
#include <stdio.h>

static int coins;

JNIEXPORT void JNICALL Java_com_miterix_fish_fish_nativeAddCoin(JNIEnv *env, jclass cls, jint type)
{
    coins = type;
    printf("nativeAddCoin(%d)\n", type);
    fflush(stdout);
}

JNIEXPORT jstring JNICALL Java_com_miterix_fish_fish_nativeGetString(JNIEnv *env, jclass cls, jint type)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_miterix_fish_fish_nativeExit(JNIEnv *env, jclass cls)
{
    printf("nativeExit()\n");
    fflush(stdout);
}
