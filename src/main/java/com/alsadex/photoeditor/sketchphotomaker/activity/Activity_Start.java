/*
 * Lets the user pick an image through the system picker, copies it into the app's private files
 * directory and starts the sketch screen on that copy. The button launches ACTION_GET_CONTENT with
 * request code PICK_IMAGE. onActivityResult accepts only that code, with RESULT_OK and a data URI.
 * It then copies the stream, records the copy's file URI in MyApp.selectedImageUri and passes the
 * same URI to Activity_Sketchpply.startWithUri.
 */
package com.alsadex.photoeditor.sketchphotomaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsadex.photoeditor.sketchphotomaker.MyApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The launcher: asks for a photo, copies it into the app's files and opens the sketch screen on it. */
public class Activity_Start extends AppCompatActivity {
    public static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button pickButton = new Button(this);
        pickButton.setText("Pick a photo");
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        // The button is the whole content, centred at its natural size by the gravity in the
        // layout params.
        setContentView(pickButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The millisecond stamp gives each pick a new name; Files.copy throws
        // FileAlreadyExistsException, an IOException, when the target already exists.
        File photo = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Files.copy(in, photo.toPath());
        } catch (IOException e) {
            // When the open or the copy fails, the user sees a toast and the sketch screen is not
            // started.
            Toast.makeText(this, "Fail to load image", Toast.LENGTH_SHORT).show();
            return;
        }
        MyApp.getInstance().selectedImageUri = Uri.fromFile(photo);
        Activity_Sketchpply.startWithUri(this, MyApp.getInstance().selectedImageUri);
    }
}
