/*
 * Shows a list of MediaStoreData items as thumbnails in a RecyclerView and also serves as the size
 * and model provider for a Glide ListPreloader. The constructor builds one bitmap request template
 * (center crop, placeholder, fixed override size, full disk caching). Each bind clones that
 * template, then adds the item's URI and a MediaStoreSignature, so a thumbnail is reloaded when
 * the item's mime type, modification date or orientation changes. The first item view to be drawn
 * records its width and height in measuredSize, and getPreloadSize hands that size to the
 * preloader. When showBackItem is set, position 0 shows a back icon instead of an item.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.velvitia.face.morph.R;
import com.velvitia.face.morph.util.hgallery.MediaStoreData;
import com.velvitia.face.morph.util.hgallery.SquaredImageView;

import com.bumptech.glide.RequestManager;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemHolder> implements ListPreloader.PreloadSizeProvider<MediaStoreData>, ListPreloader.PreloadModelProvider<MediaStoreData>
{
    public static final int GRID_SPAN = 4;
    public static final String TAG = " [ AdapterGaller ] ";
    public static final Companion COMPANION = new Companion(null);
    /**
     * Set in the constructor to the full screen width in pixels.
     */
    public int columnWidth;
    public RequestBuilder<Bitmap> glideRequest;
    /**
     * The default of 50 is replaced in the constructor by the gallery_grid_width dimension.
     */
    public int gridWidth = 50;
    public Context context;
    /**
     * When true, position 0 is drawn as the back icon, yet the item at index 0 still counts in
     * getItemCount.
     */
    public boolean showBackItem;
    public List<MediaStoreData> items;
    public FragmentActivity fragment;

    /**
     * Width and height of the first item view after layout; null until that view's first pre-draw.
     */
    public int[] measuredSize;

    /**
     * setHasStableIds is called here because RecyclerView rejects that call once observers are
     * registered, which happens only after the adapter is attached.
     */
    public GalleryAdapter(FragmentActivity p_fragment,
                          Context context,
                          List<MediaStoreData> items,
                          RequestManager glideRequests)
    {
        super();

        this.setFragment(p_fragment);
        this.setContext(context);
        this.setItems(items);
        this.setHasStableIds(true);

        columnWidth = COMPANION.getScreenWidth(context);
        // Both the display template and getPreloadRequestBuilder use this pixel size as their
        // override.
        this.gridWidth = context.getResources().getDimensionPixelSize(R.dimen.gallery_grid_width);

        // This builder is a template and is never loaded directly: each use calls clone() first,
        // so the per-item URI and signature never stick to it.
        this.glideRequest = glideRequests
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .override(gridWidth)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder
    {
        public final SquaredImageView imageView;

        /**
         * The inflated layout must contain a SquaredImageView with id fgi_iv. A missing view fails
         * the not-null check and a different type fails the cast.
         */
        public ItemHolder(@NotNull View itemView)
        {
            super(itemView);
            View view = itemView.findViewById(R.id.fgi_iv);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.fgi_iv)");
            this.imageView = (SquaredImageView)view;
        }

        @NotNull
        public final SquaredImageView getImageView()
        {
          return this.imageView;
        }
    }

    @Override
    public int getItemCount()
    {
        int count;
        // A null list reports zero rows instead of throwing.
        if (this.items == null)
        {
            count = 0;
        }
        else
        {
            List list = this.items;
            Intrinsics.checkNotNull(list);
            count = list.size();
        }

        return count;
    }

    public static final class Companion
    {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker p_defaultConstructorMarker)
        {
            this();
        }

        /**
         * Width of the current display in pixels, taken from the resources' display metrics.
         */
        public final int getScreenWidth(@NotNull Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    public final MediaStoreData getItemAt(int position)
    {
        if (this.items != null)
        {
            Intrinsics.checkNotNull(this.items);
            // Indexes at or past the end, and a null list, yield null. A negative index is not
            // checked and reaches List.get.
            if (position < this.items.size())
                return this.items.get(position);
        }
        return null;
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    public final void setContext(@NotNull Context value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.context = value;
    }

    public final List<MediaStoreData> getItems() {
        return this.items;
    }

    public final void setItems(List<MediaStoreData> value) {
        this.items = value;
    }

    public final FragmentActivity getFragment() {
        return this.fragment;
    }

    public final void setFragment(FragmentActivity value) {
        this.fragment = value;
    }

    public final int getGridWidth() {
        return this.gridWidth;
    }

    public final void setGridWidth(int value) {
        this.gridWidth = value;
    }

    @NotNull
    public final RequestBuilder<Bitmap> getGlideRequest()
    {
        return this.glideRequest;
    }

    public final void setGlideRequest(@NotNull RequestBuilder<Bitmap> value)
    {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.glideRequest = value;
    }

    public final int getColumnWidth()
    {
        return this.columnWidth;
    }

    public final void setColumnWidth(int value)
    {
        this.columnWidth = value;
    }

    /**
     * Built from Glide.with(context) rather than the template, so it has no center crop or
     * placeholder. It carries the same signature fields as onBindViewHolder.
     */
    @Override
    @Nullable
    public RequestBuilder<Drawable> getPreloadRequestBuilder(@NotNull MediaStoreData item)
    {
        Intrinsics.checkNotNullParameter(item, "item");

        MediaStoreSignature signature = new MediaStoreSignature(item.getMimeType(), item.getDateModified(), item.getOrientation());

        return (
                         Glide.with(context)
                             .load(item.getUri())
                             .signature(signature)
                        ).override(gridWidth);
    }

    @Override
    @Nullable
    public int[] getPreloadSize(@NotNull MediaStoreData item, int adapterPosition, int perItemPosition)
    {
        Intrinsics.checkNotNullParameter(item, "item");
        // All positions get the same array, which stays null until the first item view has been
        // drawn.
        return this.measuredSize;
    }

    @Override
    @NotNull
    public List<MediaStoreData> getPreloadItems(int p_position)
    {
        List<MediaStoreData> preloadItems;
        List<MediaStoreData> list = this.items;
        Intrinsics.checkNotNull(list);
        // Returns a one-element list. The list must be non-null and the position in range, or the
        // null check or List.get throws.
        preloadItems = CollectionsKt.listOf(list.get(p_position));
        return preloadItems;
    }

    @Override
    @NotNull
    public ItemHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType)
    {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_hg_item, parent, false);
        // Several views can be created before any is drawn, so more than one listener may be
        // added. The inner null check keeps only the first size recorded, and each listener
        // removes itself after one call.
        if (measuredSize == null) {
            // Remember the size of the first laid out item for preloading
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                                                @Override
                                                                public boolean onPreDraw() {
                                                                    if (measuredSize == null) {
                                                                        measuredSize = new int[]{view.getWidth(), view.getHeight()};
                                                                    }
                                                                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                                                                    // Returning true lets the pending draw go ahead.
                                                                    return true;
                                                                }
                                                            }
            );
        }

        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull ItemHolder holder, int position) {

        Intrinsics.checkNotNullParameter(holder, "holder");

        // With a null or empty list the holder keeps whatever image it showed before.
        if (this.items == null || this.items.size()==0) {
            return;
        }
        int grid_w= this.context.getResources().getDimensionPixelSize(R.dimen.gallery_grid_width);

        if (this.showBackItem && position == 0)
        {
            // The icon also goes through a clone of the template, so it gets the same crop,
            // placeholder and size.
            glideRequest.clone()
                    .load(R.drawable.icon90_directory_back)
                    .into(holder.getImageView());
        }
        else {
            MediaStoreData m_item = this.items.get(position);
            // Example: if the same URI gets a new modification date, the signature changes and
            // Glide treats it as a new image.
            MediaStoreSignature signature = new MediaStoreSignature(m_item.getMimeType(), m_item.getDateModified(), m_item.getOrientation());
            new Size(grid_w, grid_w);
            glideRequest.clone()
                    .load(m_item.getUri())
                    .signature(signature)
                    .into(holder.getImageView());

        }

    }

    public final void setShowBackItem(boolean value)
    {
        this.showBackItem = value;
    }

    /**
     * Like setItems, this only swaps the reference. The caller must notify the adapter for rows to
     * refresh.
     */
    public final void setItemList(@Nullable List<MediaStoreData> items)
    {
            this.items = items;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids come from each item's row id, so they stay the same across list changes as stable
        // ids require. A null list gives 0.
        if (this.items == null)
            return 0;
        else
            return this.items.get(position).getRowId();
    }

    @Override
    public int getItemViewType(int position)
    {
        // All rows share a single view type and one layout.
        return 0;
    }

}
