// Stand-in for PRDownloader's Progress (the library is not on Maven Central).
package com.downloader;

/**
 * Bytes written so far and the file's whole length.
 */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
