package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * CSVOpenVerifiedResult0Panel
 */
public class CSVOpenVerifiedResult0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private AppMediator appMediator;
	private final ButtonGroup buttonGroupTo = new ButtonGroup();
	private final JRadioButton jRadioButtonToDxf = new JRadioButton("DXF");
	private final JRadioButton jRadioButtonToReport = new JRadioButton("レポート");
	private final JCheckBox jCheckBoxToCheckInfo = new JCheckBox("へチェック情報");
	private final JTextField jTextFieldElevation = new JTextField(10);
	private final JTextField jTextFieldDxfTextHeight = new JTextField(10);
	private final JCheckBox jCheckBoxToShpPoint = new JCheckBox("ポイントのシェープに変換する");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param appMediator AppMediator
	 */
	public CSVOpenVerifiedResult0Panel(String menuName, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator) {
		super();
		this.title = menuName;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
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
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		JPanel jPanelGroupTo = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupTo.setBorder(new TitledBorder(null, "へ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupTo.add(jRadioButtonToDxf);
		jPanelGroupTo.add(jRadioButtonToDxf);
		jRadioButtonToDxf.setSelected(true);
		jRadioButtonToDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupTo.add(jRadioButtonToReport);
		jPanelGroupTo.add(jRadioButtonToReport);
		jRadioButtonToReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxToCheckInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelElevation = new JPanel(new BorderLayout(0, 0));
		jPanelElevation.setBorder(new TitledBorder(null, "標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelElevation.add(jTextFieldElevation, BorderLayout.CENTER);
		JPanel jPanelDxfTextHeight = new JPanel(new BorderLayout(0, 0));
		jPanelDxfTextHeight.setBorder(new TitledBorder(null, "DXF文字高さ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelDxfTextHeight.add(jTextFieldDxfTextHeight, BorderLayout.CENTER);
		jCheckBoxToShpPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupTo);
		jPanelCenter.add(jCheckBoxToCheckInfo);
		jPanelCenter.add(jPanelElevation);
		jPanelCenter.add(jPanelDxfTextHeight);
		jPanelCenter.add(jCheckBoxToShpPoint);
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
				DialogHelp.processHelp("CSVOpenVerifiedResult0Panel");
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
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jRadioButtonToDxf, "jRadioButtonToDxf", isRead);
		dialogInit.updateIni(jRadioButtonToReport, "jRadioButtonToReport", isRead);
		dialogInit.updateIni(jCheckBoxToCheckInfo, "jCheckBoxToCheckInfo", isRead);
		dialogInit.updateIni(jTextFieldElevation, "jTextFieldElevation", isRead);
		dialogInit.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", isRead);
		dialogInit.updateIni(jCheckBoxToShpPoint, "jCheckBoxToShpPoint", isRead);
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
	}

	/**
	 * へ: DXFか
	 */
	public boolean isToDxf() {
		return jRadioButtonToDxf.isSelected();
	}

	/**
	 * へ: レポートか
	 */
	public boolean isToReport() {
		return jRadioButtonToReport.isSelected();
	}

	/**
	 * へチェック情報か
	 */
	public boolean isToCheckInfo() {
		return jCheckBoxToCheckInfo.isSelected();
	}

	/**
	 * 標高を返します
	 */
	public double getElevation() {
		return StringUtil.parseDouble(jTextFieldElevation.getText());
	}

	/**
	 * DXF文字高さを返します
	 */
	public double getDxfTextHeight() {
		return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
	}

	/**
	 * ポイントのシェープに変換するか
	 */
	public boolean isToShpPoint() {
		return jCheckBoxToShpPoint.isSelected();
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
