/*
 * Adds a Glide loader that turns an AudioFileModel into an InputStream of cover art, and forwards
 * the module callbacks to an optional static delegate. Glide calls registerComponents, which
 * appends CoverArtLoaderFactory. Each factory build returns a CoverArtLoader. The loader accepts
 * only paths ending in "mp3" and pairs each model with a new CoverArtFetcher. The fetcher first
 * tries the picture embedded in the audio file, then falls back to a few known image files in the
 * same folder. The stream it hands to Glide stays open until cleanup closes it.
 */
package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class MediaGlideModule extends AppGlideModule {

    /**
     * While this is null, Glide gets its default options and manifest setting plus the cover-art
     * loader, and nothing else.
     */
    private static GlideModuleDelegate delegate;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // The superclass runs first, so anything the delegate sets on the builder is applied on
        // top of the defaults.
        if (delegate != null) delegate.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // When a delegate is present it alone decides whether manifest modules are parsed.
        return delegate != null ? delegate.isManifestParsingEnabled() : super.isManifestParsingEnabled();
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // append places this loader after any loaders already registered for the same model and
        // data types, and before anything the delegate appends below.
        registry.append(AudioFileModel.class, InputStream.class, new CoverArtLoaderFactory());
        if (delegate != null) {
            delegate.registerComponents(context, glide, registry);
        }
    }

    class CoverArtLoaderFactory implements ModelLoaderFactory<AudioFileModel, InputStream> {

        @Override
        public ModelLoader<AudioFileModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new CoverArtLoader();
        }

        @Override
        public void teardown() {
            //nothing to do here
        }

    }

    class CoverArtLoader implements ModelLoader<AudioFileModel, InputStream> {

        /**
         * endsWith is case-sensitive, so "track.mp3" is handled and "track.MP3" is not.
         */
        private List<String> supportedExtensions = Collections.singletonList("mp3");

        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(AudioFileModel audioFileModel, int width, int height, Options options) {
            // The model itself is the cache key, and width, height and options are ignored, so the
            // full picture is always fetched.
            return new ModelLoader.LoadData<>(audioFileModel, new CoverArtFetcher(audioFileModel));
        }

        @Override
        public boolean handles(AudioFileModel audioFileModel) {
            // When this returns false Glide does not use this loader for the model.
            return matchesExtension(audioFileModel.getPath());
        }

        private boolean matchesExtension(String filePath) {
            // A null or empty path returns false without checking any extension.
            if (!TextUtils.isEmpty(filePath)) {
                for (String extension : supportedExtensions) {
                    if (filePath.endsWith(extension)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    class CoverArtFetcher implements DataFetcher<InputStream> {

        /**
         * The order matters, because the first existing file wins.
         */
        private final String[] coverFileNames = new String[]{"cover.jpg", "album.jpg", "folder.jpg", "Cover.jpg", "Album.jpg", "AlbumArtSmall.jpg", "Folder.jpg"};

        private AudioFileModel model;

        /**
         * The stream is kept so that cleanup can close whichever stream was passed to the
         * callback.
         */
        private InputStream stream;

        CoverArtFetcher(AudioFileModel model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
            // A new retriever is made for each load and released in the finally block, whether the
            // load succeeds, fails or throws.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(model.getPath());
                // An embedded picture takes priority over a cover image in the folder.
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    stream = new ByteArrayInputStream(picture);
                    callback.onDataReady(stream);
                } else {
                    stream = findCoverFile(model.getPath());
                    if (stream != null) {
                        callback.onDataReady(stream);
                    } else {
                        // The callback fails only when there is neither an embedded picture nor
                        // any of the listed files.
                        callback.onLoadFailed(new FileNotFoundException("not cover art for audio"));
                    }
                }
            } catch (Throwable e) {
                // Any error, such as an unreadable path, is reported as a plain Exception carrying
                // only the original message.
                callback.onLoadFailed(new Exception(e.getMessage()));
            } finally {
                try {
                    retriever.release();
                } catch (Throwable ignore) {
                }
            }
        }

        @Override
        public void cancel() {
            //Nothing to do here
        }

        @Override
        public void cleanup() {
            try {
                // Closes the stream from whichever branch produced it; errors on close are
                // ignored.
                if (stream != null) stream.close();
            } catch (Throwable ignore) {
            }
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // Marks the data as coming from the device.
            return DataSource.LOCAL;
        }

        // Looks for a known cover image next to the audio file
        private InputStream findCoverFile(String audioFile) throws FileNotFoundException {
            File audio = new File(audioFile);
            // If the path has no parent, directory is null and each cover name is resolved as a
            // relative path.
            File directory = audio.getParentFile();
            for (String fileName : coverFileNames) {
                File cover = new File(directory, fileName);
                // For example, a folder holding both "folder.jpg" and "cover.jpg" yields
                // "cover.jpg", because it comes earlier in the list.
                if (cover.exists()) {
                    return new FileInputStream(cover);
                }
            }
            return null;
        }

    }
}
