package org.brisarex.widget.materialedittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete text field whose underline (the theme's edit-text background) can be hidden.
 */
public class MaterialAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * The background taken away by setHideUnderline(true), kept so false can put it back.
     */
    public Drawable underline;

    public MaterialAutoCompleteTextView(Context context) {
        super(context);
    }

    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHideUnderline(boolean hide) {
        if (hide) {
            // Only a non-null background is kept, so hiding twice does not lose the first one.
            if (getBackground() != null) {
                underline = getBackground();
            }
            setBackground(null);
        } else if (underline != null) {
            setBackground(underline);
        }
    }
}
