/*
 * Adds no behaviour of its own; it only hands the activity to ExitDismissListener.
 */
package com.miterix.fish;

final class ExitCancelListener extends ExitDismissListener {

    ExitCancelListener(fish activity) {
        super(activity);
    }
}
