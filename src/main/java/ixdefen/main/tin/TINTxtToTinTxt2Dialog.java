/*
 * Builds a modal Swing dialog that gathers settings for turning TIN text files from an input
 * folder into TIN text files in a separate output folder. The settings are a plane rectangular
 * coordinate system number, a map level, and an optional kml/kmz path. The four-argument
 * constructor builds the components, fills the coordinate combo box, and then loads stored
 * settings through updateIni. OK checks the inputs, saves the settings to the default INI, sets
 * isOK and disposes the dialog, after which the caller reads isOK and the getters. The settings
 * buttons save or load an INI file the user picks, using the same updateIni path.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * Values are read back through package-private getters after the modal dialog closes, so callers
 * are expected to live in the same package.
 */
public class TINTxtToTinTxt2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Also used as the window title prefix, as the DialogInit key for settings files, and as the
	 * heading passed to the input checks.
	 */
	private String menuName;//ダイアログを区別のためメニュー名取得
	private String classNameAction;//read/write時にクラス名が必要
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk, after validation and saving succeed; initialize and
	 * Cancel set it back to false.
	 */
	private boolean isOK;// OK/キャンセル ボタンが押された結果
	   
	/**
	 * Filled in the four-argument constructor; getCoordSystemNumber turns its zero-based index
	 * into a one-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	/**
	 * Its label is set later in the constructor. getMapLevel gives it the same value, 2500, as the
	 * plain 2500 button, so callers must ask isMapLevel2500Four to tell the two apart.
	 */
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000");
	
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton("250");
	
	   
	/**
	 * Builds the layout only. The select-button listeners dereference appMediator, which only the
	 * four-argument constructor assigns, so this constructor is not meant to be used on its own.
	 */
	public TINTxtToTinTxt2Dialog(){
		// ウィンドウ
		JPanel contentPanel = new JPanel();
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Seven rows, in order: input folder, blank spacer, coordinate system, map level, blank
		// spacer, output folder, kml/kmz path.
		contentPanel.setLayout(new GridLayout(7, 1, 0, 0));
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jTextFieldOpenTxt.setColumns(10);
		
		JButton buttonOpenTxt = new JButton("選択");
		buttonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		panel.add(buttonOpenTxt, BorderLayout.EAST);
		
		JLabel label = new JLabel("");
		contentPanel.add(label);
		
		
		JPanel panel_4 = new JPanel();
		panel_4.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panel_4);
		panel_4.setLayout(new BorderLayout());
		panel_4.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		
		JPanel panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するTIN(.txt)の地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panel_3);
		// Zero rows with seven columns keeps all seven map-level buttons on one row.
		panel_3.setLayout(new GridLayout(0, 7, 0, 0));
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
		panel_3.add(jRadioButtonMapLevel00250);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		panel_3.add(jRadioButtonMapLevel00500);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		panel_3.add(jRadioButtonMapLevel01000);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jRadioButtonMapLevel02500Four.setText("2500の4分割");
		panel_3.add(jRadioButtonMapLevel02500Four);
		
		// 2500 is the default choice, and settings loaded later by updateIni may replace it.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		panel_3.add(jRadioButtonMapLevel02500);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		panel_3.add(jRadioButtonMapLevel05000);

		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		panel_3.add(jRadioButtonMapLevel10000);
		
		JLabel label_4 = new JLabel("");
		contentPanel.add(label_4);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panel_1);
		panel_1.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveTxt.setColumns(10);
		panel_1.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		
		JButton buttonSaveTxt = new JButton("選択");
		buttonSaveTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		panel_1.add(buttonSaveTxt, BorderLayout.EAST);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のkml・kmzファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panel_2);
		panel_2.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveKml.setColumns(10);
		panel_2.add(jTextFieldSaveKml, BorderLayout.CENTER);
		
		JButton buttonSaveKml = new JButton("選択");
		buttonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		panel_2.add(buttonSaveKml, BorderLayout.EAST);
		
		
		JPanel panelButtons = new JPanel();
		this.getContentPane().add(panelButtons, BorderLayout.SOUTH);
		panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		panelButtons.add(okButton);
		
		JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		panelButtons.add(cancelButton);
		
		JButton saveButton = new JButton("設定を保存");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		panelButtons.add(saveButton);
		
		JButton openButton = new JButton("設定を開く");
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		panelButtons.add(openButton);
		
		JButton helpButton = new JButton("ヘルプ");
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 DialogHelp.processHelp("TINTxtToTinTxt2Dialog");
			}
		});
		panelButtons.add(helpButton);

		//ダイアログの設定
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose runs. Only
		// then is it meaningful to read isOK and the getters.
		setModal(true);//メインウィンドウのロック
	}
	   
	/**
	 * this() must run first so the components exist. The combo box is then populated before
	 * updateIni applies stored values. A null file makes updateIni use DialogInit's default
	 * settings file.
	 */
	public TINTxtToTinTxt2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator){
		this();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		updateIni(true, file);
	}
   
	void reportSetting(Reportable rep){
	}
	
	/**
	 * 設定INIファイルの読込/保存
	 */
	void updateIni(boolean load, File file){
		// A new DialogInit is created on every call. The keys below are the field names, and the
		// same list serves both loading and saving, so adding, removing or renaming a key affects
		// whether earlier settings files are read back.
		DialogInit di = new DialogInit(menuName, classNameAction);
		if(load){
			// Loading happens before the per-field calls so those calls can copy values from the
			// file into the components.
			if(file == null){
				di.readFile();
			}else{
				di.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// Each call copies in whichever direction load selects: from the stored settings into the
		// component when loading, and from the component into the settings when saving.
		di.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", load);
		di.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
		
		di.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", load);
		di.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", load);
		di.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", load);
		di.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", load);
		di.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", load);
		di.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", load);
		di.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", load);
		
		di.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", load);
		di.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", load);
		
		// Saving happens after all fields have been gathered, so the file holds the full current
		// state of the dialog.
		if(! load){//保存
			if(file == null){
				di.saveFile();
			}else{
				di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
        	updateEnabled();
		}
		
    	updateEnabled();
	}
    
    private void updateEnabled(){
    }
    
    /**
     * 初期化
     */
	void initialize(){
		// Lets a reused dialog start without reporting an earlier OK.
		isOK = false;
	}

	/**
	 * 入力値チェック
	 */
	private boolean processCheckValid(){
		// Both folder fields are checked through SwingUtil.checkString, each with its panel label,
		// and the first failure stops validation. The equality test compares exact text, so
		// "C:\in" and "C:\in\" are treated as different folders.
		if(! SwingUtil.checkString(menuName, "TIN(.txt)ファイル入力フォルダ", jTextFieldOpenTxt)) return false;
		if(! SwingUtil.checkString(menuName, "TIN(.txt)ファイル出力フォルダ", jTextFieldSaveTxt)) return false;
		if(jTextFieldOpenTxt.getText().compareTo(jTextFieldSaveTxt.getText()) == 0){
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}
		
		return true;
	}
	
	/**
	 * ダイアログ結果の取得
	 */
	boolean isOK(){
	   return isOK;
	}
	
	String getOpenTxt(){
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * Converts the zero-based selection to a one-based number: the third item, index 2, returns 3.
	 * With no selection, -1 becomes 0.
	 */
	int getCoordSystemNumber(){
		int no = jComboBoxCoordSystemNumber.getSelectedIndex();
		no++;
		return no;
	}

	/**
	 * Checks the buttons in their display order, and the first selected one decides the value. If
	 * none is selected, it falls back to 2500 and writes a log line instead of failing.
	 */
	int getMapLevel(){
		int mapLevel;
		if(jRadioButtonMapLevel00250.isSelected()) mapLevel = 250;
		else if(jRadioButtonMapLevel00500.isSelected()) mapLevel = 500;
		else if(jRadioButtonMapLevel01000.isSelected()) mapLevel = 1000;
		else if(jRadioButtonMapLevel02500Four.isSelected()) mapLevel = 2500;
		else if(jRadioButtonMapLevel02500.isSelected()) mapLevel = 2500;
		else if(jRadioButtonMapLevel05000.isSelected()) mapLevel = 5000;
		else if(jRadioButtonMapLevel10000.isSelected()) mapLevel = 10000;
		else{
			mapLevel = 2500;
			ErrorLog.println("TINTxtToTinTxt2Dialog::getMapLevel unknown");
		}
		return mapLevel;
	}

	boolean isMapLevel2500Four(){
		return jRadioButtonMapLevel02500Four.isSelected();
	}
	
	String getSaveTxt(){
		return jTextFieldSaveTxt.getText();
	}
	
	String getSaveKml(){
		return jTextFieldSaveKml.getText();
	}
	

	/**
	 * Centres the dialog on the frame and then clamps it to the screen. Example: a frame at
	 * (100,50) sized 800x600 and a dialog sized 400x300 give (300,200). If the dialog is wider
	 * than the screen, the min turns negative and the max pulls x back to 0.
	 */
	void setLocationToCenter(JFrame frame) {
		// ウィンドウの位置をフレームの中央近くに表示
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point p = frame.getLocation();

		p.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));
		setLocation(p.x, p.y);
	}

	/**
	 * ＯＫボタンを処理する
	 */
	private void processButtonOk(){
	   //入力チェック
	   boolean ret = processCheckValid();
	   // On a failed check the dialog stays open, and neither the settings nor the flag are
	   // touched.
	   if(! ret) return;
	
	   //設定保存
	   updateIni(false, null);
	
	   // ＯＫボタンが押された（クラスの外で利用するフラグ）
	   isOK = true;
	
	   // ダイアログを閉じる
	   dispose();
	}

	/**
	 * キャンセルボタンを処理する
	 */
	private void processButtonCancel(){
		//なにもせずに閉じる
		isOK = false;
		// Closes without writing any settings, so edits made in this session are lost.
		dispose();
	}
	
	private void processButtonInitSave(){
		// A null file means the user dismissed the chooser, and nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null){
			updateIni(false, file);
		}
	}
	
	private void processButtonInitOpen(){
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null){
			// Overwrites the current field values with those in the chosen file. That file is not
			// written back until OK or "設定を保存" is pressed.
			updateIni(true, file);
		}
	}
	
}
