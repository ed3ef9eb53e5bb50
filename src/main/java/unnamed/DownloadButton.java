package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The download button of a banner's end card: the app name and its action.
 */
public class DownloadButton extends TextView {

    public DownloadButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    /**
     * A direct download reads "立即下载", any other ad "查看详情".
     */
    public void setDownloadInfo(boolean isDirect, String appName, String apkName, String adKey,
                                String appIconUrl, String adTag) {
        setText(appName + "\n" + (isDirect ? "立即下载" : "查看详情"));
    }

    public void setListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
