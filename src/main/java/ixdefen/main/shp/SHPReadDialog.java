/*
 * Shows a modal dialog that asks which plane rectangular coordinate system number and which
 * geodetic datum a shapefile uses, with a message area at the top. The constructor builds the
 * layout, fills the combo box from BLPoint's descriptions, and loads the last choices through
 * DialogInit, keyed by the dialog title. A caller sets the message with initialize, positions and
 * shows the dialog, and after it closes reads isOK, getCoordNumber and isJGD20xx. OK saves the
 * current choices back through DialogInit before closing; Cancel closes without saving.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.BLPoint;
import ixdefen.swing.DialogInit;

public class SHPReadDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	// basic
	private boolean isOK;
	
	// components
	private JComboBox jComboBoxCoordNumber = new JComboBox();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelCoordNumber = new JPanel();
	private JLabel jLabelCoordNumber = new JLabel();
	private TitledBorder titledBorderCoordNumber;
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelNorth = new JPanel();
	private JPanel jPanelCoordSystem = new JPanel();
	private TitledBorder titledBorderCoordSystem;
	private JRadioButton jRadioButtonJGD20xx = new JRadioButton();
	private JRadioButton jRadioButtonTokyo = new JRadioButton();
	private ButtonGroup buttonGroupSystem = new ButtonGroup();
	private GridLayout gridLayout2 = new GridLayout();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JScrollPane jScrollPaneMessage = new JScrollPane();
	private JTextArea jTextAreaMessage = new JTextArea();
	private BorderLayout borderLayout2 = new BorderLayout();

	//*****************************************************************************
	// Constractor/Initializing
	//*****************************************************************************

    public SHPReadDialog(String title)
    {
    	this.setTitle(title);
        try
        {
            // Exceptions from building the components are only printed, so construction continues
            // and the combo fill and ini load below still run.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // コンポーネント初期値
		String[] coordSystems = BLPoint.getCoordinateSystemDescription();
		// Items are added before updateIni(true), so the combo already holds its entries when
		// stored values are applied to it.
		int n = coordSystems.length;
		for(int i = 0; i < n; i++){
	        jComboBoxCoordNumber.addItem(coordSystems[i]);
		}
        
        // Initialize dialog and components by ini information
        updateIni(true);
    }

    private void jbInit() throws Exception
    {
        titledBorderCoordNumber = new TitledBorder("");
        titledBorderCoordSystem = new TitledBorder("");
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                processCancel();
            }
        });
        // Being modal, showing the dialog blocks the caller until OK or Cancel disposes it; only
        // then are the getters meant to be read.
        setModal(true);
        jPanelCenter.setLayout(gridBagLayout1);
        jPanelCoordNumber.setBorder(titledBorderCoordNumber);
        jPanelCoordNumber.setLayout(borderLayout1);
        jLabelCoordNumber.setText("系番号");
        titledBorderCoordNumber.setTitle("平面直角座標系");
        jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
        jPanelCoordSystem.setLayout(gridLayout2);
        jPanelCoordSystem.setBorder(titledBorderCoordSystem);
        titledBorderCoordSystem.setTitle("シェープファイルの座標系");
        // JGD20xx starts selected, but the ini load in the constructor runs after this and may
        // replace the selection.
        jRadioButtonJGD20xx.setSelected(true);
        jRadioButtonJGD20xx.setText("世界測地系（日本測地系20xx）");
        jRadioButtonTokyo.setText("日本測地系（旧日本測地系）");
        gridLayout2.setColumns(1);
        gridLayout2.setRows(2);
        jTextAreaMessage.setBackground(new Color(236, 233, 216));
        jTextAreaMessage.setRows(4);
        jPanelNorth.setLayout(borderLayout2);
        // button group
        buttonGroupSystem.add(jRadioButtonJGD20xx);
        // The group lets at most one of the two datum buttons be selected at a time.
        buttonGroupSystem.add(jRadioButtonTokyo);
        
        // layout
        jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
        jPanelCoordNumber.add(jLabelCoordNumber, BorderLayout.WEST);
        jPanelCoordSystem.add(jRadioButtonJGD20xx, null);
        jPanelCoordSystem.add(jRadioButtonTokyo, null);
        jScrollPaneMessage.getViewport().add(jTextAreaMessage, null);
        jPanelNorth.add(jScrollPaneMessage, BorderLayout.CENTER);

		// The coordinate-number panel sits in grid row 1, below the datum panel in row 0, and its
		// x padding of 214 widens it past the combo's preferred width.
		jPanelCenter.add(
			jPanelCoordNumber,
			new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(0, 2, 10, 7), 214, 0));
		jPanelCenter.add(
			jPanelCoordSystem,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(5, 2, 0, 185), 0, -7));		

        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        this.getContentPane().add(jPanelNorth, BorderLayout.NORTH);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth,  BorderLayout.SOUTH);
    }
    
    // readFile()を伴うのはloadのときだけ
    // updateEnabled()はloadのときだけ最後にやるように
    private void updateIni(boolean isLoad){

        // ini処理とコンポーネント更新のリンク
        DialogInit dialogInit = new DialogInit(this.getTitle());
        
        if(isLoad)
        	dialogInit.readFile();
        
    	// The same three component calls run for both load and save and differ only in the isLoad
    	// flag, so the file is read before them on load and saved after them otherwise.
    	dialogInit.updateIni(
			jComboBoxCoordNumber, 
			jLabelCoordNumber.getText(), 
			null, 
			isLoad);
    	dialogInit.updateIni(
			jRadioButtonJGD20xx,   
			isLoad);
    	dialogInit.updateIni(
			jRadioButtonTokyo,   
			isLoad);

        if(!isLoad){
            dialogInit.saveFile();
        }
        else{
            updateEnabled();
        }

	}
    
    /*-- 親クラスから呼び出されるメソッド --*/

    private void updateEnabled(){
    }
    
    /**
     * Call before each showing, so the message is current and isOK starts false.
     */
    void initialize(String message){
		jTextAreaMessage.setText(message);
		isOK = false;
    }
	
	boolean isOK(){
		return isOK;
	}
	
	/**
	 * Converts the zero-based combo index to a system number: the first entry gives 1, and with no
	 * selection getSelectedIndex is -1, giving 0.
	 */
	int getCoordNumber(){
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}
	
	boolean isJGD20xx(){
		return jRadioButtonJGD20xx.isSelected();
	}

	/**
	 * Returns true as written, so processOk always goes on to save and close.
	 */
	private boolean checkValid(){
		boolean isValid = 
			true
			;
		
		return isValid;
	}


    /**
     * Centers the dialog over parent, then clamps it to the screen. For example, a parent at (100,
     * 50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) = (300, 200). On a 1024x768
     * screen, x is limited to 0..624 and y to 0..468, so (300, 200) is kept. The dialog needs its
     * size first, for example after pack; otherwise the sizes read here are zero.
     */
    public void setLocationToCenter(JFrame parent)
    {
        Point ppoint = parent.getLocation();
        Dimension pdimension = parent.getSize();
        Dimension screenSize = getToolkit().getScreenSize();
        ppoint.translate((pdimension.width - this.getSize().width) / 2,
        				(pdimension.height - this.getSize().height) / 2);
        ppoint.x = Math.max( 0, Math.min(ppoint.x, screenSize.width  - this.getSize().width ) );
        ppoint.y = Math.max( 0, Math.min(ppoint.y, screenSize.height - this.getSize().height) );
        this.setLocation(ppoint.x, ppoint.y);
    }

    /**
     * Saves the choices before setting isOK and disposing, so the next dialog built with the same
     * title loads them.
     */
    private void processOk()
    {
        if (!checkValid())
        {
            return;
        }
        //ini更新
        updateIni(false);
        isOK = true;
        this.dispose();
    }

    /**
     * Closes without saving, so the stored choices stay as they were.
     */
    private void processCancel()
    {
        isOK = false;
        this.dispose();
    }
}
