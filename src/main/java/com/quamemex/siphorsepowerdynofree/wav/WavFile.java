/*
 * Reads and writes uncompressed WAV through a RandomAccessFile, one direction per instance.
 * openWavFile walks the chunks and leaves the file pointer at the first sample, so readFrames
 * simply reads on. newWavFile writes a 44-byte header with the planned size, writeFrames places
 * samples after it, and close rewrites the header with the frames really written. The writing flag
 * makes a wrong-direction call throw, and le and put do all little-endian packing.
 */
package com.quamemex.siphorsepowerdynofree.wav;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and writes PCM WAV files. Samples are doubles in -1..1, interleaved by channel.
 */
public class WavFile {

    public int compressionCode;
    private int numChannels;
    private long sampleRate;
    private int validBits;
    private int bytesPerSample;
    private long numFrames;
    /**
     * Frames read or written so far. readFrames stops when it reaches numFrames, and writeFrames
     * uses it to find the next offset.
     */
    private long framesDone;
    private final RandomAccessFile file;
    private final boolean writing;

    private WavFile(RandomAccessFile file, boolean writing) {
        this.file = file;
        this.writing = writing;
    }

    public static WavFile openWavFile(File f) throws IOException, WavFileException {
        RandomAccessFile in = new RandomAccessFile(f, "r");
        WavFile wav = new WavFile(in, false);
        try {
            byte[] head = new byte[12];
            in.readFully(head);
            // Bytes 0 to 3 must read "RIFF" and bytes 8 to 11 "WAVE". The overall size in bytes 4
            // to 7 is not used.
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                throw new WavFileException("Not a RIFF/WAVE file");
            }
            boolean haveFormat = false;
            while (true) {
                byte[] chunk = new byte[8];
                // Fewer than 8 bytes, or -1, means the file ended before any data chunk.
                if (in.read(chunk) < 8) {
                    throw new WavFileException("No data chunk found");
                }
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = le(chunk, 4, 4);
                if (id.equals("fmt ")) {
                    // The whole fmt chunk is read, so extension bytes are consumed too. Fields
                    // come from fixed offsets: channels at 2, rate at 4, bits per sample at 14.
                    byte[] fmt = new byte[(int) size];
                    in.readFully(fmt);
                    wav.compressionCode = (int) le(fmt, 0, 2);
                    wav.numChannels = (int) le(fmt, 2, 2);
                    wav.sampleRate = le(fmt, 4, 4);
                    wav.validBits = (int) le(fmt, 14, 2);
                    // Bits are rounded up to whole bytes: 16 gives 2, 12 gives 2, 24 gives 3.
                    wav.bytesPerSample = (wav.validBits + 7) / 8;
                    if (wav.numChannels < 1 || wav.bytesPerSample < 1 || wav.bytesPerSample > 4) {
                        throw new WavFileException("Unsupported WAV format");
                    }
                    haveFormat = true;
                    // RIFF pads odd-sized chunks to an even length, so one pad byte is skipped.
                    // Other chunks below follow the same rule through size & 1.
                    if ((size & 1) == 1) {
                        in.skipBytes(1);
                    }
                } else if (id.equals("data")) {
                    if (!haveFormat) {
                        throw new WavFileException("Data chunk before format chunk");
                    }
                    // The stated size is capped by the bytes really left, so a cut-off file yields
                    // only the frames present. For example, 10000 bytes left at 2 bytes and 2
                    // channels gives 2500 frames; a partial last frame is dropped by the integer
                    // division.
                    long available = Math.min(size, in.length() - in.getFilePointer());
                    wav.numFrames = available / (wav.bytesPerSample * wav.numChannels);
                    return wav;
                } else {
                    // Other chunks are skipped whole, plus a pad byte when their size is odd.
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        } catch (WavFileException | IOException e) {
            // On any failure the file is closed before rethrowing. On success it stays open until
            // close.
            in.close();
            throw e;
        }
    }

    public static WavFile newWavFile(File f, int numChannels, long numFrames, int validBits, long sampleRate)
            throws IOException, WavFileException {
        if (validBits < 8 || validBits > 32 || numChannels < 1) {
            throw new WavFileException("Unsupported WAV format");
        }
        WavFile wav = new WavFile(new RandomAccessFile(f, "rw"), true);
        // Truncation clears an existing file, so no old bytes remain past the new data.
        wav.file.setLength(0);
        wav.compressionCode = 1;
        wav.numChannels = numChannels;
        wav.numFrames = numFrames;
        wav.validBits = validBits;
        wav.bytesPerSample = (validBits + 7) / 8;
        wav.sampleRate = sampleRate;
        wav.writeHeader(numFrames);
        return wav;
    }

    private void writeHeader(long frames) throws IOException {
        // For example, 44100 frames of 2 bytes and 2 channels give dataSize 176400 and a RIFF size
        // of 176436.
        long dataSize = frames * bytesPerSample * numChannels;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, h, 0, 4);
        put(h, 4, 36 + dataSize, 4);
        System.arraycopy("WAVEfmt ".getBytes("US-ASCII"), 0, h, 8, 8);
        // A 16-byte fmt body with format code 1 for plain PCM follows.
        put(h, 16, 16, 4);
        put(h, 20, 1, 2);
        put(h, 22, numChannels, 2);
        put(h, 24, sampleRate, 4);
        // Byte rate here, block align at 32: 44100 Hz with 2 bytes and 2 channels gives 176400
        // bytes per second and 4 bytes per frame.
        put(h, 28, sampleRate * bytesPerSample * numChannels, 4);
        put(h, 32, bytesPerSample * numChannels, 2);
        put(h, 34, validBits, 2);
        System.arraycopy("data".getBytes("US-ASCII"), 0, h, 36, 4);
        put(h, 40, dataSize, 4);
        file.seek(0);
        file.write(h);
    }

    public int getNumChannels() {
        return numChannels;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public long getNumFrames() {
        return numFrames;
    }

    public int getValidBits() {
        return validBits;
    }

    /** Fills buf with up to buf.length / channels frames; returns the frames read, 0 at the end. */
    public int readFrames(double[] buf) throws IOException, WavFileException {
        if (writing) {
            throw new WavFileException("File is open for writing");
        }
        // Whole frames only: 1001 doubles with 2 channels take 500 frames, or fewer when fewer
        // remain.
        int frames = (int) Math.min(buf.length / numChannels, numFrames - framesDone);
        if (frames <= 0) {
            return 0;
        }
        byte[] bytes = new byte[frames * numChannels * bytesPerSample];
        file.readFully(bytes);
        double scale = Math.pow(2, bytesPerSample * 8 - 1);
        for (int i = 0; i < frames * numChannels; i++) {
            long v = le(bytes, i * bytesPerSample, bytesPerSample);
            // 8-bit data is unsigned with 128 as silence, so 0 gives -1.0 and 255 about 0.992.
            // Wider data is signed, and the shift pair sign-extends it: 16-bit 0xFFFF becomes -1,
            // which divided by 32768 is about -0.00003.
            buf[i] = bytesPerSample == 1 ? (v - 128) / 128.0 : ((v << (64 - 8 * bytesPerSample)) >> (64 - 8 * bytesPerSample)) / scale;
        }
        framesDone += frames;
        return frames;
    }

    /** Writes the first n frames of buf. */
    public void writeFrames(double[] buf, int n) throws IOException, WavFileException {
        if (!writing) {
            throw new WavFileException("File is open for reading");
        }
        byte[] bytes = new byte[n * numChannels * bytesPerSample];
        double scale = Math.pow(2, bytesPerSample * 8 - 1);
        for (int i = 0; i < n * numChannels; i++) {
            // Values are clipped to -1..1 first. For 16-bit, 1.0 gives min(32768, 32767) = 32767
            // and -1.0 gives -32768; for 8-bit, 1.0 gives 255 and -1.0 gives 1.
            double s = Math.max(-1, Math.min(1, buf[i]));
            long v = bytesPerSample == 1 ? Math.round(s * 127) + 128 : Math.round(Math.min(s * scale, scale - 1));
            put(bytes, i * bytesPerSample, v, bytesPerSample);
        }
        // Seeking by the frame count puts each block right after the previous one, wherever the
        // header write left the pointer.
        file.seek(44 + framesDone * numChannels * bytesPerSample);
        file.write(bytes);
        framesDone += n;
    }

    /** Closes the file; a written file gets the sizes of the frames actually written. */
    public void close() throws IOException {
        if (writing) {
            // numFrames takes the count actually written, so the header matches even when more or
            // fewer frames than planned went out.
            numFrames = framesDone;
            writeHeader(framesDone);
        }
        file.close();
    }

    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            // Reads n bytes least significant first: {0x44, 0xAC, 0x00, 0x00} gives 0xAC44, which
            // is 44100.
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    private static void put(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++) {
            // Writes the n low bytes of v, least significant first, and drops the higher bytes. A
            // negative sample therefore keeps its two's complement bytes: -32768 becomes 0x00,
            // 0x80.
            b[off + i] = (byte) (v >> (8 * i));
        }
    }
}
