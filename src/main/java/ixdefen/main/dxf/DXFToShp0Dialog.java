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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
 * DXFからシェープファイル のダイアログ
 */
class DXFToShp0Dialog extends JDialog {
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
	private final ButtonGroup buttonGroupDimension2D = new ButtonGroup();
	private final JPanel jPanelDimension2D = new JPanel();
	private final JRadioButton jRadioButtonDimension2D = new JRadioButton("2D");
	private final JRadioButton jRadioButtonDimension3D = new JRadioButton("3D（Z付き）");
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelToPoint = new JPanel();
	private final JCheckBox jCheckBoxToPointFromPoint = new JCheckBox("ポイント");
	private final JCheckBox jCheckBoxToPointFromText = new JCheckBox("テキスト");
	private final JPanel jPanelToPolyline = new JPanel();
	private final JCheckBox jCheckBoxToPolylineFromPolyline = new JCheckBox("ポリライン");
	private final JCheckBox jCheckBoxToPolylineFromLine = new JCheckBox("ライン");
	private final JCheckBox jCheckBoxToPolylineFromArc = new JCheckBox("円弧");
	private final JPanel jPanelToPolygon = new JPanel();
	private final JCheckBox jCheckBoxToPolygonFromPolyline = new JCheckBox("閉じたポリライン");
	private final JCheckBox jCheckBoxToPolygonFromCircle = new JCheckBox("円");
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPolyline = new JTextField();
	private final JButton jButtonSaveShpPolyline = new JButton("選択...");
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon = new JPanel();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator
	 */
	DXFToShp0Dialog(String menuName, AppMediator appMediator) {
		this(menuName, "DXFToShp0Action", null, appMediator);
	}

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	DXFToShp0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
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
				DialogHelp.processHelp("DXFToShp0Dialog");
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
		jPanelDimension2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルの次元", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelDimension2D.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupDimension2D.add(jRadioButtonDimension2D);
		jPanelDimension2D.add(jRadioButtonDimension2D);
		buttonGroupDimension2D.add(jRadioButtonDimension3D);
		jPanelDimension2D.add(jRadioButtonDimension3D);
		jRadioButtonDimension3D.setSelected(true);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(0, 1, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelToPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントにするエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelToPoint.setLayout(new GridLayout(0, 2, 0, 0));
		jCheckBoxToPointFromPoint.setSelected(true);
		jPanelToPoint.add(jCheckBoxToPointFromPoint);
		jCheckBoxToPointFromText.setSelected(true);
		jPanelToPoint.add(jCheckBoxToPointFromText);
		jPanelToPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインにするエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelToPolyline.setLayout(new GridLayout(0, 3, 0, 0));
		jCheckBoxToPolylineFromPolyline.setSelected(true);
		jPanelToPolyline.add(jCheckBoxToPolylineFromPolyline);
		jCheckBoxToPolylineFromLine.setSelected(true);
		jPanelToPolyline.add(jCheckBoxToPolylineFromLine);
		jCheckBoxToPolylineFromArc.setSelected(true);
		jPanelToPolyline.add(jCheckBoxToPolylineFromArc);
		jPanelToPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンにするエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelToPolygon.setLayout(new GridLayout(0, 2, 0, 0));
		jCheckBoxToPolygonFromPolyline.setSelected(true);
		jPanelToPolygon.add(jCheckBoxToPolygonFromPolyline);
		jCheckBoxToPolygonFromCircle.setSelected(true);
		jPanelToPolygon.add(jCheckBoxToPolygonFromCircle);
		jPanelSaveShpPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントのシェープファイル(.shp)出力ファイル、出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jButtonSaveShpPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPoint, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのシェープファイル(.shp)出力ファイル、出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jButtonSaveShpPolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolyline, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル(.shp)出力ファイル、出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jButtonSaveShpPolygon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolygon, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolderFile);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelDimension2D);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelToPoint);
		jPanelCenter.add(jPanelToPolyline);
		jPanelCenter.add(jPanelToPolygon);
		jPanelCenter.add(jPanelSaveShpPoint);
		jPanelCenter.add(jPanelSaveShpPolyline);
		jPanelCenter.add(jPanelSaveShpPolygon);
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
		dialogInit.updateIni(jRadioButtonDimension2D, "jRadioButtonDimension2D", isRead);
		dialogInit.updateIni(jRadioButtonDimension3D, "jRadioButtonDimension3D", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxToPointFromPoint, "jCheckBoxToPointFromPoint", isRead);
		dialogInit.updateIni(jCheckBoxToPointFromText, "jCheckBoxToPointFromText", isRead);
		dialogInit.updateIni(jCheckBoxToPolylineFromPolyline, "jCheckBoxToPolylineFromPolyline", isRead);
		dialogInit.updateIni(jCheckBoxToPolylineFromLine, "jCheckBoxToPolylineFromLine", isRead);
		dialogInit.updateIni(jCheckBoxToPolylineFromArc, "jCheckBoxToPolylineFromArc", isRead);
		dialogInit.updateIni(jCheckBoxToPolygonFromPolyline, "jCheckBoxToPolygonFromPolyline", isRead);
		dialogInit.updateIni(jCheckBoxToPolygonFromCircle, "jCheckBoxToPolygonFromCircle", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);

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
	 * @return 2D
	 */
	boolean isDimension2D() {
		return jRadioButtonDimension2D.isSelected();
	}

	/**
	 * @return 3D（Z付き）
	 */
	boolean isDimension3D() {
		return jRadioButtonDimension3D.isSelected();
	}

	/**
	 * @return 平面直角座標系の系番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return ポイント
	 */
	boolean isToPointFromPoint() {
		return jCheckBoxToPointFromPoint.isSelected();
	}

	/**
	 * @return テキスト
	 */
	boolean isToPointFromText() {
		return jCheckBoxToPointFromText.isSelected();
	}

	/**
	 * @return ポリライン
	 */
	boolean isToPolylineFromPolyline() {
		return jCheckBoxToPolylineFromPolyline.isSelected();
	}

	/**
	 * @return ライン
	 */
	boolean isToPolylineFromLine() {
		return jCheckBoxToPolylineFromLine.isSelected();
	}

	/**
	 * @return 円弧
	 */
	boolean isToPolylineFromArc() {
		return jCheckBoxToPolylineFromArc.isSelected();
	}

	/**
	 * @return 閉じたポリライン
	 */
	boolean isToPolygonFromPolyline() {
		return jCheckBoxToPolygonFromPolyline.isSelected();
	}

	/**
	 * @return 円
	 */
	boolean isToPolygonFromCircle() {
		return jCheckBoxToPolygonFromCircle.isSelected();
	}

	/**
	 * @return ポイントのシェープファイル(.shp)出力ファイル、出力フォルダ（任意）
	 */
	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * @return ポリラインのシェープファイル(.shp)出力ファイル、出力フォルダ（任意）
	 */
	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * @return ポリゴンのシェープファイル(.shp)出力ファイル、出力フォルダ（任意）
	 */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)入力ファイル、入力フォルダ", jTextFieldOpenDxf)) {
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
