/*
 * Converts objects to and from byte arrays using Java serialization, with toObject reversing
 * toByteArray. The object and everything it references must be Serializable, or writeObject
 * throws. toString decodes raw bytes with the platform's default charset.
 */
package com.syvitor.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BytesUtil {

    public static byte[] toByteArray(Object obj) throws IOException {

        byte[] bytes = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;

        try {

            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Flushing pushes the stream's buffered data into bos before its contents are copied
            // out.
            oos.flush();
            bytes = bos.toByteArray();

        } finally {

            if (oos != null) {
                oos.close();
            }

            if (bos != null) {
                bos.close();
            }
        }
        return bytes;
    }

    public static Object toObject(byte[] bytes) throws IOException, ClassNotFoundException {

        Object obj = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;

        try {

            bis = new ByteArrayInputStream(bytes);
            // The constructor reads the stream header right away, so an empty or non-serialized
            // array fails here with an IOException before readObject runs.
            ois = new ObjectInputStream(bis);
            obj = ois.readObject();

        } finally {

            if (bis != null) {
                bis.close();
            }

            if (ois != null) {
                ois.close();
            }
        }

        return obj;
    }

    public static String toString(byte[] bytes) {
        // Uses the default charset, so the same bytes can decode differently on devices with other
        // defaults.
        return new String(bytes);
    }
}
