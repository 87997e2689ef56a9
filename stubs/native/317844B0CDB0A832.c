/*
 * Stand-in for lib317844B0CDB0A832, the device-level network hook library (not rebuilt here).
 * It has exactly the natives com.welvilio.net.format.NetJniUtil declares. Installing the hook
 * succeeds but captures nothing by itself: socket and DNS events reach the agent only when a
 * caller offers them through NetJniUtil.OfferSocketMsg / OfferDnsMsg, as the native side would.
 */
#include <jni.h>

/* String getSoVersion() */
JNIEXPORT jstring JNICALL
Java_com_welvilio_net_format_NetJniUtil_getSoVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "stand-in");
}

/* void E39D4711BDA0BC511D718F7AFA9CED41(): native init, run by every constructor. */
JNIEXPORT void JNICALL
Java_com_welvilio_net_format_NetJniUtil_E39D4711BDA0BC511D718F7AFA9CED41(JNIEnv *env, jobject self)
{
}

/* int DB559E062E10D35448AC161EE6542097(Context): installs the hook; 0 = success. */
JNIEXPORT jint JNICALL
Java_com_welvilio_net_format_NetJniUtil_DB559E062E10D35448AC161EE6542097(JNIEnv *env, jobject self,
                                                                       jobject context)
{
    return 0;
}

/* int A73B6E14A665E8A0757D352AB7D5CD06(): removes the hook; 0 = success. */
JNIEXPORT jint JNICALL
Java_com_welvilio_net_format_NetJniUtil_A73B6E14A665E8A0757D352AB7D5CD06(JNIEnv *env, jobject self)
{
    return 0;
}
