// Stand-in for PRDownloader's Error (the library is not on Maven Central).
package com.downloader;

/**
 * Why a download failed: an HTTP error status, or a failed connection or write.
 */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
