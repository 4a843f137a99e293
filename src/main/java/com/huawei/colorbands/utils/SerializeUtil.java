/*
 * Turns an object graph into bytes with Java object streams and back; bytes from serializeObject
 * feed deserializeObject, and the two calls share no state.
 */
package com.huawei.colorbands.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from bytes, for the blob columns.
 */
public class SerializeUtil {

    public static byte[] serializeObject(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        try {
            oos.writeObject(object);
        } finally {
            // Closing flushes the stream's buffered data into bos, so toByteArray must come after
            // it or the bytes may be cut short.
            oos.close();
        }
        return bos.toByteArray();
    }

    public static Object deserializeObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
