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
        case 1:
            activity.payIAP(msg.arg1);
            break;
        case 2:
            activity.showExitAlert();
            break;
        case 3:
            activity.showExitAlert();
            break;
        }
    }
}
