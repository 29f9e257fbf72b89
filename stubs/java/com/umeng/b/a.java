// Stand-in for the analytics SDK's update check (outside service, not rebuilt): it does nothing.
package com.umeng.b;

import android.content.Context;

public class a {
    public static void a(Context context) {
    }
}
