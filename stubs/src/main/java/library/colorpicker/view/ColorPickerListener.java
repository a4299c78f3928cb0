// Stand-in for the colour picker module (library.colorpicker), which can't be had: its listener.
package library.colorpicker.view;

public interface ColorPickerListener {
    void onColorChanged(int color);
}
