/*
 * Registers the app's Glide module so the generated GlideApp API exists, and turns off Glide's
 * reading of modules from the manifest.
 */
package com.zalmelix.ions_for_parents;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}
