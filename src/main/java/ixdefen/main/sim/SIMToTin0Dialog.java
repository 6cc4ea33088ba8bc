package ixdefen.main.sim;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ixdefen.tin.TINCreateInfo;

/**
 * SIMA共通フォーマットからTIN作成 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class SIMToTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** SIMA共通フォーマット(.sim)の入力のファイルあるいはフォルダ */
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton("選択...");
	private final JPanel jPanelOpenSim = new JPanel();
	private final JCheckBox jCheckBoxSimaField = new JCheckBox("参照する３次元要素: 画地");
	private final JCheckBox jCheckBoxSimaPoint = new JCheckBox("参照する３次元要素: 単独点");
	private final JCheckBox jCheckBoxSimaRoute = new JCheckBox("参照する３次元要素: 路線");
	private final JCheckBox jCheckBoxSimaVertical = new JCheckBox("参照する３次元要素: 縦断成果");
	private final JCheckBox jCheckBoxSimaCross = new JCheckBox("参照する３次元要素: 横断成果");
	private final JCheckBox jCheckBoxUseSegment = new JCheckBox("地図データの線分を三角形の辺にする");
	private final JCheckBox jCheckBoxDoVertical = new JCheckBox("垂直な面がある");
	/** TIN(.txt)の出力のファイルあるいはフォルダ */
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	SIMToTin0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = getClass().getName();
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, null);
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
				DialogHelp.processHelp("SIMToTin0Dialog");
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
		jPanelOpenSim.setBorder(new TitledBorder(null, "SIMA共通フォーマット(.sim)の入力のファイルあるいはフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenSim);
		jPanelOpenSim.setLayout(new BorderLayout(0, 0));
		jButtonOpenSim.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(isFileOrFolderFile(), jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jPanelCenter.add(jCheckBoxSimaField);
		jCheckBoxSimaField.setSelected(true);
		jPanelCenter.add(jCheckBoxSimaPoint);
		jCheckBoxSimaPoint.setSelected(true);
		jPanelCenter.add(jCheckBoxSimaRoute);
		jCheckBoxSimaRoute.setSelected(true);
		jPanelCenter.add(jCheckBoxSimaVertical);
		jCheckBoxSimaVertical.setSelected(true);
		jPanelCenter.add(jCheckBoxSimaCross);
		jCheckBoxSimaCross.setSelected(true);
		jPanelCenter.add(jCheckBoxUseSegment);
		jCheckBoxUseSegment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxUseSegment.setSelected(true);
		jPanelCenter.add(jCheckBoxDoVertical);
		jPanelSaveTxt.setBorder(new TitledBorder(null, "TIN(.txt)の出力のファイルあるいはフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveTxt);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jButtonSaveTxt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(isFileOrFolderFile(), jTextFieldSaveTxt, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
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
		dialogInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", isRead);
		dialogInit.updateIni(jCheckBoxSimaField, "jCheckBoxSimaField", isRead);
		dialogInit.updateIni(jCheckBoxSimaPoint, "jCheckBoxSimaPoint", isRead);
		dialogInit.updateIni(jCheckBoxSimaRoute, "jCheckBoxSimaRoute", isRead);
		dialogInit.updateIni(jCheckBoxSimaVertical, "jCheckBoxSimaVertical", isRead);
		dialogInit.updateIni(jCheckBoxSimaCross, "jCheckBoxSimaCross", isRead);
		dialogInit.updateIni(jCheckBoxUseSegment, "jCheckBoxUseSegment", isRead);
		dialogInit.updateIni(jCheckBoxDoVertical, "jCheckBoxDoVertical", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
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
		// 垂直な面は線分を三角形の辺にする場合だけ
		jCheckBoxDoVertical.setEnabled(jCheckBoxUseSegment.isSelected());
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

	/** SIMA共通フォーマット(.sim)の入力のファイルあるいはフォルダ */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}

	/** TIN(.txt)の出力のファイルあるいはフォルダ */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * 画地・単独点・線分・垂直な面のオプションを TIN 作成の設定にする(チェックしたものを true にするだけ)
	 */
	void getOptions(TINCreateInfo tinInfo) {
		if (jCheckBoxSimaField.isSelected()) {
			tinInfo.setOption(128, true);
		}
		if (jCheckBoxSimaPoint.isSelected()) {
			tinInfo.setOption(64, true);
		}
		if (jCheckBoxUseSegment.isSelected()) {
			tinInfo.setOption(1, true);
		}
		if (jCheckBoxUseSegment.isSelected() && jCheckBoxDoVertical.isSelected()) {
			tinInfo.setOption(8, true);
		}
	}

	/** 路線を参照する */
	boolean isRoute() {
		return jCheckBoxSimaRoute.isSelected();
	}

	/** 縦断成果を参照する */
	boolean isVertical() {
		return jCheckBoxSimaVertical.isSelected();
	}

	/** 横断成果を参照する */
	boolean isCross() {
		return jCheckBoxSimaCross.isSelected();
	}


	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "SIMA共通フォーマット(.sim)の入力のファイルあるいはフォルダ", jTextFieldOpenSim)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)の出力のファイルあるいはフォルダ", jTextFieldSaveTxt)) {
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
