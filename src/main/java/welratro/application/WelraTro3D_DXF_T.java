/*
 * Starts a desktop tool in two stages: main prepares the runtime, native support, option key type,
 * licensing and Swing look and feel, and reads the -dev flag. The constructor then opens a
 * LandFrame and licenses again against the frame's report board. It sets the window title from the
 * license state and, when allowed, prints update notes into the report panel. The key ID 16 is
 * passed to setOptKeyType and to both AppLic.initialize calls.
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
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

public class WelraTro3D_DXF_T {
  private static final String APP_NAME = "DXFツール";
  private static final String APP_VERSION = "8.2.8";
  private static final int RELEASE_DATE = 20220604;
  private static final boolean PACK_FRAME = false;
  
  public WelraTro3D_DXF_T(boolean isDevelop) {
    LandFrame landFrame = new LandFrame(isDevelop);
    landFrame.setTitle(APP_NAME + " " + APP_VERSION);
  	landFrame.validate();
    landFrame.setVisible(true);
    AppMediator  appmediator = landFrame.getAppmediator();
    LandReport msgbrd = appmediator.getLandReport();
    
    int appKeyID = 16;
    // Licensing runs a second time here with the frame's LandReport, so its messages reach the
    // window rather than the SimpleReport used in main.
    AppLic.initialize(appKeyID, RELEASE_DATE, msgbrd);

    String stitle = APP_NAME + " " + APP_VERSION; 
    // A licensed run gets one edition suffix. Otherwise the other suffix is used and a license
    // warning dialog is shown. Either way the closing bracket is appended next and the result
    // replaces the plain title set above.
    if(AppOpt.isLicenseOK()) {
    	stitle += " (標準版";
    }
    else {
    	stitle += " (試用版";
      landFrame.showWarningDialog(APP_NAME, "【ライセンスについて】\nライセンスキーが設定されるまでいくつかの制限があります");
    }
    stitle += "）";
		landFrame.setTitle(stitle + " ");
		
    // Update notes are fetched only for a licensed run that ValidLic permits for this release. A
    // null or empty list leaves the panel alone. Otherwise each line is reported with code 3,
    // framed by two blank code-2 reports.
    if(( AppOpt.isLicenseOK()==true )&&
    	(ValidLic.canMessageUpdate(RELEASE_DATE)==true)){
     	ArrayList<String> array = VersionInfo.getUpdateMessage(appKeyID, RELEASE_DATE);
      if((array != null)&&(array.size()>0)) {
       	appmediator.popReportPanel();
        msgbrd.report(2, "");
        for(int i=0; i<array.size(); i++) {
           msgbrd.report(3, array.get(i));
        }
        msgbrd.report(2, "");
      }
    }
  }

  /**
   *
   * @param args String[]
   */
  public static void main(String[] args) {
    // Standard error goes to standard output first, so every printStackTrace below lands in one
    // stream.
    System.setErr(System.out);
    RunEnvironment.initialize(APP_NAME, APP_VERSION, args);
    Native.initialize();
    
    try {
      // An Error thrown here is only printed, so startup continues.
      AppOpt.setOptKeyType(16);
    }
    catch(Error err) {
      err.printStackTrace();
    }
    int appKeyID = 16;
    AppLic.initialize(appKeyID, RELEASE_DATE, new SimpleReport());

    try {
      // The look and feel is set before any frame is built; if this fails, Swing keeps its default
      // and startup goes on.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }catch (Exception exception) {
        exception.printStackTrace();
    }
    boolean isDevelop=false;
    // Any argument exactly equal to -dev enables development mode, and repeats change nothing. The
    // log line is written before Chk's destination is switched below.
    for(int i=0; i<args.length; i++){
      if(args[i].compareTo("-dev")==0){
      	Chk.wrt("WelraTro3D_DXF_T::main isDevelop set true");
      	isDevelop = true;	
      }
    }
    if(isDevelop==true) {
    	Chk.setDestination(System.out);
    }

    // A failure while building the frame is printed only, and main then returns normally.
    try {
    	new WelraTro3D_DXF_T(isDevelop);
    }
    catch(Exception exception) {
    	exception.printStackTrace();
    }

  }

}
