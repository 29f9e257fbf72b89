/*
 * LayoutInflater built on the given context that delegates cloneInContext to the wrapped inflater,
 * so clones come from that base inflater.
 */
package com.mellario.free.pay;

import android.content.Context;
import android.view.LayoutInflater;

final class WrappedLayoutInflater extends LayoutInflater {
    private LayoutInflater baseInflater = null;
    private PayManager host;

    protected WrappedLayoutInflater(PayManager payManager, Context context, LayoutInflater inflater) {
        super(context);
        this.baseInflater = inflater;
    }

    public final LayoutInflater cloneInContext(Context newContext) {
        return this.baseInflater.cloneInContext(newContext);
    }
}
