// Stand-in for AndroidX recyclerview's androidx.recyclerview.widget.LinearLayoutManager: tells a
// RecyclerView to lay its rows out in one line, vertical (1) or horizontal (0), optionally reversed.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }
}
