package com.mcto.sspsdk;

import android.view.View;

import unnamed.TouchEvent;

/**
 * A roll of ads played one after another in one view.
 */
public interface IQyRoll {
    void destroy();

    int getAdCount();

    View getRollView();

    int getTotalDuration();

    void handleClick(TouchEvent touchEvent);

    void setRollInteractionListener(IRollAdInteractionListener listener);

    /**
     * Implemented by the caller. Indexes count from 1.
     */
    interface IRollAdInteractionListener {
        void onAdStart(int index);

        void onAdClick(int index, int tapOffset);

        void onAdComplete(int index);

        void onAdError(int index);

        void onAdSkipped();

        void onAllComplete();
    }
}
