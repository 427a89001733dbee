/*
 * Holds the settings and shared state that the renderers in this package read: timing values,
 * colours, title text, tilt preference, output location and the list of frame records. It also
 * derives values. fitToMaxSize scales an image size so its long side is 960 and both sides are
 * even, and findSupportedSize asks a MediaCodec for a resolution it accepts, falling back through
 * a fixed list. The path getters build fixed file names under FileUtil's files directory. The
 * frame step is handed over in two steps: setPendingFrameStep stores a value, and
 * applyPendingFrameStep, which FaceQueue calls on every addFace, later moves it into frameStep.
 */
package app.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.util.Size;

import androidx.lifecycle.ViewModel;

import app.ads.FileUtil;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProcessViewModel extends ViewModel {

    /**
     * Starts at 1. Overwritten by pendingFrameStep when applyPendingFrameStep runs.
     */
    public int frameStep = 1;

    public int foregroundColor = -1;

    public int bitRate;
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_ERROR = 4;

    public static final int MSG_PROGRESS = 30009;
    public static final int MSG_COMPLETE = 30010;
    /**
     * Results of classifyTilt; preferredTilt holds one of these and starts at TILT_LEFT.
     */
    public static final int TILT_NONE = 0;
    public static final int TILT_LEFT = 1;
    public static final int TILT_RIGHT = 2;
    public static final Companion Companion = new Companion();

    @NotNull public final AdConfig events = new AdConfig();
    public final boolean enabled = true;
    public static final float DEFAULT_MORPH_TIME = 1200.0f;
    public static final float DEFAULT_HOLD_TIME = 800.0f;
    public static final int DEFAULT_GRAPH_INDEX = 4;

    public float holdTime = DEFAULT_HOLD_TIME;
    public float morphTime = DEFAULT_MORPH_TIME;


    public int graphIndex = DEFAULT_GRAPH_INDEX;

    public int backgroundColor = Color.BLACK;

    public int preferredTilt = TILT_LEFT;
    public static final float FRAME_DURATION_MS = 300.0f;
    /**
     * FaceMeshRenderer.createTitleSprite reads this and titleTextSize at the moment it is called.
     */
    @NotNull public String title = "Face Morph";

    public int titleTextSize = 15;



    
    
    @NotNull public String outputDir = "";

    @NotNull public String fileName = "";

    public long timestamp;

    public boolean mirrored;

    public static final int MAX_FRAMES = 400;
    /**
     * 0 means nothing is pending (see applyPendingFrameStep).
     */
    public int pendingFrameStep;

    /**
     * Starts at -1, which is not a valid index into frames.
     */
    public int selectedIndex = -1;
    @NotNull
    public ArrayList<FrameRecord> frames = new ArrayList<>();

    public boolean useBackgroundImage = true;
    /**
     * Defaults to 720 by 960; getPreviewSize returns this Point object itself, so a caller that
     * edits its x or y changes the model's value.
     */
    @NotNull public Point previewSize = new Point(720, 960);

    public int rotation;
    /**
     * Monitor object handed out by getLock; once setLock replaces it, threads still holding the
     * old reference no longer exclude threads that use the new one.
     */
    @NotNull public Object lock = new Object();

    public boolean ready;
    @Nullable public Uri outputUri;

    /**
     * One frame as passed to addFrame: its timestamp, image path and pixel size, plus the
     * landmarks and Euler angles stored as strings in whatever form the caller wrote them. All
     * fields are final, so a record cannot change once built.
     */
    public static final class FrameRecord {
        public final long timestamp;
        @NotNull public final String path;
        @NotNull public final String landmarks;
        public final int imageWidth;
        public final int imageHeight;
        @NotNull public final String eulerAngles;

        public FrameRecord(long timestamp, @NotNull String path, @NotNull String landmarkString,
                           int imageWidth, int imageHeight, @NotNull String euler) {
            Intrinsics.checkNotNullParameter(path, "path");
            Intrinsics.checkNotNullParameter(landmarkString, "landmarkString");
            Intrinsics.checkNotNullParameter(euler, "euler");
            this.timestamp = timestamp;
            this.path = path;
            this.landmarks = landmarkString;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.eulerAngles = euler;
        }

        @NotNull
        public final String getEulerAngles() {
            return this.eulerAngles;
        }

        public final int getImageHeight() {
            return this.imageHeight;
        }

        @NotNull
        public final String getLandmarks() {
            return this.landmarks;
        }

        @NotNull
        public final String getPath() {
            return this.path;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final int getImageWidth() {
            return this.imageWidth;
        }
    }

    public static final class Companion {

        public Companion() {

        }
    }

    /**
     * Scales the size so its longer side becomes 960 and the other side keeps the proportion,
     * truncated; smaller inputs are scaled up as well. A square input takes the else branch and
     * becomes 960x960. Example: 1080x1920 gives (int)(1080 * 0.5) = 540 by 960.
     */
    @NotNull
    public final Point fitToMaxSize(int width, int height) {
        Point outSize = new Point();
        float ratio = (float) 960;
        if (width > height) {
            outSize.x = 960;
            outSize.y = (int) (((float) height) * (ratio / ((float) width)));
        } else {
            outSize.x = (int) (((float) width) * (ratio / ((float) height)));
            outSize.y = 960;
        }
        // Odd results are raised by one so both sides are even: 1000x752 gives (int)(752 * 0.96) =
        // 721, which is returned as 960x722.
        if (outSize.x % 2 == 1) {
            outSize.x++;
        }
        if (outSize.y % 2 == 1) {
            outSize.y++;
        }
        return outSize;
    }

    /**
     * Returns preferredResolution when the codec accepts it. Otherwise it returns the first size
     * from the fixed fallback list, in sorted order, that the codec accepts, and throws
     * RuntimeException when none is accepted.
     */
    @RequiresApi(21)
    @NotNull
    public final Size findSupportedSize(@NotNull MediaCodec mediaCodec, @NotNull String mime, @NotNull Size preferredResolution) {
        Intrinsics.checkNotNullParameter(mediaCodec, "mediaCodec");
        Intrinsics.checkNotNullParameter(mime, "mime");
        Intrinsics.checkNotNullParameter(preferredResolution, "preferredResolution");

        // First check if preferred resolution is supported
        if (supportsSize(mediaCodec, mime, preferredResolution)) {
            return preferredResolution;
        }
        // sortedWith returns a new, stable-sorted list, so the order written here only decides
        // between sizes whose area and aspect keys are both equal.
        List<Size> fallbackSizes = CollectionsKt.listOf(new Size(176, 144), new Size(320, 240), new Size(320, 180), new Size(640, 360), new Size(720, 480), new Size(1280, 720), new Size(1920, 1080));
        int preferredArea = preferredResolution.getWidth() * preferredResolution.getHeight();
        float preferredRatio = ((float) preferredResolution.getWidth()) / ((float) preferredResolution.getHeight());
        // Closest area first, then closest aspect ratio
        List<Size> sortedSizes = CollectionsKt.sortedWith(fallbackSizes, ComparisonsKt.compareBy(new AreaDistanceSelector(preferredArea), new AspectDistanceSelector(preferredRatio)));
        Object obj = null;
        // Works like firstOrNull: obj stays null only if no fallback size passes supportsSize.
        for (Object element : sortedSizes) {
            Size it = (Size) element;
            if (supportsSize(mediaCodec, mime, it)) {
                obj = element;
                break;
            }
        }
        Size foundSize = (Size) obj;
        if (foundSize == null) {
            throw new RuntimeException("Couldn't find supported resolution");
        }
        return foundSize;
    }

    /**
     * Each path getter joins a fixed file name to FileUtil's files directory for the given
     * Context, so repeated calls return the same string; the File objects are only turned into a
     * string, and no file is opened.
     */
    @NotNull
    public final String getScreenshotPath(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = FileUtil.INSTANCE.getFilesDirectory(context);
        // checkNotNullExpressionValue only asserts that toString is non-null; the returned string
        // comes from a second, identical File.
        Intrinsics.checkNotNullExpressionValue(new File(dir, "facemorph_tmp_screenshot.jpg").toString(), "File(dir, \"facemorph_tmp…reenshot.jpg\").toString()");
        return new File(dir, "facemorph_tmp_screenshot.jpg").toString();
    }

    @NotNull
    public final String getTempAudioPath(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = FileUtil.INSTANCE.getFilesDirectory(context);
        Intrinsics.checkNotNullExpressionValue(new File(dir, "facemorph_tmp_audio.m4a").toString(), "File(dir, \"facemorph_tmp_audio.m4a\").toString()");
        return new File(dir, "facemorph_tmp_audio.m4a").toString();
    }

    @NotNull
    public final String getMusicVideoPath(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = FileUtil.INSTANCE.getFilesDirectory(context);
        Intrinsics.checkNotNullExpressionValue(new File(dir, "facemorph_musicvideo.mp4").toString(), "File(dir, \"facemorph_musicvideo.mp4\").toString()");
        return new File(dir, "facemorph_musicvideo.mp4").toString();
    }

    @NotNull
    public final String getVideoPath(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = FileUtil.INSTANCE.getFilesDirectory(context);
        Intrinsics.checkNotNullExpressionValue(new File(dir, "facemorph_video.mp4").toString(), "File(dir, \"facemorph_video.mp4\").toString()");
        return new File(dir, "facemorph_video.mp4").toString();
    }

    @NotNull
    public final String getTempPcmPath(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = FileUtil.INSTANCE.getFilesDirectory(context);
        Intrinsics.checkNotNullExpressionValue(new File(dir, "facemorph_tmp_audio.pcm").toString(), "File(dir, \"facemorph_tmp_audio.pcm\").toString()");
        return new File(dir, "facemorph_tmp_audio.pcm").toString();
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    /**
     * Asks the codec's capabilities for this MIME type whether the exact width and height are
     * supported; getCapabilitiesForType throws IllegalArgumentException for a MIME type the codec
     * does not handle.
     */
    @RequiresApi(21)
    public final boolean supportsSize(MediaCodec mediaCodec, String videoMimeType, Size preferredResolution) {
        MediaCodecInfo.CodecCapabilities capabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(videoMimeType);
        MediaCodecInfo.VideoCapabilities videoCaps = capabilities.getVideoCapabilities();
        return videoCaps.isSizeSupported(preferredResolution.getWidth(), preferredResolution.getHeight());
    }

    /**
     * Both bounds are exclusive: -10 and 10 give TILT_NONE, -10.5 gives TILT_LEFT and 12 gives
     * TILT_RIGHT.
     */
    public final int classifyTilt(float angle) {
        if (angle < -10.0f) return TILT_LEFT;
        if (angle > 10.0f) return TILT_RIGHT;
        return TILT_NONE;
    }

    /**
     * Returns false when disabled or when the angle is level. Otherwise it compares the tilt class
     * with preferredTilt.
     */
    public final boolean isTiltChanged(float angle) {
        if (!this.enabled)
            return false;
        // With preferredTilt at its starting value TILT_LEFT, an angle of 15 classifies as
        // TILT_RIGHT and returns true, while -15 returns false.
        int newTilt = classifyTilt(angle);
        if (newTilt == TILT_NONE) return false;
        return newTilt != this.preferredTilt;
    }

    /**
     * Moves a pending value into frameStep and then clears it. A second call with
     * nothing pending does nothing.
     */
    public final void applyPendingFrameStep() {
        // Zero also serves as the empty marker, so a step of 0 set through setPendingFrameStep is
        // never copied into frameStep.
        if (this.pendingFrameStep != 0) {
            this.frameStep = this.pendingFrameStep;
            this.pendingFrameStep = 0;
        }
    }

    /**
     * Appends a new FrameRecord at the end with no size or duplicate check, so frames keeps the
     * order of the calls.
     */
    public final void addFrame(long timestamp, @NotNull String path, @NotNull String landmarkString,
                               int imageWidth, int imageHeight, @NotNull String euler) {
        this.frames.add(new FrameRecord(timestamp, path, landmarkString, imageWidth, imageHeight, euler));
    }

    /**
     * Removes the temporary m4a and pcm files and the music video; the screenshot and the
     * getVideoPath file are left in place.
     */
    public final void deleteTempFiles(@NotNull Context context) {
        FileUtil fileUtil = FileUtil.INSTANCE;
        fileUtil.deleteFile(getTempAudioPath(context));
        fileUtil.deleteFile(getTempPcmPath(context));
        fileUtil.deleteFile(getTempAudioPath(context));
        fileUtil.deleteFile(getMusicVideoPath(context));
    }

    public final boolean getUseBackgroundImage() {
        return this.useBackgroundImage;
    }

    public final void setUseBackgroundImage(boolean useBackgroundImage) {
        this.useBackgroundImage = useBackgroundImage;
    }

    @NotNull
    public final Point getPreviewSize() {
        return this.previewSize;
    }

    public final void setPreviewSize(@NotNull Point previewSize) {
        this.previewSize = previewSize;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final int getPendingFrameStep() {
        return this.pendingFrameStep;
    }

    public final void setPendingFrameStep(int pendingFrameStep) {
        this.pendingFrameStep = pendingFrameStep;
    }

    @NotNull
    public final String getOutputDir() {
        return this.outputDir;
    }

    public final void setOutputDir(@NotNull String outputDir) {
        this.outputDir = outputDir;
    }

    @Nullable
    public final Uri getOutputUri() {
        return this.outputUri;
    }

    public final void setOutputUri(@Nullable Uri outputUri) {
        this.outputUri = outputUri;
    }

    public final boolean getMirrored() {
        return this.mirrored;
    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public final int getRotation() {
        return this.rotation;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final int getFrameStep() {
        return this.frameStep;
    }

    public final void setFrameStep(int frameStep) {
        this.frameStep = frameStep;
    }

    /**
     * Returns the list itself, not a copy, so callers that add or remove entries change this
     * model's frames.
     */
    @NotNull
    public final ArrayList<FrameRecord> getFrames() {
        return this.frames;
    }

    /**
     * Swaps in a different list; references obtained earlier from getFrames still point at the old
     * one.
     */
    public final void setFrames(@NotNull ArrayList<FrameRecord> frames) {
        this.frames = frames;
    }

    public final int getPreferredTilt() {
        return this.preferredTilt;
    }

    public final void setPreferredTilt(int preferredTilt) {
        this.preferredTilt = preferredTilt;
    }

    public final int getTitleTextSize() {
        return this.titleTextSize;
    }

    public final void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    @NotNull
    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(@NotNull String fileName) {
        this.fileName = fileName;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @NotNull
    public final Object getLock() {
        return this.lock;
    }

    public final void setLock(@NotNull Object lock) {
        this.lock = lock;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final int getBitRate() {
        return this.bitRate;
    }

    public final void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public final int getForegroundColor() {
        return this.foregroundColor;
    }

    public final void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public final int getGraphIndex() {
        return this.graphIndex;
    }

    public final void setGraphIndex(int graphIndex) {
        this.graphIndex = graphIndex;
    }

    public final float getMorphTime() {
        return this.morphTime;
    }

    public final void setMorphTime(float morphTime) {
        this.morphTime = morphTime;
    }

    public final float getHoldTime() {
        return this.holdTime;
    }

    public final void setHoldTime(float holdTime) {
        this.holdTime = holdTime;
    }

    public final void setTitle(@NotNull String title) {
        this.title = title;
    }

    public final boolean getReady() {
        return this.ready;
    }

    @NotNull
    public final AdConfig getEvents() {
        return this.events;
    }
}
