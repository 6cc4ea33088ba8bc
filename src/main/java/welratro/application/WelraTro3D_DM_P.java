/*
 * main prepares the runtime, native support and option key type, and runs a first license
 * initialization with a SimpleReport. It then reads the flags and passes both to the constructor,
 * which hands them to a three-argument LandFrame. Once the window is visible, the license is
 * initialized again with the frame's report. The title gains an edition suffix and one suffix per
 * true OptOpt check. The development setting and update notes are handled last.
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

/**
 * Launcher for WelraTro3D using license mode 11. It accepts "-demo" in addition to "-dev".
 */
public class WelraTro3D_DM_P
{
    // ***********************************************
    private final static String APP_NAME = "WelraTro3D";
    private final static String APP_VERSION = "version 8.2.93";
    private final static int RELEASE_DATE = 20250526;
    private final static boolean PACK_FRAME = false; // パックされたフレームとは，プリファレンスが設定されたサイズにセットされること
    // ***********************************************
    // コンストラクタ
    public WelraTro3D_DM_P(boolean isDevelop, boolean isDemo) {
        // The middle argument is fixed at false; only the development and demo flags vary.
        LandFrame frame = new LandFrame(isDevelop, false, isDemo);
        String title = APP_NAME + " " + APP_VERSION;
        frame.setTitle(title);
        if (PACK_FRAME) {
            frame.pack();
        } else {
            frame.validate();
        }
        frame.setVisible(true);
        // ライセンスチェックスタート (ライセンスモード 11) => 多くのオプション
        AppMediator appmediator = frame.getAppmediator();
        LandReport landReport = appmediator.getLandReport();
        AppLic.initialize(11, RELEASE_DATE, landReport);
        if (AppOpt.isLicenseOK()) {
           // A licensed copy is labelled the check edition when AppOpt.isOptCheck is true and the
           // standard edition otherwise. An unlicensed copy gets the trial label and the warning
           // dialog.
           if (AppOpt.isOptCheck()) {
                title = title + " (チェック版";
            } else {
                title = title + " (標準版";
            }
        } else {
            title = title + " (試用版";
            frame.showWarningDialog("WelraTro3D",
                    "【ライセンスについて】\n" +
                    "ライセンスキーが設定されるまで以下のような制限があります。\n" +
                    "\t(1) DMファイル保存で約80%の要素を保存します\n" +
                    "\t(2) TINファイル保存で約80%の三角ポリゴンを保存します\n" +
                    "\t(3) チェックリスト保存(NIF2, JSP・SIMA-DM)で約80%の項目を保存します\n" +
                    "\t(4) チェックリストの項目について情報の一部を表示しません\n" +
                    "\t(5) インデックスファイルの保存ができません\n" +
                    "\t(6) レコードタイプチェック用ファイルが保存できません\n" +
                    "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
        }
        // Four of the five option checks add the same interpolation suffix, so several true checks
        // repeat it. For example, two true checks give " + 等高線補間 + 等高線補間".
        if (OptOpt.optionMind()) {
            title = title + " + 等高線補間";
            appmediator.popReportPanel();
            landReport.report(3, "戊社 オプション\n" +
                    "　[ツール]-[等高線補間]");
            landReport.report(2, "");
        }
        if (OptOpt.optionNikkoct()) {
            title = title + " + 等高線補間";
            appmediator.popReportPanel();
            landReport.report(3, "己社 オプション\n" +
                    "　[ツール]-[等高線補間]");
            landReport.report(2, "");
        }
        // ＤＭコンバータ
        if (OptOpt.optionCTIE()) {
            // Besides the title suffix and report messages, this option also calls
            // OptOpt.setOptions(11, 32) before they are added.
            OptOpt.setOptions(11, 32);
            title = title + " + DM⇒DXFコンバータ";
            appmediator.popReportPanel();
            landReport.report(3, "庚社 コンバーターオプション\n"+
                    " (1) DM ⇒ DXF\n" +
                    " (2) 砂防基盤地図TINファイル ⇒ DXF");
            landReport.report(2, "");
        }
        if (OptOpt.optionTaiseik()) {
            title = title + " + 等高線補間";
            appmediator.popReportPanel();
            landReport.report(3, "甲社 オプション\n" +
                    "　[ツール]-[等高線補間]");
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
        // This runs after the final setTitle, so the development call to setOptions leaves the
        // title unchanged.
        if (isDevelop) {
            OptOpt.setOptions(11, 4096);
            Chk.wrt("WelraTro3D_DM_P::WelraTro3D_DM_P develop OPT_DM_P_DM2NIF");
        }
        // 版数ごとのバージョンメッセージ
        if (AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)) {
            ArrayList<String> message = VersionInfo.getUpdateMessage(11, RELEASE_DATE);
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
        System.setErr(System.out);
        RunEnvironment.initialize(APP_NAME, APP_VERSION, args);
        Native.initialize();
        AppOpt.setOptKeyType(11);
        // No frame exists yet, so this call reports through a SimpleReport; the constructor
        // repeats it with the window's LandReport.
        AppLic.initialize(11, RELEASE_DATE, new SimpleReport());
        try {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() ); // システムのルックアンドフィール
        }  catch(Exception e) {
            e.printStackTrace();
        }
        boolean isDevelop = false;
        boolean isDemo = false;
        for (int i=0; i<args.length; i++) {
            // Because of the else-if, one argument sets at most one flag. Both flags must match
            // exactly and may appear in either order.
            if (args[i].compareTo("-dev") == 0) {
                Chk.wrt("WelraTro3D_DM_P::main isDevelop set true");
                isDevelop = true;
            } else if (args[i].compareTo("-demo") == 0) {
                Chk.wrt("WelraTro3D_DM_P::main isDemonstration set true");
                isDemo = true;
            }
        }
        if (isDevelop) {
            Chk.setDestination(System.out);
        }
        // start app
        try {
            WelraTro3D_DM_P app =  new WelraTro3D_DM_P(isDevelop, isDemo);
        }  catch(Exception e) {
            e.printStackTrace();
        }
    }
}
