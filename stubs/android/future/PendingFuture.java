// Stand-in for the AbstractFuture of androidx.concurrent / Guava, under the name VaultUtils.kt's
// unused atomic-helper members take.
package future;

public abstract class PendingFuture {
}
