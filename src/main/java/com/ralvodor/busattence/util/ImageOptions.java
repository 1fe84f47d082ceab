/*
 * Creates Universal Image Loader display options. They show one drawable resource for empty URIs
 * and failed loads, cache in memory and on disk, and fade images in.
 */
package com.ralvodor.busattence.util;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    /**
     * Images are down-sampled by powers of two and EXIF orientation is ignored. Loading starts
     * without delay, the view is not reset before loading, and the fade lasts 500 ms.
     */
    public static DisplayImageOptions buildDisplayOptions(int recource){
       return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(recource)
                .showImageOnFail(recource)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500))
                .build();
    }
}
