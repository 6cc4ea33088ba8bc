package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DXFの等高線を粗くする のダイアログ
 */
class DXFApproximatePolyline2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final ButtonGroup buttonGroupFileOrFolderFile = new ButtonGroup();
	private final JPanel jPanelFileOrFolderFile = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("1つのファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ内のすべてのファイル");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelLayerName = new JPanel();
	private final JTextField jTextFieldLayerName7101 = new JTextField();
	private final JPanel jPanelLayerName7101 = new JPanel();
	private final JTextField jTextFieldLayerName7102 = new JTextField();
	private final JPanel jPanelLayerName7102 = new JPanel();
	private final JTextField jTextFieldApproximateDistance = new JTextField();
	private final JPanel jPanelApproximateDistance = new JPanel();
	private final JPanel jPanelApproximateDistanceBorder = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	DXFApproximatePolyline2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Iniファイルの読み込み
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DXFApproximatePolyline2Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelFileOrFolderFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力の単位", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileOrFolderFile.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderFile.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolderFile.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolderFile.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolderFile.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, appMediator.getLandFrame());
			}
		});
		jPanelLayerName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "近似する等高線のレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelLayerName.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelLayerName7101.setLayout(new BorderLayout(0, 0));
		jPanelLayerName7101.add(new JLabel("計曲線のレイヤ "), BorderLayout.WEST);
		jPanelLayerName7101.add(jTextFieldLayerName7101, BorderLayout.CENTER);
		jTextFieldLayerName7101.setText("7101");
		jPanelLayerName.add(jPanelLayerName7101);
		jPanelLayerName7102.setLayout(new BorderLayout(0, 0));
		jPanelLayerName7102.add(new JLabel("主曲線のレイヤ "), BorderLayout.WEST);
		jPanelLayerName7102.add(jTextFieldLayerName7102, BorderLayout.CENTER);
		jTextFieldLayerName7102.setText("7102");
		jPanelLayerName.add(jPanelLayerName7102);
		jPanelApproximateDistance.setLayout(new BorderLayout(0, 0));
		jPanelApproximateDistance.add(new JLabel("近似の許容値 m（0以下なら近似しない） "), BorderLayout.WEST);
		jPanelApproximateDistance.add(jTextFieldApproximateDistance, BorderLayout.CENTER);
		jTextFieldApproximateDistance.setText("0.1");
		jPanelApproximateDistanceBorder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "近似", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelApproximateDistanceBorder.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelApproximateDistanceBorder.add(jPanelApproximateDistance);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolderFile);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelLayerName);
		jPanelCenter.add(jPanelApproximateDistanceBorder);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerName7101, "jTextFieldLayerName7101", isRead);
		dialogInit.updateIni(jTextFieldLayerName7102, "jTextFieldLayerName7102", isRead);
		dialogInit.updateIni(jTextFieldApproximateDistance, "jTextFieldApproximateDistance", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);

		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの有効無効を設定します
	 */
	private void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return 1つのファイルを処理するか（false ならフォルダ内のすべてのファイル）
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return DXF(.dxf)入力ファイル、入力フォルダ
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * @return 計曲線のレイヤ
	 */
	String getLayerName7101() {
		return jTextFieldLayerName7101.getText();
	}

	/**
	 * @return 主曲線のレイヤ
	 */
	String getLayerName7102() {
		return jTextFieldLayerName7102.getText();
	}

	/**
	 * @return 近似の許容値 m
	 */
	double getApproximateDistance() {
		return StringUtil.parseDouble(jTextFieldApproximateDistance.getText().trim());
	}

	/**
	 * @return DXF(.dxf)出力ファイル、出力フォルダ
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 数値か
	 */
	private static boolean isNumber(JTextField jTextField) {
		try {
			Double.parseDouble(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)入力ファイル、入力フォルダ", jTextFieldOpenDxf)) {
			return false;
		}
		if (!isNumber(jTextFieldApproximateDistance)) {
			appMediator.showWarningDialog(menuName, "近似の許容値 mの数値が正しくありません");
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)出力ファイル、出力フォルダ", jTextFieldSaveDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OK button が押された
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel button が押された
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * Init save button が押された
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
