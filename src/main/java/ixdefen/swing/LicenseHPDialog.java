/*
 * Builds a dialog that explains how to obtain a license file and shows the machine details a
 * license is issued against: application name, version, hardware profile, MAC address, computer
 * name, operating system and Java runtime. The constructor runs jbInit to assemble the widgets,
 * pack to size the window, then initialize to fill them, so the fields are still empty when the
 * size is computed. initialize composes the explanation from the option key type returned by
 * AppOpt and, when AppOpt reports a license as set, from the options OptOpt reports for that type.
 * The copy button gathers the seven displayed values into labelled lines and puts them on the
 * system clipboard by way of the hardware profile field, which is restored afterwards.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import jp.co.welratro.util.MACAddress;

import ixdefen.util.AppInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

/**
 * Apart from the stored Reportable, its state lives in the widgets: every value is read once in
 * initialize, and the copy button reads them back from the fields rather than asking the sources
 * again.
 */
public class LicenseHPDialog extends JDialog{

	private static final long serialVersionUID = 1L;

	private Reportable reportable;

	/**
	 * jPanelCenter holds the scrolling explanation in its centre with jPanelLicense below it, and
	 * jPanelSouth holds the copy and close buttons.
	 */
	private JPanel jPanelCenter = new JPanel();
	private JTextArea jTextAreaExplain = new JTextArea();
	private JPanel jPanelLicense = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonClose = new JButton();
	private JTextField jTextFieldHostName = new JTextField();
	private JTextField jTextFieldHardWareProfile = new JTextField();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JButton jButtonCopyProfiile = new JButton();
	/**
	 * Created in jbInit rather than at declaration, so it is null until jbInit has run.
	 */
	private TitledBorder titledBorder2;
	/**
	 * Each final panel and field pair forms one row of jPanelLicense: a titled panel whose one-row
	 * grid stretches its single read-only field to the full width.
	 */
	private final JPanel jPanelHardWareProfile = new JPanel();
	private final JPanel jPanelHostName = new JPanel();
	private final JPanel jPanelMacAddress = new JPanel();
	private final JTextField jTextFieldMacAddress = new JTextField();
	private final JPanel jPanelApplicationName = new JPanel();
	private final JTextField jTextFieldApplicationName = new JTextField();
	private final JPanel jPanelApplicationVersion = new JPanel();
	private final JTextField jTextFieldApplicationVersion = new JTextField();
	private final JPanel jPanelOsName = new JPanel();
	private final JTextField jTextFieldOsName = new JTextField();
	private final JPanel jPanelJavaInfo = new JPanel();
	private final JTextField jTextFieldJavaInfo = new JTextField();

	/**
	 * The modal argument reaches the superclass, but jbInit later calls setModal(true), so the
	 * dialog ends up modal whatever value is passed. Any exception while building or filling the
	 * dialog is printed and swallowed, leaving a constructed but possibly partly filled dialog.
	 */
	public LicenseHPDialog(Frame parent, String title, boolean modal, Reportable rpt) {
		super(parent, title, modal);
		reportable = rpt;
		try {
			jbInit();
			// pack runs before initialize, so the window size comes from the text area's 80
			// columns by 25 rows and the fields' initial contents, not from the values filled in
			// afterwards.
			pack();
			initialize();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the widget tree only; no value shown in a field comes from here, and the explanation
	 * text set below is overwritten by initialize.
	 */
	private void jbInit() throws Exception {
		// 初期化処理
		titledBorder2 = new TitledBorder("");
		titledBorder2.setTitle("ライセンス発行のための情報");
		jPanelLicense.setBorder(titledBorder2);
		this.setModal(true);
		
		// The fixed 80 by 25 size sets the preferred size of the text area that the scroll pane
		// wraps.
		jTextAreaExplain.setColumns(80);
		jTextAreaExplain.setRows(25);
		jTextAreaExplain.setEditable(false);
		jTextAreaExplain.setText("jTextArea1");
		jButtonClose.setText("クローズ");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonClose_actionPerformed(e);
			}
		});
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		
		jScrollPane1.setViewportView(jTextAreaExplain);
		
		// Seven rows match the seven titled panels added below in this order: application name,
		// version, hardware profile, MAC address, computer name, operating system, Java. An eighth
		// panel would make GridLayout add a second column instead of a row.
		jPanelLicense.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jScrollPane1, BorderLayout.CENTER);
		jPanelCenter.add(jPanelLicense, BorderLayout.SOUTH);
		jPanelApplicationName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "アプリケーション名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelApplicationName);
		// Zero columns with one row lets the grid give the single text field the full width of its
		// titled panel.
		jPanelApplicationName.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldApplicationName.setEditable(false);
		jTextFieldApplicationName.setDisabledTextColor(Color.GRAY);
		jTextFieldApplicationName.setBackground(Color.LIGHT_GRAY);
		
		jPanelApplicationName.add(jTextFieldApplicationName);
		jPanelApplicationVersion.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "バージョン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelApplicationVersion);
		jPanelApplicationVersion.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldApplicationVersion.setEditable(false);
		jTextFieldApplicationVersion.setDisabledTextColor(Color.GRAY);
		jTextFieldApplicationVersion.setBackground(Color.LIGHT_GRAY);
		
		jPanelApplicationVersion.add(jTextFieldApplicationVersion);
		jPanelHardWareProfile.setBorder(new TitledBorder(null, "ハードウェアプロフィール", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelLicense.add(jPanelHardWareProfile);
		jPanelHardWareProfile.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelHardWareProfile.add(jTextFieldHardWareProfile);
		jTextFieldHardWareProfile.setEditable(false);
		jTextFieldHardWareProfile.setDisabledTextColor(Color.gray);
		jTextFieldHardWareProfile.setBackground(Color.lightGray);
		jPanelMacAddress.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "MACアドレス", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelMacAddress);
		jPanelMacAddress.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldMacAddress.setEditable(false);
		jTextFieldMacAddress.setDisabledTextColor(Color.GRAY);
		jTextFieldMacAddress.setBackground(Color.LIGHT_GRAY);
		
		jPanelMacAddress.add(jTextFieldMacAddress);
		jPanelHostName.setBorder(new TitledBorder(null, "コンピュータ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelLicense.add(jPanelHostName);
		jPanelHostName.setLayout(new GridLayout(1, 0, 0, 0));
		
		jPanelHostName.add(jTextFieldHostName);
		jTextFieldHostName.setBackground(Color.lightGray);
		jTextFieldHostName.setDisabledTextColor(Color.gray);
		jTextFieldHostName.setEditable(false);
		jPanelOsName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オペレーティングシステム", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelOsName);
		jPanelOsName.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldOsName.setEditable(false);
		jTextFieldOsName.setDisabledTextColor(Color.GRAY);
		jTextFieldOsName.setBackground(Color.LIGHT_GRAY);
		
		jPanelOsName.add(jTextFieldOsName);
		jPanelJavaInfo.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Java", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelJavaInfo);
		jPanelJavaInfo.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldJavaInfo.setEditable(false);
		jTextFieldJavaInfo.setDisabledTextColor(Color.GRAY);
		jTextFieldJavaInfo.setBackground(Color.LIGHT_GRAY);
		
		jPanelJavaInfo.add(jTextFieldJavaInfo);
		
		jPanelSouth.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		jButtonCopyProfiile.setFont(new Font("MS UI Gothic", Font.BOLD, 12));
		jButtonCopyProfiile.setBackground(Color.CYAN);
		
		jPanelSouth.add(jButtonCopyProfiile);
		jButtonCopyProfiile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCopyProfiile_actionPerformed(e);
			}
		});
		jButtonCopyProfiile.setText("上記をクリップボードへコピー");
		jButtonCopyProfiile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSouth.add(jButtonClose);
		// The content pane holds the explanation and license rows in the centre and the buttons
		// along the bottom.
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Builds explain from scratch on each call, so calling it again refreshes the text and every
	 * field, and a field whose source returns null keeps its current text. The order matters: the
	 * first switch picks appName, the license block appends option lines, and the last switch
	 * appends instructions that embed appName.
	 */
	public void initialize() {
		// The key type selects both the application name used in the text and which options are
		// listed; it is fetched again for the final switch.
		int optKeyType = AppOpt.getOptKeyType();
		
		String explain = "【ライセンス取得について】\n";
		
		// Fallback for any key type with no case below, including type 3, which the option list
		// handles but this switch does not.
		String appName = "WelraTro3D";
		
		// オプションキー種別ごとのアプリケーション名
		switch(optKeyType){
		// Types 7 and 39 take the name from AppInfo, types 19 and 20 from RunEnvironment, the same
		// source as the application name field; the other cases use fixed names.
		case 7:
			appName = AppInfo.getApplicationName();
			break;
		case 9:
			appName = "拡張DMエディタ";
			break;
		case 11:
			appName = "WelraTro3D";
			break;
		case 13:
			appName = "浸水想定区域XY";
			break;
		case 16:
			appName = "DXFツール";
			break;
		case 17:
			appName = "基盤地図情報作成検査ツール";
			break;
		case 19:
		case 20:
			appName = RunEnvironment.getApplicationName();
			break;
		case 21:
			appName = "豊橋市共有空間GML作成";
			break;
		case 25:
			appName = "航空２Ｄ・写真システム";
			break;
		case 26:
			appName = "JPGIS-XML変換";
			break;
		case 28:
			appName = "三重県XML作成";
			break;
		case 29:
			appName = "砂防指定地XML作成";
			break;
		case 30:
			appName = "JPGIS-XMLツール";
			break;
		case 33:
			appName = "LEMツール";
			break;
		case 35:
			// Lang.select picks one of the two names given.
			appName = Lang.select("公図標定Ｐ", "CF2Trans");
			break;
		case 36:
			appName = "地籍フォーマット2000エディタ";
			break;
		case 39:
			appName = AppInfo.getApplicationName();
			break;
		case 42:
			appName = "NTI道路中心線";
			break;
		case 44:
			appName = "WelraTroSE";
			break;
		case 48:
			appName = "SIMA-地籍フォーマット2000コンバーター";
			break;
		case 53:
			appName = "共有空間シェープエディタ";
			break;
		case 54:
			appName = "林小班図作成";
			break;
		case 55:
			appName = "シェープファイルチェッカー";
			break;
		case 62:
			appName = "SHPツール";
			break;
		default:
			// An unmatched type is reported through Chk.wrt, and appName keeps its fallback value.
			Chk.wrt("LicenseHPDialog::initialize　appName not yet optKeyType = " + optKeyType);
			break;
		}
		{
			//すでにライセンス設定済
			if(AppOpt.isLicenseOK()){
				
				// Reached only when AppOpt.isLicenseOK() is true; otherwise the text goes straight
				// from the heading to the instructions.
				explain += "〇ライセンスは既にに設定されています〇\n";
				
				// For each key type, every OptOpt.hasOption(type, value) check that holds appends
				// one indented line, in the order of the checks rather than of the values. Types
				// with no case add nothing here beyond the trailing blank line.
				switch(optKeyType){
				case 3:
					if(OptOpt.hasOption(3, 4)){
						explain += "\t○谷と流域オプション\n";
					}
					break;
				case 7:
					if(OptOpt.hasOption(7, 4)){
						explain += "\t○LODデータ作成オプション\n";
					}
					if(OptOpt.hasOption(7, 8)){
						explain += "\t○LODデータ解析オプション\n";
					}
					if(OptOpt.hasOption(7, 16)){
						explain += "\t○ファイル3次元化オプション\n";
					}
					break;
				case 9:
					if(OptOpt.hasOption(9, 64)){
						explain += "\t○傾斜区分図作成支援オプション\n";
					}
					if(OptOpt.hasOption(9, 128)){
						explain += "\t○地形断面図作成支援オプション\n";
					}
					if(OptOpt.hasOption(9, 1024)){
						explain += "\t○DEMファイル保存オプション\n";
					}
					if(OptOpt.hasOption(9, 2048)){
						explain += "\t○断面ファイル保存オプション\n";
					}
					if(OptOpt.hasOption(9, 4096)){
						explain += "\t○DM⇒NIF2コンバートオプション\n";
					}
					if(OptOpt.hasOption(9, 8192)){
						explain += "\t○共有デジタル地図検査オプション\n";
					}
					if(OptOpt.hasOption(9, 16384)){
						explain += "\t○路線チェックオプション\n";
					}
					if(OptOpt.hasOption(9, 32768)){
						explain += "\t○補助図形作成オプション\n";
					}
					if(OptOpt.hasOption(9, 65536)){
						explain += "\t○精度管理表作成支援オプション\n";
					}
					if(OptOpt.hasOption(9, 131072)){
						explain += "\t○DMからシェープファイルへ変換オプション\n";
					}
					if(OptOpt.hasOption(9, 262144)){
						explain += "\t○新旧DM比較オプション\n";
					}
					if(OptOpt.hasOption(9, 4096)){
						explain += "\t○DM⇒NIF2コンバートオプション\n";
					}
					if(OptOpt.hasOption(9, 524288)){
						explain += "\t○DM-CityGMLオプション\n";
					}
					break;
				case 11:
					// For type 11 exactly one edition line is always written: the standard edition
					// when value 4 is reported, otherwise the check edition.
					if(OptOpt.hasOption(11, 4)){
						explain += "  WelraTro3D : 標準版\n";
					}
					else{
						explain += "  WelraTro3D : チェック版\n";
					}
					if(OptOpt.hasOption(11, 32)){
						explain += "\t○DM⇒DXFコンバートオプション\n";
					}
					if(OptOpt.hasOption(11, 256)){
						explain += "\t○DXF⇒DMコンバートオプション\n";
					}
					if(OptOpt.hasOption(11, 64)){
						explain += "\t○傾斜区分図作成支援オプション\n";
					}
					if(OptOpt.hasOption(11, 128)){
						explain += "\t○地形断面図作成支援オプション\n";
					}
					if(OptOpt.hasOption(11, 1024)){
						explain += "\t○DEMファイル保存オプション\n";
					}
					if(OptOpt.hasOption(11, 2048)){
						explain += "\t○断面ファイル保存オプション\n";
					}
					if(OptOpt.hasOption(11, 4096)){
						explain += "\t○DM⇒NIF2コンバートオプション\n";
					}
					if(OptOpt.hasOption(11, 8192)){
						explain += "\t○共有デジタル地図検査オプション\n";
					}
					if(OptOpt.hasOption(11, 16384)){
						explain += "\t○路線チェックオプション\n";
					}
					if(OptOpt.hasOption(11, 32768)){
						explain += "\t○補助図形作成オプション\n";
					}
					if(OptOpt.hasOption(11, 65536)){
						explain += "\t○精度管理表作成支援オプション\n";
					}
					if(OptOpt.hasOption(11, 131072)){
						explain += "\t○DMからシェープファイルへ変換オプション\n";
					}
					if(OptOpt.hasOption(11, 262144)){
						explain += "\t○新旧DM比較オプション\n";
					}
					// These two checks are negated, so they list options that are absent, marked
					// with a cross instead of a circle.
					if(!OptOpt.hasOption(11, 8)){
						explain += "\t×TIN保存オプションは設定されていません\n";
					}
					if(!OptOpt.hasOption(11, 16)){
						explain += "\t×砂防基盤地図オプションは設定されていません\n";
					}
					if(OptOpt.hasOption(11, 524288)){
						explain += "\t○DM-CityGMLオプション\n";
					}
					break;
				case 16:
					if(OptOpt.hasOption(16, 4)){
						explain += "\t○縦横断図オプション\n";
					}
					break;
				case 17:
					if(OptOpt.hasOption(17, 4)){
						explain += "\t○電子国土地図情報(NTI)とシェープファイルとの変換オプション\n";
					}
					break;
				case 19:
					if(OptOpt.hasOption(19, 4)){
						explain += "\t○洪水危険度オプション\n";
					}
					if(OptOpt.hasOption(19, 8)){
						explain += "\t○流下方向・流域オプション\n";
					}
					if(OptOpt.hasOption(19, 32)){
						explain += "\t○浸水想定区域図\n";
					}
					if(OptOpt.hasOption(19, 64)){
						explain += "\t○メッシュデータ一括集積\n";
					}
					if(OptOpt.hasOption(19, 128)){
						explain += "\t○TIFF(標高)から断面\n";
					}
					if(OptOpt.hasOption(19, 256)){
						explain += "\t○LiDAR\n";
					}
					if(OptOpt.hasOption(19, 16)){
						explain += "\t○テスト・試用・開発中\n";
					}
					break;
				case 30:
					if(OptOpt.hasOption(30, 4)){
						explain += "\t○基盤地図情報XML作成オプション\n";
					}
					break;
				case 33:
					if(OptOpt.hasOption(33, 4)){
						explain += "\t○LEMから特徴抽出オプション\n";
					}
					break;
				case 36:
					if(OptOpt.hasOption(36, 4)){
						explain += "\t○一括処理オプション\n";
					}
					break;
				case 44:
					if(OptOpt.hasOption(44, 4)){
						explain += "\t○オプション　テスト・試用\n";
					}
					if(OptOpt.hasOption(44, 8)){
						explain += "\t○オプション　各種処理\n";
					}
					if(OptOpt.hasOption(44, 16)){
						explain += "\t○オプション　LASから縦横断取得\n";
					}
					if(OptOpt.hasOption(44, 32)){
						explain += "\t○オプション　地形のLandXML作成\n";
					}
					if(OptOpt.hasOption(44, 64)){
						explain += "\t○オプション　航空レーザからのデータ処理(差分)\n";
					}
					if(OptOpt.hasOption(44, 128)){
						explain += "\t○オプション　平面図(dxf)を3次元化\n";
					}
					if(OptOpt.hasOption(44, 256)){
						explain += "\t○オプション　GC5作成\n";
					}
					break;
				case 53:
					if(OptOpt.hasOption(53, 4)){
						explain += "\t○シェープ⇒DMコンバートオプション\n";
					}
					if(OptOpt.hasOption(53, 8)){
						explain += "\t○小班図オプション\n";
					}
					if(OptOpt.hasOption(53, 16)){
						explain += "\t○小班図オプション(デモ版)\n";
					}
					break;
				case 54:
					if(OptOpt.hasOption(54, 4)){
						explain += "\t○全都道府県版\n";
					}
					// The if, else-if and else chain writes exactly one of the editing, demo or
					// standard lines, and value 8 takes precedence over 16; the prefecture lines
					// after it are checked independently.
					if(OptOpt.hasOption(54, 8)){
						explain += "\t○編集版\n";
					}
					else if(OptOpt.hasOption(54, 16)){
						explain += "\t○デモ版\n";
					}
					else{
						explain += "\t○標準版\n";
					}
					if(OptOpt.hasOption(54, 32)){
						explain += "\t○秋田県オプション\n";
					}
					if(OptOpt.hasOption(54, 64)){
						explain += "\t○山形県オプション\n";
					}
					if(OptOpt.hasOption(54, 128)){
						explain += "\t○岐阜県オプション\n";
					}
					if(OptOpt.hasOption(54, 256)){
						explain += "\t○高知県オプション\n";
					}
					if(OptOpt.hasOption(54, 512)){
						explain += "\t○熊本県オプション\n";
					}
					if(OptOpt.hasOption(54, 1024)){
						explain += "\t○鹿児島県オプション\n";
					}
					break;
				case 55:
					if(OptOpt.hasOption(55, 4)){
						explain += "\t○農地筆情報検査オプション\n";
					}
					break;
				case 62:
					if(OptOpt.hasOption(62, 4)){
						explain += "\t○水道配管情報データ補正オプション\n";
					}
					break;
				default:
					break;
				}
				// A blank line separates the license status from the instructions below.
				explain += "\n";
			}
		}
		// Type 39 gets only the two-line note about placing the license file in the install
		// folder. Every other type also gets the instructions for sending the machine details and
		// for reissue when the computer or its hardware changes. Both branches insert appName the
		// same way.
		switch(AppOpt.getOptKeyType()){
		case 39:
			explain += "ライセンスファイルを「" + appName + "」のインストールフォルダに置くことで、\n";
			explain += "機能制限が解除されます。\n";
			break;
		default:
			explain += "ライセンスファイルを「" + appName + "」のインストールフォルダに置くことで、\n";
			explain += "機能制限が解除されます。\n";
			explain += "\n";
			explain += "ライセンスファイル取得の際には\n";
			explain += "ハードウェアプロフィールとMACアドレス、コンピュータ名等をお知らせください。\n";
			explain += "「上記をクリップボードへコピー」のボタンを押すと、\n";
			explain += "必要な情報がウィンドウズのクリップボードにコピーされます。\n";
			explain += "メールソフトやテキストエディタのメニュー「貼り付け」で、セットできます\n";
			explain += "\n";
			explain += "ハードウェアプロフィール等からライセンスファイルを作成します。\n";
			explain += "コンピュータ毎にハードウェアプロフィール等は異なります。\n";
			explain += "従って、コンピュータが異なればライセンスファイルも異なります。\n";
			explain += "「" + appName + "」を運用されるコンピュータを変更される場合\n";
			explain += "あるいはハードウェアの構成が変更された場合、再度お知らせください\n";
			explain += "ライセンスファイルを再発行します\n";
			break;
		}
		// Replaces the text set in jbInit.
		jTextAreaExplain.setText(explain);
		
		// Called before the hardware profile is read below, and that order is kept.
		Native.initialize();

		// The field shows RunEnvironment's name, which for most key types is not the appName used
		// in the explanation.
		String appNameString = RunEnvironment.getApplicationName();
		if (appNameString != null)
			jTextFieldApplicationName.setText(appNameString);

		String appVerString = RunEnvironment.getApplicationVersion();
		if (appVerString != null)
			jTextFieldApplicationVersion.setText(appVerString);

		// Each source below is checked for null, so a missing value leaves the field as it was
		// rather than passing null to setText.
		String hwp = Native.getHardWareProfile();
		if (hwp != null)
			jTextFieldHardWareProfile.setText(hwp);

		String macStr = MACAddress.getMacAddressForLicense();
		if (macStr != null)
		    jTextFieldMacAddress.setText(macStr);

		String hostStr = Util.getHostName();
		if (hostStr != null)
			jTextFieldHostName.setText(hostStr);

		String osStr = System.getProperty("os.name");
		String osVer = System.getProperty("os.version");
		String osArc = System.getProperty("os.arch");
	    // Only os.name is checked. The field shows name, version in parentheses, then
	    // architecture: name N, version V and arch A give "N (V) A".
	    if (osStr != null)
			jTextFieldOsName.setText(osStr + " (" + osVer + ") " + osArc);

		String javaVer = System.getProperty("java.version");
		String javaStr = System.getProperty("java.vendor");
	    // Built as the version, then 64bit or 32bit from RunEnvironment.isJava64(), then a space
	    // and the vendor only when java.vendor is present; with version V, a 64-bit runtime and no
	    // vendor the text is "V 64bit".
	    if (javaVer != null)
			jTextFieldJavaInfo.setText(javaVer + " " + (RunEnvironment.isJava64() ? "64bit" : "32bit") + (javaStr != null ? " " + javaStr : ""));
	}
	
	/**
	 * ダイアログをフレームの中央に表示する。
	 */
	public void setLocationToCenter(JFrame mainFrame) {
		// Centres on the frame, then clamps to the screen. A frame at (100, 50) sized 800 by 600
		// and a dialog of 400 by 300 give (100 + 200, 50 + 150) = (300, 200). On a 1024 by 768
		// screen an x of 700 is cut to 1024 - 400 = 624, a negative x becomes 0, and a dialog
		// wider than the screen is placed at 0. The dialog's size must already be set, which the
		// constructor's pack provides.
		Dimension dlgSize = this.getSize();
		Dimension frmSize = mainFrame.getSize();
		Dimension scrsiz = this.getToolkit().getScreenSize();

		Point loc = mainFrame.getLocation();
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);

		// 画面座標の範囲に入っているかをチェックして修正する
		loc.x = Math.max(0, Math.min(loc.x, scrsiz.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scrsiz.height - this.getSize().height));

		this.setLocation(loc.x, loc.y);
	}

	/**
	 * Disposes the dialog; because it is modal, this returns control to the code that showed it.
	 */
	void jButtonClose_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	/**
	 * Reads the values back from the fields, so the copied text is exactly what the dialog shows,
	 * including any field left at its initial text because its source returned null.
	 */
	private void jButtonCopyProfiile_actionPerformed(ActionEvent e) {
		
		String appNameString = jTextFieldApplicationName.getText();
		String appVerString = jTextFieldApplicationVersion.getText();
		String hwp = jTextFieldHardWareProfile.getText();
		String macStr = jTextFieldMacAddress.getText();
		String hostStr = jTextFieldHostName.getText();
		String osStr = jTextFieldOsName.getText();
		String javaInfo = jTextFieldJavaInfo.getText();

		// The output starts with a single space, then seven label=「value」 lines, each ended with
		// CRLF; an application name A makes the text begin " アプリケーション名=「A」" followed by CRLF.
		String outStr = " ";
		
	    outStr += "アプリケーション名=「" + appNameString + "」";
	    outStr += "\r\n";
	    outStr += "バージョン=「" + appVerString + "」";
	    outStr += "\r\n";
	    outStr += "ハードウェアプロフィール=「" + hwp + "」";
	    outStr += "\r\n";
	    outStr += "MACアドレス=「" + macStr + "」";
	    outStr += "\r\n";
	    outStr += "コンピュータ名=「" + hostStr + "」";
	    outStr += "\r\n";
	    outStr += "オペレーティングシステム=「" + osStr + "」";
	    outStr += "\r\n";
	    outStr += "Java=「" + javaInfo + "」";
	    outStr += "\r\n";
		
		// テキストフィールド経由でクリップボードへコピーし、元の表示に戻す
		jTextFieldHardWareProfile.setText(outStr);
		// copy() on a text component transfers only the selected text, so selectAll must come
		// first.
		jTextFieldHardWareProfile.selectAll();
		jTextFieldHardWareProfile.copy();
		// Puts the original profile back so the field shows it again; hwp was read before the
		// field was overwritten.
		jTextFieldHardWareProfile.setText(hwp);
	}
}
