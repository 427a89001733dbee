/*
 * mutable holder for one card's image url, title and target url as read by MoreApp; every field
 * starts null and may stay null.
 */
package app.moreapp;

import androidx.annotation.Nullable;

public final class MoreAppItem
{
	public @Nullable String imageUrl;
	public @Nullable String title;
	public @Nullable String url;
	
	public @Nullable String getImageUrl()
	{
		return imageUrl;
	}

	public @Nullable String getTitle()
	{
		return title;
	}

	public @Nullable String getUrl()
	{
		return url;
	}

	public void setImageUrl(@Nullable String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setTitle(@Nullable String title)
	{
		this.title = title;
	}

	public void setUrl(@Nullable String url)
	{
		this.url = url;
	}


}
