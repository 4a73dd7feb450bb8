/*
 * Shows the user's recent apps and recent contacts as tappable tiles in two flow layouts, and
 * gives each app tile a popup menu. onCreateView reads the screen size and typeface, then fills
 * each section when its setting in Constant is on; the contacts section also needs the
 * contact-permission flag on SearchActivity2. Every tile gets its own GestureDetector fed by a
 * touch listener, and the inner listener classes turn taps into app launches, contact views or the
 * showPopApp menu. The fields w, h and typeface are set in onCreateView and used by every builder.
 * popupWindowApp and isApplocked are rewritten by each showPopApp call and read later by the
 * menu's click handlers.
 */
package valrodex.os.launcher;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.lankton.flowlayout.FlowLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RecentSearchFragment extends Fragment {

    LinearLayout recent_contact_container,recent_apps_container;
    TextView recent_searched_text,recent_contacts_text,recent_apps_text;
    FlowLayout recent_contacts_lay,recent_apps_lay;

    Context context;
    /**
     * Display width and height in pixels, set in onCreateView. Nearly every size in this class is
     * a percentage of them; for example, w*22/100 on a 1080-pixel-wide screen gives a 237-pixel
     * tile.
     */
    int h,w;
    /**
     * Set by showPopApp from the locked list for the package whose popup is open. The lock row's
     * label and its delayed handler read it, so it always reflects the most recently opened popup.
     */
    boolean isApplocked = false;
    Typeface typeface;
    /**
     * Holds the one popup at a time; each showPopApp call replaces it, and the row handlers
     * dismiss it. It stays null until the first popup is shown.
     */
    PopupWindow popupWindowApp;
    /**
     * widht is a percentage of w for the width of each popup row, and box_height is a percentage
     * of h for each row's height. showPopApp multiplies the row height by the row count to size
     * the popup.
     */
    int widht = 45, box_height = 5;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is used by onCreateView and by every view builder and handler below,
        // so it must be set here before the view is created.
        this.context=context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.recent_search_fragment, container, false);

        // Screen pixels are read once per view creation, and all later padding, tile, row and
        // popup sizes scale from these two values.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        typeface = Constant.getTypeface(context);


        recent_searched_text = view.findViewById(R.id.recent_searched_text);
        recent_contact_container = view.findViewById(R.id.recent_contact_container);
        recent_contacts_text = view.findViewById(R.id.recent_contacts_text);
        recent_contacts_lay = view.findViewById(R.id.recent_contacts_lay);
        recent_apps_container = view.findViewById(R.id.recent_apps_container);
        recent_apps_text = view.findViewById(R.id.recent_apps_text);
        recent_apps_text.setTypeface(typeface);
        recent_apps_text.setTextColor(Color.parseColor("#111111"));

        recent_contacts_text.setTypeface(typeface);
        recent_contacts_text.setTextColor(Color.parseColor("#111111"));
        recent_apps_lay = view.findViewById(R.id.recent_apps_lay);

        // Padding is a percentage of screen width: 2% of 1080 pixels is 21 pixels above and below
        // each flow layout.
        recent_contacts_lay.setPadding(0,(w*2)/100,0,(w*2)/100);
        recent_apps_lay.setPadding(0,(w*2)/100,0,(w*2)/100);
        recent_contact_container.setPadding(w/100,(w*3)/100,w/100,0);
        recent_apps_container.setPadding(w/100,0,w/100,(w*3)/100);
        recent_searched_text.setPadding(w/100,(w*2)/100,0,0);

        // The "recent searched" header is always hidden here, whatever the sections contain.
        recent_searched_text.setVisibility(View.GONE);

        // The apps section is shown only when the setting is on; showRecentAppsItems may still
        // hide it if no tile can be built.
        if (Constant.isRecentAppSearchEnabled(context)){
            recent_apps_container.setVisibility(View.VISIBLE);
            showRecentAppsItems();
        }else {
            recent_apps_container.setVisibility(View.GONE);
        }

        // The contacts section starts hidden and becomes visible only when both the permission
        // flag and the setting are on, so a missing permission leaves it GONE without querying
        // contacts.
        recent_contact_container.setVisibility(View.GONE);
        if (SearchActivity2.isContactPermissionOn){
            if (Constant.isContactRecentSearchEnabled(context)){
                recent_contact_container.setVisibility(View.VISIBLE);
                showRecentContactsItems();
            }else {
                recent_contact_container.setVisibility(View.GONE);
            }
        }


        return view;
    }

    /**
     * Builds up to eight app tiles from the stored recent list, whose entries are split on "//"
     * into a package name and lName. Hidden packages are removed first, and the section is hidden
     * when nothing is left to show.
     */
    private void showRecentAppsItems() {
        ArrayList<String> hiddenAppslist = new ArrayList<>();
        hiddenAppslist.addAll(Constant.getHiddenApp(context));
        ArrayList<String> recentList = Constant.getRecentAppsList(context);
        // An empty stored list hides the section without touching the flow layout.
        if (recentList.size()==0){
            recent_apps_container.setVisibility(View.GONE);
        }else {
            recent_apps_container.setVisibility(View.VISIBLE);
            // Clearing old tiles first keeps repeated calls from stacking duplicate tiles.
            recent_apps_lay.removeAllViews();

            // For each hidden package, this walks the recent list and removes every entry whose
            // first segment matches it, ignoring case. Removing through the iterator avoids a
            // ConcurrentModificationException; hidden "com.a" removes both "com.a//X" and
            // "COM.A//Y".
            for (int i=0;i<hiddenAppslist.size();i++){
                Iterator itr = recentList.iterator();

                while (itr.hasNext()){
                    String next = (String) itr.next();
                    if (next.split("//")[0].equalsIgnoreCase(hiddenAppslist.get(i))){
                        itr.remove();
                    }
                }
            }


            for (int i=0;i<recentList.size();i++){

                // Only indices 0 through 7 build tiles, so at most eight appear. An entry that
                // lacks exactly two segments is skipped but still uses one of those eight indices;
                // a malformed entry at index 3 leaves seven tiles.
                if (i<=7){
                    String[] split = recentList.get(i).split("//");
                    if (split.length ==2){
                        String pName = split[0];
                        String lName = split[1];

                        /**
                         * Root view
                         * **/
                        final LinearLayout rootView = new LinearLayout(context);
                        // Each tile is 22% by 20% of screen width, plus a 1% margin on every side;
                        // on a 1080-pixel screen that is 237 by 216 pixels with 10-pixel margins.
                        LinearLayout.LayoutParams rootParam =new LinearLayout.LayoutParams((w*22)/100,(w*20)/100);
                        rootParam.setMargins(w/100,w/100,w/100,w/100);
                        rootView.setLayoutParams(rootParam);
                        rootView.setOrientation(LinearLayout.VERTICAL);
                        rootView.setGravity(Gravity.CENTER);

                        recent_apps_lay.addView(rootView);

                        //background
                        {
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            // The colour string is in #AARRGGBB form, so its leading byte is a low
                            // alpha and gives a mostly see-through rounded fill.
                            gradientDrawable.setColor(Color.parseColor("#20fbfbfb"));
                            gradientDrawable.setCornerRadius(w*2/100);
                            rootView.setBackground(gradientDrawable);
                        }

                        /**
                         * Child views
                         * **/
                        //Icon
                        ImageView iconImageView = new ImageView(context);
                        LinearLayout.LayoutParams iconParam =new LinearLayout.LayoutParams((w*11)/100,(w*11)/100);
                        iconParam.setMargins(0,(w*2)/100,0,0);
                        iconImageView.setLayoutParams(iconParam);
                        rootView.addView(iconImageView);

                        // The icon comes from Constant.getAppIcon, using the package, lName and
                        // the currently chosen icon pack.
                        iconImageView.setImageDrawable(Constant.getAppIcon(context,pName,lName,Constant.getIconPack(context)));

                        //appname
                        TextView appNameTx = new TextView(context);
                        LinearLayout.LayoutParams appNameParam =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        appNameTx.setLayoutParams(appNameParam);
                        appNameTx.setPadding(w/100,(w/100),w/100,(w/100));
                        appNameTx.setGravity(Gravity.CENTER);

                        appNameTx.setTextColor(Color.parseColor("#333333"));
                        rootView.addView(appNameTx);
                        appNameTx.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo ai = null;
                        try {
                            // If the package is no longer installed, the exception is caught and
                            // ai stays null, so the label below falls back to "???" instead of
                            // failing.
                            ai = pm.getApplicationInfo(pName, 0);
                        } catch (final PackageManager.NameNotFoundException e) {

                        }
                        final String applicationName = String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "???");

                        //set style
                        appNameTx.setText(applicationName);
                        appNameTx.setMaxLines(1);
                        appNameTx.setEllipsize(TextUtils.TruncateAt.END);
                        appNameTx.setTypeface(typeface);

                        // The listener keeps this tile, the package and lName so that its
                        // callbacks can launch the app or open the popup for it.
                        GestureSwipeListenerApps gestureListenerApps = new GestureSwipeListenerApps(context,rootView,pName,lName);
                        final GestureDetector gestureDetectorApps = new GestureDetector(context, gestureListenerApps);
                        // The touch listener returns true for every event so that the view keeps
                        // receiving the full event stream. Returning false on the down event would
                        // stop the detector from ever seeing the up event needed for taps and long
                        // presses.
                        rootView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                gestureDetectorApps.onTouchEvent(event);
                                return true;
                            }
                        });
                    }
                }

            }

            // If every entry was hidden or malformed, no tile was added, and the empty section is
            // hidden.
            if (recent_apps_lay.getChildCount()==0){
                recent_apps_container.setVisibility(View.GONE);
            }
        }



    }

    /**
     * Looks up each stored recent contact id in the contacts provider, collects the matches as
     * ContactsSingle objects, and then builds at most four tiles. A tap opens the contact, and a
     * double tap or long press only plays a scale bounce.
     */
    private void showRecentContactsItems() {
        ArrayList<ContactsSingle> contactsSingleArray = new ArrayList<>();
        ArrayList<String> recentContactList = Constant.getRecentContactList(context);
        // An empty stored list hides the section without any provider query.
        if (recentContactList.size()==0){
            recent_contact_container.setVisibility(View.GONE);
        }else {
            recent_contact_container.setVisibility(View.VISIBLE);
            recent_contacts_lay.removeAllViews();
            for (int i=0;i<recentContactList.size();i++){
                Cursor cursor = null;
                String screenSerch = recentContactList.get(i);

                // Each stored value is passed as the argument of an "_id = ?" selection, so one
                // query runs per recent contact. requireNonNull throws if the fragment has no
                // activity at this point.
                cursor = Objects.requireNonNull(getActivity()).getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,ContactsContract.Contacts._ID + " = ? ",
                        new String[] {String.valueOf(screenSerch)}, null);

                if (cursor!=null){
                    if (cursor.getCount()>0){
                        for (cursor.moveToFirst(); cursor != null && !cursor.isAfterLast();cursor.moveToNext()) {
                            // The row is used only when the _id column exists and equals the
                            // searched id; ids missing from the provider simply yield no row and
                            // no tile.
                            if (cursor.getColumnIndex(ContactsContract.Contacts._ID) >=0 && screenSerch.equals(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)))){
                                String CONTACT_DISPLAY_NAME = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                int thumb_Nail_Column_index = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                                int CONTACT_ID_index= cursor.getColumnIndex(ContactsContract.Contacts._ID);
                                String LOOK_UP_KEY = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                                ContactsSingle contactsSingle = new ContactsSingle();
                                contactsSingle.setCONTACT_NAME(CONTACT_DISPLAY_NAME);
                                // The thumbnail URI may be null for contacts without a photo; that
                                // null is kept and later selects the placeholder image.
                                String uri = cursor.getString(thumb_Nail_Column_index);
                                contactsSingle.setCONTACT_IMAGE(uri);
                                contactsSingle.setCONTACT_ID(cursor.getLong(CONTACT_ID_index));
                                contactsSingle.setLOOK_UP_KEY(LOOK_UP_KEY);
                                String imageUri;
                                if (uri!=null){
                                    imageUri = uri;
                                }else {
                                    imageUri = null;
                                }
                                contactsSingle.setCONTACT_IMAGE(imageUri);

                                contactsSingleArray.add(contactsSingle);
                            }
                        }
                    }
                }
                // Each per-id cursor is closed before the next query, whether or not it matched.
                if (cursor!=null){
                    cursor.close();
                }
            }

            for (int i=0;i<contactsSingleArray.size();i++){
                // Only indices 0 through 3 build tiles, so at most four contacts are shown, in the
                // stored order.
                if (i<=3){
                    ContactsSingle contactsSingle = contactsSingleArray.get(i);
                    final String image = contactsSingle.getCONTACT_IMAGE();
                    final String name = contactsSingle.getCONTACT_NAME();

                    //Linearlayout
                    LinearLayout mainLin = new LinearLayout(context);
                    // Contact tiles use the same 22% by 20% size, margin and translucent
                    // background as app tiles, so both sections line up.
                    LinearLayout.LayoutParams param =new LinearLayout.LayoutParams((w*22)/100,(w*20)/100);
                    param.setMargins(w/100,w/100,w/100,w/100);
                    mainLin.setLayoutParams(param);
                    mainLin.setOrientation(LinearLayout.VERTICAL);
                    mainLin.setGravity(Gravity.CENTER);

                    recent_contacts_lay.addView(mainLin);

                    //background
                    {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.parseColor("#20fbfbfb"));
                        gradientDrawable.setCornerRadius(w*2/100);
                        mainLin.setBackground(gradientDrawable);
                    }
                    //imageview
                    final ImageView image_contact_pic = new ImageView(context);
                    LinearLayout.LayoutParams image_contact_pic_param =new LinearLayout.LayoutParams((w*11)/100,(w*11)/100);
                    image_contact_pic_param.setMargins(0,(w*2)/100,0,0);
                    image_contact_pic.setLayoutParams(image_contact_pic_param);
                    mainLin.addView(image_contact_pic);

                    // With no photo URI the placeholder drawable is used. Otherwise Glide loads
                    // the bitmap asynchronously, and setResource wraps it in a circular
                    // RoundedBitmapDrawable before showing it.
                    if (image == null){

                        image_contact_pic.setImageResource(R.drawable.contact_anonymous);

                    }else {
                        Glide.with(context).asBitmap().load(image).into(new BitmapImageViewTarget(image_contact_pic){
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                image_contact_pic.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                    }

                    //name textview
                    TextView contact_name = new TextView(context);
                    LinearLayout.LayoutParams contact_name_param =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    contact_name.setLayoutParams(contact_name_param);
                    contact_name.setPadding(w/100,(w/100),w/100,(w/100));
                    contact_name.setText(name);
                    contact_name.setGravity(Gravity.CENTER);

                    mainLin.addView(contact_name);
                    contact_name.setTextColor(Color.parseColor("#333333"));

                    //set style
                    contact_name.setMaxLines(1);
                    contact_name.setEllipsize(TextUtils.TruncateAt.END);
                    contact_name.setTypeface(typeface);
                    contact_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                    // The tile's view id is set to its position in the list, from 0 to 3.
                    mainLin.setId(i);

                    // The contact id and lookup key are handed to the listener so that a tap can
                    // build a lookup URI for this contact.
                    GestureSwipeListenerContact gestureListenerContacts = new GestureSwipeListenerContact(context,mainLin,contactsSingle.getCONTACT_ID(),contactsSingle.getLOOK_UP_KEY());
                    final GestureDetector gestureDetectorContact = new GestureDetector(context, gestureListenerContacts);
                    mainLin.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            gestureDetectorContact.onTouchEvent(event);
                            return true;
                        }
                    });
                }
            }

        }
    }

    /**
     * Gesture callbacks for one app tile. A confirmed single tap dims the tile and then launches
     * the app. A double tap plays a shrink and opens showPopApp when it ends, and a long press
     * opens showPopApp directly.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {

        String pName, lName;
        final Context myContext;
        View view;

        public GestureSwipeListenerApps(final Context myContext, View v, String pName, final String lName){
            this.myContext = myContext;
            this.view = v;
            this.pName=pName;
            this.lName=lName;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The touch listener ignores whatever this returns, so detection continues after the
            // down event either way.
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {

            Constant.hideKeyboard(getActivity());

            // The launch runs in the end action, after the 50 ms dim, and the alpha is reset to 1
            // first so the tile looks normal when the user returns.
            view.animate()
                    .alpha(0.7f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setAlpha(1f);

                            LaunchApp.launcheActivity(context, pName, lName);

                        }
                    })
                    .setDuration(50);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are not handled, so a swipe on a tile does nothing.
            return false;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // Both calls drive the view's one ViewPropertyAnimator, so scaleX and scaleY run
            // together and the last duration set, 100 ms, applies to them.
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.animate().scaleX(1f).setDuration(100);
                            view.animate().scaleY(1f).setDuration(100);

                            // The popup is placed at the raw screen coordinates of the double tap,
                            // after the tile has scaled back to full size.
                            showPopApp(view,view.getId(),e.getRawX(),e.getRawY(),pName,lName);

                        }
                    }).setDuration(100);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A long press opens the same popup at once, without the shrink animation.
            showPopApp(view,view.getId(),e.getRawX(),e.getRawY(),pName,lName);
        }
    }

    /**
     * Gesture callbacks for one contact tile. A confirmed single tap dims the tile and opens the
     * contact. A double tap or long press only plays a brief shrink-and-restore animation.
     */
    public class GestureSwipeListenerContact extends GestureDetector.SimpleOnGestureListener {

        long id;
        String lookUpkey;
        final Context myContext;
        View view;

        public GestureSwipeListenerContact(final Context myContext, View v, long id, final String lookUpkey){
            this.myContext = myContext;
            this.view = v;
            this.id=id;
            this.lookUpkey=lookUpkey;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {

            Constant.hideKeyboard(getActivity());

            // The tile dims like an app tile, and the end action restores its alpha.
            view.animate()
                    .alpha(0.7f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setAlpha(1f);
                            try {
                                Intent intent = new Intent(ContactsContract.QuickContact.ACTION_QUICK_CONTACT);
                                // The lookup URI combines the numeric id with the lookup key, so
                                // it can still resolve to the contact after the provider reassigns
                                // ids.
                                Uri contactUri = ContactsContract.Contacts.getLookupUri(id, lookUpkey);

                                try{
                                    intent.setData(contactUri);
                                /* call following on click if you are not using QuickContact */
                                    {
                                        // The QuickContact action set above is replaced here, so
                                        // the activity started is a plain ACTION_VIEW of the
                                        // lookup URI. A failure to start it is only printed, and
                                        // the outer catches swallow everything else.
                                        intent.setAction(Intent.ACTION_VIEW);
                                        try {
                                            context.startActivity(intent);
                                        }catch (Exception d){
                                            d.printStackTrace();
                                        }
                                    }
                                }catch (Exception a){

                                }
                            }catch (Exception g){

                            }

                        }
                    })
                    .setDuration(50);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored on contact tiles as well.
            return false;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.animate().scaleX(1f).setDuration(100);
                            view.animate().scaleY(1f).setDuration(100);

                        }
                    }).setDuration(100);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A long press on a contact shows only the bounce; unlike app tiles, no menu follows.
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.animate().scaleX(1f).setDuration(100);
                            view.animate().scaleY(1f).setDuration(100);

                        }
                    }).setDuration(100);
        }
    }

    /**
     * Builds and shows the app's popup menu near (x, y). Shortcut rows come first, but only for an
     * unlocked app while this launcher is the default. Then come Add to Home, Lock or Unlock, Hide
     * App, App Info and Uninstall. The popup is shifted left or up when it would run past the
     * screen edge.
     */
    @SuppressLint("WrongConstant")
    void showPopApp(final View view, int id, final float x, final float y, final String pName, final String lName){

        Constant.hideKeyboard(getActivity());

        RelativeLayout mainPop = new RelativeLayout(context);

        CardView mainCard = new CardView(context);
        mainCard.setCardBackgroundColor(Color.parseColor("#99fbfbfb"));
        mainCard.setRadius((w*3)/100);
        mainCard.setElevation(0);
        RelativeLayout.LayoutParams mainCardParam =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mainCard.setLayoutParams(mainCardParam);
        mainPop.addView(mainCard);

        LinearLayout mainLin = new LinearLayout(context);
        {
            GradientDrawable gr = new GradientDrawable();
            gr.setColor(Color.parseColor("#99fbfbfb"));
            gr.setCornerRadius((w*3)/100);
            mainLin.setBackground(gr);
        }

        mainPop.addView(mainLin);

        // Locked status is an exact match of the package name in the stored list, and it is
        // written to the field that the lock handler reads later.
        ArrayList<String> lockedList = Constant.getLockedList(context);
        if (lockedList.contains(pName)){
            isApplocked=true;
        }else {
            isApplocked=false;
        }

        if (isApplocked==false){

            // LauncherApps permits shortcut queries only for the default launcher, so this check
            // keeps the calls below from throwing a SecurityException.
            if (LauncherUtil.isLauncherDefault(context)){

                final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                List <ShortcutInfo> shortcuts = new ArrayList<>();
                try {
                    // Shortcut queries exist only from API 25 on; older devices get an empty list
                    // and no shortcut rows.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        LauncherApps.ShortcutQuery q = new LauncherApps.ShortcutQuery();
                        q.setQueryFlags(
                                LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                                        LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST |
                                        LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                        );
                        q.setPackage(pName);
                        // The query matches dynamic, manifest and pinned shortcuts of this
                        // package, under the user handle derived from the package's uid. A missing
                        // package throws NameNotFoundException, which is caught here, and the
                        // remaining rows are still added.
                        shortcuts = launcherApps.getShortcuts(q, UserHandle.getUserHandleForUid(context.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA)));
                    }
                    else {
                        shortcuts = Collections.emptyList();
                    }
                    if (shortcuts!=null){
                        for (int i=0; i<shortcuts.size(); i++){
                            ShortcutInfo shortcutInfo = shortcuts.get(i);
                            // Shortcut icons are requested at the screen's density so that they
                            // match the other row icons.
                            final Drawable drawable = launcherApps.getShortcutIconDrawable(shortcutInfo, context.getResources().getDisplayMetrics().densityDpi);
                            CharSequence shortLabel = shortcutInfo.getShortLabel();

                            LinearLayout shortcut = addItemSettings(context, drawable, shortLabel+"");
                            mainLin.addView(shortcut);

                            shortcut.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The shortcut starts under the user that owns it, and the
                                    // popup closes afterwards.
                                    launcherApps.startShortcut(shortcutInfo.getPackage(),shortcutInfo.getId(),null,null,shortcutInfo.getUserHandle());
                                    if (popupWindowApp!=null){
                                        popupWindowApp.dismiss();
                                    }
                                }
                            });
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

        //Add to Home
        {
            Drawable pinToStart = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_to_start_black,null);
            final LinearLayout pinToLay = addItemSettings(context,pinToStart ,"Add to Home");
            mainLin.addView(pinToLay);
            // The row flashes white, and 100 ms later the popup closes and the app is placed on
            // the current home page.
            pinToLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pinToLay.setBackgroundColor(Color.WHITE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindowApp.dismiss();
                            addAppToHome(pName,lName);
                        }
                    },100);
                }
            });
        }

        //lock
        final LinearLayout lockLay;
        // The lock row's label and icon follow the locked state just computed; its action is wired
        // further down.
        if (isApplocked){
            Drawable unlock = ResourcesCompat.getDrawable(getResources(), R.drawable.unlock_icon,null);
            lockLay = addItemSettings(context,unlock ,"Unlock ");
            mainLin.addView(lockLay);
        }else {
            Drawable lock = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_icon,null);
            lockLay =  addItemSettings(context,lock ,"Lock ");
            mainLin.addView(lockLay);
        }
        //hide
        Drawable hide = ResourcesCompat.getDrawable(getResources(), R.drawable.hide_icon_black,null);
        final LinearLayout hideLay =  addItemSettings(context,hide ,"Hide App");
        mainLin.addView(hideLay);
        //App info
        Drawable appInfo = ResourcesCompat.getDrawable(getResources(), R.drawable.info_icon_black,null);
        final LinearLayout appInfoLay =  addItemSettings(context,appInfo ,"App Info");
        mainLin.addView(appInfoLay);
        //uninstall
        Drawable uninstall = ResourcesCompat.getDrawable(getResources(), R.drawable.uninstall_icon_black,null);
        final LinearLayout uninstallLay =  addItemSettings(context,uninstall ,"Uninstall");
        mainLin.addView(uninstallLay);

        // The popup is 40% of screen width, or 432 pixels on a 1080-pixel screen.
        int popupWidth = (w*40)/100;
        // The row height is box_height% of h, truncated first and then multiplied by the row
        // count. With h=2000 that is 100 pixels per row, so five rows without shortcuts give 500
        // pixels and two extra shortcuts give 700.
        int popupHeight = ((h*box_height/100))*mainLin.getChildCount();


        mainLin.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(popupWidth, popupHeight);
        mainLin.setLayoutParams(lParam);


        // After a 200 ms flash the popup closes and the lock state toggles, using the isApplocked
        // value from when this popup was built. Unlocking passes the package and lName joined by
        // "//", while locking passes the package alone.
        lockLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockLay.setBackgroundColor(Color.WHITE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp!=null) {
                            popupWindowApp.dismiss();
                        }

                        if (isApplocked){
                            Constant.unlockApp(context,pName+"//"+lName);
                        }else {
                            // With no stored PIN the app is not locked this time; the user is sent
                            // to create a PIN instead.
                            if (Constant.getLockPin(context).equalsIgnoreCase("")){
                                Toast.makeText(context,"Create Pin to Lock Apps",Toast.LENGTH_SHORT).show();
                                Constant.createpin(context);
                            }else {
                                Constant.addApptoLock(context,pName);
                                Toast.makeText(context,"App Locked",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },200);
            }
        });

        hideLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding runs only when the purchase flag is set; otherwise a "Prime Feature"
                // toast and dialog appear. Unlike the other rows, it acts at once with no flash
                // delay.
                if (Constant.isItemPurchased(context)){
                    Constant.hideApp(context,pName);
                    if (popupWindowApp!=null) {
                        popupWindowApp.dismiss();
                    }
                    startActivity(new Intent(context,BlackActivity.class));
                    Toast.makeText(context,"App hidden",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context,"Prime Feature",Toast.LENGTH_SHORT).show();
                    Constant.showPrimeDialog(context);
                }

            }
        });

        appInfoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appInfoLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appInfoLay.setBackgroundColor(Color.TRANSPARENT);
                        if (popupWindowApp!=null) {
                            popupWindowApp.dismiss();
                        }
                        // The app's own details page is opened first; if no activity handles it,
                        // the generic apps settings page is opened instead.
                        try {
                            //Open the specific App Info page:
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + pName));
                            startActivity(intent);

                        } catch ( ActivityNotFoundException e ) {
                            //Open the generic Apps page:
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);

                        }
                    }
                },200);
            }
        });
        uninstallLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uninstallLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uninstallLay.setBackgroundColor(Color.TRANSPARENT);
                        if (popupWindowApp!=null) {
                            popupWindowApp.dismiss();
                        }
                        // Removal is delegated to Constant.uninstallApp, 200 ms after the flash
                        // and after the popup closes.
                        Constant.uninstallApp(context,pName);
                    }
                },200);
            }
        });

        // The pivot starts at the view's top-left corner, so scaling grows out from the tap point.
        mainLin.setPivotX(0);
        mainLin.setPivotY(0);

        float row_x=x,row_y=y;

        // When the popup would pass the right edge, it moves left by its own width. With w=1080
        // and x=900: 900+432=1332>1080, so row_x becomes 468.
        if ((row_x)+(( w * 40)/100) >w){
            row_x=row_x-(( w * 40)/100);
            mainLin.setPivotX(w);
        }

        // The vertical check works the same way with the computed height. With h=2000, y=1800 and
        // a 500-pixel popup: 2300>2000, so row_y becomes 1300.
        if ((row_y)+(popupHeight) >h){
            row_y=row_y-popupHeight;
            mainLin.setPivotY(h);
        }

        // The popup is created focusable, so it takes input focus while it is shown, and handlers
        // close it through this field.
        popupWindowApp = new PopupWindow(mainPop, popupWidth, popupHeight, true);
        // TOP|START gravity makes the two offsets absolute screen coordinates for the popup's
        // top-left corner.
        popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) (row_x), (int) (row_y));

        // The list starts at zero scale and animates back to full size with zero duration, so it
        // appears at full size on the next frame.
        mainLin.setScaleY(0);
        mainLin.setScaleX(0);
        mainLin.animate().scaleX(1f).setDuration(0);
        mainLin.animate().scaleY(1f).setDuration(0);

    }

    /**
     * Builds one popup row: a horizontal layout widht% of w wide and box_height% of h high,
     * holding an icon 5% of w square and a label with a 2% left margin. With w=1080 and h=2000
     * that is a 486 by 100 row with a 54-pixel icon.
     */
    LinearLayout addItemSettings(Context context, Drawable icon, String name){

        Typeface typeface = Constant.getTypeface(context);

        int widthInPX = (widht*w)/100;
        int heightInPX = (box_height*h)/100;
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linParam = new LinearLayout.LayoutParams(widthInPX, heightInPX);
        linearLayout.setLayoutParams(linParam);
        linearLayout.setPadding((w*3)/100,0,(w*3)/100,0);

        ImageView linImage = new ImageView(context);
        LinearLayout.LayoutParams linImageParam = new LinearLayout.LayoutParams(((w*5)/100), ((w*5)/100));
        linImage.setLayoutParams(linImageParam);
        linImage.setImageDrawable(icon);

        TextView linTextview = new TextView(context);
        LinearLayout.LayoutParams linTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linTextParam.setMargins((w*2)/100,0,0,0);
        linTextview.setLayoutParams(linTextParam);
        linTextview.setText(name);
        linTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        linTextview.setTypeface(typeface);
        linTextview.setTextColor(Color.parseColor("#333333"));

        linearLayout.addView(linImage);
        linearLayout.addView(linTextview);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        return linearLayout;
    }

    /**
     * Sends a local broadcast whose action is the given name, so whatever receiver is registered
     * under that action can reload that home page.
     */
    private void loadHomeApps (final Context context, final String homeName){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(homeName);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Places the app on the current home page. The page is taken from the view pager position and
     * its name from HOME_NAMES. Spots are tried in Constant.homePriorityList order, and the first
     * one that is empty, or that holds an app now in the hidden list, is replaced. The array is
     * then saved and a reload is broadcast. Nothing happens if the view pager or the name list is
     * null.
     */
    void addAppToHome(String pName, String lName){
        if (MainActivity.view_pager!=null){
            ArrayHelper arrayHelper = new ArrayHelper(context);
            int position = MainActivity.view_pager.getCurrentItem();
            if (MainActivity.HOME_NAMES!=null){
                String name = MainActivity.HOME_NAMES.get(position);
                ArrayList<String> homeAppList = arrayHelper.getArray(name);
                ArrayList<Integer> priorityList = Constant.homePriorityList();
                for (int i=0; i<priorityList.size(); i++){
                    int prioritySpot = priorityList.get(i);
                    // Priority entries are indices into the stored home array, so each one must be
                    // within that array's size.
                    String homespot = homeAppList.get(prioritySpot);
                    if (homespot.contains(Constant.TAG_APP)) {
                        // Stored app spots follow the format written below,
                        // tag//package//lName//0.0//0.0, so split[1] is the package name.
                        String[] split = homespot.split("//");
                        if (Constant.getHiddenApp(context).contains(split[1])){
                            Toast.makeText(context,pName,Toast.LENGTH_SHORT).show();
                            homeAppList.set(prioritySpot, Constant.TAG_APP + "//" + pName + "//" + lName + "//" + "0.0" + "//" + "0.0");
                            break;
                        }
                    }

                    if (homespot.equalsIgnoreCase(Constant.TAG_EMPTY)){
                        // An empty spot takes the new entry, and the break stops the search so
                        // only one spot is filled.
                        homeAppList.set(prioritySpot,Constant.TAG_APP + "//" + pName + "//" + lName + "//" + "0.0" + "//" + "0.0");
                        break;
                    }
                }

                // The array is saved even when no spot was free, and the reload broadcast is still
                // sent in that case.
                arrayHelper.saveArray(name,homeAppList);

                loadHomeApps(context,"load_home_" + name);
            }
        }
    }

}
