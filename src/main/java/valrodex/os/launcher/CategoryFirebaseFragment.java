package valrodex.os.launcher;

import androidx.fragment.app.Fragment;

/**
 * Only its key is used: DialogEditCategory reads and saves the package list of the category being
 * edited under WHAT_CATEGORY.
 */
public class CategoryFirebaseFragment extends Fragment {

    public static String WHAT_CATEGORY = "CATEGORY_APPS";
}
