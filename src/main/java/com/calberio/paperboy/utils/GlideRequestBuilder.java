/*
 * Subclasses Glide's RequestBuilder so that chained calls keep returning this type and
 * applyCacheOptions can be called mid-chain. Each override delegates to the superclass and casts
 * the result back. The casts rely on the superclass returning the same builder from apply,
 * transition, listener and load, and on clone keeping the runtime class. Download-only requests
 * are built as this type too, so the chain stays typed after a download call.
 */
package com.calberio.paperboy.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    GlideRequestBuilder(@NonNull Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected GlideRequestBuilder<File> getDownloadOnlyRequest() {
        // Copies this builder's settings into a File-typed builder and applies Glide's
        // download-only options to it.
        return (GlideRequestBuilder<File>) new GlideRequestBuilder<>(File.class, this)
                .apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Installs GlideRequestOptions with fit-center on this builder. Options that are already of
     * that type get withFitCenter directly, and any others are first wrapped through withApply.
     * The result replaces requestOptions, and this is returned for chaining.
     */
    public GlideRequestBuilder<TranscodeType> applyCacheOptions() {
        if(getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions)getMutableOptions()).withFitCenter();
        else
            requestOptions = new GlideRequestOptions().withApply(requestOptions).withFitCenter();
        return this;
    }

    // Overridden methods...
    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
