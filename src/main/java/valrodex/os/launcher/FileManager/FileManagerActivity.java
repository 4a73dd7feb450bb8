/*
 * Shows the file manager screen by inflating its layout when the activity is created, with no
 * further behavior.
 */
package valrodex.os.launcher.FileManager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import valrodex.os.launcher.R;

public class FileManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate so AppCompat finishes its setup before the layout is
        // inflated.
        setContentView(R.layout.file_manager_act);
    }
}
