/*
 * Holds the fish activity and DialogHandler passed at construction in two final fields.
 */
package com.miterix.fish;

final class PurchaseListener {

    final fish activity;
    final DialogHandler handler;

    PurchaseListener(fish activity, DialogHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }
}
