/*
 * Walks the app from its launcher activity to the login screen and, if the login system property
 * holds a mobile number, through SMS login into the screens that follow. The launch intent comes
 * from the package manager, so the first screen is whatever the manifest declares rather than a
 * fixed class. Each screen is opened with AppTestSupport.open, which records it for teardown, and
 * show dumps its texts and a PNG. The next screen is always taken from the intent the previous one
 * started, as recorded by its shadow.
 */
package com.solsaren.honeycar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsaren.honeycar.view.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric hosts the app. It starts the server replacements, opens the
 * manifest's launcher activity, lets the guide or the countdown run, and prints each screen's texts
 * and saves it as target/screens/NAME.png. With -Dlogin=MOBILE it logs that mobile in by SMS code.
 * Run: mvn test -Dtest=AppStart [-Dlogin=13800000000]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Class.forName on the component's class name turns the launch intent into the activity
        // type open needs; asSubclass fails at once if that class is not an Activity.
        Activity loading = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        show(loading, "loading");
        ViewPager guide = (ViewPager) loading.findViewById(R.id.vp_loadingImg);
        // The guide is paged only when its navigation group is visible and it has more than one
        // page; otherwise the loading screen is expected to move on by itself.
        if (loading.findViewById(R.id.radioGroup_vp_navigation).getVisibility() == View.VISIBLE
                && guide.getAdapter().getCount() > 1) {
            // first start: the user pages through the guide and taps its last button
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            // 300 ms of looper time lets the page change settle before the last page's button is
            // tapped.
            idle(300);
            loading.findViewById(R.id.loading_service_toMainActivity).performClick();
        }
        waitFor(() -> loading.isFinishing());
        // Whatever the loading screen started is opened as LoginActivity, whatever component its
        // intent names.
        Activity next = open(LoginActivity.class, shadowOf(loading).getNextStartedActivity());
        show(next, "login");

        String mobile = System.getProperty("login");
        if (mobile != null) {
            Intent intent = submitCode((LoginActivity) next, requestCode((LoginActivity) next, mobile));
            // Follows the chain of started activities until one starts nothing. Each gets 2000 ms
            // of looper time before its screenshot, which is named after the short class name with
            // any package prefix removed.
            while (intent != null) {
                next = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                idle(2000);
                show(next, intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                intent = shadowOf(next).getNextStartedActivity();
                // A screen that started nothing but has a commit button is treated as the password
                // screen. The password is the mobile from its sixth character on: 13800000000
                // gives 000000, typed into both fields.
                if (intent == null && next.findViewById(R.id.btn_commit) != null) {
                    // a new user sets a login password first
                    ((android.widget.EditText) next.findViewById(R.id.edt_new_password)).setText(mobile.substring(5));
                    ((android.widget.EditText) next.findViewById(R.id.edt_new_re_password)).setText(mobile.substring(5));
                    next.findViewById(R.id.btn_commit).performClick();
                    waitFor(next::isFinishing);
                    intent = shadowOf(next).getNextStartedActivity();
                }
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("==== " + activity.getClass().getSimpleName() + "\n" + texts(root));
        // The bitmap takes the decor view's laid-out size. GraphicsMode NATIVE makes draw render
        // real pixels instead of an empty image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use. The quality of 100 does not matter for PNG,
        // which is lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
