/*
 * Shows a small loading dialog, downloads the image named by the "main_url" extra into a cache
 * file, hands that file to UCrop for a square crop, then sets the cropped image as the system
 * wallpaper and reopens MainActivity. DownloadGif runs the download and calls applyWallpaper when
 * it succeeds. UCrop's answer comes back through onActivityResult, which decodes the crop and
 * starts the setWallpaper task. Every step uses one cache path, which the crop overwrites in
 * place. The close button and back key cancel a running download before finishing, and the
 * activity closes at once unless Constant.hasLiveWallpaper returns true.
 */
package valrodex.os.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class WallpaperFullActivity extends AppCompatActivity {
    RelativeLayout main_container,headerlay,mainlay;
    boolean isItemPurchased = false;
    int screenWidth, screenHeight;
    AppCompatTextView headerText;
    AppCompatImageView closeImage;
    /**
     * Kept so that the close button and the back key can cancel a download that is still running.
     */
    DownloadGif downloadGif;
    LinearLayout loadingLay;
    TextView loadingText;
    RoundCornerProgressBar progress_bar;
    String mainUrl = "";
    /**
     * Read by the setWallpaper task for the desired wallpaper size and to apply the bitmap.
     */
    WallpaperManager wallpaperManager;
    Typeface typeface;
    String keyStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        typeface = Constant.getTypeface(this);
        // finish() only schedules the close, so onCreate returns at once and no download starts.
        if (!Constant.hasLiveWallpaper(WallpaperFullActivity.this)) {
            finish();
            return;
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        wallpaperManager = WallpaperManager.getInstance(WallpaperFullActivity.this);


        // The changed attributes are written back with setAttributes so that the fullscreen flag,
        // which hides the status bar, takes effect.
        WindowManager.LayoutParams attrs = WallpaperFullActivity.this.getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        WallpaperFullActivity.this.getWindow().setAttributes(attrs);
        getWindow().setNavigationBarColor(Color.WHITE);

        setContentView(R.layout.live_full_activity);
        mainlay = findViewById(R.id.mainlay);
        main_container = findViewById(R.id.main_container);
        main_container.setBackgroundColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        // The dialog box is 90% of the screen width and 30% of its height, centred; on a 1080 by
        // 1920 screen that is 972 by 576 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth * 90 / 100, screenHeight * 30 / 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        main_container.setLayoutParams(layoutParams);
        headerText = findViewById(R.id.header_text);
        closeImage = findViewById(R.id.back_arrow);
        headerlay = findViewById(R.id.headerlay);
        headerText.setTypeface(typeface);
        headerText.setTextColor(Color.parseColor("#111111"));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
        headerText.setLayoutParams(paramsText);
        RelativeLayout.LayoutParams paramsHeader = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header gets 2% of the width as its start margin and 2% of the height above and
        // below, e.g. 21 px and 38 px on a 1080 by 1920 screen.
        paramsHeader.setMargins(screenWidth * 2 / 100, screenHeight * 2 / 100, 0, screenHeight * 2 / 100);
        headerlay.setLayoutParams(paramsHeader);
        // The close button is sized from the height alone, 6% wide and 5% tall, so 115 by 96 px at
        // 1920 px height, with 1% (19 px) padding top and bottom.
        RelativeLayout.LayoutParams close_image_params = new RelativeLayout.LayoutParams(screenHeight * 6 / 100, screenHeight * 5 / 100);
        close_image_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeImage.setLayoutParams(close_image_params);
        closeImage.setPadding(0, screenHeight / 100, 0, screenHeight / 100);
        closeImage.setImageResource(R.drawable.folder_close_icon);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flashes a white icon on red as press feedback, then after 100 ms restores the
                // dark tint, cancels any running download and closes.
                closeImage.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                closeImage.setBackgroundColor(Color.RED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeImage.getDrawable().setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.MULTIPLY);
                        closeImage.setBackgroundColor(Color.TRANSPARENT);
                        if (null != downloadGif) {
                            if (!downloadGif.isCancelled()) {
                                // cancel(true) also interrupts the worker thread, and a cancelled
                                // task runs onCancelled instead of onPostExecute, so no crop is
                                // started.
                                downloadGif.cancel(true);
                            }
                        }

                        finish();
                    }
                }, 100);

            }
        });
        loadingLay = findViewById(R.id.loadingLay);
        loadingText = findViewById(R.id.loadingText);
        loadingText.setTypeface(typeface);
        progress_bar = findViewById(R.id.rounder_bar);
        progress_bar.setProgressColor(Constant.getAccentColor(this));
        progress_bar.setBackgroundColor(Color.parseColor("#50fbfbfb"));
        progress_bar.setRadius(0);
        // The bar is 70% of the width long and 5% of the width tall (756 by 54 px at 1080 px
        // wide); its max of 100 matches the percentages that DownloadGif publishes.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(screenWidth * 70 / 100, screenWidth * 5 / 100);
        progressParams.setMargins(0, screenHeight * 3 / 100, 0, 0);
        progress_bar.setLayoutParams(progressParams);
        progress_bar.setMax(100);
        this.mainUrl = getIntent().getStringExtra("main_url");
        // mainUrl comes straight from the "main_url" extra; if it is missing, new URL(null) throws
        // inside doInBackground, which is caught, and the activity closes without a crop.
        downloadGif = new DownloadGif(mainUrl);
        // execute runs onPreExecute on this thread first, which shows the loading layout, and then
        // runs doInBackground on a worker.
        this.downloadGif.execute(new String[0]);
        this.headerText.setText("Wallpaper");
    }

    /**
     * Streams the URL into a fixed cache file, reporting percent progress; the string argument is
     * unused, and the result is the file's path, or null when the download failed.
     */
    private class DownloadGif extends AsyncTask<String, Integer, String> {
        String wallUrl;

        public DownloadGif(String wallUrl) {
            this.wallUrl = wallUrl;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(wallUrl);
                // This connection is opened only to read the length; the bytes come through
                // url.openStream(), which opens its own connection.
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength() is -1 when the server sends no length; then no percentage is
                // shown.
                int lenghtOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // A single fixed file in the cache directory, so each download overwrites the last
                // one; applyWallpaper rebuilds the same path to find it.
                String path = WallpaperFullActivity.this.getCacheDir() + "/win_wall.jpg";
                OutputStream output = new FileOutputStream(path);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                // Reads up to 1 KB at a time until read returns -1 at the end of the stream,
                // adding each count to the byte total used for the percentage.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent done, e.g. 512 KB of a 1 MB file gives 50.
                    if (lenghtOfFile > 0) {
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The path is returned only after the streams are closed, so the file is complete
                // before the crop opens it.
                return path;
            } catch (Exception e) {
                // Failures are logged and return null, so onPostExecute closes without a crop.
                Log.e("Error: ", "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with the latest percentage and shows it both as text, such
            // as "Loading 42%", and as the bar's fill.
            String value = "Loading " + values[0]
                    + "%";
            loadingText.setText(value);
            progress_bar.setProgress(values[0]);
        }


        @Override
        protected void onPostExecute(String s) {
            // Clears the progress display before the task either closes on failure or moves on to
            // the crop.
            loadingText.setText("0%");
            loadingText.setVisibility(View.INVISIBLE);
            progress_bar.setProgress(100);
            progress_bar.setVisibility(View.GONE);
            if (s == null) {
                Toast.makeText(WallpaperFullActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            applyWallpaper();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLay.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            // Adds nothing to the default behaviour; closing after a cancel is left to the code
            // that cancels.
            super.onCancelled();
        }
    }


    /**
     * Opens UCrop on the downloaded file with the same URI as source and output, so the crop
     * overwrites the file in place. The 16:16 ratio makes the crop square, and the result arrives
     * in onActivityResult under UCrop.REQUEST_CROP.
     */
    void applyWallpaper() {
        String path = WallpaperFullActivity.this.getCacheDir() + "/win_wall.jpg";
        Uri uri = Uri.fromFile(new File(path));
        UCrop.of(uri, uri)
                .withAspectRatio(16, 16)
                .start(WallpaperFullActivity.this);

    }


    /**
     * Builds a display name from the build fields: manufacturer "maker" with model "M1" gives
     * "Maker M1", while a model that already begins with the exact manufacturer string is used
     * alone. The startsWith test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        // Non-letters never use up the pending capital, so "x 2go" becomes "X 2Go"; any whitespace
        // re-arms the capital for the next letter.
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }


    @Override
    public void onBackPressed() {
        // Back does the same cancel-and-close as the close button, without the 100 ms flash.
        if (null != downloadGif) {
            if (!downloadGif.isCancelled()) {
                downloadGif.cancel(true);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful UCrop result that carries data is decoded; any other result falls
        // through to the flag at the end.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                // API 28 and newer decode the output through ImageDecoder and the content
                // resolver; older versions read the output URI's path straight from the file
                // system with BitmapFactory.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)  {

                    try {
                        Uri imageUri = UCrop.getOutput(data);
                        if (null != imageUri) {
                            // Decoding runs on the main thread; an IOException here shows a short
                            // toast and leaves the activity open.
                            Bitmap wallBitmap =  ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(),imageUri));
                            new setWallpaper(this, wallBitmap).execute();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this,"nul",Toast.LENGTH_SHORT).show();
                    }




                } else {
                    Uri uri = UCrop.getOutput(data);


                    Bitmap wallBitmap;
                    if (uri !=null) {
                        String path = uri.getPath();
                        // decodeFile returns null when the file cannot be decoded, which leads to
                        // the toast branch below instead of a wallpaper change.
                        wallBitmap = BitmapFactory.decodeFile(path);
                    }
                    else{
                        wallBitmap=null;
                    }


                    if (null == wallBitmap) {
                        Toast.makeText(this,"nul",Toast.LENGTH_SHORT).show();

                    } else {
                        new setWallpaper(this, wallBitmap).execute();

                    }
                }

                }


        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            UCrop.getError(data);
        }
        // Raised after every result this activity receives, whether the crop succeeded, failed or
        // was cancelled.
        Constant.showAdMain=true;

    }


    /**
     * Scales the bitmap to the launcher's requested wallpaper size off the main thread, sets it,
     * then restarts MainActivity with SYNC_WALLPAPER raised.
     */
    private class setWallpaper extends AsyncTask<String, Void, String> {
        Bitmap wallPaperBitmap;
        Context context;

        private setWallpaper(Context context, Bitmap bitmap) {
            this.context = context;
            wallPaperBitmap = bitmap;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stretches the crop to exactly the desired minimum size that WallpaperManager
            // reports, without keeping its ratio; a 1080 by 1080 crop with a desired 2160 by 1920
            // becomes 2160 by 1920.
            int width = wallpaperManager.getDesiredMinimumWidth();
            int height = wallpaperManager.getDesiredMinimumHeight();
            Bitmap newWallpaperBitmap = Bitmap.createScaledBitmap(wallPaperBitmap, width, height, true);
            try {
                // An IOException is returned, so onPostExecute closes without flagging sync or
                // restarting MainActivity.
                wallpaperManager.setBitmap(newWallpaperBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Toast.makeText(context, "Wallpaper not set", Toast.LENGTH_SHORT).show();
                WallpaperFullActivity.this.finish();
                return;
            }
            // The flag is set before this activity closes and MainActivity is started.
            Constant.SYNC_WALLPAPER = true;
            WallpaperFullActivity.this.finish();
            startActivity(new Intent(WallpaperFullActivity.this, MainActivity.class));


        }


    }

}
