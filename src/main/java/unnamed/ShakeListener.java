package unnamed;

public interface ShakeListener {
    /** The device was shaken hard. */
    void onShake();
}
