// Stand-in for androidx.fragment's FragmentActivity: only what this project uses (it is a plain
// android.app.Activity here); not the real library.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
