// Stand-in for ML Kit's FaceContour (com.google.mlkit:face-detection), which the registry does
// not serve: only the members the app calls.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

public class FaceContour {
    private final List<PointF> points;

    public FaceContour(List<PointF> points) {
        this.points = points;
    }

    public List<PointF> getPoints() {
        return points;
    }
}
