/* The app's own native library, native-lib: the JNI functions of util/NativeProcessor. */
#include <jni.h>
