/*
 * Builds the texture-mapping options panel: where the image position comes from (world file,
 * GeoTIFF with a plane rectangular coordinate system number, or DM sheet from the file name),
 * display resolution and whether the image is a photo or a picture. The constructor lays out the
 * components, fills the coordinate system list and then restores the saved choices from the ini
 * section named by title. The file-name option is removed for option key types outside a fixed
 * set. The package-level query methods let the owning dialog read the choices, and
 * updateIni(false) writes them back.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.BLPoint;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.AppOpt;

/**
 * テクスチャマッピングダイアログのパネル部分
 */
class TextureMappingPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Names the ini section used by DialogInit, so panels created with the same title share their
     * saved settings.
     */
    private String title;
// 部品
    private JCheckBox jCheckBoxRefWorldFile = new JCheckBox();
    private JCheckBox jCheckBoxRefFileName = new JCheckBox();
    private JRadioButton jRadioButtonResolutionHigh = new JRadioButton();
    private  JRadioButton jRadioButtonResolutionLow = new JRadioButton();
// レイアウト
    private JPanel jPanelRefer = new JPanel();
    private JPanel jPanelMain = new JPanel();
    private JPanel jPanelResolution = new JPanel();
    private ButtonGroup buttonGroupResolution = new ButtonGroup();
    private GridLayout gridLayout2 = new GridLayout();
    private GridLayout gridLayout1 = new GridLayout();
    private JCheckBox jCheckBoxRefGeoTIFF = new JCheckBox();
    private JPanel jPanelCoordNumber = new JPanel();
    private JLabel jLabelCoordNumber = new JLabel();
    private JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
    private BorderLayout borderLayout1 = new BorderLayout();
	private final ButtonGroup buttonGroupImageHint = new ButtonGroup();

	private JRadioButton jRadioButtoImageHintPhoto;
	private JRadioButton jRadioButtoImageHintPicture;

	/**
     * テクスチャマッピングダイアログのパネル部分
     */
    TextureMappingPanel( String title ) {
        this.title = title;
        try{
            // A layout failure is only printed and construction goes on with whatever components
            // were set up.
            jbInit();
        }catch(Exception e){
            e.printStackTrace();
        }
        // 座標系のコンボボックスを入れます
        String[] coordinateSystemDescription = BLPoint.getCoordinateSystemDescription();
        for ( int i = 0; i < coordinateSystemDescription.length; i++ ) {
            jComboBoxCoordNumber.addItem( coordinateSystemDescription[i] );
        }
        // Reading runs after the list is filled and before the switch, so a saved file-name choice
        // is cleared again below for types without that option.
        updateIni( true );
        // For the listed option key types the file-name check box stays as laid out; any other
        // type disables it, clears it and takes it off the panel, so isRefFileName returns false.
        switch ( AppOpt.getOptKeyType() ) {
        case 4:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 19:
        case 20:
        case 44:
        case 45:
            break;
        default:
            // 上記以外ではファイル名参照を無効にして取り除きます
            jCheckBoxRefFileName.setEnabled( false );
            jCheckBoxRefFileName.setSelected( false );
            jPanelRefer.remove( jCheckBoxRefFileName );
        }
    }
    /**
     * コンポーネントの初期化処理
     * @throws Exception
     */
    private void jbInit() throws Exception{
		this.setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		JPanel jPanel = new JPanel();
		jPanelMain.add(jPanel, BorderLayout.CENTER);
		jPanel.setLayout(new BorderLayout(0, 0));
		// These defaults hold only until updateIni(true) in the constructor applies any saved
		// values.
		jCheckBoxRefWorldFile.setSelected( true );
		jCheckBoxRefFileName.setSelected( true );
		jPanel.add(jPanelRefer, BorderLayout.NORTH);
        jPanelRefer.setLayout( gridLayout1 );
        jPanelRefer.setBorder(new TitledBorder(UIManager.getBorder(
                "TitledBorder.border"), "位置", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0))
        );
        jCheckBoxRefWorldFile.setText("1 ワールドファイル(.tfwなど)を参照する");
        jCheckBoxRefFileName.setText( "3 ファイル名からDMの図郭を特定する" );
        gridLayout1.setColumns(1);
        // Four rows for the world file, GeoTIFF, coordinate system and file-name entries, in that
        // order.
        gridLayout1.setRows(4);
        jCheckBoxRefGeoTIFF.setText("2 GeoTIFF");
        // Toggling GeoTIFF immediately enables or disables the coordinate system label and list.
        jCheckBoxRefGeoTIFF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxRefGeoTIFF_actionPerformed(e);
            }
        });
        jPanelCoordNumber.setLayout(borderLayout1);
        jLabelCoordNumber.setText("平面直角座標系");
        jPanelCoordNumber.add( jComboBoxCoordNumber, BorderLayout.CENTER );
        jPanelCoordNumber.add( jLabelCoordNumber, BorderLayout.WEST );
        jPanelRefer.add(jCheckBoxRefWorldFile, null);
        jPanelRefer.add(jCheckBoxRefGeoTIFF, null);
        jPanelRefer.add(jPanelCoordNumber, null);
        jPanelRefer.add(jCheckBoxRefFileName, null);
        jPanel.add(jPanelResolution, BorderLayout.CENTER);
        jPanelResolution.setBorder(new TitledBorder(UIManager.getBorder(
                "TitledBorder.border"), "表示", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0))
        );
        jPanelResolution.setLayout(gridLayout2);
		jRadioButtonResolutionHigh.setSelected(true);
        jRadioButtonResolutionHigh.setText("高解像度");
        jRadioButtonResolutionLow.setText("低解像度");
		
		JPanel panel = new JPanel();
		jPanel.add(panel, BorderLayout.SOUTH);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像について", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new GridLayout(2, 0, 0, 0));
		
		jRadioButtoImageHintPhoto = new JRadioButton("写真");
		buttonGroupImageHint.add(jRadioButtoImageHintPhoto);
		// Photo starts selected; the button group keeps the two hints mutually exclusive.
		jRadioButtoImageHintPhoto.setSelected(true);
		panel.add(jRadioButtoImageHintPhoto);
		
		jRadioButtoImageHintPicture = new JRadioButton("絵");
		buttonGroupImageHint.add(jRadioButtoImageHintPicture);
		panel.add(jRadioButtoImageHintPicture);
        gridLayout2.setColumns(1);
        gridLayout2.setRows(2);
        buttonGroupResolution.add( jRadioButtonResolutionHigh );
        buttonGroupResolution.add( jRadioButtonResolutionLow );
        jPanelResolution.add(jRadioButtonResolutionHigh, null);
        jPanelResolution.add(jRadioButtonResolutionLow, null);
		JPanel panel_1 = new JPanel();
		jPanelMain.add(panel_1, BorderLayout.SOUTH);
		
				JButton buttonHelp = new JButton( "ヘルプ" );
				panel_1.add(buttonHelp);
				buttonHelp.addActionListener(new ActionListener(){
				    public void actionPerformed( ActionEvent e){
				        DialogHelp.processHelp( "TextureMappingPanel" );
				    }
				});
    }
    /**
     * ＧｅｏＴＩＦＦチェックボックスの状況に合わせて
     * 平面直角座標の系を選択可能・不可とします。
     */
    private void updateEnabled() {
        // The coordinate system number only applies to GeoTIFF, so the label and list follow that
        // check box.
        jLabelCoordNumber.setEnabled( jCheckBoxRefGeoTIFF.isSelected() );
        jComboBoxCoordNumber.setEnabled( jCheckBoxRefGeoTIFF.isSelected() );
    }
    /**
    * iniファイルを更新します
    * @param read ＩＮＩファイルから読み込む、読み込み順序を間違えないこと
    */
    void updateIni( boolean read ) {
        // When reading, the file is loaded before any component is updated; when writing, every
        // component is stored before saveFile, which is why the order below matters.
        DialogInit dialogInit = new DialogInit( title );
    // 読み込み
        if ( read ) {
            dialogInit.readFile();
        }
    // 各部品
        dialogInit.updateIni( jCheckBoxRefWorldFile, read );
        dialogInit.updateIni( jCheckBoxRefGeoTIFF, read );
        // The combo box is stored under the label's text, "平面直角座標系".
        dialogInit.updateIni( jComboBoxCoordNumber, jLabelCoordNumber.getText(), null, read );
        dialogInit.updateIni( jCheckBoxRefFileName, read );
        dialogInit.updateIni( jRadioButtonResolutionHigh, read );
        dialogInit.updateIni( jRadioButtonResolutionLow, read );
        // The two hint buttons are passed explicit keys, unlike the other components here.
        dialogInit.updateIni( jRadioButtoImageHintPhoto, "jRadioButtoImageHintPhoto", read );
        dialogInit.updateIni( jRadioButtoImageHintPicture, "jRadioButtoImageHintPicture", read );
    // 保存
        if ( ! read ) {
            dialogInit.saveFile();
        } else {
            // After a read, the coordinate controls are synced with the restored GeoTIFF state,
            // because restoring does not go through the check box's action listener.
            updateEnabled();
        }
    }
    /**
     * 初期化します
     */
    void initialize( boolean activeMode ){
        // This changes only enablement; where the constructor removed the check box, it stays off
        // the panel and cleared.
        jCheckBoxRefFileName.setEnabled( activeMode );
    }
// 質問
/**
 * ワールドファイルを参照します
 */
boolean isRefWorldFile() {
    return jCheckBoxRefWorldFile.isSelected();
}
/**
 * GeoTIFF情報からテクスチャマッピング位置を決定します
 */
boolean isRefGeoTIFF() {
    // A disabled GeoTIFF box counts as not selected even when it is checked.
    if ( ! jCheckBoxRefGeoTIFF.isEnabled() ) {
        return false;
    }
    if ( jCheckBoxRefGeoTIFF.isSelected() ) {
        return true;
    }
    return false;
}
/**
 * 平面直角座標で作られたＧｅｏＴＩＦＦ画像の座標系番号を返します
 * @return 座標系番号
 */
int getCoordNumber(){
    // The list index is zero-based and system numbers start at 1, so the first entry gives 1; with
    // no selection the index -1 gives 0.
    return jComboBoxCoordNumber.getSelectedIndex() + 1;
}

/**
 * ＤＭのファイル名から範囲を特定します
 */
boolean isRefFileName() {
    // A disabled box reads as false whatever its checked state.
    if ( jCheckBoxRefFileName.isEnabled() ) {
        return jCheckBoxRefFileName.isSelected();
    }
    return false;
}
/**
 * 高解像度表示
 */
boolean isResolutionHigh() {
    return jRadioButtonResolutionHigh.isSelected();
}
/**
 * 画像は写真 
 */
boolean isImageHintPhoto() {
    return jRadioButtoImageHintPhoto.isSelected();
}
/**
 * 画像は絵 
 */
boolean isImageHintPicture() {
    return jRadioButtoImageHintPicture.isSelected();
}
// イベント
private void jCheckBoxRefGeoTIFF_actionPerformed(ActionEvent e) {
    updateEnabled();
}
}
