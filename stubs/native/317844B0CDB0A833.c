/*
 * Stand-in for lib317844B0CDB0A833, the native crash library (not rebuilt here). It is loaded by
 * NetJniUtil's static initializer. com.welvilio.net.format.NativeCrashJniUtil declares no
 * natives, so there is nothing to bind; the real library's signal handler, which calls
 * NativeCrashJniUtil.throwNativeCrash(String), is not reproduced: a caller makes that call.
 */
#include <jni.h>
