/*
 * Merges the triangles of two TIN text files into one output file, either for a single pair of
 * files or for every same-named pair across two folders. processDialog, or processDialogForBatch
 * with an .ini file, prepares a shared dialog, and process00 through processSaveTinTxt then read
 * their settings from it. process03 picks folder or file mode, checks the paths and hands each
 * pair to process04. process04 reads both files' triangles into one list and passes it to
 * processSaveTinTxt for writing. The license flag decides a warning here and is passed on to the
 * writer.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TINTxtInsidePolygon1Action extends WelraTroAction{

  private static final long serialVersionUID = 1L;
  static private final String MENU_NAME = "TIN(.txt)をポリゴンの内外に分ける(逆)";


  /**
   * Created on the first dialog call and reused afterwards; process02, process03 and
   * processSaveTinTxt read it, so one of the two dialog methods must run before process00.
   */
  private TINTxtInsidePolygon1Dialog tinTxtInsidePolygon1Dialog = null;


  public TINTxtInsidePolygon1Action(final boolean hasLicense, final AppMediator appMediator){
    super(MENU_NAME, hasLicense, appMediator);
  }

  /**
   * Only ever switches hasLicense on, never off, so a license once seen stays in effect for this
   * action.
   */
  private void processCheckLicense(){
    if(AppOpt.isLicenseOK()) hasLicense = true;
  }

  @Override
  public boolean processDialog(){

    processCheckLicense();

    // Without a license the user may still go on after confirming; declining returns false and
    // nothing runs.
    if(!hasLicense){
      if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータが保存されません")) return false;
    }

    final String className = Util.getClassName();

    final LandFrame landFrame = appMediator.getLandFrame();
    // On first use the dialog is built, packed and centred over the main frame; later calls only
    // re-initialize it, so it keeps its size and position.
    if(tinTxtInsidePolygon1Dialog==null){
      tinTxtInsidePolygon1Dialog = new TINTxtInsidePolygon1Dialog(MENU_NAME, className, null, appMediator);
      tinTxtInsidePolygon1Dialog.initialize();
      tinTxtInsidePolygon1Dialog.pack();
      tinTxtInsidePolygon1Dialog.setLocationToCenter(landFrame);
    }else{
      tinTxtInsidePolygon1Dialog.initialize();
    }
    tinTxtInsidePolygon1Dialog.setVisible(true);
    // Returning false here stops the action when the dialog was not confirmed.
    if(!tinTxtInsidePolygon1Dialog.isOK()) return false;


    return true;

  }

  /**
   *  バッチ実行用：.iniファイルの設定でダイアログを準備する（表示はしない）
   */
  public void processDialogForBatch(final File iniFile, final Reportable reportable){

    processCheckLicense();

    final String className = Util.getClassName();

    final LandFrame landFrame = appMediator.getLandFrame();
    // Same lazy creation as processDialog but from the .ini file, and the dialog is never shown;
    // on reuse updateIni comes before initialize so the new file's settings are the ones loaded.
    if(tinTxtInsidePolygon1Dialog==null){
      tinTxtInsidePolygon1Dialog = new TINTxtInsidePolygon1Dialog(MENU_NAME, className, iniFile, appMediator);
      tinTxtInsidePolygon1Dialog.initialize();
      tinTxtInsidePolygon1Dialog.pack();
      tinTxtInsidePolygon1Dialog.setLocationToCenter(landFrame);
    }else{
      tinTxtInsidePolygon1Dialog.updateIni(true, iniFile);
      tinTxtInsidePolygon1Dialog.initialize();
    }

  }




  @Override
  public boolean process00(final CheckInfo fileOpenInfo0, final CheckInfo categoryCheckList, final Rect3d rect3dView){

    // Always returns true; every failure below is only reported through landReport.
    process01(fileOpenInfo0, categoryCheckList, rect3dView);
    return true;
  }

  public void process01(final CheckInfo fileOpenInfo0, final CheckInfo categoryCheckList, final Rect3d rect3dView){

    // A missing license is reported but processing continues; the writer receives hasLicense and
    // decides what is saved.
    if(!hasLicense){
      landReport.report(4, menuName + " - ライセンスが設定されていません");
    }

    process02(fileOpenInfo0, categoryCheckList, rect3dView);
  }

  public void process02(final CheckInfo fileOpenInfo0, final CheckInfo categoryCheckList, final Rect3d rect3dView){

    // Only logged here; processSaveTinTxt asks the dialog again at write time.
    final boolean isFirstClassCode = tinTxtInsidePolygon1Dialog.isFirstClassCode();
    landReport.report(3, "1列目は分類コード = "+isFirstClassCode);

    process03(fileOpenInfo0, categoryCheckList, rect3dView);
  }
  public void process03(final CheckInfo fileOpenInfo0, final CheckInfo categoryCheckList, final Rect3d rect3dView){

    // Folder mode: both input folders must exist and hold .txt files, and the save folder, if
    // given, must already exist.
    if(!tinTxtInsidePolygon1Dialog.isFileOrFolderFile()){
      // フォルダと保存フォルダで処理
      final String openTxt0 = tinTxtInsidePolygon1Dialog.getOpenTxt0();
      if(openTxt0==null || openTxt0.length()==0){
        landReport.report(4, "入力フォルダが指定されていません");
        return;
      }

      final File fileFolder0 = new File(openTxt0);
      if(!fileFolder0.exists()){
        landReport.report(4, fileFolder0 + " フォルダがありません");
        return;
      }

      if(!fileFolder0.isDirectory()){
        landReport.report(4, fileFolder0 + " フォルダではありません");
        return;
      }

      // フォルダからtxt lisupと列挙
      final File[] fileOpenTxt0 = TXTFileUtil.listupTxtFiles(fileFolder0, landReport);
      if(fileOpenTxt0==null || fileOpenTxt0.length==0){
        landReport.report(4, fileFolder0 + " フォルダに.txtファイルがありません");
        return;
      }

      landReport.report(3, "入力フォルダ " + fileFolder0.getAbsolutePath());

      final String openTxt1 = tinTxtInsidePolygon1Dialog.getOpenTxt1();
      if(openTxt1==null || openTxt1.length()==0){
        landReport.report(4, "入力フォルダが指定されていません");
        return;
      }

      final File fileFolder1 = new File(openTxt1);
      if(!fileFolder1.exists()){
        landReport.report(4, fileFolder1 + " フォルダがありません");
        return;
      }

      if(!fileFolder1.isDirectory()){
        landReport.report(4, fileFolder1 + " フォルダではありません");
        return;
      }

      // フォルダからtxt lisupと列挙
      final File[] fileOpenTxt1 = TXTFileUtil.listupTxtFiles(fileFolder1, landReport);
      if(fileOpenTxt1==null || fileOpenTxt1.length==0){
        landReport.report(4, fileFolder1 + " フォルダに.txtファイルがありません");
        return;
      }

      landReport.report(3, "入力フォルダ " + fileFolder1.getAbsolutePath());

      // 保存フォルダ
      File fileSaveFolder = null;
      final String saveTxt = tinTxtInsidePolygon1Dialog.getSaveTxt();
      if(saveTxt!=null && saveTxt.length()>0){
        fileSaveFolder = new File(saveTxt);
        if(!fileSaveFolder.exists()){
          landReport.report(4, saveTxt + " フォルダがありません");
          return;
        }

        if(!fileSaveFolder.isDirectory()){
          landReport.report(4, saveTxt + " はフォルダではありません");
          return;
        }
        landReport.report(3, "出力フォルダ " + fileSaveFolder.getAbsolutePath());
      }

      // Union of the file names from both folders, so a file in only one folder is still written
      // out alone. Example: folder 0 has a.txt and b.txt, folder 1 has b.txt and c.txt; the set is
      // a, b, c, and only b merges two files.
      final HashSet<String> hashSet = new HashSet<String>();

      // 入力フォルダ0をループしてファイル名追加
      for(int i=0; i<fileOpenTxt0.length; i++){
        hashSet.add(fileOpenTxt0[i].getName());
      }

      for(int i=0; i<fileOpenTxt1.length; i++){
        final String fileName = fileOpenTxt1[i].getName();
        if(!hashSet.contains(fileName)) hashSet.add(fileName);
      }


      Chk.wrt("TINTxtInsidePolygon1Action::process03 fileOpenTxt0.length = "+fileOpenTxt0.length);
      Chk.wrt("TINTxtInsidePolygon1Action::process03 fileOpenTxt1.length = "+fileOpenTxt1.length);
      Chk.wrt("TINTxtInsidePolygon1Action::process03 hashSet.size = "+hashSet.size());

      final String[] stringArray = StringUtil.systemArraycopy(hashSet);
      // Sorting fixes the processing and progress order by name.
      Arrays.sort(stringArray);

      // Progress counters are updated once per name before its pair is processed.
      measureCountAll = stringArray.length;

      for(int i=0; i<stringArray.length; i++){

        measureCountCurrent = i;
        measureString0 = (i+1)+" / "+stringArray.length + " " + stringArray[i];

        File file0 = null;
        File file1 = null;

        for(int j=0; j<fileOpenTxt0.length; j++){
          // Names match ignoring case and the first match wins; a name absent from this folder
          // leaves file0 null, which process04 skips.
          if(fileOpenTxt0[j].getName().compareToIgnoreCase(stringArray[i])==0){
            file0 = fileOpenTxt0[j];
            break;
          }
        }

        for(int j=0; j<fileOpenTxt1.length; j++){
          if(fileOpenTxt1[j].getName().compareToIgnoreCase(stringArray[i])==0){
            file1 = fileOpenTxt1[j];
            break;
          }
        }

        // A name with no file on either side is logged and skipped.
        if(file0==null && file1==null){
          ErrorLog.println("TINTxtInsidePolygon1Action::process03 both file0 file1 is null");
          continue;
        }

        // 保存フォルダ内の同名ファイル
        File fileSaveTxt = (fileSaveFolder==null) ? null : new File(fileSaveFolder, stringArray[i]);
        process04(file0, file1, fileSaveTxt, fileOpenInfo0);
        // Cancellation is checked only between pairs, so the current pair always finishes.
        if(measureCanceled) break;
      }


      return;
    }

    // ファイルで指定して処理
    final String openTxt0 = tinTxtInsidePolygon1Dialog.getOpenTxt0();
    if(openTxt0==null || openTxt0.length()==0){
      landReport.report(4, "入力ファイルが指定されていません");
      return;
    }
    final File fileOpenTxt0 = new File(openTxt0);
    if(!fileOpenTxt0.exists()){
      landReport.report(4, fileOpenTxt0.getAbsolutePath() + "がありません");
      return;
    }

    final String openTxt1 = tinTxtInsidePolygon1Dialog.getOpenTxt1();
    if(openTxt1==null || openTxt1.length()==0){
      landReport.report(4, "入力ファイルが指定されていません");
      return;
    }
    final File fileOpenTxt1 = new File(openTxt1);
    if(!fileOpenTxt1.exists()){
      landReport.report(4, fileOpenTxt1.getAbsolutePath() + "がありません");
      return;
    }

    // 保存ファイル
    File fileSaveTxt = null;
    final String saveTxt = tinTxtInsidePolygon1Dialog.getSaveTxt();
    if(saveTxt!=null && saveTxt.length()>0){
      fileSaveTxt = new File(saveTxt);
    }
    process04(fileOpenTxt0, fileOpenTxt1, fileSaveTxt, fileOpenInfo0);

  }

  private void process04(final File fileOpenTxt0, final File fileOpenTxt1, final File fileSaveTxt, final CheckInfo categoryCheckList){

    // The capacity only preallocates; the list grows past a million triangles if needed.
    final ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(1_000_000);

    if(fileOpenTxt0!=null){
      final TriPoint[] triPoint = TINTxtReaderUtil.createTriPointArray(fileOpenTxt0, landReport, true);
      // A file that yields no array contributes nothing, and the other file is still merged.
      if(triPoint!=null){
        Chk.wrt("TINTxtInsidePolygon1Action::process04 fileOpenTxt0 triPoint.length = "+Fmt.insertComma(triPoint.length));
        for(int i=0; i<triPoint.length; i++) arrayList.add(triPoint[i]);
      }
    }

    // The second file's triangles are appended after the first's, so the output lists file 0
    // first, then file 1.
    if(fileOpenTxt1!=null){
      final TriPoint[] triPoint = TINTxtReaderUtil.createTriPointArray(fileOpenTxt1, landReport, true);
      if(triPoint!=null){
        Chk.wrt("TINTxtInsidePolygon1Action::process04 fileOpenTxt1 triPoint.length = "+Fmt.insertComma(triPoint.length));
        for(int i=0; i<triPoint.length; i++) arrayList.add(triPoint[i]);
      }
    }

    Chk.wrt("TINTxtInsidePolygon1Action::process04 arrayList.size = "+Fmt.insertComma(arrayList.size()));

    // 保存
    processSaveTinTxt(arrayList, fileSaveTxt, categoryCheckList);

    // Runs after every pair, so in folder mode the report view follows each file.
    appMediator.showReportLastRow();

  }


  private void processSaveTinTxt(final ArrayList<TriPoint> arrayList, final File fileSaveTxt, final CheckInfo categoryCheckList){

    // With no triangles at all, or no output given, nothing is written and no output file is created.
    if(arrayList.isEmpty() || fileSaveTxt==null) return;
    final TriPoint[] triPoint = TriPointUtil.systemArraycopy(arrayList);

    // The first-column class-code setting is read from the dialog at write time, along with the
    // current license flag.
    TINTxtWriterUtil.saveTinTxt(triPoint, fileSaveTxt, tinTxtInsidePolygon1Dialog.isFirstClassCode(), hasLicense, landReport);

  }




}
