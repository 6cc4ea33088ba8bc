package ixdefen.swing;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * 画像を別のウィンドウに表示する。画面より大きい画像はスクロールして見る。
 */
public class ImageDisplayer extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * 画像を表示する。
	 * @param image 画像
	 * @param title ウィンドウの題
	 */
	public ImageDisplayer(final BufferedImage image, String title) {
		super(title);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(image))));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(Math.min(image.getWidth() + 40, screen.width * 9 / 10),
				Math.min(image.getHeight() + 60, screen.height * 9 / 10));
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setLocationRelativeTo(null);
				setVisible(true);
			}
		});
	}
}
