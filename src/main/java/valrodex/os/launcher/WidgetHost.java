/*
 * App widget host that wraps every hosted widget in a WidgetView, so the launcher's own handling
 * of long presses and swipes applies to each widget.
 */
package valrodex.os.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class WidgetHost extends AppWidgetHost {

    public WidgetHost(Context context, int hostId) {
        super(context, hostId);
    }


    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {

        return new WidgetView(context);
    }
}
