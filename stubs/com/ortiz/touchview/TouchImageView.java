// Stand-in for the TouchImageView library (com.ortiz.touchview), which no registry here serves:
// a plain ImageView that layouts can inflate, without pinch zoom.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    /**
     * Only the layout-inflation constructor exists here; the library can also be built from a
     * Context alone.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
