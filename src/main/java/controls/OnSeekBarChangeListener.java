package controls;

/** Hears a SeekBarBase's progress changes and the start and end of a touch drag. */
public interface OnSeekBarChangeListener {
    void onProgressChanged(SeekBarBase seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBarBase seekBar);

    void onStopTrackingTouch(SeekBarBase seekBar);
}
