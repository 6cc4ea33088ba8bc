package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * ポリゴンのシェープファイルを開くフォーム（ファイル選択の横のパネル）。
 * ２次元のポリゴンの標高を取るフィールドを指定する。
 */
class SHPReadPolygonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final String menuName;
	private final JCheckBox jCheckBoxElevationAttribute = new JCheckBox("標高をフィールドから取る");
	private final JTextField jTextFieldElevationName = new JTextField();

	/**
	 * @param menuName メニュー名（設定を保存する名前）
	 * @param appMediator アプリケーションの仲介者
	 */
	SHPReadPolygonPanel(String menuName, AppMediator appMediator) {
		this.menuName = menuName;
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JPanel jPanelMain = new JPanel(new BorderLayout());
		JPanel jPanelCenter = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelCenter.add(jCheckBoxElevationAttribute);
		JPanel jPanelName = new JPanel(new BorderLayout());
		jPanelName.setBorder(new TitledBorder(null, "標高のフィールド名（カンマで区切ると最初に値のあるもの）",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelName.add(jTextFieldElevationName, BorderLayout.CENTER);
		jPanelCenter.add(jPanelName);
		jCheckBoxElevationAttribute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelSouth = new JPanel();
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPReadPolygonPanel");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		add(jPanelMain);
		updateIni(true);
	}

	/**
	 * ini ファイルとパネルの値を読み書きする
	 * @param isRead 読み込みか
	 */
	void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jCheckBoxElevationAttribute, "jCheckBoxElevationAttribute", isRead);
		dialogInit.updateIni(jTextFieldElevationName, "jTextFieldElevationName", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
		jTextFieldElevationName.setEnabled(jCheckBoxElevationAttribute.isSelected());
	}

	/** 標高をフィールドから取るか */
	boolean hasElevationAttribute() {
		return jCheckBoxElevationAttribute.isSelected();
	}

	/** 標高のフィールド名（カンマで区切ったもの） */
	String getElevationName() {
		return jTextFieldElevationName.getText();
	}
}
