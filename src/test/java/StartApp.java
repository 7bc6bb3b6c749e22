/*
 * Robolectric test that resolves the package's launch intent, drives that activity from create to
 * visible, runs pending main-looper work and prints the decor view tree, then the latest dialog if
 * it is still showing. print walks the tree depth first with two more spaces per level, using name
 * for ids and abbrev for text.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity through create,
 * start and resume, with android.util.Log on the terminal; then prints the windows on screen.
 * Run: mvn -q -B test -Dtest=StartApp -Dredirect=false -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity; the next lines then throw and the
        // test fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launcher intent: " + launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).create().start().postCreate(null).resume().visible().get();
        // Runs messages posted during the lifecycle, so views or dialogs shown from posted work
        // appear in the printout.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== activity " + activity.getClass().getName() + " resumed, window:");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog window on top:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View v, String indent) {
        // Views without a positive id, such as View.NO_ID, print no id.
        String id = v.getId() > 0 ? " #" + name(v) : "";
        String text = v instanceof TextView ? " \"" + abbrev(((TextView) v).getText()) + "\"" : "";
        String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + vis);
        // Children of gone or invisible groups are skipped, so only the group's own line with its
        // marker appears.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    private static String abbrev(CharSequence s) {
        String t = String.valueOf(s).replace('\n', ' ');
        // Newlines become spaces so each view stays on one line; a 75-character text prints its
        // first 60 characters followed by "...".
        return t.length() > 60 ? t.substring(0, 60) + "..." : t;
    }
}
