/*
 * Builds and displays a TIN from building outlines. processDialog counts polylines per class code
 * over all DM data, shows a reused dialog and checks that at least one class code is chosen.
 * process00 passes through process01 to process02, which rebuilds the class-code mask from the
 * dialog's state; this means processDialog must have created the dialog first. process03 gathers
 * matching polylines, keeps those with figure kind 0, joins them into network polygons, and logs
 * the elements that lie on no polygon edge. It then triangulates each polygon and tiles the
 * triangles. processSceneGraph replaces the existing TIN and registers the new scene graph,
 * mediator and tree node.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

public class DMTinFromBuilding0Action extends WelraTroAction { 

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIN表示(建物)";
    /**
     * Created once and reused; process02 reads the class-code choice from it after processDialog
     * has closed.
     */
    private DMTinFromBuilding0Dialog dmTinFromBuilding0Dialog;

	public DMTinFromBuilding0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

    /**
     * ダイアログ表示
     */
 	public boolean processDialog() {

        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        if (dmMediatorList==null || dmMediatorList.size()<=0) {
            OkHelpDialog.showDialog(menuName, 
                "DMデータがありません", 
                "DMTinFromBuilding0Dialog",  appMediator.getLandFrame());
            return false;
            
        }
            
	    // 分類コード毎の要素数を取得
	    int[] classCodePolygonCount = new int[10000];
	    // Indexed by class code (0–9999); each data set adds its counts into the same arrays.
	    int[] classCodeLineCount = new int[10000];
	    int size = dmMediatorList.size();
	    for (int i=0; i<size; i++) {
	        ((DMMediator)dmMediatorList.get(i)).getDmData().getClassCodeCountPolyline(
	            classCodePolygonCount, classCodeLineCount, true, false);
	    }

	    // 拡張DMかどうかを取得
	    boolean isExtendDm = appMediator.isExtendDm();
            
         // ダイアログ表示
        LandFrame landFrame = appMediator.getLandFrame();
        if (dmTinFromBuilding0Dialog == null) {
            dmTinFromBuilding0Dialog = new DMTinFromBuilding0Dialog(
                menuName, classCodePolygonCount, classCodeLineCount,
                isExtendDm, landFrame, appMediator);
            dmTinFromBuilding0Dialog.initialize(
                classCodePolygonCount, classCodeLineCount, isExtendDm);
            dmTinFromBuilding0Dialog.pack();
            dmTinFromBuilding0Dialog.setLocationToCenter(landFrame);

        } else {
            dmTinFromBuilding0Dialog.initialize(
                classCodePolygonCount, classCodeLineCount, isExtendDm);
        }
        dmTinFromBuilding0Dialog.setVisible(true);
        if (!dmTinFromBuilding0Dialog.isOK()) {
            return false; // cancel
        }
        
        // 指定分類コード
        boolean[] targetCode = new boolean[10000];
        // The building option fixes the targets to codes 3001–3004 and ignores any per-code
        // selection.
        if (dmTinFromBuilding0Dialog.isClassCode3001()) {
        	targetCode[3001] = true;
        	targetCode[3002] = true;
            targetCode[3003] = true;
            targetCode[3004] = true;
     
        } else {
           int targetCount = dmTinFromBuilding0Dialog.getTargetCode(targetCode);
           // An empty selection returns false with a message, so processing does not start.
           if (targetCount<=0) {
               OkHelpDialog.showDialog(menuName, 
               "[分類コード指定]で、ひとつ以上の要素を選択してください", 
               "DMTinFromBuilding0Dialog",  appMediator.getLandFrame());
              return false;
           }
        }

        return true;
    }
  
    /**
     * 処理の実行
     */
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

        process01(checkInfo, confirmInfo);
        // Always returns true; failures inside processing are reported through landReport rather
        // than through the return value.
        return true;
    }

    /**
     * ここからは処理実行のコントロールのみ
     */
    private void process01(CheckInfo checkInfo, CheckInfo confirmInfo) {
      	
      // 処理実行
      process02(checkInfo, confirmInfo);
    }
    

    /**
     * 対象の分類コードを決めてTIN作成に進む
     */
    private void process02(CheckInfo checkInfo, CheckInfo confirmInfo) {

        boolean[] targetCode = new boolean[10000];
        // The mask is rebuilt from the dialog here because processDialog keeps its mask only as a
        // local variable.
        if (dmTinFromBuilding0Dialog.isClassCode3001()) {
        	targetCode[3001] = true;
        	targetCode[3002] = true;
            targetCode[3003] = true;
            targetCode[3004] = true;
     
        } else {
           int targetCount = dmTinFromBuilding0Dialog.getTargetCode(targetCode);
           if (targetCount<=0) {
               OkHelpDialog.showDialog(menuName, 
               "[分類コード指定]で、ひとつ以上の要素を選択してください", 
               "DMTinFromBuilding0Dialog",  appMediator.getLandFrame());
              return;
           }
        }
        
        process03(targetCode, checkInfo);
    }
        
    /**
     * 面(E1)+線(E2)からTIN作成と表示
     */
    private void process03(boolean[] targetCode, CheckInfo checkInfo) {

        // 要素収集
        DMPolyline[] dmPolylineAll = DMDataUtil.gatherDmPolyline(
            targetCode, appMediator.getDmDataArray()); 
        // A null result means no polyline matched the target codes.
        if (dmPolylineAll == null) {
            landReport.report(4, 
              "指定された分類コードの面(E1)線(E2)がありません");
            return;
          }
        Chk.wrt("DMTinFromBuilding0Action::process03 dmPolyline.length = "+
        Fmt.insertComma(dmPolylineAll.length));

        landReport.report(3, 
            "要素数 = "+Fmt.insertComma(dmPolylineAll.length));

        // 面(E1)+線(E2)から図形区分が0の要素を取り出す
        ArrayList arraylist = new ArrayList(dmPolylineAll.length);
        // Only figure kind 0 is kept; every other kind is dropped.
        for (int i=0; i<dmPolylineAll.length; i++) {
          switch (dmPolylineAll[i].getFigureKind()) {
	              case 0:
	            	  arraylist.add(dmPolylineAll[i]);	            	  
	            	  break;
	              default:
	                  break;
          }
        }
        if (arraylist.isEmpty()) {
          landReport.report(4, 
            "指定された分類コードの面(E1)線(E2)で、図形区分が非区分の要素がありません");
          return;
        }
        
        // The filtered array replaces the full one, so polygon building and the unused-element
        // check see only kind-0 elements.
        dmPolylineAll = DMPolylineUtil.systemArraycopy(arraylist);
        landReport.report(3, 
            "要素数(図形区分=0) = "+Fmt.insertComma(dmPolylineAll.length));
        
		// ネットワーク⇒ポリゴン
		NetWork netWork = DMPolylineUtil.createNetWork(dmPolylineAll);
		netWork.createPolygon(false, null, "");
		NetPolygon[] polygonAll = netWork.getNetPolygon();
        // A null polygon array ends processing with a report.
        if (polygonAll==null) {
          landReport.report(4, 
            "指定された分類コードの面(E1)線(E2)からポリゴンができません");
          return;
        }

        Chk.wrt("DMTinFromBuilding0Action::process03 netPolygon.length = "+
        Fmt.insertComma(polygonAll.length));
        
        landReport.report(3, 
            "ポリゴン数 = "+Fmt.insertComma(polygonAll.length));
        
        // CheckInfo
        processCheckInfo(dmPolylineAll, polygonAll, checkInfo);
        
        // TIN作成
        ArrayList triPointList = new ArrayList();
        // Each polygon is triangulated on its own, and its triangles are appended to one shared
        // list.
        for (int i=0; i<polygonAll.length; i++) {
        	polygonAll[i].makeTIN();
        	polygonAll[i].referTriPoint(triPointList);
        }
        int triPointSize = triPointList.size();
       
        Chk.wrt("DMTinFromBuilding0Action::process03 triPoint size = "+
        		Fmt.insertComma(triPointSize));

        // Zero triangles ends processing before any existing TIN is removed.
        if (triPointSize==0) {
            landReport.report(4, 
              "指定された分類コードの面(E1)線(E2)からTINができません");
            return;
        }
        
        landReport.report(3, 
            "TINの三角形の数 = "+Fmt.insertComma(triPointSize));
        
        // ラージグリッド
        TriPointTile triPointTile = 
        TriPointTileUtil.createTriPointTile(
            TriPointUtil.systemArraycopy(triPointList));

        // シーングラフの作成と登録
        processSceneGraph(triPointTile);
    }
  
   /*
    * ポリゴンの辺に乗らずTIN作成に使われなかった要素を記録する
    */
   private void processCheckInfo(DMPolyline[] dmPolylineAll,
       NetPolygon[] polygonAll, CheckInfo checkInfo)
   {
       // 面線配列に対するチェック面
       Polyline3d[] polylines = new Polyline3d[polygonAll.length];
       for (int j=0; j<polygonAll.length; j++) {
           polylines[j] = polygonAll[j].createPolyline3d();
       }
       CheckSegmentTile checkSegmentTile = 
          CheckSegmentTileUtil.createCheckSegmentTile(polylines);
       
       // ポリゴンの辺上にあるかのチェック
       int c=0;
       // An element counts as used when isOnSegment finds it on a polygon edge. Unused elements
       // are numbered from 1 by the pre-increment, and the first point of their outline marks
       // their location.
       for (int i=0; i<dmPolylineAll.length; i++) {
           if (checkSegmentTile.isOnSegment(dmPolylineAll[i].getCount(),
                  dmPolylineAll[i].getX(), dmPolylineAll[i].getY())) continue;

           // 未使用の面対象
           Polyline3d drawPolyline = dmPolylineAll[i].createPolyline3d(); 
           Point3d drawPoint = drawPolyline.getFirstPoint();
           String msg = "TIN作成に関与していない要素"+
            " "+DMInfo.getMessage(dmPolylineAll[i]);
           checkInfo.addInfo(++c, msg, dmPolylineAll[i], drawPoint, drawPolyline);
       }
   }
       
    private void processSceneGraph(TriPointTile triPointTile) {

        // 既に表示されているTINを消す
        appMediator.deleteTIN(0, null, 8);

        // シーングラフ作成
        Vector3d rasterOffset = appMediator.getOffsetVector();
        TINScene tinScene = new TINScene();
        // Covers the 36 tile indices; a tile with no triangles adds nothing to the scene.
        for (int x=0; x<36; x++) {
           ArrayList triPointArrayList = triPointTile.getTriPointList(x);
           if (triPointArrayList==null || triPointArrayList.size()==0) continue;
           tinScene.addTriPoint(triPointArrayList, x, 0, rasterOffset);
        }

        // シーングラフは表示・ピック対象
        tinScene.setVisible(true);
        tinScene.setPickable(true);
        // Visibility and picking are set before compile, because a compiled Java 3D group can
        // afterwards only change what its capabilities allow.
        tinScene.getSceneGroup().compile();
        
        // シーングラフの登録
        appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());
        // TINデータを生成
        int offsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
        TINMediator tinMediator = 
         new TINMediator(triPointTile, tinScene, 8,
           "建物", null, appMediator);

        // オペレーションツリーの作成と登録
        appMediator.addTinMediator(0, tinMediator);
        DataManager dataManager = appMediator.getDataManager();
        dataManager.addTinNode(0, 
          tinMediator.createOperationTree(0, dataManager.getDefaultTreeModel(), offsetCode,
                  false,  true));
    }
}
