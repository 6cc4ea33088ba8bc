package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * TIFF(標高)を図郭別に統合 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevIntegrateToSheet0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** TIFF(標高)の入力フォルダ 1（優先） */
	private final JTextField jTextFieldOpenTif0 = new JTextField();
	private final JButton jButtonOpenTif0 = new JButton("選択...");
	private final JPanel jPanelOpenTif0 = new JPanel();
	/** TIFF(標高)の入力フォルダ 2 */
	private final JTextField jTextFieldOpenTif1 = new JTextField();
	private final JButton jButtonOpenTif1 = new JButton("選択...");
	private final JPanel jPanelOpenTif1 = new JPanel();
	/** TIFF(標高)の入力フォルダ 3 */
	private final JTextField jTextFieldOpenTif2 = new JTextField();
	private final JButton jButtonOpenTif2 = new JButton("選択...");
	private final JPanel jPanelOpenTif2 = new JPanel();
	/** TIFF(標高)の入力フォルダ 4 */
	private final JTextField jTextFieldOpenTif3 = new JTextField();
	private final JButton jButtonOpenTif3 = new JButton("選択...");
	private final JPanel jPanelOpenTif3 = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelMapLevel = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800mX600m)");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割(1000mX750m)");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000mX1500m)");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000(4000mX3000m)");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000(8000mX6000m)");
	/** 出力のグリッドの間隔（メートル） */
	private final JTextField jTextFieldGridSize = new JTextField("1.0");
	private final JPanel jPanelGridSize = new JPanel();
	/** TIFF(標高)の出力フォルダ（図郭別） */
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	/** 図郭ごとの点の数のCSV出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveCsv = new JTextField("");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevIntegrateToSheet0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevIntegrateToSheet0Dialog");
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

		jPanelOpenTif0.setBorder(new TitledBorder(null, "TIFF(標高)の入力フォルダ 1（優先）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTif0);
		jPanelOpenTif0.setLayout(new BorderLayout(0, 0));
		jButtonOpenTif0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif0.add(jTextFieldOpenTif0, BorderLayout.CENTER);
		jPanelOpenTif0.add(jButtonOpenTif0, BorderLayout.EAST);
		jPanelOpenTif1.setBorder(new TitledBorder(null, "TIFF(標高)の入力フォルダ 2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTif1);
		jPanelOpenTif1.setLayout(new BorderLayout(0, 0));
		jButtonOpenTif1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif1, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif1.add(jTextFieldOpenTif1, BorderLayout.CENTER);
		jPanelOpenTif1.add(jButtonOpenTif1, BorderLayout.EAST);
		jPanelOpenTif2.setBorder(new TitledBorder(null, "TIFF(標高)の入力フォルダ 3", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTif2);
		jPanelOpenTif2.setLayout(new BorderLayout(0, 0));
		jButtonOpenTif2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif2, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif2.add(jTextFieldOpenTif2, BorderLayout.CENTER);
		jPanelOpenTif2.add(jButtonOpenTif2, BorderLayout.EAST);
		jPanelOpenTif3.setBorder(new TitledBorder(null, "TIFF(標高)の入力フォルダ 4", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTif3);
		jPanelOpenTif3.setLayout(new BorderLayout(0, 0));
		jButtonOpenTif3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif3, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif3.add(jTextFieldOpenTif3, BorderLayout.CENTER);
		jPanelOpenTif3.add(jButtonOpenTif3, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル（図郭）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMapLevel);
		jPanelMapLevel.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelGridSize.setBorder(new TitledBorder(null, "出力のグリッドの間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGridSize);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jPanelSaveTif.setBorder(new TitledBorder(null, "TIFF(標高)の出力フォルダ（図郭別）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveTif);
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jButtonSaveTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jPanelSaveCsv.setBorder(new TitledBorder(null, "図郭ごとの点の数のCSV出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldOpenTif0, "jTextFieldOpenTif0", isRead);
		dialogInit.updateIni(jTextFieldOpenTif1, "jTextFieldOpenTif1", isRead);
		dialogInit.updateIni(jTextFieldOpenTif2, "jTextFieldOpenTif2", isRead);
		dialogInit.updateIni(jTextFieldOpenTif3, "jTextFieldOpenTif3", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** 地図情報レベル。2500の4分割も2500 */
	int getMapLevel() {
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel02500Four.isSelected() || jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		} else if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		} else if (jRadioButtonMapLevel10000.isSelected()) {
			return 10000;
		}
		ErrorLog.println("TIFFElevIntegrateToSheet0Dialog::getMapLevel unknown");
		return 2500;
	}

	/** 2500の4分割か */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/** 出力のグリッドの間隔（メートル） */
	double getGridSize() {
		return StringUtil.parseDouble(jTextFieldGridSize.getText().trim());
	}

	/** TIFF(標高)の出力フォルダ（図郭別） */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/** 図郭ごとの点の数のCSV出力ファイル（空なら出力しない） */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/** 入力フォルダ（空欄を除き、上から順に） */
	String[] getOpenTif() {
		JTextField[] jTextFields = { jTextFieldOpenTif0, jTextFieldOpenTif1, jTextFieldOpenTif2, jTextFieldOpenTif3 };
		ArrayList<String> list = new ArrayList<String>(jTextFields.length);
		for (int ii = 0; ii < jTextFields.length; ii++) {
			String text = jTextFields[ii].getText().trim();
			if (text.length() > 0) {
				list.add(text);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkPositiveDouble(menuName, "出力のグリッドの間隔（メートル）", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIFF(標高)の入力フォルダ 1", jTextFieldOpenTif0)) {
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
