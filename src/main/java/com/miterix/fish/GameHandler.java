/*
 * Routes fish's handler messages: an add-coin message starts a purchase for the product number in
 * arg1, while exit and more-game messages both open the exit confirmation.
 */
package com.miterix.fish;

import android.os.Handler;
import android.os.Message;

final class GameHandler extends Handler {

    final fish activity;

    GameHandler(fish activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {

        switch (msg.what) {
        case fish.HANDLER_MSG_ADDCOIN:
            activity.payIAP(msg.arg1);
            break;
        case fish.HANDLER_MSG_EXIT:
            activity.showExitAlert();
            break;
        case fish.HANDLER_MSG_MOREGAME:
            activity.showExitAlert();
            break;
        }
    }
}
