/*
 * Dialog click listener whose only action, for any button index, is to dismiss the dialog that was
 * clicked.
 */
package com.miterix.fish;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

    final DialogHandler handler;

    OkClickListener(DialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
