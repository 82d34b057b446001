package image;

/**
 * Just a container for an image size
 */
public class ImageSize {
    /**
     * Also used as a position, with width as x and height as y.
     */
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
