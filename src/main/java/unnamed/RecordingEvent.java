package unnamed;

/**
 * EventBus tick of the running recording: start of the current segment (wall-clock ms) and the
 * length of the earlier segments (ms). Both zero means the recording has ended.
 */
public final class RecordingEvent {
    public final long startTime;
    public final long elapsedTime;

    public RecordingEvent(long startTime, long elapsedTime) {
        this.startTime = startTime;
        this.elapsedTime = elapsedTime;
    }
}
