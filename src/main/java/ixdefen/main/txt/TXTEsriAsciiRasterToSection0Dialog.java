package ixdefen.main.txt;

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
import ixdefen.util.StringUtil;

/**
 * TXTEsriAsciiRasterToSection0Dialog
 */
public class TXTEsriAsciiRasterToSection0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxTakeOffElevationAsc = new JCheckBox("離陸位置の標高値をEsriASCIIラスターから取得する");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionAsc = new JRadioButton("ASC");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton("DAT");
	private final JCheckBox jCheckBoxAddParallelPolyline = new JCheckBox("縦断のASCの線を上にずらした平行線を付加する");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JTextField jTextFieldTakeOffElevation = new JTextField(10);
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JTextField jTextFieldSaveDxfJudan = new JTextField();
	private final JButton jButtonSaveDxfJudan = new JButton("選択...");
	private final JTextField jTextFieldAddParallelPolyline = new JTextField(10);
	private final JTextField jTextFieldSaveDxfHeimen = new JTextField();
	private final JButton jButtonSaveDxfHeimen = new JButton("選択...");
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JButton jButtonSaveSim = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public TXTEsriAsciiRasterToSection0Dialog(String menuName, AppMediator appMediator) {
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
		jCheckBoxTakeOffElevationAsc.addActionListener(new ActionListener() {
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
		JPanel jPanelGroupExtension = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupExtension.setBorder(new TitledBorder(null, "入力の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupExtension.add(jRadioButtonExtensionAsc);
		jPanelGroupExtension.add(jRadioButtonExtensionAsc);
		jRadioButtonExtensionAsc.setSelected(true);
		jRadioButtonExtensionAsc.addActionListener(new ActionListener() {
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
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		jPanelGroupExtension.add(jRadioButtonExtensionDat);
		jRadioButtonExtensionDat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxAddParallelPolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelOpenAny = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAny.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, TXTEsriAsciiRasterToSection0Dialog.this);
			}
		});
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		JPanel jPanelTakeOffElevation = new JPanel(new BorderLayout(0, 0));
		jPanelTakeOffElevation.setBorder(new TitledBorder(null, "離陸位置の標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTakeOffElevation.add(jTextFieldTakeOffElevation, BorderLayout.CENTER);
		JPanel jPanelOpenCsv = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsv.setBorder(new TitledBorder(null, "入力CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, TXTEsriAsciiRasterToSection0Dialog.this);
			}
		});
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		JPanel jPanelSaveDxfJudan = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfJudan.setBorder(new TitledBorder(null, "縦断のDXF（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfJudan.add(jTextFieldSaveDxfJudan, BorderLayout.CENTER);
		jButtonSaveDxfJudan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfJudan, TXTEsriAsciiRasterToSection0Dialog.this);
			}
		});
		jPanelSaveDxfJudan.add(jButtonSaveDxfJudan, BorderLayout.EAST);
		JPanel jPanelAddParallelPolyline = new JPanel(new BorderLayout(0, 0));
		jPanelAddParallelPolyline.setBorder(new TitledBorder(null, "平行線を上にずらす高さ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelAddParallelPolyline.add(jTextFieldAddParallelPolyline, BorderLayout.CENTER);
		JPanel jPanelSaveDxfHeimen = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfHeimen.setBorder(new TitledBorder(null, "平面のDXF（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfHeimen.add(jTextFieldSaveDxfHeimen, BorderLayout.CENTER);
		jButtonSaveDxfHeimen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfHeimen, TXTEsriAsciiRasterToSection0Dialog.this);
			}
		});
		jPanelSaveDxfHeimen.add(jButtonSaveDxfHeimen, BorderLayout.EAST);
		JPanel jPanelSaveSim = new JPanel(new BorderLayout(0, 0));
		jPanelSaveSim.setBorder(new TitledBorder(null, "出力SIMA", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jButtonSaveSim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(true, jTextFieldSaveSim, TXTEsriAsciiRasterToSection0Dialog.this);
			}
		});
		jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxTakeOffElevationAsc);
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelGroupExtension);
		jPanelCenter.add(jCheckBoxAddParallelPolyline);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOpenAny);
		jPanelCenter.add(jPanelTakeOffElevation);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSaveDxfJudan);
		jPanelCenter.add(jPanelAddParallelPolyline);
		jPanelCenter.add(jPanelSaveDxfHeimen);
		jPanelCenter.add(jPanelSaveSim);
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
				DialogHelp.processHelp("TXTEsriAsciiRasterToSection0Dialog");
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
		dialogInit.updateIni(jCheckBoxTakeOffElevationAsc, "jCheckBoxTakeOffElevationAsc", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jRadioButtonExtensionAsc, "jRadioButtonExtensionAsc", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jCheckBoxAddParallelPolyline, "jCheckBoxAddParallelPolyline", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jTextFieldTakeOffElevation, "jTextFieldTakeOffElevation", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfJudan, "jTextFieldSaveDxfJudan", isRead);
		dialogInit.updateIni(jTextFieldAddParallelPolyline, "jTextFieldAddParallelPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfHeimen, "jTextFieldSaveDxfHeimen", isRead);
		dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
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
	 * 離陸位置の標高値をEsriASCIIラスターから取得するか
	 */
	public boolean isTakeOffElevationAsc() {
		return jCheckBoxTakeOffElevationAsc.isSelected();
	}

	/**
	 * 入力はファイルかフォルダか: ファイルか
	 */
	public boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力の拡張子: ASCか
	 */
	public boolean isExtensionAsc() {
		return jRadioButtonExtensionAsc.isSelected();
	}

	/**
	 * 入力の拡張子: TXTか
	 */
	public boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * 入力の拡張子: DATか
	 */
	public boolean isExtensionDat() {
		return jRadioButtonExtensionDat.isSelected();
	}

	/**
	 * 縦断のASCの線を上にずらした平行線を付加するか
	 */
	public boolean isAddParallelPolyline() {
		return jCheckBoxAddParallelPolyline.isSelected();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力を返します
	 */
	public String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * 離陸位置の標高値を返します
	 */
	public double getTakeOffElevation() {
		return StringUtil.parseDouble(jTextFieldTakeOffElevation.getText());
	}

	/**
	 * 入力CSVを返します
	 */
	public String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 縦断のDXF（出力ファイル）を返します
	 */
	public String getSaveDxfJudan() {
		return jTextFieldSaveDxfJudan.getText();
	}

	/**
	 * 平行線を上にずらす高さを返します
	 */
	public double getAddParallelPolyline() {
		return StringUtil.parseDouble(jTextFieldAddParallelPolyline.getText());
	}

	/**
	 * 平面のDXF（出力ファイル）を返します
	 */
	public String getSaveDxfHeimen() {
		return jTextFieldSaveDxfHeimen.getText();
	}

	/**
	 * 出力SIMAを返します
	 */
	public String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldTakeOffElevation.isEnabled() && !StringUtil.isNumberExponent(jTextFieldTakeOffElevation.getText().trim())) {
			appMediator.showWarningDialog(title, "離陸位置の標高値が数値ではありません");
			return false;
		}
		if (jTextFieldAddParallelPolyline.isEnabled() && !StringUtil.isNumberExponent(jTextFieldAddParallelPolyline.getText().trim())) {
			appMediator.showWarningDialog(title, "平行線を上にずらす高さが数値ではありません");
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
