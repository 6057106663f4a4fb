package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.bumptech.glide.Registry;
import com.bumptech.glide.i;
import com.bumptech.glide.load.h;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import unnamed.ir;
import unnamed.kv;
import unnamed.kw;
import unnamed.kz;
import unnamed.ob;

public class MediaGlideModule extends ob {

    private static GlideModuleDelegate delegate;

    @Override
    public void a(Context context, com.bumptech.glide.f builder) {
        super.a(context, builder);
        if (delegate != null) delegate.applyOptions(context, builder);
    }

    @Override
    public boolean a() {
        return delegate != null ? delegate.isManifestParsingEnabled() : super.a();
    }

    @Override
    public void a(Context context, com.bumptech.glide.e glide, Registry registry) {
        super.a(context, glide, registry);
        registry.a(AudioFileModel.class, InputStream.class, new CoverArtLoaderFactory());
        if (delegate != null) {
            delegate.registerComponents(context, glide, registry);
        }
    }

    class CoverArtLoaderFactory implements kw<AudioFileModel, InputStream> {

        @Override
        public kv<AudioFileModel, InputStream> a(kz multiFactory) {
            return new CoverArtLoader();
        }

        @Override
        public void a() {
            //nothing to do here
        }

    }

    class CoverArtLoader implements kv<AudioFileModel, InputStream> {

        private List<String> supportedExtensions = Collections.singletonList("mp3");

        @Override
        public kv.a<InputStream> a(AudioFileModel audioFileModel, int width, int height, h options) {
            return new kv.a<>(audioFileModel, new CoverArtFetcher(audioFileModel));
        }

        @Override
        public boolean a(AudioFileModel audioFileModel) {
            return matchesExtension(audioFileModel.getPath());
        }

        private boolean matchesExtension(String filePath) {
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

    class CoverArtFetcher implements ir<InputStream> {

        private final String[] coverFileNames = new String[]{"cover.jpg", "album.jpg", "folder.jpg", "Cover.jpg", "Album.jpg", "AlbumArtSmall.jpg", "Folder.jpg"};

        private AudioFileModel model;

        private InputStream stream;

        CoverArtFetcher(AudioFileModel model) {
            this.model = model;
        }

        @Override
        public void a(i priority, ir.a<? super InputStream> callback) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(model.getPath());
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    stream = new ByteArrayInputStream(picture);
                    callback.a(stream);
                } else {
                    stream = findCoverFile(model.getPath());
                    if (stream != null) {
                        callback.a(stream);
                    } else {
                        callback.a(new FileNotFoundException("not cover art for audio"));
                    }
                }
            } catch (Throwable e) {
                callback.a(new Exception(e.getMessage()));
            } finally {
                try {
                    retriever.release();
                } catch (Throwable ignore) {
                }
            }
        }

        @Override
        public void b() {
            //Nothing to do here
        }

        @Override
        public void a() {
            try {
                if (stream != null) stream.close();
            } catch (Throwable ignore) {
            }
        }

        @Override
        public Class<InputStream> c() {
            return InputStream.class;
        }

        @Override
        public com.bumptech.glide.load.a d() {
            return com.bumptech.glide.load.a.LOCAL;
        }

        // Looks for a known cover image next to the audio file
        private InputStream findCoverFile(String audioFile) throws FileNotFoundException {
            File audio = new File(audioFile);
            File directory = audio.getParentFile();
            for (String fileName : coverFileNames) {
                File cover = new File(directory, fileName);
                if (cover.exists()) {
                    return new FileInputStream(cover);
                }
            }
            return null;
        }

    }
}
