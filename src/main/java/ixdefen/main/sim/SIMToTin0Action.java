/*
 * Builds a triangulated surface (TIN) from SIMA common-format survey files and saves it as a text
 * file, for a single file or for every SIMA file in a folder. processDialog settles the license
 * flag and shows the option dialog; process00 is then called and goes down through process01 and
 * process02. process02 validates the dialog choices and picks the files, process03 reads each
 * file, and process04 turns the selected point sets into a TIN and writes it out. The dialog field
 * is created once and kept, so later runs reuse it, and the same dialog flags decide both
 * validation and which points are transferred.
 */
package ixdefen.main.sim;

import java.io.File;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMFileUtil;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 * メインメニュー[SIMA共通フォーマットからTIN作成]のアクション部です。
 * 
 */
public class SIMToTin0Action extends WelraTroAction {
    /** シリアルバージョンＩＤです。*/
    private static final long serialVersionUID = 1L;

    /** メニュー名です。*/
    private static final String MENU_NAME="SIMA共通フォーマットからTIN作成";

    /** ＳＩＭＡ形式からＴＩＮ作成オプションダイアログです。*/
    private SIMToTin0Dialog simToTin0Dialog;

    /**
     * コンストラクタです。
     * @param license ライセンスの有無
     * @param appMediator アプリケーションの仲介役
     */
    public SIMToTin0Action(
            boolean license,
            AppMediator appMediator
    ){
        // Passes the fixed menu name, the license flag and the mediator to the base action, which
        // the code below reads as menuName, hasLicense and appMediator.
        super(MENU_NAME,license,appMediator);
    }
    
    
    /* (非 Javadoc)
     * ダイアログを表示します。
     * 
     * @see ixdefen.main.WelraTroAction#processDialog()
     */
    @Override public boolean processDialog() {

        // 有効化又は無効化されるのを、オプションによってhasLicenseが変更
        if (OptOpt.option_takasaki_co_jp_20200430()) {
            // Either of two option flags, or a valid normal license, sets hasLicense to true; none
            // of these steps can turn it back to false.
            hasLicense=true;
        }
        if (OptOpt.option_tac_e_co_jp_20241223()) {
            hasLicense=true;
        }

        // 通常ライセンス取得？
        if(AppOpt.isLicenseOK())hasLicense=true;
            
        // ライセンスがなければ質問
        if(!hasLicense){
            // Without a license the user must confirm to go on, and a cancel here ends the action
            // before the dialog is shown.
            boolean ret=appMediator.showConfirmDialog(
                    MENU_NAME,
                    "ライセンスが設定されていないので、一部の三角ポリゴンしか保存しません"
                    );
            if(ret==false){
                return false; // cancel
            }
        }

        // モーダルなダイアログを表示する
        LandFrame landFrame=this.appMediator.getLandFrame();
        // The dialog is built, packed and centred only on the first call; later calls just
        // initialize it again, so it keeps its size and position.
        if(this.simToTin0Dialog==null){
            this.simToTin0Dialog
                =new SIMToTin0Dialog(MENU_NAME,appMediator);
            this.simToTin0Dialog.initialize();
            this.simToTin0Dialog.pack();
            this.simToTin0Dialog.setLocationToCenter(landFrame);
        }else{
            this.simToTin0Dialog.initialize();
        }
        // The dialog is modal, so execution waits here until it closes, and isOK is read only
        // after that.
        this.simToTin0Dialog.setVisible(true);

        Chk.wrt("SIMToTin0Action::processDisplay pass 1");

        // ダイアログでOKした場合
        if(!this.simToTin0Dialog.isOK())return false;

        return true;
    }

    /* (非 Javadoc)
     * 本処理です。
     * 
     * @param chkInfo RDMデータなど
     * @param chkInfo2 ＳＮＤデータなど
     * @param frameRect 枠
     * 
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
     */
    @Override public boolean process00(
            CheckInfo chkInfo,
            CheckInfo chkInfo2,
            Rect3d frameRect
    ) {
        
        // メイン処理を呼び出す
        process01(chkInfo,chkInfo2,frameRect);
        // Always reports success, even when process02 stopped early after showing a warning.
        return true;
    }
    
    /**
     * メイン処理を呼び出します。
     * @param chkInfo RDMデータなど
     * @param chkInfo2 ＳＮＤデータなど
     * @param frameRect 枠
     */
    private void process01(
            CheckInfo chkInfo,
            CheckInfo chkInfo2,
            Rect3d frameRect
    ) {

        // メイン処理
        process02();
    }

    /**
     * 測定処理です。
     */
    private void process02() {

        // ＴＩＮ作成のオプションです。
        TINCreateInfo tin=new TINCreateInfo(16);
        
        //  ダイアログからオプション取得
        simToTin0Dialog.getOptions(tin);

        // 参照データがみつからない場合は表示してそこまで
        if (!tin.getOption(128)
                && !tin.getOption(64)
                && !simToTin0Dialog.isRoute()
                && !simToTin0Dialog.isVertical()
                && !simToTin0Dialog.isCross()) {
            // At least one point source must be chosen (option 128, option 64, route, vertical or
            // cross); these are the same five flags that process04 uses to feed the TIN creator.
            appMediator.showWarningDialog(
                    menuName,"ダイアログで、参照する３次元データが選択されていません"
            );
            return;
        }

        // ファイル名またはフォルダ名？
        if (!simToTin0Dialog.isFileOrFolderFile()) {

            // 入力のフォルダの場合

            File simFolder=new File(simToTin0Dialog.getOpenSim());
            // In folder mode the save path is used as an output folder, and each output file takes
            // the input's body name plus ".txt".
            File outFolder=new File(simToTin0Dialog.getSaveTxt());

            // ファイルのリストアップ
            File[] files=SIMFileUtil.listupSimFiles(simFolder,landReport);
            // A null list stops the whole batch, so no file is processed.
            if(files==null)return;
  
            // 全ファイル処理
            for(int i=0;i<files.length;i++){
                // Progress text such as "2 / 5 a.sim" for the second of five files, built before
                // that file is processed.
                measureString0=(i+1)+" / "+files.length+" "+files[i].getName();
                String name=StringUtil.getBodyName(files[i].getName());
                File outFile=new File(outFolder,name+".txt");
                process03(tin,files[i],outFile);
                // Cancellation is checked only between files, so the current file finishes and the
                // remaining ones are skipped.
                if(measureCanceled)return;
            }
        }else{

            // 入力のファイルの場合

            // 入力ファイル
            File simFile=new File(simToTin0Dialog.getOpenSim());
            // Checks for existence first and then that the input is a regular file, so a missing
            // path and a folder path get different warnings.
            if(!simFile.exists()){
                appMediator.showWarningDialog(
                        "入力ファイル["+simFile.getAbsolutePath()+"]が"
                        +"ありません"
                        );
                return;
            }
            if(!simFile.isFile()){
                appMediator.showWarningDialog(
                        "入力["+simFile.getAbsolutePath()+"]はファイルで"
                        +"はありません"
                        );
                return;
            }
            
            // 出力ファイル
            String outName=simToTin0Dialog.getSaveTxt();
            // Adds ".txt" when the extension is not txt, so "out" becomes "out.txt" and "out.csv"
            // becomes "out.csv.txt".
            if(!StringUtil.isSameExtension(outName,"txt")){
                outName=outName+".txt";
            }
            File outFile=new File(outName);
            // An output path that names an existing folder is refused, because the file cannot be
            // written there.
            if(outFile.exists()&&outFile.isDirectory()){
                appMediator.showWarningDialog(
                        "出力["+outFile.getAbsolutePath()+"]はフォルダです"
                        );
                return;
            }

            // １ファイル処理
            process03(tin,simFile,outFile);
        }
    }

    /**
     * １ファイル処理
     * @param tin ＴＩＮ作成のオプションです。
     * @param simFile 入力ＳＩＭＡファイルです。
     * @param outFile 出力ＴＩＮファイルです。
     */
    private void process03(
            TINCreateInfo tin,
            File simFile,
            File outFile
    ) {

        // ＳＩＭＡデータ読込
        SIMData simData=SIMReadUtil.readSimFile(
                simFile,appMediator.getLandFrame(),landReport);
        // A file that cannot be read is skipped quietly; in folder mode the loop moves on to the
        // next file.
        if(simData==null)return;

        // ＴＩＮを作成してファイルに出力
        process04(tin,simFile,simData,outFile);
    }
    

    /***
     * ＴＩＮを作成してファイルに出力
     * @param tin ＴＩＮ作成のオプションです。
     * @param simFile 入力ＳＩＭＡファイルです。
     * @param simData SIMAデータ
     * @param outFile 出力ＴＩＮファイル
     */
    private void process04(
            TINCreateInfo tin,
            File simFile,
            SIMData simData,
            File outFile
    ) {
        // フレーム
        Rect3d r3=new Rect3d();
        // The frame starts as an empty box and takes the data's 3D extent; only its XY part bounds
        // the TIN creator.
        r3.union(simData.getBoundingBox());
        
        // 最大数（フィールド、点、路線、垂直面、横断面）
        int maxPointCount=simData.getPointCount();

        // XY寸法を取得
        Rect2d r2=new Rect2d(r3.minX,r3.minY,r3.maxX,r3.maxY);

        // データ読み出し側
        TINCreator cre=new TINCreator(r2,maxPointCount,tin);
        
        // フィールドからＴＩＮ用に三次元点を転送
        if(tin.getOption(128)){
            // Each enabled source adds its points to the same creator, so several sources build
            // one combined point set.
            simData.send3DFieldToProcessor(cre);
        }
        // フィールドから３次元点設定データをＴＩＮ用に転送
        if(tin.getOption(64)){
            simData.send3DPointToProcessor(cre);
        }
        // 路線データからＴＩＮ用に三次元点を転送
        if(simToTin0Dialog.isRoute()){
            simData.send3DRouteToProcessor(cre);
        }
        // 垂直面データからＴＩＮ用に三次元点を転送
        if(simToTin0Dialog.isVertical()){
            simData.sendVerticalToProcessor(cre);
        }
        // 横断データからＴＩＮ用に三次元点を転送
        if(simToTin0Dialog.isCross()){
            simData.sendCrossForTin(cre);
        }
        
        // 最低３点必要
        if(cre.getPointCount()<3){
            // A triangle needs three vertices, so with 0 to 2 points the file is reported at level
            // 4 and no output is written.
            landReport.report(
                    4,
                    simFile.getAbsolutePath()
                    +" TINの頂点となる点の数が "+cre.getPointCount()+" 個なので、"
                    +"TINを作成する事ができません"
            );
            return;
        }

        landReport.report(
                3,
                simFile.getAbsolutePath()+" 頂点の数: "
                +cre.getPointCount()
        );

        // 線分の数計算
        cre.setUp();
        
        // setUp must run before getSideCount and createTIN, because it computes the segment count
        // reported here.
        landReport.report(
                3,
                simFile.getAbsolutePath()+" 線分の数: "
                +cre.getSideCount()
        );
        
        // 進捗のダイアログを表示
        // 並列動作モニター（ＴＩＮ作成に使う）
        LandFrame landFrame=this.appMediator.getLandFrame();
        Monitor monitor=new Monitor(cre,menuName);
        // The monitor is given the creator so it can show progress while the TIN is built.
        monitor.spawn(landFrame);
        
        // TIN作成実行
        TriPointTile result=new TriPointTile(r2,maxPointCount*2);
        // The result tile holds room for twice the point count, for example 200 for 100 points.
        boolean ok=cre.createTIN(result);
        if(!ok){
            // A cancel and a failure get different messages, but both clear the shown TIN result
            // and write no file.
            if(cre.isCanceled()){
                landReport.report(
                        4,
                        "TIN作成がキャンセルされました"
                );
            }else{
                landReport.report(
                        4,
                        "TIN作成に失敗しました"
                );
            }
            appMediator.setTinResult(null,null,null,null);
            return;
        }
        // The creator is released only after a successful build; the failure path returns before
        // this line.
        cre.delete();
        
        // TIN作成の報告
        TriPointUtil.reportAboutCreateTin(result,landReport);

        // 追加の終了
        result.endAdd();

        // 作成されたＴＩＮです。
        TriPoint[] tin00=result.getTriPointArray();
        // endAdd must come before getTriPointArray; an empty or null array is reported, and no
        // file is written.
        if(tin00==null||tin00.length==0){
            landReport.report(
                    4,
                    simFile.getAbsolutePath()
                    +" TINが作成できませんでした"
            );
            return;
        }
                
        // テキストファイルに保存する
        TINTxtWriterUtil.saveTinTxt(tin00,outFile,hasLicense,landReport);
    }
}
