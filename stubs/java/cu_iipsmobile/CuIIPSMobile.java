/* Stand-in for the IIPS mobile update library: installAPK hands an existing APK to the package installer (0 = started). */
package cu_iipsmobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class CuIIPSMobile {
    public int installAPK(String path, Context context) {
        File apk = path == null ? null : new File(path);
        if (apk == null || !apk.isFile()) {
            Log.e("CuIIPSMobile", "installAPK: no file " + path);
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return 0;
    }
}
