/*
 * Shows a video as a horizontal strip of square frames that fills the view's width. Each time the
 * width changes, onSizeChanged clears the strip and starts a ThumbnailTask on the thread pool. If
 * a cached strip for the same video and view size is found on disk, the task hands that single
 * image back. Otherwise it grabs frames one by one, hands each back as it is made, and then saves
 * them all as one JPEG for next time. Every bitmap handed back is added to thumbBitmaps on the UI
 * thread, and the view is redrawn.
 */
package com.obtedor.screenrecorder.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.EventBusHelper;
import unnamed.FormatUtil;
import unnamed.StorageDirs;

public class MediaThumbView extends View {
    public String videoPath;
    /**
     * Filled only through the task listener on the UI thread; onDraw lays these bitmaps out left
     * to right.
     */
    public final ArrayList<Bitmap> thumbBitmaps = new ArrayList<>();

    public MediaThumbView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MediaThumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaThumbView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bitmap's left edge is the sum of the widths before it, so square frames of side h
        // sit at 0, h, 2h, and a cached strip sits at 0.
        if (thumbBitmaps.size() > 0) {
            int thumbLeft = 0;
            for (int i = 0; i < thumbBitmaps.size(); i++) {
                Bitmap thumb = thumbBitmaps.get(i);
                if (null != thumb) {
                    // Thumb drawable
                    canvas.drawBitmap(thumb, thumbLeft, 0, null);
                    // Next thumb starts after this one
                    thumbLeft += thumb.getWidth();
                }
            }
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Generate Thumbnails
        if (width != oldWidth) {
            // setVideoPath must be called before the first size change, or the task is started
            // with whatever path is set then.
            String path = videoPath;
            String thumbDirName = StorageDirs.dirNames[3];
            File baseDir = StorageDirs.getBaseDir(getContext());
            File thumbDir = new File(baseDir, thumbDirName);
            // Fall back to the base directory when the thumbnail folder can't be created
            File outputDir = !thumbDir.exists() && !thumbDir.mkdir() ? baseDir : thumbDir;
            // The frames of the old width make way for those of the new one.
            thumbBitmaps.clear();
            // The listener only keeps non-null bitmaps; onProgressUpdate has already dropped null
            // and recycled ones.
            ThumbnailTask task = new ThumbnailTask(path, outputDir, width, height, new ThumbnailTask.ThumbListener() {
                @Override
                public void onThumbProgress(Bitmap bitmap) {
                    if (null != bitmap) {
                        thumbBitmaps.add(bitmap);
                        // Invalidate
                        invalidate();
                    }
                }
            });
            try {
                // Uses the shared thread pool so decoding does not wait behind other AsyncTasks on
                // the default serial executor; a refused start is only logged.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    // TASK
    public static final class ThumbnailTask extends AsyncTask<Void, Bitmap, Void> {
        public String videoPath;
        public File outputDir;
        public int thumbWidth;
        public int thumbHeight;
        public ThumbListener listener;

        public ThumbnailTask(String videoPath, File outputDir, int width, int height, ThumbListener listener) {
            this.videoPath = videoPath;
            this.outputDir = outputDir;
            this.thumbWidth = width;
            this.thumbHeight = height;
            this.listener = listener;
        }

        @Override
        public final Void doInBackground(Void... params) {
            // One retriever serves the metadata reads and every frame grab, and it is released on
            // both the normal and the error path.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration metadata is in milliseconds; the factor of 1000 turns it into the
                // microseconds that getFrameAtTime expects.
                long duration = EventBusHelper.parseInt(0, durationString) * 1000L;
                String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                /* Check File Exist */
                String fileName = FormatUtil.hash(new StringBuilder(videoPath)
                        .append(date)
                        .append(videoWidth)
                        .append("x")
                        .append(videoHeight)
                        .append(thumbWidth)
                        .append("x")
                        .append(thumbHeight)
                        .append(duration)
                        .toString())
                        + ".jpg";
                // The cache key mixes the path, the recording date, the video size, the strip size
                // and the duration, so a change to any of them gives a new file name.
                File file = new File(outputDir, fileName);
                if (file.exists()) {
                    try {
                        // A cached strip is handed back as one bitmap that spans the whole width,
                        // not as separate frames.
                        publishProgress(BitmapFactory.decodeFile(file.getPath()));
                    } catch (Throwable e) {
                    }
                } else if (duration > 0) {
                    /* Extract Frames */
                    // Generate thumbnails
                    final ArrayList<Bitmap> thumbBitmaps = new ArrayList<>();
                    // Count
                    int thumbCount = (int) Math.ceil((float) thumbWidth / thumbHeight);
                    // Time Step
                    long timeStep = duration / thumbCount;
                    // The frame count rounds up so the strip is never narrower than the view. For
                    // example, a 1000 by 150 view needs ceil(6.67) = 7 frames, 1050 px in all. For
                    // a 60 s video the step is then 60,000,000 / 7 µs.
                    for (int i = 0; i < thumbCount; i++) {
                        long timeInterval = i * timeStep;
                        try {
                            // OPTION_CLOSEST_SYNC takes the nearest key frame, which is faster to
                            // decode than an exact frame. A null result throws on the next line
                            // and only skips this frame.
                            Bitmap frame = retriever.getFrameAtTime(timeInterval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            // Crop frame to a centered square
                            int side = Math.min(frame.getWidth(), frame.getHeight());
                            // Cropping to the shorter side keeps the centre of the frame. The
                            // scale to thumbHeight squares then makes each frame exactly as tall
                            // as the view.
                            frame = ThumbnailUtils.extractThumbnail(frame, side, side);
                            // Scale frame
                            frame = Bitmap.createScaledBitmap(frame, thumbHeight, thumbHeight, false);
                            // Progress change
                            publishProgress(frame);
                            // Each frame is published before it is stored, so the view fills in
                            // while later frames are still being decoded.
                            thumbBitmaps.add(frame);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    /* Draw thumbnails to full bitmap */
                    String fullBitmapPath = file.getPath();
                    Bitmap fullBitmap;
                    final int width = thumbWidth;
                    final int height = thumbHeight;
                    /* Create full bitmap */
                    if (thumbBitmaps.size() > 0) {
                        try {
                            // The strip is exactly the view's size; with 7 frames of 150 px in a
                            // 1000 px strip, the last frame is cut off at the right edge.
                            fullBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            // Draw on the full bitmap
                            Canvas canvas = new Canvas(fullBitmap);
                            int thumbLeft = 0;
                            for (int i = 0; i < thumbBitmaps.size(); i++) {
                                Bitmap thumb = thumbBitmaps.get(i);
                                if (null != thumb) {
                                    // Thumb on drawable
                                    canvas.drawBitmap(thumb, thumbLeft, 0, null);
                                    // Next thumb starts after this one
                                    thumbLeft += thumb.getWidth();
                                }
                            }
                            // Save full bitmap to file
                            try (FileOutputStream out = new FileOutputStream(fullBitmapPath)) {
                                // The strip is written only when at least one frame was grabbed,
                                // so a failed run leaves no cache file behind.
                                fullBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            }
                        } catch (Throwable ex) {
                        }
                    }
                }
                retriever.release();
            } catch (Throwable e) {
                // Errors are logged and the retriever is still released; the view keeps whatever
                // frames were already published.
                e.printStackTrace();
                try {
                    retriever.release();
                } catch (Throwable ignored) {
                }
            }
            // The task has no result; all of its output goes through publishProgress and the cache
            // file.
            return null;
        }

        @Override
        public final void onProgressUpdate(Bitmap... values) {
            if (null != listener) {
                try {
                    Bitmap bitmap = values[0];
                    // The listener is called on the UI thread and never sees a null or recycled
                    // bitmap; anything it throws is swallowed here.
                    if (null != bitmap && !bitmap.isRecycled()) {
                        listener.onThumbProgress(bitmap);
                    }
                } catch (Throwable e) {
                }
            }
        }

        public interface ThumbListener {
            void onThumbProgress(Bitmap bitmap);
        }
    }

}
