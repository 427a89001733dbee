/*
 * Holds gallery screen state in a ViewModel so it survives configuration changes: selection flags,
 * the source and selected media lists, preview and thumbnail sizes, indexes, search text and an
 * output URI. Besides plain accessors, two methods work together. rebuildSelectedItems clears the
 * selection and refills it from sourceItems, and it calls containsItem to skip any item whose
 * bucket name is already in the selection. The result keeps at most one item for each non-null
 * bucket name.
 */
package app.gallery;

import android.graphics.Point;
import android.net.Uri;

import androidx.lifecycle.ViewModel;

import com.velvitia.face.morph.util.hgallery.MediaStoreData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaViewModel extends ViewModel
{
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    public static final Companion COMPANION = new Companion(null);
    public boolean selecting;
    public List<MediaStoreData> sourceItems;
    public List<MediaStoreData> selectedItems;
    public boolean saving;
    public int totalCount;
    public Point previewSize;
    public int previewIndex;
    public int currentIndex;
    public String searchText;
    public Uri outputUri;
    public Point thumbnailSize;


    public MediaViewModel()
    {
        super();
        this.selecting = false;
        this.sourceItems = null;
        // Starts as an empty list rather than null, so containsItem and rebuildSelectedItems can
        // iterate it without a null check.
        this.selectedItems = new ArrayList<MediaStoreData>();
        this.saving = false;
        this.totalCount = 0;
        // Both the preview and thumbnail sizes start at 1024 by 1024.
        this.previewSize = new Point(1024,1024);
        // previewIndex and currentIndex both start at -1.
        this.previewIndex = -1;
        this.currentIndex = -1;
        this.searchText = "";
        this.outputUri = null;
        this.thumbnailSize= new Point(1024,1024);
    }

    public final Point getThumbnailSize()
    {
        return this.thumbnailSize;
    }

    public final void setThumbnailSize(@NotNull Point p_point)
    {
        Intrinsics.checkNotNullParameter(p_point, "<set-?>");
        this.thumbnailSize = p_point;
    }
    @NotNull
    public final Point getPreviewSize()
    {
        return this.previewSize;
    }

    public final void setPreviewSize(@NotNull Point p_point)
    {
        Intrinsics.checkNotNullParameter(p_point, "<set-?>");
        this.previewSize = p_point;
    }

    public final int getPreviewIndex() {
        return this.previewIndex;
    }

    public final void setPreviewIndex(int p_idx)
    {
        this.previewIndex = p_idx;
    }

    public final boolean isSelecting() {
        return this.selecting;
    }

    public final void setSelecting(boolean value) {
        this.selecting = value;
    }

    // Copies every source item that is not yet selected into the selection
    public final void rebuildSelectedItems()
    {if (this.sourceItems == null) {
        // Without a source list the current selection is left untouched, not cleared.
        return;
    } else {
        // Clearing first means containsItem compares only against items added in this pass.
        // Example: source buckets [A, B, A, null, null] give copies of items 0, 1, 3 and 4. A
        // repeated A is skipped, and null bucket names never match.
        this.selectedItems.clear();
        Iterator<MediaStoreData> iterator = this.sourceItems.iterator();

        while(true) {
            while(iterator.hasNext()) {
                MediaStoreData item = iterator.next();

                if (!this.containsItem(item))
                {
                    // The selection holds new objects built from each source item, not the source
                    // items themselves.
                    MediaStoreData media_item = new MediaStoreData(item);
                    this.selectedItems.add(media_item);
                }
            }

            // Returning here ends the pass after the iterator runs out.
            return;
        }
    }

    }

    public final List<MediaStoreData> getSourceItems() {
        return this.sourceItems;
    }

    public final void setSourceItems(List<MediaStoreData> value) {
        this.sourceItems = value;
    }

    @NotNull
    public final List<MediaStoreData> getSelectedItems() {
        return this.selectedItems;
    }

    public final void setSelectedItems(@NotNull List<MediaStoreData> value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.selectedItems = value;
    }

    public final boolean isSaving() {
        return this.saving;
    }

    public final void setSaving(boolean value) {
        this.saving = value;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setTotalCount(int value) {
        this.totalCount = value;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final void setCurrentIndex(int value) {
        this.currentIndex = value;
    }

    @NotNull
    public final String getSearchText() {
        return this.searchText;
    }

    public final void setSearchText(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.searchText = value;
    }

    @Nullable
    public final Uri getOutputUri() {
        return this.outputUri;
    }

    public final void setOutputUri(@Nullable Uri value) {
        this.outputUri = value;
    }

    // A null item counts as contained; otherwise items match by bucket name
    public final boolean containsItem(MediaStoreData needle) {
        if (needle == null)
            return true;
        // Scans the selection linearly. An empty selection returns false.
        Iterator<MediaStoreData> iterator = this.selectedItems.iterator();
        MediaStoreData candidate;

        do {
            if (!iterator.hasNext()) {
                return false;
            }
            candidate = iterator.next();
        }
        // The loop stops only on an equal, non-null bucket name on both sides, so an item with a
        // null bucket name never counts as contained.
        while(!(needle.getBucketName() != null &&
                candidate.getBucketName() != null &&
                Intrinsics.areEqual(needle.getBucketName(), candidate.getBucketName()) ));

        return true;
    }

    /**
     * Holds no state or members besides its constructors.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
