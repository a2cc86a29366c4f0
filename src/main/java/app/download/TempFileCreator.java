/*
 * Creates an empty, uniquely named file in a given directory for one download to write into.
 */
package app.download;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

public class TempFileCreator implements FileProcessor<UriProvider> {
    @Override
    public File process(@NonNull File dir) throws IOException {
        if (!dir.isDirectory()) {
            throw new IOException("Supplied file is not a directory.");
        }
        synchronized (this) {
            // createTempFile needs a prefix of at least three characters, which this one meets.
            return File.createTempFile("___", "", dir);
        }
    }
}
