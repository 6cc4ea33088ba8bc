package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * CSVOpenVerticalLine0Panel
 */
public class CSVOpenVerticalLine0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private LandFrame landFrame;
	private LandReport landReport;
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("緯度経度から平面直角座標に変換");
	private final JCheckBox jCheckBoxRelativeHeight1 = new JCheckBox("Z1は比高（Z0からの高さ）");
	private final JCheckBox jCheckBoxShowBox = new JCheckBox("データを囲む矩形を表示する");
	private final JTextField jTextFieldHaderRow = new JTextField(10);
	private final JTextField jTextFieldColumnIndexX0 = new JTextField(10);
	private final JTextField jTextFieldColumnIndexY0 = new JTextField(10);
	private final JTextField jTextFieldColumnIndexZ0 = new JTextField(10);
	private final JTextField jTextFieldColumnIndexZ1 = new JTextField(10);
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldRowCount = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param landReport レポート
	 */
	public CSVOpenVerticalLine0Panel(String menuName, String classNameAction, File file, JFileChooser jFileChooser, LandReport landReport) {
		super();
		this.title = menuName;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.landReport = landReport;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		jCheckBoxTransformToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxRelativeHeight1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxShowBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelHaderRow = new JPanel(new BorderLayout(0, 0));
		jPanelHaderRow.setBorder(new TitledBorder(null, "読み飛ばす先頭の行数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelHaderRow.add(jTextFieldHaderRow, BorderLayout.CENTER);
		jTextFieldHaderRow.setText("0");
		JPanel jPanelColumnIndexX0 = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexX0.setBorder(new TitledBorder(null, "列番号X0", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexX0.add(jTextFieldColumnIndexX0, BorderLayout.CENTER);
		jTextFieldColumnIndexX0.setText("0");
		JPanel jPanelColumnIndexY0 = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexY0.setBorder(new TitledBorder(null, "列番号Y0", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexY0.add(jTextFieldColumnIndexY0, BorderLayout.CENTER);
		jTextFieldColumnIndexY0.setText("1");
		JPanel jPanelColumnIndexZ0 = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexZ0.setBorder(new TitledBorder(null, "列番号Z0", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexZ0.add(jTextFieldColumnIndexZ0, BorderLayout.CENTER);
		jTextFieldColumnIndexZ0.setText("2");
		JPanel jPanelColumnIndexZ1 = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexZ1.setBorder(new TitledBorder(null, "列番号Z1", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexZ1.add(jTextFieldColumnIndexZ1, BorderLayout.CENTER);
		jTextFieldColumnIndexZ1.setText("2");
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelRowCount = new JPanel(new BorderLayout(0, 0));
		jPanelRowCount.setBorder(new TitledBorder(null, "行数数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRowCount.add(jTextFieldRowCount, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxTransformToXy);
		jPanelCenter.add(jCheckBoxRelativeHeight1);
		jPanelCenter.add(jCheckBoxShowBox);
		jPanelCenter.add(jPanelHaderRow);
		jPanelCenter.add(jPanelColumnIndexX0);
		jPanelCenter.add(jPanelColumnIndexY0);
		jPanelCenter.add(jPanelColumnIndexZ0);
		jPanelCenter.add(jPanelColumnIndexZ1);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelRowCount);
		JPanel jPanelSouth = new JPanel();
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
				DialogHelp.processHelp("CSVOpenVerticalLine0Panel");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.add(jPanelCenter, BorderLayout.CENTER);
		this.add(jPanelSouth, BorderLayout.SOUTH);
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
				dialogInit.readFile(file.getAbsolutePath(), landReport);
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", isRead);
		dialogInit.updateIni(jCheckBoxRelativeHeight1, "jCheckBoxRelativeHeight1", isRead);
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", isRead);
		dialogInit.updateIni(jTextFieldHaderRow, "jTextFieldHaderRow", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexX0, "jTextFieldColumnIndexX0", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexY0, "jTextFieldColumnIndexY0", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexZ0, "jTextFieldColumnIndexZ0", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexZ1, "jTextFieldColumnIndexZ1", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldRowCount, "jTextFieldRowCount", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), landReport);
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
	}

	/**
	 * 緯度経度から平面直角座標に変換か
	 */
	public boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * Z1は比高（Z0からの高さ）か
	 */
	public boolean isRelativeHeight1() {
		return jCheckBoxRelativeHeight1.isSelected();
	}

	/**
	 * データを囲む矩形を表示するか
	 */
	public boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/**
	 * 読み飛ばす先頭の行数を返します
	 */
	public int getHaderRow() {
		return StringUtil.parseInt(jTextFieldHaderRow.getText());
	}

	/**
	 * 列番号X0を返します
	 */
	public int getColumnIndexX0() {
		return StringUtil.parseInt(jTextFieldColumnIndexX0.getText());
	}

	/**
	 * 列番号Y0を返します
	 */
	public int getColumnIndexY0() {
		return StringUtil.parseInt(jTextFieldColumnIndexY0.getText());
	}

	/**
	 * 列番号Z0を返します
	 */
	public int getColumnIndexZ0() {
		return StringUtil.parseInt(jTextFieldColumnIndexZ0.getText());
	}

	/**
	 * 列番号Z1を返します
	 */
	public int getColumnIndexZ1() {
		return StringUtil.parseInt(jTextFieldColumnIndexZ1.getText());
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 行数数を返します
	 */
	public int getRowCount() {
		return StringUtil.parseInt(jTextFieldRowCount.getText());
	}

	/**
	 * 警告の親にするフレームを設定します
	 */
	public void setJFrame(LandFrame landFrame) {
		this.landFrame = landFrame;
	}

	/**
	 * この部品を付けたファイル選択を設定します
	 */
	public void setJFileChooser(JFileChooser jFileChooser) {
		this.jFileChooser = jFileChooser;
	}

	/**
	 * 入力のチェックをします
	 */
	public boolean checkValid() {
		return true;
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
