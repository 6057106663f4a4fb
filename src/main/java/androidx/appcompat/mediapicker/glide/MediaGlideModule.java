/*
 * Glide module that adds one loader factory to Glide's registry.
 */
package androidx.appcompat.mediapicker.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.InputStream;

import unnamed.ComponentRegistry;
import unnamed.GlideModuleBase;
import unnamed.MediaThumbnailLoaderFactory;
import unnamed.MediaThumbnailModel;

/** The Media Glide module. */
public class MediaGlideModule extends GlideModuleBase {

    @Override
    public final void registerComponents(Context context,
                                         Glide glide, ComponentRegistry registry) {
        // With this registration, Glide can load a MediaThumbnailModel by turning it into an
        // InputStream through the factory, which holds the given context.
        registry.append(MediaThumbnailModel.class, InputStream.class, new MediaThumbnailLoaderFactory(context));
    }

    @Override
    public final void clearCache() {
        throw null;
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        throw null;
    }
}
