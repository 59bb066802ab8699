/*
 * Builds a colour picker dialog in code, with no layout file. A colour preview box sits above
 * three sliders (hue, saturation, value) and an OK button. All parts share one HSV array, which
 * starts from the initial colour. Each slider move writes its own entry of that array and redraws
 * the preview. OK converts the array back to a colour, hands it to the listener if one is set, and
 * closes the dialog.
 */
package com.music.player.audiomp3.music.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a colour with hue, saturation and value sliders over a preview of the colour. OK reports
 * the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Hue in degrees from 0 to 360, saturation and value from 0 to 1, in the order
     * Color.colorToHSV and Color.HSVToColor use.
     */
    private final float[] hsv = new float[3];
    private final TextView preview;
    private OnColorChangedListener onColorChangedListener;

    public ColorPickerDialog(Context context, int initialColor, String title) {
        super(context);
        // With no title the title bar is dropped, which must be requested before setContentView.
        if (title == null || title.isEmpty()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(title);
        }
        Color.colorToHSV(initialColor, hsv);
        // Sixteen density-independent pixels, e.g. 32 px at density 2; the preview is four times
        // that high.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        preview = new TextView(context);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 4));
        // Each index is the hsv slot its slider drives: 0 hue, 1 saturation, 2 value.
        addSlider(layout, "Hue", 0, 360);
        addSlider(layout, "Saturation", 1, 100);
        addSlider(layout, "Value", 2, 100);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (onColorChangedListener != null) {
                onColorChangedListener.colorChanged(Color.HSVToColor(hsv));
            }
            dismiss();
        });
        layout.addView(ok);
        setContentView(layout);
        // No slider callback fires while the dialog is built, so the first preview is drawn here.
        updatePreview();
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    /**
     * Adds a labelled slider for hsv[index]; hue runs 0 to 360, saturation and value 0 to 1 on a
     * slider of 0 to 100.
     */
    private void addSlider(LinearLayout layout, String label, int index, int max) {
        TextView text = new TextView(getContext());
        text.setText(label);
        layout.addView(text);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        // Runs before the listener is attached, so the rounded slider value never writes back into
        // hsv; saturation 0.5 shows as 50, hue 200 as 200.
        seekBar.setProgress(Math.round(index == 0 ? hsv[0] : hsv[index] * max));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 50 of 100 gives 0.5; hue progress is taken as degrees directly.
                hsv[index] = index == 0 ? progress : progress / (float) max;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.addView(seekBar);
    }

    private void updatePreview() {
        int color = Color.HSVToColor(hsv);
        preview.setBackgroundColor(color);
        // The alpha byte is masked off, so 0xFF336699 reads "#336699".
        preview.setText(String.format("#%06X", color & 0xFFFFFF));
        // Dark text on light colours, white on dark ones.
        preview.setTextColor(hsv[2] > 0.6f && hsv[1] < 0.5f ? Color.BLACK : Color.WHITE);
    }
}
