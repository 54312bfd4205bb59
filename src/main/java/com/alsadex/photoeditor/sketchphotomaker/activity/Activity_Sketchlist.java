/*
 * Lists the files in the app's picture folder as a two-column grid of thumbnails and opens the
 * tapped one on the output screen. onCreate builds the grid and its adapter once. updateViews
 * reads the folder, sorts it by modification time, stores the result in the application object
 * through setImages and tells the adapter to redraw. Each row's click hands the file's path to
 * Activity_Output under the extra "file".
 */
package com.alsadex.photoeditor.sketchphotomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsadex.photoeditor.sketchphotomaker.R;
import com.alsadex.photoeditor.sketchphotomaker.common.BaseActivity;
import com.alsadex.photoeditor.sketchphotomaker.model.NewImage;
import com.alsadex.photoeditor.sketchphotomaker.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** My Album: the sketches in the app's picture folder, newest first; a tap opens one on the output screen. */
public class Activity_Sketchlist extends BaseActivity {
    public RecyclerView sketchList;
    public SketchAdapter sketchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sketchlist);
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilled whenever the screen shows, so a sketch saved meanwhile appears.
        updateViews();
    }

    @Override
    public void initViews() {
        sketchList = findViewById(R.id.rvSketches);
        sketchList.setLayoutManager(new GridLayoutManager(activity, 2));
        // The adapter must exist before the first onResume, because updateViews calls
        // notifyDataSetChanged on it.
        sketchAdapter = new SketchAdapter();
        sketchList.setAdapter(sketchAdapter);
    }

    @Override
    public void updateViews() {
        File[] files = Util.getPictureHomeDir().listFiles();
        // The comparison is reversed, b before a, so larger timestamps come first: a file modified
        // at 2000000 ms sorts ahead of one at 1000000 ms.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<NewImage> images = new ArrayList<>();
        for (File file : files) {
            images.add(new NewImage(file));
        }
        myApp.setImages(images);
        sketchAdapter.notifyDataSetChanged();
    }

    @Override
    public void setListeners() {
    }

    public class SketchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This is read once, when initViews constructs the adapter; getItemCount and
         * onBindViewHolder both use this reference.
         */
        public ArrayList<NewImage> images = myApp.getImages();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // onBindViewHolder casts the inflated row's root to ImageView, so row_sketch's root
            // must be an ImageView. The anonymous subclass is needed because
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_sketch, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The final capture makes the click open the file bound at this position; each bind
            // replaces the listener, so a reused holder opens its new file.
            final File file = images.get(position).file;
            Glide.with(activity).load(file).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Activity_Output.class);
                    intent.putExtra("file", file.getPath());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
