package com.syvitor.documentformat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files into a zip archive. Call open first, then addFile for each file, then close to
 * finish the archive.
 */
public class ZipFile {

    private static final int BUFFER = 2048;

    private ZipOutputStream outputStream = null;

    public ZipFile() {}

    /**
     * Opens a zip file for writing.
     * @param zipFilePath is the zip file path.
     * @throws IOException if such a file cannot be found.
     */
    public void open(String zipFilePath) throws IOException {
        FileOutputStream fileStream = new FileOutputStream(zipFilePath);
        outputStream = new ZipOutputStream(new BufferedOutputStream(fileStream));
    }

    /**
     * Closes the zip file.
     * @throws IOException if closing the zip file fails.
     */
    public void close() throws IOException {
        // Closing writes the archive's central directory. Without this call the zip file cannot be
        // read.
        outputStream.close();
    }

    /**
     * Adds a file into the zip file.
     * @param filePath is the file path.
     * @param newFileName is the entry name, or null to use the file name of the path.
     * @throws IOException if such a file cannot be found.
     */
    public void addFile(String filePath, String newFileName) throws IOException {
        // open an input stream based on the file
        FileInputStream fileStream = new FileInputStream(filePath);
        BufferedInputStream input = new BufferedInputStream(fileStream, BUFFER);
        try {
            // create an entry for the file
            String entryName = (newFileName == null)
                    ? filePath.substring(filePath.lastIndexOf("/") + 1)
                    : newFileName;
            ZipEntry entry = new ZipEntry(entryName);
            // putNextEntry closes any previous entry, so files can be added one after another.
            outputStream.putNextEntry(entry);

            // read from the input stream and then write to the output stream
            byte buffer[] = new byte[BUFFER];
            int count;
            // read returns -1 at the end of the file, and only the bytes actually read are written.
            while ((count = input.read(buffer, 0, BUFFER)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } finally {
            input.close();
        }
    }
}
