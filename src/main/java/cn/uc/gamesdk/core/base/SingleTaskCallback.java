/*
 * Runs onResult once on a new worker thread. While a run is in progress, further calls to start
 * return without doing anything.
 */
package cn.uc.gamesdk.core.base;

/**
 * 在工作线程中执行一次任务，执行期间再次start不会重复执行
 */
public abstract class SingleTaskCallback<T> {

    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    public synchronized void start(final T arg) {
        if (running) {
            return;
        }
        // This is set under the lock and before the thread starts, so a second start in between
        // sees true and returns.
        running = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    onResult(arg);
                } finally {
                    running = false;
                }
            }
        }.start();
    }

    public abstract void onResult(T arg);
}
