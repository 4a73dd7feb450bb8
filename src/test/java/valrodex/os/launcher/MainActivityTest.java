/*
 * Installs the usual apps, starts the home screen and checks the seeded state: two page names, the
 * labels on the first page, and a dock whose four stored entries each have an icon in
 * app_container.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSeededPagesAndDock() {
        Device.installUsualApps();
        MainActivity home = Device.startHome();

        assertEquals(Arrays.asList(Constant.FIRST_HOME, "SECOND_HOME"), MainActivity.HOME_NAMES);
        List<String> firstPage = new ArrayList<>();
        Device.texts(MainActivity.fragmentsList.get(0).getView().findViewById(R.id.home_lay), firstPage);
        assertEquals(Arrays.asList("WhatsApp", "YouTube", "New Folder"), firstPage);

        // DOCK_LIST is read through ArrayHelper and must match the icons on screen, four each.
        ArrayList<String> dock = new ArrayHelper(home).getArray(Constant.DOCK_LIST);
        assertEquals(4, dock.size());
        ViewGroup dockIcons = home.findViewById(R.id.app_container);
        assertEquals(4, dockIcons.getChildCount());
    }
}
