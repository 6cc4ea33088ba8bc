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
import ixdefen.util.StringUtil;

/**
 * デジタル航空カメラ撮影コース別精度管理表2Dialog
 */
public class TXTQualityControlTable05Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JTextField jTextFieldFocalLength = new JTextField(10);
	private final JTextField jTextFieldFileW = new JTextField(10);
	private final JTextField jTextFieldFileH = new JTextField(10);
	private final JTextField jTextFieldReferencePlaneHeight = new JTextField(10);
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JCheckBox jCheckBoxExpandTin = new JCheckBox("TINの外は次の標高とする");
	private final JTextField jTextFieldExpandTinEelevation = new JTextField(10);
	private final JTextField jTextFieldSaveKmlCourse = new JTextField();
	private final JButton jButtonSaveKmlCourse = new JButton("選択...");
	private final JTextField jTextFieldSaveCsvCourse = new JTextField();
	private final JButton jButtonSaveCsvCourse = new JButton("選択...");
	private final JTextField jTextFieldSaveCsvOverlap = new JTextField();
	private final JButton jButtonSaveCsvOverlap = new JButton("選択...");
	private final JTextField jTextFieldSaveCsvSidelap = new JTextField();
	private final JButton jButtonSaveCsvSidelap = new JButton("選択...");
	private final JTextField jTextFieldSaveShpOverlapPolyline0 = new JTextField();
	private final JButton jButtonSaveShpOverlapPolyline0 = new JButton("選択...");
	private final JTextField jTextFieldSaveShpOverlapPolyline1 = new JTextField();
	private final JButton jButtonSaveShpOverlapPolyline1 = new JButton("選択...");
	private final JTextField jTextFieldSaveShpOverlapPolyline2 = new JTextField();
	private final JButton jButtonSaveShpOverlapPolyline2 = new JButton("選択...");
	private final JTextField jTextFieldSaveShpSidelapPolyline0 = new JTextField();
	private final JButton jButtonSaveShpSidelapPolyline0 = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public TXTQualityControlTable05Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.title = menuName;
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
		setModal(true);
		JPanel jPanelOpenTxt = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(null, "入力 撮影記録(TXT)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(true, jTextFieldOpenTxt, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		JPanel jPanelFocalLength = new JPanel(new BorderLayout(0, 0));
		jPanelFocalLength.setBorder(new TitledBorder(null, "カメラの焦点距離(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFocalLength.add(jTextFieldFocalLength, BorderLayout.CENTER);
		jTextFieldFocalLength.setText("100.5");
		JPanel jPanelFileW = new JPanel(new BorderLayout(0, 0));
		jPanelFileW.setBorder(new TitledBorder(null, "画像の幅(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileW.add(jTextFieldFileW, BorderLayout.CENTER);
		jTextFieldFileW.setText("67.8");
		JPanel jPanelFileH = new JPanel(new BorderLayout(0, 0));
		jPanelFileH.setBorder(new TitledBorder(null, "画像の高さ(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileH.add(jTextFieldFileH, BorderLayout.CENTER);
		jTextFieldFileH.setText("104.0");
		JPanel jPanelReferencePlaneHeight = new JPanel(new BorderLayout(0, 0));
		jPanelReferencePlaneHeight.setBorder(new TitledBorder(null, "基準面の高さ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelReferencePlaneHeight.add(jTextFieldReferencePlaneHeight, BorderLayout.CENTER);
		jTextFieldReferencePlaneHeight.setText("0.0");
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelOpenTinTxt = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTinTxt.setBorder(new TitledBorder(null, "地表面の TIN(.txt)のフォルダ（空ならば基準面）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jButtonOpenTinTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jCheckBoxExpandTin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelExpandTinEelevation = new JPanel(new BorderLayout(0, 0));
		jPanelExpandTinEelevation.setBorder(new TitledBorder(null, "TINの外の標高(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelExpandTinEelevation.add(jTextFieldExpandTinEelevation, BorderLayout.CENTER);
		jTextFieldExpandTinEelevation.setText("0.0");
		JPanel jPanelSaveKmlCourse = new JPanel(new BorderLayout(0, 0));
		jPanelSaveKmlCourse.setBorder(new TitledBorder(null, "出力 コースのKMLのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveKmlCourse.add(jTextFieldSaveKmlCourse, BorderLayout.CENTER);
		jButtonSaveKmlCourse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmlCourse, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelSaveKmlCourse.add(jButtonSaveKmlCourse, BorderLayout.EAST);
		JPanel jPanelSaveCsvCourse = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsvCourse.setBorder(new TitledBorder(null, "出力 コースのCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsvCourse.add(jTextFieldSaveCsvCourse, BorderLayout.CENTER);
		jButtonSaveCsvCourse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvCourse, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelSaveCsvCourse.add(jButtonSaveCsvCourse, BorderLayout.EAST);
		JPanel jPanelSaveCsvOverlap = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsvOverlap.setBorder(new TitledBorder(null, "出力 オーバーラップのCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsvOverlap.add(jTextFieldSaveCsvOverlap, BorderLayout.CENTER);
		jButtonSaveCsvOverlap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvOverlap, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelSaveCsvOverlap.add(jButtonSaveCsvOverlap, BorderLayout.EAST);
		JPanel jPanelSaveCsvSidelap = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsvSidelap.setBorder(new TitledBorder(null, "出力 サイドラップのCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsvSidelap.add(jTextFieldSaveCsvSidelap, BorderLayout.CENTER);
		jButtonSaveCsvSidelap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvSidelap, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelSaveCsvSidelap.add(jButtonSaveCsvSidelap, BorderLayout.EAST);
		JPanel jPanelSaveShpOverlapPolyline0 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpOverlapPolyline0.setBorder(new TitledBorder(null, "出力 撮影範囲のシェープのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpOverlapPolyline0.add(jTextFieldSaveShpOverlapPolyline0, BorderLayout.CENTER);
		jButtonSaveShpOverlapPolyline0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpOverlapPolyline0, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelSaveShpOverlapPolyline0.add(jButtonSaveShpOverlapPolyline0, BorderLayout.EAST);
		JPanel jPanelSaveShpOverlapPolyline1 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpOverlapPolyline1.setBorder(new TitledBorder(null, "出力 オーバーラップのシェープのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpOverlapPolyline1.add(jTextFieldSaveShpOverlapPolyline1, BorderLayout.CENTER);
		jButtonSaveShpOverlapPolyline1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpOverlapPolyline1, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelSaveShpOverlapPolyline1.add(jButtonSaveShpOverlapPolyline1, BorderLayout.EAST);
		JPanel jPanelSaveShpOverlapPolyline2 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpOverlapPolyline2.setBorder(new TitledBorder(null, "出力 コースのシェープのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpOverlapPolyline2.add(jTextFieldSaveShpOverlapPolyline2, BorderLayout.CENTER);
		jButtonSaveShpOverlapPolyline2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpOverlapPolyline2, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelSaveShpOverlapPolyline2.add(jButtonSaveShpOverlapPolyline2, BorderLayout.EAST);
		JPanel jPanelSaveShpSidelapPolyline0 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpSidelapPolyline0.setBorder(new TitledBorder(null, "出力 サイドラップのシェープのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpSidelapPolyline0.add(jTextFieldSaveShpSidelapPolyline0, BorderLayout.CENTER);
		jButtonSaveShpSidelapPolyline0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpSidelapPolyline0, TXTQualityControlTable05Dialog.this);
			}
		});
		jPanelSaveShpSidelapPolyline0.add(jButtonSaveShpSidelapPolyline0, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelFocalLength);
		jPanelCenter.add(jPanelFileW);
		jPanelCenter.add(jPanelFileH);
		jPanelCenter.add(jPanelReferencePlaneHeight);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOpenTinTxt);
		jPanelCenter.add(jCheckBoxExpandTin);
		jPanelCenter.add(jPanelExpandTinEelevation);
		jPanelCenter.add(jPanelSaveKmlCourse);
		jPanelCenter.add(jPanelSaveCsvCourse);
		jPanelCenter.add(jPanelSaveCsvOverlap);
		jPanelCenter.add(jPanelSaveCsvSidelap);
		jPanelCenter.add(jPanelSaveShpOverlapPolyline0);
		jPanelCenter.add(jPanelSaveShpOverlapPolyline1);
		jPanelCenter.add(jPanelSaveShpOverlapPolyline2);
		jPanelCenter.add(jPanelSaveShpSidelapPolyline0);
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
				DialogHelp.processHelp("TXTQualityControlTable05Dialog");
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
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldFocalLength, "jTextFieldFocalLength", isRead);
		dialogInit.updateIni(jTextFieldFileW, "jTextFieldFileW", isRead);
		dialogInit.updateIni(jTextFieldFileH, "jTextFieldFileH", isRead);
		dialogInit.updateIni(jTextFieldReferencePlaneHeight, "jTextFieldReferencePlaneHeight", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jCheckBoxExpandTin, "jCheckBoxExpandTin", isRead);
		dialogInit.updateIni(jTextFieldExpandTinEelevation, "jTextFieldExpandTinEelevation", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlCourse, "jTextFieldSaveKmlCourse", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvCourse, "jTextFieldSaveCsvCourse", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvOverlap, "jTextFieldSaveCsvOverlap", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvSidelap, "jTextFieldSaveCsvSidelap", isRead);
		dialogInit.updateIni(jTextFieldSaveShpOverlapPolyline0, "jTextFieldSaveShpOverlapPolyline0", isRead);
		dialogInit.updateIni(jTextFieldSaveShpOverlapPolyline1, "jTextFieldSaveShpOverlapPolyline1", isRead);
		dialogInit.updateIni(jTextFieldSaveShpOverlapPolyline2, "jTextFieldSaveShpOverlapPolyline2", isRead);
		dialogInit.updateIni(jTextFieldSaveShpSidelapPolyline0, "jTextFieldSaveShpSidelapPolyline0", isRead);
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
	 * 入力 撮影記録(TXT)を返します
	 */
	public String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * カメラの焦点距離(mm)を返します
	 */
	public double getFocalLength() {
		return StringUtil.parseDouble(jTextFieldFocalLength.getText());
	}

	/**
	 * 画像の幅(mm)を返します
	 */
	public double getFileW() {
		return StringUtil.parseDouble(jTextFieldFileW.getText());
	}

	/**
	 * 画像の高さ(mm)を返します
	 */
	public double getFileH() {
		return StringUtil.parseDouble(jTextFieldFileH.getText());
	}

	/**
	 * 基準面の高さ(m)を返します
	 */
	public double getReferencePlaneHeight() {
		return StringUtil.parseDouble(jTextFieldReferencePlaneHeight.getText());
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地表面の TIN(.txt)のフォルダ（空ならば基準面）を返します
	 */
	public String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * TINの外は次の標高とするか
	 */
	public boolean isExpandTin() {
		return jCheckBoxExpandTin.isSelected();
	}

	/**
	 * TINの外の標高(m)を返します
	 */
	public double getExpandTinEelevation() {
		return StringUtil.parseDouble(jTextFieldExpandTinEelevation.getText());
	}

	/**
	 * 出力 コースのKMLのフォルダを返します
	 */
	public String getSaveKmlCourse() {
		return jTextFieldSaveKmlCourse.getText();
	}

	/**
	 * 出力 コースのCSVを返します
	 */
	public String getSaveCsvCourse() {
		return jTextFieldSaveCsvCourse.getText();
	}

	/**
	 * 出力 オーバーラップのCSVを返します
	 */
	public String getSaveCsvOverlap() {
		return jTextFieldSaveCsvOverlap.getText();
	}

	/**
	 * 出力 サイドラップのCSVを返します
	 */
	public String getSaveCsvSidelap() {
		return jTextFieldSaveCsvSidelap.getText();
	}

	/**
	 * 出力 撮影範囲のシェープのフォルダを返します
	 */
	public String getSaveShpOverlapPolyline0() {
		return jTextFieldSaveShpOverlapPolyline0.getText();
	}

	/**
	 * 出力 オーバーラップのシェープのフォルダを返します
	 */
	public String getSaveShpOverlapPolyline1() {
		return jTextFieldSaveShpOverlapPolyline1.getText();
	}

	/**
	 * 出力 コースのシェープのフォルダを返します
	 */
	public String getSaveShpOverlapPolyline2() {
		return jTextFieldSaveShpOverlapPolyline2.getText();
	}

	/**
	 * 出力 サイドラップのシェープのフォルダを返します
	 */
	public String getSaveShpSidelapPolyline0() {
		return jTextFieldSaveShpSidelapPolyline0.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldFocalLength.isEnabled() && !StringUtil.isNumberExponent(jTextFieldFocalLength.getText().trim())) {
			appMediator.showWarningDialog(title, "カメラの焦点距離(mm)が数値ではありません");
			return false;
		}
		if (jTextFieldFileW.isEnabled() && !StringUtil.isNumberExponent(jTextFieldFileW.getText().trim())) {
			appMediator.showWarningDialog(title, "画像の幅(mm)が数値ではありません");
			return false;
		}
		if (jTextFieldFileH.isEnabled() && !StringUtil.isNumberExponent(jTextFieldFileH.getText().trim())) {
			appMediator.showWarningDialog(title, "画像の高さ(mm)が数値ではありません");
			return false;
		}
		if (jTextFieldReferencePlaneHeight.isEnabled() && !StringUtil.isNumberExponent(jTextFieldReferencePlaneHeight.getText().trim())) {
			appMediator.showWarningDialog(title, "基準面の高さ(m)が数値ではありません");
			return false;
		}
		if (jTextFieldExpandTinEelevation.isEnabled() && !StringUtil.isNumberExponent(jTextFieldExpandTinEelevation.getText().trim())) {
			appMediator.showWarningDialog(title, "TINの外の標高(m)が数値ではありません");
			return false;
		}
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
