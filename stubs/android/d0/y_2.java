// Stand-in for the FragmentManager's own back-press callback, an anonymous class of AndroidX
// fragment under its minified name: a = whether it is enabled, d = its FragmentManager.
package d0;

import androidx.fragment.app.FragmentManager;

public final class y_2 {
    public boolean a;
    public final FragmentManager d;

    public y_2(FragmentManager d) {
        this.d = d;
    }
}
