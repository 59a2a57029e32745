// Makes the game's two fonts (font/medium.pak, font/big.pak) and NumberPainter's digit strip
// (numbers.png) from DejaVu Sans (Debian's fonts-dejavu-core).
// Run from the project's root: java tools/MakeFonts.java
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

public class MakeFonts {
    static final String DIR = "/usr/share/fonts/truetype/dejavu/";
    static final String OUT = "src/main/resources/";

    public static void main(String[] args) throws Exception {
        pak(Font.createFont(Font.TRUETYPE_FONT, new File(DIR + "DejaVuSans.ttf")).deriveFont(10f), "font/medium.pak");
        pak(Font.createFont(Font.TRUETYPE_FONT, new File(DIR + "DejaVuSans-Bold.ttf")).deriveFont(12.5f), "font/big.pak");
        numbers(Font.createFont(Font.TRUETYPE_FONT, new File(DIR + "DejaVuSans-Bold.ttf")).deriveFont(13f));
    }

    // Header: line height, first char, glyph count, each glyph's x (short) and width (byte),
    // then the PNG's length (int) and bytes: white glyphs on transparent.
    static void pak(Font font, String name) throws Exception {
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
        int height = fm.getAscent() + fm.getDescent(), total = 0;
        for (char c = 32; c < 127; c++) total += fm.charWidth(c);
        BufferedImage strip = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setFont(font);
        g.setColor(Color.WHITE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(height);
        out.writeByte(32);
        out.writeByte(95);
        int x = 0;
        for (char c = 32; c < 127; c++) {
            g.drawString(String.valueOf(c), x, fm.getAscent());
            out.writeShort(x);
            out.writeByte(fm.charWidth(c));
            x += fm.charWidth(c);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(strip, "png", png);
        out.writeInt(png.size());
        png.writeTo(out);
        new File(OUT + name).getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(OUT + name)) { bytes.writeTo(f); }
    }

    // 12x14 cells: digits 0-9, '$' at x 120, '-' at x 144.
    static void numbers(Font font) throws Exception {
        BufferedImage strip = new BufferedImage(156, 14, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setFont(font);
        g.setColor(new Color(0xFFE070));
        FontMetrics fm = g.getFontMetrics();
        String cells = "0123456789$ -";
        for (int i = 0; i < cells.length(); i++) {
            String s = cells.substring(i, i + 1);
            g.drawString(s, i * 12 + (12 - fm.stringWidth(s)) / 2, 12);
        }
        ImageIO.write(strip, "png", new File(OUT + "numbers.png"));
    }
}
