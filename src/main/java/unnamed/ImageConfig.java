/*
 * Holds two sizes as floats: the screen's, set by the constructor, and the render buffer's, which
 * setImgParam can replace later.
 */
package unnamed;

/**
 * The screen size and the size of the buffer that an effect renders into.
 */
public class ImageConfig {

    public float width, height;
    public float imgWidth, imgHeight;
    // Whether the buffer size may change while the effect runs.
    public boolean canChanged;

    public ImageConfig(float width, float height, float imgWidth, float imgHeight) {
        this.width = width;
        this.height = height;
        setImgParam(imgWidth, imgHeight);
    }

    public void setCanChanged(boolean canChanged) {
        this.canChanged = canChanged;
    }

    public float getImgWidth() {
        return imgWidth;
    }

    public void setImgParam(float imgWidth, float imgHeight) {
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }

    // The buffer's height over its width.
    public float getRatio() {
        // Example: a 720 by 1440 buffer gives 2.0; a zero width gives infinity or NaN, since float
        // division does not throw.
        return imgHeight / imgWidth;
    }
}
