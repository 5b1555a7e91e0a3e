// Stand-in for kotlinx-coroutines' internal job state symbol COMPLETING_WAITING_CHILDREN, under
// the name VaultUtils.kt uses.
package jobs;

public final class JobStateMarkers {
    public static final Object UNDECIDED = new Object();

    private JobStateMarkers() {
    }
}
