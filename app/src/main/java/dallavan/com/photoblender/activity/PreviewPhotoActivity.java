/*
 * Loads the path with Glide into the full-screen image and closes on the close button. The close
 * runs the shared-element return transition.
 */
package dallavan.com.photoblender.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

/**
 * Full-screen, zoomable view of one saved photo, given in "KEY_PHOTO_PATH" as a Uri string or a
 * bare path. Its image is the shared element "profile" of the screen that opened it.
 */
public class PreviewPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        ImageView photo = findViewById(R.id.iv_photo_full);
        // Glide reads a string as a Uri, or as a file when it is a bare path.
        Glide.with(this).load(getIntent().getStringExtra("KEY_PHOTO_PATH")).into(photo);
        // supportFinishAfterTransition plays the return transition back to the opening screen
        // before finishing; a plain finish would skip it.
        findViewById(R.id.btn_close_preview).setOnClickListener(v -> supportFinishAfterTransition());
    }
}
