/*
 * Opens a resource relative to this class and reads it strictly in sequence. The constructor
 * consumes the version header, and each later read takes the next bytes in file order. Callers
 * must therefore read values in the order they were written, then call close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads big-endian values from a bundled resource. It starts with a 4-byte version header. A
 * missing resource makes every read return -1 or null.
 */
public class ResourceReader {

    /**
     * With no resource, readHeader stores -1 here.
     */
    private int version = 0;
    private InputStream stream;
    
    public ResourceReader(String filename) {
        // getResourceAsStream returns null when the resource is missing; every method checks for
        // that.
        stream = getClass().getResourceAsStream(filename);
        readHeader();
    }

    private void readHeader() {
        version = readInt();
    }

    public int getVersion() {
        return version;
    }

    public int readByte() {
        if (stream != null) {
            try {
                // Returns the next byte as 0 to 255, or -1 at end of stream.
                return stream.read();
            } catch (IOException e) {
                return -1;
            }
        }
        return -1;
    }

    public String readString() {
        if (stream != null) {
            try {
                // Strings are length-prefixed: a 4-byte count, then that many UTF-8 bytes.
                int length = readInt();
                byte[] data = new byte[length];
                // readFully keeps reading until the whole array is filled, where a single read may
                // return fewer bytes.
                new DataInputStream(stream).readFully(data);
                return new String(data, "UTF-8");
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
    
    public int readInt() {
        if (stream != null) {
            try {
                // Assembles four bytes, most significant first; bytes 00 00 01 02 give 258.
                return (stream.read() << 24) +
                       (stream.read() << 16) +
                       (stream.read() << 8) +
                       stream.read();
            } catch (IOException e) {
                return -1;
            }
        }
        return -1;
    }

    public Vec2 readVec2() {
        if (stream != null) {
            // Java evaluates arguments left to right, so the first int read becomes the first
            // constructor argument.
            return new Vec2(readInt(), readInt());
        }
        return new Vec2();
    }
    
    public void close() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
    }
}
