/*
 * Holds an image, a file and a metadata map, fixed at construction.
 */
package io.smooch.core;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Map;

/**
 * A message the user sends: an image or a file, with optional metadata.
 */
public class Message {

    private final Bitmap image;
    private final File file;
    private final Map<String, Object> metadata;

    public Message(Bitmap image, File file, Map<String, Object> metadata) {
        this.image = image;
        this.file = file;
        // The map is kept as passed, not copied, so changes the caller makes later show through
        // getMetadata.
        this.metadata = metadata;
    }

    public Bitmap getImage() {
        return image;
    }

    public File getFile() {
        return file;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
