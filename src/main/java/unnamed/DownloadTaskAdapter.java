/*
 * Download adapter that attaches its context to each task and queues it with the shared download
 * manager. Every holder is a plain new instance, and every holder counts as valid.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.mcto.sspsdk.core.download.AdDownloadManager;

public class DownloadTaskAdapter extends BaseDownloadAdapter {

    protected DownloadTaskAdapter(int downloadSource) {
        super(downloadSource);
    }

    @Override
    public boolean startDownload(@NonNull DownloadTask task) {
        task.setContext(context);
        AdDownloadManager.getInstance().addTask(task);
        // Returns true whatever addTask does with the task.
        return true;
    }

    @NonNull
    @Override
    public DownloadHelper.Holder createHolder(DownloadTask task) {
        return new DownloadHelper.Holder();
    }

    @Override
    public boolean isHolderValid(DownloadHelper.Holder holder) {
        return true;
    }
}
