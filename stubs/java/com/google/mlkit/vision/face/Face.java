// Stand-in for ML Kit's Face (com.google.mlkit:face-detection), which the registry does not
// serve: only the members the app calls. The stand-in detector makes none; a test may build one
// with its box, head angles and contours.
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import android.util.SparseArray;

public class Face {
    private final Rect boundingBox;
    private final float headEulerAngleX;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;
    private final SparseArray<FaceContour> contours;

    /**
     * ML Kit's Face has no public constructor, so only its detector makes faces, while here any
     * caller can.
     */
    public Face(Rect boundingBox, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ,
                SparseArray<FaceContour> contours) {
        this.boundingBox = boundingBox;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.contours = contours;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }

    /** The contour of that type (FACE = 1 ... RIGHT_CHEEK = 15), or null when it was not found. */
    public FaceContour getContour(int contourType) {
        return contours.get(contourType);
    }
}
