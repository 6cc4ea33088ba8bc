package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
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
 * CityGMLのBuildingをOBJに変換 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class CityGmlToObjBuilding0Dialog extends JDialog {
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
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetLod0Whole = new JRadioButton("lod0 全体");
	private final JRadioButton jRadioButtonTargetLod1Whole = new JRadioButton("lod1 全体");
	private final JRadioButton jRadioButtonTargetLod2Whole = new JRadioButton("lod2 全体");
	private final JRadioButton jRadioButtonTargetLod2GroundSurface = new JRadioButton("lod2 地表面(GroundSurface)");
	private final JRadioButton jRadioButtonTargetLod2RoofSurface = new JRadioButton("lod2 屋根面(RoofSurface)");
	/** ファイルごとのOBJの出力フォルダ(空なら出力しない) */
	private final JTextField jTextFieldSaveObjEach = new JTextField();
	private final JButton jButtonSaveObjEach = new JButton("選択...");
	private final JPanel jPanelSaveObjEach = new JPanel();
	/** 全体のOBJ(出力ファイル、空なら出力しない) */
	private final JTextField jTextFieldSaveObjWhole = new JTextField();
	private final JButton jButtonSaveObjWhole = new JButton("選択...");
	private final JPanel jPanelSaveObjWhole = new JPanel();
	/** 建物の色 */
	private final JTextField jTextFieldColorBuilding = new JTextField();
	private final JButton jButtonColorBuilding = new JButton("選択...");
	private final JPanel jPanelColorBuilding = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	CityGmlToObjBuilding0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("CityGmlToObjBuilding0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));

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
		jPanelTarget.setBorder(new TitledBorder(null, "参照する要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTarget);
		jPanelTarget.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetLod0Whole);
		jPanelTarget.add(jRadioButtonTargetLod0Whole);
		buttonGroupTarget.add(jRadioButtonTargetLod1Whole);
		jPanelTarget.add(jRadioButtonTargetLod1Whole);
		jRadioButtonTargetLod1Whole.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetLod2Whole);
		jPanelTarget.add(jRadioButtonTargetLod2Whole);
		buttonGroupTarget.add(jRadioButtonTargetLod2GroundSurface);
		jPanelTarget.add(jRadioButtonTargetLod2GroundSurface);
		buttonGroupTarget.add(jRadioButtonTargetLod2RoofSurface);
		jPanelTarget.add(jRadioButtonTargetLod2RoofSurface);
		jPanelSaveObjEach.setBorder(new TitledBorder(null, "ファイルごとのOBJの出力フォルダ(空なら出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveObjEach);
		jPanelSaveObjEach.setLayout(new BorderLayout(0, 0));
		jButtonSaveObjEach.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveObjEach, appMediator.getLandFrame());
			}
		});
		jPanelSaveObjEach.add(jTextFieldSaveObjEach, BorderLayout.CENTER);
		jPanelSaveObjEach.add(jButtonSaveObjEach, BorderLayout.EAST);
		jPanelSaveObjWhole.setBorder(new TitledBorder(null, "全体のOBJ(出力ファイル、空なら出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveObjWhole);
		jPanelSaveObjWhole.setLayout(new BorderLayout(0, 0));
		jButtonSaveObjWhole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveObjWhole, appMediator.getLandFrame());
			}
		});
		jPanelSaveObjWhole.add(jTextFieldSaveObjWhole, BorderLayout.CENTER);
		jPanelSaveObjWhole.add(jButtonSaveObjWhole, BorderLayout.EAST);
		jPanelColorBuilding.setBorder(new TitledBorder(null, "建物の色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelColorBuilding);
		jPanelColorBuilding.setLayout(new BorderLayout(0, 0));
		jTextFieldColorBuilding.setEditable(false);
		jTextFieldColorBuilding.setBackground(new Color(255, 200, 150));
		jButtonColorBuilding.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(CityGmlToObjBuilding0Dialog.this, "建物の色", jTextFieldColorBuilding.getBackground());
				if (color != null) {
					jTextFieldColorBuilding.setBackground(color);
				}
			}
		});
		jPanelColorBuilding.add(jTextFieldColorBuilding, BorderLayout.CENTER);
		jPanelColorBuilding.add(jButtonColorBuilding, BorderLayout.EAST);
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
		dialogInit.updateIni(jRadioButtonTargetLod0Whole, "jRadioButtonTargetLod0Whole", isRead);
		dialogInit.updateIni(jRadioButtonTargetLod1Whole, "jRadioButtonTargetLod1Whole", isRead);
		dialogInit.updateIni(jRadioButtonTargetLod2Whole, "jRadioButtonTargetLod2Whole", isRead);
		dialogInit.updateIni(jRadioButtonTargetLod2GroundSurface, "jRadioButtonTargetLod2GroundSurface", isRead);
		dialogInit.updateIni(jRadioButtonTargetLod2RoofSurface, "jRadioButtonTargetLod2RoofSurface", isRead);
		dialogInit.updateIni(jTextFieldSaveObjEach, "jTextFieldSaveObjEach", isRead);
		dialogInit.updateIni(jTextFieldSaveObjWhole, "jTextFieldSaveObjWhole", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldColorBuilding, "jTextFieldColorBuilding", isRead);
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

	/** lod0 全体 */
	boolean isTargetLod0Whole() {
		return jRadioButtonTargetLod0Whole.isSelected();
	}

	/** lod1 全体 */
	boolean isTargetLod1Whole() {
		return jRadioButtonTargetLod1Whole.isSelected();
	}

	/** lod2 全体 */
	boolean isTargetLod2Whole() {
		return jRadioButtonTargetLod2Whole.isSelected();
	}

	/** lod2 地表面(GroundSurface) */
	boolean isTargetLod2GroundSurface() {
		return jRadioButtonTargetLod2GroundSurface.isSelected();
	}

	/** lod2 屋根面(RoofSurface) */
	boolean isTargetLod2RoofSurface() {
		return jRadioButtonTargetLod2RoofSurface.isSelected();
	}

	/** ファイルごとのOBJの出力フォルダ(空なら出力しない) */
	String getSaveObjEach() {
		return jTextFieldSaveObjEach.getText();
	}

	/** 全体のOBJ(出力ファイル、空なら出力しない) */
	String getSaveObjWhole() {
		return jTextFieldSaveObjWhole.getText();
	}

	/** 建物の色 */
	Color getColorBuilding() {
		return jTextFieldColorBuilding.getBackground();
	}

	/** 設定を報告する */
	void processReport(LandReport landReport) {
		landReport.report(3, " 入力 = " + (isFileOrFolderFile() ? "ファイル" : "フォルダ"));
		landReport.report(3, " CityGML(.gml)の入力のファイルあるいはフォルダ = " + getOpenGml());
		landReport.report(3, " 平面直角座標系番号 = " + getCoordSystemNumber());
		landReport.report(3, " 参照する要素 = " + (isTargetLod0Whole() ? "lod0 全体" : "") + (isTargetLod1Whole() ? "lod1 全体" : "") + (isTargetLod2Whole() ? "lod2 全体" : "") + (isTargetLod2GroundSurface() ? "lod2 地表面(GroundSurface)" : "") + (isTargetLod2RoofSurface() ? "lod2 屋根面(RoofSurface)" : ""));
		landReport.report(3, " ファイルごとのOBJの出力フォルダ(空なら出力しない) = " + getSaveObjEach());
		landReport.report(3, " 全体のOBJ(出力ファイル、空なら出力しない) = " + getSaveObjWhole());
		landReport.report(3, " 建物の色 = " + getColorBuilding().getRed() + "," + getColorBuilding().getGreen() + "," + getColorBuilding().getBlue());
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
