package app.microvideo;

import java.io.IOException;
import java.io.InputStream;

import util.DeviceUtils;

class JpegXmpInputStream extends InputStream {
    private CountingDataInputStream xmpReader;
    private int state = 0;
    private int remaining = 0;
    private String xmpGuid;

    JpegXmpInputStream(InputStream stream) {
        this.xmpReader = new CountingDataInputStream(stream);
    }

    private boolean seekToXmpSegment() throws IOException {
        while(true) {
            short marker;
            do {
                marker = this.xmpReader.readShort();
                // 0xFFD9 marks the end of the JPEG image
                if (marker == -39 || DeviceUtils.isStopMarker(marker)) {
                    this.state = 3;
                    return false;
                }
                // 0xFFE1 is the APP1 segment that carries XMP
            } while(marker != -31);

            int segmentLength = this.xmpReader.readUnsignedShort();
            if (this.state == 1) {
                if (segmentLength < 29) {
                    this.xmpReader.skipFully((long)(segmentLength - 2));
                    continue;
                }

                if ("http://ns.adobe.com/xap/1.0/\u0000".equals(this.xmpReader.readString(29))) {
                    this.remaining = segmentLength - 29 - 2;
                    return true;
                }

                this.xmpReader.skipFully((long)(segmentLength - 2 - 29));
            } else {
                if (segmentLength < 35) {
                    this.xmpReader.skipFully((long)(segmentLength - 2));
                    continue;
                }

                if ("http://ns.adobe.com/xmp/extension/\u0000".equals(this.xmpReader.readString(35))) {
                    if (this.xmpGuid == null) {
                        return false;
                    }

                    String guid = this.xmpReader.readString(32);
                    if (!this.xmpGuid.equals(guid)) {
                        continue;
                    }

                    this.xmpReader.skipFully(8L);
                    this.remaining = segmentLength - 35 - 42;
                    return true;
                }

                this.xmpReader.skipFully((long)(segmentLength - 2 - 35));
            }
        }
    }

    @Override
    public int read() throws IOException {
        byte[] single = new byte[1];
        int count = this.read(single, 0, 1);
        int result;
        if (count != -1) {
            result = single[0] & 0xff;
        } else {
            result = count;
        }

        return result;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (this.remaining <= 0) {
            if (this.state == 0) {
                // the stream must start with the JPEG SOI marker 0xFFD8
                if (this.xmpReader.readShort() != -40) {
                    return -1;
                }

                this.state = 1;
            } else if (this.state == 1 || this.state == 3) {
                return -1;
            }

            if (!this.seekToXmpSegment()) {
                return -1;
            }

            if (this.remaining <= 0) {
                return -1;
            }

            if (this.remaining <= length) {
                length = this.remaining;
            }
        } else if (this.remaining <= length) {
            length = this.remaining;
        }

        length = this.xmpReader.read(bytes, offset, length);
        if (length > 0) {
            this.remaining -= length;
        }
        return length;
    }
}
