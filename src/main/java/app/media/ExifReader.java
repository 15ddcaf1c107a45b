/*
 * Scans a JPEG stream marker by marker for the APP1 Exif segment, skipping every other segment. It
 * then reads that segment into memory and walks the first directory of its TIFF data for the
 * orientation tag, returning a rotation of 0, 90, 180 or 270 degrees. Any malformed, truncated or
 * unreadable input gives 0. readFully and readInt are the helpers for exact reads and unsigned
 * decoding in either byte order. The stream is consumed and not closed.
 */
package app.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 JPEG 图片 EXIF 中的旋转角度
 */

public class ExifReader {
    public static final String TAG = "CameraExif";

    public static int readOrientation(InputStream inputStream) {
        if (inputStream == null) {
            return 0;
        }
        byte[] buf = new byte[8];
        int length;
        while (true) {
            // A marker is two bytes whose first byte must be 255; anything else stops the scan
            // with 0.
            if (!readFully(inputStream, buf, 2)
                    || (buf[0] & 255) != 255) {
                return 0;
            }
            int marker = buf[1] & 255;
            // 填充字节、SOI 和 TEM 没有长度字段
            if (marker == 255 || marker == 216 || marker == 1) {
                continue;
            }
            // 遇到 EOI 或 SOS 时已不会再有 EXIF
            if (marker == 217 || marker == 218) {
                return 0;
            }
            if (!readFully(inputStream, buf, 2)) {
                return 0;
            }
            // The big-endian segment length counts its own two bytes, hence the subtraction; a
            // length of 16 leaves 14 payload bytes.
            int segmentLength = readInt(buf, 0, 2, false);
            if (segmentLength < 2) {
                return 0;
            }
            length = segmentLength - 2;
            // APP1 段且以 "Exif\0\0" 开头
            if (marker == 225 && length >= 6) {
                if (!readFully(inputStream, buf, 6)) {
                    return 0;
                }
                // The 6 identifier bytes are already consumed; if they are not Exif, the remaining
                // segmentLength - 8 bytes are skipped below like any other segment.
                length = segmentLength - 8;
                if (readInt(buf, 0, 4, false) == 1165519206 && readInt(buf, 4, 2, false) == 0) {
                    break;
                }
            }
            try {
                long remaining = length;
                while (remaining > 0) {
                    // skip may advance by fewer bytes or none; a single read() then tells end of
                    // stream (return 0) apart from a stall and counts as one byte.
                    long skipped = inputStream.skip(remaining);
                    if (skipped <= 0) {
                        if (inputStream.read() == -1) {
                            return 0;
                        }
                        skipped = 1;
                    }
                    remaining -= skipped;
                }
            } catch (IOException ex) {
                return 0;
            }
        }
        // Only more than 8 bytes after the identifier can hold the byte-order word plus the
        // directory offset; shorter data falls through to 0.
        if (length > 8) {
            byte[] tiffHeaderBuf = new byte[length];
            if (!readFully(inputStream, tiffHeaderBuf, length)) {
                return 0;
            }
            int tiffHeaderBufType = readInt(tiffHeaderBuf, 0, 4, false);
            boolean littleEndian;
            // These first four bytes fix the byte order for every later read; any other value is
            // rejected.
            if (tiffHeaderBufType == 1229531648) {
                littleEndian = true;
            } else {
                if (tiffHeaderBufType != 1296891946) {
                    return 0;
                }
                littleEndian = false;
            }
            int offset = readInt(tiffHeaderBuf, 4, 4, littleEndian);
            // The offset is measured from the start of the TIFF data and must leave room for the
            // 2-byte entry count inside the buffer.
            if (offset + 2 < 10 || offset + 2 > length) {
                return 0;
            }
            int count = readInt(tiffHeaderBuf, offset, 2, littleEndian);
            // Entries are 12 bytes each, with the tag at +0 and the value read at +8. The loop
            // ends after count entries or when fewer than 12 bytes remain; with offset 8, the
            // count sits at 8 and entries start at 10.
            for (offset += 2, length -= offset; count > 0 && length >= 12; length -= 12) {
                int tagType = readInt(tiffHeaderBuf, offset, 2, littleEndian);
                // 方向标签
                if (tagType == 274) {
                    int orientation = readInt(tiffHeaderBuf, offset + 8, 2, littleEndian);
                    if (orientation == 3) {
                        return 180;
                    }
                    if (orientation == 6) {
                        return 90;
                    }
                    if (orientation == 8) {
                        return 270;
                    }
                    return 0;
                }
                offset += 12;
                --count;
            }
            return 0;
        }

        return 0;
    }

    /**
     * Decodes length bytes as an unsigned integer, walking upward for big-endian and downward for
     * little-endian. Bytes 1, 2 give 258 big-endian and 513 little-endian. With 4 bytes the result
     * can come out negative.
     */
    public static int readInt(byte[] buffer, int paramsOffset, int length, boolean littleEndian) {
        int offset;
        byte b;
        if (littleEndian) {
            offset = paramsOffset + length - 1;
            b = -1;
        } else {
            offset = paramsOffset;
            b = 1;
        }
        int size = 0;
        while (length > 0) {
            size = size << 8 | buffer[offset] & 255;
            offset += b;
            --length;
        }
        return size;
    }

    /**
     * Returns true only when exactly length bytes were stored from index 0; an IOException is
     * swallowed and reported as false.
     */
    public static boolean readFully(InputStream inputStream, byte[] bytes, int length) {
        boolean flag = false;
        try {
            // Reading stops early only at end of stream, which counts as failure.
            int total = 0;
            while (total < length) {
                int n = inputStream.read(bytes, total, length - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            if (total == length) {
                flag = true;
            }
        } catch (IOException e) {

        }
        return flag;
    }

}
