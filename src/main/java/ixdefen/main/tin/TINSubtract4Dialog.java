package ixdefen.main.tin;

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
 * TINSubtract4Dialog
 */
public class TINSubtract4Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxReduceMemoryUsage = new JCheckBox("メモリー使用量を減らす");
	private final JCheckBox jCheckBoxFirstClassCode = new JCheckBox("1列目は分類コード");
	private final JTextField jTextFieldOpenShpClassCode2101 = new JTextField();
	private final JButton jButtonOpenShpClassCode2101 = new JButton("選択...");
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldExpandWidth = new JTextField(10);
	private final JTextField jTextFieldOpenShpClassCode6114 = new JTextField();
	private final JButton jButtonOpenShpClassCode6114 = new JButton("選択...");
	private final JTextField jTextFieldOpenTinOld = new JTextField();
	private final JButton jButtonOpenTinOld = new JButton("選択...");
	private final JTextField jTextFieldSaveTinOld = new JTextField();
	private final JButton jButtonSaveTinOld = new JButton("選択...");
	private final JTextField jTextFieldOpenTinNew = new JTextField();
	private final JButton jButtonOpenTinNew = new JButton("選択...");
	private final JTextField jTextFieldSaveTinNew = new JTextField();
	private final JButton jButtonSaveTinNew = new JButton("選択...");
	private final JTextField jTextFieldSaveTinChk = new JTextField();
	private final JButton jButtonSaveTinChk = new JButton("選択...");
	private final JTextField jTextFieldSaveTinPad = new JTextField();
	private final JButton jButtonSaveTinPad = new JButton("選択...");
	private final JTextField jTextFieldSaveTinMerge = new JTextField();
	private final JButton jButtonSaveTinMerge = new JButton("選択...");
	private final JTextField jTextFieldSaveDxfPolygon = new JTextField();
	private final JButton jButtonSaveDxfPolygon = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public TINSubtract4Dialog(String menuName, AppMediator appMediator) {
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
		jCheckBoxReduceMemoryUsage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFirstClassCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenShpClassCode2101 = new JPanel(new BorderLayout(0, 0));
		jPanelOpenShpClassCode2101.setBorder(new TitledBorder(null, "分類コード2101にするポリゴンのシェープファイル（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenShpClassCode2101.add(jTextFieldOpenShpClassCode2101, BorderLayout.CENTER);
		jButtonOpenShpClassCode2101.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpClassCode2101, TINSubtract4Dialog.this);
			}
		});
		jPanelOpenShpClassCode2101.add(jButtonOpenShpClassCode2101, BorderLayout.EAST);
		JPanel jPanelOpenAny = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAny.setBorder(new TitledBorder(null, "範囲指定のポリゴン（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAny, TINSubtract4Dialog.this);
			}
		});
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelExpandWidth = new JPanel(new BorderLayout(0, 0));
		jPanelExpandWidth.setBorder(new TitledBorder(null, "範囲指定のポリゴンの拡大幅（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelExpandWidth.add(jTextFieldExpandWidth, BorderLayout.CENTER);
		JPanel jPanelOpenShpClassCode6114 = new JPanel(new BorderLayout(0, 0));
		jPanelOpenShpClassCode6114.setBorder(new TitledBorder(null, "分類コード6114にするポリゴンのシェープファイル（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenShpClassCode6114.add(jTextFieldOpenShpClassCode6114, BorderLayout.CENTER);
		jButtonOpenShpClassCode6114.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpClassCode6114, TINSubtract4Dialog.this);
			}
		});
		jPanelOpenShpClassCode6114.add(jButtonOpenShpClassCode6114, BorderLayout.EAST);
		JPanel jPanelOpenTinOld = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTinOld.setBorder(new TitledBorder(null, "旧TIN（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTinOld.add(jTextFieldOpenTinOld, BorderLayout.CENTER);
		jButtonOpenTinOld.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenTinOld, TINSubtract4Dialog.this);
			}
		});
		jPanelOpenTinOld.add(jButtonOpenTinOld, BorderLayout.EAST);
		JPanel jPanelSaveTinOld = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTinOld.setBorder(new TitledBorder(null, "範囲外の旧TIN（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTinOld.add(jTextFieldSaveTinOld, BorderLayout.CENTER);
		jButtonSaveTinOld.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTinOld, TINSubtract4Dialog.this);
			}
		});
		jPanelSaveTinOld.add(jButtonSaveTinOld, BorderLayout.EAST);
		JPanel jPanelOpenTinNew = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTinNew.setBorder(new TitledBorder(null, "新TIN（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTinNew.add(jTextFieldOpenTinNew, BorderLayout.CENTER);
		jButtonOpenTinNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenTinNew, TINSubtract4Dialog.this);
			}
		});
		jPanelOpenTinNew.add(jButtonOpenTinNew, BorderLayout.EAST);
		JPanel jPanelSaveTinNew = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTinNew.setBorder(new TitledBorder(null, "範囲内の新TIN（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTinNew.add(jTextFieldSaveTinNew, BorderLayout.CENTER);
		jButtonSaveTinNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTinNew, TINSubtract4Dialog.this);
			}
		});
		jPanelSaveTinNew.add(jButtonSaveTinNew, BorderLayout.EAST);
		JPanel jPanelSaveTinChk = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTinChk.setBorder(new TitledBorder(null, "新旧の間のTIN（確認用の出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTinChk.add(jTextFieldSaveTinChk, BorderLayout.CENTER);
		jButtonSaveTinChk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveTinChk, TINSubtract4Dialog.this);
			}
		});
		jPanelSaveTinChk.add(jButtonSaveTinChk, BorderLayout.EAST);
		JPanel jPanelSaveTinPad = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTinPad.setBorder(new TitledBorder(null, "新旧の間を埋めるTIN（図郭別、出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTinPad.add(jTextFieldSaveTinPad, BorderLayout.CENTER);
		jButtonSaveTinPad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTinPad, TINSubtract4Dialog.this);
			}
		});
		jPanelSaveTinPad.add(jButtonSaveTinPad, BorderLayout.EAST);
		JPanel jPanelSaveTinMerge = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTinMerge.setBorder(new TitledBorder(null, "合併したTIN（図郭別、出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTinMerge.add(jTextFieldSaveTinMerge, BorderLayout.CENTER);
		jButtonSaveTinMerge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTinMerge, TINSubtract4Dialog.this);
			}
		});
		jPanelSaveTinMerge.add(jButtonSaveTinMerge, BorderLayout.EAST);
		JPanel jPanelSaveDxfPolygon = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfPolygon.setBorder(new TitledBorder(null, "新旧の輪郭ポリゴンのDXFファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfPolygon.add(jTextFieldSaveDxfPolygon, BorderLayout.CENTER);
		jButtonSaveDxfPolygon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfPolygon, TINSubtract4Dialog.this);
			}
		});
		jPanelSaveDxfPolygon.add(jButtonSaveDxfPolygon, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxReduceMemoryUsage);
		jPanelCenter.add(jCheckBoxFirstClassCode);
		jPanelCenter.add(jPanelOpenShpClassCode2101);
		jPanelCenter.add(jPanelOpenAny);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelExpandWidth);
		jPanelCenter.add(jPanelOpenShpClassCode6114);
		jPanelCenter.add(jPanelOpenTinOld);
		jPanelCenter.add(jPanelSaveTinOld);
		jPanelCenter.add(jPanelOpenTinNew);
		jPanelCenter.add(jPanelSaveTinNew);
		jPanelCenter.add(jPanelSaveTinChk);
		jPanelCenter.add(jPanelSaveTinPad);
		jPanelCenter.add(jPanelSaveTinMerge);
		jPanelCenter.add(jPanelSaveDxfPolygon);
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
				DialogHelp.processHelp("TINSubtract4Dialog");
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
		dialogInit.updateIni(jCheckBoxReduceMemoryUsage, "jCheckBoxReduceMemoryUsage", isRead);
		dialogInit.updateIni(jCheckBoxFirstClassCode, "jCheckBoxFirstClassCode", isRead);
		dialogInit.updateIni(jTextFieldOpenShpClassCode2101, "jTextFieldOpenShpClassCode2101", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldExpandWidth, "jTextFieldExpandWidth", isRead);
		dialogInit.updateIni(jTextFieldOpenShpClassCode6114, "jTextFieldOpenShpClassCode6114", isRead);
		dialogInit.updateIni(jTextFieldOpenTinOld, "jTextFieldOpenTinOld", isRead);
		dialogInit.updateIni(jTextFieldSaveTinOld, "jTextFieldSaveTinOld", isRead);
		dialogInit.updateIni(jTextFieldOpenTinNew, "jTextFieldOpenTinNew", isRead);
		dialogInit.updateIni(jTextFieldSaveTinNew, "jTextFieldSaveTinNew", isRead);
		dialogInit.updateIni(jTextFieldSaveTinChk, "jTextFieldSaveTinChk", isRead);
		dialogInit.updateIni(jTextFieldSaveTinPad, "jTextFieldSaveTinPad", isRead);
		dialogInit.updateIni(jTextFieldSaveTinMerge, "jTextFieldSaveTinMerge", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfPolygon, "jTextFieldSaveDxfPolygon", isRead);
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
	 * メモリー使用量を減らすか
	 */
	public boolean isReduceMemoryUsage() {
		return jCheckBoxReduceMemoryUsage.isSelected();
	}

	/**
	 * 1列目は分類コードか
	 */
	public boolean isFirstClassCode() {
		return jCheckBoxFirstClassCode.isSelected();
	}

	/**
	 * 分類コード2101にするポリゴンのシェープファイル（入力ファイル）を返します
	 */
	public String getOpenShpClassCode2101() {
		return jTextFieldOpenShpClassCode2101.getText();
	}

	/**
	 * 範囲指定のポリゴン（入力ファイル）を返します
	 */
	public String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 範囲指定のポリゴンの拡大幅（メートル）を返します
	 */
	public double getExpandWidth() {
		return StringUtil.parseDouble(jTextFieldExpandWidth.getText());
	}

	/**
	 * 分類コード6114にするポリゴンのシェープファイル（入力ファイル）を返します
	 */
	public String getOpenShpClassCode6114() {
		return jTextFieldOpenShpClassCode6114.getText();
	}

	/**
	 * 旧TIN（入力フォルダ）を返します
	 */
	public String getOpenTinOld() {
		return jTextFieldOpenTinOld.getText();
	}

	/**
	 * 範囲外の旧TIN（出力フォルダ）を返します
	 */
	public String getSaveTinOld() {
		return jTextFieldSaveTinOld.getText();
	}

	/**
	 * 新TIN（入力フォルダ）を返します
	 */
	public String getOpenTinNew() {
		return jTextFieldOpenTinNew.getText();
	}

	/**
	 * 範囲内の新TIN（出力フォルダ）を返します
	 */
	public String getSaveTinNew() {
		return jTextFieldSaveTinNew.getText();
	}

	/**
	 * 新旧の間のTIN（確認用の出力ファイル）を返します
	 */
	public String getSaveTinChk() {
		return jTextFieldSaveTinChk.getText();
	}

	/**
	 * 新旧の間を埋めるTIN（図郭別、出力フォルダ）を返します
	 */
	public String getSaveTinPad() {
		return jTextFieldSaveTinPad.getText();
	}

	/**
	 * 合併したTIN（図郭別、出力フォルダ）を返します
	 */
	public String getSaveTinMerge() {
		return jTextFieldSaveTinMerge.getText();
	}

	/**
	 * 新旧の輪郭ポリゴンのDXFファイル（出力ファイル）を返します
	 */
	public String getSaveDxfPolygon() {
		return jTextFieldSaveDxfPolygon.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldExpandWidth.isEnabled() && !StringUtil.isNumberExponent(jTextFieldExpandWidth.getText().trim())) {
			appMediator.showWarningDialog(title, "範囲指定のポリゴンの拡大幅が数値ではありません");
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
