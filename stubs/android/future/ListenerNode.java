// Stand-in for AbstractFuture's internal Listener node, under the name VaultUtils.kt's unused
// atomic-helper members take.
package future;

public final class ListenerNode {
}
