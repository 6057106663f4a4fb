package unnamed;

/**
 * EventBus event telling the switch screens that a tool was turned on or off: type 1 camera,
 * 2 floating screenshot, 3 floating recorder, 4 audio.
 */
public final class SwitchEvent {
    public final int type;
    public final boolean checked;

    public SwitchEvent(int type, boolean checked) {
        this.type = type;
        this.checked = checked;
    }
}
