package ixdefen.main.image;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * 写真（Exif）を開くファイル選択に付ける部品。緯度経度を変換する平面直角座標系を選ぶ。
 */
class ImageReadPictureExifPanel extends ImageReadBasePanel {
	private static final long serialVersionUID = 1L;

	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();

	ImageReadPictureExifPanel(String menuName, JFileChooser jFileChooser) {
		super(menuName, jFileChooser);
		setLayout(new BorderLayout(0, 0));
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		add(jPanelCoordSystemNumber, BorderLayout.NORTH);
	}

	@Override
	void updateIni(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
	}

	/** 平面直角座標系の番号（1から） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
}
