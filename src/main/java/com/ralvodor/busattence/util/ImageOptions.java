package com.ralvodor.busattence.util;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.d_2;

public class ImageOptions {

    /**
     * The same resource goes to two builder calls. IN_SAMPLE_POWER_OF_2 decodes large images
     * reduced by a power of two, e.g. 1/2 or 1/4.
     */
    public static d_2 buildDisplayOptions(int recource){
       return new com.nostra13.universalimageloader.core.f()
                .a(recource)
                .b(recource)
                .a(false)
                .c(0)
                .b(true)
                .c(true)
                .d(false)
                .a(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .a(new com.nostra13.universalimageloader.core.b.b(500))
                .a();
    }
}
