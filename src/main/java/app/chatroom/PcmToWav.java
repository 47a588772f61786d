/*
 * Copies a PCM file into a new WAV file behind a header built from the PCM file's length and the
 * given format. header fills a 44-byte PCM header with little-endian helpers, and convert writes
 * that header and then streams the raw bytes unchanged.
 */
package app.chatroom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a raw little-endian PCM file in a 44-byte RIFF/WAVE header. A read or write failure is
 * thrown as a RuntimeException, which AudioRecorder.stopRecording catches to drop the wav.
 */
public class PcmToWav {

    public void convert(String pcmPath, String wavPath, int sampleRate, int channels, int bitsPerSample) {
        File pcm = new File(pcmPath);
        File wav = new File(wavPath);
        // The output folder is created if it is missing; a missing PCM file has length 0 and then
        // fails to open, which surfaces as the RuntimeException.
        if (wav.getParentFile() != null) wav.getParentFile().mkdirs();
        // The data length is taken from the file size before copying, because the header has to be
        // written first.
        long dataLen = pcm.length();
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(wav)) {
            out.write(header(dataLen, sampleRate, channels, bitsPerSample));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] header(long dataLen, int sampleRate, int channels, int bitsPerSample) {
        // 16000 Hz, mono, 16-bit gives 16000 * 1 * 16 / 8 = 32000 bytes per second.
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        byte[] h = new byte[44];
        putText(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        putInt(h, 4, (int) (dataLen + 36));
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        // By the WAV format, 16 is the size of the fmt chunk and 1 marks plain PCM.
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        // Block align is the number of bytes in one sample frame; 2 channels of 16 bits give 4.
        putShort(h, 32, channels * bitsPerSample / 8);
        putShort(h, 34, bitsPerSample);
        putText(h, 36, "data");
        putInt(h, 40, (int) dataLen);
        return h;
    }

    private static void putText(byte[] h, int at, String s) {
        // Exactly four ASCII characters are written, and every tag passed in is four characters
        // long.
        for (int i = 0; i < 4; i++) h[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] h, int at, int v) {
        // The least significant byte goes first, as RIFF requires, so 36 is stored as 24 00 00 00
        // in hex.
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (v >> (8 * i));
    }

    private static void putShort(byte[] h, int at, int v) {
        h[at] = (byte) v;
        h[at + 1] = (byte) (v >> 8);
    }
}
