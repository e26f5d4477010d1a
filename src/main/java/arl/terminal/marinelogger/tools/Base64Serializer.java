/*
 * Turns any Serializable object graph into one Base64 string without line breaks, and back, using
 * Java object streams.
 */
package arl.terminal.marinelogger.tools;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization as a Base64 string; null round-trips as null.
 */
public class Base64Serializer {

    public static Object fromString(String s) throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(s, Base64.NO_WRAP);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // Throws IOException on bytes that are not a serialized stream, and
            // ClassNotFoundException when the stored class is not on the class path.
            return in.readObject();
        }
    }

    public static String toString(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        // The bytes are read only after the stream is closed, because closing flushes its buffered
        // data into them.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
