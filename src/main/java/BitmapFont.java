/*
 * Loads a bitmap font from a resource and draws or measures strings with it. The resource holds a
 * two-byte header check, a line height, two colours, one width byte for each character code from
 * 32 to 255, and an embedded image. The constructor reads these in a fixed order. Glyphs are laid
 * out left to right in rows of lineHeight pixels, wrapping before x would pass 200, so each
 * glyph's position comes from the widths alone. Two recolour passes then make the key colour
 * transparent and repaint the file's tint colour with the caller's tint. drawText and measureText
 * share one character-to-index mapping, so measured widths match drawn advances.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {

    private Image fontImage;
    /**
     * Source x of each glyph in fontImage, indexed by the mapped character code 0 to 255; codes
     * below 32 stay at zero.
     */
    private int[] glyphX = new int[256];
    private int[] glyphY = new int[256];
    /**
     * Advance width of each glyph. A zero width means drawText skips the glyph without moving the
     * pen.
     */
    private int[] glyphWidth = new int[256];
    private InputStream stream;
    /**
     * Height of every glyph cell, and the row step used when glyph positions are laid out.
     */
    int lineHeight;
    private int tintColor;
    private int keyColor;


    /**
     * The third argument is not read. Any exception while loading, including a header mismatch, is
     * caught here and loading stops, so fontImage may stay null.
     */
    public BitmapFont(String path, int tint, int unused) {
        try {
            this.stream = this.getClass().getResourceAsStream(path);
            // The header is two bytes in little-endian order. Any other value closes the stream
            // and leaves through the catch below.
            int magic = this.stream.read() & 255 | (this.stream.read() & 255) << 8;
            if (magic != 13313) {
                this.stream.close();
                throw new Exception();
            }

            // This int and the byte after lineHeight are read only to move the stream past them.
            this.readInt();
            this.lineHeight = this.readByte();
            this.readByte();
            this.tintColor = this.readInt();
            this.keyColor = this.readInt();

            int i;
            // Control codes 0 to 31 get zero width, so they draw nothing and take up no space.
            for (i = 0; i < 32; ++i) {
                this.glyphX[i] = 0;
                this.glyphY[i] = 0;
                this.glyphWidth[i] = 0;
            }

            short x = 0;
            short y = 0;

            for (i = 32; i < 256; ++i) {
                byte width = this.readByte();
                // Example: with x at 190 and a width of 12, the sum 202 exceeds 200, so this glyph
                // starts a new row at x 0, one lineHeight lower.
                if (x + width > 200) {
                    x = 0;
                    y = (short) (y + this.lineHeight);
                }

                this.glyphX[i] = x;
                this.glyphY[i] = y;
                this.glyphWidth[i] = width;
                x = (short) (x + width);
            }

            // Length prefix of the embedded image. readFully then reads exactly that many bytes,
            // or throws if the stream ends first.
            i = this.readInt();
            byte[] data = new byte[i];
            new DataInputStream(this.stream).readFully(data, 0, i);
            this.stream.close();
            this.fontImage = Image.createImage(data, 0, i);
            // The key colour becomes fully transparent (0), then pixels of tintColor are painted
            // with the opaque tint.
            this.fontImage = recolor(0, this.keyColor, this.fontImage);
            this.keyColor -= -16777216;
            this.fontImage = recolor(tint | -16777216, this.tintColor, this.fontImage);
            this.tintColor = tint | -16777216;
        } catch (Exception e) {
            ;
        }

        System.gc();
    }

    /**
     * Draws glyphs from the top-left point (x, y), adding each glyph's width to x. A glyph lying
     * wholly left of zero is not drawn but still advances, so text that starts off-screen keeps
     * its layout.
     */
    public final void drawText(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); ++i) {
            char ch;
            // Maps Cyrillic Unicode to single-byte indexes: Ё (1025) to 168, ё (1105) to 184, and
            // others minus 848, so А (1040) becomes 192. Characters left outside the 256 glyphs
            // take index 0, which has no width.
            int glyphIndex = (ch = text.charAt(i)) == 1025 ? 168 : (ch == 1105 ? 184 : ch);
            if (glyphIndex > 1024) {
                glyphIndex -= 848;
            }

            if (glyphIndex > 255) {
                glyphIndex = 0;
            }

            if (this.glyphWidth[glyphIndex] != 0) {
                if (x + this.glyphWidth[glyphIndex] >= 0) {
                    g.drawRegion(this.fontImage, this.glyphX[glyphIndex], this.glyphY[glyphIndex], this.glyphWidth[glyphIndex], this.lineHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                }

                x += this.glyphWidth[glyphIndex];
            }
        }

    }

    /**
     * Sums the same widths that drawText advances by; for example, glyph widths 5, 0 and 7 give
     * 12. Empty text gives 0.
     */
    public final int measureText(String text) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            char ch;
            int glyphIndex = (ch = text.charAt(i)) == 1025 ? 168 : (ch == 1105 ? 184 : ch);
            if (glyphIndex > 1024) {
                glyphIndex -= 848;
            }

            if (glyphIndex > 255) {
                glyphIndex = 0;
            }

            width += this.glyphWidth[glyphIndex];
        }

        return width;
    }

    /**
     * Builds a new image in which every pixel equal to searchColor, at full alpha, becomes
     * replacementColor. If the pixel array cannot be allocated, the input image is returned
     * unchanged.
     */
    private static Image recolor(int replacementColor, int searchColor, Image image) {
        // getRGB reports opaque pixels with alpha 0xFF, so the search colour needs the same alpha
        // bits to match.
        searchColor |= -16777216;
        int width = image.getWidth();
        int height = image.getHeight();
        int pixelCount = width * height;

        try {
            int[] pixels = new int[pixelCount];
            image.getRGB(pixels, 0, width, 0, 0, width, height);

            for (int i = 0; i < pixelCount; ++i) {
                if (pixels[i] == searchColor) {
                    pixels[i] = replacementColor;
                }
            }

            image = Image.createRGBImage(pixels, width, height, true);
        } catch (OutOfMemoryError e) {
            ;
        }

        return image;
    }

    /**
     * Reads four bytes as a little-endian int; bytes 0x10, 0, 0, 0 give 16. An end-of-stream -1 is
     * masked to 255.
     */
    private int readInt() throws IOException {
        int b0 = this.stream.read() & 255;
        int b1 = this.stream.read() & 255;
        int b2 = this.stream.read() & 255;
        int b3 = this.stream.read() & 255;
        int result = b0;
        result |= b1 << 8;
        result |= b2 << 16;
        result |= b3 << 24;
        return result;
    }

    /**
     * Returns the next byte as a signed value; the end of the stream gives -1.
     */
    private byte readByte() throws IOException {
        return (byte) this.stream.read();
    }
}
