package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.StringUtil;

/**
 * CSVCatenaryToVariousFormats2Dialog
 */
public class CSVCatenaryToVariousFormats2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JTextField jTextFieldSearchDistance = new JTextField(10);
	private final JTextField jTextFieldSaveDxfLayerName = new JTextField(10);
	private final JTextField jTextFieldSaveDxfColorNumber = new JTextField(10);
	private final JTextField jTextFieldSaveDxfTextHeight = new JTextField(10);
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JTextField jTextFieldColumnIndexMathX = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathY = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField(10);
	private final JTextField jTextFieldHeaderRow = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVCatenaryToVariousFormats2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelSearchDistance = new JPanel(new BorderLayout(0, 0));
		jPanelSearchDistance.setBorder(new TitledBorder(null, "検索距離", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSearchDistance.add(jTextFieldSearchDistance, BorderLayout.CENTER);
		JPanel jPanelSaveDxfLayerName = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfLayerName.setBorder(new TitledBorder(null, "出力DXFレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfLayerName.add(jTextFieldSaveDxfLayerName, BorderLayout.CENTER);
		JPanel jPanelSaveDxfColorNumber = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfColorNumber.setBorder(new TitledBorder(null, "出力DXF色番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfColorNumber.add(jTextFieldSaveDxfColorNumber, BorderLayout.CENTER);
		JPanel jPanelSaveDxfTextHeight = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfTextHeight.setBorder(new TitledBorder(null, "出力DXF文字高さ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfTextHeight.add(jTextFieldSaveDxfTextHeight, BorderLayout.CENTER);
		JPanel jPanelOpenDxf = new JPanel(new BorderLayout(0, 0));
		jPanelOpenDxf.setBorder(new TitledBorder(null, "入力DXF", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, CSVCatenaryToVariousFormats2Dialog.this);
			}
		});
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		JPanel jPanelOpenTxt = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(null, "入力 TXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, CSVCatenaryToVariousFormats2Dialog.this);
			}
		});
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		JPanel jPanelSaveDxf = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxf.setBorder(new TitledBorder(null, "出力 DXF", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, CSVCatenaryToVariousFormats2Dialog.this);
			}
		});
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		JPanel jPanelSaveCsv = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsv.setBorder(new TitledBorder(null, "出力 CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, CSVCatenaryToVariousFormats2Dialog.this);
			}
		});
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		JPanel jPanelColumnIndexMathX = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexMathX.setBorder(new TitledBorder(null, "X(東)の列番号(0から)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexMathX.add(jTextFieldColumnIndexMathX, BorderLayout.CENTER);
		jTextFieldColumnIndexMathX.setText("0");
		JPanel jPanelColumnIndexMathY = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexMathY.setBorder(new TitledBorder(null, "Y(北)の列番号(0から)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexMathY.add(jTextFieldColumnIndexMathY, BorderLayout.CENTER);
		jTextFieldColumnIndexMathY.setText("1");
		JPanel jPanelColumnIndexMathZ = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexMathZ.setBorder(new TitledBorder(null, "Zの列番号(0から)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexMathZ.add(jTextFieldColumnIndexMathZ, BorderLayout.CENTER);
		jTextFieldColumnIndexMathZ.setText("2");
		JPanel jPanelHeaderRow = new JPanel(new BorderLayout(0, 0));
		jPanelHeaderRow.setBorder(new TitledBorder(null, "読み飛ばす先頭の行数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelHeaderRow.add(jTextFieldHeaderRow, BorderLayout.CENTER);
		jTextFieldHeaderRow.setText("0");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelSearchDistance);
		jPanelCenter.add(jPanelSaveDxfLayerName);
		jPanelCenter.add(jPanelSaveDxfColorNumber);
		jPanelCenter.add(jPanelSaveDxfTextHeight);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelCenter.add(jPanelColumnIndexMathX);
		jPanelCenter.add(jPanelColumnIndexMathY);
		jPanelCenter.add(jPanelColumnIndexMathZ);
		jPanelCenter.add(jPanelHeaderRow);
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
				DialogHelp.processHelp("CSVCatenaryToVariousFormats2Dialog");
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
		dialogInit.updateIni(jTextFieldSearchDistance, "jTextFieldSearchDistance", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfLayerName, "jTextFieldSaveDxfLayerName", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfColorNumber, "jTextFieldSaveDxfColorNumber", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfTextHeight, "jTextFieldSaveDxfTextHeight", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
		dialogInit.updateIni(jTextFieldHeaderRow, "jTextFieldHeaderRow", isRead);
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
	 * 検索距離を返します
	 */
	public double getSearchDistance() {
		return StringUtil.parseDouble(jTextFieldSearchDistance.getText());
	}

	/**
	 * 出力DXFレイヤ名を返します
	 */
	public String getSaveDxfLayerName() {
		return jTextFieldSaveDxfLayerName.getText();
	}

	/**
	 * 出力DXF色番号を返します（数値でないときはレポートして0）
	 */
	public int getSaveDxfColorNumber(LandReport landReport) {
		if (!StringUtil.isNumberExponent(jTextFieldSaveDxfColorNumber.getText().trim())) {
			landReport.report(4, "出力DXF色番号 [" + jTextFieldSaveDxfColorNumber.getText() + "] が数値ではありません");
		}
		return StringUtil.parseInt(jTextFieldSaveDxfColorNumber.getText());
	}

	/**
	 * 出力DXF文字高さを返します（数値でないときはレポートして0）
	 */
	public double getSaveDxfTextHeight(LandReport landReport) {
		if (!StringUtil.isNumberExponent(jTextFieldSaveDxfTextHeight.getText().trim())) {
			landReport.report(4, "出力DXF文字高さ [" + jTextFieldSaveDxfTextHeight.getText() + "] が数値ではありません");
		}
		return StringUtil.parseDouble(jTextFieldSaveDxfTextHeight.getText());
	}

	/**
	 * 入力DXFを返します
	 */
	public String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 入力 TXTを返します
	 */
	public String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 出力 DXFを返します
	 */
	public String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 出力 CSVを返します
	 */
	public String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * X(東)の列番号(0から)を返します
	 */
	public int getColumnIndexMathX() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathX.getText());
	}

	/**
	 * Y(北)の列番号(0から)を返します
	 */
	public int getColumnIndexMathY() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathY.getText());
	}

	/**
	 * Zの列番号(0から)を返します
	 */
	public int getColumnIndexMathZ() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathZ.getText());
	}

	/**
	 * 読み飛ばす先頭の行数を返します
	 */
	public int getHeaderRow() {
		return StringUtil.parseInt(jTextFieldHeaderRow.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldSearchDistance.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSearchDistance.getText().trim())) {
			appMediator.showWarningDialog(title, "検索距離が数値ではありません");
			return false;
		}
		if (jTextFieldSaveDxfColorNumber.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSaveDxfColorNumber.getText().trim())) {
			appMediator.showWarningDialog(title, "出力DXF色番号が数値ではありません");
			return false;
		}
		if (jTextFieldSaveDxfTextHeight.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSaveDxfTextHeight.getText().trim())) {
			appMediator.showWarningDialog(title, "出力DXF文字高さが数値ではありません");
			return false;
		}
		if (jTextFieldColumnIndexMathX.isEnabled() && !StringUtil.isNumberExponent(jTextFieldColumnIndexMathX.getText().trim())) {
			appMediator.showWarningDialog(title, "X(東)の列番号(0から)が数値ではありません");
			return false;
		}
		if (jTextFieldColumnIndexMathY.isEnabled() && !StringUtil.isNumberExponent(jTextFieldColumnIndexMathY.getText().trim())) {
			appMediator.showWarningDialog(title, "Y(北)の列番号(0から)が数値ではありません");
			return false;
		}
		if (jTextFieldColumnIndexMathZ.isEnabled() && !StringUtil.isNumberExponent(jTextFieldColumnIndexMathZ.getText().trim())) {
			appMediator.showWarningDialog(title, "Zの列番号(0から)が数値ではありません");
			return false;
		}
		if (jTextFieldHeaderRow.isEnabled() && !StringUtil.isNumberExponent(jTextFieldHeaderRow.getText().trim())) {
			appMediator.showWarningDialog(title, "読み飛ばす先頭の行数が数値ではありません");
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
