package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.StringUtil;

/**
 * CSVCatenaryToVariousFormats0Dialog
 */
public class CSVCatenaryToVariousFormats0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupVertexOrder = new ButtonGroup();
	private final JRadioButton jRadioButtonVertexOrder_XYZ = new JRadioButton("XYZ");
	private final JRadioButton jRadioButtonVertexOrder_YXZ = new JRadioButton("YXZ");
	private final JCheckBox jCheckBoxSaveDxfAddThreePointPolyline = new JCheckBox("出力DXF付加3点ポリライン");
	private final JCheckBox jCheckBoxSaveDxfLayerName = new JCheckBox("出力DXFレイヤ名");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton("TXT");
	private final JTextField jTextFieldSamplingPitch = new JTextField(10);
	private final JTextField jTextFieldSaveDxfColorNumber = new JTextField(10);
	private final JTextField jTextFieldSaveDxfLayerName = new JTextField(10);
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JTextField jTextFieldSaveTxtVertex = new JTextField();
	private final JButton jButtonSaveTxtVertex = new JButton("選択...");
	private final JTextField jTextFieldHeaderRow = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVCatenaryToVariousFormats0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelGroupVertexOrder = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupVertexOrder.setBorder(new TitledBorder(null, "頂点順序", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupVertexOrder.add(jRadioButtonVertexOrder_XYZ);
		jPanelGroupVertexOrder.add(jRadioButtonVertexOrder_XYZ);
		jRadioButtonVertexOrder_XYZ.setSelected(true);
		jRadioButtonVertexOrder_XYZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupVertexOrder.add(jRadioButtonVertexOrder_YXZ);
		jPanelGroupVertexOrder.add(jRadioButtonVertexOrder_YXZ);
		jRadioButtonVertexOrder_YXZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveDxfAddThreePointPolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveDxfLayerName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupFileOrFolder = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupFileOrFolder.setBorder(new TitledBorder(null, "入力はファイルかフォルダか", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupExtension = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupExtension.setBorder(new TitledBorder(null, "入力の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jPanelGroupExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setSelected(true);
		jRadioButtonExtensionCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jPanelGroupExtension.add(jRadioButtonExtensionTxt);
		jRadioButtonExtensionTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelSamplingPitch = new JPanel(new BorderLayout(0, 0));
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリング（何点に1点）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1");
		JPanel jPanelSaveDxfColorNumber = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfColorNumber.setBorder(new TitledBorder(null, "出力DXF色番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfColorNumber.add(jTextFieldSaveDxfColorNumber, BorderLayout.CENTER);
		JPanel jPanelSaveDxfLayerName = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfLayerName.setBorder(new TitledBorder(null, "出力DXFレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfLayerName.add(jTextFieldSaveDxfLayerName, BorderLayout.CENTER);
		JPanel jPanelOpenAny = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAny.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, CSVCatenaryToVariousFormats0Dialog.this);
			}
		});
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		JPanel jPanelSaveCsv = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsv.setBorder(new TitledBorder(null, "出力 CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, CSVCatenaryToVariousFormats0Dialog.this);
			}
		});
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		JPanel jPanelSaveDxf = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxf.setBorder(new TitledBorder(null, "出力 DXF", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, CSVCatenaryToVariousFormats0Dialog.this);
			}
		});
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		JPanel jPanelSaveTxtVertex = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTxtVertex.setBorder(new TitledBorder(null, "出力TXT頂点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTxtVertex.add(jTextFieldSaveTxtVertex, BorderLayout.CENTER);
		jButtonSaveTxtVertex.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxtVertex, CSVCatenaryToVariousFormats0Dialog.this);
			}
		});
		jPanelSaveTxtVertex.add(jButtonSaveTxtVertex, BorderLayout.EAST);
		JPanel jPanelHeaderRow = new JPanel(new BorderLayout(0, 0));
		jPanelHeaderRow.setBorder(new TitledBorder(null, "読み飛ばす先頭の行数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelHeaderRow.add(jTextFieldHeaderRow, BorderLayout.CENTER);
		jTextFieldHeaderRow.setText("0");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupVertexOrder);
		jPanelCenter.add(jCheckBoxSaveDxfAddThreePointPolyline);
		jPanelCenter.add(jCheckBoxSaveDxfLayerName);
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelGroupExtension);
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelCenter.add(jPanelSaveDxfColorNumber);
		jPanelCenter.add(jPanelSaveDxfLayerName);
		jPanelCenter.add(jPanelOpenAny);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelSaveTxtVertex);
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
				DialogHelp.processHelp("CSVCatenaryToVariousFormats0Dialog");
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
		dialogInit.updateIni(jRadioButtonVertexOrder_XYZ, "jRadioButtonVertexOrder_XYZ", isRead);
		dialogInit.updateIni(jRadioButtonVertexOrder_YXZ, "jRadioButtonVertexOrder_YXZ", isRead);
		dialogInit.updateIni(jCheckBoxSaveDxfAddThreePointPolyline, "jCheckBoxSaveDxfAddThreePointPolyline", isRead);
		dialogInit.updateIni(jCheckBoxSaveDxfLayerName, "jCheckBoxSaveDxfLayerName", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfColorNumber, "jTextFieldSaveDxfColorNumber", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfLayerName, "jTextFieldSaveDxfLayerName", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveTxtVertex, "jTextFieldSaveTxtVertex", isRead);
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
	 * 頂点順序: XYZか
	 */
	public boolean isVertexOrder_XYZ() {
		return jRadioButtonVertexOrder_XYZ.isSelected();
	}

	/**
	 * 頂点順序: YXZか
	 */
	public boolean isVertexOrder_YXZ() {
		return jRadioButtonVertexOrder_YXZ.isSelected();
	}

	/**
	 * 出力DXF付加3点ポリラインか
	 */
	public boolean isSaveDxfAddThreePointPolyline() {
		return jCheckBoxSaveDxfAddThreePointPolyline.isSelected();
	}

	/**
	 * 出力DXFレイヤ名か
	 */
	public boolean isSaveDxfLayerName() {
		return jCheckBoxSaveDxfLayerName.isSelected();
	}

	/**
	 * 入力はファイルかフォルダか: ファイルか
	 */
	public boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力の拡張子: CSVか
	 */
	public boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * 入力の拡張子: TXTか
	 */
	public boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * サンプリング（何点に1点）を返します
	 */
	public double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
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
	 * 出力DXFレイヤ名を返します
	 */
	public String getSaveDxfLayerName() {
		return jTextFieldSaveDxfLayerName.getText();
	}

	/**
	 * 入力を返します
	 */
	public String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * 出力 CSVを返します
	 */
	public String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 出力 DXFを返します
	 */
	public String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 出力TXT頂点を返します
	 */
	public String getSaveTxtVertex() {
		return jTextFieldSaveTxtVertex.getText();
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
		if (jTextFieldSamplingPitch.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSamplingPitch.getText().trim())) {
			appMediator.showWarningDialog(title, "サンプリング（何点に1点）が数値ではありません");
			return false;
		}
		if (jTextFieldSaveDxfColorNumber.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSaveDxfColorNumber.getText().trim())) {
			appMediator.showWarningDialog(title, "出力DXF色番号が数値ではありません");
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
