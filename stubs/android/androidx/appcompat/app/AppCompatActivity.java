// Stand-in for AndroidX appcompat's androidx.appcompat.app.AppCompatActivity: the app's activity base,
// a FragmentActivity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
