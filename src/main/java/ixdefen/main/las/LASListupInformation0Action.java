/*
 * Walks a folder and all its subfolders, reads only the header of each .las file, and writes one
 * CSV row per file whose header could be read. The walk runs twice. The first pass only counts
 * files into countLasFile, so that progress has a total. The second pass updates the progress
 * fields and collects DataSet pairs, each holding a file and its header. processDialog shows the
 * dialog interactively; processDialogForBatch prepares the same dialog from an ini file without
 * showing it. Either must run before process00, because all paths come from the dialog. The cancel
 * flag stops the walk, but the CSV is still written with the rows collected so far, plus a note.
 */
package ixdefen.main.las;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASの情報を調べる(Header)
 * 
 * ユーザー向けメニュー
 * 
 *
 */
public class LASListupInformation0Action
    extends WelraTroAction
{
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**シリアルバージョンＩＤ*/
    private static final long serialVersionUID = 1L;
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**メニュー名*/
    private static final String MENU_NAME = "LASの情報を調べる(Header)";
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
	  /**LASフォルダのファイル数*/
	  private int countLasFile;
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**ダイアログ*/
    private LASListupInformation0Dialog lasListupInformation0Dialog;
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * コンストラクタ。
     * 
     * @param enableOK AppOptionオブジェクトが有効（利用可能）：true
     * @param mediator メインフレーム
     */
    public LASListupInformation0Action(
    	final boolean enableOK, final AppMediator mediator)
    {
        super(MENU_NAME, enableOK, mediator);
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * ライセンスを確認する
     *
     */
    private void processCheckLicense()
    {
        // The flag is only ever set to true here, never cleared.
        if (AppOpt.isLicenseOK() == true)
        {
            hasLicense = true;
        }
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * ダイアログを表示して、設定された内容を記憶し、作業が
     * キャンセルされたのかをそうでないのかを視覚化する。
     * 
     * <p>
     * <table border="1" cellspacing="0">
     * <tr><td>キャンセルされなかったか</td><td>true</td></tr>
     * <tr><td>キャンセルされたか</td><td>false</td></tr>
     * </table>
     * </p>
     * 
     * @return キャンセルされなかったか
     *
     */
    public boolean processDialog()
    {
        // The license is re-checked every time the dialog opens.
        processCheckLicense();
    
        //クラス名
        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
         
        // The dialog is created once. On reuse, updateIni(true, null) runs before initialize, so
        // the settings are refreshed before the form is reset.
        if (lasListupInformation0Dialog == null)
        {
            lasListupInformation0Dialog =
                new LASListupInformation0Dialog(MENU_NAME, className, null, appMediator);
            lasListupInformation0Dialog.initialize();
            lasListupInformation0Dialog.pack();
            lasListupInformation0Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            lasListupInformation0Dialog.updateIni(true, null);
            lasListupInformation0Dialog.initialize();
        }

        lasListupInformation0Dialog.setVisible(true);

        if (lasListupInformation0Dialog.isOK() == false)
        {
            return false;
        }

        return true;
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * バッチ処理用にダイアログを準備する(表示はしない)
     * 
     * 
     * @param fileIni iniファイル
     * @param reportable Reportableオブジェクト
     * 
     */
    public void processDialogForBatch(
        final File fileIni,
        final Reportable reportable)
    {
        // The same preparation as processDialog, but fileIni is passed to the dialog and
        // setVisible is never called, so the caller goes straight on to process00.
        processCheckLicense();

        //クラス名
        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
         
        if (lasListupInformation0Dialog == null)
        {
            lasListupInformation0Dialog =
                new LASListupInformation0Dialog(MENU_NAME, className, fileIni, appMediator);
            lasListupInformation0Dialog.initialize();
            lasListupInformation0Dialog.pack();
            lasListupInformation0Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            lasListupInformation0Dialog.updateIni(true, fileIni);
            lasListupInformation0Dialog.initialize();
        }
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * LASの情報を調べる(Header)
     * 
     * 
     * @param checkInfo 調査範囲の3Dポリゴン
     * @param checkInfoItem 調査範囲の3Dポリゴン
     * @param sourceRect3d 点群を囲む範囲
     * 
     * @return true:正しく終了した
     */
    public boolean process00(
        final CheckInfo checkInfo,
        final CheckInfo checkInfoItem,
        final Rect3d sourceRect3d)
    {
        // The result is always true, even when no folder is set or no CSV is written.
        process01(checkInfo, checkInfoItem, sourceRect3d);
        return true;
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * LASの情報を調べる(Header)
     *
     * ライセンスの有無をチェック
     * エラーが発生しても、ファイル数をもとに戻す。
     * 
     * @param checkInfo 調査範囲の3Dポリゴン
     * @param checkInfoItem 調査範囲の3Dポリゴン
     * @param sourceRect3d 点群を囲む範囲
     * 
     */
    private void process01(
            final CheckInfo checkInfo,
            final CheckInfo checkInfoItem,
            final Rect3d sourceRect3d)
    {
        //ライセンスの有無をチェック
        if (hasLicense == false)
        {
            // A missing license only adds a warning line; the header listing still runs.
            landReport.report(4, this.menuName +
                " - ライセンスが設定されていません");
        }

        //後続のエラーでもファイル数をもとにもどす
        try
        {
            // The finally block resets countLasFile to zero even if an exception leaves this call,
            // so the next run starts its count from zero.
            process02(checkInfo, checkInfoItem, sourceRect3d);
        }
        finally
        {
            countLasFile = 0;
        }
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * LASの情報を調べる(Header)
     *
     * @param checkInfo 調査範囲の3Dポリゴン
     * @param checkInfoItem 調査範囲の3Dポリゴン
     * @param sourceRect3d 点群を囲む範囲
     * 
     */
    private void process02(
            final CheckInfo checkInfo,
            final CheckInfo checkInfoItem,
            final Rect3d sourceRect3d)
    {
        // Only delegates, adding no step of its own.
        process03(checkInfo, checkInfoItem, sourceRect3d);
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * フォルダを選択するLASの情報を調べる(Header)
     *
     * @param checkInfo 調査範囲の3Dポリゴン
     * @param checkInfoItem 調査範囲の3Dポリゴン
     * @param sourceRect3d 点群を囲む範囲
     * 
     */
    private void process03(
        final CheckInfo checkInfo,
        final CheckInfo checkInfoItem,
        final Rect3d sourceRect3d)
    {
	  	// With no folder set, nothing is walked and no CSV is written.
	  	String inputLasFolder = lasListupInformation0Dialog.getOpenLas();
	  	if (inputLasFolder == null ||
            inputLasFolder.length() == 0)
	  	{    
            landReport.report(4,
                "LASのフォルダが指定されていません");
	  	    return;
	  	}
        
        File fileDirectoryLas = new File(inputLasFolder);
        // Only existence is checked here; a path naming a plain file passes, then yields no
        // entries because listFiles returns null for it.
        if (fileDirectoryLas.exists() == false)
        {    
            landReport.report(4,
                fileDirectoryLas.getAbsolutePath() + " " +
                "LASのフォルダありません");
          return;
        }
               
        landReport.report(3, "フォルダ... " +
                fileDirectoryLas.getAbsolutePath());

        //LASフォルダのファイル数
        countLasFile = 0;

        //LASフォルダのファイル数を調べて報告する
        process04(fileDirectoryLas, true, null);
        
        // By this point the counting pass has finished, so the total printed is the number of .las
        // files that pass 2 will visit, provided the folder does not change in between.
        landReport.report(3, "LASファイルの総数 = " +
            Fmt.insertComma(countLasFile));

        //テキスト表示エリアの最終行の行番号へ飛ぶ
        appMediator.showReportLastRow();
        
        //処理対象数(進行状況プログレス)
        measureCountAll = countLasFile;

        //カウンター初期化(0)
        measureCountCurrent = 0;

        //配列作成用
        ArrayList<DataSet> arrayList =
            new ArrayList<DataSet>(consecutiveChecked);
        
        //ファイル情報をリストに追加する（2回目の処理）
        process04(fileDirectoryLas, false, arrayList);

        //Listが作成された場合の処理
        if (arrayList.isEmpty() == false)
        {
// This is reached only when the second pass collected at least one readable header.
Chk.wrt("LASListupInformation0Action::process03 arrayList.size = " + arrayList.size());

            //ListからDataSet配列に変換
            Object[] objects = arrayList.toArray();
            // toArray here returns Object[], so the elements are copied into a DataSet[] of the
            // same length.
            DataSet[] dataSets =
                new DataSet[objects.length];
            
            //配列の変換
            System.arraycopy(objects, 0, dataSets, 0, objects.length);

            //CSV形式でデータを書き込む
            processSaveCsv(dataSets);
        }
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * LASファイル群
     *
     * @param fileDirectory フォルダ
     * @param countFile ファイル数を数えるだけ：true  
     * @param fileLasArray 情報を収集するリスト（数えるだけならnull）
     * 
     */
    private void process04(
        final File fileDirectory,
        final boolean countFile,
        ArrayList<DataSet> fileLasArray)
    {
        //フォルダ中のすべてのファイルを配列で出力
        File[] files = fileDirectory.listFiles();
    	// listFiles returns null for a non-directory or on an I/O error; that folder then
    	// contributes nothing.
    	if (files == null)
    	{
    		return;
    	}

        ///////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////
        //ファイルの場合
        for (int i = 0; i < files.length; i++)
        {
    		//ファイル
        	if (files[i].isFile() == true)
            {
                //Extensionがlas
                String fileNameSrc = files[i].getName();
                 
                // Both passes apply the same extension test, which keeps the counted total and the
                // visited files in step.
                if (StringUtil.isSameExtension(fileNameSrc, "las") == true)
                {
                	//ファイル数を数えて、報告する
                    if (countFile == true)
                    {
                        // The counting pass touches only countLasFile, so its two calls leave the
                        // progress fields alone.
                        ++countLasFile;
                    }
                    else
                    {
                    	//作業中の項目の名前を更新する
                        measureString0 = (measureCountCurrent + 1) + " / " +
                            measureCountAll + " " + files[i].getAbsolutePath();

                        //情報収集する
                        process05(files[i], fileLasArray);

                        //仲介者に作業量を報告
                        ++measureCountCurrent;
                    }
                }
            }
            else if (files[i].isDirectory() == true)
            {
                //サブフォルダも同様に検索する
                process04(files[i], countFile, fileLasArray);
            }

            //キャンセルの確認
            if (measureCanceled == true)
            {
                // The cancel flag is checked after every entry, including after returning from a
                // subfolder, so one cancel unwinds every level of the recursion.
                break;
            }
        }
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * LASファイル群
     *
     * @param fileOpenLas 読み込むLASファイル
     * @param arrayList 情報を追加するリスト
     */
    private void process05(
        final File fileOpenLas,
        final ArrayList<DataSet> arrayList)
    {
        // Debug trace of the file about to be read.
        Chk.wrt("LASListupInformation0Action::process05 fileOpenLas = " +
            fileOpenLas.getAbsolutePath());

        LandFrame landFrame = appMediator.getLandFrame();

        //LAS Header情報
        LASHeader lasHeader = LASReaderUtil.readLasHeader(fileOpenLas, landReport);
        // An unreadable header is logged and the file is left out of the CSV. The caller still
        // advances the progress counter, so progress can reach the total even when rows are fewer.
        if (lasHeader == null)
        {
            ErrorLog.println("LASListupInformation0Action::process05 " +
                "null lasHeader for " + fileOpenLas.getAbsolutePath());
            return;
        }

        //ファイルとHeader情報をリストに追加する
        arrayList.add(new LASListupInformation0Action.DataSet(fileOpenLas, lasHeader));
        
        //ファイルオープンのメッセージ
        landReport.reportOpen(fileOpenLas);
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * CSV
     *
     * @param dataSets ファイルとHeader情報の配列
     */
    private void processSaveCsv(
    	DataSet[] dataSets)
    {
        // An empty CSV path means the collected headers are not saved anywhere.
        String outputCsv =
            lasListupInformation0Dialog.getSaveCsv();
        if (outputCsv == null || outputCsv.length() == 0)
        {
            return;
        }

        //拡張子が.csvかチェック
        if (StringUtil.isSameExtension(outputCsv, "csv") == false)
        {
            // Any name not ending in csv gets ".csv" appended.
            outputCsv += ".csv";
        }

        File fileSave = new File(outputCsv);

        // Starts as null so that the finally block closes the stream only if it was actually
        // opened.
        PrintStream printStreamAppend = null;
        try
        {
            // Opening a FileOutputStream this way replaces any existing file rather than appending
            // to it.
            FileOutputStream fileOutputStream =
                new FileOutputStream(fileSave);
            printStreamAppend =
                new PrintStream(fileOutputStream);

            // The header row is built by concatenation into seven comma-separated column names, in
            // the same order as the data rows below.
            String line = "";
            String text = null;
            
            //項目名
    		text = "File";
    		line += text;
    		
            text = "Global Encoding";
    		line += ",";
    		line += text;
    		
            text = "Version Major";
    		line += ",";
    		line += text;
    		
            text = "Version Minor";
    		line += ",";
    		line += text;
    		
            text = "Number of Variable Length Records";
    		line += ",";
    		line += text;

            text = "Point Data Format ID";
    		line += ",";
    		line += text;

            text = "Number of Point Records";
    		line += ",";
    		line += text;

    		printStreamAppend.println(line);

    		// Each DataSet gives one row: the absolute path followed by the six header values,
    		// each taken from its own LASHeader getter.
    		for (int i = 0; i < dataSets.length; i++)
    		{
    			String absolutePath = dataSets[i].fileOpenLas.getAbsolutePath();
    			LASHeader lasHeader = dataSets[i].lasHeader;

    			String row = absolutePath
    				+ "," + lasHeader.getGlobalEncoding()
    				+ "," + lasHeader.getVersionMajor0()
    				+ "," + lasHeader.getVersionMinor0()
    				+ "," + lasHeader.getNumberOfVariableLengthRecords()
    				+ "," + lasHeader.getPointDataFormatID1()
    				+ "," + lasHeader.getNumberOfPointRecords();
    			printStreamAppend.println(row);
    		}

    		// After a cancel, a final note line marks the file as partial.
    		if (measureCanceled == true)
    		{
                printStreamAppend.println("キャンセルボタンで、中断しました");    			
    		}
            
            // The reported line count excludes the header row and any cancel note.
            landReport.reportSave(fileSave, "データの行数=" +
                Fmt.insertComma(dataSets.length));
        }
        catch (FileNotFoundException e)
        {
            // Only a failure to open the file is caught and reported; nothing else is caught here.
            landReport.report(4, fileSave.getAbsolutePath() + " " +
                "保存のため開くことができません");
        }
        finally
        {
            if (printStreamAppend != null)
            {
                printStreamAppend.close();
            }
        }
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    //LASファイルとHeader情報の組
    private class DataSet
    {
    	/**
    	 * Pairs a file with the header read from it, so the CSV rows can be written after the walk
    	 * has finished.
    	 */
    	final File fileOpenLas;
        final LASHeader lasHeader;
        
        DataSet(
        	final File fileOpenLas,
             final LASHeader lasHeader)
        {
        	this.fileOpenLas = fileOpenLas;
            this.lasHeader = lasHeader;
        }
    }
}
