/*
 * Supplies Glide's generated module hooks: no library modules are excluded, and every request
 * manager Glide creates is built through GlideRequestManager's constructor instead of the default
 * one.
 */
package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.calberio.paperboy.utils.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's part of Glide's generated API (what Glide's annotation processor would write): Glide
 * loads this class by name and makes every request manager a GlideRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference fits the factory's single build method, so each request
        // manager the retriever creates is a GlideRequestManager.
        return GlideRequestManager::new;
    }
}
