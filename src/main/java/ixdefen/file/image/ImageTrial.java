package ixdefen.file.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 試用版で保存する画像に「試用版」を描く。
 */
public class ImageTrial {

	/** 描く文字 */
	private static final String STRING_TRIAL = "試用版";

	/**
	 * ライセンスが無い場合、画像全体に斜めの格子状に「試用版」を半透明で描く。
	 * @param bufferedImage 描く画像（書き換える）
	 * @param hasLicense ライセンスがある場合 true（何もしない）
	 */
	public static void drawStringTrial(BufferedImage bufferedImage, boolean hasLicense) {
		if (hasLicense || bufferedImage == null) {
			return;
		}
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		Graphics2D g = bufferedImage.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// 文字の大きさは画像の短い辺の 1/12（8ポイント以上）
			int fontSize = Math.max(8, Math.min(width, height) / 12);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g.setColor(Color.RED);
			FontMetrics fontMetrics = g.getFontMetrics();
			int stepX = fontMetrics.stringWidth(STRING_TRIAL) + fontSize * 2;
			int stepY = fontSize * 4;
			g.rotate(Math.toRadians(-30), width / 2.0, height / 2.0);
			// 回転しても隅まで届くよう、対角線の長さの範囲に描く
			int reach = (int) Math.hypot(width, height);
			for (int yy = -reach; yy < reach; yy += stepY) {
				for (int xx = -reach; xx < reach; xx += stepX) {
					g.drawString(STRING_TRIAL, xx + ((yy / stepY) % 2) * (stepX / 2), yy);
				}
			}
		} finally {
			g.dispose();
		}
	}
}
