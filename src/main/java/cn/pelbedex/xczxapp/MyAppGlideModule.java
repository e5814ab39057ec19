/*
 * Registers the app's Glide module and stops Glide from also reading modules declared in the
 * manifest.
 */
package cn.pelbedex.xczxapp;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
        @Override
        public boolean isManifestParsingEnabled() {
            return false;//是否解析manifest
        }
}
