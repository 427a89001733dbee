/*
 * mutable card data like MoreAppItem plus a shape value; the strings start null while shape starts
 * at 1, the value of MoreApp.SHAPE_CIRCLE.
 */
package app.moreapp;

import androidx.annotation.Nullable;

public final class MoreAppStyledItem
{
	public @Nullable String imageUrl;
	public @Nullable String title;
	public @Nullable String url;
	public int shape;

	public MoreAppStyledItem() {
		this.shape = 1;
	}

	public final @Nullable String getImageUrl() {
		return this.imageUrl;
	}

	public final @Nullable String getTitle() {
		return this.title;
	}

	public final @Nullable String getUrl() {
		return this.url;
	}

	public final int getShape() {
		return this.shape;
	}

	public final void setImageUrl(@Nullable String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final void setTitle(@Nullable String title) {
		this.title = title;
	}

	public final void setUrl(@Nullable String url) {
		this.url = url;
	}

	public final void setShape(int shape) {
		this.shape = shape;
	}
}
