package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * CityGMLの空間範囲チェック のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class CityGmlCheckBoundedBy0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** CityGML(.gml)の入力のファイルあるいはフォルダ */
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JButton jButtonOpenGml = new JButton("選択...");
	private final JPanel jPanelOpenGml = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** シェープファイルの出力フォルダ(空なら出力しない) */
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
	private final JPanel jPanelSaveXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標");
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("緯度経度");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();
	private final JPanel jPanelSave2DOr3D = new JPanel();
	private final JRadioButton jRadioButtonSave2DOr3D_2D = new JRadioButton("2次元");
	private final JRadioButton jRadioButtonSave2DOr3D_3D = new JRadioButton("3次元");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	CityGmlCheckBoundedBy0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp(CityGmlCheckBoundedBy0Dialog.class.getSimpleName());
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
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelOpenGml.setBorder(new TitledBorder(null, "CityGML(.gml)の入力のファイルあるいはフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenGml);
		jPanelOpenGml.setLayout(new BorderLayout(0, 0));
		jButtonOpenGml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(isFileOrFolderFile(), jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		jPanelOpenGml.add(jTextFieldOpenGml, BorderLayout.CENTER);
		jPanelOpenGml.add(jButtonOpenGml, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSaveShp.setBorder(new TitledBorder(null, "シェープファイルの出力フォルダ(空なら出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jButtonSaveShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveXyOrBl.setBorder(new TitledBorder(null, "シェープファイルの座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveXyOrBl);
		jPanelSaveXyOrBl.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		jPanelSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		jRadioButtonSaveXyOrBl_xy.setSelected(true);
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelSave2DOr3D.setBorder(new TitledBorder(null, "シェープファイルの次元", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSave2DOr3D);
		jPanelSave2DOr3D.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSave2DOr3D.add(jRadioButtonSave2DOr3D_2D);
		jPanelSave2DOr3D.add(jRadioButtonSave2DOr3D_2D);
		buttonGroupSave2DOr3D.add(jRadioButtonSave2DOr3D_3D);
		jPanelSave2DOr3D.add(jRadioButtonSave2DOr3D_3D);
		jRadioButtonSave2DOr3D_3D.setSelected(true);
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
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", isRead);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", isRead);
		dialogInit.updateIni(jRadioButtonSave2DOr3D_2D, "jRadioButtonSave2DOr3D_2D", isRead);
		dialogInit.updateIni(jRadioButtonSave2DOr3D_3D, "jRadioButtonSave2DOr3D_3D", isRead);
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

	/** CityGML(.gml)の入力のファイルあるいはフォルダ */
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** シェープファイルの出力フォルダ(空なら出力しない) */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** 平面直角座標 */
	boolean isSaveXyOrBl_xy() {
		return jRadioButtonSaveXyOrBl_xy.isSelected();
	}

	/** 緯度経度 */
	boolean isSaveXyOrBl_bl() {
		return jRadioButtonSaveXyOrBl_bl.isSelected();
	}

	/** 2次元 */
	boolean isSave2DOr3D_2D() {
		return jRadioButtonSave2DOr3D_2D.isSelected();
	}

	/** 3次元 */
	boolean isSave2DOr3D_3D() {
		return jRadioButtonSave2DOr3D_3D.isSelected();
	}

	/** 設定を報告する */
	void processReport(LandReport landReport) {
		landReport.report(3, " 入力 = " + (isFileOrFolderFile() ? "ファイル" : "フォルダ"));
		landReport.report(3, " CityGML(.gml)の入力のファイルあるいはフォルダ = " + getOpenGml());
		landReport.report(3, " 平面直角座標系番号 = " + getCoordSystemNumber());
		landReport.report(3, " シェープファイルの出力フォルダ(空なら出力しない) = " + getSaveShp());
		landReport.report(3, " シェープファイルの座標 = " + (isSaveXyOrBl_xy() ? "平面直角座標" : "") + (isSaveXyOrBl_bl() ? "緯度経度" : ""));
		landReport.report(3, " シェープファイルの次元 = " + (isSave2DOr3D_2D() ? "2次元" : "") + (isSave2DOr3D_3D() ? "3次元" : ""));
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "CityGML(.gml)の入力のファイルあるいはフォルダ", jTextFieldOpenGml)) {
			return false;
		}
		return true;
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
