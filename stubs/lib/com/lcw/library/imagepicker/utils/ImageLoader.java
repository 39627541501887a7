// Stand-in for lcw ImagePicker's image loader interface (com.lcw.library:imagepicker, not served).
// The app implements it (GlideLoader); the picker list shows its thumbnails through loadImage.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}
