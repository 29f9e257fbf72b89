/*
 * Click listener that only dismisses its dialog; onClick never uses the stored activity.
 */
package com.miterix.fish;

import android.content.DialogInterface;

class ExitDismissListener implements DialogInterface.OnClickListener {

    final fish activity;

    ExitDismissListener(fish activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
