/*
 * Shows remote wallpapers as a three-column grid of thumbnails. onCreateView builds the grid over
 * wallpaperList and starts HttpGetRequest. That task posts a form to the wallpaper endpoint,
 * parses the "cwall" JSON array into WallpaperSingleList entries on the main thread and notifies
 * the adapter. The adapter and the task share the same list instance. Tapping a thumbnail opens
 * WallpaperFullActivity with the full image address. A separate button opens the system chooser
 * for setting a wallpaper.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperFragment extends Fragment {

    /**
     * Captured in onAttach, so it is set before onCreateView uses it for sizing, colours and the
     * adapter.
     */
    Context context;
    int screenWidth, screenHeight;
    /**
     * The adapter reads this same list, so entries that HttpGetRequest adds appear once
     * notifyDataSetChanged is called.
     */
    ArrayList<WallpaperSingleList> wallpaperList;
    TextView use_phone_wall;
    ProgressBar prBar1;
    private static final int WRITE_PERMISSION = 112;
    WallpaperAdapter wallpaperAdapter;
    RecyclerView wallpaper_recyler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_fragment, container, false);
        // Screen width in pixels drives every size below. For a 1080 px width, margins and padding
        // are 1080*3/100 = 32 px and the border stroke is 1080/200 = 5 px, using integer division.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        wallpaperList = new ArrayList<>();
        use_phone_wall = view.findViewById(R.id.use_phone_wall);
        prBar1 = view.findViewById(R.id.prBar1);
        prBar1.getIndeterminateDrawable().setColorFilter(Constant.getAccentColor(context), PorterDuff.Mode.SRC_ATOP);
        wallpaper_recyler = view.findViewById(R.id.wallpaper_recyler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        wallpaper_recyler.setLayoutManager(gridLayoutManager);
        wallpaperAdapter = new WallpaperAdapter(context, wallpaperList);
        wallpaper_recyler.setAdapter(wallpaperAdapter);

        // The fetch starts as soon as the view is built, and the progress bar stays visible until
        // onPostExecute hides it.
        new HttpGetRequest().execute("http://launcher-host.example/alpha/al/a1/index.php/windows_api/wallpaper");

        LinearLayout.LayoutParams useWallLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        useWallLP.setMargins(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
        use_phone_wall.setLayoutParams(useWallLP);
        use_phone_wall.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);

        use_phone_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps ACTION_SET_WALLPAPER in a chooser, so the user picks which installed app
                // sets the wallpaper.
                Intent selectWall = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "Set Wallpaper");
                startActivity(selectWall);
            }
        });

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(screenWidth / 200, Color.parseColor("#222222"));
        use_phone_wall.setBackground(drawable);
        use_phone_wall.setTypeface(Constant.getTypeface(context));

        return view;
    }


    /**
     * Runs onPreExecute, doInBackground and onPostExecute in that order. Only doInBackground runs
     * off the main thread, so all list and view changes happen on the main thread.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {

        OkHttpClient client = new OkHttpClient();

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            MultipartBody.Builder multipartBody;
            MultipartBody requestBody;

            // The request body is a multipart form with the single field "callvalue".
            multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("callvalue", "alpha");
            requestBody = multipartBody.build();

            builder.url(params[0]);
            builder.post(requestBody);

            Request request = builder.build();
            // Any failure, including a network error or a missing response body, is caught and
            // turned into a null result.
            try {
                Call call = client.newCall(request);
                Response response = call.execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing happens on the main thread before the background call, so a repeated
            // request does not append to old entries.
            wallpaperList.clear();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress bar is hidden whatever the outcome, and a null result leaves the grid
            // empty.
            prBar1.setVisibility(View.GONE);
            if (result != null) {
                Log.e("wall_json", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray cwall = jsonObject.getJSONArray("cwall");
                    if (cwall != null) {
                        // A missing "thumbnail" or "img_url" key throws JSONException. That ends
                        // the loop and skips notifyDataSetChanged for the entries already added.
                        for (int i = 0; i < cwall.length(); i++) {
                            JSONObject jobj = cwall.getJSONObject(i);
                            String thumb_url = jobj.getString("thumbnail");
                            String main_url = jobj.getString("img_url");

                            WallpaperSingleList single = new WallpaperSingleList();
                            single.setThumNail(thumb_url);
                            single.setMainUrl(main_url);
                            wallpaperList.add(single);
                        }
                    }
                    wallpaperAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {
        private List<WallpaperSingleList> arcDialogLists;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView thum_nail;
            public LinearLayout singleList;

            public MyViewHolder(View view) {
                super(view);
                thum_nail = view.findViewById(R.id.thum_nail);
                singleList = view.findViewById(R.id.singleList);
                // Each cell has a fixed height of a quarter of the screen width, for example 270
                // px with 10 px padding on a 1080 px screen. CENTER_CROP fills the cell without
                // distortion.
                LinearLayout.LayoutParams singleListLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 25 * screenWidth / 100);
                singleList.setLayoutParams(singleListLP);
                singleList.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                thum_nail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public WallpaperAdapter(Context context, List<WallpaperSingleList> arcDialogLists) {
            this.arcDialogLists = arcDialogLists;
            this.context = context;
        }

        @Override
        public WallpaperAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_theme_single, parent, false);
            return new WallpaperAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final WallpaperAdapter.MyViewHolder holder, int position) {
            final WallpaperSingleList list = arcDialogLists.get(position);

            // The server returns relative paths, so both are prefixed with the same base address
            // before use.
            final String thumbUrl = "http://launcher-host.example/alpha/al/a1/" + list.getThumNail();
            Log.e("thumbnail_img", thumbUrl);
            final String mainUrl = "http://launcher-host.example/alpha/al/a1/" + list.getMainUrl();

            // Glide shows loading_icon until the thumbnail arrives and loads into the recycled
            // ImageView, replacing the image from the row's previous use.
            Glide.with(context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.loading_icon)
                    .into(holder.thum_nail);

            // Tapping a thumbnail opens WallpaperFullActivity and passes the full-size image
            // address under "main_url".
            holder.thum_nail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WallpaperFullActivity.class);
                    intent.putExtra("main_url", mainUrl);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arcDialogLists.size();
        }
    }



}
