package ixdefen.main.image;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;

/**
 * オルソ画像（TIFF, JPEG, PNG, GIF）を開くファイル選択に付ける部品。
 * 表示位置の判定方法（ワールドファイル、GeoTIFF、図郭名）と解像度を選ぶ。
 */
class ImageReadTiffPanel extends ImageReadBasePanel {
	private static final long serialVersionUID = 1L;

	private final JCheckBox jCheckBoxReferTfw = new JCheckBox("ワールドファイル(.tfw, .jgw など)");
	private final JCheckBox jCheckBoxGeoTiff = new JCheckBox("GeoTIFFのタグ");
	private final JCheckBox jCheckBoxSheet2500Four = new JCheckBox("ファイル名の図郭名");
	private final JRadioButton jRadioButtonResolutionHigh = new JRadioButton("そのまま");
	private final JRadioButton jRadioButtonResolutionLow = new JRadioButton("半分（メモリを節約）");
	private final ButtonGroup buttonGroupResolution = new ButtonGroup();

	ImageReadTiffPanel(String menuName, JFileChooser jFileChooser) {
		super(menuName, jFileChooser);
		setLayout(new GridLayout(2, 1, 0, 0));

		JPanel jPanelPlace = new JPanel(new GridLayout(3, 1, 0, 0));
		jPanelPlace.setBorder(new TitledBorder(null, "表示位置の判定方法（上から順に）", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		jPanelPlace.add(jCheckBoxReferTfw);
		jPanelPlace.add(jCheckBoxGeoTiff);
		jPanelPlace.add(jCheckBoxSheet2500Four);
		jCheckBoxReferTfw.setSelected(true);
		jCheckBoxGeoTiff.setSelected(true);
		add(jPanelPlace);

		JPanel jPanelResolution = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelResolution.setBorder(new TitledBorder(null, "解像度", TitledBorder.LEADING, TitledBorder.TOP,
			null, null));
		buttonGroupResolution.add(jRadioButtonResolutionHigh);
		buttonGroupResolution.add(jRadioButtonResolutionLow);
		jPanelResolution.add(jRadioButtonResolutionHigh);
		jPanelResolution.add(jRadioButtonResolutionLow);
		jRadioButtonResolutionHigh.setSelected(true);
		add(jPanelResolution);
	}

	@Override
	void updateIni(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jCheckBoxReferTfw, "jCheckBoxReferTfw", isRead);
		dialogInit.updateIni(jCheckBoxGeoTiff, "jCheckBoxGeoTiff", isRead);
		dialogInit.updateIni(jCheckBoxSheet2500Four, "jCheckBoxSheet2500Four", isRead);
		dialogInit.updateIni(jRadioButtonResolutionHigh, "jRadioButtonResolutionHigh", isRead);
		dialogInit.updateIni(jRadioButtonResolutionLow, "jRadioButtonResolutionLow", isRead);
	}

	/** ワールドファイルで位置を決めるか */
	boolean isReferTfw() {
		return jCheckBoxReferTfw.isSelected();
	}

	/** GeoTIFF のタグで位置を決めるか */
	boolean isGeoTiff() {
		return jCheckBoxGeoTiff.isSelected();
	}

	/** ファイル名の図郭名（2500の4分割など）で位置を決めるか */
	boolean isSheet2500Four() {
		return jCheckBoxSheet2500Four.isSelected();
	}

	/** 画像をそのままの解像度で持つか（false なら半分） */
	boolean isResolutionHigh() {
		return jRadioButtonResolutionHigh.isSelected();
	}
}
