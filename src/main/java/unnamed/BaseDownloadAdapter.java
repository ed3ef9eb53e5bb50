/*
 * Base for download back ends: each subclass starts a DownloadTask and builds and validates
 * DownloadHelper holders. The context comes from CommonUtils at construction, so CommonUtils.init
 * must run first or the context is null.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 下载适配器：把任务交给某个下载实现。
 */
public abstract class BaseDownloadAdapter {
    protected final int downloadSource;
    protected Context context;

    public BaseDownloadAdapter(int downloadSource) {
        this.downloadSource = downloadSource;
        this.context = CommonUtils.getContext();
    }

    public abstract boolean startDownload(@NonNull DownloadTask task);

    @NonNull
    public abstract DownloadHelper.Holder createHolder(DownloadTask task);

    public abstract boolean isHolderValid(DownloadHelper.Holder holder);
}
