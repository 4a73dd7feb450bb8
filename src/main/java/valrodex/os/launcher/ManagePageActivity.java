/*
 * Sets up a management screen: it reads the display size, inflates its layout and adds a
 * FlowLayout to the mainlay container.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.lankton.flowlayout.FlowLayout;

public class ManagePageActivity extends AppCompatActivity {
    Context context;
    int screenWidth, screenHeight;
    ArrayHelper arrayHelper;
    LinearLayout mainlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        setContentView(R.layout.manage_window_activity);
        mainlay=findViewById(R.id.mainlay);

        // context is assigned first, so ArrayHelper and the FlowLayout both receive this activity
        // as their context.
        arrayHelper = new ArrayHelper(context);
        FlowLayout flowLayout = new FlowLayout(context);
        arrayHelper.getArray(Constant.HOME_FRAGMENT_LIST);
        mainlay.addView(flowLayout);
    }
}
