// Stand-in for ML Kit's FaceDetection (com.google.mlkit:face-detection), which the registry does
// not serve: only the members the app calls. Its detector finds no face: each process() call
// gives a Task (play-services-tasks) that completes with an empty list, so the app's no-face path
// (the default landmark template) runs. Listeners run on the main thread, as with ML Kit.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            private boolean closed;

            @Override
            public Task<List<Face>> process(InputImage image) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("detector closed"));
                }
                // This Task is already complete when returned, while ML Kit's completes after
                // detection runs in the background.
                return Tasks.forResult(new ArrayList<Face>());
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
