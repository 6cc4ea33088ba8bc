package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TXTEsriAsciiRasterToShp1Dialog
 */
public class TXTEsriAsciiRasterToShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxAddID = new JCheckBox("フィールド「ID」を付ける");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenAscCurrent = new JTextField();
	private final JButton jButtonOpenAscCurrent = new JButton("選択...");
	private final JTextField jTextFieldOpenAscPast = new JTextField();
	private final JButton jButtonOpenAscPast = new JButton("選択...");
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JTextField jTextFieldSaveDxfVerticalLine = new JTextField();
	private final JButton jButtonSaveDxfVerticalLine = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public TXTEsriAsciiRasterToShp1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.title = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setModal(true);
		jCheckBoxAddID.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelOpenAscCurrent = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAscCurrent.setBorder(new TitledBorder(null, "ASCファイル入力フォルダ（現在）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAscCurrent.add(jTextFieldOpenAscCurrent, BorderLayout.CENTER);
		jButtonOpenAscCurrent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenAscCurrent, TXTEsriAsciiRasterToShp1Dialog.this);
			}
		});
		jPanelOpenAscCurrent.add(jButtonOpenAscCurrent, BorderLayout.EAST);
		JPanel jPanelOpenAscPast = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAscPast.setBorder(new TitledBorder(null, "ASCファイル入力フォルダ（過去）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAscPast.add(jTextFieldOpenAscPast, BorderLayout.CENTER);
		jButtonOpenAscPast.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenAscPast, TXTEsriAsciiRasterToShp1Dialog.this);
			}
		});
		jPanelOpenAscPast.add(jButtonOpenAscPast, BorderLayout.EAST);
		JPanel jPanelSaveShpPoint = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpPoint.setBorder(new TitledBorder(null, "出力シェープ点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jButtonSaveShpPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPoint, TXTEsriAsciiRasterToShp1Dialog.this);
			}
		});
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		JPanel jPanelSaveShpPolygon = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.setBorder(new TitledBorder(null, "出力シェープポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jButtonSaveShpPolygon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPolygon, TXTEsriAsciiRasterToShp1Dialog.this);
			}
		});
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		JPanel jPanelSaveDxfVerticalLine = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfVerticalLine.setBorder(new TitledBorder(null, "過去の点から現在の点への垂直なラインのDXF（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfVerticalLine.add(jTextFieldSaveDxfVerticalLine, BorderLayout.CENTER);
		jButtonSaveDxfVerticalLine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfVerticalLine, TXTEsriAsciiRasterToShp1Dialog.this);
			}
		});
		jPanelSaveDxfVerticalLine.add(jButtonSaveDxfVerticalLine, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxAddID);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOpenAscCurrent);
		jPanelCenter.add(jPanelOpenAscPast);
		jPanelCenter.add(jPanelSaveShpPoint);
		jPanelCenter.add(jPanelSaveShpPolygon);
		jPanelCenter.add(jPanelSaveDxfVerticalLine);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TXTEsriAsciiRasterToShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxAddID, "jCheckBoxAddID", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOpenAscCurrent, "jTextFieldOpenAscCurrent", isRead);
		dialogInit.updateIni(jTextFieldOpenAscPast, "jTextFieldOpenAscPast", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfVerticalLine, "jTextFieldSaveDxfVerticalLine", isRead);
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
	void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	public void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * フィールド「ID」を付けるか
	 */
	public boolean isAddID() {
		return jCheckBoxAddID.isSelected();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ASCファイル入力フォルダ（現在）を返します
	 */
	public String getOpenAscCurrent() {
		return jTextFieldOpenAscCurrent.getText();
	}

	/**
	 * ASCファイル入力フォルダ（過去）を返します
	 */
	public String getOpenAscPast() {
		return jTextFieldOpenAscPast.getText();
	}

	/**
	 * 出力シェープ点を返します
	 */
	public String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * 出力シェープポリゴンを返します
	 */
	public String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * 過去の点から現在の点への垂直なラインのDXF（出力フォルダ）を返します
	 */
	public String getSaveDxfVerticalLine() {
		return jTextFieldSaveDxfVerticalLine.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - dialogSize.width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - dialogSize.height));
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
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
