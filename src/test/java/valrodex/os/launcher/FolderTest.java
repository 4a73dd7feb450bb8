/*
 * Robolectric tests for the folder screen. Each test first stores a list of entries under the home
 * folder's id. It then taps the folder cell on the first page and builds FolderActivity from the
 * intent that tap started. The tests check the tiles shown, taps, the item popup, drag swaps, the
 * category picker of an empty folder, and the saved panel position and size. `startHome` must run
 * before `openFolder`, because it sets `home` and `folderId`, which `openFolder` and `saved` read.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrodex.os.launcher.Device.drag;
import static valrodex.os.launcher.Device.idle;
import static valrodex.os.launcher.Device.texts;
import static valrodex.os.launcher.SearchTest.CHROME;
import static valrodex.os.launcher.SearchTest.CHROME_MAIN;
import static valrodex.os.launcher.SearchTest.find;
import static valrodex.os.launcher.SearchTest.longPress;
import static valrodex.os.launcher.SearchTest.row;
import static valrodex.os.launcher.SearchTest.started;
import static valrodex.os.launcher.SearchTest.tap;
import static valrodex.os.launcher.SearchTest.touch;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.GradientDrawable;
import android.provider.ContactsContract;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    /**
     * Folder entries are fields joined by "//": a tag, the package and the activity. Unlike the
     * WhatsApp entry below, these have no trailing "0.0" fields.
     */
    private static final String CAMERA = Constant.TAG_APP + "//com.android.camera2//com.android.camera.CameraLauncher";
    private static final String MESSAGES = Constant.TAG_APP + "//com.android.messaging//com.android.messaging.ui.conversationlist.ConversationListActivity";

    private MainActivity home;
    /**
     * Key of the folder's saved list, taken from the first page's folder slot. If several slots
     * are folders, the loop keeps overwriting it, so the last one wins.
     */
    private String folderId;

    @Before
    public void reset() {
        // Constant's fields are static and outlive a test. PICK_PAGE_NAME starts as "x" so the
        // drag test can see it become "".
        Constant.APPLY_CHANGES = false;
        Constant.PICK_PAGE_NAME = "x";
        Device.installUsualApps();
    }

    /**
     * Splitting "TAG//id//…" on "//" gives the id at index 1. The folder's list is then replaced
     * by the given items, so calling this with no arguments saves an empty list.
     */
    private void startHome(String... items) {
        home = Device.startHome();
        for (String slot : new ArrayHelper(home).getArray(Constant.FIRST_HOME))
            if (slot.startsWith(Constant.TAG_FOLDER)) folderId = slot.split("//")[1];
        new ArrayHelper(home).saveArray(folderId, new ArrayList<>(Arrays.asList(items)));
    }

    /** Taps the first page's folder cell and starts the folder it asks for. */
    private ActivityController<FolderActivity> openFolder() {
        // The folder cell is matched by reference equality of its tag with STILL_VIEW_FOLDER, not
        // by equals.
        tap(find(MainActivity.fragmentsList.get(0).getView(), v -> v.getTag() == Constant.STILL_VIEW_FOLDER));
        Intent intent = started();
        // The tap must start FolderActivity and pass the same id as the "folder_name" extra that
        // startHome found.
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(folderId, intent.getStringExtra("folder_name"));
        // setup() runs the activity up to resumed. idle(100) then lets work it posted run before
        // the test looks at its views.
        ActivityController<FolderActivity> controller = Robolectric.buildActivity(FolderActivity.class, intent).setup();
        idle(100);
        return controller;
    }

    private List<String> saved() {
        // Reads the stored list again on each call, so assertions see what the activity has
        // written since.
        return new ArrayHelper(home).getArray(folderId);
    }

    private static View tile(FolderActivity folder, String label) {
        // Matches the exact label text and returns the label's parent, which is the tile the tests
        // tap, touch and drag.
        return (View) find(folder.flowLayout, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(label)).getParent();
    }

    @Test
    public void folderShowsItsAppsAndContactsAndTapsOpenThem() {
        ContactsProvider.register(new Object[]{7, "Zoe", 0, 0});
        // Four entries are saved. The dialer is then hidden, so only three tiles show.
        startHome(Constant.TAG_APP + "//" + CHROME + "//" + CHROME_MAIN, Constant.TAG_CONTACT + "//content://com.android.contacts/data/7",
                Constant.TAG_APP + "//com.whatsapp//com.whatsapp.Main//0.0//0.0", Constant.TAG_APP + "//com.android.dialer//com.android.dialer.DialtactsActivity");
        Constant.hideApp(home, "com.android.dialer");
        FolderActivity folder = openFolder().get();
        assertEquals(Arrays.asList("Chrome", "Zoe", "WhatsApp"), texts(folder.flowLayout));

        tap(tile(folder, "Chrome"));
        SearchTest.assertLaunched(CHROME);
        tap(tile(folder, "Zoe"));
        // Tapping the contact tile starts an ACTION_VIEW intent for the lookup URI of id 7 with
        // key "key7".
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(7, "key7"), view.getData());

        View zoe = tile(folder, "Zoe");
        // Two down/up pairs, 100 ms apart, open the contact's popup here, whereas the single tap
        // above viewed the contact. idle(300) gives the popup time to show.
        touch(zoe, MotionEvent.ACTION_DOWN, 1, 1);
        touch(zoe, MotionEvent.ACTION_UP, 1, 1);
        idle(100);
        touch(zoe, MotionEvent.ACTION_DOWN, 1, 1);
        touch(zoe, MotionEvent.ACTION_UP, 1, 1);
        idle(300);
        row(folder.popupWindowApp.getContentView(), "Remove").performClick();
        // Removal finishes only after a wait. The saved list then drops from 4 to 3 entries: the
        // contact goes, the hidden dialer stays. The tiles drop from 3 to 2.
        idle(700);
        assertEquals(3, saved().size());
        assertFalse(saved().toString().contains(Constant.TAG_CONTACT));
        assertEquals(Arrays.asList("Chrome", "WhatsApp"), texts(folder.flowLayout));
    }

    @Test
    public void contactsNeedThePermission() {
        ContactsProvider.register(new Object[]{7, "Zoe", 0, 0});
        // With READ_CONTACTS denied, the contact entry produces no tile, so only Camera is shown.
        shadowOf(SearchTest.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        startHome(Constant.TAG_CONTACT + "//content://com.android.contacts/data/7", CAMERA);
        assertEquals(Arrays.asList("Camera"), texts(openFolder().get().flowLayout));
    }

    @Test
    public void draggingATileOntoAnotherSwapsAndSavesThem() throws Exception {
        startHome(CAMERA, Constant.TAG_APP + "//" + CHROME + "//" + CHROME_MAIN, MESSAGES);
        FolderActivity folder = openFolder().get();
        View camera = tile(folder, "Camera"), messages = tile(folder, "Messages");
        // One long press both opens the popup and tags the tile as the drag source.
        longPress(camera);
        assertTrue(folder.popupWindowApp.isShowing());
        assertEquals(Constant.DRAG_VIEW, camera.getTag());
        // onDrag is called directly: enter Messages, drop on Messages, then end on Camera. Camera
        // and Messages trade places and Chrome stays in the middle, so [Camera, Chrome, Messages]
        // becomes [Messages, Chrome, Camera].
        folder.onDrag(messages, drag(DragEvent.ACTION_DRAG_ENTERED, camera));
        folder.onDrag(messages, drag(DragEvent.ACTION_DROP, camera));
        folder.onDrag(camera, drag(DragEvent.ACTION_DRAG_ENDED, camera));
        idle(300);
        assertEquals(Arrays.asList(MESSAGES, Constant.TAG_APP + "//" + CHROME + "//" + CHROME_MAIN, CAMERA), saved());
        assertEquals(Arrays.asList("Messages", "Chrome", "Camera"), texts(folder.flowLayout));
        // Was "x" from reset(); the drag path leaves it empty.
        assertEquals("", Constant.PICK_PAGE_NAME);
    }

    @Test
    public void appPopupLocksHidesAndOpensInfoAndUninstall() {
        startHome(Constant.TAG_APP + "//" + CHROME + "//" + CHROME_MAIN);
        FolderActivity folder = openFolder().get();
        // The shared SearchTest check gets three things: a supplier that long-presses Chrome and
        // returns the folder popup's content, the package, and a 300 ms wait.
        SearchTest.checkAppMenu(() -> {
            longPress(tile(folder, "Chrome"));
            return folder.popupWindowApp.getContentView();
        }, CHROME, 300);
    }

    @Test
    public void emptyFolderFillsByCategoryAndRemovingEveryAppOffersThatAgain() {
        // Both apps are flagged CATEGORY_SOCIAL, so "Social" picks both of them and "Game" picks
        // none.
        for (String pkg : new String[]{"chat.one", "chat.two"}) {
            Device.installApp(pkg, pkg + ".Main", pkg.equals("chat.one") ? "Chat One" : "Chat Two");
            // The ActivityInfo returned for the component is changed in place to set its
            // application's category.
            Device.packages().addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main")).applicationInfo.category = ApplicationInfo.CATEGORY_SOCIAL;
        }
        startHome();
        FolderActivity folder = openFolder().get();
        assertEquals(Arrays.asList("Click to add apps by category"), texts(folder.folderMainLay));
        folder.empty_text_view.performClick();
        Dialog categories = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Game", "Audio", "Video", "Image", "Social", "News", "Maps", "Productivity"),
                texts(categories.getWindow().getDecorView()));
        // Choosing a category with no matching apps keeps the dialog open and saves nothing.
        find(categories.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Game")).performClick();
        assertTrue(categories.isShowing());
        assertTrue(saved().isEmpty());
        // Social matches both apps, so the dialog closes and they are saved in install order.
        find(categories.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Social")).performClick();
        assertFalse(categories.isShowing());
        assertEquals(Arrays.asList(Constant.TAG_APP + "//chat.one//chat.one.Main", Constant.TAG_APP + "//chat.two//chat.two.Main"), saved());
        assertEquals(Arrays.asList("Chat One", "Chat Two"), texts(folder.folderMainLay));

        // Each removal shrinks the list. Once it is empty, the "add apps by category" prompt shows
        // again.
        for (String label : new String[]{"Chat One", "Chat Two"}) {
            longPress(tile(folder, label));
            row(folder.popupWindowApp.getContentView(), "Remove").performClick();
            idle(700);
        }
        assertTrue(saved().isEmpty());
        assertEquals(Arrays.asList("Click to add apps by category"), texts(folder.folderMainLay));
    }

    @Test
    public void panelMovesAndResizesIsPlacedThereAgainAndCloses() {
        startHome(CAMERA);
        FolderActivity folder = openFolder().get();
        View panel = folder.folderMainLay;
        float x = panel.getX(), y = panel.getY();
        // A 10-pixel move right and up should move the panel by +10 and -10. Both are stored as
        // float strings: a panel at x 50.0 gives "60.0".
        touch(panel, MotionEvent.ACTION_DOWN, 100, 300);
        touch(panel, MotionEvent.ACTION_MOVE, 110, 290);
        touch(panel, MotionEvent.ACTION_UP, 110, 290);
        SharedPreferences prefs = folder.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        assertEquals((x + 10) + "", prefs.getString("folder_loc_x", ""));
        assertEquals((y - 10) + "", prefs.getString("folder_loc_y", ""));

        View resizer = folder.folderResizer;
        // The expected size is the resizer's position, minus the 40 pixels it is moved, plus 5% of
        // `w`, using integer maths. For example, a resizer at x 500 with w 1000 gives 500 - 40 +
        // 50 = 510.
        int width = (int) resizer.getX() - 40 + folder.w * 5 / 100, height = (int) resizer.getY() - 40 + folder.w * 5 / 100;
        touch(resizer, MotionEvent.ACTION_DOWN, 300, 400);
        touch(resizer, MotionEvent.ACTION_MOVE, 260, 360);
        idle(50);
        touch(resizer, MotionEvent.ACTION_UP, 260, 360);
        assertEquals(width + "", prefs.getString("folder_size_x", ""));
        assertEquals(height + "", prefs.getString("folder_size_y", ""));

        // A click on the area outside the panel finishes the activity.
        folder.mainlay.performClick();
        assertTrue(folder.isFinishing());

        // Reopening must place the panel at the stored position and give it the stored width.
        FolderActivity again = openFolder().get();
        assertEquals(x + 10, again.folderMainLay.getX(), 0);
        assertEquals(y - 10, again.folderMainLay.getY(), 0);
        assertEquals(width, again.folderMainLay.getWidth());
        // The close control is found as the ImageView whose background is a GradientDrawable.
        // Finishing happens after a short delay, hence idle(250).
        find(again.folderMainLay, v -> v instanceof ImageView && v.getBackground() instanceof GradientDrawable).performClick();
        idle(250);
        assertTrue(again.isFinishing());
    }
}
