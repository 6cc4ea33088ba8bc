package ixdefen.main.tin;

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
 * TINOpenTxt0Panel
 */
public class TINOpenTxt0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private AppMediator appMediator;
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("TINを表示する", true);
	private final JCheckBox jCheckBoxCullBack = new JCheckBox("裏面を描かない");
	private final ButtonGroup buttonGroupTexture = new ButtonGroup();
	private final JRadioButton jRadioButtonTextureMap = new JRadioButton("同じ名前のオルソ画像を貼る");
	private final JRadioButton jRadioButtonTextureHigh = new JRadioButton("高解像度");
	private final JCheckBox jCheckBoxReportDetail = new JCheckBox("三角形の数と範囲をレポートする");
	private final JTextField jTextFieldOffsetMeter = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param appMediator AppMediator
	 */
	public TINOpenTxt0Panel(String menuName, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator) {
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
		jCheckBoxShowTin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxCullBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupTexture = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupTexture.setBorder(new TitledBorder(null, "オルソ貼り付け", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupTexture.add(jRadioButtonTextureMap);
		jPanelGroupTexture.add(jRadioButtonTextureMap);
		jRadioButtonTextureMap.setSelected(true);
		jRadioButtonTextureMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupTexture.add(jRadioButtonTextureHigh);
		jPanelGroupTexture.add(jRadioButtonTextureHigh);
		jRadioButtonTextureHigh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxReportDetail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOffsetMeter = new JPanel(new BorderLayout(0, 0));
		jPanelOffsetMeter.setBorder(new TitledBorder(null, "表示の標高のオフセット(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOffsetMeter.add(jTextFieldOffsetMeter, BorderLayout.CENTER);
		jTextFieldOffsetMeter.setText("-0.1");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxShowTin);
		jPanelCenter.add(jCheckBoxCullBack);
		jPanelCenter.add(jPanelGroupTexture);
		jPanelCenter.add(jCheckBoxReportDetail);
		jPanelCenter.add(jPanelOffsetMeter);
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
				DialogHelp.processHelp("TINOpenTxt0Panel");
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
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		dialogInit.updateIni(jCheckBoxCullBack, "jCheckBoxCullBack", isRead);
		dialogInit.updateIni(jRadioButtonTextureMap, "jRadioButtonTextureMap", isRead);
		dialogInit.updateIni(jRadioButtonTextureHigh, "jRadioButtonTextureHigh", isRead);
		dialogInit.updateIni(jCheckBoxReportDetail, "jCheckBoxReportDetail", isRead);
		dialogInit.updateIni(jTextFieldOffsetMeter, "jTextFieldOffsetMeter", isRead);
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
	 * TINを表示するか
	 */
	public boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
	}

	/**
	 * 裏面を描かないか
	 */
	public boolean isCullBack() {
		return jCheckBoxCullBack.isSelected();
	}

	/**
	 * オルソ貼り付け: 同じ名前のオルソ画像を貼るか
	 */
	public boolean isTextureMap() {
		return jRadioButtonTextureMap.isSelected();
	}

	/**
	 * オルソ貼り付け: 高解像度か
	 */
	public boolean isTextureHigh() {
		return jRadioButtonTextureHigh.isSelected();
	}

	/**
	 * 三角形の数と範囲をレポートするか
	 */
	public boolean isReportDetail() {
		return jCheckBoxReportDetail.isSelected();
	}

	/**
	 * 表示の標高のオフセット(m)を返します
	 */
	public double getOffsetMeter() {
		return StringUtil.parseDouble(jTextFieldOffsetMeter.getText());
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
