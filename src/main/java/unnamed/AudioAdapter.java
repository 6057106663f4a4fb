/*
 * Each row binds the file's name, its duration and a play button whose activated state marks the
 * playing row. togglePlay keeps one MediaPlayer in the shared audioState and the loaded row in
 * playingPosition: tapping that row pauses or resumes it, and tapping any other row replaces the
 * player.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;

/** Audio list rows: name, duration, and a play button that previews the file. */
public class AudioAdapter extends MediaGridAdapter {
    public AudioAdapter(Activity activity, RequestManager imageManager, RequestOptions options) {
        super(activity, imageManager, options);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mp_item_audio;
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, MediaItem item, int position) {
        File file = new File(item.path);
        ((TextView) holder.itemView.findViewById(R.id.mp_title)).setText(file.getName());
        ((TextView) holder.itemView.findViewById(R.id.mp_info)).setText(DateUtils.formatElapsedTime(item.time / 1000));
        ImageView play = holder.itemView.findViewById(R.id.mp_play);
        imageManager.load(file).apply(options).into(play);
        // Only the loaded row in state 1 (playing) looks activated; a paused or finished row does
        // not.
        play.setActivated(position == playingPosition && audioState.state == 1);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, so rows that moved since binding
                // still start the right file.
                togglePlay(holder.getAdapterPosition());
            }
        });
    }

    /** Plays the row's file, or pauses/resumes it when it is the one already loaded. */
    public void togglePlay(int position) {
        MediaItem item = getItem(position);
        if (item == null) {
            return;
        }
        try {
            // On the loaded row, state 1 pauses to 2; state 2 or 0 calls start again, and a
            // finished track plays again from its beginning.
            if (position == playingPosition && audioState.player != null) {
                if (audioState.state == 1) {
                    audioState.player.pause();
                    setPlayState(position, 2);
                } else {
                    audioState.player.start();
                    setPlayState(position, 1);
                }
                return;
            }
            // The old row is saved before the release so that it can be rebound and lose its
            // active look.
            int previous = playingPosition;
            release();
            if (previous > -1) {
                notifyItemChanged(previous);
            }
            MediaPlayer player = new MediaPlayer();
            audioState.player = player;
            playingPosition = position;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // This reads playingPosition when playback ends, not the position that was
                    // tapped.
                    setPlayState(playingPosition, 0);
                }
            });
            player.setDataSource(item.path);
            player.prepare();
            player.start();
            setPlayState(position, 1);
        } catch (Throwable throwable) {
            release();
            notifyItemChanged(position);
        }
    }
}
