package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The play / pause button of the top bar.
 */
public class MyImageButton extends ImageButton {

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
