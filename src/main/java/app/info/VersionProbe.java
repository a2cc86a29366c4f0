package app.info;

import androidx.annotation.Nullable;

public final class VersionProbe {
	@Nullable
	public static String getVersion() {
		// Returns null when BuildInfo is absent at runtime instead of failing.
		try {
			return app.runtime.BuildInfo.version.toString();
		} catch (NoClassDefFoundError receiver) {
			return null;
		}
	}
}
