/* Stand-in for Android's <android/log.h>: the part that gobind's JNI glue uses,
 * so that the glue builds on a desktop JVM. stubs/log.c implements it. */
#ifndef STUB_ANDROID_LOG_H
#define STUB_ANDROID_LOG_H

enum { ANDROID_LOG_INFO = 4, ANDROID_LOG_FATAL = 7 };

int __android_log_print(int prio, const char *tag, const char *fmt, ...);

#endif
