// Decodes timestamps and file content that the ring sends.
package com.lm.sdk.utils;

import com.lm.sdk.AdPcmTool;

import java.util.Arrays;
import java.util.Date;

public class LmApiDataUtils {

    /** In a file-content frame (0x36, 0x11) the content follows the 17-byte header. */
    private static final int FILE_CONTENT_OFFSET = 17;

    /** An 8-byte little-endian millisecond time. */
    public static Date bytesToTimestampSmall(byte[] bytes) {
        return new Date(ByteKit.getInstance().parseLongFromBytes(bytes, 0, 8));
    }

    /**
     * The audio in a file-content frame as 16-bit PCM: type "8" is mono ADPCM and "9" two-channel
     * ADPCM (as in the live audio frames); the other audio types are handed on as stored.
     */
    public static byte[] fileContentAudioType(byte[] frame, String fileType) {
        byte[] content = fileContent(frame);
        if ("8".equals(fileType)) {
            return new AdPcmTool().decodeADPCMMonoChannel(content, content.length);
        }
        if ("9".equals(fileType)) {
            return new AdPcmTool().decodeADPCMDualChannel(content, content.length);
        }
        return content;
    }

    /** The content of a (non-audio) file-content frame as hex text. */
    public static String fileContentType(byte[] frame, String fileType) {
        return CMDUtils.toHexString(fileContent(frame));
    }

    private static byte[] fileContent(byte[] frame) {
        if (frame.length <= FILE_CONTENT_OFFSET) {
            return new byte[0];
        }
        return Arrays.copyOfRange(frame, FILE_CONTENT_OFFSET, frame.length);
    }
}
