package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイルを開くフォーム（ファイル選択の横のパネル）
 */
public class SHPReadPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/** 一覧に出すレコードの数の初期値 */
	private static final String LIST_COUNT_DEFAULT = "1000";

	private final String title;
	private final String classNameAction;
	private JFileChooser jFileChooser;
	private final Reportable reportable;

	private final JCheckBox jCheckBoxElevationAttribute = new JCheckBox("２次元のデータは標高をフィールドから取る");
	private final JTextField jTextFieldElevationName = new JTextField();
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("経緯度のデータは平面直角座標系に変換する");
	private final JCheckBox jCheckBoxShowBox = new JCheckBox("データを囲む矩形を表示する");
	private final JCheckBox jCheckBoxListAttribute = new JCheckBox("レコードの属性をチェックの一覧に出す");
	private final JTextField jTextFieldListCount = new JTextField(LIST_COUNT_DEFAULT);
	private final JTextField jTextFieldAttributeName = new JTextField();
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");

	/**
	 * @param title タイトル（メニュー名）
	 * @param classNameAction アクションのクラス名
	 * @param iniFile パラメータファイル (null ならば標準のファイル)
	 * @param jFileChooser ファイルチューザ
	 * @param reportable 報告先
	 */
	public SHPReadPanel(String title, String classNameAction, File iniFile, JFileChooser jFileChooser,
			Reportable reportable) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.reportable = reportable;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, iniFile);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JPanel jPanelMain = new JPanel(new BorderLayout());
		JPanel jPanelCenter = new JPanel(new GridLayout(7, 1, 0, 0));

		jPanelCenter.add(jCheckBoxElevationAttribute);
		jPanelCenter.add(titled("標高のフィールド名（カンマで区切る）", jTextFieldElevationName));
		jCheckBoxTransformToXy.setSelected(true);
		jPanelCenter.add(jCheckBoxTransformToXy);
		jPanelCenter.add(jCheckBoxShowBox);
		jPanelCenter.add(jCheckBoxListAttribute);
		jPanelCenter.add(titled("一覧に出す最大のレコード数", jTextFieldListCount));
		jPanelCenter.add(titled("一覧に出すフィールド名（空ならば全て）", jTextFieldAttributeName));
		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxElevationAttribute.addActionListener(enabler);
		jCheckBoxListAttribute.addActionListener(enabler);

		JPanel jPanelSouth = new JPanel();
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileSave(title, SHPReadPanel.this);
				if (file != null) {
					updateIni(false, file);
				}
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileOpen(title, SHPReadPanel.this);
				if (file != null) {
					updateIni(true, file);
				}
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPReadPanel");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		add(jPanelMain);
	}

	private static JPanel titled(String title, JTextField jTextField) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jTextField, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * ini ファイルとパネルの値を読み書きする
	 * @param isRead 読み込みか
	 * @param file ini ファイル (null ならば標準のファイル)
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), reportable);
			}
		}
		if (jFileChooser != null) {
			dialogInit.updateIniForOpen(jFileChooser, isRead);
		}
		dialogInit.updateIni(jCheckBoxElevationAttribute, "jCheckBoxElevationAttribute", isRead);
		dialogInit.updateIni(jTextFieldElevationName, "jTextFieldElevationName", isRead);
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", isRead);
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", isRead);
		dialogInit.updateIni(jCheckBoxListAttribute, "jCheckBoxListAttribute", isRead);
		dialogInit.updateIni(jTextFieldListCount, "jTextFieldListCount", isRead);
		dialogInit.updateIni(jTextFieldAttributeName, "jTextFieldAttributeName", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), reportable);
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
		jTextFieldElevationName.setEnabled(jCheckBoxElevationAttribute.isSelected());
		jTextFieldListCount.setEnabled(jCheckBoxListAttribute.isSelected());
		jTextFieldAttributeName.setEnabled(jCheckBoxListAttribute.isSelected());
	}

	/**
	 * 標高のフィールド名
	 * @return フィールド名、使わないか空ならば null
	 */
	public String[] getElevationNames() {
		if (!jCheckBoxElevationAttribute.isSelected()) {
			return null;
		}
		ArrayList<String> names = StringUtil.parseComma(jTextFieldElevationName.getText());
		if (names == null || names.isEmpty()) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (String name : names) {
			String trimmed = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(name));
			if (trimmed.length() > 0) {
				list.add(trimmed);
			}
		}
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	/** 経緯度のデータを平面直角座標系に変換するか */
	public boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/** データを囲む矩形を表示するか */
	public boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/** レコードの属性を一覧に出すか */
	public boolean isListAttribute() {
		return jCheckBoxListAttribute.isSelected();
	}

	/** 一覧に出す最大のレコード数 (数でなければ初期値) */
	public int getListCount() {
		String text = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(jTextFieldListCount.getText()));
		if (!StringUtil.isIntegerNumber(text)) {
			return StringUtil.parseInt(LIST_COUNT_DEFAULT);
		}
		return StringUtil.parseInt(text);
	}

	/**
	 * 一覧に出すフィールド名
	 * @return フィールド名、空ならば null（全てのフィールド）
	 */
	public String getAttributeName() {
		String text = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(jTextFieldAttributeName.getText()));
		return (text.length() == 0) ? null : text;
	}
}
