/*
 * Starts a Swing desktop editor. main sends standard error to standard output and prepares the
 * runtime, native support and option key type 9. It runs a first license initialization, sets the
 * look and feel, reads "-dev" and builds the window. The constructor shows a LandFrame and
 * initializes the license again against the frame's LandReport. It then builds the title and
 * report messages from the license state and the OptOpt checks.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

public class WelraTro3D_DM_E
{
    // ***********************************************
    private final static String APP_NAME = "拡張DMエディタ";
    private final static String APP_VERSION = "version 8.2.94";
    private final static int RELEASE_DATE = 20250723;
    private final static boolean PACK_FRAME = false; // パックされたフレームとは，プリファレンスが設定されたサイズにセットされること
    // ***********************************************
    // コンストラクタ
    public WelraTro3D_DM_E(boolean isDevelop) {
        LandFrame frame = new LandFrame(isDevelop);
        String title = APP_NAME + " " + APP_VERSION;
        frame.setTitle(title);
        if (PACK_FRAME) {
            frame.pack();
        } else {
            frame.validate();
        }
        frame.setVisible(true);
        // ライセンスチェックスタート (ライセンスモード 9)
        AppMediator appmediator = frame.getAppmediator();
        LandReport landReport = appmediator.getLandReport();
        // This second call passes the frame's LandReport instead of the SimpleReport used in main,
        // and it runs after the window is already visible.
        AppLic.initialize(9, RELEASE_DATE, landReport);
        // The edition text opens a full-width parenthesis that is closed only after all option
        // suffixes are added. For example, a licensed copy with only the last option gives
        // "拡張DMエディタ version 8.2.94 (標準版 + 等高線補間） ".
        if (AppOpt.isLicenseOK()) {
            title = title + " (標準版";
        } else {
            title = title + " (試用版";
            frame.showWarningDialog("拡張DMエディタ",
                    "【ライセンスについて】\n" +
                    "ライセンスキーが設定されるまで以下のような制限があります。\n" +
                    "    (1) 拡張DMファイル保存で約80%の要素を保存します\n" +
                    "    (2) TINファイル保存で約80%の三角ポリゴンを保存します\n" +
                    "    (3) チェックリスト保存(DXF,NIF2)で約80%の項目を保存します\n" +
                    "    (4) チェックリストの項目について情報の一部を表示しません\n" +
                    "    (5) インデックスファイルの保存ができません\n" +
                    "    (6) レコードタイプチェック用ファイルが保存できません\n" +
                    "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
        }
        // Each option check is independent. Every true one appends its own title suffix, pops the
        // report panel, writes report(3, text) and then an empty report(2, "").
        if (OptOpt.optionTaiseik()) {
            title = title + " + レイヤ別TIN保存";
            appmediator.popReportPanel();
            landReport.report(3, "甲社 オプション\n" +
                    "　[ファイル]-[レイヤ別TIN保存]\n" +
                    "　[ファイル]-[レイヤ別TIN表示]\n");
            landReport.report(2, "");
        }
        if (OptOpt.optionAym()) {
            title = title + " + 等高線補間";
            appmediator.popReportPanel();
            landReport.report(3, "乙社 オプション\n" +
                    "　[ツール]-[等高線補間]\n");
            landReport.report(2, "");
        }
        if (OptOpt.option_kyowakogyo()) {
            title = title + " + 等高線補間";
            appmediator.popReportPanel();
            landReport.report(3, "丙社 オプション\n" +
                    "　[ツール]-[等高線補間]");
            landReport.report(2, "");
        }
        title = title + "） ";
        frame.setTitle(title);
        // 版数ごとのバージョンメッセージ
        if (AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)) {
            ArrayList<String> message = VersionInfo.getUpdateMessage(9, RELEASE_DATE);
            if (message != null && message.size() > 0) {
                appmediator.popReportPanel();
                for (int i=0; i<message.size(); i++) {
                    landReport.report(3, message.get(i));
                }
                landReport.report(2, "");
            }
            return;
        }
    }
    // メイン メソッド
    public static void main(String[] args) {
        // After this, every printStackTrace below writes to the same stream as regular output.
        System.setErr(System.out);
        RunEnvironment.initialize(APP_NAME, APP_VERSION, args);

        Native.initialize();
        AppOpt.setOptKeyType(9);
        AppLic.initialize(9, RELEASE_DATE, new SimpleReport());
        try {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() ); // システムのルックアンドフィール
        }  catch(Exception e) {
            e.printStackTrace();
        }
        boolean isDevelop = false;
        for (int i=0; i<args.length; i++) {
            // Only an exact "-dev" argument matches, and repeating it changes nothing. The Chk
            // message is written before Chk.setDestination runs.
            if (args[i].compareTo("-dev") == 0) {
                Chk.wrt("WelraTro3D_DM_E::main isDevelop set true");
                isDevelop = true;
            }
        }
        if (isDevelop) {
            Chk.setDestination(System.out);
        }
        // start app
        try {
            WelraTro3D_DM_E app =  new WelraTro3D_DM_E(isDevelop);
        }  catch(Exception e) {
            e.printStackTrace();
        }
    }
}
