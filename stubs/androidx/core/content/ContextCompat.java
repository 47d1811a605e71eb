// Stand-in for androidx.core's ContextCompat: only the members this project calls, handed on to
// the platform API; not the real library.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
