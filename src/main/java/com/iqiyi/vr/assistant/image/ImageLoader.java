package com.iqiyi.vr.assistant.image;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {

    /**
     * Shows the image at uri (http, file:// or asset://) in view; cacheKey names the request to
     * Fresco's listeners.
     */
    public static void loadImage(SimpleDraweeView view, String uri, String cacheKey) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(uri))
                .setCallerContext(cacheKey)
                .setOldController(view.getController())
                .build());
    }
}
