/*
 * Lets one thread block in start_waiting until other threads have cleared, via set_boolean, every
 * flag passed to the constructor. A true flag marks a pending task, and an empty or all-false set
 * counts as done from the start.
 */
package vellatra.musicplayer;

class Wait_Helper {

    private boolean allDone;
    private final boolean[] waits;

    Wait_Helper(boolean...waits) {
        // The array is kept as given, not copied, so a caller passing an explicit array shares it
        // with this object.
        this.waits = waits;
        for (boolean b : waits) {
            if (b) {
                allDone = false;
                return;
            }
        }
        allDone = true;
    }

    synchronized void set_boolean(int index) {
        waits[index] = false;
        for (boolean b : waits) {
            if (b) {
                allDone = false;
                return;
            }
        }
        allDone = true;
        // Reached only once no flag is still true; notify wakes a single thread waiting on this
        // object.
        notify();
    }

    synchronized void start_waiting() {
        while (!allDone)
            try {
                // Interruptions are ignored and the loop re-checks allDone, so the call returns
                // only once all flags are false.
                wait();
            } catch (InterruptedException e) {
                //keep waiting until everything is done
            }
    }

}
