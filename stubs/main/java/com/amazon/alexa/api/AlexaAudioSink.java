/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Carries the app's microphone audio (16 kHz, 16-bit mono PCM) to the service during a
 * recognition. Closing it, or the stream it opened, ends the audio.
 */
package com.amazon.alexa.api;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlexaAudioSink {
    private static final byte[] END = new byte[0];

    private final BlockingQueue<byte[]> mChunks = new LinkedBlockingQueue<>();
    private final AtomicBoolean mClosed = new AtomicBoolean();

    /** The stream the service reads; each write is handed on as one chunk. */
    public OutputStream openForWriting() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Audio written after the end has no reader any more: it is dropped.
                if (!mClosed.get()) {
                    mChunks.add(Arrays.copyOfRange(b, off, off + len));
                }
            }

            @Override
            public void close() {
                AlexaAudioSink.this.close();
            }
        };
    }

    public void close() {
        if (mClosed.compareAndSet(false, true)) {
            mChunks.add(END);
            AlexaServiceStandIn.sinkClosed(this);
        }
    }

    /** The next chunk the app wrote, waiting for it; null once the sink is closed. */
    byte[] read() throws InterruptedException {
        byte[] chunk = mChunks.take();
        return chunk == END ? null : chunk;
    }
}
