package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * タブレットのファイル選択のアクセサリ。アクセサリのパネルをスクロールペインに入れ、
 * ファイル選択が画面の右にはみ出さない幅（画面の幅の1/4まで）にする。
 */
public class AccessoryPanelForTablet extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * @param jFileChooser ファイル選択
	 * @param accessory アクセサリのパネル. null ならば空
	 */
	public AccessoryPanelForTablet(JFileChooser jFileChooser, JComponent accessory) {
		setLayout(new BorderLayout());
		if (accessory == null) {
			return;
		}
		JScrollPane jScrollPane = new JScrollPane(accessory);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension preferred = accessory.getPreferredSize();
		int width = Math.min(preferred.width + 20, screen.width / 4);
		int height = Math.max(jFileChooser.getPreferredSize().height, preferred.height);
		jScrollPane.setPreferredSize(new Dimension(width, height));
		add(jScrollPane, BorderLayout.CENTER);
	}
}
