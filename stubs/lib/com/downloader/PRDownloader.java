// Stand-in for PRDownloader (the library is not on Maven Central): only the members this app
// calls, doing the real work with HttpURLConnection.
package com.downloader;

public class PRDownloader {
    private PRDownloader() {
    }

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
