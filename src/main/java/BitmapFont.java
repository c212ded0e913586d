import javax.microedition.lcdui.Graphics;

// pixel font of the small colour screens: 3x5 glyphs on a 4-pixel advance
public class BitmapFont {
    public static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Glyph shapes, five rows per character from the top, one octal digit per row: 4 is the
     * left pixel, 2 the middle and 1 the right one.
     */
    public static final String SHAPES = "25755" + "65656" + "34443" + "65556" + "74647" + "74644"
            + "34553" + "55755" + "72227" + "11153" + "55655" + "44447" + "57555" + "75555"
            + "25552" + "65644" + "25563" + "65655" + "34216" + "72222" + "55557" + "55522"
            + "55575" + "55255" + "55222" + "71247" + "25552" + "26227" + "61247" + "61216"
            + "55711" + "74616" + "34757" + "71122" + "72727" + "75711";

    public static int[] glyphs; // 15 bits per character, the top row in the highest bits

    /**
     * Building the glyphs from their shapes
     */
    public BitmapFont() {
        glyphs = new int[CHARACTERS.length()];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = Integer.parseInt(SHAPES.substring(5 * i, 5 * i + 5), 8);
        }
    }

    /**
     * Drawing text with x, y the top left corner; characters without a glyph leave a gap
     */
    public static void drawString(Graphics g, String s, int x, int y, int color, boolean unused) {
        g.setColor(color);
        for (int i = 0; i < s.length(); i++) {
            int c = CHARACTERS.indexOf(Character.toUpperCase(s.charAt(i)));
            if (c < 0) {
                continue;
            }
            for (int pixel = 0; pixel < 15; pixel++) {
                if ((glyphs[c] >> (14 - pixel) & 1) != 0) {
                    g.fillRect(x + 4 * i + pixel % 3, y + pixel / 3, 1, 1);
                }
            }
        }
    }
}
