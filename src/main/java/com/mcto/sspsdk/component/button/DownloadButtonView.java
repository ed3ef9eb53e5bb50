/*
 * Renders a landing-page download button whose label shows whether AdDownloadManager already holds
 * the download URL of the attached ButtonReport. The label is recomputed from getState() at
 * construction, when a report is set, after each click and whenever the window regains focus, so
 * between those moments it can lag behind the real download state. The background is a single
 * GradientDrawable whose corner radius and stroke the setters change in place.
 */
package com.mcto.sspsdk.component.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.mcto.sspsdk.core.download.AdDownloadManager;

import unnamed.ButtonReport;

/**
 * 落地页底部的下载按钮：圆角描边背景，文字随下载状态显示“下载”或“下载中”。
 */
public class DownloadButtonView extends TextView {
    private static final int COLOR = Color.parseColor("#00BE06");

    private final GradientDrawable background = new GradientDrawable();
    /**
     * Stays 0, and no stroke is drawn, until setStrokeWidth is called.
     */
    private int strokeWidth = 0;
    private ButtonReport buttonReport;

    public DownloadButtonView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(COLOR);
        background.setColor(Color.WHITE);
        setBackground(background);
        updateText();
    }

    public void setCornerRadius(int radius) {
        background.setCornerRadius(radius);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        background.setStroke(strokeWidth, COLOR);
    }

    public void setButtonReport(ButtonReport report) {
        this.buttonReport = report;
        updateText();
    }

    /**
     * 兜底 URL（应用包名）
     */
    public String getCurrentUrl() {
        return buttonReport == null ? null : buttonReport.getFallbackUrl();
    }

    /**
     * 1：下载管理器中已有该下载地址；0：未下载
     */
    public int getState() {
        // A null report, or a report whose download URL is still null, counts as not downloading,
        // because isDownloading returns false for a null URL.
        if (buttonReport != null
                && AdDownloadManager.getInstance().isDownloading(buttonReport.getDownloadUrl())) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The click listener may have started the download.
        updateText();
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus comes back when the page's download dialog closes, which may have started one.
        if (hasWindowFocus) {
            updateText();
        }
    }

    private void updateText() {
        // Only state 1 means downloading, so the label switches between just these two strings.
        setText(getState() == 1 ? "下载中" : "下载");
    }
}
