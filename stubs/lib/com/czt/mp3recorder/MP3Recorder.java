// Stand-in for czt's MP3Recorder (com.czt.mp3recorder:library, not served). The real library
// encodes MP3 natively with LAME; this stand-in records the same source (android.media.AudioRecord,
// mic, 44.1 kHz mono 16-bit) on a thread and writes the PCM wrapped as a WAV file to the file it was
// given, whatever its extension.
// Besides MP3Recorder(File), the app's own variant of the class had a no-arg constructor with a
// setter for the file (setRecordFile), so both are here.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int BYTE_RATE = SAMPLE_RATE * 2;

    private File recordFile;
    private volatile boolean recording;
    private Thread thread;

    public MP3Recorder() {
    }

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void setRecordFile(File recordFile) {
        this.recordFile = recordFile;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        final int bufferSize = Math.max(minBuffer, SAMPLE_RATE / 10 * 2);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                CHANNEL, ENCODING, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("AudioRecord could not be initialised");
        }
        final RandomAccessFile out;
        try {
            out = new RandomAccessFile(recordFile, "rw");
            out.setLength(0);
            out.write(new byte[44]); // header, written when recording stops
        } catch (IOException e) {
            audioRecord.release();
            throw e;
        }
        audioRecord.startRecording();
        recording = true;
        thread = new Thread("MP3Recorder") {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long dataSize = 0;
                long startNanos = System.nanoTime();
                try {
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            dataSize += read;
                        } else if (read < 0) {
                            break;
                        }
                        // A source that does not block (an emulated one) is kept to real time.
                        long ahead = dataSize * 1000 / BYTE_RATE
                                - (System.nanoTime() - startNanos) / 1000000;
                        if (ahead > 0) {
                            Thread.sleep(ahead);
                        }
                    }
                    out.seek(0);
                    out.write(wavHeader(dataSize));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    recording = false;
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        thread.start();
    }

    /** Stops recording; the file is complete when this returns. */
    public void stop() {
        recording = false;
        Thread t = thread;
        thread = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static byte[] wavHeader(long dataSize) {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataSize));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1); // PCM
        putShort(h, 22, 1); // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTE_RATE);
        putShort(h, 32, 2); // block align
        putShort(h, 34, 16); // bits per sample
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
