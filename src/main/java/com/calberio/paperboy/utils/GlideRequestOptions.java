/*
 * Casts the results of apply and fitCenter, so chained option calls keep the GlideRequestOptions
 * type.
 */
package com.calberio.paperboy.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose calls keep this type, for GlideRequestManager and GlideRequestBuilder.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    public GlideRequestOptions withApply(RequestOptions other) {
        return (GlideRequestOptions) super.apply(other);
    }

    public GlideRequestOptions withFitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }
}
