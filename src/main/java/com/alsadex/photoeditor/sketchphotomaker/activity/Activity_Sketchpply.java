/*
 * Lets the user apply TensorFlow sketch filters to one photo and blend the result with the
 * original through an alpha seek bar or swipes. onCreate binds the views, and updateViews hands
 * the image to preView; when preView reports onImageLoaded, the filter list is read from assets
 * and the view's center and scale are recorded. Tapping a filter builds originBitmap once and
 * starts an InferenceTask, which either reuses a cached result or runs the model, then publishes
 * filteredBitmap. Seek bar changes redraw alphaBlendedBitmap over originBitmap, and saving writes
 * that blend and opens Activity_Output. A filter tap relies on onImageLoaded having already set
 * scale and center, because both go into the cache key.
 */
package com.alsadex.photoeditor.sketchphotomaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.alsadex.photoeditor.sketchphotomaker.MyApp;
import com.alsadex.photoeditor.sketchphotomaker.R;
import com.alsadex.photoeditor.sketchphotomaker.common.BaseActivity;
import com.alsadex.photoeditor.sketchphotomaker.utils.CacheManager;
import com.alsadex.photoeditor.sketchphotomaker.utils.LogUtils;
import com.alsadex.photoeditor.sketchphotomaker.utils.SwipeTouchListener;
import com.alsadex.photoeditor.sketchphotomaker.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class Activity_Sketchpply extends BaseActivity {

    static {
        // Loads the native TensorFlow inference library when the class is first initialized,
        // before any InferenceTask creates a TensorFlowInferenceInterface.
        System.loadLibrary("tensorflow_inference");
    }

    /**
     * Width and height that thumbnail-mode inference (mode 3) reads from its source bitmap.
     */
    public static final int THUMB_BITMAP_SIZE = 480;
    /**
     * Kept so hideprogress can dismiss the dialog that showload created; each showload call
     * replaces the reference.
     */
    public AlertDialog progressDialog;
    /**
     * Set to true when a filter tap starts inference and back to false in onPostExecute.
     */
    public boolean nowProcessing = false;
    public CacheManager cacheManager;
    public Filter selectedFilter = null;
    public ArrayList<Filter> filters = new ArrayList<>();
    public FilterAdapter filterAdapter;
    public AppBarLayout appBar;
    public ImageView ivBtnBack, ivBtnSave;
    public TextView mixedText;
    public ImageView pictureView;
    public SubsamplingScaleImageView preView;
    public ProgressBar progressCircle;
    public RecyclerView rvFilter;
    public AppCompatSeekBar seekBar;
    public String mCurrentPhotoPath = "";
    /**
     * Captured from preView in onImageLoaded; both center and scale become part of each inference
     * cache key.
     */
    public PointF center;
    public Float scale;
    /**
     * Pixel buffers rebuilt by each full inference: one packed ARGB int per pixel, and one or
     * three floats per pixel that also receive the model's output.
     */
    public int[] intValues;
    public float[] floatValues;
    /**
     * filteredBitmap holds the model output at origin size, alphaBlendedBitmap is what is shown
     * and saved, and originBitmap is the source image scaled so its longer side is 1280.
     */
    public Bitmap filteredBitmap = null;
    public Bitmap alphaBlendedBitmap = null;
    public Bitmap originBitmap = null;
    /**
     * Adapter position of the last tapped filter, or -1 before the first tap.
     */
    public int prevPosition = -1;
    public MyApp app;

    /**
     * createBitmap with a rotation matrix returns a new bitmap sized to the rotated bounds, so 90
     * or -90 swaps the sides (720x1280 becomes 1280x720); the true flag enables filtered sampling.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Starts this activity with the image Uri set as the intent's data.
     */
    public static void startWithUri(@NonNull Context context, @NonNull Uri imageUri) {
        Intent intent = new Intent(context, Activity_Sketchpply.class);
        intent.setData(imageUri);
        context.startActivity(intent);
    }
    /**
     * Dismisses only a dialog that is still showing; any exception from dismiss is printed and
     * ignored.
     */
    public void hideprogress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the whole filters.json asset, parses it as a JSON array and appends one Filter per
     * element to filters. On any exception it logs and stops, so filters already added before the
     * failure stay in the list.
     */
    public void initFilters() {
        try {
            InputStream is = getAssets().open("filters.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            JSONArray filterJsons = new JSONArray(new String(buffer, "UTF-8"));
            for (int i = 0; i < filterJsons.length(); i++) {
                filters.add(new Filter(filterJsons.getJSONObject(i)));
            }
            // The adapter is created in initViews, which onCreate runs before the image can finish
            // loading, so the row list refreshes once the filters exist.
            if (filterAdapter != null) {
                filterAdapter.notifyDataSetChanged();
            }
            LogUtils.e("#DEBUG", "   initFilters Size:  " + filters.size());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("#DEBUG", "   initFilters Error:  " + e.getMessage());
        }
    }

    @Override
    public void initViews() {
        // Shared cache that InferenceTask reads from and writes to by string key, so a repeated
        // filter tap on the same image skips the model.
        cacheManager = CacheManager.getInstance();

        filterAdapter = new FilterAdapter();
        // Filters are shown as a single horizontal row.
        rvFilter.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvFilter.setAdapter(filterAdapter);
    }

    /**
     * Builds originBitmap at most once: it returns at once if it already exists, and otherwise
     * decodes the full file, scales it so its longer side is 1280 and shows it in pictureView. If
     * decoding fails, a toast is shown and originBitmap stays null, so the caller skips inference.
     */
    public void makeOriginImage() {
        if (originBitmap != null) {
            return;
        }
        int displayImageSize = (int) (preView.getWidth() / scale);
        int displayImageHeight = (int) (preView.getHeight() / scale);

        Bitmap realWholeImage = null;
        try {
            // mCurrentPhotoPath is treated as a file path and turned into a content Uri with the
            // package's ".provider" authority before MediaStore decodes it.
            realWholeImage = MediaStore.Images.Media.getBitmap(getContentResolver(), FileProvider.getUriForFile(
                    activity,getPackageName() + ".provider",
                    new File(mCurrentPhotoPath)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (realWholeImage == null) {
            Toast.makeText(this,"Fail to load image",Toast.LENGTH_SHORT).show();
            return;
        }
        originBitmap = resizeImageForImageView(realWholeImage);
        Util.resizeAndCenterCropBitmap(originBitmap, THUMB_BITMAP_SIZE);

        // From here on the zoomable preView is hidden, and pictureView shows the origin and every
        // later filter result.
        preView.setVisibility(View.GONE);
        pictureView.setImageBitmap(originBitmap);
    }

    @Override
    public void onBackPressed() {
        showBackConfirmationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initViews, updateViews and setListeners use them.
        setContentView(R.layout.activity_filterapply);

        appBar = findViewById(R.id.appBar);
        ivBtnBack = findViewById(R.id.ivBtnBack);
        ivBtnSave = findViewById(R.id.ivBtnSave);
        mixedText = findViewById(R.id.mixed_text);
        pictureView = findViewById(R.id.picture_view);
        preView = findViewById(R.id.pre_view);
        progressCircle = findViewById(R.id.progress_circle);
        rvFilter = findViewById(R.id.rvFilter);
        seekBar = findViewById(R.id.seekBar);

        // May be null when the extra is missing; updateViews checks it with TextUtils.isEmpty,
        // which treats null as empty.
        mCurrentPhotoPath = getIntent().getStringExtra("image");
        Log.e("realpath",""+mCurrentPhotoPath);
        app=MyApp.getInstance();
        initViews();
        updateViews();
        setListeners();
    }

    /**
     * Scales the bitmap so its longer side becomes 1280 while keeping the aspect ratio, enlarging
     * small images as well. Example: 3000x4000 gives outputX = (3000/4000)*1280 = 960 and outputY
     * = 1280; a square image becomes 1280x1280. The false flag selects unfiltered
     * (nearest-neighbour) scaling.
     */
    public Bitmap resizeImageForImageView(Bitmap bitmap) {

        int imageViewSize = 1280;
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();

        int outputX, outputY;

        if (inputHeight > inputWidth) {
            outputX = (int) (((float) inputWidth / inputHeight) * imageViewSize);
            outputY = imageViewSize;
        } else if (inputWidth > inputHeight) {
            outputX = imageViewSize;
            outputY = (int) (((float) inputHeight / inputWidth) * imageViewSize);
        } else if (inputHeight == inputWidth) {
            outputX = imageViewSize;
            outputY = imageViewSize;
        } else {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, outputX, outputY, false);
    }
    /**
     * Builds the output name from the source file name, the filter name and version, and the
     * current Unix time in seconds, for example "<name>-<filter>-v2-t<seconds>.jpg" under the
     * picture home directory. It writes alphaBlendedBitmap as a JPEG at quality 90 and passes this
     * activity to Util.saveImage only when showInterstitial is true. It then opens Activity_Output
     * with the path and finishes. selectedFilter and alphaBlendedBitmap must be set, and both are
     * only set once a filter has been tapped and processed.
     */
    public String saveCurrentImage(boolean showInterstitial) {
        System.out.println("[songtest] saveCurrentImage");
        String originPath = mCurrentPhotoPath;
        String outputDir = Util.getPictureHome();
        String filePath = outputDir + "/"
                + originPath.substring(originPath.lastIndexOf("/") + 1)
                + "-" + selectedFilter.filterName + "-v" + selectedFilter.version
                + "-t" + System.currentTimeMillis() / 1000 + ".jpg";
        Util.saveImage(alphaBlendedBitmap, filePath, 90, showInterstitial ? this : null);
        Toast.makeText(activity, "Image saved into " + Util.getPictureHomeDir(), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, Activity_Output.class);
        intent.putExtra("file", filePath);
        startActivity(intent);
        finish();
        return filePath;
    }

    /**
     * Saves with the interstitial flag set.
     */
    public void saveImage() {
        saveCurrentImage(true);
    }

    /**
     * Records the filter as selected and marks its row: the filter thumbnail is copied and the
     * checker asset is drawn over it at alpha 0x9d (157 of 255, about 62%), unscaled at the
     * top-left. The result goes into filter.imageView, which onBindViewHolder must have set first.
     * Errors are printed and ignored.
     */
    public void selectFilter(Filter filter) {
        selectedFilter = filter;
        try {
            InputStream input = getAssets().open("check-200.png");
            Bitmap filterThumb = filter.thumbnail;
            Bitmap checkerBitmap = BitmapFactory.decodeStream(input);
            input.close();
            Bitmap mixedBitmap = Bitmap.createBitmap(filterThumb.getWidth(), filterThumb.getHeight(), filterThumb.getConfig());
            Canvas canvas = new Canvas(mixedBitmap);
            canvas.drawBitmap(filterThumb, 0f, 0f, null);
            Paint paint = new Paint();
            paint.setAlpha(0x9d);
            canvas.drawBitmap(checkerBitmap, 0f, 0f, paint);
            filter.imageView.setImageBitmap(mixedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the blend by drawing originBitmap opaque and then filteredBitmap on top with the
     * given alpha, 0 to 255. At 0 only the original shows, at 255 only the filter result, and at
     * 128 the mix is about half and half. The two bitmaps line up because resizeOutputBitmap
     * scales the result to the source's size. The alpha is stored on selectedFilter so it comes
     * back when that filter is processed again.
     */
    public void setAlpha(int alpha) {
        Bitmap origin = originBitmap;
        Bitmap changed = this.filteredBitmap;
        alphaBlendedBitmap = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), origin.getConfig());
        Canvas canvas = new Canvas(alphaBlendedBitmap);
        canvas.drawBitmap(origin, 0f, 0f, null);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(changed, 0f, 0f, paint);
        pictureView.setImageBitmap(alphaBlendedBitmap);
        selectedFilter.alpha = alpha;
    }

    @Override
    public void setListeners() {
        ivBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackConfirmationDialog();
            }
        });

        ivBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A timer value of "true" allows an ad: the flag is cleared and the app's ad
                    // timer restarts, then the interstitial is shown if it is loaded, and the save
                    // waits for onAdClosed. In every other case the image is saved at once.
                    if(app.getTimer().equals("true"))
                    {
                        app.setTimer("false");
                        app.startAdTimer();
                        if (app.myFullpagead.isLoaded())
                        {
                            app.myFullpagead.show();
                        }
                        else {
                            saveImage();
                        }
                    }
                    else {
                        saveImage();
                    }
                    // Each click installs a new listener; closing the ad requests the next ad and
                    // then saves.
                    app.myFullpagead.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed() {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            app.myFullpagead.loadAd(adRequest);
                            saveImage();
                        }
                    });
                }
                catch (Exception e)
                {
                    Log.e("Error",""+ e);
                }
            }
        });

        preView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {
                // Filters load only after the image has decoded. The center and scale recorded
                // here feed the cache key.
                initFilters();
                center = preView.getCenter();
                scale = preView.getScale();
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires for user drags and for setProgress calls alike, so any progress change
                // rebuilds the blend.
                setAlpha(i);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



    }

    public void setSeekBarAlpha(int alpha) {
        // SeekBar only calls the change listener when the value actually differs, which is why
        // onPostExecute also calls setAlpha directly.
        seekBar.setProgress(alpha);
    }

    /**
     * Builds an untitled dialog with a transparent window from the back_dialog layout. "Yes"
     * dismisses it and closes the activity, "No" just dismisses it, and a touch outside cancels
     * it.
     */
    public void showBackConfirmationDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        Button back_yes=dialog.findViewById(R.id.yes_exit);
        Button back_no=dialog.findViewById(R.id.no_exit);
        back_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        back_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a progress dialog with a transparent window that a touch outside cannot close, and
     * keeps it in progressDialog for hideprogress.
     */
    public void showload(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setView(inflater.inflate(R.layout.progressdialog, null));
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
    }

    /**
     * Installs a swipe handler on pictureView after each full inference, replacing the previous
     * one. Both swipe directions change alpha by the speed that SwipeTouchListener reports, and
     * ending the swipe hides the percentage label.
     */
    public void updatePicture() {
        pictureView.setOnTouchListener(new SwipeTouchListener(getBaseContext()) {
            @Override
            public void onSwipeRight(float speed) {
                adjustAlpha(speed);
            }

            @Override
            public void onSwipeLeft(float speed) {
                adjustAlpha(speed);
            }

            @Override
            public void onSwipeEnd() {
                mixedText.setVisibility(View.GONE);
            }

            // Subtracts a third of the speed from the current progress and clamps the result to
            // 0..255. Example: progress 200 with speed 60 gives 180, and the label shows
            // 180*100/255 = 70% through integer division. Setting the progress then triggers
            // setAlpha through the seek bar listener.
            private void adjustAlpha(float speed) {
                mixedText.setVisibility(View.VISIBLE);
                int alpha = seekBar.getProgress();
                alpha -= (int) (speed / 3f);
                if (alpha < 0) alpha = 0;
                if (alpha > 255) alpha = 255;
                mixedText.setText(alpha * 100 / 255 + "%");
                seekBar.setProgress(alpha);
            }
        });
    }

    @Override
    public void updateViews() {
        // The EXIF orientation tag is applied when the image is displayed.
        preView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        // A non-empty path is loaded through the FileProvider Uri; otherwise the app-wide
        // selectedImageUri is shown, and its path becomes mCurrentPhotoPath for later decoding,
        // cache keys and file names.
        if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
            preView.setImage(ImageSource.uri(FileProvider.getUriForFile(activity,getPackageName() + ".provider", new File(mCurrentPhotoPath))));
        } else {
            mCurrentPhotoPath=myApp.selectedImageUri.getPath();
            Log.e("realpath1",""+mCurrentPhotoPath);
            preView.setImage(ImageSource.uri(myApp.selectedImageUri));
        }

    }

    /**
     * The last full-size inference result; onPostExecute assigns the same object to
     * filteredBitmap.
     */
    public Bitmap resultBitmap;

    /**
     * Binds each Filter to a row and stores the row's thumbnail view on the Filter so selectFilter
     * can draw into it. The selected filter gets its overlay and checker mix again on every bind.
     */
    public class FilterAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FilterHolder holder = (FilterHolder) viewHolder;
            Filter filter = filters.get(position);
            // Rows are recycled, so filter.imageView always refers to the view that most recently
            // bound this filter.
            filter.imageView = holder.thumbnailView;
            holder.thumbnailView.setImageBitmap(filter.thumbnail);
            boolean selected = filter.selected;
            holder.selectedOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                selectFilter(filter);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(activity).inflate(R.layout.row_filter, parent, false));
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        public class FilterHolder extends RecyclerView.ViewHolder {


            public ImageView thumbnailView;
            public RelativeLayout selectedOverlay;

            public FilterHolder(final View itemView) {
                super(itemView);
                thumbnailView = itemView.findViewById(R.id.ivFilter);
                selectedOverlay = itemView.findViewById(R.id.rlSelected);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The seek bar stays hidden while a new result is computed; onPostExecute
                        // shows it again.
                        if (seekBar.getVisibility() == View.VISIBLE) {
                            seekBar.setVisibility(View.GONE);
                        }

                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder
                        // is not currently bound to a position.
                        int position = getAdapterPosition();
                        if (prevPosition == -1) {
                            prevPosition = position;
                        } else {
                            // Clears the previous filter's selected flag so the overlay appears
                            // only on the new choice after rebinding.
                            filters.get(prevPosition).selected = false;
                        }
                        prevPosition = position;
                        if (position != -1) {
                            filters.get(position).selected = true;

                            Filter filter = filters.get(position);
                            nowProcessing = true;
                            selectFilter(filter);
                            {
                                // The key joins the image path, zoom scale, view center, filter
                                // name and version with "//", so repeating the same filter on the
                                // same image view state hits the cache. scale and center must
                                // already be set by onImageLoaded.
                                String key = mCurrentPhotoPath + "//" + scale.toString() + "//" + center.toString() + "//" + filter.filterName + "//" + filter.version;
                                if (originBitmap == null)
                                    makeOriginImage();
                                if (originBitmap != null)
                                    new InferenceTask(filter, originBitmap, pictureView, false).execute(key);
                            }

                        }
                        // Rebinds every row so the selection overlays and the checker mix are
                        // redrawn.
                        filterAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * One filter entry from filters.json. alpha starts at 255, which means fully filtered.
     */
    public class Filter {
        public int alpha = 0xff;
        public boolean selected = false;
        public String filterName;
        public String version;
        public String colorMode;
        public ImageView imageView;
        public Bitmap thumbnail;

        /**
         * Reads name, version, display and color from the JSON object, then loads the asset
         * "<name>-v<version>-thumb.png" and center-crops it to 200. A missing key or asset is
         * caught and printed, and the remaining fields stay null.
         */
        public Filter(JSONObject jsonObject) {
            try {
                filterName = jsonObject.getString("name");
                version = jsonObject.getString("version");
                String displayName = jsonObject.getString("display");
                colorMode = jsonObject.getString("color");

                InputStream input = getAssets().open(filterName + "-v" + version + "-thumb.png");
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                thumbnail = Util.resizeAndCenterCropBitmap(bitmap, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // mode 1: 960x540 model, mode 2: 960x960 model, mode 3: thumbnail model
        public String getModelPath(int mode) {
            String prefix = "file:///android_asset/"+filterName+"-";
            if(mode == 1) {
                prefix += "rect-v";
            } else if(mode==2) {
                prefix += "square-v";
            } else if(mode==3) {
                prefix += "thumb-v";
            } else {
                return null;
            }
            return prefix + version + ".pb";
        }
    }

    /**
     * Runs one filter model off the UI thread and shows the result on it. mode starts at 0, is 3
     * for thumbnails, and is set to 1 or 2 in doInBackground according to the prepared input
     * height. Results are cached under the key passed to execute.
     */
    public class InferenceTask extends AsyncTask<String, Integer, Boolean> {

        public Filter filter;
        public ImageView targetView;
        public Bitmap outputBitmap;
        public Bitmap inputBitmap;
        public Bitmap sourceBitmap;
        public Bitmap finalBitmap;
        public long startTime;
        public long endTime;
        public boolean rotated;
        public long processTimeMs;
        public int targetWidth;
        public int targetHeight;
        public int mode = 0;
        public TensorFlowInferenceInterface inferenceInterface;


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only full-size runs time themselves and show the progress dialog.
            if (mode != 3) {
                startTime = System.currentTimeMillis();
                showload(Activity_Sketchpply.this);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        public InferenceTask(Filter filter, Bitmap sourceBitmap, ImageView targetView, Boolean isThumb) {
            this.filter = filter;
            this.sourceBitmap = sourceBitmap;
            this.targetView = targetView;
            if (isThumb) {
                mode = 3;
            }
        }


        @Override
        public Boolean doInBackground(String... strings) {
            String key = strings[0];
            Bitmap cachedBitmap = cacheManager.getBitmap(key);
            // A cached entry is already at its final size because the bitmap is cached after
            // resizeOutputBitmap, so all preparation and inference are skipped.
            if (cachedBitmap != null) {
                finalBitmap = cachedBitmap;

            } else {
                rotated = false;
                inputBitmap = sourceBitmap;
                if (mode == 3) {
                    targetWidth = THUMB_BITMAP_SIZE;
                    targetHeight = THUMB_BITMAP_SIZE;
                } else {

                    System.out.println("[songtest] o-w:" + sourceBitmap.getWidth() + ", o-h:" + sourceBitmap.getHeight());
                    // Portrait images are turned 90 degrees so the width is at least the height,
                    // which suits the 960-wide models; rotated tells resizeOutputBitmap to turn
                    // the result back.
                    if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                        inputBitmap = rotateImage(sourceBitmap, 90);
                        rotated = true;
                    }
                    System.out.println("[songtest] i-w:" + sourceBitmap.getWidth() + ", i-h:" + sourceBitmap.getHeight());
                    targetWidth = 960;
                    // After rotation, any height above 540 selects the 960x960 square model (mode
                    // 2), and 540 or less selects the 960x540 one (mode 1). Example: a 960x1280
                    // origin is rotated to 1280x960, and since 960 > 540 it is resized to 960x960;
                    // a 1280x540 origin is resized to 960x540 in mode 1.
                    if (inputBitmap.getHeight() > 540) {
                        targetHeight = 960;
                        mode = 2;
                        if (inputBitmap.getHeight() != 960 || inputBitmap.getWidth() != 960) {
                            inputBitmap = Util.resizeBitmap(inputBitmap, 960, 960);
                        }
                    } else {
                        targetHeight = 540;
                        mode = 1;
                        if (inputBitmap.getHeight() != 540 || inputBitmap.getWidth() != 960) {
                            inputBitmap = Util.resizeBitmap(inputBitmap, 960, 540);
                        }
                    }
                }
                    try {
                        // The graph is loaded from the asset path for the chosen mode; a load
                        // failure is logged here.
                        inferenceInterface = new TensorFlowInferenceInterface(getAssets(), filter.getModelPath(mode));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("#DEBUG", "   preProcess:  Error:  " + e.getMessage());
                    }
                    Log.e("#DEBUGnn", "" + filter.getModelPath(mode));

                // getPixels with stride targetWidth reads exactly targetWidth x targetHeight
                // pixels, so inputBitmap must have at least those dimensions. The resize above
                // guarantees this in modes 1 and 2; mode 3 relies on the source already being
                // 480x480.
                intValues = new int[targetWidth * targetHeight];
                inputBitmap.getPixels(intValues, 0, targetWidth, 0, 0, targetWidth, targetHeight);
                Log.e("#DEBUG", "    input:  Pixels: intValues Length:  " + intValues.length);
                Log.e("#DEBUG", "    input:  Width:  " + targetWidth + "  Height: " + targetHeight);
                // Color models get three floats per pixel (R, G, B as 0..255, row-major) with
                // shape [1, H, W, 3]. Other models get one luminance value, 0.299R + 0.587G +
                // 0.114B, with shape [1, H, W, 1]; for example pure red gives 76.245.
                if (filter.colorMode.equals("color")) {
                    System.out.println("[songtest] filter.color == color");
                    floatValues = new float[targetWidth * targetHeight * 3];
                    for (int i = 0; i < intValues.length; ++i) {
                        final int val = intValues[i];
                        floatValues[i * 3 + 0] = (((val >> 16) & 0xFF));
                        floatValues[i * 3 + 1] = (((val >> 8) & 0xFF));
                        floatValues[i * 3 + 2] = (((val) & 0xFF));
                    }
                    Log.e("#DEBUG", "input: color floatValues Length:" + floatValues.length);
                    inferenceInterface.feed("deepsketch/input", floatValues, 1, targetHeight, targetWidth, 3);
                } else {
                    floatValues = new float[targetWidth * targetHeight];
                    for (int i = 0; i < intValues.length; ++i) {
                        final int val = intValues[i];
                        floatValues[i] = 0.0f
                                + 0.299f * Color.red(val)
                                + 0.587f * Color.green(val)
                                + 0.114f * Color.blue(val);

                    }
                    Log.e("#DEBUG", "    input:  floatValues Length:  " + floatValues.length);
                    inferenceInterface.feed("deepsketch/input", floatValues, 1, targetHeight, targetWidth, 1);
                }

                try {
                    // The false argument turns off run statistics collection.
                    inferenceInterface.run(new String[]{"deepsketch/output"}, false);

                } catch (Exception e) {
                }


                // The output is fetched into the same float buffer, so the model must return the
                // same count as its input: one value per pixel in gray mode and three in color
                // mode. The interface is closed once the values have been copied out.
                inferenceInterface.fetch("deepsketch/output", floatValues);
                inferenceInterface.close();

                // Gray output: each value is cast to int and copied into R, G and B with full
                // opacity, so 128.7 becomes 128 and the pixel 0xFF808080. The packing expects
                // values already in 0..255.
                if (!filter.colorMode.equals("color")) {
                    Log.e("iscolored", "yes");
                    for (int i = 0; i < intValues.length; ++i) {
                        intValues[i] =
                                0xFF000000
                                        | (((int) (floatValues[i])) << 16)
                                        | (((int) (floatValues[i])) << 8)
                                        | ((int) (floatValues[i]));
                    }
                } else {
                    Log.e("iscolored", "no");

                    // Color output: each float triple is cast and packed into one opaque ARGB
                    // pixel.
                    for (int i = 0; i < intValues.length; ++i) {
                        intValues[i] =
                                0xFF000000
                                        | (((int) (floatValues[i * 3 + 0])) << 16)
                                        | (((int) (floatValues[i * 3 + 1])) << 8)
                                        | ((int) (floatValues[i * 3 + 2]));
                    }
                }
                // Builds the result at the model's size, then scales it back toward the source
                // size.
                outputBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                outputBitmap.setPixels(intValues, 0, targetWidth, 0, 0, targetWidth, targetHeight);
                Log.e("#DEBUG", "    input:  Pixels:  Length:  " + intValues.length);

                System.out.println("[songtest] inferencing succeeded");
                resizeOutputBitmap();

                // Stores the resized bitmap, which lets a later hit use it as it is.
                cacheManager.setBitmap(key, finalBitmap);
            }
            return true;
        }

        /**
         * Thumbnails become 200x200. Full-size results are first turned back by -90 if the input
         * was rotated, then scaled to the source's dimensions. Example: a 960x1280 source runs as
         * 960x960, stays 960x960 after rotating back, and is scaled to 960x1280.
         */
        public final void resizeOutputBitmap() {
            if (mode == 3) {
                finalBitmap = Util.resizeBitmap(outputBitmap, 200, 200);
            } else {
                if (rotated) {
                    outputBitmap = rotateImage(outputBitmap, -90);
                }
                finalBitmap = Util.resizeBitmap(outputBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            }
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Thumbnail runs only replace the filter's thumbnail and its view.
            if (mode == 3) {
                filter.thumbnail = finalBitmap;
                targetView.setImageBitmap(finalBitmap);
            } else {
                {
                    // Full runs close the dialog and show the result. The same bitmap becomes both
                    // filteredBitmap and alphaBlendedBitmap until setAlpha builds the blend, and
                    // the swipe handler, seek bar and save button are enabled.
                    hideprogress();
                    targetView.setImageBitmap(finalBitmap);
                    resultBitmap = finalBitmap;
                    filteredBitmap = resultBitmap;
                    alphaBlendedBitmap = resultBitmap;

                    updatePicture();
                    nowProcessing = false;
                    seekBar.setVisibility(View.VISIBLE);
                    ivBtnSave.setVisibility(View.VISIBLE);
                    // Restores the filter's last alpha. setProgress fires onProgressChanged only when
                    // the value changes, so the blend is rebuilt here as well.
                    setSeekBarAlpha(filter.alpha);
                    setAlpha(filter.alpha);
                    endTime = System.currentTimeMillis();
                    // Time from onPreExecute to the end of this UI-thread update, in milliseconds,
                    // recorded with the filter name and version.
                    processTimeMs = endTime - startTime;
                    Bundle data = new Bundle();
                    data.putString("filter_name", filter.filterName);
                    data.putString("filter_version", filter.version);
                    data.putString("process_time", String.valueOf(processTimeMs));
                }
            }
        }
    }
}
