package unnamed;

import android.media.MediaPlayer;

/** The audio preview player and its state: 0 stopped, 1 playing, 2 paused. */
public class AudioPlayerState {
    public MediaPlayer player;
    public int state;

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setState(int state) {
        this.state = state;
    }
}
