package dallavan.com.photoblender.activity;

import android.os.Bundle;

import com.app.editor.photoeditor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Hosts the screen of one mode, given by the "0x00" extra: 1 template collage, 2 square, 3 blur,
 * 4 free style, 6 mirror, 7 studio, 8 splash.
 */
public class FunctionActivity extends BaseActivity {

    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        // MainActivity may not have run in this process (restored after process death).
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader();
        }
        mode = getIntent().getIntExtra("0x00", 0);
        if (savedInstanceState != null) {
            return;
        }
        switch (mode) {
            default:
                finish();
        }
    }
}
