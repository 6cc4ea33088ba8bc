/*
 * Provides the options panel shown beside the KML/KMZ file chooser: a plane rectangular coordinate
 * system number and the screen elevation used for two-dimensional features. KMLRead0Action creates
 * it once per chooser and attaches it as the chooser accessory. For each file it reads
 * getCoordSystemNumber and getElevation2D, and it calls updateIni(false, null) after a file is
 * approved. The constructor loads saved settings into the widgets through DialogInit, keyed by
 * title and action class name. The save and open buttons write or read the same keys at a path the
 * user picks.
 */
package ixdefen.main.kml;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class KMLRead0Panel extends JPanel 
{
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private AppMediator appMediator;
	/**
	 * Created with the field, not in jbInit, so jbInit can place it before the constructor fills
	 * its items through SwingUtil.
	 */
	private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private JTextField jTextFieldElevaton2D_elevation;
	
	private final ButtonGroup buttonGroupElevation2D = new ButtonGroup();
	private JRadioButton jRadioButtonElevation2D_zero;
	private JRadioButton jRadioButtonElevation2D_minus999;
	private JRadioButton jRadioButtonElevation2D_elevation;

	/**
	 * コンストラクタ
	 * @param title 処理のタイトル title for processing
	 * @param classNameAction クラスのアクション名 class name for action
	 * @param file ファイル file
	 * @param jFileChooser ファイルチューザダイアログ file chooser
	 * @param appMediator コントロルクラス control object
	 */
	KMLRead0Panel(String title, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator)
	{
		super();
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;

		// An exception from jbInit is only printed; construction still goes on to fill the combo
		// and read settings.
		try
		{
			jbInit();
		}
		catch(Exception  e)
		{
			e.printStackTrace();
		}

		// 座標系番号コンボを初期化する。
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Reads saved settings into the widgets. With a non-null file they come from that path,
		// otherwise from DialogInit's default location.
		updateIni(true, file);
	}

	/**
	 * コンポーネントの初期化をする。<br>
	 * Initialize the components.
	 * 
	 * @throws Exception Exception
	 */
	private void jbInit() throws Exception
	{
		this.setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel panel = new JPanel();
		add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_1 = new JPanel();
		panel.add(panel_1);
		// Three rows: the coordinate system combo, an empty label used as a spacer, and the
		// elevation group.
		panel_1.setLayout(new GridLayout(3, 1, 0, 0));
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.add(panel_2);
		panel_2.setLayout(new GridLayout(0, 1, 0, 0));
		
		panel_2.add(jComboBoxCoordSystemNumber);
		
		JLabel label = new JLabel("");
		panel_1.add(label);
		
		JPanel panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(null, "二次元の地物の表示位置", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.add(panel_3);
		// Four columns, filled in add order: -999.0, 0.0, 指定, then the text field. The 指定 button
		// is created before 0.0 but added after it.
		panel_3.setLayout(new GridLayout(0, 4, 0, 0));
		
		jRadioButtonElevation2D_minus999 = new JRadioButton("-999.0");
		jRadioButtonElevation2D_minus999.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupElevation2D.add(jRadioButtonElevation2D_minus999);
		panel_3.add(jRadioButtonElevation2D_minus999);
		
		jRadioButtonElevation2D_elevation = new JRadioButton("指定");
		jRadioButtonElevation2D_elevation.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		
		jRadioButtonElevation2D_zero = new JRadioButton("0.0");
		jRadioButtonElevation2D_zero.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupElevation2D.add(jRadioButtonElevation2D_zero);
		// 0.0 is the default choice until updateIni reads a saved selection over it.
		jRadioButtonElevation2D_zero.setSelected(true);
		panel_3.add(jRadioButtonElevation2D_zero);
		buttonGroupElevation2D.add(jRadioButtonElevation2D_elevation);
		panel_3.add(jRadioButtonElevation2D_elevation);
		
		jTextFieldElevaton2D_elevation = new JTextField();
		jTextFieldElevaton2D_elevation.setHorizontalAlignment(SwingConstants.RIGHT);
		// This default value is only used when 指定 is selected.
		jTextFieldElevaton2D_elevation.setText("1.0");
		panel_3.add(jTextFieldElevaton2D_elevation);
		jTextFieldElevaton2D_elevation.setColumns(10);
		
		JPanel panel_4 = new JPanel();
		panel.add(panel_4, BorderLayout.SOUTH);
		
		JButton jButtonSave = new JButton();
		jButtonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonSave.setText("設定を保存");
		panel_4.add(jButtonSave);
		
		JButton jButtonOpen = new JButton();
		jButtonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonOpen.setText("設定を開く");
		panel_4.add(jButtonOpen);
		
		JButton jButtonHelp = new JButton();
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("KMLRead0Panel");
			}
		});
		jButtonHelp.setText("ヘルプ");
		panel_4.add(jButtonHelp);
	}
	
	/**
	 * 設定を読み込む。設定を保存する。<br>
	 * READ INI, saving INI.
	 * @param read true---読込 , false---保存
	 * @param file ファイル　file
	 */
	void updateIni(boolean read, File file)
	{
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		
		// The read must come before the widget calls below so they load from the file. On save,
		// the file is written only after every widget has been stored.
		if(read == true)
		{
			if(file == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		dialogInit.updateIniForOpen(jFileChooser, read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jRadioButtonElevation2D_minus999, "jRadioButtonElevation2D_minus999", read);
		dialogInit.updateIni(jRadioButtonElevation2D_zero, "jRadioButtonElevation2D_zero", read);
		dialogInit.updateIni(jRadioButtonElevation2D_elevation, "jRadioButtonElevation2D_elevation", read);
		dialogInit.updateIni(jTextFieldElevaton2D_elevation, "jTextFieldElevaton2D_elevation", read);
		
		if(read == false)
		{
			if(file == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			// Setting a radio button from code fires no ActionEvent, so the listeners from jbInit
			// do not run. The text field's enabled state is synced here instead.
			updateEnabled();
		}
	}

	/**
	 * 状態を更新する。<br>
	 * update enabled.
	 */
	private void updateEnabled()
	{
		// The typed elevation is editable only while 指定 is selected.
		jTextFieldElevaton2D_elevation.setEnabled(jRadioButtonElevation2D_elevation.isSelected());
	}
	
	/**
	 * 初期化する。<br>
	 * initialize this dialog.
	 */
	void initialize()
	{
	}
	
	/**
	 * 入力チェックをする。<br>
	 * check valid for input.
	 * @return true---正常, false---異常
	 */
	boolean checkValid()
	{
		return true;
	}
	
	/**
	 * 座標系番号を返す。<br>
	 * return coord system number.
	 * @return 座標系番号 coord system number.
	 */
	int getCoordSystemNumber()
	{
		// Turns the 0-based combo index into a 1-based system number: the first entry gives 1, and
		// no selection (-1) gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + + 1;
	}
	
	/**
	 * 二次元の地物の標高(画面上の位置)を返す。<br>
	 * return Vector3.elevation for two-dimensional object .<br>
	 * @return 二次元の地物の標高(画面上の位置) Vector3.elevation for two-dimensional object
	 */
	double getElevation2D()
	{
		double elevation;

		if(jRadioButtonElevation2D_minus999.isSelected())
		{
			elevation = -999.0;
		}
		else if(jRadioButtonElevation2D_zero.isSelected())
		{
			elevation = 0.0;
		}
		else if(jRadioButtonElevation2D_elevation.isSelected())
		{
			String text = jTextFieldElevaton2D_elevation.getText();
			// Empty or non-numeric text falls back to -999.0, the same as the -999.0 button. For
			// example, "abc" gives -999.0 and "12.5" gives 12.5.
			if(text == null || text.length() == 0 || StringUtil.isNumber(text) == false)
			{
				elevation = -999.0;
			}
			else
			{
				elevation = StringUtil.parseDouble(text);
			}
		}
		else
		{
			// Reached only if no elevation button is selected; the fallback is logged and -999.0
			// is returned.
			ErrorLog.println("KMLRead0Panel::getElevation2D unknown");
			elevation = -999.0;
		}
		return elevation;
	}
	
	/**
	 * 設定を保存する。<br>
	 * save INI.
	 */
	private void processInitSave()
	{
		// A null file from the save dialog ends here without writing anything.
		File file = DialogInit.getFileSave(title, this);
		if(file == null) return;

		updateIni(false, file);
	}
	
	/**
	 * 設定を開く。<br>
	 * open INI.
	 */
	private void processInitOpen()
	{
		// A null file leaves the widgets unchanged. Otherwise the chosen settings replace the
		// current values and the text field state is refreshed.
		File file = DialogInit.getFileOpen(title, this);
		if(file == null) return;
		updateIni(true, file);
	}
}
