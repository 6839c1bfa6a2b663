import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FontTest {

    @Test
    public void theFontMeasuresAndDrawsAsciiAndCyrillicAndAnotherFileLeavesItEmpty() throws Exception {
        Game.start();
        BitmapFont font = new BitmapFont("/13fnt", 0xff00, 0);
        assertEquals(13, font.lineHeight);
        // The widths of characters 32 to 255 follow a 16 byte header.
        DataInputStream file = Game.resource("/13fnt");
        file.skipBytes(16);
        byte[] widths = new byte[224];
        file.readFully(widths);
        for (String text : new String[] {"Tanks:3", "Ты прошёл игру=)", "ЁЖЯ"}) {
            int width = 0;
            // The font is indexed by windows-1251 bytes, so Cyrillic letters and Ё take their
            // widths from the same table.
            for (byte b : text.getBytes("windows-1251")) {
                width += widths[(b & 255) - 32];
            }
            // Keeps a table of one-pixel or zero widths from passing the comparison.
            assertTrue(width > text.length());
            assertEquals(width, font.measureText(text));
        }

        // Characters with no glyph, such as a dash or the euro sign, take no room.
        assertEquals(font.measureText("Tanks3"), font.measureText("Tanks\u20143\u20ac"));

        // Glyphs are drawn in the tint, and the key colour around them is transparent.
        Image image = Image.createImage(20, 13);
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 20, 13);
        // The dash has no glyph, so Ж starts at x 0.
        font.drawText(g, "\u2014Ж", 0, 0);
        int[] pixels = new int[20 * 13];
        image.getRGB(pixels, 0, 20, 0, 0, 20, 13);
        int tinted = 0;
        for (int i = 0; i < pixels.length; ++i) {
            // Key colour pixels are left unpainted, so only the tint or the white background may
            // show.
            assertTrue(pixels[i] == 0xff00ff00 || pixels[i] == 0xffffffff);
            tinted += pixels[i] == 0xff00ff00 ? 1 : 0;
        }
        assertTrue(tinted > 10);

        // A file that is not a font gives an empty font with no height and no widths, rather than
        // an exception.
        BitmapFont empty = new BitmapFont("/playerTank.png", 0xff00, 0);
        assertEquals(0, empty.lineHeight);
        assertEquals(0, empty.measureText("Tanks:3"));
    }
}
