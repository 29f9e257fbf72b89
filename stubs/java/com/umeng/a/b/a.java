// Stand-in for the analytics SDK's agent (outside service, not rebuilt): it prints each event.
package com.umeng.a.b;

import android.content.Context;

public class a {
    public static void a(Context context) {
        System.out.println("analytics: pause");
    }

    public static void b(Context context) {
        System.out.println("analytics: resume");
    }

    public static void c(Context context) {
        System.out.println("analytics: exit");
    }

    public static void d(Context context) {
        System.out.println("analytics: start");
    }

    public static void a(Context context, String eventId, String label) {
        System.out.println("analytics: event " + eventId + " " + label);
    }

    public static void a(int price, int amount) {
        System.out.println("analytics: purchase " + price + " " + amount);
    }
}
