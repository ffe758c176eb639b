/*
 * Shows the floating-buttons tip as a help dialog and, when it is dismissed, finishes the activity
 * held in DialogFloatingButtonsTipActivity.FBTip if that field is set.
 */
package com.alnevio.screensyncdonation;

import android.content.DialogInterface;

/**
 * Explains the floating buttons; closing it finishes DialogFloatingButtonsTipActivity.
 */
public class DialogFloatingButtonsTip extends HelpDialog {

    @Override
    int message() {
        return R.string.floatingbuttonstip;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (DialogFloatingButtonsTipActivity.FBTip != null) {
            DialogFloatingButtonsTipActivity.FBTip.finish();
        }
    }
}
