// Stand-in for the billing SDK's channel registration (outside billing service, not rebuilt): it prints the channel.
package com.a;

import android.content.Context;

public class b {
    public static void b(Context context, String appId, String channelId) {
        System.out.println("channel: " + channelId);
    }
}
