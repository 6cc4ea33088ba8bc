package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * CityGMLのDEMをOBJに変換 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class CityGmlToObjDem0Dialog extends JDialog {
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
	private final JCheckBox jCheckBoxSepareteTran = new JCheckBox("道路(*_tran_*.gml)の内側を分ける");
	private final JCheckBox jCheckBoxSepareteLuse = new JCheckBox("土地利用(*_luse_*.gml)の内側を分ける");
	/** ファイルごとのOBJの出力フォルダ(空なら出力しない) */
	private final JTextField jTextFieldSaveObjEach = new JTextField();
	private final JButton jButtonSaveObjEach = new JButton("選択...");
	private final JPanel jPanelSaveObjEach = new JPanel();
	/** 全体のOBJ(出力ファイル、空なら出力しない) */
	private final JTextField jTextFieldSaveObjWhole = new JTextField();
	private final JButton jButtonSaveObjWhole = new JButton("選択...");
	private final JPanel jPanelSaveObjWhole = new JPanel();
	/** 道路の色 */
	private final JTextField jTextFieldColorTran = new JTextField();
	private final JButton jButtonColorTran = new JButton("選択...");
	private final JPanel jPanelColorTran = new JPanel();
	/** 土地利用の色 */
	private final JTextField jTextFieldColorLuse = new JTextField();
	private final JButton jButtonColorLuse = new JButton("選択...");
	private final JPanel jPanelColorLuse = new JPanel();
	/** 地形の色 */
	private final JTextField jTextFieldColorDem = new JTextField();
	private final JButton jButtonColorDem = new JButton("選択...");
	private final JPanel jPanelColorDem = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	CityGmlToObjDem0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("CityGmlToObjDem0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));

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
		jPanelCenter.add(jCheckBoxSepareteTran);
		jPanelCenter.add(jCheckBoxSepareteLuse);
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
		jPanelColorTran.setBorder(new TitledBorder(null, "道路の色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelColorTran);
		jPanelColorTran.setLayout(new BorderLayout(0, 0));
		jTextFieldColorTran.setEditable(false);
		jTextFieldColorTran.setBackground(new Color(128, 128, 128));
		jButtonColorTran.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(CityGmlToObjDem0Dialog.this, "道路の色", jTextFieldColorTran.getBackground());
				if (color != null) {
					jTextFieldColorTran.setBackground(color);
				}
			}
		});
		jPanelColorTran.add(jTextFieldColorTran, BorderLayout.CENTER);
		jPanelColorTran.add(jButtonColorTran, BorderLayout.EAST);
		jPanelColorLuse.setBorder(new TitledBorder(null, "土地利用の色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelColorLuse);
		jPanelColorLuse.setLayout(new BorderLayout(0, 0));
		jTextFieldColorLuse.setEditable(false);
		jTextFieldColorLuse.setBackground(new Color(120, 200, 80));
		jButtonColorLuse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(CityGmlToObjDem0Dialog.this, "土地利用の色", jTextFieldColorLuse.getBackground());
				if (color != null) {
					jTextFieldColorLuse.setBackground(color);
				}
			}
		});
		jPanelColorLuse.add(jTextFieldColorLuse, BorderLayout.CENTER);
		jPanelColorLuse.add(jButtonColorLuse, BorderLayout.EAST);
		jPanelColorDem.setBorder(new TitledBorder(null, "地形の色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelColorDem);
		jPanelColorDem.setLayout(new BorderLayout(0, 0));
		jTextFieldColorDem.setEditable(false);
		jTextFieldColorDem.setBackground(new Color(190, 160, 120));
		jButtonColorDem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(CityGmlToObjDem0Dialog.this, "地形の色", jTextFieldColorDem.getBackground());
				if (color != null) {
					jTextFieldColorDem.setBackground(color);
				}
			}
		});
		jPanelColorDem.add(jTextFieldColorDem, BorderLayout.CENTER);
		jPanelColorDem.add(jButtonColorDem, BorderLayout.EAST);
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
		dialogInit.updateIni(jCheckBoxSepareteTran, "jCheckBoxSepareteTran", isRead);
		dialogInit.updateIni(jCheckBoxSepareteLuse, "jCheckBoxSepareteLuse", isRead);
		dialogInit.updateIni(jTextFieldSaveObjEach, "jTextFieldSaveObjEach", isRead);
		dialogInit.updateIni(jTextFieldSaveObjWhole, "jTextFieldSaveObjWhole", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldColorTran, "jTextFieldColorTran", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldColorLuse, "jTextFieldColorLuse", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldColorDem, "jTextFieldColorDem", isRead);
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

	/** 道路(*_tran_*.gml)の内側を分ける */
	boolean isSepareteTran() {
		return jCheckBoxSepareteTran.isSelected();
	}

	/** 土地利用(*_luse_*.gml)の内側を分ける */
	boolean isSepareteLuse() {
		return jCheckBoxSepareteLuse.isSelected();
	}

	/** ファイルごとのOBJの出力フォルダ(空なら出力しない) */
	String getSaveObjEach() {
		return jTextFieldSaveObjEach.getText();
	}

	/** 全体のOBJ(出力ファイル、空なら出力しない) */
	String getSaveObjWhole() {
		return jTextFieldSaveObjWhole.getText();
	}

	/** 道路の色 */
	Color getColorTran() {
		return jTextFieldColorTran.getBackground();
	}

	/** 土地利用の色 */
	Color getColorLuse() {
		return jTextFieldColorLuse.getBackground();
	}

	/** 地形の色 */
	Color getColorDem() {
		return jTextFieldColorDem.getBackground();
	}

	/** 設定を報告する */
	void processReport(LandReport landReport) {
		landReport.report(3, " 入力 = " + (isFileOrFolderFile() ? "ファイル" : "フォルダ"));
		landReport.report(3, " CityGML(.gml)の入力のファイルあるいはフォルダ = " + getOpenGml());
		landReport.report(3, " 平面直角座標系番号 = " + getCoordSystemNumber());
		landReport.report(3, " 道路(*_tran_*.gml)の内側を分ける = " + (isSepareteTran() ? "する" : "しない"));
		landReport.report(3, " 土地利用(*_luse_*.gml)の内側を分ける = " + (isSepareteLuse() ? "する" : "しない"));
		landReport.report(3, " ファイルごとのOBJの出力フォルダ(空なら出力しない) = " + getSaveObjEach());
		landReport.report(3, " 全体のOBJ(出力ファイル、空なら出力しない) = " + getSaveObjWhole());
		landReport.report(3, " 道路の色 = " + getColorTran().getRed() + "," + getColorTran().getGreen() + "," + getColorTran().getBlue());
		landReport.report(3, " 土地利用の色 = " + getColorLuse().getRed() + "," + getColorLuse().getGreen() + "," + getColorLuse().getBlue());
		landReport.report(3, " 地形の色 = " + getColorDem().getRed() + "," + getColorDem().getGreen() + "," + getColorDem().getBlue());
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
