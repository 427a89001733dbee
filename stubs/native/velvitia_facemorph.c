/* Stand-in for the native face-landmark library velvitia_facemorph (a cascade-based 77-point
 * landmark detector that can't be had here). It holds only the JNI function HamProcessing calls,
 * and finds no face: nativeGetLandmarks returns null, so FacePointActivity places its built-in
 * 77-point template. */
#include <jni.h>

JNIEXPORT jintArray JNICALL
Java_com_velvitia_face_morph_HamProcessing_nativeGetLandmarks(JNIEnv *env, jclass cls, jobject bitmap)
{
    return NULL;
}
