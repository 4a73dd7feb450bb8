/*
 * Maps app components to drawables from an icon pack. It parses the pack's appfilter, read from an
 * XML resource or else from an asset, into a static map from component string to drawable name.
 * The map, the pack's Resources and the loaded flag are static and shared by all callers.
 * getDrawableIconForPackage and getDrawableId call load lazily on first use. clearIconPackStuff
 * clears the flag and the map, so the next lookup parses the pack again.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ArcIconManager  {

    private static final String TAG = "IconPackManager";
    /**
     * Keys are the "component" attribute text exactly as written in the appfilter, and values are
     * the "drawable" names. load never clears the map; only clearIconPackStuff does.
     */
    private static final HashMap<String, String> mPackagesDrawables = new HashMap<String, String>();
    private static Resources iconPackres = null;
    /**
     * Set only after parsing finishes, including when no appfilter exists. It stays false when an
     * exception is caught, so the next lookup tries to load again.
     */
    private static boolean mLoaded;


    public static void load(Context context, String iconPackPackage) {
        if (context == null) {
            return;
        }

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);

            XmlPullParser appfilterxml = parserFactory.newPullParser();
            iconPackres = context.getPackageManager().getResourcesForApplication(iconPackPackage);
            // The compiled XML resource is tried first. An appfilter.xml asset is the fallback
            // when the id is 0.
            int appfilterid = iconPackres.getIdentifier("appfilter", "xml", iconPackPackage);

            if (appfilterid > 0) {
                appfilterxml = iconPackres.getXml(appfilterid);
            } else {
                try {
                    iconPackres = context.getPackageManager().getResourcesForApplication(iconPackPackage);
                    InputStream appfile = iconPackres.getAssets().open("appfilter.xml");
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    appfilterxml = factory.newPullParser();
                    appfilterxml.setInput(appfile, "utf-8");
                } catch (IOException e1) {
                    Log.d(TAG, "No appfilter.xml file");
                    // Nothing to parse: the pack is marked loaded below with an empty map.
                    appfilterxml = null;
                }

            }
            if (appfilterxml != null) {
                int eventType = appfilterxml.getEventType();
                // Walks every parser event up to the end of the document. Only start tags named
                // "item" are read.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (appfilterxml.getName().equals("item")) {
                            String component = null;
                            String drawable = null;
                            for (int i = 0; i < appfilterxml.getAttributeCount(); i++) {
                                if (appfilterxml.getAttributeName(i).equals("component")) {
                                    component = appfilterxml.getAttributeValue(i);
                                } else if (appfilterxml.getAttributeName(i).equals("drawable")) {
                                    drawable = appfilterxml.getAttributeValue(i);
                                }
                            }
                            // When a component appears twice, the first drawable is kept. An item
                            // without a component attribute is stored under a null key.
                            if (!mPackagesDrawables.containsKey(component)) {
                                mPackagesDrawables.put(component, drawable);
                            }
                        }
                    }

                    eventType = appfilterxml.next();
                }
            }
            mLoaded = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Cannot load icon pack");
        } catch (XmlPullParserException e) {
            Log.d(TAG, "Cannot parse icon pack appfilter.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no pack resources are loaded, when the name has no drawable id, or when
     * the resource lookup throws.
     */
    public static Drawable loadDrawable(String drawableName, String iconPackPackage) {
        if (iconPackres != null) {
            int id = iconPackres.getIdentifier(drawableName, "drawable", iconPackPackage);
            if (id > 0) {
                try {
                    return iconPackres.getDrawable(id);
                } catch (Resources.NotFoundException ignored) {
                }
            }
        }
        return null;
    }


    public static Drawable getDrawableIconForPackage(Context mContext, String iconPack, String PackageName, String ClassName, Drawable bck) {
        if (!mLoaded) {
            load(mContext, iconPack);
        }

        // Builds the key in ComponentName.toString() form, for example
        // "ComponentInfo{com.example/com.example.Main}", to match the appfilter entries.
        String componentName = "ComponentInfo{" + PackageName + "/" + ClassName + "}";
        String drawableName = mPackagesDrawables.get(componentName);

        if (drawableName != null) {
            return loadDrawable(drawableName, iconPack);
        } else {
            // bck is returned only when the map has no entry. A mapped name whose drawable cannot
            // be loaded gives null instead.
            return bck;
        }


    }


    /**
     * Returns a drawable resource id from the pack, or 0 when none is found.
     */
    public static int getDrawableId(AppCompatActivity context, String iconPack, String PackageName, Drawable bck) {
        if (!mLoaded) {
            load(context, iconPack);
        }
        // No pack resources were ever loaded, for example when the pack is not installed.
        if (iconPackres == null) {
            return 0;
        }

        PackageManager packMan = context.getPackageManager();

        String componentName = null;

        // Packages with no launchable activity leave componentName null, so both the map lookup
        // and the fallback by name are skipped.
        if (packMan.getLaunchIntentForPackage(PackageName) != null) {
            componentName = packMan.getLaunchIntentForPackage(PackageName).getComponent().toString();
        }

        String drawableName = mPackagesDrawables.get(componentName);

        int resId = 0;

        if (drawableName != null) {
            resId = iconPackres.getIdentifier(drawableName, "drawable", iconPack);
        } else {

            if (componentName != null) {
                // The fallback takes the text inside the braces, lowercases it and turns dots and
                // slashes into underscores. For example,
                // "ComponentInfo{com.example.app/com.example.app.Main}" becomes
                // "com_example_app_com_example_app_main", which is then looked up as a drawable.
                int start = componentName.indexOf("{") + 1;
                int end = componentName.indexOf("}", start);

                if (end > start) {
                    String iconResource = componentName.substring(start, end).toLowerCase(Locale.ROOT).replace(".", "_").replace("/", "_");
                    if (iconPackres.getIdentifier(iconResource, "drawable", iconPack) > 0) {
                        resId = iconPackres.getIdentifier(iconResource, "drawable", iconPack);//here I capture the icon
                        return resId;
                    }


                }
            }
        }
        return resId;
    }


    /**
     * Keeps iconPackres. The next lookup calls load again, which replaces it.
     */
    public static void clearIconPackStuff() {
        mLoaded = false;
        mPackagesDrawables.clear();
    }


}
