/*
 * Shows a finished picture loaded from the path in the "file" intent extra, lets the user place
 * one of a horizontal strip of frame drawables over it, and shares or saves the result. frameState
 * records whether a frame is showing: 1 means none and 0 means one is visible. The share buttons
 * and back handling branch on it. With no frame, the source file is shared as it is through share.
 * With a frame, saveFramedImage first renders the output layout to a cropped JPEG, registers it
 * with the media store and sets outputPath, and the handler then shares that path through a
 * FileProvider URI. Backing out with a frame shown opens a dialog that offers to save before
 * closing.
 */
package com.alsadex.photoeditor.sketchphotomaker.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alsadex.photoeditor.sketchphotomaker.R;
import com.alsadex.photoeditor.sketchphotomaker.common.BaseActivity;
import com.alsadex.photoeditor.sketchphotomaker.utils.Util;

import java.io.File;
import java.io.FileOutputStream;

public class Activity_Output extends BaseActivity {
    public ImageView imageOutput;
    /**
     * Set once in onCreate from the intent extra; every share type in share reads this unframed
     * file, and saveFramedImage takes its media-store bucket values from its parent folder.
     */
    public File sourceFile;
    public File outputFile;
    /**
     * Path of the most recent framed save; it stays null until saveFramedImage has run once.
     */
    public String outputPath;

    public ImageView frameView;
    public RelativeLayout outputLayout;
    /**
     * Starts at 1 (no frame). Only the frame click listener changes it: 0 when a nonzero position
     * is picked, 1 when position 0 is picked.
     */
    public int frameState=1;

    public ImageView albumButton;
    public RecyclerView backgroundsList;

    /**
     * Positions reported by the adapter index into this array, so its 24 entries cover positions 0
     * to 23.
     */
    public int[] frameIds;

    public RecyclerBackgroundsAdapter backgroundsAdapter;



    /**
     * Rebuilt from empty on every save, so it never carries text over from an earlier path.
     */
    public StringBuilder pathBuilder;



    @Override
    public void initViews() {
        imageOutput = findViewById(R.id.Imgoutput);
    }

    @Override
    public void updateViews() {
    }
    public boolean sharePending = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);

        // setListeners looks up the share and back buttons by id, so it has to run after
        // setContentView.
        initViews();
        updateViews();
        setListeners();

        frameView=findViewById(R.id.ImgouFrame);
        backgroundsList=findViewById(R.id.sticker_bakgrnds);

        // The click listener treats position 0 as "no frame", so no_frame must stay the first
        // entry.
        frameIds = new int[] {R.drawable.no_frame,R.drawable.frame_1,R.drawable.frame_2,R.drawable.frame_3,R.drawable.frame_4,
                                R.drawable.frame_5,R.drawable.frame_6,R.drawable.frame_7,R.drawable.frame_8,R.drawable.frame_9,
                                R.drawable.frame_10,R.drawable.frame_11,R.drawable.frame_12,R.drawable.frame_13,R.drawable.frame_14,
                                R.drawable.frame_15, R.drawable.frame_16, R.drawable.frame_17, R.drawable.frame_18, R.drawable.frame_19,
                                R.drawable.frame_20,R.drawable.frame_21,R.drawable.frame_22, R.drawable.frame_23};

        backgroundsList.setHasFixedSize(true);



        outputLayout =findViewById(R.id.rlImagOutput);
        albumButton=findViewById(R.id.myalbum);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        backgroundsList.setLayoutManager(linearLayoutManager);

        // The adapter gets this same array, so a clicked position maps back to the matching
        // drawable through frameIds[pos].
        backgroundsAdapter = new RecyclerBackgroundsAdapter(this, frameIds);
        backgroundsList.setAdapter(backgroundsAdapter);


        RecyclerBackgroundsAdapter.OnItemClickListener frameListener = new RecyclerBackgroundsAdapter.OnItemClickListener() {

            @Override
            public void onImageClick(int pos,int resId) {
                // Example: picking position 3 shows frame_3 as frameView's background and sets
                // frameState to 0. Picking position 0 hides frameView and sets frameState back to
                // 1.
                if(pos!=0)
                {
                    frameState=0;
                    frameView.setVisibility(View.VISIBLE);
                    frameView.setBackgroundResource(frameIds[pos]);
                }
                else
                {
                    frameState=1;
                    frameView.setVisibility(View.GONE);
                }

            }
        };

        backgroundsAdapter.setListner(frameListener);

        try {
            // If the extra is missing, new File(null) throws NullPointerException, which is caught
            // below; sourceFile then stays null and the image view stays empty.
            sourceFile = new File(getIntent().getStringExtra("file"));
            // Both Glide caches are skipped, so the picture is decoded from the file on every load
            // rather than from a cached copy.
            Glide.with(this).load(sourceFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageOutput);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ///Open My Album///
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Activity_Output.this,Activity_Sketchlist.class);
                startActivity(it);

            }
        });
    }
    ///function for saving the images from RelativeLayout with frame and Pictures******//
    public void saveFrameLayout(RelativeLayout mview, String filePath){
        // The drawing cache captures the layout as it is displayed, so the frame overlay is
        // included on top of the picture. The bitmap belongs to the view and is released in the
        // finally block.
        mview.setDrawingCacheEnabled(true);
        mview.buildDrawingCache();
        Bitmap bm = mview.getDrawingCache();
        int backgroundColor = Color.WHITE;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            // White border rows and columns are cut off before the bitmap is written as a JPEG at
            // quality 100.
            cropBitmapToBoundingBox(bm, backgroundColor).compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            // The exception is not rethrown, so saveFramedImage goes on to insert the media-store
            // row and set outputPath either way.
            try { if (fileOutputStream != null) fileOutputStream.close(); } catch (Exception ignored) { }

        } finally {

            mview.destroyDrawingCache();
            bm.recycle();
        }
    }
    /**
     * Finds the smallest rectangle holding every pixel whose ARGB value differs exactly from
     * backgroundColor. It makes four scans over a flat row-major copy of the pixels and returns
     * that region. Example: in a 4x3 white image whose only dark pixel is at x=1, y=1 (index 5),
     * top=1, left=1, bottom=1 and right=2, which gives a 1x1 result at (1,1). For an
     * all-background image all four stay 0 and the full size is returned. Near-white pixels count
     * as content because the comparison is exact.
     */
    public Bitmap cropBitmapToBoundingBox(Bitmap bitmap, int backgroundColor) {
        int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // top is the row index of the first non-background pixel in row-major order. With width
        // 4, a first match at index 6 gives top = 6 / 4 = 1.
        int top = 0;
        for (int i = 0; i < pixels.length; ++i) {
            if (pixels[i] != backgroundColor) {
                top = i / bitmap.getWidth();
                break;
            }
        }

        // left is the first column with content: columns are scanned top to bottom, leftmost first.
        int left = 0;
        // For each column i, walks down that column through the indices i, i+width, and so on.
        for (int i = 0; i < bitmap.getWidth(); ++i) {
            for (int j = i; j < pixels.length; j += bitmap.getWidth()) {
                if (pixels[j] != backgroundColor) {
                    left = j % bitmap.getWidth();
                    // The break leaves only the inner loop; setting i to the width also ends the
                    // outer loop.
                    i = bitmap.getWidth();
                    break;
                }
            }
        }

        // bottom and right are margins measured from the bottom and right edges, not coordinates.
        int bottom = 0;
        for (int i = pixels.length - 1; i >= 0; --i) {
            if (pixels[i] != backgroundColor) {
                // In the 4x3 example the last dark pixel is at index 5, so bottom = (11 - 5) / 4 =
                // 1 row below the content.
                bottom = (pixels.length - 1 - i) / bitmap.getWidth();
                break;
            }
        }

        int right = 0;
        for (int i = pixels.length - 1; i >= 0; --i) {
            // The outer index runs through the last row from right to left, and each inner walk
            // climbs that column upward, so the first match is in the rightmost column that has
            // content.
            for (int j = i; j >= 0; j -= bitmap.getWidth()) {
                if (pixels[j] != backgroundColor) {
                    right = bitmap.getWidth() - 1 - j % bitmap.getWidth();
                    // Setting i to -1 ends the outer loop once the inner break has fired.
                    i = -1;
                    break;
                }
            }
        }

        // Because right and bottom are margins, width - left - right and height - top - bottom are
        // the box size. In the example this is 4 - 1 - 2 = 1 by 3 - 1 - 1 = 1.
        return Bitmap.createBitmap(bitmap, left, top, bitmap.getWidth() - left - right, bitmap.getHeight() - top - bottom);
    }
    /**
     * Writes the framed layout to Util.getPictureHome()/WithFrame_<seconds>.jpg and then adds a
     * MediaStore row for it. Two saves within the same second produce the same name, so the later
     * save overwrites the earlier file.
     */
    public void saveFramedImage()
    {

        pathBuilder = new StringBuilder();

        pathBuilder.append(Util.getPictureHome());
        pathBuilder.append("/");
        pathBuilder.append("WithFrame" + "_");
        // Seconds since the epoch, from the millisecond clock divided by 1000.
        pathBuilder.append(System.currentTimeMillis() / 1000);
        pathBuilder.append(".jpg");
        String str = pathBuilder.toString();
        outputFile = new File(str);
        saveFrameLayout(outputLayout,outputFile.getAbsolutePath());

        ContentValues contentValues = new ContentValues();
        contentValues.put("title", "WithFrame");
        // The display name gets the full path string, not just the file name.
        contentValues.put("_display_name", str);
        contentValues.put("description", "App Image");
        contentValues.put("date_added", System.currentTimeMillis());
        contentValues.put("mime_type", "image/jpeg");
        contentValues.put("orientation", 0);
        File parent = sourceFile.getParentFile();
        // Bucket id and name come from the source file's folder, lowercased, so sourceFile must be
        // non-null here.
        contentValues.put("bucket_id", parent.toString().toLowerCase().hashCode());
        contentValues.put("bucket_display_name", parent.getName().toLowerCase());
        // Read after saveFrameLayout so it reflects the written file. File.length gives 0 if
        // nothing was written.
        contentValues.put("_size", outputFile.length());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
         // Set only after the save. The share handlers read it right after calling saveFramedImage.
         outputPath=outputFile.getAbsolutePath();
        Toast.makeText(getApplicationContext(),"Saved Successfully",Toast.LENGTH_SHORT).show();
    }

    /////////****share screen*****/////
    @Override
    public void setListeners() {
        findViewById(R.id.iv_Share_More).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no frame the original source file is shared through share type "1".
                // Otherwise the framed image is saved first and the new JPEG path is shared.
                if(frameState==1)
                {
                    sharefile("1");
                }
                else {
                    saveFramedImage();
                    String applicationId = getPackageName();
                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared for this app.
                    Uri imageUri = FileProvider.getUriForFile(Activity_Output.this,applicationId+".provider",
                            new File(outputPath));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // Grants the receiving app read access to the content URI, which it could not
                    // otherwise open.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share File"));
                }
            }
        });
        // Sends the framed JPEG to one fixed target package, with a store link added as extra
        // text.
        findViewById(R.id.iv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(frameState==1)
                {
                    sharefile("2");
                }
                else
                {

                    saveFramedImage();
                    String applicationId = getPackageName();
                    Uri imageUri = FileProvider.getUriForFile(
                            Activity_Output.this,
                            applicationId + ".provider",
                            new File(outputPath));
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/png");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    sharingIntent.setPackage("com.whatsapp");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(sharingIntent);
                }
            }
        });
        findViewById(R.id.iv_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(frameState==1)
                {
                    sharefile("3");
                }
                else
                {

                    saveFramedImage();
                    String applicationId = getPackageName();
                    Uri imageUri = FileProvider.getUriForFile(
                            Activity_Output.this,
                            applicationId + ".provider",
                            new File(outputPath));
                            // ACTION_ATTACH_DATA is limited to one package. If that package has no
                            // matching activity, ActivityNotFoundException is caught and a toast
                            // is shown. setFlags replaces any other flags with the read grant
                            // alone.
                            Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    setWallpaperIntent.setDataAndType(imageUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    setWallpaperIntent.setPackage("com.facebook.katana");
                    try {
                        startActivity(setWallpaperIntent);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(getApplicationContext(), "Facebook not installed.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        findViewById(R.id.iv_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(frameState==1)
                {
                    sharefile("4");
                }
                else
                {

                    saveFramedImage();
                    String applicationId = getPackageName();
                    Uri imageUri = FileProvider.getUriForFile(
                            Activity_Output.this,
                            applicationId + ".provider",
                            new File(outputPath));
                    // Same attach-data flow as the handler above, with a different fixed target
                    // package and its own toast when the app is missing.
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    setWallpaperIntent.setDataAndType(imageUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    setWallpaperIntent.setPackage("com.instagram.android");
                    try {
                        startActivity(setWallpaperIntent);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(getApplicationContext(), "Instagram not installed.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Goes through onBackPressed, so the on-screen back button gets the same frame check as
        // the system back key.
        findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Divides by the display's scaledDensity. For example, 30 px at a scaledDensity of 2.0 gives
     * 15 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Reuses the back_dialog layout and relabels no_exit as "Save" and yes_exit as "Yes". "Yes"
     * closes without saving, while "Save" writes the framed image and then closes. Touching
     * outside cancels the dialog and keeps the activity open.
     */
    public void showBackConfirmationDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        Button dialogButton = dialog.findViewById(R.id.no_exit);
        Button dialogButtonExit = dialog.findViewById(R.id.yes_exit);
        dialogButton.setText("Save");
        dialogButtonExit.setText("Yes");
        dialogButtonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }

        });

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFramedImage();
                dialog.dismiss();
                finish();
            }

        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // A visible frame (0) asks before leaving, and no frame (1) finishes at once. No other
        // value is ever assigned, so one of these two branches runs.
        if(frameState==0) {
            showBackConfirmationDialog();
        }
        else if(frameState==1)
        {
            finish();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shares the unframed sourceFile. Type "1" opens a chooser, types "2" to "4" target a fixed
     * package each, and type "7" opens a "Set As" chooser. Any other string does nothing, and type
     * must be non-null because equals is called on it. Exceptions, including a missing target app,
     * are logged, and for types "2" to "4" a toast is also shown.
     */
    public void share(String type){
        if (type.equals("1")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider",sourceFile);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                // Started with request code 33 through a chooser titled "Share File".
                startActivityForResult(Intent.createChooser(shareIntent, "Share File"), 33);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("2")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider",sourceFile);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/png");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.setPackage("com.whatsapp");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Whatsapp App not found.Please intsall it", Toast.LENGTH_SHORT).show();
            }
        } else if (type.equals("3")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName()+".provider", sourceFile);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/png");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.setPackage("com.facebook.katana");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Facebook App not found.Please intsall it", Toast.LENGTH_SHORT).show();
            }
        } else if (type.equals("4")) {
            try {
                Uri uri = FileProvider.getUriForFile(this,getPackageName()+".provider",sourceFile);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/png");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.setPackage("com.instagram.android");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(sharingIntent);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Instagram App not found.Please intsall it", Toast.LENGTH_SHORT).show();
            }
        } else if (type.equals("7")) {
            try {
                Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", sourceFile);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/jpg");
                intent.putExtra("mimeType", "image/jpg");
                // The read grant lets whichever app is chosen open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set As"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Forwards unchanged to share. The click handlers pass "1" to "4" depending on the button
     * pressed.
     */
    public void sharefile(String sharestring) {
        share(sharestring);
    }

}
