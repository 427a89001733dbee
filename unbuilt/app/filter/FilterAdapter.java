/*
 * Binds a list of integer filter ids to rows. Each row shows a label and a thumbnail loaded with
 * Glide from a path built from a prefix and the id. The selected row is marked through the view's
 * selected state, using the position kept by FilterBaseAdapter. The item count is the list size,
 * and the list and prefix can be replaced through setters. A key made from the creation time is
 * kept alongside as the session name.
 */
package app.filter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import h7.StringKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import l6.Key;

import androidx.annotation.NonNull;

public final class FilterAdapter extends FilterBaseAdapter {

    @NonNull
    public List<Integer> filterList;

    @NonNull
    public String prefix;

    @NonNull
    public final String tag;

    @NonNull
    public Key sessionName;

    public FilterAdapter(@NonNull Context context, int itemLayout, int imageViewId, int textViewId, @NonNull List<Integer> mListFilter, @NonNull String prefix) {
        super(context, itemLayout, imageViewId, textViewId);
        this.tag = " [ AdapterFilter ] ";
        this.filterList = mListFilter;
        this.prefix = prefix;
        this.sessionName = new StringKey(new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN).format(new Date()));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull FilterBaseAdapter.FilterViewHolder holder, int position) {
        String imagePath;
        // A position outside the list skips the text and image but still updates the selected
        // state.
        if (position >= 0 && position < this.filterList.size()) {
            int filterId = this.filterList.get(position).intValue();
            // Id -1 is labelled Default and id 0 No Filter, and both load prefix + "0.jpg". Any
            // other id n shows "#n" and loads prefix + n + ".jpg". For example, prefix "thumbs/"
            // with id 7 gives "thumbs/7.jpg".
            if (filterId == -1) {
                holder.getTextView().setText("Default");
                imagePath = this.prefix + "0.jpg";
            } else if (filterId != 0) {
                holder.getTextView().setText("#" + filterId);
                imagePath = this.prefix + filterId + ".jpg";
            } else {
                holder.getTextView().setText("No Filter");
                imagePath = this.prefix + "0.jpg";
            }
            ((RequestBuilder) Glide.with(getContext()).load(imagePath).g()).into(holder.getImageView());
        }
        // Set on every bind so that a recycled row doesn't keep the selected look of the position
        // it showed before.
        holder.itemView.setSelected(getSelectedPosition() == position);
        super.onBindViewHolder(holder, position);
    }

    @NonNull
    public final Key getSessionName() {
        return this.sessionName;
    }

    @NonNull
    public final List<Integer> getFilterList() {
        return this.filterList;
    }

    @NonNull
    public final String getPrefix() {
        return this.prefix;
    }

    @NonNull
    public final String getTag() {
        return this.tag;
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller must trigger a refresh
     * before the change shows. setPrefix behaves the same way.
     */
    public final void setFilterList(@NonNull List<Integer> list) {
        this.filterList = list;
    }

    public final void setPrefix(@NonNull String prefix) {
        this.prefix = prefix;
    }

    public final void setSessionName(@NonNull Key sessionName) {
        this.sessionName = sessionName;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.filterList.size();
    }
}
