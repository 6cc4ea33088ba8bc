package ixdefen.main.tif;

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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIFF(標高)から盛土の範囲と高さ のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevToEmbankment0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** 過去のTIFF(標高)の入力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenTifPast = new JTextField();
	private final JButton jButtonOpenTifPast = new JButton("選択...");
	private final JPanel jPanelOpenTifPast = new JPanel();
	/** 現在のTIFF(標高)の入力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenTifPresent = new JTextField();
	private final JButton jButtonOpenTifPresent = new JButton("選択...");
	private final JPanel jPanelOpenTifPresent = new JPanel();
	/** 範囲指定のファイル（TIN, DXF, SHPなど） */
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JPanel jPanelOpenAny = new JPanel();
	private final JCheckBox jCheckBoxOpenAny = new JCheckBox("範囲を指定する");
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** グリッドの間隔（メートル） */
	private final JTextField jTextFieldGridSize = new JTextField("1.0");
	private final JPanel jPanelGridSize = new JPanel();
	/** 小数点以下の桁数 */
	private final JTextField jTextFieldDecimalPlace = new JTextField("2");
	private final JPanel jPanelDecimalPlace = new JPanel();
	/** 盛土とする高さ（メートル） */
	private final JTextField jTextFieldEmbankmentHeight = new JTextField("1.0");
	private final JPanel jPanelEmbankmentHeight = new JPanel();
	private final JCheckBox jCheckBoxRemoveAlone = new JCheckBox("単独のグリッドは除く");
	private final JCheckBox jCheckBoxEmbankmentPolygonArea = new JCheckBox("ポリゴンの最小の面積を指定する");
	/** ポリゴンの最小の面積（平方メートル） */
	private final JTextField jTextFieldEmbankmentPolygonArea = new JTextField("10");
	private final JPanel jPanelEmbankmentPolygonArea = new JPanel();
	/** 盛土のグリッドのシェープ出力（空なら出力しない） */
	private final JTextField jTextFieldSaveShpEmbankmentSquare = new JTextField("");
	private final JPanel jPanelSaveShpEmbankmentSquare = new JPanel();
	/** 盛土のグリッドのDXF出力（空なら出力しない） */
	private final JTextField jTextFieldSaveDxfEmbankmentSquare = new JTextField("");
	private final JPanel jPanelSaveDxfEmbankmentSquare = new JPanel();
	/** 盛土のポリゴンのシェープ出力（空なら出力しない） */
	private final JTextField jTextFieldSaveShpEmbankmentPolygon = new JTextField("");
	private final JPanel jPanelSaveShpEmbankmentPolygon = new JPanel();
	/** 盛土のポリゴンのKML出力（空なら出力しない） */
	private final JTextField jTextFieldSaveKmlEmbankmentPolygon = new JTextField("");
	private final JPanel jPanelSaveKmlEmbankmentPolygon = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevToEmbankment0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevToEmbankment0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(15, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "TIFF(標高)の入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTifPast.setBorder(new TitledBorder(null, "過去のTIFF(標高)の入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTifPast);
		jPanelOpenTifPast.setLayout(new BorderLayout(0, 0));
		jButtonOpenTifPast.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTifPast, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifPast.add(jTextFieldOpenTifPast, BorderLayout.CENTER);
		jPanelOpenTifPast.add(jButtonOpenTifPast, BorderLayout.EAST);
		jPanelOpenTifPresent.setBorder(new TitledBorder(null, "現在のTIFF(標高)の入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTifPresent);
		jPanelOpenTifPresent.setLayout(new BorderLayout(0, 0));
		jButtonOpenTifPresent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTifPresent, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifPresent.add(jTextFieldOpenTifPresent, BorderLayout.CENTER);
		jPanelOpenTifPresent.add(jButtonOpenTifPresent, BorderLayout.EAST);
		jPanelOpenAny.setBorder(new TitledBorder(null, "範囲指定のファイル（TIN, DXF, SHPなど）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenAny);
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jCheckBoxOpenAny.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenAny.add(jCheckBoxOpenAny, BorderLayout.WEST);
		jButtonOpenAny.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelGridSize.setBorder(new TitledBorder(null, "グリッドの間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGridSize);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jPanelDecimalPlace.setBorder(new TitledBorder(null, "小数点以下の桁数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDecimalPlace);
		jPanelDecimalPlace.setLayout(new BorderLayout(0, 0));
		jPanelDecimalPlace.add(jTextFieldDecimalPlace, BorderLayout.CENTER);
		jPanelEmbankmentHeight.setBorder(new TitledBorder(null, "盛土とする高さ（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelEmbankmentHeight);
		jPanelEmbankmentHeight.setLayout(new BorderLayout(0, 0));
		jPanelEmbankmentHeight.add(jTextFieldEmbankmentHeight, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxRemoveAlone);
		jCheckBoxRemoveAlone.setSelected(true);
		jPanelCenter.add(jCheckBoxEmbankmentPolygonArea);
		jPanelEmbankmentPolygonArea.setBorder(new TitledBorder(null, "ポリゴンの最小の面積（平方メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelEmbankmentPolygonArea);
		jPanelEmbankmentPolygonArea.setLayout(new BorderLayout(0, 0));
		jPanelEmbankmentPolygonArea.add(jTextFieldEmbankmentPolygonArea, BorderLayout.CENTER);
		jPanelSaveShpEmbankmentSquare.setBorder(new TitledBorder(null, "盛土のグリッドのシェープ出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShpEmbankmentSquare);
		jPanelSaveShpEmbankmentSquare.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpEmbankmentSquare.add(jTextFieldSaveShpEmbankmentSquare, BorderLayout.CENTER);
		jPanelSaveDxfEmbankmentSquare.setBorder(new TitledBorder(null, "盛土のグリッドのDXF出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDxfEmbankmentSquare);
		jPanelSaveDxfEmbankmentSquare.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfEmbankmentSquare.add(jTextFieldSaveDxfEmbankmentSquare, BorderLayout.CENTER);
		jPanelSaveShpEmbankmentPolygon.setBorder(new TitledBorder(null, "盛土のポリゴンのシェープ出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShpEmbankmentPolygon);
		jPanelSaveShpEmbankmentPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpEmbankmentPolygon.add(jTextFieldSaveShpEmbankmentPolygon, BorderLayout.CENTER);
		jPanelSaveKmlEmbankmentPolygon.setBorder(new TitledBorder(null, "盛土のポリゴンのKML出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKmlEmbankmentPolygon);
		jPanelSaveKmlEmbankmentPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlEmbankmentPolygon.add(jTextFieldSaveKmlEmbankmentPolygon, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldOpenTifPast, "jTextFieldOpenTifPast", isRead);
		dialogInit.updateIni(jTextFieldOpenTifPresent, "jTextFieldOpenTifPresent", isRead);
		dialogInit.updateIni(jCheckBoxOpenAny, "jCheckBoxOpenAny", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlace, "jTextFieldDecimalPlace", isRead);
		dialogInit.updateIni(jTextFieldEmbankmentHeight, "jTextFieldEmbankmentHeight", isRead);
		dialogInit.updateIni(jCheckBoxRemoveAlone, "jCheckBoxRemoveAlone", isRead);
		dialogInit.updateIni(jCheckBoxEmbankmentPolygonArea, "jCheckBoxEmbankmentPolygonArea", isRead);
		dialogInit.updateIni(jTextFieldEmbankmentPolygonArea, "jTextFieldEmbankmentPolygonArea", isRead);
		dialogInit.updateIni(jTextFieldSaveShpEmbankmentSquare, "jTextFieldSaveShpEmbankmentSquare", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfEmbankmentSquare, "jTextFieldSaveDxfEmbankmentSquare", isRead);
		dialogInit.updateIni(jTextFieldSaveShpEmbankmentPolygon, "jTextFieldSaveShpEmbankmentPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlEmbankmentPolygon, "jTextFieldSaveKmlEmbankmentPolygon", isRead);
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
		jTextFieldOpenAny.setEnabled(jCheckBoxOpenAny.isSelected());
		jButtonOpenAny.setEnabled(jCheckBoxOpenAny.isSelected());
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** ファイルを指定する場合 true、フォルダを指定する場合 false */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** 過去のTIFF(標高)の入力（ファイルまたはフォルダ） */
	String getOpenTifPast() {
		return jTextFieldOpenTifPast.getText();
	}

	/** 現在のTIFF(標高)の入力（ファイルまたはフォルダ） */
	String getOpenTifPresent() {
		return jTextFieldOpenTifPresent.getText();
	}

	/** 範囲を指定するか */
	boolean isOpenAny() {
		return jCheckBoxOpenAny.isSelected();
	}

	/** 範囲指定のファイル（TIN, DXF, SHPなど） */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** グリッドの間隔（メートル） */
	double getGridSize() {
		return StringUtil.parseDouble(jTextFieldGridSize.getText().trim());
	}

	/** 小数点以下の桁数 */
	int getDecimalPlace() {
		return StringUtil.parseInt(jTextFieldDecimalPlace.getText().trim());
	}

	/** 盛土とする高さ（メートル） */
	double getEmbankmentHeight() {
		return StringUtil.parseDouble(jTextFieldEmbankmentHeight.getText().trim());
	}

	/** 単独のグリッドは除く */
	boolean isRemoveAlone() {
		return jCheckBoxRemoveAlone.isSelected();
	}

	/** ポリゴンの最小の面積を指定する */
	boolean isEmbankmentPolygonArea() {
		return jCheckBoxEmbankmentPolygonArea.isSelected();
	}

	/** ポリゴンの最小の面積（平方メートル） */
	double getEmbankmentPolygonArea() {
		return StringUtil.parseDouble(jTextFieldEmbankmentPolygonArea.getText().trim());
	}

	/** 盛土のグリッドのシェープ出力（空なら出力しない） */
	String getSaveShpEmbankmentSquare() {
		return jTextFieldSaveShpEmbankmentSquare.getText();
	}

	/** 盛土のグリッドのDXF出力（空なら出力しない） */
	String getSaveDxfEmbankmentSquare() {
		return jTextFieldSaveDxfEmbankmentSquare.getText();
	}

	/** 盛土のポリゴンのシェープ出力（空なら出力しない） */
	String getSaveShpEmbankmentPolygon() {
		return jTextFieldSaveShpEmbankmentPolygon.getText();
	}

	/** 盛土のポリゴンのKML出力（空なら出力しない） */
	String getSaveKmlEmbankmentPolygon() {
		return jTextFieldSaveKmlEmbankmentPolygon.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "過去のTIFF(標高)の入力（ファイルまたはフォルダ）", jTextFieldOpenTifPast)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "現在のTIFF(標高)の入力（ファイルまたはフォルダ）", jTextFieldOpenTifPresent)) {
			return false;
		}
		if (jCheckBoxOpenAny.isSelected() && !SwingUtil.checkString(menuName, "範囲指定のファイル（TIN, DXF, SHPなど）", jTextFieldOpenAny)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔（メートル）", jTextFieldGridSize)) {
			return false;
		}
		if (!checkNonNegativeInt("小数点以下の桁数", jTextFieldDecimalPlace)) {
			return false;
		}
		if (!checkNumber("盛土とする高さ（メートル）", jTextFieldEmbankmentHeight)) {
			return false;
		}
		if (!checkNumber("ポリゴンの最小の面積（平方メートル）", jTextFieldEmbankmentPolygonArea)) {
			return false;
		}
		return true;
	}

	/** 0以上の整数か */
	private boolean checkNonNegativeInt(String itemName, JTextField jTextField) {
		try {
			if (Integer.parseInt(jTextField.getText().trim()) >= 0) {
				return true;
			}
		} catch (NumberFormatException e) {
		}
		JOptionPane.showMessageDialog(this, itemName + "は0以上の整数にしてください", menuName, JOptionPane.WARNING_MESSAGE);
		return false;
	}

	/** 数値か */
	private boolean checkNumber(String itemName, JTextField jTextField) {
		try {
			Double.parseDouble(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, itemName + "が数値ではありません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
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
