/*
 * Feeds the payment channel grid from a list of maps keyed "img" and "title". It builds one cell
 * view per position, using PaymentUtils for the bitmap and for the layout and id resources.
 */
package com.mellario.free.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public final class ChannelGridAdapter extends BaseAdapter {
    private Activity activity = null;
    /**
     * Taken from the list size at construction, so later changes to the list's length never change
     * getCount.
     */
    private int count = 0;
    private List<Map<String, Object>> items = null;

    public ChannelGridAdapter(Activity activity, List<Map<String, Object>> data) {
        this.activity = activity;
        this.items = data;
        this.count = data.size();
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * Returns the boxed position itself, not the map stored at that position.
     */
    public final Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public final long getItemId(int id) {
        return id;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        Map<String, Object> item = this.items.get(position);
        // The bitmap is looked up first as the img value plus ".jpg" with flag false, then as the
        // bare img value with flag true.
        Bitmap bitmap = PaymentUtils.loadBitmap(this.activity, item.get("img") + ".jpg", false);
        if (bitmap == null) {
            bitmap = PaymentUtils.loadBitmap(this.activity, (String) item.get("img"), true);
        }
        // A new layout is inflated on every call; the recycled view argument is not used.
        PaymentUtils loader = new PaymentUtils(this.activity);
        String resourceName = "R.layout.main_sm_gridview_item";
        // An sdkVersion of 3001 or above picks the ql_ layout. Both layouts must hold the image,
        // progress and title ids looked up below.
        if (PayConfig.sdkVersion >= 3001) {
            resourceName = "R.layout.ql_main_sm_gridview_item";
        }
        View mainLayout = loader.inflateLayout(resourceName);
        ImageView image = (ImageView) mainLayout.findViewById(loader.getResourceId("R.id.image"));
        ProgressBar progress = (ProgressBar) mainLayout.findViewById(loader.getResourceId("R.id.progress"));
        // Without a bitmap, the progress bar takes the image's place.
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }
        ((TextView) mainLayout.findViewById(loader.getResourceId("R.id.title"))).setText((String) item.get("title"));
        return mainLayout;
    }
}
