/*
 * Maps an input file to a result file and may throw IOException.
 */
package app.download;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

public interface FileProcessor<T> {

    public File process(@NonNull File f) throws IOException;
}
