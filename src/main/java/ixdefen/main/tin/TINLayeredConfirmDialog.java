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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;

/**
 * TINLayeredConfirmDialog
 */
public class TINLayeredConfirmDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxMapLevel002500Four = new JCheckBox("地図情報レベル2500を4分割");
	private final JCheckBox jCheckBoxMapLevel002500 = new JCheckBox("地図情報レベル2500");
	private final ButtonGroup buttonGroupDot = new ButtonGroup();
	private final JRadioButton jRadioButtonDotSize001000 = new JRadioButton("1m x 1m");
	private final JRadioButton jRadioButtonDotSize000500 = new JRadioButton("50cm x 50cm");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JTextField jTextFieldSaveDxd = new JTextField();
	private final JButton jButtonSaveDxd = new JButton("選択...");
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JTextField jTextFieldSaveShpPolyline = new JTextField();
	private final JButton jButtonSaveShpPolyline = new JButton("選択...");
	private final JTextField jTextFieldSavePng = new JTextField();
	private final JButton jButtonSavePng = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public TINLayeredConfirmDialog(String menuName, AppMediator appMediator) {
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
		jCheckBoxMapLevel002500Four.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxMapLevel002500.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupDot = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupDot.setBorder(new TitledBorder(null, "画像の1ドットのサイズ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupDot.add(jRadioButtonDotSize001000);
		jPanelGroupDot.add(jRadioButtonDotSize001000);
		jRadioButtonDotSize001000.setSelected(true);
		jRadioButtonDotSize001000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupDot.add(jRadioButtonDotSize000500);
		jPanelGroupDot.add(jRadioButtonDotSize000500);
		jRadioButtonDotSize000500.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenTxt = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(null, "入力 TXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, TINLayeredConfirmDialog.this);
			}
		});
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		JPanel jPanelSaveDxd = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxd.setBorder(new TitledBorder(null, "DXFファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxd.add(jTextFieldSaveDxd, BorderLayout.CENTER);
		jButtonSaveDxd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveDxd, TINLayeredConfirmDialog.this);
			}
		});
		jPanelSaveDxd.add(jButtonSaveDxd, BorderLayout.EAST);
		JPanel jPanelSaveShpPolygon = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.setBorder(new TitledBorder(null, "出力シェープポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jButtonSaveShpPolygon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon, TINLayeredConfirmDialog.this);
			}
		});
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		JPanel jPanelSaveShpPolyline = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpPolyline.setBorder(new TitledBorder(null, "出力シェープポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jButtonSaveShpPolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolyline, TINLayeredConfirmDialog.this);
			}
		});
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		JPanel jPanelSavePng = new JPanel(new BorderLayout(0, 0));
		jPanelSavePng.setBorder(new TitledBorder(null, "出力PNG", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jButtonSavePng.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSavePng, TINLayeredConfirmDialog.this);
			}
		});
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxMapLevel002500Four);
		jPanelCenter.add(jCheckBoxMapLevel002500);
		jPanelCenter.add(jPanelGroupDot);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSaveDxd);
		jPanelCenter.add(jPanelSaveShpPolygon);
		jPanelCenter.add(jPanelSaveShpPolyline);
		jPanelCenter.add(jPanelSavePng);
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
				DialogHelp.processHelp("TINLayeredConfirmDialog");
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
		dialogInit.updateIni(jCheckBoxMapLevel002500Four, "jCheckBoxMapLevel002500Four", isRead);
		dialogInit.updateIni(jCheckBoxMapLevel002500, "jCheckBoxMapLevel002500", isRead);
		dialogInit.updateIni(jRadioButtonDotSize001000, "jRadioButtonDotSize001000", isRead);
		dialogInit.updateIni(jRadioButtonDotSize000500, "jRadioButtonDotSize000500", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveDxd, "jTextFieldSaveDxd", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);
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
	 * 地図情報レベル2500を4分割か
	 */
	public boolean isMapLevel002500Four() {
		return jCheckBoxMapLevel002500Four.isSelected();
	}

	/**
	 * 地図情報レベル2500か
	 */
	public boolean isMapLevel002500() {
		return jCheckBoxMapLevel002500.isSelected();
	}

	/**
	 * 画像の1ドットのサイズ: 1m x 1mか
	 */
	public boolean isDotSize001000() {
		return jRadioButtonDotSize001000.isSelected();
	}

	/**
	 * 画像の1ドットのサイズ: 50cm x 50cmか
	 */
	public boolean isDotSize000500() {
		return jRadioButtonDotSize000500.isSelected();
	}

	/**
	 * 入力 TXTを返します
	 */
	public String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * DXFファイル（出力フォルダ）を返します
	 */
	public String getSaveDxd() {
		return jTextFieldSaveDxd.getText();
	}

	/**
	 * 出力シェープポリゴンを返します
	 */
	public String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * 出力シェープポリラインを返します
	 */
	public String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * 出力PNGを返します
	 */
	public String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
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
