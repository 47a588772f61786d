/*
 * Posted to the fragment's UI handler by DataLoadThread once data is ready; it restores state from
 * the thread's bundle, then resumes the chart.
 */
package app.chart.fullscreen;

class RestoreRunnable implements Runnable {
    final DataLoadThread thread;

    RestoreRunnable(DataLoadThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.fragment.restoreState(thread.bundle);
        thread.fragment.resumeChart();
    }
}
