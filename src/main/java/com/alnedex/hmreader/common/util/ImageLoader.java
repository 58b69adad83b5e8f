/*
 * Wraps Glide to load a URL into an ImageView with a cross-fade, optionally with placeholder and
 * error drawables. Glide.with(targetView) binds each request to the lifecycle of the view's host.
 */
package com.alnedex.hmreader.common.util;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    public static void loadImage(String url, ImageView targetView) {
        Glide.with(targetView).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(targetView);
    }

    public static void loadImageWithPlaceholder(String url,
                                                ImageView targetView,
                                                @DrawableRes int placeHolder,
                                                @DrawableRes int error) {
        // The placeholder shows while the load runs, and the error drawable replaces it if the
        // load fails.
        RequestOptions options = new RequestOptions().placeholder(placeHolder).error(error);
        Glide.with(targetView).load(url).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(targetView);
    }
}
