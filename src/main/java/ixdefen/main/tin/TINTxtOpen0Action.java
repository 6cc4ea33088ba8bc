/*
 * Opens one or more TIN text files and shows them as semi-transparent TIN in the 3D scene.
 * processDialog lazily builds one multi-select file chooser with an options panel as its
 * accessory, validates the options, saves them, and records the folder. process00 then calls
 * process01, which either loads each file as its own tile or merges all files into one tile
 * clipped to a circle around reference point 0. process02 turns each tile into a transparent
 * TINScene, registers a TINMediator and adds a tree node. process01 relies on processDialog having
 * created the chooser and the panel.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.txt.TXTFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;

/**
 * ファイル(テキストデータ)(.txt)の半透明表示
 *
 * <p>
 * ・参照点と半径を指定して、すべてのファイルから、必要な部分だけ抜き出す。
 *      参照点と半径は、1番目の参照点。半径はダイアログにより設定する。
 *      ・参照点あり
 *      ・参照点なし(全範囲読み込み)
 *</p>
 */
public class TINTxtOpen0Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    public static final String MENU_NAME = "開く TIN(.txt) 半透明表示";
    /**
     * Created once and reused, so the last folder, the selection and the panel options carry over
     * between runs. process01 reads the chosen files from it.
     */
    private JFileChooser            jFileChooser;
    private TINTxtOpen0Panel    tinTxtOpen0Panel;

    /**
     * コンストラクタ
     *        @param menuName     メニュー名
     *     @param appMediator
     */
    public TINTxtOpen0Action( String        menuName,
                                            AppMediator appMediator )
    {
        super( menuName, appMediator );
    }

    //------------------------------------------------------------
    // ダイアログ
    //------------------------------------------------------------
    /**
     * ダイアログ
     *            @return true=処理実行、falseの場合はキャンセル
     */
    public boolean processDialog()
    {
        super.measureInitialize();
        // Built only on the first call. Later calls reuse the same chooser and accessory panel.
        if( jFileChooser == null ){
            // ファイルチューザ
            jFileChooser = new JFileChooser();
            jFileChooser.setDialogTitle( menuName );
            SwingUtil.increaseFileChooserHeight( jFileChooser );

            // ファイルチューザで最後に使用したフォルダ
            LastFolder.updateCurrentDirectory( jFileChooser, 1 );
            tinTxtOpen0Panel = new TINTxtOpen0Panel( menuName, jFileChooser, appMediator );
            tinTxtOpen0Panel.initialize();
            jFileChooser.setAccessory( tinTxtOpen0Panel );

            // 可能なファイル名を指定：txt
            jFileChooser.setFileFilter( new TXTFileFilter() );
            // Several files can be chosen. process01 uses getSelectedFiles, while getSelectedFile
            // below only confirms that a choice was made and supplies the folder to remember.
            jFileChooser.setMultiSelectionEnabled(true);
        }
        //---- チェックボックスの状態に従い、パネルのEnabled
        tinTxtOpen0Panel.updateEnabled();

        LandFrame landFrame = appMediator.getLandFrame();
        if( jFileChooser.showOpenDialog( landFrame )
                              != JFileChooser.APPROVE_OPTION )
        {
            return( false );
        }
        File file = jFileChooser.getSelectedFile();
        // A null file means nothing was chosen even though the dialog was approved, which is
        // treated as a cancel.
        if( file == null ){
            return( false );    // ファイルなし
        }
        //---- チェック
        if( !tinTxtOpen0Panel.checkValid( menuName, appMediator ) ){
            // Invalid panel options cancel the action before any settings are saved.
            return( false );
        }
        //---- 初期値保存
        tinTxtOpen0Panel.updateIni( false, null );

        // Stores the folder under the same slot 1 that updateCurrentDirectory reads when the
        // chooser is created.
        LastFolder.setFolderName( file, 1, "txt" );
        return( true );
    }

    //------------------------------------------------------------
    // 処理実行
    //------------------------------------------------------------
    /**
     * ０の処理
     *        @param checkInfo0   未使用
     *        @param checkInfo1   未使用
     *        @param area         対象範囲(未使用)
     *        @return 常にtrue
     */
    public boolean process00( CheckInfo  checkInfo0,
                            CheckInfo  checkInfo1,
                            Rect3d     area )
    {
        // Returns true regardless of whether anything was displayed.
        process01( area );
        return( true );
    }

    /**
     * ０の処理
     *            @param area         対象範囲(未使用)
     */
    public void process01( Rect3d     area )
    {
        File[] arrayFile = jFileChooser.getSelectedFiles();
        if( arrayFile == null ) return;

        boolean isInsideCircle = tinTxtOpen0Panel.isInsideCircle();

        // Whole-file mode: each file is read separately, files that yield a null tile are skipped,
        // and each remaining tile is shown under its own file name.
        if( !isInsideCircle ){
            // 参照点なし(全範囲読み込み)
            for( int i = 0; i < arrayFile.length; i++ ){
                TriPointTile tile = TINTxtReader.createTriPointTile( arrayFile[ i ], landReport );
                if( tile == null ) continue;
                // 表示
                process02( arrayFile[ i ].getName(), tile );
            }
        }
        else{
            // 参照点あり
            Point3d referencePoint = appMediator.getReferencePoint( 0 );
            // Without reference point 0 the circle mode shows nothing and reports nothing.
            if( referencePoint == null ){
                return;
            }
            double circleR = tinTxtOpen0Panel.getCircleRadius();
            // リーダ
            measureString0 = "TIN(.txt)をリード";
            // All selected files are merged into one tile. Only the reference point's x and y are
            // used, so the circle is taken in plan with the panel's radius.
            TriPointTile tile = TriPointTileUtil.readTinTxtInCircle( arrayFile,
                                                                                                       referencePoint.x,
                                                                                                       referencePoint.y,
                                                                                                       circleR,
                                                                                                       appMediator.getLandFrame(),
                                                                                                       landReport );

            // A null tile means no triangle fell inside the circle. The level-4 report is the only
            // output.
            if( tile == null ){
                landReport.report( 4,
                                          "参照点を中心とする円内に、TINの三角ポリゴンがありません" );
                return;
            }
            landReport.report( 3,
                              "参照点を中心とする円内のTINの三角ポリゴン数 = " + Fmt.insertComma( tile.size() ) );
            // The display name embeds the radius as Java formats a double, so a radius of 50
            // appears as 50.0.
            measureString0 = "表示処理";
            // 表示
            process02( "参照点を中心とする円内(半径=" + circleR + ")", tile );
        }
    }

    // 表示
    private void process02( String tinFileName, TriPointTile tile )
    {
        //---- 地図の範囲を読み込む
        Rect3d mapRect3d = (Rect3d)tile.getRect3d().clone();
        // The cloned rectangle, rather than the tile's own, is handed to the trunk scene. It is
        // added as not visible.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        trunkScene.getCenter();
        boolean visible = false;
        trunkScene.addMapRectangle( mapRect3d, visible );

        //---- シーングラフの追加
        // ＊オフセットをかけたTINを追加する
        Vector3d offset = appMediator.getOffsetVector();
        // Without an offset vector the method stops after the map rectangle has been added, so no
        // TIN scene, mediator or tree node is created.
        if( offset == null ){
            ErrorLog.println( "TINTxtToWaterVolume0Action::addSceneGraph null offsetVector" );
            return;
        }

        //---- 色とTINScene
        Color color = tinTxtOpen0Panel.getColorColor();
        float transparency = tinTxtOpen0Panel.getTransparency();
        TINScene tinScene = new TINScene( color, transparency, true );

        // インデックスごとの三角形をシーンに追加
        for( int indexRotationZ = 0; indexRotationZ < 36; indexRotationZ++ ){
            ArrayList triPointList = tile.getTriPointList( indexRotationZ );
            if( triPointList == null || triPointList.size() == 0 ) continue;

            tinScene.addTriPoint( triPointList, indexRotationZ, 0, offset );
        }

        // シーングラフ
        tinScene.setVisible( true );
        tinScene.setPickable( true );
        // The panel's elevation offset is stored on the scene and later converted to sceneNo for
        // the tree node.
        tinScene.setElevOffset( tinTxtOpen0Panel.getOffsetMeter() );
        // Compile is called last, after the triangles and the visibility and picking flags are
        // set, and before the group is attached to the trunk scene.
        tinScene.getSceneGroup().compile();

        trunkScene.addTinGroupTransparent( tinScene.getSceneGroup() );

        //---- TINMediator
        int sceneNo = TINMediator.getOffsetCode( tinScene.getElevOffset() );
        // The mediator and its tree node are both registered under index 0, matching each other.
        TINMediator tinMediator = new TINMediator( tile, tinScene, 1, tinFileName, null, appMediator );
        appMediator.addTinMediator( 0, tinMediator );

        //---- JTree に追加
        DataManager landDataManager = appMediator.getDataManager();
        landDataManager.addTinNode( 0,
                tinMediator.createOperationTree( 0,
                                                                landDataManager.getDefaultTreeModel(),
                                                                sceneNo,
                                                                false, true ) );
    }
}
