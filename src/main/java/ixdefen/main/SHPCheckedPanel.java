/*
 * Builds a Swing panel where the user picks which list (check list or confirm list) and which
 * geometry (point or polyline) to write to a shapefile. It also takes an attribute field name, a
 * field length and two options. The constructor lays out the widgets, then loads stored settings
 * through DialogInit, keyed by the panel title. The two settings buttons save to, or reload from,
 * a user-chosen file through the same updateIni path. Callers call initialize to enable the
 * choices that apply, then read the result through the is… getters and getFieldLength, which
 * clamps the typed length into 1..254.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPCheckedPanel
  extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Names the settings section for DialogInit and titles the file dialogs; set once in the
	 * constructor.
	 */
	private String title;
	/**
	 * Passed to DialogInit when a settings file is read or written by explicit path.
	 */
	private Reportable reportable;
	
  private final JTextField jTextFieldFieldName = new JTextField();
  private final JTextField jTextFieldFieldLength = new JTextField();
  private final JRadioButton jRadioButtonSaveCheckedPoint = new JRadioButton();
  private final JRadioButton jRadioButtonSaveCheckedPolyline = new JRadioButton();
  private final JRadioButton jRadioButtonSaveConfirmPoint = new JRadioButton();
  private final JRadioButton jRadioButtonSaveConfirmPolyline = new JRadioButton();
  private final JCheckBox jCheckBoxElevation3D = new JCheckBox();
  private final ButtonGroup buttonGroupSave = new ButtonGroup();
  private final JPanel jPanelMain = new JPanel();
  private final JPanel jPanelContent = new JPanel();
  private final GridLayout gridLayout1 = new GridLayout();
  private final JPanel jPanelOption = new JPanel();
  private final JCheckBox jCheckBoxSkipOk = new JCheckBox();
  private final GridLayout gridLayout2 = new GridLayout();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelButton = new JPanel();
  private final GridLayout gridLayout5 = new GridLayout();
  
  /**
   * jbInit sets the widget defaults first, and the stored settings are then loaded over them, so
   * jbInit must run before updateIni. A layout exception is only printed, so construction still
   * completes and settings still load.
   */
  public SHPCheckedPanel(String title, Reportable reportable)
  {
  	this.title = title;
  	this.reportable = reportable;
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    updateIni(true, null);
  }
  
  private void jbInit()
    throws Exception
  {
    setBorder(BorderFactory.createEtchedBorder());
    jPanelMain.setBorder(BorderFactory.createEtchedBorder());
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        processButtonInitOpen();
      }
    });
    setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    jPanelMain.setLayout(new BorderLayout(0, 0));
    jPanelButton.setLayout(gridLayout5);
    jPanelButton.add(jButtonInitSave, null);
    jPanelButton.add(jButtonInitOpen, null);
    jPanelMain.add(jPanelButton, BorderLayout.SOUTH);
    JButton btnNewButton = new JButton("ヘルプ");
    btnNewButton.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		DialogHelp.processHelp("SHPCheckedPanel");
    	}
    });
    jPanelButton.add(btnNewButton);
    add(jPanelMain);
    
    JPanel panel = new JPanel();
    jPanelMain.add(panel);
    panel.setLayout(new BorderLayout(0, 0));
    

    buttonGroupSave.add(jRadioButtonSaveCheckedPoint);
    buttonGroupSave.add(jRadioButtonSaveCheckedPolyline);
    buttonGroupSave.add(jRadioButtonSaveConfirmPoint);
    buttonGroupSave.add(jRadioButtonSaveConfirmPoint);

    jRadioButtonSaveCheckedPolyline.setText("チェックリストのポリライン");
    jRadioButtonSaveConfirmPoint.setText("確認リストの点");
    
    jPanelContent.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));


    panel.add(jPanelContent, BorderLayout.NORTH);

    jPanelContent.setLayout(gridLayout1);

    // The first choice starts selected, so one choice is selected even if no stored settings are
    // applied.
    jRadioButtonSaveCheckedPoint.setSelected(true);
    jRadioButtonSaveCheckedPoint.setText("チェックリストの点");
    // ConfirmPolyline joins the same group as the other choices, so selecting any one of the four
    // clears the rest.
    buttonGroupSave.add(jRadioButtonSaveConfirmPolyline);
    jRadioButtonSaveConfirmPolyline.setText("確認リストのポリライン");
    // One column of four rows, one row per save choice.
    gridLayout1.setColumns(1);
    gridLayout1.setRows(4);
    jPanelContent.add(jRadioButtonSaveCheckedPoint, null);
    jPanelContent.add(jRadioButtonSaveCheckedPolyline, null);
    jPanelContent.add(jRadioButtonSaveConfirmPoint, null);
    jPanelContent.add(jRadioButtonSaveConfirmPolyline, null);
    
    JPanel panel_1 = new JPanel();
    panel.add(panel_1, BorderLayout.CENTER);
    panel_1.setLayout(new GridLayout(2, 0, 0, 0));
    
    JPanel panel_2 = new JPanel();
    panel_1.add(panel_2);
    panel_2.setBorder(new TitledBorder(null, "フィールド名(10バイトまで)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panel_2.setLayout(new BorderLayout(0, 0));
    panel_2.add(jTextFieldFieldName, BorderLayout.CENTER);
    jTextFieldFieldName.setText("コメント");
    jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
    
    JPanel panel_3 = new JPanel();
    panel_1.add(panel_3);
    panel_3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フィールド長(1から254バイトまで)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panel_3.setLayout(new BorderLayout(0, 0));
    panel_3.add(jTextFieldFieldLength, BorderLayout.CENTER);
    jTextFieldFieldLength.setHorizontalAlignment(SwingConstants.LEFT);
    // 254 is both the default and the upper bound that getFieldLength enforces.
    jTextFieldFieldLength.setText("254");

    
    panel.add(jPanelOption, BorderLayout.SOUTH);
    
     jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
     gridLayout2.setRows(2);
     jPanelOption.setLayout(gridLayout2);
     jCheckBoxSkipOk.setText("OK項目は出力しない");
     gridLayout2.setColumns(1);
     jPanelOption.add(jCheckBoxSkipOk, null);
     jPanelOption.add(jCheckBoxElevation3D);
     // 3D output starts on.
     jCheckBoxElevation3D.setSelected(true);
     jCheckBoxElevation3D.setText("３次元のシェープファイル");
  }
  
  /**
   * Each call either loads settings into the widgets (load true) or gathers widget values and
   * saves them (load false). A null fileIni uses DialogInit's own default file, and any other
   * value uses that file's absolute path.
   */
  public void updateIni(boolean load, File fileIni)
  {
    // A new DialogInit is built on every call, so nothing read or written is kept between calls.
    DialogInit dialogInit = new DialogInit(title);
    if (load)
    {
      // The read must happen before the per-widget calls below, or they would run with nothing
      // loaded.
      if (fileIni == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(fileIni.getAbsolutePath(), reportable);
      }    
    }
    // Save and load use these same calls, so each key string must stay the same for both
    // directions to match a widget with its stored value.
    dialogInit.updateIni(jRadioButtonSaveCheckedPoint, "jRadioButtonSaveCheckedPoint", load);
    dialogInit.updateIni(jRadioButtonSaveCheckedPolyline, "jRadioButtonSaveCheckedPolyline", load);
    dialogInit.updateIni(jRadioButtonSaveConfirmPoint, "jRadioButtonSaveConfirmPoint", load);
    dialogInit.updateIni(jRadioButtonSaveConfirmPolyline, "jRadioButtonSaveConfirmPolyline", load);
    dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", load);
    dialogInit.updateIni(jTextFieldFieldLength, "jTextFieldFieldLength", load);
    dialogInit.updateIni(jCheckBoxSkipOk, "jCheckBoxSkipOk", load);
    dialogInit.updateIni(jCheckBoxElevation3D, "jCheckBoxElevation3D", load);
    
    // Saving comes only after every widget has been passed to dialogInit above.
    if (!load)
    {
      if (fileIni == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(fileIni.getAbsolutePath(), reportable);
      }    
    }
    else {
      // Runs only after a load, never after a save.
      updateEnabled();
    }
  }
  
  private void updateEnabled()
  {
  }
  
  /**
   * Enables or disables each choice without changing its selection. A choice that is disabled here
   * reads as false in its is… getter even if it is selected.
   */
  public void initialize(boolean enableCheckedPoint, boolean enableCheckedPolyline
  		, boolean enableConfirmPoint, boolean enableConfirmPolyline
  		, boolean enableSkipOk)
  {
    jRadioButtonSaveCheckedPoint.setEnabled(enableCheckedPoint);
    jRadioButtonSaveCheckedPolyline.setEnabled(enableCheckedPolyline);
    jRadioButtonSaveConfirmPoint.setEnabled(enableConfirmPoint);
    jRadioButtonSaveConfirmPolyline.setEnabled(enableConfirmPolyline);
    jCheckBoxSkipOk.setEnabled(enableSkipOk);
  }
  
  public boolean checkValid()
  {
    return true;
  }
  
  /**
   * True only when the choice is both enabled and selected. For example, after initialize(false,
   * …) the default-selected CheckedPoint still returns false.
   */
  public boolean isSaveCheckedPoint()
  {
    if ((jRadioButtonSaveCheckedPoint.isEnabled()) && (jRadioButtonSaveCheckedPoint.isSelected())) {
      return true;
    }
    return false;
  }
  
  public boolean isSaveCheckedPolyline()
  {
    if ((jRadioButtonSaveCheckedPolyline.isEnabled()) && (jRadioButtonSaveCheckedPolyline.isSelected())) {
      return true;
    }
    return false;
  }
  
  public boolean isSaveConfirmPoint()
  {
    if ((jRadioButtonSaveConfirmPoint.isEnabled()) && (jRadioButtonSaveConfirmPoint.isSelected())) {
      return true;
    }
    return false;
  }
  
  public boolean isSaveConfirmPolyline()
  {
    if ((jRadioButtonSaveConfirmPolyline.isEnabled()) && (jRadioButtonSaveConfirmPolyline.isSelected())) {
      return true;
    }
    return false;
  }
  
 
  public String getFieldName()
  {
    return this.jTextFieldFieldName.getText();
  }
  
  /**
   * Turns the length text into a usable length and reports each adjustment through landReport,
   * naming the field. Empty text or text that StringUtil.isIntegerNumber rejects gives 254. A
   * parsed value of 0 or -5 gives 1, 300 gives 254, and 100 is returned as is.
   */
  public int getFieldLength(LandReport landReport)
  {
    String fieldName = this.jTextFieldFieldName.getText();
    String text = this.jTextFieldFieldLength.getText();
    // Null or empty text takes the default of 254 instead of being parsed.
    if ((text == null) || (text.length() == 0))
    {
      landReport.report(3, "フィール「" + fieldName + "」のフィールド長を" 
          + 254 + "にします");
      return 254;
    }
    if (!StringUtil.isIntegerNumber(text))
    {
      landReport.report(3, "フィール「" + fieldName + "」のフィールド長を" + 254 + "にします");
      return 254;
    }
    int fieldLength = StringUtil.parseInt(text);
    // Zero and negative values go to the lower bound of 1, not the default.
    if (fieldLength <= 0)
    {
      landReport.report(3, "フィール「" + fieldName + "」のフィールド長を1にします");
      return 1;
    }
    // Values above 254 are capped to 254.
    if (fieldLength > 254)
    {
      landReport.report(3, "フィール「" + fieldName + "」のフィールド長を" + 
          254 + "にします");
      return 254;
    }
    return fieldLength;
  }
  
  /**
   * Reads only the selection; unlike the save-choice getters, it does not check whether initialize
   * disabled the box.
   */
  public boolean isSkipOk()
  {
    return this.jCheckBoxSkipOk.isSelected();
  }
  
  /**
   * True only when the 3D box is both enabled and checked.
   */
  public boolean isElevation3D() {
		if (this.jCheckBoxElevation3D.isEnabled() && this.jCheckBoxElevation3D.isSelected()) {
			return true;
		}
		return false;
	}
  

  
  private void processButtonInitSave()
  {
    // A null file means the dialog gave no file, so nothing is saved.
    File file = DialogInit.getFileSave(title, this);
    if (file != null) {
      updateIni(false, file);
    }
  }
  
  private void processButtonInitOpen()
  {
    // With no file chosen, the current widget values stay unchanged; otherwise that file's
    // settings replace them.
    File file = DialogInit.getFileOpen(title, this);
    if (file != null) {
      updateIni(true, file);
    }
  }
}
