/*
 * Boots a desktop tool: main configures the runtime, native support and option key type 33, and
 * licenses once with a SimpleReport. It sets the system look and feel, reads -dev and fixes the
 * Geom2d map tolerance before building the frame. The constructor shows a LandFrame, re-runs
 * licensing against its report board and retitles the window by license state. For licensed runs
 * that ValidLic allows, it prints update notes into the report panel.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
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

public class WelraTro3D_LEM_T {
  private static final String APP_NAME = "LEMツール";
  private static final String APP_VERSION = "8.2.40";
  private static final int RELEASE_DATE = 20250227;
  private static final boolean PACK_FRAME = false;
  
  public WelraTro3D_LEM_T(boolean isDevelop) {
    LandFrame landFrame = new LandFrame(isDevelop);
    landFrame.setTitle(APP_NAME + " " + APP_VERSION);
  	landFrame.validate();
    landFrame.setVisible(true);
    AppMediator  appmediator = landFrame.getAppmediator();
    LandReport msgbrd = appmediator.getLandReport();
    
    int appKeyID = 33;
    // Licensing is repeated with the frame's LandReport so its messages appear in the window; the
    // key ID matches the one in main.
    AppLic.initialize(appKeyID, RELEASE_DATE, msgbrd);

    String stitle = APP_NAME + " " + APP_VERSION; 
    // The edition label depends on AppOpt.isLicenseOK. The unlicensed branch also raises a license
    // warning dialog before the title is closed and set.
    if(AppOpt.isLicenseOK()) {
    	stitle += " (標準版";
    }
    else {
    	stitle += " (試用版";
      landFrame.showWarningDialog(APP_NAME, "【ライセンスについて】\nライセンスキーが設定されるまでいくつかの制限があります");
    }
    stitle += "）";
		landFrame.setTitle(stitle + " ");
		
    // Update notes are requested only when licensed and permitted for this release. A null or
    // empty list skips the panel entirely. Otherwise each note is reported with code 3 between
    // blank code-2 lines.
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
    // All later stack traces go to standard output because standard error is redirected first.
    System.setErr(System.out);
    RunEnvironment.initialize(APP_NAME, APP_VERSION, args);
    Native.initialize();
    
    try {
      // An Error here is printed, not rethrown, so the launch proceeds.
      AppOpt.setOptKeyType(33);
    }
    catch(Error err) {
      err.printStackTrace();
    }
    int appKeyID = 33;
    AppLic.initialize(appKeyID, RELEASE_DATE, new SimpleReport());

    try {
      // The look and feel is chosen before the frame is created; on failure Swing's default stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }catch (Exception exception) {
        exception.printStackTrace();
    }
    boolean isDevelop=false;
    // Only an exact "-dev" argument enables development mode; repeated flags are harmless.
    for(int i=0; i<args.length; i++){
      if(args[i].compareTo("-dev")==0){
      	Chk.wrt("WelraTro3D_LEM_T::main isDevelop set true");
      	isDevelop = true;	
      }
    }
    if(isDevelop==true) {
    	Chk.setDestination(System.out);
    }

  	Chk.wrt("WelraTro3D_LEM_T::main set map tolerance 0.001");
  	// The tolerance is fixed before the frame is constructed so all geometry work in the session
  	// uses it.
  	Geom2d.setMapTolerance(0.001, 0.001);

    try {
    	// Constructor exceptions are printed only, and main then ends.
    	new WelraTro3D_LEM_T(isDevelop);
    }
    catch(Exception exception) {
    	exception.printStackTrace();
    }

  }

}
