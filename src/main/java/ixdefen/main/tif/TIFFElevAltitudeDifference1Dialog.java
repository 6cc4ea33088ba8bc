/*
 * Builds and runs a modal Swing dialog that collects settings for an elevation-difference job
 * between DTM and DSM TIFF inputs. The inputs are each given as a file or a folder, along with an
 * optional range file, a plane rectangular coordinate system number, a save mode with map level, a
 * world-file flag, a difference threshold and up to three optional outputs. The constructor lays
 * out the widgets, fills the coordinate combo and restores stored settings through updateIni,
 * which also refreshes enable states with updateEnabled. OK validates the two input fields, writes
 * the settings back, sets isOK and disposes the dialog; callers then read the getters, which
 * return null for outputs whose checkbox is off.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 標高差処理
 */
class TIFFElevAltitudeDifference1Dialog	extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Shown in the title and passed to DialogInit, to the settings-file choosers and to the
	 * validation messages.
	 */
	private String menuName;
	/**
	 * Passed with menuName to each DialogInit created in updateIni.
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame that parents the file choosers, and the land report used when
	 * settings are read from or saved to an explicitly chosen file.
	 */
	private AppMediator appMediator;
	
	//------------------------------------------------------------
	// OKボタンが押されたらtrue、キャンセルボタン、閉じるボタン
	// が押されるとfalse
	//------------------------------------------------------------
	private boolean isOK;

	/**
	 * Filled by SwingUtil in the constructor; getCoordSystemNumber turns its zero-based index into
	 * a system number.
	 */
	private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private JTextField jTextFieldOpenTifDtm = new JTextField();
	private JTextField jTextFieldSaveTifDif = new JTextField();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelOpenTifDtm = new JPanel();
	private JButton jButtonOpenTifDtm = new JButton();
	private BorderLayout bl_jPanelOpenTifDtm = new BorderLayout();
	private BorderLayout bl_jPanelSaveTifDif = new BorderLayout();
	private JButton jButtonSaveTifDif = new JButton();
	private JPanel jPanelSaveTifDif = new JPanel();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private JTextField jTextFieldOpenTifDsm = new JTextField();
	private JButton jButtonOpenTifDsm = new JButton();
	private BorderLayout bl_jPanelOpenTifDsm = new BorderLayout();
	private JPanel jPanelOpenTifDsm = new JPanel();
	private JButton jButtonHelp = new JButton("ヘルプ");
	private JLabel jLabelSpace1 = new JLabel("");
	private JPanel jPanelCoordSystemNumber = new JPanel();
	private JPanel jPanelMapLevel = new JPanel();
	/**
	 * Members of buttonGroupMapLevel; getMapLevel maps whichever is selected to the scale number
	 * shown at the start of its label.
	 */
	private JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800mX600m)");
	private JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000mX1500m)");
	private JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000(4000mX3000m)");
	private ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private JLabel jLabelSpace2 = new JLabel("");
	private JPanel jPanelOpenFile = new JPanel();
	private JTextField jTextFieldOpenFile = new JTextField();
	/**
	 * When checked, updateEnabled enables the range-file text field and its chooser button.
	 */
	private JCheckBox jCheckBoxOpenFile = new JCheckBox("");
	private JButton jButtonOpenFile = new JButton();
	private JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000(8000mX6000m)");
	private JPanel jPanelFileOrFolderDtm = new JPanel();
	private JRadioButton jRadioButtonFileOrFolderFileDtm = new JRadioButton("ファイルを指定");
	private JRadioButton jRadioButtonFileOrFolderFolderDtm = new JRadioButton("フォルダを指定");
	private ButtonGroup buttonGroupFileOrFolderDtm = new ButtonGroup();
	private JPanel jPanelFileOrFolderDsm = new JPanel();
	private JRadioButton jRadioButtonFileOrFolderFileDsm = new JRadioButton("ファイルを指定");
	private JRadioButton jRadioButtonFileOrFolderFolderDsm = new JRadioButton("フォルダを指定");
	private ButtonGroup buttonGroupFileOrFolderDsm = new ButtonGroup();
	private JLabel jLabelSpace0 = new JLabel("");
	private JPanel jPanelFileOrFolderFileSave = new JPanel();
	private JRadioButton jRadioButtonFileOrFolderFileSave = new JRadioButton("ファイルを指定");
	private JRadioButton jRadioButtonFileOrFolderFolderSave = new JRadioButton("フォルダを指定");
	private ButtonGroup buttonGroupFileOrFolderSave = new ButtonGroup();
	/**
	 * Its label is set in jbInit. getMapLevel returns 2500 for it just as for the plain 2500
	 * button, so isMapLevel2500Four is the only way to tell the two apart.
	 */
	private JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();

	private JPanel jPanelSaveWorldFile = new JPanel();
	private JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイル(.tfw)も保存する");

	private JLabel jLabelSpace3 = new JLabel("");
	
	private JPanel jPanelSaveShpUpper = new JPanel();
	private JTextField jTextFieldSaveShpUpper = new JTextField();
	private JButton jButtonSaveShpUpper = new JButton();
	
	private JPanel jPanelSaveShpLower = new JPanel();
	private JTextField jTextFieldSaveShpLower = new JTextField();
	private JButton jButtonSaveShpLower = new JButton();
	
	private JPanel jPanelDifferenceThreshold = new JPanel();
	/**
	 * Starts at "5.0"; getDifferenceThreshold also falls back to 5.0 when it is empty.
	 */
	private JTextField jTextFieldDifferenceThreshold = new JTextField();
	
	/**
	 * Gates the difference TIF output: getSaveTifDif returns null while it is unchecked, and
	 * updateEnabled disables the path field and button.
	 */
	private JCheckBox jCheckBosSaveTifDif = new JCheckBox("");
	
	/**
	 * Unchecked by default, so the upper shapefile output is off until the user or stored settings
	 * turn it on.
	 */
	private JCheckBox jCheckBoxSaveShpUpper = new JCheckBox("");
	private JCheckBox jCheckBoxSaveShpLower = new JCheckBox("");
	
	private JLabel jLabelSpace4 = new JLabel("");


	/**
	 * fileIni chooses where stored settings are read from; null means the DialogInit default.
	 */
	TIFFElevAltitudeDifference1Dialog(String menuName, String classNameAction,
			File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応"); // ダイアログのタイトル
		this.menuName			= menuName;
		this.classNameAction	= classNameAction;
		this.appMediator		= appMediator;
        // A failure inside jbInit is only printed; construction continues, so the dialog may show
        // with whatever layout was completed.
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
		// Runs before updateIni, so the combo already holds its items when the stored selection is
		// read into it.
		SwingUtil.initializeComboBoxCoordSystemNumber( jComboBoxCoordSystemNumber );
		// Reads stored settings into the widgets and ends with updateEnabled, so enable states
		// match the restored values.
		updateIni(true, fileIni);
    }
    /**
     * Each jPanelCenter.add fills the next row of an 18-row, one-column GridLayout, so call order
     * fixes the visual order. Exactly 18 components are added; a 19th would make GridLayout
     * compute (19+17)/18 = 2 columns.
     */
    private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
		   new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      // Validation, settings save and closing all happen in processOk; a failed check
		      // leaves the dialog open.
		      processOk();
			}
		    }
		  );
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processCancel();
				}
			}
		);
		// Modal, so the caller's show call blocks until processOk or processCancel disposes the
		// dialog, and isOK is set by then.
		setModal(true);
		jTextFieldOpenTifDtm.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTifDtm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"DTMのTIFファイル(入力）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenTifDtm.setLayout(bl_jPanelOpenTifDtm);
		jButtonOpenTifDtm.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The DTM radio decides whether a file or a folder is chosen; the result goes
					// into the DTM field, with index 0 here against 1 for the DSM chooser.
					DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFileDtm.isSelected(), jTextFieldOpenTifDtm, 0, appMediator.getLandFrame());
				}
			}
		);
		jButtonOpenTifDtm.setText("選択...");
		jTextFieldSaveTifDif.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTifDif.setText("選択...");
		jButtonSaveTifDif.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// File-or-folder mode for the TIF output follows the shared save radio, the
					// same one the shapefile choosers use.
					DialogSave.selectSaveTif(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveTifDif, appMediator.getLandFrame());
				}
			}
		);
		jPanelSaveTifDif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高差のTIFファイル（出力）", TitledBorder.LEADING,
				TitledBorder.TOP, null, Color.black));
		jPanelSaveTifDif.setLayout(bl_jPanelSaveTifDif);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitSave();
				}
			}
		);
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitOpen();
				}
			}
		);
		jTextFieldOpenTifDsm.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenTifDsm.setText("選択...");
		jButtonOpenTifDsm.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same as the DTM chooser but with index 1 and the DSM radio and field.
					DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFileDsm.isSelected(), jTextFieldOpenTifDsm, 1, appMediator.getLandFrame());
				}
			}
		);
		jPanelOpenTifDsm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"DSMのTIFファイル（入力フ）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenTifDsm.setLayout(bl_jPanelOpenTifDsm);
		jPanelSaveTifDif.add(jTextFieldSaveTifDif, BorderLayout.CENTER);
		jPanelSaveTifDif.add(jButtonSaveTifDif, BorderLayout.EAST);
		jPanelOpenTifDsm.add(jTextFieldOpenTifDsm, BorderLayout.CENTER);
		jPanelOpenTifDsm.add(jButtonOpenTifDsm, BorderLayout.EAST);
		// Rows are added in order: DTM mode, DTM path, spacer, DSM mode, DSM path, spacer, range
		// file, spacer, coordinate system, save mode, map level, spacer, world file, TIF output,
		// spacer, threshold, upper shapefile, lower shapefile.
		jPanelCenter.setLayout(new GridLayout(18, 1, 0, 0));
		jPanelFileOrFolderDtm.setBorder(
				new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
						"DTMのファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderDtm);
		jPanelFileOrFolderDtm.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderDtm.add(jRadioButtonFileOrFolderFileDtm);
		jPanelFileOrFolderDtm.add(jRadioButtonFileOrFolderFileDtm);
		buttonGroupFileOrFolderDtm.add(jRadioButtonFileOrFolderFolderDtm);
		// Folder mode is the default for DTM input; stored settings may override it in updateIni.
		jRadioButtonFileOrFolderFolderDtm.setSelected(true);
		jPanelFileOrFolderDtm.add(jRadioButtonFileOrFolderFolderDtm);
		jPanelOpenTifDtm.add(jTextFieldOpenTifDtm, BorderLayout.CENTER);
		jPanelOpenTifDtm.add(jButtonOpenTifDtm, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTifDtm);
		jPanelCenter.add(jLabelSpace0);
		jPanelFileOrFolderDsm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"DSMのファイル指定あるいはフォルダ指定",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderDsm);
		jPanelFileOrFolderDsm.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderDsm.add(jRadioButtonFileOrFolderFileDsm);
		jPanelFileOrFolderDsm.add(jRadioButtonFileOrFolderFileDsm);
		buttonGroupFileOrFolderDsm.add(jRadioButtonFileOrFolderFolderDsm);
		// Folder mode is also the default for DSM input.
		jRadioButtonFileOrFolderFolderDsm.setSelected(true);
		jPanelFileOrFolderDsm.add(jRadioButtonFileOrFolderFolderDsm);
		jPanelCenter.add(jPanelOpenTifDsm);
		jPanelCenter.add(jLabelSpace1);
		jPanelOpenFile.setBorder(
				new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"範囲指定DXF、シェープファイル、kml・kmz",TitledBorder.LEADING, TitledBorder.TOP,
						null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		// Toggling the range checkbox refreshes enable states immediately.
		jCheckBoxOpenFile.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			}
		);
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jButtonOpenFile.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The path is written only when a file was chosen, so cancelling the chooser
					// keeps the earlier text.
					File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
					if ( file != null ) {
						jTextFieldOpenFile.setText(file.getAbsolutePath());
					}
				}
			}
		);
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace2);
		jPanelCoordSystemNumber.setBorder(
				new TitledBorder(
						null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP,
						null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelFileOrFolderFileSave.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"保存のファイル指定あるいはフォルダ（図郭別）指定",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderFileSave);
		jPanelFileOrFolderFileSave.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderSave.add(jRadioButtonFileOrFolderFileSave);
		// Both save radios call updateEnabled, because the map level buttons are enabled only in
		// folder save mode.
		jRadioButtonFileOrFolderFileSave.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			}
		);
		jPanelFileOrFolderFileSave.add(jRadioButtonFileOrFolderFileSave);
		buttonGroupFileOrFolderSave.add(jRadioButtonFileOrFolderFolderSave);
		jRadioButtonFileOrFolderFolderSave.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
			);
		// Folder save is the default, so map levels start enabled once updateEnabled runs.
		jRadioButtonFileOrFolderFolderSave.setSelected(true);
		jPanelFileOrFolderFileSave.add(jRadioButtonFileOrFolderFolderSave);

		jPanelMapLevel.setBorder(
				new TitledBorder(
						null,"地図情報レベル",TitledBorder.LEADING, TitledBorder.TOP,null,null));
		jPanelCenter.add(jPanelMapLevel);
		// Zero rows and five columns place the five map-level buttons on one line.
		jPanelMapLevel.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jRadioButtonMapLevel02500Four.setText("2500の4分割(1000mX750m)");
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the default map level, matching the fallback in getMapLevel.
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);

		jPanelCenter.add(jLabelSpace3);

		jPanelSaveWorldFile.setBorder(
				new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"ワールドファイル保存（デフォルトはOFF）",TitledBorder.LEADING,TitledBorder.TOP,null,
					new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveWorldFile);
		jPanelSaveWorldFile.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSaveWorldFile.add(jCheckBoxSaveWorldFile);

		jPanelCenter.add(jPanelSaveTifDif);
		jCheckBosSaveTifDif.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			}
		);
		jPanelSaveTifDif.add(jCheckBosSaveTifDif, BorderLayout.WEST);

		// South panel order is OK, Cancel, save settings, open settings, with Help appended later.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// ヘルプボタン
		jButtonHelp.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Help is looked up by this class name as a string, so renaming the class does
					// not change the help key.
					DialogHelp.processHelp("TIFFElevAltitudeDifference1Dialog");
				}
			}
		);
		jPanelSouth.add(jButtonHelp);
		
		jPanelCenter.add(jLabelSpace4);

		jPanelDifferenceThreshold.setBorder(
				new TitledBorder(
					null,
					"標高差の閾値（メートル）",TitledBorder.LEADING,TitledBorder.TOP,
					null,null));
		jPanelCenter.add(jPanelDifferenceThreshold);
		jPanelDifferenceThreshold.setLayout(new GridLayout(0, 5, 0, 0));
		// Same value that getDifferenceThreshold returns when the field is emptied.
		jTextFieldDifferenceThreshold.setText("5.0");
		jTextFieldDifferenceThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDifferenceThreshold.add(jTextFieldDifferenceThreshold);

		jPanelSaveShpUpper.setLayout(new BorderLayout());
		jPanelSaveShpUpper.setBorder(
				new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
						"ポリゴンのシェープファイル（出力）　標高差の閾値以上",
						TitledBorder.LEADING, TitledBorder.TOP,
						null,new Color(0, 0, 0)));
		jTextFieldSaveShpUpper.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpUpper.add(jTextFieldSaveShpUpper, BorderLayout.CENTER);
		jButtonSaveShpUpper.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both shapefile choosers pass index 0 and take file-or-folder mode from the
					// save radio.
					DialogSave.selectSaveShp(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveShpUpper, 0, appMediator.getLandFrame());
				}
			}
		);
		jButtonSaveShpUpper.setText("選択...");
		jPanelSaveShpUpper.add(jButtonSaveShpUpper, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveShpUpper);
		
		jCheckBoxSaveShpUpper.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
			);
		// Checkbox in WEST, path in CENTER, button in EAST: the same pattern as the TIF output
		// row.
		jPanelSaveShpUpper.add(jCheckBoxSaveShpUpper, BorderLayout.WEST);

		jPanelSaveShpLower.setBorder(
				new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
						"ポリゴンのシェープファイル（出力）　標高差の閾値未満",
						TitledBorder.LEADING, TitledBorder.TOP,
						null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpLower);
		jPanelSaveShpLower.setLayout(new BorderLayout());
		jTextFieldSaveShpLower.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpLower.add(jTextFieldSaveShpLower, BorderLayout.CENTER);
		jButtonSaveShpLower.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogSave.selectSaveShp(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveShpLower, 0, appMediator.getLandFrame());
				}
			}
		);
		jButtonSaveShpLower.setText("選択...");
		jPanelSaveShpLower.add(jButtonSaveShpLower, BorderLayout.EAST);

		jCheckBoxSaveShpLower.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
			);
		// Only the lower shapefile output starts checked; the TIF and upper shapefile outputs
		// start off.
		jCheckBoxSaveShpLower.setSelected(true);
		jPanelSaveShpLower.add(jCheckBoxSaveShpLower, BorderLayout.WEST);
		
	}
	
	//------------------------------------------------------------
	// プロパティファイルの読み込み、保存
	//------------------------------------------------------------
	void updateIni(boolean bRead, File fileIni) {
		// A fresh DialogInit per call. When reading, stored values are loaded first and then
		// pushed into the widgets; when writing, widget values are pulled in first and then saved.
		DialogInit dialogInit = new DialogInit( menuName, classNameAction );
		if (bRead) {
			// A null fileIni uses the DialogInit default location; otherwise the given path is
			// used and the land report is passed along.
			if ( fileIni==null ) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// One key list serves both directions, each key equal to its field name, so a widget
		// listed here is both saved and restored.
		dialogInit.updateIni( jRadioButtonFileOrFolderFileDtm		, "jRadioButtonFileOrFolderFileDtm",	bRead);
		dialogInit.updateIni( jRadioButtonFileOrFolderFolderDtm		, "jRadioButtonFileOrFolderFolderDtm",	bRead);
		dialogInit.updateIni( jTextFieldOpenTifDtm					, "jTextFieldOpenTifDtm",					bRead);
		dialogInit.updateIni( jRadioButtonFileOrFolderFileDsm		, "jRadioButtonFileOrFolderFileDsm",	bRead);
		dialogInit.updateIni( jRadioButtonFileOrFolderFolderDsm		, "jRadioButtonFileOrFolderFolderDsm",	bRead);
		dialogInit.updateIni( jTextFieldOpenTifDsm					, "jTextFieldOpenTifDsm",				bRead);
		dialogInit.updateIni( jCheckBoxOpenFile						, "jCheckBoxOpenFile",					bRead);
		dialogInit.updateIni( jTextFieldOpenFile					, "jTextFieldOpenFile",					bRead);
		// The combo overload takes one extra argument, passed as null here.
		dialogInit.updateIni( jComboBoxCoordSystemNumber			, "jComboBoxCoordSystemNumber",	null,	bRead);
		dialogInit.updateIni( jRadioButtonFileOrFolderFileSave		, "jRadioButtonFileOrFolderFileSave",	bRead);
		dialogInit.updateIni( jRadioButtonFileOrFolderFolderSave	, "jRadioButtonFileOrFolderFolderSave",	bRead);
		dialogInit.updateIni( jRadioButtonMapLevel01000				, "jRadioButtonMapLevel01000",			bRead);
		dialogInit.updateIni( jRadioButtonMapLevel02500Four			, "jRadioButtonMapLevel02500Four",		bRead);
		dialogInit.updateIni( jRadioButtonMapLevel02500				, "jRadioButtonMapLevel02500",			bRead);
		dialogInit.updateIni( jRadioButtonMapLevel05000				, "jRadioButtonMapLevel05000",			bRead);
		dialogInit.updateIni( jRadioButtonMapLevel10000				, "jRadioButtonMapLevel10000",			bRead);
		dialogInit.updateIni( jCheckBoxSaveWorldFile				, "jCheckBoxSaveWorldFile",				bRead);
		dialogInit.updateIni( jCheckBosSaveTifDif					, "jCheckBosSaveTifDif",				bRead);
		dialogInit.updateIni( jTextFieldSaveTifDif					, "jTextFieldSaveTifDif",				bRead);
		dialogInit.updateIni( jTextFieldDifferenceThreshold			, "jTextFieldDifferenceThreshold",		bRead);
		dialogInit.updateIni( jCheckBoxSaveShpUpper					, "jCheckBoxSaveShpUpper",				bRead);
		dialogInit.updateIni( jTextFieldSaveShpUpper				, "jTextFieldSaveShpUpper",				bRead);
		dialogInit.updateIni( jCheckBoxSaveShpLower					, "jCheckBoxSaveShpLower",				bRead);
		dialogInit.updateIni( jTextFieldSaveShpLower				, "jTextFieldSaveShpLower",				bRead);
		
		// Saving happens only after every widget above has been copied into dialogInit.
		if ( !bRead ) {
			if ( fileIni==null ) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// Restored values are set programmatically, and setSelected does not fire
			// ActionListeners, so enable states must be refreshed by hand after a read.
			updateEnabled();
		}
	}

	/**
	 * Recomputes enabled flags from four checkboxes and the folder-save radio. It is called by
	 * listeners, after reads in updateIni and from initialize, and never changes any selection.
	 */
	private void updateEnabled() {
		boolean bOpenFile = jCheckBoxOpenFile.isSelected();
		jTextFieldOpenFile.setEnabled(bOpenFile);
		jButtonOpenFile.setEnabled(bOpenFile);

		// Map level matters only for folder saving, so all five buttons are disabled in file mode
		// while keeping their selection.
		boolean bFolderSave = jRadioButtonFileOrFolderFolderSave.isSelected();
		jRadioButtonMapLevel01000.setEnabled(bFolderSave);
		jRadioButtonMapLevel02500Four.setEnabled(bFolderSave);
		jRadioButtonMapLevel02500.setEnabled(bFolderSave);
		jRadioButtonMapLevel05000.setEnabled(bFolderSave);
		jRadioButtonMapLevel10000.setEnabled(bFolderSave);

		// Each output checkbox enables its own path field and chooser button; the getters below
		// use the same flags to return null.
		boolean bSaveTifDif = jCheckBosSaveTifDif.isSelected();
		jTextFieldSaveTifDif.setEnabled(bSaveTifDif);
		jButtonSaveTifDif.setEnabled(bSaveTifDif);

		boolean bSaveShpUpper = jCheckBoxSaveShpUpper.isSelected();
		jTextFieldSaveShpUpper.setEnabled(bSaveShpUpper);
		jButtonSaveShpUpper.setEnabled(bSaveShpUpper);
		
		boolean bSaveShpLower = jCheckBoxSaveShpLower.isSelected();
		jTextFieldSaveShpLower.setEnabled(bSaveShpLower);
		jButtonSaveShpLower.setEnabled(bSaveShpLower);
	}
	
	//------------------------------------------------------------
	// ダイアログの初期化
	//------------------------------------------------------------
	void initialize() {
		// Resets isOK so an earlier OK does not carry over if the dialog object is shown again.
		updateEnabled();
		isOK = false;
	}
	//------------------------------------------------------------
	// OKボタンが押されたらtrue、キャンセルボタン、閉じるボタン
	// が押されるとfalse
	//------------------------------------------------------------
	boolean isOK() {
		return isOK;
	}
	boolean isFileOrFolderFileDtm() {
		return jRadioButtonFileOrFolderFileDtm.isSelected();
	}
	boolean isFileOrFolderFolderDtm() {
		return jRadioButtonFileOrFolderFolderDtm.isSelected();
	}
	String getOpenTifDtm() {
		return jTextFieldOpenTifDtm.getText();
	}
	boolean isFileOrFolderFileDsm() {
		return jRadioButtonFileOrFolderFileDsm.isSelected();
	}
	boolean isFileOrFolderFolderDsm() {
		return jRadioButtonFileOrFolderFolderDsm.isSelected();
	}
	String getOpenTifDsm() {
		return jTextFieldOpenTifDsm.getText();
	}

	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	int getCoordSystemNumber() {
		// Index 0 gives system 1, and index 8 gives system 9; with no selection, -1 + 1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	boolean isFileOrFolderFileSave() {
		return jRadioButtonFileOrFolderFileSave.isSelected();
	}
	boolean isFileOrFolderFolderSave() {
		return jRadioButtonFileOrFolderFolderSave.isSelected();
	}
	
	/**
	 * Checks buttons in label order and returns the scale number; both 2500 buttons yield 2500.
	 */
	int getMapLevel() {
		if ( jRadioButtonMapLevel01000.isSelected() ) {
			return 1000;
		}
		else if ( jRadioButtonMapLevel02500Four.isSelected() ) {
			// 2500の4分割
			return 2500;
		}
		else if ( jRadioButtonMapLevel02500.isSelected() ) {
			return 2500;
		}
		else if ( jRadioButtonMapLevel05000.isSelected() ) {
			return 5000;
		}
		else if ( jRadioButtonMapLevel10000.isSelected() ) {
			return 10000;
		}
		// Reached only if no map-level button is selected; it logs and falls back to the 2500
		// default.
		ErrorLog.println("TIFFElevAltitudeDifference1Dialog::getMapLevel unknown");
		return 2500;
	}
	
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}
	
	boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}
	
	String getSaveTifDif() {
		// Returns the field text, possibly empty, only when the TIF output is checked, and
		// otherwise null.
		return jCheckBosSaveTifDif.isSelected() ? jTextFieldSaveTifDif.getText() : null;
	}
	
	double getDifferenceThreshold() {
		String str = jTextFieldDifferenceThreshold.getText();
		// Empty text gives 5.0, the same value the field starts with; other text goes to
		// StringUtil.parseDouble unchanged.
		if ( str==null || str.length()==0 ) {
			return 5.0;
		}
		return StringUtil.parseDouble(str);
	}

	String getSaveShpUpper() {
		// Both shapefile getters follow the same rule as getSaveTifDif: null when unchecked,
		// otherwise the raw text.
		return jCheckBoxSaveShpUpper.isSelected() ? jTextFieldSaveShpUpper.getText() : null;
	}
	String getSaveShpLower() {
		return jCheckBoxSaveShpLower.isSelected() ? jTextFieldSaveShpLower.getText() : null;
	}

	//------------------------------------------------------------
	// 入力値の矛盾が無いかチェックする処理
	// すべての入力値が正常ならtrue、入力値のチェックがNGならfalse
	//------------------------------------------------------------
	private boolean processCheckValid() {
		// Only the DTM and DSM input fields are checked, DTM first; the first failure returns
		// false, so the DSM field is not checked in that call. Output paths, the range file and
		// the threshold are not checked here.
		if (
			!SwingUtil.checkString(menuName, "DTMのTIFファイルのフォルダ",
			jTextFieldOpenTifDtm)) {
			return false;
		}
		if (
			!SwingUtil.checkString(menuName, "DSMのTIFファイルのフォルダ",
			jTextFieldOpenTifDsm)) {
			return false;
		}
		return true;
	}

	//------------------------------------------------------------
	// 親フレームの中央にダイアログを表示させる（画面内に収める）
	//------------------------------------------------------------
	void setLocationToCenter( JFrame parentFrame ) {
		// Example: a parent 1000x800 at (100,50) with a dialog of 400x300 gives (100+300, 50+250)
		// = (400,300). On a 1920-wide screen, a parent at x=1700 gives 2000, which is clamped to
		// 1920-400 = 1520.
		Dimension dimensionDlg  = getSize();
		Dimension dimensionBase = parentFrame.getSize();
		Dimension dimensionWindow = getToolkit().getScreenSize();
	  	Point point = parentFrame.getLocation();

		point.translate(
			(dimensionBase.width - dimensionDlg.width) / 2,
			(dimensionBase.height - dimensionDlg.height) / 2);
		// Clamped on the right first and then at 0, so a dialog wider than the screen ends at x=0.
		point.x = Math.max(0, Math.min(point.x, dimensionWindow.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, dimensionWindow.height - this.getSize().height));
		setLocation(point.x, point.y);
	}
	//------------------------------------------------------------
	// ＯＫボタンの処理
	//------------------------------------------------------------
	private void processOk() {
		// A failed check returns with isOK unchanged and the dialog still open.
		if ( !processCheckValid() ) {
			return;
		}
		// Settings go to the DialogInit default location before closing, so the next dialog built
		// without a file restores them.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait, and the caller then reads isOK and the getters.
		dispose();
	}
	//------------------------------------------------------------
	// キャンセルボタンの処理
	//------------------------------------------------------------
	private void processCancel() {
		// Cancel stores no settings, so edits made in this session are not written.
		isOK = false;
		dispose();
	}
	//------------------------------------------------------------
	// 設定を保存するボタンの処理
	//------------------------------------------------------------
	private void processInitSave() {
		// A null result, as when no file is chosen, skips saving.
		File fileIni = DialogInit.getFileSave(menuName, this);
		if ( fileIni != null ) {
			updateIni(false, fileIni);
		}
	}
	//------------------------------------------------------------
	// 設定を開くボタンの処理
	//------------------------------------------------------------
	private void processInitOpen() {
		File fileIni = DialogInit.getFileOpen(menuName, this);
		if ( fileIni != null ) {
			// Reading from the chosen file also runs updateEnabled through updateIni, so enable
			// states follow the loaded values.
			updateIni(true, fileIni);
		}
	}
}
