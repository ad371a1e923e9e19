/*
 * Copies an input stream into a file in 8 KB chunks.
 */
package com.fenrofen.utils.stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IO {

    /**
     * Writes every byte of the stream into the file, replacing what it held. The stream is left
     * open.
     */
    public static void write(InputStream stream, File file) throws IOException {
        // If copying fails partway, the file keeps the bytes written so far.
        final OutputStream out = new FileOutputStream(file);
        try {
            final byte[] buffer = new byte[8192];
            int read;
            // read gives -1 at the end; writing only the count read keeps a short last chunk from
            // adding stale buffer bytes.
            while ((read = stream.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            out.close();
        }
    }
}
