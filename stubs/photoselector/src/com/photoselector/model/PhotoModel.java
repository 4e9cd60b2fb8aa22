package com.photoselector.model;

import java.io.Serializable;

/** A picked photo (stand-in, see PhotoSelectorActivity): the path of the image file. */
public class PhotoModel implements Serializable {

    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
