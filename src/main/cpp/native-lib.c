/* The app's own native library, native-lib: the JNI functions of util/NativeProcessor. */
#include <jni.h>
#include <stdlib.h>

/*
 * One pass of a box blur along a line of n pixels spaced step apart: every pixel becomes the
 * mean of the pixels within radius of it, the line's end pixels standing in beyond its ends.
 * Each of the four ARGB channels is averaged on its own. tmp holds n pixels.
 */
static void box_line(jint *px, int n, int step, int radius, jint *tmp) {
    int i, c;
    int window = 2 * radius + 1;
    long sum[4] = {0, 0, 0, 0};

    for (i = 0; i < n; i++) tmp[i] = px[i * step];
    for (i = -radius; i <= radius; i++) {
        jint p = tmp[i < 0 ? 0 : (i >= n ? n - 1 : i)];
        for (c = 0; c < 4; c++) sum[c] += (p >> (c * 8)) & 0xff;
    }
    for (i = 0; i < n; i++) {
        jint out = 0;
        int in = i + radius + 1, gone = i - radius;
        jint pin = tmp[in >= n ? n - 1 : in];
        jint pout = tmp[gone < 0 ? 0 : gone];
        for (c = 0; c < 4; c++) {
            out |= (jint) ((sum[c] / window) & 0xff) << (c * 8);
            sum[c] += ((pin >> (c * 8)) & 0xff) - ((pout >> (c * 8)) & 0xff);
        }
        px[i * step] = out;
    }
}

/*
 * Blurs the bitmap in place: a box blur of radius dx along the rows, then of radius dy along
 * the columns. The pixels go through Bitmap.getPixels and setPixels, so any mutable bitmap
 * config works.
 */
JNIEXPORT void JNICALL
Java_com_velvitia_face_morph_util_NativeProcessor_blurImage(JNIEnv *env, jobject thiz,
                                                           jobject bitmap, jint dx, jint dy) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    jint w = (*env)->CallIntMethod(env, bitmap, getWidth);
    jint h = (*env)->CallIntMethod(env, bitmap, getHeight);
    jintArray array;
    jint *px, *tmp;
    int x, y;

    if (w <= 0 || h <= 0) return;
    array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) return;
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;

    px = (*env)->GetIntArrayElements(env, array, NULL);
    tmp = malloc(sizeof(jint) * (w > h ? w : h));
    if (dx > 0)
        for (y = 0; y < h; y++) box_line(px + y * w, w, 1, dx, tmp);
    if (dy > 0)
        for (x = 0; x < w; x++) box_line(px + x, h, w, dy, tmp);
    free(tmp);
    (*env)->ReleaseIntArrayElements(env, array, px, 0);

    (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, array);
}
