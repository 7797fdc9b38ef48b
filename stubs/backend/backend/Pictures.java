package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Backend stand-in (test code, not part of the app): the images the server hands out, drawn on the fly:
 * a two-dimensional barcode of a train ticket (the ticket data's bits in a square with a solid left and
 * bottom edge and a dotted top and right edge) and a site logo (a tile coloured and patterned by the
 * site).
 */
final class Pictures {

	private static final int CELL = 4;

	private Pictures() {
	}

	/** A PNG barcode holding the bytes of data row by row, one dark cell per set bit. */
	static byte[] barcode(String data) throws IOException {
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		int bits = bytes.length * 8;
		int side = (int) Math.ceil(Math.sqrt(bits)) + 2;
		int size = (side + 4) * CELL;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.setColor(Color.BLACK);
		for (int i = 0; i < side; i++) {
			cell(g, 0, i, side);
			cell(g, i, side - 1, side);
			if (i % 2 == 0) {
				cell(g, i, 0, side);
				cell(g, side - 1, i, side);
			}
		}
		int inner = side - 2;
		for (int b = 0; b < bits; b++) {
			if ((bytes[b / 8] >> (7 - b % 8) & 1) == 1) {
				cell(g, 1 + b % inner, 1 + b / inner, side);
			}
		}
		g.dispose();
		return png(img);
	}

	private static void cell(Graphics2D g, int x, int y, int side) {
		g.fillRect((x + 2) * CELL, (y + 2) * CELL, CELL, CELL);
	}

	/** A 96x96 PNG tile: colour from the name, stripes from the id. */
	static byte[] logo(String name, long id) throws IOException {
		int size = 96;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f));
		g.fillRect(0, 0, size, size);
		g.setColor(Color.WHITE);
		for (int i = 0; i < 8; i++) {
			if ((id >> i & 1) == 1) {
				g.fillRect(8 + i * 10, 16, 6, 64);
			}
		}
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
