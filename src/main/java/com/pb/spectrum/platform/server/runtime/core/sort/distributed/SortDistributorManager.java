/*
 * Moves sort data between files in one directory and streams: an id's .input file is sent out, and
 * incoming data is stored as its .output file.
 */
package com.pb.spectrum.platform.server.runtime.core.sort.distributed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SortDistributorManager {

    private final File directory;

    public SortDistributorManager(File directory) {
        this.directory = directory;
    }

    /**
     * Files.copy throws NoSuchFileException when the input file is absent, and it leaves the
     * stream open.
     */
    public void writeToStream(String sortId, OutputStream out) throws IOException {
        Files.copy(new File(directory, sortId + ".input").toPath(), out);
    }

    public void readFromStream(String sortId, InputStream in) throws IOException {
        // Creates the directory first, since this output may be its first file; REPLACE_EXISTING
        // overwrites an earlier output for the same id.
        directory.mkdirs();
        Files.copy(in, new File(directory, sortId + ".output").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
