// Stand-in for AbstractFuture's internal Waiter node, under the name VaultUtils.kt's unused
// atomic-helper members take.
package future;

public final class WaiterNode {
}
