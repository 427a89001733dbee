// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection), which the registry
// does not serve: only the members the app calls. The options change nothing, since the stand-in
// detector finds no face.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    public static class Builder {
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public Builder setMinFaceSize(float size) {
            return this;
        }

        /**
         * None of the builder's settings are kept, unlike ML Kit, whose options carry them to the
         * detector.
         */
        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
