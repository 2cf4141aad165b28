/*
 * A FrameLayout for ad media that keeps a requested image scale type and ignores any media content
 * passed to it.
 */
package app.ads.model;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ads.MediaContent;

public class MediaView extends FrameLayout {

    private ImageView.ScaleType scaleType;

    public MediaView(Context context) {
        super(context);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setMediaContent(MediaContent mediaContent) {}

}
