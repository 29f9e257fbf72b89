/*
 * Wraps an activity-helper object created in the plugin by EmbededSDK.newActivity and forwards
 * host lifecycle and key callbacks to it by reflection. Each method looks up the same-named public
 * method with exact parameter types on every call and invokes it. Any failure is logged and
 * swallowed, so a missing or throwing plugin method never reaches the host activity. Methods with
 * a result fall back to a fixed default.
 */
package com.yy.platform.sdks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;

public class EmbededActivity {

    private final Object target;
    /**
     * Cached target class used for every lookup. getMethod finds only public methods, including
     * inherited ones.
     */
    private final Class targetClass;

    /**
     * Package-private, so instances are built only inside this package, as EmbededSDK.newActivity
     * does.
     */
    EmbededActivity(final Object target) {
        this.target = target;
        this.targetClass = target.getClass();
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        try {
            final Method m = targetClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
            m.invoke(target, requestCode, resultCode, data);
        } catch (final Exception e) {
            Log.e("YY", "onActivityResult Error", e);
        }
    }

    public void onAttachedToWindow() {

        try {
            final Method m = targetClass.getMethod("onAttachedToWindow");
            m.invoke(target);
        } catch (final Exception e) {
            Log.e("YY", "onAttachedToWindow Error", e);
        }
    }

    public boolean onBackPressed() {

        // Defaults to true, so the event counts as handled if the plugin lacks onBackPressed or it
        // fails. A null return also ends here, because unboxing it throws inside the try.
        boolean result = true;
        try {
            final Method m = targetClass.getMethod("onBackPressed");
            result = (Boolean) m.invoke(target);
        } catch (final Exception e) {
            Log.e("YY", "onBackPressed Error", e);
        }

        return result;
    }

    public void onCreate(final Activity activity, final Bundle bundle) {

        try {
            final Method m = targetClass.getMethod("onCreate", Activity.class, Bundle.class);
            m.invoke(target, activity, bundle);
        } catch (final Exception e) {
            Log.e("YY", "onCreate Error", e);
        }
    }

    public Dialog onCreateDialog(final int id) {

        // Null on any failure, which gives no dialog for this id.
        Dialog result = null;
        try {
            final Method m = targetClass.getMethod("onCreateDialog", int.class);
            result = (Dialog) m.invoke(target, id);
        } catch (final Exception e) {
            Log.e("YY", "onCreateDialog Error", e);
        }

        return result;
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Defaults to false, so a failed lookup leaves the key event unhandled. onKeyUp uses the
        // same default.
        boolean result = false;
        try {
            final Method m = targetClass.getMethod("onKeyDown", int.class, KeyEvent.class);
            result = (Boolean) m.invoke(target, keyCode, event);
        } catch (final Exception e) {
            Log.e("YY", "onKeyDown Error", e);
        }

        return result;
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        boolean result = false;
        try {
            final Method m = targetClass.getMethod("onKeyUp", int.class, KeyEvent.class);
            result = (Boolean) m.invoke(target, keyCode, event);
        } catch (final Exception e) {
            Log.e("YY", "onKeyUp Error", e);
        }

        return result;
    }

    public void onPause() {
        try {
            final Method m = targetClass.getMethod("onPause");
            m.invoke(target);
        } catch (final Exception e) {
            Log.e("YY", "onPause Error", e);
        }
    }

    public void onResume() {
        try {
            final Method m = targetClass.getMethod("onResume");
            m.invoke(target);
        } catch (final Exception e) {
            Log.e("YY", "onResume Error", e);
        }
    }
}
