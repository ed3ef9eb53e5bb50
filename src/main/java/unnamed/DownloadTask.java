/*
 * Describes a download: its URL, a fallback URL, an extra string and an optional context. The
 * private constructor leaves DownloadTaskBuilder as the only way to create one. Each builder owns
 * a single task that its setters fill in place, and build returns that same object, so setter
 * calls made after build still change the task already returned.
 */
package unnamed;

import android.content.Context;

/**
 * 一个下载任务；未设置 context 时使用库的 application context。
 */
public class DownloadTask {
    private String downloadUrl;
    private String fallbackUrl;
    private String extra;
    private Context context;

    private DownloadTask() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context != null ? context : CommonUtils.getContext();
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public static class DownloadTaskBuilder {
        private final DownloadTask task = new DownloadTask();

        public DownloadTaskBuilder setDownloadUrl(String downloadUrl) {
            task.downloadUrl = downloadUrl;
            return this;
        }

        public DownloadTaskBuilder setFallbackUrl(String fallbackUrl) {
            task.fallbackUrl = fallbackUrl;
            return this;
        }

        public DownloadTaskBuilder setExtra(String extra) {
            task.extra = extra;
            return this;
        }

        public DownloadTask build() {
            return task;
        }
    }
}
