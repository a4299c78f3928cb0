/*
 * Presents two seek bars for a cascade effect, one for blur strength and one for a copy count
 * capped at 3, plus close and save buttons. Values are seeded from newInstance, and every change
 * is forwarded to the host's CascadeListener; nothing is applied locally. Both bars share one
 * change listener and are told apart by view id. The count is reported on every step, the blur
 * only when the thumb is released.
 */
package dallavan.com.photoblender.effectoptions;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

public class CascadeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private CascadeListener listener;
    private AppCompatSeekBar blurSeekBar, countSeekBar;
    private int blurValue = 15, countValue =3;

    /**
     * Runs after inflation because it reads from getView(). Progress is set before the listeners
     * are attached, so seeding the bars sends no callbacks to the host.
     */
    private void setupViews() {
        blurSeekBar = getView().findViewById(R.id.seekbar_sblur);
        countSeekBar = getView().findViewById(R.id.seekbar_scount);
        getView().findViewById(R.id.btn_save_square_cascade).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);

        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_blue), PorterDuff.Mode.SRC_IN);
        countSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        countSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_blue), PorterDuff.Mode.SRC_IN);

        blurSeekBar.setProgress(blurValue);
        countSeekBar.setProgress(countValue);
        // Limits the count to the range 0 to 3, so a count bar dragged to its end reports
        // onCountChanged(3).
        countSeekBar.setMax(3);
        blurSeekBar.setOnSeekBarChangeListener(this);
        countSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Keeps the listener and start values in fields only; the defaults of 15 and 3 apply when the
     * fragment is built any other way.
     */
    public static CascadeFragment newInstance(CascadeListener listener, int blurValue, int countValue) {
        CascadeFragment cascadeFrg = new CascadeFragment();
        cascadeFrg.listener = listener;
        cascadeFrg.blurValue = blurValue;
        cascadeFrg.countValue = countValue;
        return cascadeFrg;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cascade, container ,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:{
                if(listener != null) listener.onCloseCascade();
                break;
            }
            case R.id.btn_save_square_cascade:{
                if(listener != null) listener.onSaveCascade();
                break;
            }
            default:break;
        }
    }

    /**
     * Blur changes are skipped here and sent from onStopTrackingTouch instead, so only the count
     * bar reports live, for instance 1, 2, 3 while dragging.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekBar.getId() == R.id.seekbar_scount){
            if(listener != null) listener.onCountChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar.getId() == R.id.seekbar_sblur){
            if(listener != null) listener.onBlurChanged(seekBar.getProgress());
        }
    }
    public interface CascadeListener{
        void onCloseCascade();
        void onSaveCascade();
        void onBlurChanged(int value);
        void onCountChanged(int value);
    }
}
