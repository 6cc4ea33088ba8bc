package ixdefen.main.edem;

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
 * EDEMOpenToShp0Panel
 */
public class EDEMOpenToShp0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private LandFrame landFrame;
	private LandReport landReport;
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("平面直角座標系に変換して表示");
	private final JCheckBox jCheckBoxShowBox = new JCheckBox("データを囲む矩形を表示する");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldPointSize = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param landReport レポート
	 */
	public EDEMOpenToShp0Panel(String menuName, String classNameAction, File file, JFileChooser jFileChooser, LandReport landReport) {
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
		jCheckBoxShowBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelPointSize = new JPanel(new BorderLayout(0, 0));
		jPanelPointSize.setBorder(new TitledBorder(null, "点のサイズ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPointSize.add(jTextFieldPointSize, BorderLayout.CENTER);
		jTextFieldPointSize.setText("3");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxTransformToXy);
		jPanelCenter.add(jCheckBoxShowBox);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelPointSize);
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
				DialogHelp.processHelp("EDEMOpenToShp0Panel");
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
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldPointSize, "jTextFieldPointSize", isRead);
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
	 * 平面直角座標系に変換して表示か
	 */
	public boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * データを囲む矩形を表示するか
	 */
	public boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 点のサイズを返します
	 */
	public float getPointSize() {
		return StringUtil.parseFloat(jTextFieldPointSize.getText());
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
