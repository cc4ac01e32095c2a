/*
 * Starts an ImageReader builder for the given width and height, passed unchanged.
 */
package unnamed;

import android.media.ImageReader;

public abstract class ImageReaderBuilderFactory {
    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }
}
