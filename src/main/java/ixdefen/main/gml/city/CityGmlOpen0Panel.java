package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * 開く CityGML(.gml) のファイル選択に付けるパネル。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す(選んだファイルも)。
 */
class CityGmlOpen0Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private AppMediator appMediator;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JCheckBox jCheckBoxShowAsJpgisFromDm = new JCheckBox("DMから作ったCityGMLとして地物を表示する");
	private final JCheckBox jCheckBoxShowLod0 = new JCheckBox("建物 lod0(FootPrint, RoofEdge)");
	private final JCheckBox jCheckBoxShowLod1 = new JCheckBox("建物 lod1(Solid, MultiSurface)");
	private final JCheckBox jCheckBoxShowLod2 = new JCheckBox("建物 lod2(Solid)");
	private final ButtonGroup buttonGroupLod2 = new ButtonGroup();
	private final JPanel jPanelLod2 = new JPanel();
	private final JRadioButton jRadioButtonLod2Whole = new JRadioButton("全体");
	private final JRadioButton jRadioButtonLod2GroundSurface = new JRadioButton("地表面(GroundSurface)");
	private final JRadioButton jRadioButtonLod2RoofSurface = new JRadioButton("屋根面(RoofSurface)");
	private final JCheckBox jCheckBoxShowRoad = new JCheckBox("道路(Road)");
	private final JCheckBox jCheckBoxShowLandUse = new JCheckBox("土地利用(LandUse)");
	private final JCheckBox jCheckBoxShowReleifFeature = new JCheckBox("地形(ReliefFeature)をTINにする");
	private final JCheckBox jCheckBoxShowTinInsidePolygon = new JCheckBox("建物の鉛直面もTINに加える");
	private final JCheckBox jCheckBoxShowTinTextureMap = new JCheckBox("建物の面にテクスチャを貼る");
	private final JPanel jPanelCenter = new JPanel();

	CityGmlOpen0Panel(String title, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jCheckBoxShowAsJpgisFromDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowAsJpgisFromDm);
		jCheckBoxShowLod0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowLod0);
		jCheckBoxShowLod0.setSelected(true);
		jCheckBoxShowLod1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowLod1);
		jCheckBoxShowLod1.setSelected(true);
		jCheckBoxShowLod2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowLod2);
		jPanelLod2.setBorder(new TitledBorder(null, "lod2 の面", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLod2);
		jPanelLod2.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupLod2.add(jRadioButtonLod2Whole);
		jPanelLod2.add(jRadioButtonLod2Whole);
		jRadioButtonLod2Whole.setSelected(true);
		buttonGroupLod2.add(jRadioButtonLod2GroundSurface);
		jPanelLod2.add(jRadioButtonLod2GroundSurface);
		buttonGroupLod2.add(jRadioButtonLod2RoofSurface);
		jPanelLod2.add(jRadioButtonLod2RoofSurface);
		jCheckBoxShowRoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowRoad);
		jCheckBoxShowRoad.setSelected(true);
		jCheckBoxShowLandUse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowLandUse);
		jCheckBoxShowLandUse.setSelected(true);
		jCheckBoxShowReleifFeature.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowReleifFeature);
		jCheckBoxShowReleifFeature.setSelected(true);
		jCheckBoxShowTinInsidePolygon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowTinInsidePolygon);
		jCheckBoxShowTinTextureMap.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowTinTextureMap);
		JPanel jPanelSouth = new JPanel();
		add(jPanelSouth, BorderLayout.SOUTH);
		JButton jButtonprocessInitSave = new JButton("設定を保存");
		jButtonprocessInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jPanelSouth.add(jButtonprocessInitSave);
		JButton jButtonprocessInitOpen = new JButton("設定を開く");
		jButtonprocessInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonprocessInitOpen);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CityGmlOpen0Panel");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する。file が null なら標準の設定ファイル */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxShowAsJpgisFromDm, "jCheckBoxShowAsJpgisFromDm", isRead);
		dialogInit.updateIni(jCheckBoxShowLod0, "jCheckBoxShowLod0", isRead);
		dialogInit.updateIni(jCheckBoxShowLod1, "jCheckBoxShowLod1", isRead);
		dialogInit.updateIni(jCheckBoxShowLod2, "jCheckBoxShowLod2", isRead);
		dialogInit.updateIni(jRadioButtonLod2Whole, "jRadioButtonLod2Whole", isRead);
		dialogInit.updateIni(jRadioButtonLod2GroundSurface, "jRadioButtonLod2GroundSurface", isRead);
		dialogInit.updateIni(jRadioButtonLod2RoofSurface, "jRadioButtonLod2RoofSurface", isRead);
		dialogInit.updateIni(jCheckBoxShowRoad, "jCheckBoxShowRoad", isRead);
		dialogInit.updateIni(jCheckBoxShowLandUse, "jCheckBoxShowLandUse", isRead);
		dialogInit.updateIni(jCheckBoxShowReleifFeature, "jCheckBoxShowReleifFeature", isRead);
		dialogInit.updateIni(jCheckBoxShowTinInsidePolygon, "jCheckBoxShowTinInsidePolygon", isRead);
		dialogInit.updateIni(jCheckBoxShowTinTextureMap, "jCheckBoxShowTinTextureMap", isRead);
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

	/** 部品の有効無効 */
	void updateEnabled() {
		jRadioButtonLod2Whole.setEnabled(jCheckBoxShowLod2.isSelected());
		jRadioButtonLod2GroundSurface.setEnabled(jCheckBoxShowLod2.isSelected());
		jRadioButtonLod2RoofSurface.setEnabled(jCheckBoxShowLod2.isSelected());
	}

	/** 初期化 */
	void initialize() {
		updateEnabled();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** DMから作ったCityGMLとして地物を表示する */
	boolean isShowAsJpgisFromDm() {
		return jCheckBoxShowAsJpgisFromDm.isSelected();
	}

	/** 建物 lod0(FootPrint, RoofEdge) */
	boolean isShowLod0() {
		return jCheckBoxShowLod0.isSelected();
	}

	/** 建物 lod1(Solid, MultiSurface) */
	boolean isShowLod1() {
		return jCheckBoxShowLod1.isSelected();
	}

	/** 建物 lod2(Solid) */
	boolean isShowLod2() {
		return jCheckBoxShowLod2.isSelected();
	}

	/** 全体 */
	boolean isLod2Whole() {
		return jRadioButtonLod2Whole.isSelected();
	}

	/** 地表面(GroundSurface) */
	boolean isLod2GroundSurface() {
		return jRadioButtonLod2GroundSurface.isSelected();
	}

	/** 屋根面(RoofSurface) */
	boolean isLod2RoofSurface() {
		return jRadioButtonLod2RoofSurface.isSelected();
	}

	/** 道路(Road) */
	boolean isShowRoad() {
		return jCheckBoxShowRoad.isSelected();
	}

	/** 土地利用(LandUse) */
	boolean isShowLandUse() {
		return jCheckBoxShowLandUse.isSelected();
	}

	/** 地形(ReliefFeature)をTINにする */
	boolean isShowReleifFeature() {
		return jCheckBoxShowReleifFeature.isSelected();
	}

	/** 建物の鉛直面もTINに加える */
	boolean isShowTinInsidePolygon() {
		return jCheckBoxShowTinInsidePolygon.isSelected();
	}

	/** 建物の面にテクスチャを貼る */
	boolean isShowTinTextureMap() {
		return jCheckBoxShowTinTextureMap.isSelected();
	}

	private void processInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
