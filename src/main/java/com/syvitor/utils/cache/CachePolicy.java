package com.syvitor.utils.cache;

import java.io.File;
import java.io.IOException;

/**
 * File operations for caching values of a given type on disk.
 *
 * @param <ValueType> the value data type
 *
 * @see Cache
 *
 */

public interface CachePolicy<ValueType> {
    /**
     * Get the size of a cached object.
     *
     * @param value the value cached
     * @return the size of the object
     */
    long size(ValueType value);

    /**
     * Write an object to the given file.
     *
     * @param file the file to save the object
     * @param value the value that should be saved
     * @return true if the value was saved
     * @throws IOException if there is an error writing the value to the file
     *
     * @see #read(File)
     */
    boolean write(File file, ValueType value) throws IOException;

    /**
     * Reads the object saved to the given file.
     *
     * @param file the file to read from
     * @return the object that is saved on disk
     *
     * @throws IOException if there is an error reading the data from the
     * file
     *
     * @see #write(File, Object)
     */
    ValueType read(File file) throws IOException;
}
