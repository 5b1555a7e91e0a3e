// Stand-in for AndroidX recyclerview's androidx.recyclerview.widget.LinearLayoutManager: what the app
// hands its RecyclerView, asking for a vertical (1), not reversed list, the only layout the stand-in
// RecyclerView has.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
