/*
 * A Robolectric test that boots the app from its launcher entry and grants each permission prompt
 * it raises. It lets start-up run on both the looper clock and real threads, then prints the
 * resulting screen, dialog, toast, next activity and the recorded stats actions. StubBackend stays
 * up for the whole test and is stopped in finally.
 */
package com.ml.yx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.StubBackend;

/**
 * The app's start under Robolectric, its host here: brings up the stand-in backend, launches the
 * manifest's launcher activity as Android would, answers its permission prompts as a user who
 * grants them, runs its start-up past the 2 s delay and prints what the screen then shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubBackend backend = StubBackend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            // Takes the first launcher match; an app with no launcher activity fails here with an
            // index error.
            String name = found.get(0).activityInfo.name;
            System.out.println("launching " + name);
            // setup drives create, start, post-create, resume and visible, as a real launch would.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                    launcher.setClassName(app, name)).setup().get();
            // Drains every activity the launch started; only permission requests are answered, and
            // the others are dropped.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    continue;
                }
                String[] asked = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println("prompt: " + String.join(", ", asked) + " -> granted");
                shadowOf(app).grantPermissions(asked);
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]);
                // Routes the answer the way the framework returns a permission result, so the
                // activity's onRequestPermissionsResult runs with the last request's code.
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                        shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
            }
            // The 40 rounds advance the looper clock by 4000 ms while sleeping 2000 ms of real
            // time. That lets both delayed messages and pool threads such as WebDataLoader's
            // finish.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("screen of " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            // Only the most recently created dialog is checked, and only if it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Sees only activities started during the idle rounds, since the loop above consumed
            // the earlier ones.
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("started: " + (started == null ? "none" : started.getComponent().getClassName()));
            System.out.println("stats server got: " + backend.actions);
        } finally {
            backend.stop();
        }
    }

    private static void print(View view, String indent) {
        // Returning here also skips the hidden view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Prints only views with an id, text or image; bare containers are walked through but not
        // listed.
        if (!id.isEmpty() || view instanceof TextView || view instanceof ImageView) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
