/*
 * mutable pair of nullable strings with plain getters and setters; neither field is checked or
 * given a default.
 */
package app.moreapp;

import androidx.annotation.Nullable;

public final class MoreAppKeyValue {
	public @Nullable String key;
	public @Nullable String value;

	public final @Nullable String getKey() {
		return this.key;
	}

	public final @Nullable String getValue() {
		return this.value;
	}

	public final void setKey(@Nullable String key) {
		this.key = key;
	}

	public final void setValue(@Nullable String value) {
		this.value = value;
	}
}
