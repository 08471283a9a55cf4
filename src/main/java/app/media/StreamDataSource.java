/*
 * Adapts a seekable stream to MediaDataSource random-access reads. position tracks where the
 * stream sits after the last read, so sequential reads skip the seek. Any read failure sets
 * position to -1. The next call then skips the bounds check and seeks directly.
 */
package app.media;

import android.media.MediaDataSource;

import java.io.IOException;

public final class StreamDataSource extends MediaDataSource {
    public long position;
    public final MediaInfoReader.SeekableStream stream;

    public StreamDataSource(MediaInfoReader.SeekableStream stream) {
        super();
        this.stream = stream;
    }

    @Override
    public final void close() throws IOException {}

    // The total size is not known in advance.
    @Override
    public final long getSize() throws IOException {
        return -1L;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Zero-length reads succeed without touching the stream.
        if (size == 0) return 0;
        if (position < 0L) return -1;
        try {
            long current = this.position;
            if (current != position) {
                // Reject seeks past the end of the remaining data.
                if (current >= 0L && position >= current + stream.input.available()) return -1;
                stream.seek(position);
                this.position = position;
            }
            // The read is clamped to what available() reports. For example, a size of 4096 with
            // 100 bytes available reads at most 100 bytes.
            if (size > stream.input.available()) size = stream.input.available();
            int read = stream.read(buffer, offset, size);
            if (read < 0) {
                this.position = -1L;
                return -1;
            }
            this.position += (long) read;
            return read;
        } catch (IOException e) {
            this.position = -1L;
            return -1;
        }
    }
}
