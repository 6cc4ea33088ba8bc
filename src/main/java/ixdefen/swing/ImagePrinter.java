package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import ixdefen.util.ErrorLog;

/**
 * 画像を1ページに印刷する。縦横比を保って用紙の印刷できる範囲いっぱいに縮める。
 */
public class ImagePrinter implements Printable {

	private final BufferedImage image;

	/**
	 * @param image 印刷する画像
	 */
	public ImagePrinter(BufferedImage image) {
		this.image = image;
	}

	/**
	 * 印刷のダイアログを出し、「印刷」ならば印刷する。
	 * @return 印刷したら true
	 */
	public boolean print() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintable(this);
		if (!printerJob.printDialog()) {
			return false;
		}
		try {
			printerJob.print();
			return true;
		} catch (PrinterException e) {
			ErrorLog.println("ImagePrinter::print PrinterException " + e.getMessage());
			return false;
		}
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		double scale = getScale(image.getWidth(), image.getHeight(),
				pageFormat.getImageableWidth(), pageFormat.getImageableHeight());
		Graphics2D g2 = (Graphics2D)graphics;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(scale, scale);
		g2.drawImage(image, 0, 0, null);
		return PAGE_EXISTS;
	}

	/**
	 * 画像を範囲に収める縮尺。例えば 2000x1000 の画像を 500x500 に収めると 0.25。
	 */
	static double getScale(int imageWidth, int imageHeight, double areaWidth, double areaHeight) {
		return Math.min(areaWidth / imageWidth, areaHeight / imageHeight);
	}
}
