/*
 * Loads a drawable resource into an ImageView through Glide, with no transformations applied and
 * all variants cached on disk.
 */
package app.telveDor.update;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {

    public static void load(int drawableRes, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(drawableRes)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
