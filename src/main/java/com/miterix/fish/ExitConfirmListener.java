/*
 * Dialog click listener that calls exitGame on the fish activity it was built with, whatever
 * button index arrives.
 */
package com.miterix.fish;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

    final fish activity;

    ExitConfirmListener(fish activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.exitGame();
    }
}
