package jp.co.welratro.application.citygml;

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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * 開く TIN(.gml) CityGML のファイル選択に付けるパネル。
 * 緯度経度を変換する平面直角座標系と、面の外周・内周をチェック一覧に出すかを指定する。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す(選んだファイルも)。
 */
class CityGmlReadAsTinTxt0Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final String menuName;
	private final JFileChooser jFileChooser;
	private final AppMediator appMediator;
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JCheckBox jCheckBoxListupExterior = new JCheckBox("面の外周をチェック一覧に出す");
	private final JCheckBox jCheckBoxListupInterior = new JCheckBox("面の内周をチェック一覧に出す");

	/**
	 * @param menuName メニュー名
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param appMediator AppMediator
	 */
	CityGmlReadAsTinTxt0Panel(String menuName, JFileChooser jFileChooser, AppMediator appMediator) {
		this.menuName = menuName;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		JPanel jPanelCoordSystemNumber = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "緯度経度を変換する平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jCheckBoxListupExterior);
		jPanelCenter.add(jCheckBoxListupInterior);
		add(jPanelCenter, BorderLayout.CENTER);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileSave(CityGmlReadAsTinTxt0Panel.this.menuName, CityGmlReadAsTinTxt0Panel.this);
				if (file != null) {
					updateIni(false, file);
				}
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileOpen(CityGmlReadAsTinTxt0Panel.this.menuName, CityGmlReadAsTinTxt0Panel.this);
				if (file != null) {
					updateIni(true, file);
				}
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CityGmlReadAsTinTxt0Panel");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		add(jPanelSouth, BorderLayout.SOUTH);
		updateIni(true, null);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する。file が null なら標準の設定ファイル */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, "CityGmlReadAsTinTxt0Action");
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxListupExterior, "jCheckBoxListupExterior", isRead);
		dialogInit.updateIni(jCheckBoxListupInterior, "jCheckBoxListupInterior", isRead);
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

	/** 部品の有効無効 (全て常に使える) */
	void updateEnabled() {
		jComboBoxCoordSystemNumber.setEnabled(true);
	}

	/** 初期化 */
	void initialize() {
		updateEnabled();
	}

	/** 入力のチェック。座標系番号が選ばれていなければ警告する */
	boolean checkValid(String title, AppMediator appMediator) {
		if (jComboBoxCoordSystemNumber.getSelectedIndex() < 0) {
			appMediator.showWarningDialog(title, "平面直角座標系番号を選んでください");
			return false;
		}
		return true;
	}

	/** 緯度経度を変換する平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** 面の外周をチェック一覧に出すか */
	boolean isListupExterior() {
		return jCheckBoxListupExterior.isSelected();
	}

	/** 面の内周をチェック一覧に出すか */
	boolean isListupInterior() {
		return jCheckBoxListupInterior.isSelected();
	}
}
