/*
 * Keeps a local copy of process settings and moves it to and from a ProcessViewModel in two
 * groups. The processing group covers times, graph index, colors, bit rate and the
 * background-image flag. It comes in through readFromModel and goes out through writeToModel,
 * which holds the model's lock for the whole write. The location group covers URI, directory,
 * selected index and preview size. readOutputFromModel copies it into both the input and output
 * fields, and writeInputToModel or writeOutputToModel send one side back into the same model
 * slots, so the later call wins. Sizes are copied coordinate by coordinate into existing Point
 * objects instead of swapping references.
 */
package app.morph.process;

import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import app.render.ProcessViewModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the input and output settings of a process
 * and copies them to and from the model.
 */
public final class EditSettings {
    /**
     * Width is in x and height in y. readOutputFromModel writes into this Point with set instead
     * of replacing it, so anyone holding the object from getInputSize sees the new size.
     */
    @NotNull
    public Point inputSize;
    @NotNull
    public String inputPath;
    @Nullable
    public Uri inputUri;
    /**
     * borderColor, offsetX, shadowColor, quality, maxWidth, maxHeight and autoRotate each get the
     * same model value as a partner field in readFromModel. writeToModel sends only the partner,
     * so changing one of these alone never reaches the model.
     */
    public int borderColor;
    public int offsetX;
    public int shadowColor;
    public int quality;
    public float maxWidth;
    public float maxHeight;
    public boolean autoRotate;
    /**
     * sourceIndex and targetIndex both receive the model's selected index in readOutputFromModel;
     * writeInputToModel sends back sourceIndex and writeOutputToModel sends targetIndex.
     */
    public int sourceIndex;
    /**
     * Starts as its own Point, separate from inputSize, so the copy in readOutputFromModel
     * duplicates values instead of aliasing them; setOutputSize can change that by installing a
     * shared Point.
     */
    @NotNull
    public Point outputSize;
    @NotNull
    public String outputPath;
    @Nullable
    public Uri outputUri;
    public int targetIndex;
    /**
     * No model method reads or writes this; it stays 0 until setDuration is called.
     */
    public long duration;
    public int backgroundColor;
    public int offsetY;
    public int outlineColor;
    public int graphIndex;
    public float morphTime;
    public float holdTime;
    public boolean useBackgroundImage;

    /**
     * Starts with 1200x800 limits, 4 for quality and graphIndex, opaque black colors, and separate
     * 720x960 Point objects for input and output.
     */
    public EditSettings() {
        this.maxWidth = 1200.0F;
        this.morphTime = ProcessViewModel.DEFAULT_MORPH_TIME;
        this.maxHeight = 800.0F;
        this.holdTime = ProcessViewModel.DEFAULT_HOLD_TIME;
        this.quality = 4;
        this.graphIndex = ProcessViewModel.DEFAULT_GRAPH_INDEX;
        final int black = Color.BLACK;
        this.borderColor = black;
        this.backgroundColor = black;
        this.shadowColor = black;
        this.outlineColor = black;
        this.autoRotate = true;
        this.useBackgroundImage = true;
        this.inputPath = "";
        this.outputPath = "";
        this.inputSize = new Point(720, 960);
        this.outputSize = new Point(720, 960);
    }

    /**
     * Sends the input side to the model: the URI, directory and source index go into the model's
     * output URI, output directory and selected index.
     */
    public final void writeInputToModel(@NotNull final ProcessViewModel processViewModel) {
        Intrinsics.checkNotNullParameter(processViewModel, "model");
        processViewModel.setOutputUri(this.inputUri);
        processViewModel.setOutputDir(this.inputPath);
        processViewModel.setSelectedIndex(this.sourceIndex);
        // The model's preview Point is changed in place, so code holding that object sees the new
        // width and height; writeOutputToModel writes the same Point, and the later of the two
        // calls decides its value.
        final Point previewSize = processViewModel.getPreviewSize();
        final Point inputSize = this.inputSize;
        previewSize.set(inputSize.x, inputSize.y);
    }

    /**
     * Each model value fills two fields: morph time into morphTime and maxWidth, and hold time
     * into holdTime and maxHeight. The graph index goes into graphIndex and quality, background
     * color into backgroundColor and borderColor, and bit rate into offsetY and offsetX.
     * Foreground color goes into outlineColor and shadowColor, and the use-background-image flag
     * into useBackgroundImage and autoRotate.
     */
    public final void readFromModel(@NotNull final ProcessViewModel processViewModel) {
        Intrinsics.checkNotNullParameter(processViewModel, "model");
        final float width = processViewModel.getMorphTime();
        this.morphTime = width;
        this.maxWidth = width;
        final float height = processViewModel.getHoldTime();
        this.holdTime = height;
        this.maxHeight = height;
        final int graphIndex = processViewModel.getGraphIndex();
        this.graphIndex = graphIndex;
        this.quality = graphIndex;
        final int backgroundColor = processViewModel.getBackgroundColor();
        this.backgroundColor = backgroundColor;
        this.borderColor = backgroundColor;
        final int bitRate = processViewModel.getBitRate();
        this.offsetY = bitRate;
        this.offsetX = bitRate;
        final int foregroundColor = processViewModel.getForegroundColor();
        this.outlineColor = foregroundColor;
        this.shadowColor = foregroundColor;
        final boolean useBackgroundImage = processViewModel.getUseBackgroundImage();
        this.useBackgroundImage = useBackgroundImage;
        this.autoRotate = useBackgroundImage;
    }

    /**
     * Pulls the location back from the model into both sides at once, so afterwards the input and
     * output fields hold equal values until a setter changes one side.
     */
    public final void readOutputFromModel(@NotNull final ProcessViewModel processViewModel) {
        Intrinsics.checkNotNullParameter(processViewModel, "model");
        final Uri outputUri = processViewModel.getOutputUri();
        this.inputUri = outputUri;
        this.outputUri = outputUri;
        final String outputDir = processViewModel.getOutputDir();
        this.inputPath = outputDir;
        this.outputPath = outputDir;
        final int selectedIndex = processViewModel.getSelectedIndex();
        this.sourceIndex = selectedIndex;
        this.targetIndex = selectedIndex;
        // Copies the preview coordinates instead of keeping the model's Point, so later changes to
        // the model's preview do not show up here.
        this.inputSize.set(processViewModel.getPreviewSize().x, processViewModel.getPreviewSize().y);
        final Point outputSize = this.outputSize;
        final Point inputSize = this.inputSize;
        // Copied from inputSize, which was just set, so outputSize matches the preview too; if
        // setInputSize and setOutputSize installed the same Point, these two lines touch one
        // object.
        outputSize.set(inputSize.x, inputSize.y);
    }

    public final void setInputPath(@NotNull final String inputPath) {
        Intrinsics.checkNotNullParameter(inputPath, "<set-?>");
        this.inputPath = inputPath;
    }

    public final void setInputUri(@Nullable final Uri inputUri) {
        this.inputUri = inputUri;
    }

    public final void setBorderColor(final int borderColor) {
        this.borderColor = borderColor;
    }

    public final void setOffsetX(final int offsetX) {
        this.offsetX = offsetX;
    }

    public final void setShadowColor(final int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public final void setQuality(final int quality) {
        this.quality = quality;
    }

    public final void setMaxWidth(final float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final void setMaxHeight(final float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public final void setAutoRotate(final boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    /**
     * Stores the caller's Point itself, not a copy; readOutputFromModel later writes coordinates
     * into it, and the caller sees them.
     */
    public final void setInputSize(@NotNull final Point inputSize) {
        Intrinsics.checkNotNullParameter(inputSize, "<set-?>");
        this.inputSize = inputSize;
    }

    public final void setSourceIndex(final int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public final void setOutputPath(@NotNull final String outputPath) {
        Intrinsics.checkNotNullParameter(outputPath, "<set-?>");
        this.outputPath = outputPath;
    }

    public final void setOutputUri(@Nullable final Uri outputUri) {
        this.outputUri = outputUri;
    }

    public final void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }

    public final void setOutlineColor(final int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public final void setGraphIndex(final int graphIndex) {
        this.graphIndex = graphIndex;
    }

    public final void setMorphTime(final float morphTime) {
        this.morphTime = morphTime;
    }

    public final void setHoldTime(final float holdTime) {
        this.holdTime = holdTime;
    }

    public final void setUseBackgroundImage(final boolean useBackgroundImage) {
        this.useBackgroundImage = useBackgroundImage;
    }

    public final void setOutputSize(@NotNull final Point outputSize) {
        Intrinsics.checkNotNullParameter(outputSize, "<set-?>");
        this.outputSize = outputSize;
    }

    public final void setTargetIndex(final int targetIndex) {
        this.targetIndex = targetIndex;
    }

    public final void setDuration(final long duration) {
        this.duration = duration;
    }

    /**
     * Holding the model's lock keeps the seven setters together, so other code that takes the same
     * lock sees either none or all of the new values.
     */
    public final void writeToModel(@NotNull final ProcessViewModel processViewModel) {
        Intrinsics.checkNotNullParameter(processViewModel, "model");
        final Object lock = processViewModel.getLock();
        synchronized (lock) {
            processViewModel.setMorphTime(this.morphTime);
            processViewModel.setHoldTime(this.holdTime);
            processViewModel.setGraphIndex(this.graphIndex);
            processViewModel.setBackgroundColor(this.backgroundColor);
            // Bit rate comes from offsetY only, and foreground color from outlineColor only;
            // offsetX and shadowColor are not sent.
            processViewModel.setBitRate(this.offsetY);
            processViewModel.setForegroundColor(this.outlineColor);
            processViewModel.setUseBackgroundImage(this.useBackgroundImage);
            Unit instance = Unit.INSTANCE;
        }
    }

    /**
     * Uses the same target slots as writeInputToModel, filled from the output fields: outputUri,
     * outputPath, targetIndex and outputSize, with the preview Point again updated in place.
     */
    public final void writeOutputToModel(@NotNull final ProcessViewModel processViewModel) {
        Intrinsics.checkNotNullParameter(processViewModel, "model");
        processViewModel.setOutputUri(this.outputUri);
        processViewModel.setOutputDir(this.outputPath);
        processViewModel.setSelectedIndex(this.targetIndex);
        final Point previewSize = processViewModel.getPreviewSize();
        final Point outputSize = this.outputSize;
        previewSize.set(outputSize.x, outputSize.y);
    }

    public final void attachModel(@NotNull final ProcessViewModel processViewModel) {
        Intrinsics.checkNotNullParameter(processViewModel, "model");
    }

    @NotNull
    public final String getInputPath() {
        return this.inputPath;
    }

    @Nullable
    public final Uri getInputUri() {
        return this.inputUri;
    }

    public final int getBorderColor() {
        return this.borderColor;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getShadowColor() {
        return this.shadowColor;
    }

    public final int getQuality() {
        return this.quality;
    }

    public final float getMaxWidth() {
        return this.maxWidth;
    }

    public final float getMaxHeight() {
        return this.maxHeight;
    }

    public final boolean getAutoRotate() {
        return this.autoRotate;
    }

    /**
     * Returns the live Point, so changing its x or y changes these settings directly.
     */
    @NotNull
    public final Point getInputSize() {
        return this.inputSize;
    }

    public final int getSourceIndex() {
        return this.sourceIndex;
    }

    @NotNull
    public final String getOutputPath() {
        return this.outputPath;
    }

    @Nullable
    public final Uri getOutputUri() {
        return this.outputUri;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final int getOutlineColor() {
        return this.outlineColor;
    }

    public final int getGraphIndex() {
        return this.graphIndex;
    }

    public final float getMorphTime() {
        return this.morphTime;
    }

    public final float getHoldTime() {
        return this.holdTime;
    }

    public final boolean getUseBackgroundImage() {
        return this.useBackgroundImage;
    }

    /**
     * Also the live Point; readOutputFromModel overwrites its coordinates in place.
     */
    @NotNull
    public final Point getOutputSize() {
        return this.outputSize;
    }

    public final int getTargetIndex() {
        return this.targetIndex;
    }

    public final long getDuration() {
        return this.duration;
    }
}
