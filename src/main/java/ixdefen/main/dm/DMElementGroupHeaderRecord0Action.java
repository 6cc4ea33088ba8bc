/*
 * Checks DM data by walking each second-level group and adding every element it holds to a
 * CheckInfo list, together with a message and its geometry. The DM data comes either from the .dm
 * or .kih files in a folder chosen in the dialog, or from the DM data already open in the
 * application. process00 runs runCheck, then reportSettings, checkDmFiles, checkDmData and
 * checkDmGroups in turn, and progress and totals go to landReport. The dialog field is created in
 * processDialog and read by all of those steps, so processDialog must run first. A separate
 * polyline path keeps figure-kind-0 polylines, builds polygons from them, flags polylines not on
 * any polygon edge, and shows the polygons' triangles as a new TIN scene.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/* ---------------------------------------------------------------------- */
/** 要素グループヘッダレコード０をチェックするアクション。
 */
public class DMElementGroupHeaderRecord0Action extends WelraTroAction
{
  private static final long serialVersionUID = 1L;

  private static final String MENU_NAME = "要素グループヘッダレコードチェック";

  /** ダイアログ。 */
  private DMElementGroupHeaderRecord0Dialog dmElementGroupHeaderRecord0Dialog;

  /** コンストラクター。メニューとアプリケーションとを結合します。
   * @param noFunction 親クラスに渡すフラグ。
   * @param appMediator メニューに相対するアプリケーション。
   */
  public DMElementGroupHeaderRecord0Action(boolean noFunction, AppMediator appMediator)
  {
    super(MENU_NAME, noFunction, appMediator);
  }

  /**
   * このアクションのダイアログを表示して設定を取得します。
   *
   * @return 処理を実行するならtrue
   */
   @Override
  public boolean processDialog()
  {
    // The frame is used only to centre the dialog when it is first created.
    final LandFrame landFrame = appMediator.getLandFrame();

    // The dialog is created, packed and centred only once and then reused, so later calls only
    // re-initialize its settings.
    if (dmElementGroupHeaderRecord0Dialog == null)
    {
      dmElementGroupHeaderRecord0Dialog = new DMElementGroupHeaderRecord0Dialog(menuName, appMediator);
      dmElementGroupHeaderRecord0Dialog.initialize();

      dmElementGroupHeaderRecord0Dialog.pack();

      dmElementGroupHeaderRecord0Dialog.setLocationToCenter(landFrame);
    }
    else
    {
      dmElementGroupHeaderRecord0Dialog.initialize(); // 初期化します。
    }
    dmElementGroupHeaderRecord0Dialog.setVisible(true); // ダイアログを表示します。

    // Returns false unless the user confirmed the dialog with OK.
    if (!dmElementGroupHeaderRecord0Dialog.isOK())
    {
      return false;
    }
    return true;
  }

  /**
   * DMチェックを実行します。
   */
  @Override
  public boolean process00(final CheckInfo checkInfo, final CheckInfo summaryInfo, Rect3d rect3d)
  {
    // rect3d is not used, so the check covers all of the data whatever the area, and the method
    // always returns true.
    runCheck(checkInfo, summaryInfo);
    return true;
  }

  /** チェック実行。
   */
  private void runCheck(final CheckInfo checkInfo, final CheckInfo summaryInfo)
  {
    // 設定を表示します。
    reportSettings(checkInfo, summaryInfo);
  }

  /** 設定を報告します。
   *
   * @param checkInfo 追加情報。
   * @param summaryInfo 追加情報。
   */
  private void reportSettings(final CheckInfo checkInfo, final CheckInfo summaryInfo)
  {
    final boolean hasFolders = dmElementGroupHeaderRecord0Dialog.isDmDataStorage();
    final boolean hasDMMemories = dmElementGroupHeaderRecord0Dialog.isDmDataMemory();
    // In this class, level 3 is used for progress and totals and level 4 for conditions that stop
    // or limit the check.
    landReport.report(3, "フォルダ指定 = "+ hasFolders);
    landReport.report(3, "開いているDM = "+ hasDMMemories);

    // チェックします。
    checkDmFiles(checkInfo);
  }

  /** DMファイルをロードしてチェックします。
   *
   * @param checkInfo チェックしたところのリスト。
   */
  private void checkDmFiles(final CheckInfo checkInfo)
  {
    // Folder mode reads the DM files from disk; otherwise the check runs over the DM data already
    // open in the application.
    final boolean hasFolders = dmElementGroupHeaderRecord0Dialog.isDmDataStorage();
    dmElementGroupHeaderRecord0Dialog.isDmDataMemory();
    if (hasFolders)
    {
      final String folder = dmElementGroupHeaderRecord0Dialog.getOpenDm();
      // A null or empty path stops the check before any file is read.
      if (folder == null || folder.length() == 0)
      {
        landReport.report(4, "DMの入力ファイルが指定されていません");
        return;
      }
      final File folderFile = new File(folder);
      if (!folderFile.exists())
      {
        landReport.report(4, folder+"　ファイルがありません");
        return;
      }
      final File[] dms = DMFileUtil.listupDmFiles(folderFile, landReport);
      // A null result stops the check with a message that the folder has no .dm or .kih file.
      if (dms == null)
      {
        landReport.report(4, folderFile.getAbsolutePath()+"に.dmあるいは.kihがありません");
        return;
      }
      for (int index = 0; index < dms.length; index ++)
      {
        // Files that fail to load give null and are skipped without a message, so the loop goes on
        // to the next file.
        final DMData dmData = DMReadAction.createDmData(dms[index], appMediator);
        if (dmData != null)
        {
          landReport.report(3, "リード "+dms[index].getAbsolutePath());
          checkDmData(dmData, checkInfo);
        }
      }
    }
    else
    {
      final DMData[] dmDatas = appMediator.getDmDataArray();
      // A null or empty array means nothing is open, and the check ends with a level 4 message.
      if (dmDatas == null || dmDatas.length == 0)
      {
        landReport.report(4, "開いてあるDMデータがありません");
        return;
      }
      for (int index = 0; index < dmDatas.length; index ++)
      {
        landReport.report(3, "チェック "+dmDatas[index].getFileName());
        checkDmData(dmDatas[index], checkInfo);
      }
    }
  }

  /** DMデータをチェックします。
   *
   * @param dmData DMデータ。
   * @param checkInfo チェックしたところのリスト。
   */
  private void checkDmData(final DMData dmData, final CheckInfo checkInfo)
  {
    checkDmGroups(dmData, checkInfo);
  }

  /** DMグループ２をチェックします。
   *
   * @param dmData DMデータ。
   * @param checkInfo チェックしたところのリスト。
   */
  private void checkDmGroups(final DMData dmData, final CheckInfo checkInfo)
  {
    // Only top-level groups are taken here; their elements are reached through the second-level
    // groups inside them.
    final DMGroup[] dmGroup1 = dmData.getDmGroupArrayShallow();
    if (dmGroup1 == null || dmGroup1.length == 0)
    {
      return;
    }
// This loop only writes class codes to the trace output and has no effect on the result.
Chk.wrt("DMElementGroupHeaderRecord0Action::process10 dmGroup1.length = "+dmGroup1.length);
    for (int index = 0; index < dmGroup1.length; index ++)
    {
      final int classCode1 = dmGroup1[index].getClassCode(); // 分類コード
Chk.wrt("DMElementGroupHeaderRecord0Action::process10 classCode1 = "+classCode1);
    }

    dmElementGroupHeaderRecord0Dialog.isDmDataStorage();
    // This flag decides what each entry stores as its object: the DM element itself when open DM
    // data is checked, or a newly created geometry copy otherwise.
    final boolean hasDMMemories = dmElementGroupHeaderRecord0Dialog.isDmDataMemory();

    // H counts the second-level groups whose element array is not null, empty arrays included, and
    // each entry's number is this counter, so elements of one group share a number. For example,
    // groups of 3 and 2 elements give entries numbered 1,1,1,2,2, with H = 2 and E = 5.
    int dmElementGroupHeadersCount = 0;

    int elementCount = 0;
    for (int index1 = 0; index1 < dmGroup1.length; index1 ++)
    {
      final DMGroup[] dmGroup2 = dmGroup1[index1].getDmGroupArrayShallow();
      // A top-level group with no sub-group array is skipped.
      if (dmGroup2 == null)
      {
        continue;
      }
      for (int index2 = 0; index2 < dmGroup2.length; index2 ++)
      {
        final int classCode2 = dmGroup2[index2].getClassCode(); // 分類コード
Chk.wrt("DMElementGroupHeaderRecord0Action::process04 classCode2 = "+classCode2);
        final DMElem[] dmElem = dmGroup2[index2].getDmElemArrayShallow(); // 要素
        if (dmElem == null)
        {
          continue;
        }
        dmElementGroupHeadersCount ++;

        for (int index3 = 0; index3 < dmElem.length; index3 ++)
        {
          final int classCode3 = dmElem[index3].getClassCode(); // 分類コード
          final int figureKind = dmElem[index3].getFigureKind(); // 図形区分
Chk.wrt("DMElementGroupHeaderRecord0Action::process04 dmElem classCode3 = "+classCode3+" figureKind = "+figureKind);
          // The message gives the file name, the element's 1-based position in its group, its
          // class code and its figure kind with the kind's name.
          String buffer = "要素グループヘッダレコード(階層レベル=2)の要素";
          buffer += " "+ dmData.getFileName();
          buffer += " "+ (index3+1)+ "/"+ dmElem.length;
          buffer += " 分類コード="+classCode3;
          buffer += " 図形区分="+figureKind;
          buffer += " "+ DMInfo.getFigureName(figureKind);
          if (dmElem[index3] instanceof DMPolyline)
          {
            final DMPolyline dmPolyline = (DMPolyline)dmElem[index3];
            final Polyline3d polyline3d = dmPolyline.createPolyline3d();
            // A polyline entry uses its first point as the location and the whole polyline as the
            // geometry to show.
            checkInfo.addInfo(dmElementGroupHeadersCount,
                buffer,
                (hasDMMemories ? dmPolyline : polyline3d),
                dmPolyline.getFirstPoint3d(),
                polyline3d);
          }
          else if (dmElem[index3] instanceof DMTuple)
          {
            final DMTuple dmPoint = (DMTuple)dmElem[index3];
            final Point3d point3d = dmPoint.createPoint3d();
            // A point entry uses the same point as its location, and also as its object when the
            // data is not from memory.
            checkInfo.addInfo(dmElementGroupHeadersCount,
                buffer,
                (hasDMMemories ? dmPoint : point3d),
                point3d);
          }
          else
          {
// Other element types get no entry, but they are still counted in E.
Chk.wrt("DMElementGroupHeaderRecord0Action::process10 not yet dmElem "+dmElem[index3]);
          }
          elementCount ++;
        }
      }
    }

    // Both totals are reported only when at least one element was found.
    if (elementCount > 0)
    {
      landReport.report(3, "要素グループヘッダレコード(階層レベル=2)の要素数 H = "+
          Fmt.insertComma(dmElementGroupHeadersCount));
    }
    if (elementCount > 0)
    {
      landReport.report(3, "要素グループヘッダレコード(階層レベル=2)の要素数 E = "+
          Fmt.insertComma(elementCount));
    }
  }

  /** DMポリラインのネットワークを処理します。
   *
   * @param types　種類が選択されたかどうかを示す配列。
   * @param checkInfo チェックしたところのリスト。
   */
  private void processPolylineNetwork(final boolean[] types, final CheckInfo checkInfo)
  {
    // types picks the class codes to gather from all open DM data; a null result means none
    // matched.
    final DMPolyline[] dmPolyline1 = DMDataUtil.gatherDmPolyline(
        types,
        appMediator.getDmDataArray());
    if (dmPolyline1 == null)
    {
      landReport.report(4, "指定された分類コードの面(E1)線(E2)がありません");
      return;
    }
Chk.wrt("DMElementGroupHeaderRecord0Action::process03 dmPolyline.length = "+Fmt.insertComma(dmPolyline1.length));
    landReport.report(3, "要素数 = "+Fmt.insertComma(dmPolyline1.length));

    final ArrayList<DMPolyline> dmPolyline2 = new ArrayList<DMPolyline>(dmPolyline1.length);
    for (int index = 0; index < dmPolyline1.length; index ++)
    {
      // Only polylines of figure kind 0 are kept; the report text calls them unclassified
      // elements.
      switch (dmPolyline1[index].getFigureKind())
      {
      case 0:  // 図形区分=0 の要素だけを集めます。
        dmPolyline2.add(dmPolyline1[index]);
        break;

      default:
        break;
      }
    }
    if (dmPolyline2.isEmpty())
    {
      landReport.report(4, "指定された分類コードの面(E1)線(E2)で、" +
      "図形区分が非区分の要素がありません");
      return;
    }

    final DMPolyline[] dmPolyline3 = DMPolylineUtil.systemArraycopy(dmPolyline2); // 配列に変換します。
    landReport.report(3, "要素数(図形区分=0) = "+Fmt.insertComma(dmPolyline3.length));

    // ネットワークを作成します。
    final NetWork netWork1 = DMPolylineUtil.createNetWork(dmPolyline3);
    // 面多角形を作成します。
    netWork1.createPolygon(false, null, "");
    // A null polygon array means the kept polylines formed no faces.
    final NetPolygon[] netPolygon = netWork1.getNetPolygon();
    if (netPolygon == null)
    {
      landReport.report(4, "指定された分類コードの面(E1)線(E2)からポリゴンができません");
      return;
    }
Chk.wrt("DMElementGroupHeaderRecord0Action::process03 netPolygon.length = "+Fmt.insertComma(netPolygon.length));
    landReport.report(3, "ポリゴン数 = "+Fmt.insertComma(netPolygon.length));

    // チェック情報を作成します。
    processCheckInfo(dmPolyline3, netPolygon, checkInfo);

    // TINを作成します。
    final ArrayList triPoint = new ArrayList();
  for (int tn = 0; tn < netPolygon.length; tn ++)
  {
    // Each polygon is triangulated, and its triangles are added to the shared list triPoint.
    netPolygon[tn].makeTIN();
    netPolygon[tn].referTriPoint(triPoint);
  }
    final int triPointSize = triPoint.size(); // 三角形の数です。
Chk.wrt("DMElementGroupHeaderRecord0Action::process03 triPoint size = "+Fmt.insertComma(triPointSize));
    // With no triangles there is nothing to show, so no scene is created.
    if (triPointSize == 0)
    {
      landReport.report(4, "指定された分類コードの面(E1)線(E2)からTINができません");
      return;
    }
    landReport.report(3, "TINの三角形の数 = "+Fmt.insertComma(triPointSize));

    // 三角形からシーングラフを作成します。
    final TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(TriPointUtil.systemArraycopy(triPoint));
    processSceneGraph(triPointTile);
  }

  /** 面多角形の線上にない回線をチェック情報に加えます。
   *
   * @param dmPolyline 回線。
   * @param netPolygon 面多角形。
   * @param checkInfo チェックしたところのリスト。
   */
  private void processCheckInfo(final DMPolyline[] dmPolyline, final NetPolygon[] netPolygon,
      final CheckInfo checkInfo)
  {
    // Each polygon's boundary loop becomes a polyline, and the loops are indexed in a
    // CheckSegmentTile for the on-edge test below.
    final Polyline3d[] polyline3d = new Polyline3d[netPolygon.length]; // ポリラインをすべて持ってきます。
    for (int index = 0; index < netPolygon.length; index ++)
    {
      final Polyline3d buffer = netPolygon[index].createPolyline3d();
      polyline3d[index] = buffer; // 面を構成する線ループを得ます。
    }
    final CheckSegmentTile checkSegmentPartition = CheckSegmentTileUtil.createCheckSegmentTile(polyline3d);

    int infoCount = 0;

    // Each polyline is tested with its vertex count and coordinate arrays; one that is not on any
    // boundary gets its own entry, numbered from 1 with a separate counter.
    for (int index = 0; index < dmPolyline.length; index ++)
    {
      // 回線が面多角形の線上にあるかを調べます。
      final boolean isOnBoundary = checkSegmentPartition.isOnSegment(
          dmPolyline[index].getCount(),
          dmPolyline[index].getX(),
          dmPolyline[index].getY());
      if (!isOnBoundary)
      {
        final Polyline3d data3d2 = dmPolyline[index].createPolyline3d();
        final Point3d point3d = data3d2.getFirstPoint();
        String buffer = "TIN作成に関与していない要素";
        buffer += " "+ DMInfo.getMessage(dmPolyline[index]);
        infoCount ++;
        checkInfo.addInfo(infoCount, buffer,
            dmPolyline[index],
            point3d,
            data3d2);
      }
    }
  }

  /** 三角形のリストからシーングラフを作成します。
   *
   * @param triPointTile 三角形のタイル。
   */
  private void processSceneGraph(final TriPointTile triPointTile)
  {
    // TINを削除します。
    appMediator.deleteTIN(0, null, 8);

    // The application's offset vector is passed to the scene along with each triangle list.
    final Vector3d offsetVector = appMediator.getOffsetVector();

    // シーンをつくります。
    final TINScene scene = new TINScene();
    // The tile is queried for lists 0 to 35, and null or empty lists are skipped; delta is passed
    // on with each list.
    for (int delta = 0; delta < 36; delta ++)
    {
      final ArrayList triPoint = triPointTile.getTriPointList(delta);
      if (triPoint == null || triPoint.size() == 0) continue;
      scene.addTriPoint(triPoint, delta, 0, offsetVector);
    }
    scene.setVisible(true);
    scene.setPickable(true);
    // Visibility and pickability are set before compile, since a compiled Java 3D group can
    // restrict later changes.
    scene.getSceneGroup().compile();

    // The compiled group is added to the application's scene so the triangles are drawn.
    appMediator.getTrunkScene().addTinGroup(scene.getSceneGroup());

    // The elevation offset code comes from the scene and is passed to the operation tree node
    // below.
    final int elevOffsetCode = TINMediator.getOffsetCode(scene.getElevOffset());
    // The creator value 8 is the same value given to the deleteTIN call at the start of this
    // method.
    final int creator = 8;
    final TINMediator tinMediator = new TINMediator(triPointTile, scene, creator, "建物", null, appMediator);
    appMediator.addTinMediator(0, tinMediator);
    final DataManager dataManager = appMediator.getDataManager();
    // A tree node is added so that the new TIN appears in the data manager's tree model.
    dataManager.addTinNode(0, tinMediator.createOperationTree(0, dataManager.getDefaultTreeModel(), elevOffsetCode, false, true));
  }
}
