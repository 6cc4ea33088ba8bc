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

/**
 * DXFの等高線を三次元化(標高点を参照) のダイアログ
 */
class DXFTo3DContour0Dialog extends JDialog {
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
	private final JTextField jTextFieldLayerNameElevationPoint = new JTextField();
	private final JPanel jPanelLayerNameElevationPoint = new JPanel();
	private final JPanel jPanelLayerNameElevationPointBorder = new JPanel();
	private final JPanel jPanelLayerName = new JPanel();
	private final JTextField jTextFieldLayerNameDst7101 = new JTextField();
	private final JPanel jPanelLayerNameDst7101 = new JPanel();
	private final JTextField jTextFieldLayerNameDst7102 = new JTextField();
	private final JPanel jPanelLayerNameDst7102 = new JPanel();
	private final ButtonGroup buttonGroupContourSpacing001000 = new ButtonGroup();
	private final JPanel jPanelContourSpacing001000 = new JPanel();
	private final JRadioButton jRadioButtonContourSpacing001000 = new JRadioButton("1m（計曲線 5m）");
	private final JRadioButton jRadioButtonContourSpacing002000 = new JRadioButton("2m（計曲線 10m）");
	private final JTextField jTextFieldSaveDxfWhole = new JTextField();
	private final JButton jButtonSaveDxfWhole = new JButton("選択...");
	private final JPanel jPanelSaveDxfWhole = new JPanel();
	private final JTextField jTextFieldSaveDxfElevationPoint = new JTextField();
	private final JButton jButtonSaveDxfElevationPoint = new JButton("選択...");
	private final JPanel jPanelSaveDxfElevationPoint = new JPanel();
	private final JTextField jTextFieldSaveDxfContour = new JTextField();
	private final JButton jButtonSaveDxfContour = new JButton("選択...");
	private final JPanel jPanelSaveDxfContour = new JPanel();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	DXFTo3DContour0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("DXFTo3DContour0Dialog");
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
		jPanelLayerNameElevationPoint.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameElevationPoint.add(new JLabel("標高点のポイントのレイヤ "), BorderLayout.WEST);
		jPanelLayerNameElevationPoint.add(jTextFieldLayerNameElevationPoint, BorderLayout.CENTER);
		jTextFieldLayerNameElevationPoint.setText("7311");
		jPanelLayerNameElevationPointBorder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高点", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelLayerNameElevationPointBorder.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelLayerNameElevationPointBorder.add(jPanelLayerNameElevationPoint);
		jPanelLayerName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "等高線のレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelLayerName.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelLayerNameDst7101.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameDst7101.add(new JLabel("計曲線のレイヤ "), BorderLayout.WEST);
		jPanelLayerNameDst7101.add(jTextFieldLayerNameDst7101, BorderLayout.CENTER);
		jTextFieldLayerNameDst7101.setText("7101");
		jPanelLayerName.add(jPanelLayerNameDst7101);
		jPanelLayerNameDst7102.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameDst7102.add(new JLabel("主曲線のレイヤ "), BorderLayout.WEST);
		jPanelLayerNameDst7102.add(jTextFieldLayerNameDst7102, BorderLayout.CENTER);
		jTextFieldLayerNameDst7102.setText("7102");
		jPanelLayerName.add(jPanelLayerNameDst7102);
		jPanelContourSpacing001000.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "等高線の間隔", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelContourSpacing001000.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupContourSpacing001000.add(jRadioButtonContourSpacing001000);
		jPanelContourSpacing001000.add(jRadioButtonContourSpacing001000);
		jRadioButtonContourSpacing001000.setSelected(true);
		buttonGroupContourSpacing001000.add(jRadioButtonContourSpacing002000);
		jPanelContourSpacing001000.add(jRadioButtonContourSpacing002000);
		jPanelSaveDxfWhole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)出力ファイル、出力フォルダ（全体）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxfWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfWhole.add(jTextFieldSaveDxfWhole, BorderLayout.CENTER);
		jPanelSaveDxfWhole.add(jButtonSaveDxfWhole, BorderLayout.EAST);
		jButtonSaveDxfWhole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxfWhole, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfElevationPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高点のDXF(.dxf)出力ファイル（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxfElevationPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfElevationPoint.add(jTextFieldSaveDxfElevationPoint, BorderLayout.CENTER);
		jPanelSaveDxfElevationPoint.add(jButtonSaveDxfElevationPoint, BorderLayout.EAST);
		jButtonSaveDxfElevationPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfElevationPoint, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfContour.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高を付けた等高線のDXF(.dxf)出力ファイル（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxfContour.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfContour.add(jTextFieldSaveDxfContour, BorderLayout.CENTER);
		jPanelSaveDxfContour.add(jButtonSaveDxfContour, BorderLayout.EAST);
		jButtonSaveDxfContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfContour, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolderFile);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelLayerNameElevationPointBorder);
		jPanelCenter.add(jPanelLayerName);
		jPanelCenter.add(jPanelContourSpacing001000);
		jPanelCenter.add(jPanelSaveDxfWhole);
		jPanelCenter.add(jPanelSaveDxfElevationPoint);
		jPanelCenter.add(jPanelSaveDxfContour);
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
		dialogInit.updateIni(jTextFieldLayerNameElevationPoint, "jTextFieldLayerNameElevationPoint", isRead);
		dialogInit.updateIni(jTextFieldLayerNameDst7101, "jTextFieldLayerNameDst7101", isRead);
		dialogInit.updateIni(jTextFieldLayerNameDst7102, "jTextFieldLayerNameDst7102", isRead);
		dialogInit.updateIni(jRadioButtonContourSpacing001000, "jRadioButtonContourSpacing001000", isRead);
		dialogInit.updateIni(jRadioButtonContourSpacing002000, "jRadioButtonContourSpacing002000", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfWhole, "jTextFieldSaveDxfWhole", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfElevationPoint, "jTextFieldSaveDxfElevationPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfContour, "jTextFieldSaveDxfContour", isRead);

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
	 * @return 標高点のポイントのレイヤ
	 */
	String getLayerNameElevationPoint() {
		return jTextFieldLayerNameElevationPoint.getText();
	}

	/**
	 * @return 計曲線のレイヤ
	 */
	String getLayerNameDst7101() {
		return jTextFieldLayerNameDst7101.getText();
	}

	/**
	 * @return 主曲線のレイヤ
	 */
	String getLayerNameDst7102() {
		return jTextFieldLayerNameDst7102.getText();
	}

	/**
	 * @return 計曲線の間隔 m（主曲線の間隔の5倍）
	 */
	int getConterSpacing7101() {
		return getConterSpacing7102() * 5;
	}

	/**
	 * @return 主曲線の間隔 m
	 */
	int getConterSpacing7102() {
		return jRadioButtonContourSpacing002000.isSelected() ? 2 : 1;
	}

	/**
	 * @return DXF(.dxf)出力ファイル、出力フォルダ（全体）
	 */
	String getSaveDxfWhole() {
		return jTextFieldSaveDxfWhole.getText();
	}

	/**
	 * @return 標高点のDXF(.dxf)出力ファイル（任意）
	 */
	String getSaveDxfElevationPoint() {
		return jTextFieldSaveDxfElevationPoint.getText();
	}

	/**
	 * @return 標高を付けた等高線のDXF(.dxf)出力ファイル（任意）
	 */
	String getSaveDxfContour() {
		return jTextFieldSaveDxfContour.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)入力ファイル、入力フォルダ", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高点のポイントのレイヤ", jTextFieldLayerNameElevationPoint)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "計曲線のレイヤ", jTextFieldLayerNameDst7101)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "主曲線のレイヤ", jTextFieldLayerNameDst7102)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)出力ファイル、出力フォルダ（全体）", jTextFieldSaveDxfWhole)) {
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
