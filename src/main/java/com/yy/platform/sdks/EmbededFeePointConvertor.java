/*
 * Copies a plugin fee point, an object from another class loader, into a host FeePoint by calling
 * its getters reflectively. ConfirmListenerProxy and ListFeePointListenerProxy both use it.
 */
package com.yy.platform.sdks;

import com.yy.pay.sdk.domain.ConfirmType;
import com.yy.pay.sdk.domain.FeePoint;
import com.yy.pay.sdk.domain.FeePointType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EmbededFeePointConvertor {


    /**
     * Reflection failures for feeNo, cycle, price, message, count and the fee point type getter
     * propagate to the caller. Only the confirm type read is fully guarded.
     */
    public static FeePoint toFeePoint(final Object embededFeePoint) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        final FeePoint feePoint = new FeePoint();

        final Class c = embededFeePoint.getClass();


        final Method getFeeNo = c.getMethod("getFeeNo");
        feePoint.setFeeNo((String) getFeeNo.invoke(embededFeePoint));

        // feePointType
        try {
            final Method getFeePointType = c.getMethod("getFeePointType");
            // Enums cannot be cast across loaders, so the value is matched by constant name:
            // plugin constant X becomes FeePointType.X. If the host enum lacks that name, valueOf
            // throws IllegalArgumentException and ON_DEMAND is used.
            final Enum embededType = (Enum) getFeePointType.invoke(embededFeePoint);
            feePoint.setFeePointType(Enum.valueOf(FeePointType.class, embededType.name()));
        } catch (final IllegalArgumentException e) {
            feePoint.setFeePointType(FeePointType.ON_DEMAND);
        }

        final Method getCycle = c.getMethod("getCycle");
        feePoint.setCycle((Long) getCycle.invoke(embededFeePoint));

        final Method getPrice = c.getMethod("getPrice");
        feePoint.setPrice((Long) getPrice.invoke(embededFeePoint));

        // confirmType
        try {
            final Method getConfirmType = c.getMethod("getConfirmType");
            final Enum embededType = (Enum) getConfirmType.invoke(embededFeePoint);
            // Any failure here, including a missing getter or an unknown name, yields NO_CONFORM.
            feePoint.setConfirmType(Enum.valueOf(ConfirmType.class, embededType.name()));
        } catch (final Exception e) {
            feePoint.setConfirmType(ConfirmType.NO_CONFORM);
        }

        final Method getMessage = c.getMethod("getMessage");
        feePoint.setMessage((String) getMessage.invoke(embededFeePoint));

        final Method getCount = c.getMethod("getCount");
        feePoint.setCount((Integer) getCount.invoke(embededFeePoint));

        return feePoint;
    }
}
