/*
 * Launches the main activity as a home screen would, with a local gallery server on the demo
 * assets and AndroidHttp installed. It then draws the main window, and the welcome dialog if one
 * showed, to PNG files and prints the texts that are visible in each. GalleryTest.setServer
 * receives the server's URL before the activity starts, and the server is stopped at the end.
 * Native graphics mode and the fixed 360 by 640 dp screen make the pictures real pixels at a known
 * size.
 */
package velveria.web.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, from its launcher intent, with the stand-in gallery server
 * serving src/main/assets/demo. It writes target/start.png and target/start-welcome.png, and
 * prints the texts on screen. Run it with `mvn -B -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        AndroidHttp.install();
        GalleryServer gallery = new GalleryServer(new File("src/main/assets/demo"), 0);
        GalleryTest.setServer(gallery.getUrl());
        android.content.Context app = RuntimeEnvironment.getApplication();

        // The intent comes from the package manager, as the launcher gets it, and is handed to the
        // main activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Json3dExplorerActivity main = Robolectric.buildActivity(Json3dExplorerActivity.class, launcher).setup().get();
        show("main screen", main.getWindow().getDecorView(), "target/start.png");
        Dialog welcome = ShadowDialog.getLatestDialog();
        // getLatestDialog returns null when no dialog has been shown, so the second picture is
        // written only when the welcome appeared.
        if (welcome != null) show("welcome dialog", welcome.getWindow().getDecorView(), "target/start-welcome.png");
        gallery.stop();
    }

    static void show(String title, View view, String picture) throws Exception {
        // The bitmap uses the view's laid-out size, and createBitmap throws if the width or height
        // is zero, so the view must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== " + title + " (" + picture + ")");
        print(view);
    }

    static void print(View view) {
        // Walks the tree depth first in child order. It skips any view that is not VISIBLE
        // together with its whole subtree, and prints each non-empty text indented by two spaces.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() != 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
