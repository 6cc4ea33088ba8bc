package ixdefen.main.tin;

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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * TINチェックDialog
 */
public class TINCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupListup = new ButtonGroup();
	private final JRadioButton jRadioButtonListupOutline = new JRadioButton("外周線と内周線（穴）");
	private final JRadioButton jRadioButtonListupOverlap = new JRadioButton("三角形の重なり・交差（XYの２次元）");
	private final JRadioButton jRadioButtonListupFlat = new JRadioButton("フラットな三角ポリゴン");
	private final ButtonGroup buttonGroupSame = new ButtonGroup();
	private final JRadioButton jRadioButtonSameTwo = new JRadioButton("2点が同じ座標の三角ポリゴン");
	private final JRadioButton jRadioButtonSameTriangle = new JRadioButton("3点が同じ座標の三角ポリゴン");
	private final JCheckBox jCheckBoxListupOutlinePolyline = new JCheckBox("三角形全体の輪郭のポリライン（ポリゴンではない）");
	private final JCheckBox jCheckBoxOutlineAngle = new JCheckBox("外周線の角度チェック");
	private final JCheckBox jCheckBoxFlat3 = new JCheckBox("３点が等高線上のフラットな三角ポリゴン");
	private final JCheckBox jCheckBoxFlat2 = new JCheckBox("２点が等高線上のフラットな三角ポリゴン");
	private final JCheckBox jCheckBoxFlat1 = new JCheckBox("１点が等高線上のフラットな三角ポリゴン");
	private final JCheckBox jCheckBoxFlat0 = new JCheckBox("０点が等高線上のフラットな三角ポリゴン");
	private final JTextField jTextFieldOutlineAngle = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param hasDm DMデータが読み込まれているか
	 * @param appMediator AppMediator
	 */
	public TINCheckDialog(String menuName, boolean hasDm, AppMediator appMediator) {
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
		JPanel jPanelGroupListup = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupListup.setBorder(new TitledBorder(null, "リストアップ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupListup.add(jRadioButtonListupOutline);
		jPanelGroupListup.add(jRadioButtonListupOutline);
		jRadioButtonListupOutline.setSelected(true);
		jRadioButtonListupOutline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupListup.add(jRadioButtonListupOverlap);
		jPanelGroupListup.add(jRadioButtonListupOverlap);
		jRadioButtonListupOverlap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupListup.add(jRadioButtonListupFlat);
		jPanelGroupListup.add(jRadioButtonListupFlat);
		jRadioButtonListupFlat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupSame = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupSame.setBorder(new TitledBorder(null, "同一", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupSame.add(jRadioButtonSameTwo);
		jPanelGroupSame.add(jRadioButtonSameTwo);
		jRadioButtonSameTwo.setSelected(true);
		jRadioButtonSameTwo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSame.add(jRadioButtonSameTriangle);
		jPanelGroupSame.add(jRadioButtonSameTriangle);
		jRadioButtonSameTriangle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxListupOutlinePolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxOutlineAngle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFlat3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFlat2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFlat1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFlat0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOutlineAngle = new JPanel(new BorderLayout(0, 0));
		jPanelOutlineAngle.setBorder(new TitledBorder(null, "外周線の角度チェックの限界角度(度)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOutlineAngle.add(jTextFieldOutlineAngle, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupListup);
		jPanelCenter.add(jPanelGroupSame);
		jPanelCenter.add(jCheckBoxListupOutlinePolyline);
		jPanelCenter.add(jCheckBoxOutlineAngle);
		jPanelCenter.add(jCheckBoxFlat3);
		jPanelCenter.add(jCheckBoxFlat2);
		jPanelCenter.add(jCheckBoxFlat1);
		jPanelCenter.add(jCheckBoxFlat0);
		jPanelCenter.add(jPanelOutlineAngle);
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
				DialogHelp.processHelp("TINCheckDialog");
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
		dialogInit.updateIni(jRadioButtonListupOutline, "jRadioButtonListupOutline", isRead);
		dialogInit.updateIni(jRadioButtonListupOverlap, "jRadioButtonListupOverlap", isRead);
		dialogInit.updateIni(jRadioButtonListupFlat, "jRadioButtonListupFlat", isRead);
		dialogInit.updateIni(jRadioButtonSameTwo, "jRadioButtonSameTwo", isRead);
		dialogInit.updateIni(jRadioButtonSameTriangle, "jRadioButtonSameTriangle", isRead);
		dialogInit.updateIni(jCheckBoxListupOutlinePolyline, "jCheckBoxListupOutlinePolyline", isRead);
		dialogInit.updateIni(jCheckBoxOutlineAngle, "jCheckBoxOutlineAngle", isRead);
		dialogInit.updateIni(jCheckBoxFlat3, "jCheckBoxFlat3", isRead);
		dialogInit.updateIni(jCheckBoxFlat2, "jCheckBoxFlat2", isRead);
		dialogInit.updateIni(jCheckBoxFlat1, "jCheckBoxFlat1", isRead);
		dialogInit.updateIni(jCheckBoxFlat0, "jCheckBoxFlat0", isRead);
		dialogInit.updateIni(jTextFieldOutlineAngle, "jTextFieldOutlineAngle", isRead);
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
	public void initialize(boolean hasDm) {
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
	 * リストアップ: 外周線と内周線（穴）か
	 */
	public boolean isListupOutline() {
		return jRadioButtonListupOutline.isSelected();
	}

	/**
	 * リストアップ: 三角形の重なり・交差（XYの２次元）か
	 */
	public boolean isListupOverlap() {
		return jRadioButtonListupOverlap.isSelected();
	}

	/**
	 * リストアップ: フラットな三角ポリゴンか
	 */
	public boolean isListupFlat() {
		return jRadioButtonListupFlat.isSelected();
	}

	/**
	 * 同一: 2点が同じ座標の三角ポリゴンか
	 */
	public boolean isSameTwo() {
		return jRadioButtonSameTwo.isSelected();
	}

	/**
	 * 同一: 3点が同じ座標の三角ポリゴンか
	 */
	public boolean isSameTriangle() {
		return jRadioButtonSameTriangle.isSelected();
	}

	/**
	 * 三角形全体の輪郭のポリライン（ポリゴンではない）か
	 */
	public boolean isListupOutlinePolyline() {
		return jCheckBoxListupOutlinePolyline.isSelected();
	}

	/**
	 * 外周線の角度チェックか
	 */
	public boolean isOutlineAngle() {
		return jCheckBoxOutlineAngle.isSelected();
	}

	/**
	 * ３点が等高線上のフラットな三角ポリゴンか
	 */
	public boolean isFlat3() {
		return jCheckBoxFlat3.isSelected();
	}

	/**
	 * ２点が等高線上のフラットな三角ポリゴンか
	 */
	public boolean isFlat2() {
		return jCheckBoxFlat2.isSelected();
	}

	/**
	 * １点が等高線上のフラットな三角ポリゴンか
	 */
	public boolean isFlat1() {
		return jCheckBoxFlat1.isSelected();
	}

	/**
	 * ０点が等高線上のフラットな三角ポリゴンか
	 */
	public boolean isFlat0() {
		return jCheckBoxFlat0.isSelected();
	}

	/**
	 * 外周線の角度チェックの限界角度(度)を返します
	 */
	public double getOutlineAngle() {
		return StringUtil.parseDouble(jTextFieldOutlineAngle.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldOutlineAngle.isEnabled() && !StringUtil.isNumberExponent(jTextFieldOutlineAngle.getText().trim())) {
			appMediator.showWarningDialog(title, "外周線の角度チェックの限界角度が数値ではありません");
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
