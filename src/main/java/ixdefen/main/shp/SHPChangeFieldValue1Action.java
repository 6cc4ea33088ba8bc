/*
 * Changes one attribute field in shape files: wherever a record's numeric value in a chosen field
 * is at or below a threshold, the field is set to a replacement string and the data is saved to a
 * new shape file. processDialog or processDialogForBatch first builds or refreshes the settings
 * dialog. process00 then passes control down through process01 to process04, and process10 does
 * the field change. The dialog, the license flag and the inherited progress fields are shared
 * across these steps, and every step after the dialog reads its settings from that same dialog
 * instance.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;


public class SHPChangeFieldValue1Action  extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as this action's name and as the title passed to the dialog and the license
	 * confirmation.
	 */
	private static final String	MENU_NAME = "シェープのフィールド値を変更1";	
	
	/**
	 * Created lazily on first use and reused afterwards. process03 and later dereference it
	 * without a null check, so a dialog method must have run first.
	 */
	private SHPChangeFieldValue1Dialog shpChangeFieldValue1Dialog;
	
	public SHPChangeFieldValue1Action( boolean hasLicense, AppMediator appMediator ) {
		super( MENU_NAME, appMediator );	
		this.hasLicense = hasLicense;
	}

	/**
	 * Can only raise hasLicense to true, either from an option flag or from AppOpt. It never
	 * clears a license granted in the constructor.
	 */
	private void processCheckLicense()
	{
		if( OptOpt.option_fukken_co_jp_20190201() ) {
			hasLicense = true;
		}
		if( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog() {

		processCheckLicense();
		
		// Without a license the user may still go on after confirming, because the save is then
		// limited rather than refused.
		if ( ( ! hasLicense ) ) {
			if ( ! appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません" ) ) {
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame(); 
		
		// The first call builds, packs and centres the dialog. Later calls only re-initialize it,
		// so its window position and size are kept.
		if ( shpChangeFieldValue1Dialog == null )
		{
			shpChangeFieldValue1Dialog = new SHPChangeFieldValue1Dialog( MENU_NAME, className, null, appMediator );
			shpChangeFieldValue1Dialog.initialize();
			
			shpChangeFieldValue1Dialog.pack();
			shpChangeFieldValue1Dialog.setLocationToCenter(landFrame);
			
		} else {
			shpChangeFieldValue1Dialog.initialize();
		}
		
		shpChangeFieldValue1Dialog.setVisible( true );

		if ( !shpChangeFieldValue1Dialog.isOK() )
			return false;

		return true;
	}

	
	/**
	 * Batch variant that prepares the dialog from inputFile without showing it, so isOK is never
	 * checked here.
	 */
	public void processDialogForBatch( File inputFile, Reportable aReport )  {

		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame(); 

		
		if ( shpChangeFieldValue1Dialog == null )
		{
			shpChangeFieldValue1Dialog = new SHPChangeFieldValue1Dialog( MENU_NAME, className, inputFile, appMediator );
			shpChangeFieldValue1Dialog.initialize();
			
			shpChangeFieldValue1Dialog.pack();

			shpChangeFieldValue1Dialog.setLocationToCenter(landFrame);
			
		}
		else
		{
			// A reused dialog is given the new inputFile through updateIni before initialize. Only
			// a dialog created here receives the file through its constructor.
			shpChangeFieldValue1Dialog.updateIni( true, inputFile );
			shpChangeFieldValue1Dialog.initialize();
		}
	}	
	
	/**
	 * Always reports success. Warnings and read failures are shown or reported along the way
	 * instead of being returned.
	 */
	@Override
	public boolean process00( final CheckInfo mainCheckInfo, final CheckInfo orderCheckInfo,
			final Rect3d measuringRect ) {
		
		process01( mainCheckInfo, orderCheckInfo, measuringRect );

		return true;
	}
	
	private void process01( final CheckInfo mainCheckInfo, final CheckInfo orderCheckInfo, 
			final Rect3d measuringRect )  {
		
		// Only reported. Processing still continues, and the missing license is passed on to the
		// writer later as noLicense.
		if ( ! hasLicense ) {
			landReport.report( 4, menuName + " - ライセンスが設定されていません" );	
		}

		process02( mainCheckInfo, orderCheckInfo, measuringRect );
	}
	
	private void process02( final CheckInfo mainCheckInfo, final CheckInfo orderCheckInfo, 
			final Rect3d measuringRect ) {
		
		process03( mainCheckInfo, orderCheckInfo, measuringRect );
		
	}
	
	private void process03( CheckInfo mainCheckInfo, CheckInfo orderCheckInfo, 
			Rect3d measuringRect ) {
		
		
		// folder mode: process every shape file in the input folder
		if ( ! shpChangeFieldValue1Dialog.isFileOrFolderFile() ) 
		{
			String openFolder = shpChangeFieldValue1Dialog.getOpenShp();
			if  ( openFolder == null || openFolder.length() == 0 ) {
				appMediator.showWarningDialog( "入力フォルダが指定されていません" );
				return;
			}
			
			File pathFolder = new File( openFolder );
			if ( ! pathFolder.exists() ) {
				appMediator.showWarningDialog( new StringBuilder().append( "フォルダ[" ).append( openFolder ).append( "]がありません" ).toString() );
				return;
			}
			if ( ! pathFolder.isDirectory() ) {
				appMediator.showWarningDialog( new StringBuilder().append( "フォルダ[" ).append( openFolder ).append( "]はフォルダではありません" ).toString() );
				return;
			}
			
			// A null list means the folder could not be listed, and the action stops without a
			// warning dialog.
			File[] files = SHPUtil.listupShpFiles( pathFolder , landReport );
			if ( files == null ) {
				return;
			}
			
			
			String saveShp = shpChangeFieldValue1Dialog.getSaveShp();
			File saveShpFolder = null;
			if ( saveShp != null && saveShp.length() > 0 )
			{
				saveShpFolder = new File( saveShp );
				
				if ( ! saveShpFolder.exists() ) {
					appMediator.showWarningDialog( new StringBuilder().append( "SHP出力のフォルダ[" ).append( saveShpFolder.getAbsolutePath() ).append( "]がありません" ).toString() );
					return;
				}
			}
			// The output folder is required in folder mode, because each output file takes its
			// input's name inside that folder.
			if ( saveShpFolder == null ) {
				appMediator.showWarningDialog( "保存するシェープファイルのフォルダが指定されていません" );
				return;
			}
			
			
			// The progress counter is zero-based, while the text is one-based. For the third of
			// ten files, measureCountCurrent is 2 and measureString0 begins "3 / 10 ".
			measureCountAll = files.length;
			for ( int fileLoop = 0; fileLoop < files.length; ++fileLoop ) {
				// Cancellation is checked only between files, so a file already being processed is
				// finished first.
				if ( measureCanceled ) {
					return;
				}
				measureCountCurrent = fileLoop;
				measureString0 = new StringBuilder().append( fileLoop + 1 ).append( " / " ).append( files.length ).append( " " ).append( files[fileLoop].getName() ).toString () ;

				File inputFile = files[fileLoop];
				File saveFile = new File( saveShpFolder, files[fileLoop].getName() );
				process04( inputFile, saveFile, mainCheckInfo, orderCheckInfo, measuringRect );
			}
			
			if ( measureCanceled ) {
				return;	
			}
		}
		else
		{
			String openShp = shpChangeFieldValue1Dialog.getOpenShp();
			if ( openShp == null || openShp.length() == 0 ) {
				appMediator.showWarningDialog( "入力ファイルが指定されていません" );
				return;
			}
			
			File inputFile = new File( openShp );
			if ( ! inputFile.exists() ) {
				appMediator.showWarningDialog( new StringBuilder().append( "ファイル[" ).append( openShp ).append( "]がありません" ).toString() );
				return;
			}
			if ( ! inputFile.isFile() ) {
				appMediator.showWarningDialog( new StringBuilder().append( "ファイル[" ).append( openShp ).append( "]はファイルではありません" ).toString() );
				return;
			}
			
			landReport.report( 3, new StringBuilder().append( "入力ファイル " ).append( inputFile.getAbsolutePath() ).toString() );
			
			File saveFile = null;
			String saveShp = shpChangeFieldValue1Dialog.getSaveShp();
			// When no output path is given, saveFile stays null and is passed on as it is.
			if ( saveShp != null && saveShp.length() > 0 ) 
			{
				// An output path without an shp extension gets one appended. For example, "out"
				// becomes "out.shp".
				if ( ! StringUtil.isSameExtension( saveShp, "shp" ) ) {
					saveShp = new StringBuilder().append( saveShp ).append( ".shp" ).toString();
				}
				
				saveFile = new File( saveShp );
			}
			
			
			process04( inputFile, saveFile, mainCheckInfo, orderCheckInfo, measuringRect );
		}
		
	}
	

	private void process04( final File inputFile, final File saveFile,final CheckInfo mainCheckInfo, final CheckInfo orderCheckInfo, 
			final Rect3d measuringRect ) {
		
		measureString1 = new StringBuilder().append( "リード " ).append( inputFile.getAbsolutePath() ).toString () ;

		// A null result ends this file only, so in folder mode the loop moves on to the next file.
		SHPData shpData = SHPReadUtil.readShapeFile( inputFile, landReport, appMediator.getLandFrame() );
		if ( shpData == null ) {
			return;
		}
		
		// Only records that are still alive are examined and changed.
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if ( shpRecord == null ) {
			landReport.report( 4, new StringBuilder().append( shpData.getFullName() ).append( "にレコードがありません" ).toString() );
			return;
		}
		
		

		Chk.wrt( "SHPChangeFieldValue1Action::process10 shpRecord.length = " + shpRecord.length );
		
		String msg = new StringBuilder().append( inputFile.getName() ).append( " レコード数=" ).append( Fmt.insertComma( shpRecord.length ) ).toString();
		landReport.report( 3, msg );
		appMediator.showReportLastRow();
		
		
		

		boolean hasSaveData = false;
		
		// The file is written only when process 1 is enabled and process10 returns true.
		if ( shpChangeFieldValue1Dialog.isProcess01() ) {
			boolean process1Ret = process10( inputFile, shpData, shpRecord );
			if ( process1Ret ) {
				hasSaveData = true;
			}
		}
		

		if ( hasSaveData ) {
			measureString1 = new StringBuilder().append( "保存 " ).append( inputFile.getAbsolutePath() ).toString () ;
			
			// The count in the writer's message is taken after the change and covers only alive
			// records.
			int saveNum = shpData.getRecordCountAlive();
			boolean noLicense = ( ! hasLicense );
						
			boolean shpWrite = SHPWriteUtil.writeShpFile( shpData, saveFile, landReport, new StringBuilder().append( "レコード数=" ).append( Fmt.insertComma( saveNum ) ).toString(), noLicense );
			
			// The projection file is copied only after the shape file has been written.
			if ( shpWrite ) {
				PRJWriter.copyPrjFile( inputFile, saveFile, landReport );
			}
			
		}
		
		appMediator.showReportLastRow();
		
	}
	
	
	/**
	 * Returns false when the field name is empty, the field is missing from this file, or the
	 * threshold is not numeric, and then nothing is written. It returns true otherwise, even if no
	 * record matched, so the file is saved unchanged in that case.
	 */
	private boolean process10( File inputFile, SHPData shpData, SHPRecord[] shpRecord  ) {
		
		String fieldName = null;
		String judgeA = null;
		String afterValue = null;
		
		fieldName = shpChangeFieldValue1Dialog.getProcess01A();
		judgeA = shpChangeFieldValue1Dialog.getProcess01B();
		afterValue = shpChangeFieldValue1Dialog.getProcess01C();
		
		if( fieldName == null || fieldName.length() == 0 ) {
			String msg = "処理1のフィールド名が空白です";
			landReport.report( 3, msg );
			return false;
		}
		if ( ! shpData.hasFieldName( fieldName ) ) {
			String msg = new StringBuilder().append( inputFile.getAbsolutePath() ).append( " 処理1のフィールド「" ).append( fieldName ).append( "」がありません" ).toString();
			landReport.report( 3, msg );
			return false;
		}
		
		if ( ! StringUtil.isNumber( judgeA ) ) {
			String msg = new StringBuilder().append( "処理1の値B=「" ).append( judgeA ).append( "」が数値ではありません" ).toString();
			landReport.report( 3, msg );
			return false;
		}
			
			double judgeANum = StringUtil.parseDouble( judgeA );

			// The DBF field is adjusted for afterValue once, before any record is rewritten.
			shpData.getDbfData().expandFieldLength( fieldName, afterValue );
			
			int recCount = 0;
			for ( int index = 0; index < shpRecord.length; ++index ) {
			
				double attribValue = shpRecord[index].getAttributeDouble( fieldName );
				
				// The comparison includes the threshold itself. With a threshold of "10" and
				// records holding 5, 10 and 12, the first two are set to afterValue and recCount
				// ends at 2.
				if ( attribValue <= judgeANum ) {
					recCount ++;
				
					shpRecord[index].setAttributeString( fieldName, afterValue );
				}
			}

			String msg = new StringBuilder().append( inputFile.getAbsolutePath() ).append( " フィールド「" ).append( fieldName ).append( "」の数値が" ).append( judgeANum ).append( "以下なので変更したレコード数 = " ).append( Fmt.insertComma( recCount ) ).toString();
			landReport.report( 3, msg );
			
			appMediator.showReportLastRow();
		return true;
	}
	
	
}
