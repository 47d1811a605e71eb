// Stand-in for androidx.appcompat's AppCompatActivity: only what this project uses (it is a plain
// FragmentActivity here); not the real library.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
