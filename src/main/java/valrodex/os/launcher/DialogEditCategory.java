/*
 * Shows a full-screen dialog that lists every launchable app except those on the hidden-app list,
 * lets the user tick apps, and on back appends the ticked packages to the stored category list.
 * onCreateView builds the views and the adapter around one shared list, then hideapps fills that
 * list from the package manager and sorts it by label. The adapter shows either that full list or
 * the result of its prefix filter, which the search box drives, and a tap toggles a checkmark for
 * the row's package. Back saves through ArrayHelper, then after a short delay sends a local
 * category-update broadcast and dismisses the dialog.
 */
package valrodex.os.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DialogEditCategory extends DialogFragment {

    Context context;
    /**
     * Icon pack name passed to Constant.getAppIcon for every bound row; it is read once per
     * onCreateView.
     */
    String iconPackStr="";

    /**
     * Static: each onCreateView overwrites it with the newest dialog's list view, as it does
     * allAppsAdapter.
     */
    public static IndexFastScrollRecyclerView recyclerView;
    RelativeLayout mainlay;

    public static AllAppsAdapter allAppsAdapter;
    EditText searchApp;
    Typeface typefaceToSet;
    ArrayList<ResolveInfo> allAppsList;
    /**
     * Packages ticked in this session; on back, those not yet in the stored category are appended
     * to it.
     */
    ArrayList<String> selectedAppsList;
    /**
     * Packages whose rows show the checkmark. It starts empty every time the view is built, so
     * apps already stored in the category are not shown ticked.
     */
    ArrayList<String> packageToShowSelectedList;
    SharedPreferences sharedPreferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for hideapps and the adapter, which use it for the package manager, labels and
        // icons.
        this.context = context;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_edit_cat, container, false);

        sharedPreferences = getActivity().getSharedPreferences("mypref", Context.MODE_PRIVATE);

        recyclerView = v.findViewById(R.id.fast_scroller);
        typefaceToSet = Constant.getTypeface(getActivity());

        recyclerView.setHasFixedSize(true);

        searchApp = v.findViewById(R.id.search_app);


        iconPackStr = Constant.getIconPack(context);

        mainlay = v.findViewById(R.id.mainlay);

        // The list must exist before the adapter is built below. The adapter keeps this same list
        // object, so when hideapps fills it the adapter sees the apps without being handed a new
        // list.
        allAppsList = new ArrayList<ResolveInfo>();
        selectedAppsList=new ArrayList<String>();
        packageToShowSelectedList=new ArrayList<String>();

        LinearLayout.LayoutParams searchLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);

        // Sizes are percentages of the screen width, with integer division: for w = 1080, 5% gives
        // 54 px and 2% gives 21 px.
        searchLP.setMargins(MainActivity.w *5 /100,MainActivity.w *5 /100,MainActivity.w *5 /100,MainActivity.w *2/100);

        searchApp.setLayoutParams(searchLP);
        searchApp.setPadding(MainActivity.w *5/100,MainActivity.w *2/100,MainActivity.w *2/100,MainActivity.w *2/100);

        allAppsAdapter = new AllAppsAdapter(allAppsList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(allAppsAdapter);
        recyclerView.setTypeface(typefaceToSet);

        recyclerView.setIndexTextSize(15);
        // The index bar has a transparent background, so only its letters show. It is 10% of the
        // width, for example 108 px when w = 1080.
        recyclerView.setIndexBarColor("#00000000");
        recyclerView.setIndexBarCornerRadius(0);
        recyclerView.setIndexBarTransparentValue((float) 0);
        recyclerView.setIndexbarMargin(0);
        recyclerView.setIndexbarWidth(MainActivity.w *10 /100);
        recyclerView.setPreviewPadding(0);
        // This call runs after the radius of 0 set above, so the radius of 5 is the one in effect.
        recyclerView.setIndexBarCornerRadius(5);
        recyclerView.setIndexBarVisibility(true);
        recyclerView.setIndexBarHighLightTextVisibility(true);

        recyclerView.setPadding(0,MainActivity.w *2 /100,MainActivity.w *2 /100,MainActivity.w *5 /100);

        searchApp.setTextColor(Color.parseColor("#fbfbfb"));

        searchApp.setTypeface(typefaceToSet);
        searchApp.setHintTextColor(Color.parseColor("#fbfbfb"));

        GradientDrawable searchBG = new GradientDrawable();
        searchBG.setColor(Color.TRANSPARENT);
        // The search box is drawn as a white outline only. Its stroke is w/200, for example 5 px
        // when w = 1080.
        searchBG.setStroke(MainActivity.w /200, Color.WHITE);
        searchApp.setBackground(searchBG);


        searchApp.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Every keystroke hands its text to the adapter's one filter; the index letters are made
            // transparent while text is present because sections no longer line up with a partial
            // list.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                allAppsAdapter.getFilter().filter(s.toString());

                if(s.length()>0){
                    recyclerView.setIndexBarTextColor("#00000000");
                }else{
                    recyclerView.setIndexBarTextColor("#fbfbfb");
                }
            }
        });

        // Must run after allAppsAdapter is assigned, because hideapps ends by calling
        // notifyDataSetChanged on it.
        hideapps();

        return v;
    }

    /**
     * Rebuilds the shared app list. It queries every MAIN/LAUNCHER activity, sorts them by label
     * ignoring case, drops each activity whose package is on the hidden list, then refreshes the
     * adapter. The null guard only lets this run once onCreateView has created the list.
     */
    void hideapps(){
        if(allAppsList!=null){
            allAppsList.clear();

            PackageManager pm = context.getPackageManager();
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);

            java.util.Collections.sort(availableActivities, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    return lhs.activityInfo.loadLabel(context.getPackageManager()).toString().compareToIgnoreCase(rhs.loadLabel(context.getPackageManager()).toString());
                }
            });

            // Apps are added only after sorting, so the adapter's order and the index sections
            // both follow label order.
            allAppsList.addAll(availableActivities);

            // packages to hide from drawer (hidden)

            ArrayList<String> packageToHide= Constant.getHiddenApp(context);

            for(int j=0;j<packageToHide.size();j++){
                // Entries are removed through the iterator. Removing through the list inside this
                // loop would throw ConcurrentModificationException. Package names are compared
                // ignoring case, and every activity of a hidden package is removed in the same
                // pass.
                for (Iterator<ResolveInfo> iter = allAppsList.iterator(); iter.hasNext(); ) {
                    ResolveInfo ainfo = iter.next();
                    if (ainfo.activityInfo.packageName.equalsIgnoreCase(packageToHide.get(j))) {
                        iter.remove();
                    }

                    // Prints every entry visited in each pass, including the one just removed.
                    System.out.println(ainfo.toString());
                }
            }

            allAppsAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Adapter over the launcher activities. It binds rows from mDisplayedValues, supplies
     * first-letter sections to the fast-scroll index bar, and narrows rows by label prefix through
     * its Filter.
     */
    public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer, Filterable {

        /**
         * The unfiltered source list; mDisplayedValues is whatever list is currently on screen.
         */
        private List<ResolveInfo> allAppsList;
        private List<ResolveInfo> mDisplayedValues;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView appicon;
            public TextView appName;
            public RelativeLayout singleList;
            public ImageView selectedImageView;

            public MyViewHolder(View view) {
                super(view);

                appicon= view.findViewById(R.id.imageView);
                appName = view.findViewById(R.id.textView);
                singleList = view.findViewById(R.id.singlelist);
                selectedImageView= view.findViewById(R.id.selected_image);

                singleList.setPadding(MainActivity.w *2 /100,MainActivity.w *2 /100,MainActivity.w *2 /100,MainActivity.w *2 /100);

                appName.setGravity(Gravity.CENTER);
                appName.setMaxLines(1);

                RelativeLayout.LayoutParams appiconLP = new RelativeLayout.LayoutParams(MainActivity.w *16/100,MainActivity.w *16/100);
                appiconLP.addRule(RelativeLayout.CENTER_VERTICAL);
                appiconLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                appicon.setLayoutParams(appiconLP);
                appicon.setPadding(MainActivity.w *2 /100,MainActivity.w *2 /100,MainActivity.w *2 /100,MainActivity.w *2 /100);

                RelativeLayout.LayoutParams selectedicon = new RelativeLayout.LayoutParams(MainActivity.w *2/100,MainActivity.w *2/100);
                selectedicon.addRule(RelativeLayout.CENTER_VERTICAL);
                selectedicon.addRule(RelativeLayout.RIGHT_OF,appName.getId());
                selectedicon.setMargins(MainActivity.w *3/100,0,MainActivity.w *3/100,0);
                selectedImageView.setLayoutParams(selectedicon);
            }
        }
        @Override
        public Object[] getSections() {
            // Gives one section per distinct uppercased first letter of the shown labels, in list
            // order, and records the first position of each. For example, Camera, Chrome, Maps
            // gives sections C and M at positions 0 and 2.
            List<String> sections = new ArrayList<String>(26);
            mSectionPositions = new ArrayList<Integer>(26);
            for (int i = 0, size = mDisplayedValues.size(); i < size; i++) {
                String section =String.valueOf(mDisplayedValues.get(i).activityInfo.loadLabel(context.getPackageManager()).charAt(0)).toUpperCase();

                if (!sections.contains(section)) {
                    sections.add(section);
                    mSectionPositions.add(i);
                }
            }

            return sections.toArray(new String[0]);
        }

        @Override
        public int getPositionForSection(int i) {
            // mSectionPositions is only filled by getSections, so getSections must have run on the
            // current list before this lookup.
            return mSectionPositions.get(i);
        }

        private ArrayList<Integer> mSectionPositions;

        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }


        /**
         * Both fields start as the same list object. They part only when publishResults installs a
         * filtered list.
         */
        public AllAppsAdapter(List<ResolveInfo> appsList) {
            this.allAppsList = appsList;
            this.mDisplayedValues = appsList;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_all_apps_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            // Rows are read from mDisplayedValues, so positions match the filtered list and not
            // the full one.
            final ResolveInfo appInfoModel = mDisplayedValues.get(position);
            String appName= ""+appInfoModel.activityInfo.loadLabel(context.getPackageManager());
            String packageName=appInfoModel.activityInfo.packageName;
            String cls=appInfoModel.activityInfo.name;
            Drawable appIcon= Constant.getAppIcon(context,appInfoModel.activityInfo.packageName,appInfoModel.activityInfo.name,iconPackStr);

            holder.appicon.setImageDrawable(appIcon);
            holder.appName.setText(appName);

            holder.appName.setTextColor(Color.parseColor("#fbfbfb"));
            holder.appName.setTypeface(typefaceToSet);

            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is dimmed to half opacity as tap feedback. 50 ms later the Handler,
                    // bound to the main looper this click runs on, restores it and toggles the
                    // selection.
                    v.setAlpha((float) 0.5);
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setAlpha((float) 1);
                            // Toggles both lists together. A first tap adds the package to each,
                            // and a second tap removes it from each, so an app ticked and then
                            // unticked is not saved. Unticking never removes a package already
                            // stored in the category.
                            if(packageToShowSelectedList.contains(appInfoModel.activityInfo.packageName)){
                                packageToShowSelectedList.remove(appInfoModel.activityInfo.packageName);

                                if(selectedAppsList.contains(appInfoModel.activityInfo.packageName)){
                                    selectedAppsList.remove(appInfoModel.activityInfo.packageName);
                                }

                            }else{
                                packageToShowSelectedList.add(appInfoModel.activityInfo.packageName);
                                selectedAppsList.add(appInfoModel.activityInfo.packageName);
                            }

                            // A full refresh is used so that every visible row re-evaluates its
                            // checkmark.
                            notifyDataSetChanged();
                        }
                    }, 50);

                }
            });

            if(packageToShowSelectedList.contains(appInfoModel.activityInfo.packageName)){
                holder.selectedImageView.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the checkmark's space, so row layouts do not
                // shift as apps are ticked.
                holder.selectedImageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mDisplayedValues.size();
        }


        /**
         * One filter for the adapter: it filters one query at a time on its own thread and drops a
         * query that a newer one replaced, so the list shown is the last typed query's.
         */
        private Filter filter;

        @Override
        public Filter getFilter() {
            if (filter == null) filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Runs on the UI thread. For an empty query this puts back the original list
                    // object, and otherwise a new filtered list.
                    mDisplayedValues = (ArrayList<ResolveInfo>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<ResolveInfo> FilteredArrList = new ArrayList<ResolveInfo>();

                    if (allAppsList == null) {
                        // allAppsList is set in the constructor, so this copy is made only if it
                        // was null when the adapter was created.
                        allAppsList = new ArrayList<ResolveInfo>(mDisplayedValues); // saves the original data in allAppsList
                    }

            /********
             *
             *  If constraint(CharSequence that is received) is null returns the allAppsList(Original) values
             *  else does the Filtering and returns FilteredArrList(Filtered)
             *
             ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = allAppsList.size();
                        results.values = allAppsList;
                    } else {
                        // Matching is a case-insensitive prefix test on the label: the query "ch"
                        // keeps Chrome but not Google Chrome.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < allAppsList.size(); i++) {
                            String data = ""+allAppsList.get(i).activityInfo.loadLabel(context.getPackageManager());
                            if (data.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(allAppsList.get(i));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }

    }


    @Override
    public void onResume() {

        // The dialog window is sized to the full MainActivity width and height, anchored at the
        // bottom, with a transparent background so the layout's own look shows.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = MainActivity.w;
        params.height = MainActivity.h;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // onBackPressed does not call super, so the back key does not close the dialog at once. It
        // saves the selection, and the delayed runnable later closes it.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                ArrayHelper arrayHelper=new ArrayHelper(getActivity());
                // Loads the packages already stored under the current category key, so the new
                // ticks are merged into them and do not overwrite them.
                ArrayList<String> toSave=arrayHelper.getArray(CategoryFirebaseFragment.WHAT_CATEGORY);
                // Adds only packages not already stored. For example, stored [a, b] with ticked
                // [b, c] saves [a, b, c].
                for (String packageName : selectedAppsList) {
                    if (!toSave.contains(packageName)) {
                        toSave.add(packageName);
                    }
                }
                arrayHelper.saveArray(CategoryFirebaseFragment.WHAT_CATEGORY,toSave);
                // After 300 ms the category-update broadcast goes out and the dialog is dismissed,
                // both from the main thread.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may have left its activity by now, for example when the
                        // activity was destroyed: then there is no dialog left to close.
                        if (getActivity() == null) {
                            return;
                        }
                        sendMessageCategory(getActivity());
                        DialogEditCategory.this.dismiss();
                    }
                }, 300);

            }
        };
    }

    /**
     * Sends a broadcast with no extras and the action Constant.MESSAGE_UPDATE_CATEGORIES through
     * LocalBroadcastManager, so only receivers registered in this app's process get it.
     */
    public static void sendMessageCategory(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(Constant.MESSAGE_UPDATE_CATEGORIES);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
