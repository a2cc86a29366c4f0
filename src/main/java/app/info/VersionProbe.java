package app.info;

import androidx.annotation.Nullable;

public final class VersionProbe {
	@Nullable
	public static String getVersion() {
		// Returns null when KotlinVersion is absent at runtime instead of failing.
		try {
			return kotlin.KotlinVersion.CURRENT.toString();
		} catch (NoClassDefFoundError receiver) {
			return null;
		}
	}
}
