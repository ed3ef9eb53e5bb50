/*
 * Hands download URLs to the system DownloadManager through one shared instance and remembers each
 * URL it enqueued, so views can ask whether a URL is already downloading. The URL set is
 * synchronized, so isDownloading can be called from any thread.
 */
package com.mcto.sspsdk.core.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.DownloadTask;
import unnamed.LogUtil;

/**
 * 把下载任务交给系统 DownloadManager，并记住已加入的下载地址。
 */
public class AdDownloadManager {
    private static final AdDownloadManager INSTANCE = new AdDownloadManager();

    private final Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());

    private AdDownloadManager() {
    }

    public static AdDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在任务的 context 上把下载地址加入系统下载管理器。
     */
    public void startDownload(DownloadTask task) {
        String url = task.getDownloadUrl();
        try {
            DownloadManager manager = (DownloadManager) task.getContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(new DownloadManager.Request(Uri.parse(url)));
            // Added only after enqueue succeeds, so a request that fails is logged and is never
            // reported as downloading.
            downloadingUrls.add(url);
        } catch (Exception e) {
            LogUtil.error("ssp_download", "startDownload failed: " + url, e);
        }
    }

    public void addTask(DownloadTask task) {
        startDownload(task);
    }

    public boolean isDownloading(String url) {
        return url != null && downloadingUrls.contains(url);
    }
}
