/*
 * For each polygon shapefile in a target folder, this action finds the reference polygon shapefile
 * with the same name in a reference folder and adds the fields chosen in the dialog to the target.
 * Each added field gets the most frequent value among the reference polygons that overlap the
 * target polygon enough. Reference record rectangles go into a RectChecker grid, which picks
 * candidates before the exact polygon intersection is computed. Coordinates are multiplied by 1e5
 * when they look like decimal latitude/longitude. Record temporary slots are shared state: target
 * records hold a DataSet of counts, and reference records cache their converted polygons. The
 * result is written under the same name in a save folder, and the .prj file is copied.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * [SHP] シェープにフィールドを追加
 * 
 */
public class SHPAddField22Action extends WelraTroAction {
  private static final long serialVersionUID = 1;
  /** メニュー表示名 */
  private static final String MENU_NAME = "シェープにフィールドを追加(ポリゴンとポリゴンのフィールド最頻値2)";
  /** 重なる領域の面積比がこれ以上の場合のみに補てんする */
  private static final double RATIO_AREA_0_DOT_001 = 0.01;
  
  /**
   * Created lazily by processDialog or processDialogForBatch and reused afterwards. Every
   * processing step reads field names and folders from it, so one of those two methods must run
   * before process00.
   */
  private SHPAddField22Dialog shpAddField22Dialog;

  public SHPAddField22Action(boolean inAddUndoBuffer,
      AppMediator inAppMediator) {
    super(MENU_NAME, inAddUndoBuffer, inAppMediator);
  }

  /**
   * Sets hasLicense to true when either option check passes. It never sets it to false here, so a
   * true value stays set across calls.
   */
  private void processCheckLicense() {
    // 強制的に免許めいたものを付ける
    if (OptOpt.option_fukken_co_jp_20190201()) {
      hasLicense = true;
    }
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }
  
  /**
   * (non-Javadoc)
   * ダイアログを表示する
   * 
   * @see ixdefen.main.WelraTroAction#processDialog()
   */
  @Override
  public boolean processDialog() {
    // The license check runs before the dialog so that the warning is shown first. Processing is
    // still allowed without a license.
    processCheckLicense();
    if (! hasLicense) {
      appMediator.showWarningDialog(this.menuName, "ライセンスがないので、一部のデータを改変します");
    } 

    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    
    // The first call builds, packs and centers the dialog on the land frame. Later calls only
    // reinitialize it, so the window keeps its last position.
    if (shpAddField22Dialog == null) {
      // 一回目は作成
      shpAddField22Dialog = new SHPAddField22Dialog(MENU_NAME, className,
          null, appMediator);
      shpAddField22Dialog.initialize();
      shpAddField22Dialog.pack();
      shpAddField22Dialog.setLocationToCenter(landFrame);
    } else {
      // 二回目以降
      shpAddField22Dialog.initialize();
    }
    shpAddField22Dialog.setVisible(true);

    // Only a confirmed dialog lets the action continue to process00.
    if (!shpAddField22Dialog.isOK()) {
      return false;
    }
    return true;
  }

  /**
   * バッチ処理用にダイアログを準備する
   */
  public void processDialogForBatch(File inBatchScriptFile, Reportable inLogReportable) {
    // Batch variant: it shows no dialog and no license warning. The script file goes to the
    // constructor on first creation, or through updateIni before initialize on reuse, so that
    // initialize sees the script's values.
    processCheckLicense();
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    
    if (shpAddField22Dialog == null) {
      // 一回目は作成
      shpAddField22Dialog = new SHPAddField22Dialog(MENU_NAME, className,
          inBatchScriptFile, appMediator);
      shpAddField22Dialog.initialize();
      shpAddField22Dialog.pack();
      shpAddField22Dialog.setLocationToCenter(landFrame);
    } else {
      // バッチスクリプトファイルの情報に基づいて更新するだけ
      shpAddField22Dialog.updateIni(true, inBatchScriptFile);
      // 二回目以降
      shpAddField22Dialog.initialize();
    }
  }

  /**
   * (non-Javadoc)
   * 
   * 実処理
   * 
   * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo,
   *      ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d,
   *      ixdefen.swing.GeoStateEdit)
   */
  @Override
  public boolean process00(CheckInfo inCheckInfo, CheckInfo inConfirmInfo,
      Rect3d ioRect, GeoStateEdit ioEdit) {

    // Returns true whatever happens below; problems are only reported through landReport.
    process01(inCheckInfo, inConfirmInfo, ioRect);
    return true;
  }

  public void process01(CheckInfo inCheckInfo, CheckInfo inConfirmInfo,
      Rect3d ioRect) {

    // ライセンスがなくても処理は続ける
    if (!hasLicense) {
      // Reported at level 4 but not fatal. Without a license, the write in process04 is told to
      // alter the output data.
      landReport.report(
          4,
          menuName + " - ライセンスが設定されていません");
    }

    process02(inCheckInfo, inConfirmInfo, ioRect);
  }

  private void process02(CheckInfo inCheckInfo, CheckInfo inConfirmInfo, Rect3d ioRect) {
    // 参照のフィールド名を取得
    String[] fieldNameAttention = shpAddField22Dialog.getFieldNameOpenRef();
    // A null field list stops the run before any folder or file is opened.
    if (fieldNameAttention == null) {
      ErrorLog.println("SHPAddField22Action::process03 fieldNameAttention is null");
      return;
    }
    // 参照のフィールドを報告
    landReport.report(
        3,
        "参照のシェープファイルのフィールド名(対象に追加するフィールド名）");
    for (int i = 0; i < fieldNameAttention.length; i++) {
      landReport.report(
          3,
          " " + fieldNameAttention[i]);
    }

    process03(inCheckInfo, inConfirmInfo, ioRect);

  }

  private void process03(CheckInfo inCheckInfo, CheckInfo inConfirmInfo,
      Rect3d ioRect) {
    // The target, reference and save folders are checked in that order. The first failure reports
    // and returns before any shapefile is read. The save folder must already exist, because it is
    // not created here.
    String shpFolderNameTar = shpAddField22Dialog.getOpenShpTar();
    // シェープフォルダ
    File shpFolderTar =new File(shpFolderNameTar);
    if (! shpFolderTar.exists()) {
      landReport.report(
          4,
          shpFolderTar.getAbsolutePath() + " 対象のフォルダがありません");
      return;
    }
    // フォルダ内のシェープファイル一覧
    File[] shpFileTar = SHPUtil.listupShpFiles(shpFolderTar, landReport);
    // A null listing ends the whole run, not just this folder.
    if (shpFileTar == null) {
      return;
    }
    
    String shpFolderNameRef = shpAddField22Dialog.getOpenShpRef();
    // シェープフォルダ
    File shpFolderRef =new File(shpFolderNameRef);
    if (! shpFolderRef.exists()) {
      landReport.report(
          4,
          shpFolderRef.getAbsolutePath() + " 対象のフォルダがありません");
      return;
    }
    // フォルダ内のシェープファイル一覧
    File[] shpFileRef = SHPUtil.listupShpFiles(shpFolderRef, landReport);
    if (shpFileRef == null) {
      return;
    }
    
    // 保存するフォルダ
    String shpFolderNameSave = shpAddField22Dialog.getSaveShpTar();
    if ((shpFolderNameSave == null) || (shpFolderNameSave.length() == 0)) {
      landReport.report(
          4,
          "保存するシェープファイルのフォルダが指定されていません");
      return;
    }
    // フォルダ
    File shpFolderSave =new File(shpFolderNameSave);
    if (! shpFolderSave.exists()) {
      landReport.report(
          4,
          shpFolderSave.getAbsolutePath() + " 保存先のフォルダがありません");
      return;
    }
    
    // Each target file is paired with the first reference file whose name matches ignoring case,
    // for example "Area.SHP" with "area.shp". The output uses the target's body name plus ".shp".
    // Cancellation is checked after each target file, so a cancel stops the remaining files.
    for (int t = 0; t < shpFileTar.length; t++) {
      // ヘッダー行表示
      measureString0 = (t + 1) + " / " + shpFileTar.length + " " + shpFileTar[t].getName();
      
      // 該当する参照シェープファイルがあるか
      boolean exist = false;
      for (int r = 0; r < shpFileRef.length; r++) {
        if (shpFileRef[r].getName().compareToIgnoreCase(shpFileTar[t].getName()) == 0) {
          // 該当するファイルがあった　と見た
          exist = true;
          // 保存するシェープファイルは同じ名前で
          String body = StringUtil.getBodyName(shpFileTar[t].getName());
          File shpFileSave = new File(shpFolderSave, body + ".shp");
          
          // 該当したのでチェック処理へ
          consecutiveChecked = 0;
          // These counters are reset for every file pair, so each pair starts its checks from
          // zero.
          consecutiveConfirm = 0;
          // フィールド追加
          process04(shpFileTar[t], shpFileRef[r],  shpFileSave,
                  inCheckInfo, ioRect);
          break;
        }
      }
      if (! exist) {
        landReport.report(
            4,
            shpFileTar[t].getAbsolutePath() + " 対応する参照のシェープファイルがありません");
      }
      
      // 中止ボタン押されたか
      if (measureCanceled == true) {
        // Stops the outer loop too, so later target files are left untouched.
        return;
      }
    }
    return;
  }

  private void process04(
      File shpFileTar,
      File shpFileRef,
      File shpFileSave,
      CheckInfo inCheckInfo,
      Rect3d ioRect) {
    // リードの対象シェープファイル
    measureString1 = "リード " + shpFileTar.getAbsolutePath();
    // An unreadable target skips this pair without reading the reference file.
    SHPData shpDataTar = SHPReadAction.readShpFile(shpFileTar, appMediator);
    if (shpDataTar == null) { 
      return;
    }
    // ポリゴンでないと処理しない
    if (shpDataTar.isPolygon() == false) {
      landReport.report(4, shpFileTar.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
      return;
    }
    // レコード数表示
    landReport.report(3, shpFileTar.getName() 
        + " レコード数=" + Fmt.insertComma(shpDataTar.getRecordSize())); 
    appMediator.showReportLastRow();
    // メモリー情報確認
    appMediator.updateMemoryStatus();
    // 処理範囲を広げる
    ioRect.expand(shpDataTar.getBoundingBox());
    // 十進経度緯度系(BL系)か判定
    Rect2d tarFileRect = shpDataTar.getFileRect();
    // Decided from the target's file extent. This flag later controls the 1e5 scaling of the
    // target geometry.
    boolean tarBl = DecimalLatitudeAndLongitude.mayBeBl(
        tarFileRect.minX, tarFileRect.minY, tarFileRect.maxX, tarFileRect.maxY);
    landReport.report(3,
      shpFileTar.getName() + " 対象のシェープファイルのXY座標 " + ((tarBl == true) ? "十進緯度経度" : "平面直角座標系"));

    // リードの参照シェープファイル
    measureString1 = "リード " + shpFileRef.getAbsolutePath();
    SHPData shpDataRef = SHPReadAction.readShpFile(shpFileRef, appMediator);
    if (shpDataRef == null) { 
      return;
    }
    // ポリゴンでないと処理しない
    if (shpDataRef.isPolygon() == false) {
      landReport.report(4, shpFileRef.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
      return;
    }
    // レコード数表示
    landReport.report(3, shpFileRef.getName() 
        + " レコード数=" + Fmt.insertComma(shpDataRef.getRecordSize())); 
    appMediator.showReportLastRow();
    // メモリー情報確認
    appMediator.updateMemoryStatus();
    // 存在チェック
    boolean attentionAllOK = true;
    // All requested fields are checked before returning, so every missing name is reported in one
    // pass.
    String[] fieldNameAttention = shpAddField22Dialog.getFieldNameOpenRef();
    for (int i = 0; i < fieldNameAttention.length; i++) {
      if (shpDataRef.hasFieldName(fieldNameAttention[i]) == false) {
        landReport.report(
            4,
            shpFileRef.getAbsolutePath()
                + " フィールド「" + fieldNameAttention[i] + "」"
                + "がありません");
        attentionAllOK = false;
      }
    }
    // 存在しないフィールドがある場合
    if (attentionAllOK == false) {
      return;
    }
    
    // 十進経度緯度系(BL系)か判定
    Rect2d refFileRect = shpDataRef.getFileRect();
    boolean refBl = DecimalLatitudeAndLongitude.mayBeBl(
        refFileRect.minX, refFileRect.minY, refFileRect.maxX, refFileRect.maxY);
    landReport.report(3,
        shpFileRef.getName() + " 参照のシェープファイルのXY座標 " + ((refBl == true) ? "十進緯度経度" : "平面直角座標系"));
    // 系が異なる場合は警告
    if (tarBl != refBl) {
      // Only a level 6 warning; processing continues. The target is scaled by tarBl and the
      // reference by refBl, so the two can end up on different scales.
      landReport.report(
          6,
          "対象と参照の座標系が異なる恐れがあります");
      appMediator.showReportLastRow();
    }
    
    appMediator.showReportLastRow();
        
    // 参照シェープファイルのRectChecker
    RectChecker rectCheckerRef
      = createRectChecker(shpDataRef, refBl);
    if (rectCheckerRef == null) {
      // できなかったので処理終了
      return;
    }
    
    // tarBl is passed as the scale flag for the target polygons. The reference grid and reference
    // polygons use refBl.
    boolean modified = process05(shpDataTar, shpDataRef, rectCheckerRef, tarBl, inCheckInfo);
    if (measureCanceled == true) {
      return;
    }
    
    // Saves only if at least one attribute was set and alive shapes remain. kaizi is true when
    // there is no license, and the writer receives it. The .prj is copied only after a successful
    // write.
    if (modified == true) {
      // 保存する
      if (shpDataTar.hasAliveShape()) {
        int recordCountSaved = shpDataTar.getRecordCountAlive();
        boolean kaizi = false;
        if (this.hasLicense == false) {
          kaizi = true;
        }
        boolean saved = SHPWriteUtil.writeShpFile(
            shpDataTar,
            shpFileSave,
            landReport,
            "レコード数=" + Fmt.insertComma(recordCountSaved),
            kaizi);
        // prjファイルもコピー
        if (saved == true) {
          PRJWriter.copyPrjFile(shpFileTar, shpFileSave, landReport);
        }
      }
    }
    return;
    
  }

  /**
   * 追加するフィールドが対象に既にないか確認してから、フィールドを追加する
   * 
   * @param shpDataTar 変更対象のシェープファイル
   * @param shpDataRef 参照するシェープファイル
   * @param rectCheckerRef 参照するポリゴンのRectChecker
   * @param needScaleUp1e5 座標を1e5倍するか
   * @param inCheckInfo
   * @return 属性値を設定した場合はtrue
   */
  private boolean process05(SHPData shpDataTar, SHPData shpDataRef,
                          RectChecker rectCheckerRef, boolean needScaleUp1e5,
                          CheckInfo inCheckInfo) {

    // すでにフィールドが存在しないかチェック
    boolean attentionAllOK = true;
    // Refuses the whole file if any requested field already exists in the target, so an existing
    // column is never overwritten or duplicated.
    String[] fieldNameAttention = shpAddField22Dialog.getFieldNameOpenRef();
    for (int i = 0; i < fieldNameAttention.length; i++) {
      if (shpDataTar.hasFieldName(fieldNameAttention[i]) == true) {
        landReport.report(
            4,
            shpDataTar.getFileName()
                + " 既にフィールド「" + fieldNameAttention[i] + "」"
                + "があります");
        attentionAllOK = false;
      }
    }
    // 存在する場合は処理しない
    if (attentionAllOK == false) {
      return false;
    }
    
    return process06(shpDataTar, shpDataRef, rectCheckerRef, needScaleUp1e5, fieldNameAttention, inCheckInfo);
  }
  
  /**
   * 重なる参照ポリゴンの属性値の最頻値をフィールドとして追加する
   * 
   * @param shpDataTar
   * @param shpDataRef
   * @param rectCheckerRef
   * @param needScaleUp1e5
   * @param attentionName
   * @param inCheckInfo
   * @return 属性値を設定した場合はtrue
   */
  private boolean process06(SHPData shpDataTar, SHPData shpDataRef,
                          RectChecker rectCheckerRef, boolean needScaleUp1e5,
                          String[] attentionName,
                    CheckInfo inCheckInfo) {
    // 判定対象のレコード
    SHPRecord[] shapeRecordTarArray = shpDataTar.getRecordArrayAlive();
    // With no alive records, no fields are appended and nothing is saved.
    if (shapeRecordTarArray == null) {
      return false;
    }
    
    // 各レコードに、属性値の頻度を格納するオブジェクトを設定
    for (int t = 0; t < shapeRecordTarArray.length; t++) {
      // 頻度を格納するオブジェクトを生成
      DataSet cs = new DataSet(attentionName.length);
      // Each alive record gets a fresh DataSet in its temporary slot, replacing whatever was
      // there. process07 fetches it with getTemporary.
      shapeRecordTarArray[t].setTemporary(cs);
    }

    // 各属性値の頻度カウント
    // 【重い】
    for (int t = 0; t < shapeRecordTarArray.length; t++) {
      // On cancel the loop breaks, but fields are still appended and attributes set from partial
      // counts below. process04 then sees measureCanceled and skips the save.
      measureString1 =
        "重なりを調べる " + Fmt.insertComma(t + 1)
                        + " / " + Fmt.insertComma(shapeRecordTarArray.length);
      // 生きてる場合のみ
      if (shapeRecordTarArray[t].hasAliveElem()) {
        // 属性値の頻度をカウントする
        process07(t, shapeRecordTarArray[t], rectCheckerRef, needScaleUp1e5, attentionName, inCheckInfo);
        // 停止した場合は終了する
        if (measureCanceled) {
          break;
        }
        // Updates memory status on indexes 0, 10, 20 and so on, limiting the cost of the call.
        if ((t % 10) == 0) {
          appMediator.updateMemoryStatus();
        }
      }
    }
    
    // 追加するフィールドを追加する準備
    // 参照するDBFデータ
    DBFData dbfRef = shpDataRef.getDbfData();
    // すべてのフィールドを追加
    for (int f = 0; f < attentionName.length; f++) {
      // フィールドのタイプ
      char fieldType = dbfRef.getFieldType(dbfRef.getColumnIndex(attentionName[f]));
      // フィールドの長と小数点以下の桁数
      int fieldLength = dbfRef.getFieldLength(attentionName[f]);
      // Type, length and decimal places are copied from the reference DBF, so mode strings taken
      // from the reference fit the new column. The null last argument is passed as each field's
      // initial value.
      int decimalLength = dbfRef.getDecimalLength(attentionName[f]);
      // フィールドを追加
      shpDataTar.appendAttribute(attentionName[f], fieldType, fieldLength, decimalLength, null);
    }
    
    // 属性値反映
    boolean modified = false;
    // Sets the mode per field. A null result, a null string or an empty string is skipped, so that
    // field keeps the value it got at appendAttribute.
    for (int t = 0; t < shapeRecordTarArray.length; t++) {
      // 存在する場合
      DataSet cs = (DataSet) shapeRecordTarArray[t].getTemporary();
      if (cs != null) {
        for (int f = 0; f < attentionName.length; f++) {
          // 最頻値を取得
          SetStringInt strInt = cs.getModeSetStringInt(f);
          if (strInt == null) {
            continue;
          }
          String strMode = strInt.getString();
          if (strMode == null) {
            continue;
          }
          if (strMode.length() > 0) {
            // 存在し
            shapeRecordTarArray[t].setAttributeString(attentionName[f], strMode);
            modified = true;
          }
        }
      }
    }

    // 全オブジェクトに対する属性値頻度を報告
    for (int f =0; f < attentionName.length; f++) {
      // The report groups lines by field first, then by record, using the same skip rules as the
      // assignment loop above.
      landReport.report(
          3,
          " " + attentionName[f] + "...");
      for (int t = 0; t < shapeRecordTarArray.length; t++) {
        // 存在する場合
        DataSet cs = (DataSet) shapeRecordTarArray[t].getTemporary();
        if (cs != null) {
          // 最頻値
          SetStringInt strInt = cs.getModeSetStringInt(f);
          if (strInt == null) {
            continue;
          }
          String strMode = strInt.getString();
          if (strMode == null) {
            continue;
          }
          // For example, if 3 qualifying references had "A", the line shows 最頻値=A with 3 over
          // whatever getCountWhole returns for that field.
          int countMode = strInt.getInt();
          // 属性値の種類
          int countWhole = cs.getCountWhole(f);
          landReport.report(
              3,
              "  レコード番号=" + Fmt.insertComma(t + 1)
              + " 最頻値=" + strMode
              + " 参照のレコード数 = " + Fmt.insertComma(countMode)
              + " / " + Fmt.insertComma(countWhole));
        }
      }
    }

    appMediator.updateMemoryStatus();
    
    return modified;
  }
    
  /**
   * 各属性の頻度をカウントする
   * 補てんするかは後で決める
   * 
   * @param shapeIndexTar
   * @param shapeRecordTar
   * @param rectCheckerRef
   * @param needScaleUp1e5
   * @param attentionName
   * @param inCheckInfo
   * @return 重なる参照ポリゴンの候補があった場合はtrue
   */
  private boolean process07(int shapeIndexTar, SHPRecord shapeRecordTar,
                          RectChecker rectCheckerRef, boolean needScaleUp1e5,
                          String[] attentionName,
                          CheckInfo inCheckInfo) {

    // ターゲットの外周領域
    Rect2d expandBoundingBox = (Rect2d) shapeRecordTar.getBoundingBox().clone();
    // The box is scaled to match the grid built in createRectChecker. For example, x = 139.5
    // becomes 13,950,000.
    if (needScaleUp1e5) {
      expandBoundingBox.scale(100000.0);
    }

    // かぶる領域
    ArrayList<Rect2s> rect2ArrayCommon = new ArrayList<Rect2s>(1000);
    
    // The grid returns reference rectangles meeting the box. With zero candidates the record's
    // DataSet stays empty.
    int rectCommonCount = rectCheckerRef.getRectByRectangle(expandBoundingBox,
        rect2ArrayCommon);
    if (rectCommonCount == 0) {
      return false;
    }
    
    // 対象ポリゴン
    PolygonOutside[] polygonOutsideTar 
      = shapeRecordTar.createPolygonOutside();
    // A target that cannot be converted is logged and skipped; other records continue.
    if (polygonOutsideTar == null) {
      ErrorLog.println("SHPAddField22Action::process07 index=" + shapeIndexTar + " polygonOutsideTar is null");
      return false;
    }
    if (needScaleUp1e5) {
      PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.0);
    }
    
    int countExecute = 0;
    // 判定対象のすべてのポリゴンと
    measureCountAll = rectCommonCount;
    for (int c = 0; c < rectCommonCount; c++) {
      // Progress counters for the candidate loop; they are reset for each target record.
      measureCountCurrent = c;
      Rect2s rect2Common = rect2ArrayCommon.get(c);
      // 重なる矩形に対応する参照レコード
      SHPRecord shapeRecordRef = (SHPRecord) rect2Common.getSource();

      // 変換済みの参照ポリゴン
      PolygonOutside[] po 
        = (PolygonOutside[]) shapeRecordRef.getTemporary();
      // もともとなかった
      if (po == null) {
        // いったん変換
        po = shapeRecordRef.createPolygonOutside();
        // Each reference polygon is converted once and cached in its record's temporary slot.
        // Later target records that overlap it reuse the cached polygon. Scaling happens before
        // caching, so the cached polygon is already scaled, and zero-area parts are dropped before
        // it is stored.
        if (po != null) {
          // 変換後にスケールを1e5に
          if (needScaleUp1e5) {
            PolygonOutsideUtil.scaleXY(po, 100000.0);
          }
          // ゼロの面積があれば消去
          po = PolygonOutsideUtil.removeAreaZero(po);
          // レコードに格納
          if (po != null) {
            shapeRecordRef.setTemporary(po);
          }
        }
      }
      
      // A failed conversion is not cached, so it is tried again for the next target that overlaps
      // it.
      if (po == null) {
        // 変な話
        Chk.wrt("SHPAddField22Action::process07 index=" + shapeIndexTar + " polygonOutsideRef is null");
        continue;
      }

      // 交点領域
      Polyline3d[] fencePolyline
        = PolygonOutsideUtil.getIntersectionRect(
          polygonOutsideTar, po);
      // A null intersection means the polygons do not actually overlap, even though their
      // rectangles did.
      if (fencePolyline == null) {
        // かぶってない
        continue;
      }
            
      // 参照ポリゴンの面積
      double areaTar = PolygonOutsideUtil.getArea(po);
      // areaTar holds the reference polygon's area, so the ratio measures how much of the
      // reference is covered. For example, with a reference area of 200: an overlap of 1.5 gives
      // 0.0075, below 0.01, and is skipped; an overlap of 3 gives 0.015 and is counted.
      double areaCommon = Polyline3dUtil.getArea2D(fencePolyline);
      // 参照ポリゴンの面積と重なる領域の面積の比率
      double ratioEachArea = (areaCommon / areaTar);
      if (ratioEachArea < RATIO_AREA_0_DOT_001) {
        // 微小であれば処理しない
        Chk.wrt("SHPAddField22Action::process07 ratio = " + ratioEachArea);
        continue;
      }

      
      // 頻度をカウント
      // 各レコードがこれを保持
      DataSet cs = (DataSet) shapeRecordTar.getTemporary();
      // Each qualifying reference adds exactly one count per field, whatever the size of the
      // overlap. The mode is therefore by number of references, not by area. Empty values are
      // counted as null, so the counts stay aligned across fields.
      for (int f = 0; f < attentionName.length; f++) {
        String attrString = shapeRecordRef.getAttributeString(attentionName[f]);
        if ((attrString != null) && (attrString.length() > 0)) {
          cs.addValue(f, attrString);
        } else {
          cs.addValue(f, null);
        }
      }
      countExecute++;
    }
    Chk.wrt("SHPAddField22Action::process07 count = " + countExecute);

    // Returns true whenever grid candidates existed, even if none passed the ratio. process06
    // ignores this value.
    return true;
  }

  /**
   * RectCheckerを「生成」する
   * 
   * @param shpData
   * @param needScaleUp1e5
   * @return 参照のポリゴンがない場合はnull
   */
  private RectChecker createRectChecker(SHPData shpData, boolean needScaleUp1e5) {
    // レコード
    SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
    // With no alive reference records, the report is made and the pair is skipped in process04.
    if (shpRecordArray == null) {
      landReport.report(
          4,
          "参照のポリゴンがありません");
      return null;
    }
    // The reference uses the same 1e5 factor as process07 applies to target geometry when its flag
    // is set.
    double scale = 1.0;
    if (needScaleUp1e5) {
      scale = 100000.0;
    }
    // 外周の境界
    Rect2d fileRect = (Rect2d) shpData.getFileRect().clone();
    // The grid extent is the file rectangle scaled like the rectangles added below. The grid is
    // sized by the record count.
    fileRect.scale(scale);
    // 格子の生成（一回のみ実行）
    RectChecker rectChecker
      = new RectChecker(fileRect, shpRecordArray.length);
    // 格子の追加
    Rect2d rect2d = new Rect2d();
    for (int i = 0; i < shpRecordArray.length; i++) {
      // One Rect2d is reused as the output of getRectangle for every record. The record itself is
      // stored as the source, so process07 gets it back with getSource.
      shpRecordArray[i].getRectangle(rect2d);
      // 矩形を追加
      rectChecker.addRect(
          rect2d.minX * scale,
          rect2d.minY * scale,
          rect2d.maxX * scale,
          rect2d.maxY * scale,
          shpRecordArray[i]);
    }
    return rectChecker;
  }

  /**
   * Holds one CounterString per requested field, indexed in the same order as attentionName.
   */
  private class DataSet {
    private CounterString[] counterString;

    DataSet(int inFieldSize) {
      counterString = new CounterString[inFieldSize];
      for (int i = 0; i < inFieldSize; i++) {
        counterString[i] = new CounterString();
      }
    }

    void addValue(int inIndex, String inValue) {
      counterString[inIndex].increment(inValue);
    }

    SetStringInt getModeSetStringInt(int inIndex) {
      // The mode and its count for one field.
      return counterString[inIndex].getModeSetStringInt(true);
    }
    
    int getCountWhole(int inIndex) {
      return counterString[inIndex].getCountWhole();
    }
  }
}
