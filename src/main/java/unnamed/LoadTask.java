/*
 * A Runnable posted to a loader's handler. Each run calls the loader's loadNext with 0.
 */
package unnamed;

/** Runs one loader's load. */
public final class LoadTask implements Runnable {
    public final AdLoader loader;

    public LoadTask(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.loadNext(0);
    }
}
