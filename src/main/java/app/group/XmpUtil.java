package app.group;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the XMP packet of a JPEG: the APP1 segment that starts with the XMP namespace.
 */
public class XmpUtil {
    private static final int M_SOI = 0xd8;
    private static final int M_APP1 = 0xe1;
    private static final int M_SOS = 0xda;
    private static final int M_EOI = 0xd9;
    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";

    private XmpUtil() {
    }

    /**
     * The XMP of the JPEG in the stream, or null when it has none or is not a JPEG. The stream is
     * read up to the image data and left open.
     */
    public static XMPMeta parseXmp(InputStream stream) throws XMPException {
        // ISO_8859_1 gives one byte per char, the trailing NUL included, so these bytes match the
        // segment's raw start.
        byte[] header = XMP_HEADER.getBytes(StandardCharsets.ISO_8859_1);
        try {
            DataInputStream in = new DataInputStream(stream);
            // A JPEG starts with FF D8; anything else is not searched.
            if (in.readUnsignedByte() != 0xff || in.readUnsignedByte() != M_SOI) {
                return null;
            }
            while (true) {
                int marker = in.readUnsignedByte();
                if (marker != 0xff) {
                    return null;
                }
                // Runs of FF fill bytes before a marker code are skipped.
                while (marker == 0xff) {
                    marker = in.readUnsignedByte();
                }
                // After start of scan only image data follows, so no XMP can come later.
                if (marker == M_SOS || marker == M_EOI) {
                    return null;
                }
                // The length counts its own two bytes: 0x0010 gives 14 bytes of payload, and a
                // value below 2 is invalid.
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    return null;
                }
                byte[] segment = new byte[length];
                // A truncated file ends in an EOFException, which gives null.
                in.readFully(segment);
                if (marker == M_APP1 && startsWith(segment, header)) {
                    // The packet is the bytes after the namespace and its NUL.
                    return XMPMetaFactory.parseFromBuffer(Arrays.copyOfRange(segment, header.length, segment.length));
                }
            }
        } catch (IOException e) {
            // Read errors give null; an XMPException from a malformed packet is thrown to the
            // caller.
            return null;
        }
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
