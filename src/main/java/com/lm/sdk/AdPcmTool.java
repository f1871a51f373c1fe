// Decodes the ring's audio payloads (IMA ADPCM blocks, Opus packets) to 16-bit little-endian PCM.
package com.lm.sdk;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusPacketInfo;

import java.io.ByteArrayOutputStream;

/**
 * ADPCM payloads are IMA ADPCM blocks in the WAV layout: per channel a 4-byte header (first
 * sample as int16 little-endian, step index, a reserved byte), then 4-bit codes, low nibble first.
 * Mono codes run in sequence; dual-channel data alternates 4 bytes (8 samples) of each channel.
 * The header sample is the first output sample. Stereo output is interleaved left/right.
 */
public class AdPcmTool {
    private static final int OPUS_SAMPLE_RATE = 16000;

    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88,
            97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658,
            724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660,
            4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818,
            18500, 20350, 22385, 24623, 27086, 29794, 32767};

    /**
     * One Opus decoder for each channel count (index 1 mono, 2 stereo), kept across packets and
     * tools: a stream's packets are handed over one frame at a time, each to a new tool, and Opus
     * decodes each packet from the state the previous ones left.
     */
    private static final OpusDecoder[] OPUS_DECODERS = new OpusDecoder[3];

    private final int[] predictor = new int[2];
    private final int[] index = new int[2];

    public byte[] adpcmToPcmFromJNI(byte[] data) {
        return decodeADPCMMonoChannel(data, data.length);
    }

    public byte[] decodeADPCMMonoChannel(byte[] data, int len) {
        len = Math.min(len, data.length);
        if (len < 4) {
            return new byte[0];
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream((len - 4) * 4 + 2);
        readHeader(data, 0, 0, pcm);
        for (int i = 4; i < len; i++) {
            put(pcm, decode(0, data[i] & 0x0F));
            put(pcm, decode(0, (data[i] >> 4) & 0x0F));
        }
        return pcm.toByteArray();
    }

    public byte[] decodeADPCMDualChannel(byte[] data, int len) {
        len = Math.min(len, data.length);
        if (len < 8) {
            return new byte[0];
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream((len - 8) * 4 + 4);
        readHeader(data, 0, 0, pcm);
        readHeader(data, 4, 1, pcm);
        short[][] samples = new short[2][8];
        for (int offset = 8; offset + 8 <= len; offset += 8) {
            for (int channel = 0; channel < 2; channel++) {
                for (int i = 0; i < 4; i++) {
                    int b = data[offset + channel * 4 + i];
                    samples[channel][i * 2] = decode(channel, b & 0x0F);
                    samples[channel][i * 2 + 1] = decode(channel, (b >> 4) & 0x0F);
                }
            }
            for (int i = 0; i < 8; i++) {
                put(pcm, samples[0][i]);
                put(pcm, samples[1][i]);
            }
        }
        return pcm.toByteArray();
    }

    /**
     * One Opus packet of a stream; its table-of-contents byte tells mono from stereo.
     */
    public byte[] decodeOpusToPcm(byte[] data, int len) {
        len = Math.min(len, data.length);
        if (len < 1) {
            return new byte[0];
        }
        try {
            int channels = OpusPacketInfo.getNumEncodedChannels(data, 0);
            int frameSize = OpusPacketInfo.getNumSamples(data, 0, len, OPUS_SAMPLE_RATE);
            if (channels < 1 || frameSize < 1) {
                return new byte[0];
            }
            if (OPUS_DECODERS[channels] == null) {
                OPUS_DECODERS[channels] = new OpusDecoder(OPUS_SAMPLE_RATE, channels);
            }
            OpusDecoder decoder = OPUS_DECODERS[channels];
            short[] out = new short[frameSize * channels];
            int samples = decoder.decode(data, 0, len, out, 0, frameSize, false) * channels;
            byte[] pcm = new byte[samples * 2];
            for (int i = 0; i < samples; i++) {
                pcm[i * 2] = (byte) out[i];
                pcm[i * 2 + 1] = (byte) (out[i] >> 8);
            }
            return pcm;
        } catch (OpusException e) {
            return new byte[0];
        }
    }

    private void readHeader(byte[] data, int offset, int channel, ByteArrayOutputStream pcm) {
        predictor[channel] = (short) ((data[offset] & 0xFF) | (data[offset + 1] << 8));
        index[channel] = Math.max(0, Math.min(88, data[offset + 2] & 0xFF));
        put(pcm, (short) predictor[channel]);
    }

    private short decode(int channel, int code) {
        int step = STEP_TABLE[index[channel]];
        int diff = step >> 3;
        if ((code & 4) != 0) {
            diff += step;
        }
        if ((code & 2) != 0) {
            diff += step >> 1;
        }
        if ((code & 1) != 0) {
            diff += step >> 2;
        }
        int value = (code & 8) != 0 ? predictor[channel] - diff : predictor[channel] + diff;
        predictor[channel] = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        index[channel] = Math.max(0, Math.min(88, index[channel] + INDEX_TABLE[code]));
        return (short) predictor[channel];
    }

    private static void put(ByteArrayOutputStream pcm, short sample) {
        pcm.write(sample & 0xFF);
        pcm.write((sample >> 8) & 0xFF);
    }
}
