// Stand-in for the NDK GIF library's GifEncoder, which is not served here: only the members the app
// calls, writing a looping GIF with com.squareup:gifencoder.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import com.squareup.gifencoder.ImageOptions;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class GifEncoder {
    public enum EncodingType { ENCODING_TYPE_NORMAL_LOW_MEMORY }

    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private int width;
    private int height;

    /** Starts a GIF of the given size at path. */
    public void init(int width, int height, String path, EncodingType type) throws IOException {
        // type is ignored here; the library chooses its encoding method by it.
        this.width = width;
        this.height = height;
        out = new BufferedOutputStream(new FileOutputStream(path));
        encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
    }

    /** Adds a frame, of the GIF's size, shown for delayMs. */
    public void encodeFrame(Bitmap frame, int delayMs) throws IOException {
        int[] rgb = new int[width * height];
        frame.getPixels(rgb, 0, width, 0, 0, width, height);
        encoder.addImage(rgb, width, new ImageOptions().setDelay(delayMs, TimeUnit.MILLISECONDS));
    }

    /** Ends the GIF and closes the file. */
    public void close() throws IOException {
        encoder.finishEncoding();
        out.close();
    }
}
