/*
 * Builds the options panel for opening LAS point files and turns its widget states into the plain
 * values other code reads: coordinate transform, sampling divisor, optional square region, point
 * colouring mode, point size and bounding-box display. The constructor lays out the widgets in
 * jbInit, fills the combo boxes, then calls updateIni in read mode, so saved settings land on
 * populated widgets. updateIni is also the save path, and the same widget-to-key list serves both
 * directions. Enabling is recomputed by updateEnabled after loading, after each relevant click and
 * through initialize. It depends on whether the mediator has reference point 0 and on which colour
 * radio button is selected.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class LASOpenPart0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Settings-file title, passed to DialogInit and to its open/save file dialogs.
	 */
	private String title;
	/**
	 * Second DialogInit constructor argument. It is passed through unchanged every time updateIni
	 * runs.
	 */
	private String classNameAction;
	/**
	 * Handed to DialogInit.updateIniForOpen on every load and save, so its state travels with the
	 * other settings.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Gives access to reference point 0 for the region option, the land report used when reading
	 * or saving a named settings file, and the frame that owns the colour chooser.
	 */
	private AppMediator appMediator;

	/**
	 * The field initializers below run before this body, so every widget exists when jbInit uses
	 * it. Layout errors are printed and construction continues. The coordinate-system combo is
	 * filled before updateIni so a stored selection has items to restore into. A null fileInit
	 * makes updateIni read through DialogInit.readFile() with no path.
	 */
	LASOpenPart0Panel(String title, String classNameAction, File fileInit, JFileChooser jFileChooser, AppMediator appMediator) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		initComboBox();
		updateIni(true, fileInit);
	}

	/**
	 * Holds the items "1" to "9" added in initComboBox. getPointSize turns the selected index into
	 * the dot size.
	 */
	private final JComboBox jComboBoxPointSize = new JComboBox();
	/**
	 * Holds nine tint-count entries. getNnumberOfAltitudeTints reads the index. It is enabled only
	 * while jRadioButtonPointColorHue1 is selected.
	 */
	private final JComboBox jComboBoxPointColorHue1 = new JComboBox();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * Not editable: its background colour is the chosen single point colour. It starts as cyan,
	 * processPointColor changes it, and updateIniBackgroundColor loads and saves it.
	 */
	private final JTextField jTextFieldPointColorSingle = new JTextField();
	private final JButton jButtonPointColorSingle = new JButton();
	private final JPanel jPanelPointSize = new JPanel();
	private final JPanel jPanelPointColorSingle = new JPanel();
	private final BorderLayout bl_jPanelPointColorSingle = new BorderLayout();
	private final JPanel jPanelDirectionLength = new JPanel();
	/**
	 * Side length in metres of the square around the reference point. It is checked in checkValid
	 * and parsed in getRectangleRegion only while enabled or selected.
	 */
	private final JTextField jTextFieldRectangleRegion = new JTextField();
	private final JCheckBox jCheckBoxRectangRegion = new JCheckBox();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final GridLayout gridLayoutSamplingPitch = new GridLayout();
	/**
	 * The seven sampling buttons share buttonGroupSamplingPitch. getSamplingPitch maps the
	 * selected one to a divisor, for example 1/20 → 20.
	 */
	private final JRadioButton jRadioButtonSampling001 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling002 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling005 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling010 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling020 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling050 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling100 = new JRadioButton();
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("１色");
	private final JPanel jPanelPointColorHue0 = new JPanel();
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くLASのZ値の範囲で色分けする）");
	/**
	 * Every colour-mode radio button is added to this one group, so at most one colour mode is
	 * selected at a time.
	 */
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	private final JPanel jPanelPointColorHue1 = new JPanel();
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
	private final JTextField jTextFieldHueMinZ = new JTextField();
	private final JTextField jTextFieldHueMaxZ = new JTextField();
	private final JPanel jPanelPointColorOriginal = new JPanel();
	private final JRadioButton jRadioButtonPointColorOriginal = new JRadioButton("LASに記録されている色(32768色近似)、またはグレー");
	private final JPanel jPanelTransformBlToXy = new JPanel();
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("変換する");
	private final JRadioButton jRadioButtonColorIntensity = new JRadioButton("LASに記録されているIntensity グレースケール 黒から白\r\n");
	private final  JPanel jPanelShowBoundigBox = new JPanel();
	private final JCheckBox jCheckBoxShowBoundingBox = new JCheckBox("点を囲む直方体の線をチェックリストで表示");
	private final JPanel jPanelPointColorOrder0 = new JPanel();
	private final JRadioButton jRadioButtonPointColorOrder0 = new JRadioButton("記録されている順に青からシアン、緑、黄、赤へ色分けする");
	private final JPanel jPanelPointColorClassification = new JPanel();
	private final JRadioButton jRadioButtonColorClassification = new JRadioButton("LASに記録されているClassification");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelPointColorReturnNumber = new JPanel();
	private final JRadioButton jRadioButtonColorReturnNumber = new JRadioButton("LASに記録されているReturnNumber");
	private final JRadioButton jRadioButtonColorIntensityHue1 = new JRadioButton("色相 青から赤1");
	private final JRadioButton jRadioButtonColorIntensityHue2 = new JRadioButton("色相 青から赤2");
	private final JPanel jPanelPointColorIntensity = new JPanel();
	/**
	 * Builds the fixed layout only; values are restored later by updateIni. Most buttons that
	 * affect enabling call updateEnabled from their listeners.
	 */
	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		{
			JPanel jPanelMain = new JPanel();
			add(jPanelMain);
			jPanelMain.setLayout(new BorderLayout(0, 0));
			{
				JPanel jPanelItems = new JPanel();
				jPanelMain.add(jPanelItems, BorderLayout.CENTER);
				// Fifteen rows with a computed column count. The blocks below add exactly fifteen
				// components, counting the two spacer labels, so they stack in one column. Adding
				// another row means raising this count, or the grid adds columns.
				jPanelItems.setLayout(new GridLayout(15, 0, 0, 0));
				{
					jPanelTransformBlToXy.setBorder(new TitledBorder(null, "緯度経度から平面直角座標に変換", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelTransformBlToXy);
					jPanelTransformBlToXy.setLayout(new BorderLayout(0, 0));
					// Added without a constraint, so the combo takes BorderLayout.CENTER and fills
					// the width beside the check box.
					jPanelTransformBlToXy.add(jComboBoxCoordSystemNumber);
					jPanelTransformBlToXy.add(jCheckBoxTransformBlToXy, BorderLayout.WEST);
				}
				{
					jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelSamplingPitch);
					jPanelSamplingPitch.setLayout(gridLayoutSamplingPitch);
					// Seven columns and rows set to 0 put all seven divisor buttons on a single
					// row.
					gridLayoutSamplingPitch.setColumns(7);
					gridLayoutSamplingPitch.setRows(0);
					buttonGroupSamplingPitch.add(jRadioButtonSampling001);
					buttonGroupSamplingPitch.add(jRadioButtonSampling002);
					buttonGroupSamplingPitch.add(jRadioButtonSampling005);
					buttonGroupSamplingPitch.add(jRadioButtonSampling010);
					buttonGroupSamplingPitch.add(jRadioButtonSampling020);
					buttonGroupSamplingPitch.add(jRadioButtonSampling050);
					buttonGroupSamplingPitch.add(jRadioButtonSampling100);
					// 1/1 (every point) is the default until updateIni loads stored choices.
					jRadioButtonSampling001.setSelected(true);
					jRadioButtonSampling001.setText("1/1");
					jRadioButtonSampling002.setText("1/2");
					jRadioButtonSampling005.setText("1/5");
					jRadioButtonSampling010.setText("1/10");
					jRadioButtonSampling020.setText("1/20");
					jRadioButtonSampling050.setText("1/50");
					jRadioButtonSampling100.setText("1/100");
					jPanelSamplingPitch.add(jRadioButtonSampling001, null);
					jPanelSamplingPitch.add(jRadioButtonSampling002, null);
					jPanelSamplingPitch.add(jRadioButtonSampling005, null);
					jPanelSamplingPitch.add(jRadioButtonSampling010, null);
					jPanelSamplingPitch.add(jRadioButtonSampling020, null);
					jPanelSamplingPitch.add(jRadioButtonSampling050, null);
					jPanelSamplingPitch.add(jRadioButtonSampling100, null);;
				}
				{
					jPanelDirectionLength.setBorder(new TitledBorder(null, "参照点を中心とする正方形内のみ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelDirectionLength);
					jPanelDirectionLength.setLayout(new GridLayout(0, 2, 0, 0));
					// Toggling the region check box enables or disables the length field through
					// updateEnabled.
					jCheckBoxRectangRegion.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							updateEnabled();
						}
					});
					jPanelDirectionLength.add(jCheckBoxRectangRegion);
					jCheckBoxRectangRegion.setText("矩形範囲　1辺の長さ(m)");
					// Default length is 1000.0 m. It is used unless a settings file replaces it.
					jTextFieldRectangleRegion.setText("1000.0");
					jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.RIGHT);
					jPanelDirectionLength.add(jTextFieldRectangleRegion);
				}
				{
					// The single-colour field and button are configured here and placed later in
					// jPanelPointColorSingle. Its listener opens the colour chooser.
					jTextFieldPointColorSingle.setBackground(Color.CYAN);
					jTextFieldPointColorSingle.setEditable(false);
					jTextFieldPointColorSingle.setHorizontalAlignment(SwingConstants.RIGHT);
					jButtonPointColorSingle.setText("表示色...");
					jButtonPointColorSingle.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							processPointColor();
						}
					});
				}
				jPanelItems.add(jLabelSpace0);
				{
					jPanelPointColorOriginal.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelPointColorOriginal);
					jPanelPointColorOriginal.setLayout(new BorderLayout());
					buttonGroupPointColor.add(jRadioButtonPointColorOriginal);
					jRadioButtonPointColorOriginal.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
					// Recorded colour is the default colour mode.
					jRadioButtonPointColorOriginal.setSelected(true);
					jPanelPointColorOriginal.add(jRadioButtonPointColorOriginal, BorderLayout.WEST);
				}
				{
					((FlowLayout) jPanelPointColorIntensity.getLayout()).setAlignment(FlowLayout.LEFT);
					// The cast above holds because a new JPanel uses FlowLayout by default.
					// Replacing that layout would break it with a ClassCastException.
					jPanelPointColorIntensity.setBorder(new TitledBorder(null, "点の表示色 Intensity", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					{
						// The three intensity options share one left-aligned row. The two hue
						// variants also call updateEnabled when selected.
						jPanelPointColorIntensity.add(jRadioButtonColorIntensity);
						buttonGroupPointColor.add(jRadioButtonColorIntensityHue1);
						jRadioButtonColorIntensityHue1.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(ActionEvent e) {
								updateEnabled();
							}
						});
						jPanelPointColorIntensity.add(jRadioButtonColorIntensityHue1);
						buttonGroupPointColor.add(jRadioButtonColorIntensityHue2);
						jRadioButtonColorIntensityHue2.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(ActionEvent e) {
								updateEnabled();
							}
						});
						jPanelPointColorIntensity.add(jRadioButtonColorIntensityHue2);
						jPanelItems.add(jPanelPointColorIntensity);
					}
					// The plain intensity button is displayed first but is joined to the shared
					// colour group only here, after the hue buttons. Order within a ButtonGroup
					// does not affect selection.
					buttonGroupPointColor.add(jRadioButtonColorIntensity);
					jRadioButtonColorIntensity.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
				}
				{
					jPanelPointColorClassification.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelPointColorClassification);
					jPanelPointColorClassification.setLayout(new BorderLayout());
					buttonGroupPointColor.add(jRadioButtonColorClassification);
					jRadioButtonColorClassification.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
					jPanelPointColorClassification.add(jRadioButtonColorClassification, BorderLayout.WEST);
				}
				{
					jPanelPointColorReturnNumber.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelPointColorReturnNumber);
					jPanelPointColorReturnNumber.setLayout(new BorderLayout());
					buttonGroupPointColor.add(jRadioButtonColorReturnNumber);
					jRadioButtonColorReturnNumber.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
					jPanelPointColorReturnNumber.add(jRadioButtonColorReturnNumber, BorderLayout.WEST);
				}
				{
					// Text field in the centre, chooser button east, radio button west.
					jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelPointColorSingle);
					jPanelPointColorSingle.setLayout(bl_jPanelPointColorSingle);
					jPanelPointColorSingle.add(jTextFieldPointColorSingle, BorderLayout.CENTER);
					jPanelPointColorSingle.add(jButtonPointColorSingle, BorderLayout.EAST);
					buttonGroupPointColor.add(jRadioButtonPointColorSingle);
					jRadioButtonPointColorSingle.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
					jPanelPointColorSingle.add(jRadioButtonPointColorSingle, BorderLayout.WEST);
				}
				{
					jPanelPointColorHue0.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelPointColorHue0);
					jPanelPointColorHue0.setLayout(new BorderLayout());
					buttonGroupPointColor.add(jRadioButtonPointColorHue0);
					jRadioButtonPointColorHue0.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
					jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);
				}
				{
					jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelPointColorHue1);
					// Four columns hold the radio button, minimum Z, maximum Z and tint-count
					// combo on one row.
					jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));
					buttonGroupPointColor.add(jRadioButtonPointColorHue1);
					jRadioButtonPointColorHue1.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
					jPanelPointColorHue1.add(jRadioButtonPointColorHue1);
					// Default Z range is 0.0 to 100.0, read back by getHueMinZ and getHueMaxZ.
					jTextFieldHueMinZ.setText("0.0");
					jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldHueMinZ.setColumns(10);
					jPanelPointColorHue1.add(jTextFieldHueMinZ);
					jTextFieldHueMaxZ.setText("100.0");
					jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldHueMaxZ.setColumns(10);
					jPanelPointColorHue1.add(jTextFieldHueMaxZ);
					jPanelPointColorHue1.add(jComboBoxPointColorHue1);
				}
				{
					jPanelPointColorOrder0.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelPointColorOrder0);
					jPanelPointColorOrder0.setLayout(new BorderLayout());
					buttonGroupPointColor.add(jRadioButtonPointColorOrder0);
					jRadioButtonPointColorOrder0.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
					jPanelPointColorOrder0.add(jRadioButtonPointColorOrder0, BorderLayout.CENTER);
				}
				{
					jPanelItems.add(jLabelSpace1);
				}
				{
					jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanelItems.add(jPanelPointSize);
					// Seven columns with only the combo added, so it takes about one seventh of
					// the row width.
					jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));
					{
						jPanelPointSize.add(jComboBoxPointSize);
					}
				}
				{
					jPanelShowBoundigBox.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲表示", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
					jPanelItems.add(jPanelShowBoundigBox);
					jPanelShowBoundigBox.setLayout(new GridLayout(1, 0, 0, 0));
					// Bounding-box display is on by default.
					jCheckBoxShowBoundingBox.setSelected(true);
					jPanelShowBoundigBox.add(jCheckBoxShowBoundingBox);
				}
			}
			{
				JPanel jPanelButtons = new JPanel();
				jPanelMain.add(jPanelButtons, BorderLayout.SOUTH);
				{
					jPanelButtons.add(jButtonInitSave);
					jButtonInitSave.setText("設定を保存");
					jPanelButtons.add(jButtonInitOpen);
					jButtonInitOpen.setText("設定を開く");
					{
						JButton jButtonHelp = new JButton("ヘルプ");
						jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// The class name is the key passed to the help lookup.
								DialogHelp.processHelp("LASOpenPart0Panel");
							}
						});
						jPanelButtons.add(jButtonHelp);
					}
					jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							processInitOpen();
						}
					});
					jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							processInitSave();
						}
					});
				}
			}
		}
	}

	/**
	 * Each combo's index plus one equals its number, so getPointSize and getNnumberOfAltitudeTints
	 * can return getSelectedIndex() + 1 without parsing text. Items must be added in this order
	 * and before updateIni restores selections.
	 */
	private void initComboBox() {
		jComboBoxPointSize.addItem("1");
		jComboBoxPointSize.addItem("2");
		jComboBoxPointSize.addItem("3");
		jComboBoxPointSize.addItem("4");
		jComboBoxPointSize.addItem("5");
		jComboBoxPointSize.addItem("6");
		jComboBoxPointSize.addItem("7");
		jComboBoxPointSize.addItem("8");
		jComboBoxPointSize.addItem("9");
		jComboBoxPointColorHue1.addItem("段彩の回数=1");
		jComboBoxPointColorHue1.addItem("段彩の回数=2");
		jComboBoxPointColorHue1.addItem("段彩の回数=3");
		jComboBoxPointColorHue1.addItem("段彩の回数=4");
		jComboBoxPointColorHue1.addItem("段彩の回数=5");
		jComboBoxPointColorHue1.addItem("段彩の回数=6");
		jComboBoxPointColorHue1.addItem("段彩の回数=7");
		jComboBoxPointColorHue1.addItem("段彩の回数=8");
		jComboBoxPointColorHue1.addItem("段彩の回数=9");
	}

	/**
	 * dataExchangeEnabled true loads stored values into the widgets, and false copies widget
	 * values into DialogInit and then saves them. A null file uses DialogInit's default read or
	 * save, and a file uses its absolute path with the land report. Each widget is exchanged under
	 * a fixed key, so renaming a key makes earlier settings files lose that value.
	 */
	void updateIni(boolean dataExchangeEnabled, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if(dataExchangeEnabled) {
			if(file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// The file chooser is exchanged first, in the same direction as the widgets.
		dialogInit.updateIniForOpen(jFileChooser, dataExchangeEnabled);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", dataExchangeEnabled);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonSampling001, "jRadioButtonSampling001", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonSampling002, "jRadioButtonSampling002", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonSampling005, "jRadioButtonSampling005", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonSampling010, "jRadioButtonSampling010", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonSampling020, "jRadioButtonSampling020", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonSampling050, "jRadioButtonSampling050", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonSampling100, "jRadioButtonSampling100", dataExchangeEnabled);
		dialogInit.updateIni(jCheckBoxRectangRegion, "jCheckBoxRectangRegion", dataExchangeEnabled);
		// The stored key differs from the field name. Keeping it unchanged lets existing settings
		// files still fill this field.
		dialogInit.updateIni(jTextFieldRectangleRegion, "jTextFieldRectangleLength", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonPointColorOriginal, "jRadioButtonPointColorOriginal", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonColorIntensity, "jRadioButtonColorIntensity", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonColorIntensityHue1, "jRadioButtonColorIntensityHue1", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonColorIntensityHue2, "jRadioButtonColorIntensityHue2", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonColorReturnNumber, "jRadioButtonColorReturnNumber", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonColorClassification, "jRadioButtonColorClassification", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", dataExchangeEnabled);
		dialogInit.updateIniBackgroundColor(jTextFieldPointColorSingle, "jTextFieldPointColorSingle", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", dataExchangeEnabled);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", dataExchangeEnabled);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", dataExchangeEnabled);
		dialogInit.updateIni(jComboBoxPointColorHue1, "jComboBoxPointColorHue1", null, dataExchangeEnabled);
		dialogInit.updateIni(jRadioButtonPointColorOrder0, "jRadioButtonPointColorOrder0", dataExchangeEnabled);
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, dataExchangeEnabled);
		dialogInit.updateIni(jCheckBoxShowBoundingBox, "jCheckBoxShowBoundingBox", dataExchangeEnabled);
		// Saving happens only after every widget has been copied. Loading ends instead with
		// updateEnabled, because the loaded selections decide which inputs are active.
		if(dataExchangeEnabled == false) {								// write mode
			if(file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		else
			updateEnabled();
	}

	/**
	 * The region controls need reference point 0: without it both are disabled, and with it the
	 * length field follows the check box. The single-colour controls follow the single-colour
	 * button, and the Z range and tint combo follow jRadioButtonPointColorHue1.
	 */
	void updateEnabled() {
		if(appMediator.getReferencePoint(0) != null) {
			jCheckBoxRectangRegion.setEnabled(true);
			jTextFieldRectangleRegion.setEnabled(jCheckBoxRectangRegion.isSelected());
		}
		else {
			jCheckBoxRectangRegion.setEnabled(false);
			jTextFieldRectangleRegion.setEnabled(false);
		}
		jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
		jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
		jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1.isSelected());
	}

	/**
	 * Re-evaluates enabling, for example after reference point 0 has been set or cleared while the
	 * panel was not visible.
	 */
	void initialize() {
		updateEnabled();
	}

	/**
	 * Only the region length is validated, and only when its field is enabled, meaning reference
	 * point 0 exists and the box is checked. Returns false on the first failed check and true
	 * otherwise. lineEnding is passed through to SwingUtil's message.
	 */
	boolean checkValid(String lineEnding, AppMediator appMediator) {
		if(jTextFieldRectangleRegion.isEnabled())						// 矩形範囲の指定を行う時
			if(SwingUtil.checkPositiveDouble(lineEnding, "矩形範囲　1辺の長さ(m)", jTextFieldRectangleRegion) == false)
				return false;
		return true;
	}

	final boolean isTransformBlToXy() {
		return jCheckBoxTransformBlToXy.isSelected();
	}

	/**
	 * Index 0 maps to system number 1. With no selection, getSelectedIndex is -1, so this returns
	 * 0.
	 */
	final int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * Index 0 ("1") returns 1 and index 8 ("9") returns 9.
	 */
	int getPointSize() {
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}

	/**
	 * A checked box does not count while it is disabled, so the region option is off when
	 * reference point 0 is missing.
	 */
	boolean isRectangleRegion() {
		if(jCheckBoxRectangRegion.isEnabled() && jCheckBoxRectangRegion.isSelected())
			return true;
		else
			return false;
	}

	/**
	 * Read without validation here. Callers rely on checkValid having passed when
	 * isRectangleRegion is true.
	 */
	double getRectangleRegion() {
		return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
	}

	/**
	 * Returns the divisor on the selected button, for example 1/50 → 50. If none is selected, it
	 * logs and falls through to 100.
	 */
	int getSamplingPitch() {
		if(jRadioButtonSampling001.isSelected())
			return 1;
		else if(jRadioButtonSampling002.isSelected())
			return 2;
		else if(jRadioButtonSampling005.isSelected())
			return 5;
		else if(jRadioButtonSampling010.isSelected())
			return 10;
		else if(jRadioButtonSampling020.isSelected())
			return 20;
		else if(jRadioButtonSampling050.isSelected())
			return 50;
		else if(jRadioButtonSampling100.isSelected())
			return 100;
		else
			ErrorLog.println("LASOpenPart0Panel::getSampoingPitch unknown");
		return 100;
	}

	boolean isPointColorOriginal() {
		return jRadioButtonPointColorOriginal.isSelected();
	}

	boolean isPointColorIntensity() {
		return jRadioButtonColorIntensity.isSelected();
	}

	boolean isPointColorIntensityHue1() {
		return jRadioButtonColorIntensityHue1.isSelected();
	}

	boolean isPointColorIntensityHue2() {
		return jRadioButtonColorIntensityHue2.isSelected();
	}

	boolean isColorClassification() {
		return jRadioButtonColorClassification.isSelected();
	}

	boolean isColorReturnNumber() {
		return jRadioButtonColorReturnNumber.isSelected();
	}

	boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	/**
	 * The colour is read from the text field background, not from a separate field. It defaults to
	 * cyan.
	 */
	Color getPointColor() {
		return jTextFieldPointColorSingle.getBackground();
	}

	boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}

	boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}

	double getHueMinZ() {
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}

	double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}

	/**
	 * Third entry (index 2) → 3 tints. With no selection the index is -1, so this returns 0.
	 */
	int getNnumberOfAltitudeTints() {
		return jComboBoxPointColorHue1.getSelectedIndex() + 1;
	}

	boolean isPointColorOrder0() {
		return jRadioButtonPointColorOrder0.isSelected();
	}

	boolean isShowBoundingBox() {
		return jCheckBoxShowBoundingBox.isSelected();
	}

	/**
	 * The chooser opens with the current colour. A null result, as the dialog returns on cancel,
	 * leaves the colour unchanged.
	 */
	private void processPointColor() {
		Color color0 = jTextFieldPointColorSingle.getBackground();
		Color color1 = JColorChooser.showDialog(appMediator.getLandFrame(), "色", color0);
		if(color1 != null)
			jTextFieldPointColorSingle.setBackground(color1);
	}

	/**
	 * Loads the chosen file in read mode, which also reapplies enabling. If no file is returned,
	 * the widgets are left as they are.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if(file != null)
			updateIni(true, file);
	}

	/**
	 * Writes the current widget values to the chosen file in save mode. If no file is returned,
	 * nothing is saved.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if(file != null)
			updateIni(false, file);
	}
}
