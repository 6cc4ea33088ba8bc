package jp.co.welratro.application.citygml;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * SHPからCityGML(Building) のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class CityGmlFromShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** シェープファイル(建物のポリゴン)の入力のファイルあるいはフォルダ */
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupLodNumber = new ButtonGroup();
	private final JPanel jPanelLodNumber = new JPanel();
	private final JRadioButton jRadioButtonLodNumber0 = new JRadioButton("LOD0(足形)");
	private final JRadioButton jRadioButtonLodNumber1 = new JRadioButton("LOD1(立体)");
	private final JCheckBox jCheckBoxElevationUpperValue = new JCheckBox("上端の標高(値)");
	private final JTextField jTextFieldElevationUpperValue = new JTextField("10.0");
	private final JPanel jPanelElevationUpperValue = new JPanel();
	private final JCheckBox jCheckBoxElevationUpperField = new JCheckBox("上端の標高(フィールド名)");
	private final JTextField jTextFieldElevationUpperField = new JTextField("HEIGHT");
	private final JPanel jPanelElevationUpperField = new JPanel();
	private final JCheckBox jCheckBoxElevationLowerValue = new JCheckBox("下端の標高(値)");
	private final JTextField jTextFieldElevationLowerValue = new JTextField("0.0");
	private final JPanel jPanelElevationLowerValue = new JPanel();
	private final JCheckBox jCheckBoxElevationLowerField = new JCheckBox("下端の標高(フィールド名)");
	private final JTextField jTextFieldElevationLowerField = new JTextField("BASE");
	private final JPanel jPanelElevationLowerField = new JPanel();
	/** CityGML(.gml)の出力のファイルあるいはフォルダ */
	private final JTextField jTextFieldSaveGml = new JTextField();
	private final JButton jButtonSaveGml = new JButton("選択...");
	private final JPanel jPanelSaveGml = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	CityGmlFromShp1Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CityGmlFromShp1Dialog");
			}
		});
		setModal(true);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelOpenShp.setBorder(new TitledBorder(null, "シェープファイル(建物のポリゴン)の入力のファイルあるいはフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jButtonOpenShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(isFileOrFolderFile(), jTextFieldOpenShp, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelLodNumber.setBorder(new TitledBorder(null, "LOD", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLodNumber);
		jPanelLodNumber.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupLodNumber.add(jRadioButtonLodNumber0);
		jPanelLodNumber.add(jRadioButtonLodNumber0);
		buttonGroupLodNumber.add(jRadioButtonLodNumber1);
		jPanelLodNumber.add(jRadioButtonLodNumber1);
		jRadioButtonLodNumber1.setSelected(true);
		jPanelElevationUpperValue.setBorder(new TitledBorder(null, "上端の標高(値)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelElevationUpperValue);
		jPanelElevationUpperValue.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxElevationUpperValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelElevationUpperValue.add(jCheckBoxElevationUpperValue);
		jPanelElevationUpperValue.add(jTextFieldElevationUpperValue);
		jPanelElevationUpperField.setBorder(new TitledBorder(null, "上端の標高(フィールド名)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelElevationUpperField);
		jPanelElevationUpperField.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxElevationUpperField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelElevationUpperField.add(jCheckBoxElevationUpperField);
		jPanelElevationUpperField.add(jTextFieldElevationUpperField);
		jPanelElevationLowerValue.setBorder(new TitledBorder(null, "下端の標高(値)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelElevationLowerValue);
		jPanelElevationLowerValue.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxElevationLowerValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelElevationLowerValue.add(jCheckBoxElevationLowerValue);
		jPanelElevationLowerValue.add(jTextFieldElevationLowerValue);
		jPanelElevationLowerField.setBorder(new TitledBorder(null, "下端の標高(フィールド名)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelElevationLowerField);
		jPanelElevationLowerField.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxElevationLowerField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelElevationLowerField.add(jCheckBoxElevationLowerField);
		jPanelElevationLowerField.add(jTextFieldElevationLowerField);
		jPanelSaveGml.setBorder(new TitledBorder(null, "CityGML(.gml)の出力のファイルあるいはフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveGml);
		jPanelSaveGml.setLayout(new BorderLayout(0, 0));
		jButtonSaveGml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveGml(isFileOrFolderFile(), jTextFieldSaveGml, appMediator.getLandFrame());
			}
		});
		jPanelSaveGml.add(jTextFieldSaveGml, BorderLayout.CENTER);
		jPanelSaveGml.add(jButtonSaveGml, BorderLayout.EAST);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonLodNumber0, "jRadioButtonLodNumber0", isRead);
		dialogInit.updateIni(jRadioButtonLodNumber1, "jRadioButtonLodNumber1", isRead);
		dialogInit.updateIni(jCheckBoxElevationUpperValue, "jCheckBoxElevationUpperValue", isRead);
		dialogInit.updateIni(jTextFieldElevationUpperValue, "jTextFieldElevationUpperValue", isRead);
		dialogInit.updateIni(jCheckBoxElevationUpperField, "jCheckBoxElevationUpperField", isRead);
		dialogInit.updateIni(jTextFieldElevationUpperField, "jTextFieldElevationUpperField", isRead);
		dialogInit.updateIni(jCheckBoxElevationLowerValue, "jCheckBoxElevationLowerValue", isRead);
		dialogInit.updateIni(jTextFieldElevationLowerValue, "jTextFieldElevationLowerValue", isRead);
		dialogInit.updateIni(jCheckBoxElevationLowerField, "jCheckBoxElevationLowerField", isRead);
		dialogInit.updateIni(jTextFieldElevationLowerField, "jTextFieldElevationLowerField", isRead);
		dialogInit.updateIni(jTextFieldSaveGml, "jTextFieldSaveGml", isRead);
		if (!isRead) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
		jTextFieldElevationUpperValue.setEnabled(jCheckBoxElevationUpperValue.isSelected());
		jTextFieldElevationUpperField.setEnabled(jCheckBoxElevationUpperField.isSelected());
		jTextFieldElevationLowerValue.setEnabled(jCheckBoxElevationLowerValue.isSelected());
		jTextFieldElevationLowerField.setEnabled(jCheckBoxElevationLowerField.isSelected());
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** 入力がファイルか */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** 入力がフォルダか */
	boolean isFileOrFolderFolder() {
		return jRadioButtonFileOrFolderFolder.isSelected();
	}

	/** シェープファイル(建物のポリゴン)の入力のファイルあるいはフォルダ */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** LOD0(足形) */
	boolean isLodNumber0() {
		return jRadioButtonLodNumber0.isSelected();
	}

	/** LOD1(立体) */
	boolean isLodNumber1() {
		return jRadioButtonLodNumber1.isSelected();
	}

	/** 上端の標高(値) */
	boolean isElevationUpperValue() {
		return jCheckBoxElevationUpperValue.isSelected();
	}

	/** 上端の標高(値)の値 */
	double getElevationUpperValue() {
		return StringUtil.parseDouble(jTextFieldElevationUpperValue.getText().trim());
	}

	/** 上端の標高(フィールド名) */
	boolean isElevationUpperField() {
		return jCheckBoxElevationUpperField.isSelected();
	}

	/** 上端の標高(フィールド名)の値 */
	String getElevationUpperField() {
		return jTextFieldElevationUpperField.getText().trim();
	}

	/** 下端の標高(値) */
	boolean isElevationLowerValue() {
		return jCheckBoxElevationLowerValue.isSelected();
	}

	/** 下端の標高(値)の値 */
	double getElevationLowerValue() {
		return StringUtil.parseDouble(jTextFieldElevationLowerValue.getText().trim());
	}

	/** 下端の標高(フィールド名) */
	boolean isElevationLowerField() {
		return jCheckBoxElevationLowerField.isSelected();
	}

	/** 下端の標高(フィールド名)の値 */
	String getElevationLowerField() {
		return jTextFieldElevationLowerField.getText().trim();
	}

	/** CityGML(.gml)の出力のファイルあるいはフォルダ */
	String getSaveGml() {
		return jTextFieldSaveGml.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "シェープファイル(建物のポリゴン)の入力のファイルあるいはフォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (jCheckBoxElevationUpperValue.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "上端の標高(値)", jTextFieldElevationUpperValue)) {
			return false;
		}
		if (jCheckBoxElevationUpperField.isSelected() && !SwingUtil.checkString(menuName, "上端の標高(フィールド名)", jTextFieldElevationUpperField)) {
			return false;
		}
		if (jCheckBoxElevationLowerValue.isSelected() && !checkDouble("下端の標高(値)", jTextFieldElevationLowerValue)) {
			return false;
		}
		if (jCheckBoxElevationLowerField.isSelected() && !SwingUtil.checkString(menuName, "下端の標高(フィールド名)", jTextFieldElevationLowerField)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CityGML(.gml)の出力のファイルあるいはフォルダ", jTextFieldSaveGml)) {
			return false;
		}
		return true;
	}

	/** 数値（負の値や 0 も可）のチェック */
	private boolean checkDouble(String name, JTextField jTextField) {
		try {
			double value = Double.parseDouble(jTextField.getText().trim());
			if (!Double.isNaN(value) && !Double.isInfinite(value)) {
				return true;
			}
		} catch (NumberFormatException e) {
		}
		JOptionPane.showMessageDialog(jTextField, name + "が数値ではありません", menuName, JOptionPane.WARNING_MESSAGE);
		return false;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		SwingUtil.setLocationToCenter(this, frame);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
