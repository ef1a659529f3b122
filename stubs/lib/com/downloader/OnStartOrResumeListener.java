// Stand-in for PRDownloader's listener of that name (the library is not on Maven Central).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
