/*
 * Holds one File per entry for the album grid, nothing more.
 */
package com.alsadex.photoeditor.sketchphotomaker.model;

import java.io.File;

/** A saved sketch, as My Album lists it. */
public class NewImage {
    public File file;

    public NewImage(File file) {
        this.file = file;
    }
}
