/*
 * Builds every launcher activity the package manager lists for this package, draws each decor view
 * to a PNG and dumps its visible texts. Before that it registers a real service instance, so
 * bindService calls made during startup get a binder. Activities are handled one by one, and the
 * main looper is idled before each drawing so posted work has run. printTexts then walks the drawn
 * hierarchy.
 */
package com.talderex.block.puzzles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrerio.ge.service.DownService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric, as the host, makes the Application the manifest names, then starts each
 * launcher activity of the manifest, draws it into target/start/<activity>.png and prints its texts.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed copy has the data directory's Document entry
        new File(app.getFilesDir().getParent(), "Document").mkdirs();
        // the host's part: Robolectric creates no service on bind, so the service is built here
        DownService service = Robolectric.buildService(DownService.class).create().get();
        // Registers the service's binder for its component, so a bindService for that component
        // from the started activities is answered with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownService.class), service.onBind(null));

        // Restricted to this package, so only the app's own launcher entries are started.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        File dir = new File("target/start");
        dir.mkdirs();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // asSubclass throws ClassCastException if a launcher entry is not an Activity.
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            // Runs work posted during startup so that the drawing shows its result.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // setup has already laid out the decor view at the 360 by 640 dp size set by the
            // Config qualifiers, and the bitmap takes that size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, info.activityInfo.name + ".png");
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("== " + info.activityInfo.name + " -> " + png.getPath());
            printTexts(root);
        }
    }

    /**
     * Walks the view tree depth-first in child order. A view that is not VISIBLE is skipped
     * together with all its children. Only non-empty texts are printed, including those of
     * Buttons, since they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
