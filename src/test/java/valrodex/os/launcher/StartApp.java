/*
 * Starts the home screen after installing the usual apps, then prints each home page in order: its
 * name, its occupied slots as read through ArrayHelper, and the visible texts of pages whose
 * fragment has a view. It then prints the dock list and draws the window into a PNG file.
 */
package valrodex.os.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the launcher under Robolectric, its host here: installs a phone's usual apps, opens the
 * home screen, prints its pages, their cells and the dock, and saves target/home.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.installUsualApps();
        MainActivity home = Device.startHome();
        ArrayHelper lists = new ArrayHelper(home);
        for (int i = 0; i < MainActivity.HOME_NAMES.size(); i++) {
            String page = MainActivity.HOME_NAMES.get(i);
            System.out.println("Page " + (i + 1) + " (" + page + ")");
            ArrayList<String> cells = lists.getArray(page);
            for (int slot = 0; slot < cells.size(); slot++)
                if (!cells.get(slot).equals(Constant.TAG_EMPTY)) System.out.println("  slot " + slot + ": " + cells.get(slot));
            Fragment fragment = MainActivity.fragmentsList.get(i);
            if (fragment.getView() != null) {
                System.out.println("  shows: " + Device.texts(fragment.getView().findViewById(R.id.home_lay)));
            }
        }
        System.out.println("Dock: " + lists.getArray(Constant.DOCK_LIST));
        View window = home.getWindow().getDecorView();
        // ARGB_8888 bitmap at the decor view's laid-out size; NATIVE graphics mode makes draw
        // render real pixels into it.
        Bitmap image = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(image));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png");
    }
}
