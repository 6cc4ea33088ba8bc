/*
 * Collects the MAC addresses of the machine's network interfaces and compares them with stored
 * license strings. getMacAddressWithSpace is the source of local addresses used by every other
 * method: a sorted, duplicate-free array of space-separated hex bytes, or null when none are
 * found. getMacAddressForLicense joins those addresses, with their spaces removed, using '|' to
 * form the stored string. isMatchForLicense splits such a string and succeeds when any entry
 * equals any local address, ignoring case, and isMatchSimple does the same for a comma-separated
 * list. isHardwareProfileMacAddress tells the '|' form apart from a form using '-'.
 */
package jp.co.welratro.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * MACアドレス
 */
public class MACAddress {
	
	// 『|』1文字
    private final static char VERTIACAL_BAR_FOR_LICENSE = '|';
    
    /**
     * ライセンス比較用簡易ライセンス比較処理
     */
    public static boolean isMatchSimple(String string1)
	{
		if (string1 == null || string1.length()==0) {
			ErrorLog.println("MACAddress::isMatchSimple null string");
			return false;
    	}
		// Both the listed entries and the local addresses have their spaces removed before
		// comparison, so entries written with or without spaces, in upper or lower case, still
		// match.
		String[] string2 = StringUtil.parseCommaToString(string1);
		if (string2 == null || string2.length==0) {
			ErrorLog.println("MACAddress::isMatchSimple cannot separate [" + string1 + "]");
			return false;
		}
		
		{ // スペースが入っていても無視して比較する。
			String[] string20 = new String[string2.length];
			int ii;
			for (ii=0; ii<string2.length; ii++) {
	    		string20[ii] = StringUtil.removeSpace(string2[ii]);
			}
			String[] macAddress1 = getMacAddressWithSpace();
			if (macAddress1 == null) {
				ErrorLog.println("MACAddress::isMatchSimple null macAddres0");
	    		return false;
			}
			String[] macAddress2 = new String[macAddress1.length];
			for (ii=0; ii<macAddress1.length; ii++) {
				macAddress2[ii] = StringUtil.removeSpace(macAddress1[ii]);
			}
			int jj;
			// The first match of any entry with any local address returns true at once, and the
			// remaining pairs are not checked.
			for (ii=0; ii<string20.length; ii++) {
				for (jj=0; jj<macAddress2.length; jj++) {
					if (string20[ii].compareToIgnoreCase(macAddress2[jj]) == 0) {
						Chk.wrt("MACAddress::isMatchSimple match" +
							" for string2=[" + string20[ii] + "]");
						return true;
					}
				}
			}
		}
    	
		ErrorLog.println("MACAddress::isMatchSimple not match [" + string1 + "]");
		return false;
	}
    
    public static String getMacAddressForLicense()
    {
    	String[] macAddress1 = getMacAddressWithSpace();
    	if (macAddress1==null) {
    		ErrorLog.println("MACAddress::getMacAddressForLicense null string");
    		return null;
    	}
    	// Sorting makes the same set of interfaces produce the same joined string; for example two
    	// addresses A and B give "A|B" with spaces removed.
    	Arrays.sort(macAddress1);
    	String string1 = "";
    	int ii;
    	for (ii=0; ii<macAddress1.length; ii++) {
    		String mac1 = StringUtil.removeSpace(macAddress1[ii]);
    		string1 += mac1;
    		if (ii < macAddress1.length-1) {
    			string1 += VERTIACAL_BAR_FOR_LICENSE;
    		}
    	}
    	Chk.wrt("MACAddress::getMacAddressForLicense string1=[" + string1 + "]");
    	return string1;
    }
    
    /**
     * @brief MACアドレスをスペースを入れて取得する。
     */
    public static String[] getMacAddressWithSpace()
    {
		HashSet<String> hashSet1 = new HashSet<String>();
		try {
    		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
    		while (en.hasMoreElements()) {
    			NetworkInterface current = en.nextElement();
    			// An interface is rejected if it is loopback, point-to-point or virtual, or if it
    			// reports no hardware address.
    			boolean bAccept = true;
    			String sflag = "";
    			if (current.isLoopback()) { // 戻ってきたらダメ
    				sflag += " 1"; bAccept = false;
    			} else {
    				sflag += " 0";
    			}
    			if (current.isPointToPoint()) {
    				sflag += " 1"; bAccept = false;
    	
    			} else {
    				sflag += " 0";
    			}
    			if (current.isVirtual()) {
    				sflag += " 1"; bAccept = false;
    			} else {
    				sflag += " 0";
    			}
    			String smacadress = "";
    			byte mac[] = current.getHardwareAddress();
    			if (mac!=null) 
    			{
    				for (byte tmpMac : mac) {
    					// Each byte becomes two uppercase hex digits followed by a space, so a
    					// six-byte address reads as six pairs before StringUtil.removeLastSpace is
    					// applied.
    					smacadress += String.format("%02X ", tmpMac);
    				}
    			}
    			if (bAccept == true && smacadress.length() > 0) {
    				String sadress = StringUtil.removeLastSpace(smacadress);
    				if   (!hashSet1.contains(sadress)) {
    					hashSet1.add(sadress);
    				}
    			}
    		}
		} catch (SocketException excpt) {
			Chk.wrt("MACAddress::getMacAddressWithSpace\u3000SocketException");
		}
    	if (hashSet1.isEmpty()) {
			ErrorLog.println("MACAddress::getMacAddressWithSpace hashSet is empty");
			return null;
    	}
    	Object[] object0 = hashSet1.toArray();
		String[] string11 = new String[object0.length];
		System.arraycopy(object0, 0, string11, 0, object0.length);
		Arrays.sort(string11);
		return string11;
    }
    
    /**
     * @brief 複数のLAN接続を考慮して　PCのMAC_ADDRESSと比較し　ライセンスが正しいか検査する	
     */
    public static boolean isMatchForLicense(String stringFile1)
    {
    	if (stringFile1 == null || stringFile1.length()==0) {
    		ErrorLog.println("MACAddress::isMatchForLicense null stringFile0");
    		return false;
    	}
    	
    	// The split entries from the stored string are not passed through removeSpace here, unlike
    	// the local addresses below.
    	String[] stringFile2 = StringUtil.parseAnyToString(stringFile1, Character.toString(VERTIACAL_BAR_FOR_LICENSE));
    	if (stringFile2 == null || stringFile2.length==0) {
    		ErrorLog.println("MACAddress::isMatchForLicense cannot separate [" + stringFile1 + "]");
			return false;
		}
    	
    	String[] stringPc0 = getMacAddressWithSpace();
    	if (stringPc0 == null) {
    		ErrorLog.println("MACAddress::getMacAddressForLicense null stringPc0");
    		return false;
    	}
    	String[] stringPc00 = new String[stringPc0.length];
    	int ii;
    	for (ii=0; ii<stringPc0.length; ii++) {
    		stringPc00[ii] = StringUtil.removeSpace(stringPc0[ii]);
    	}
    	
    	// 追加全比較による正当な場合の検査
    	int ifile, ipc;
    	for (ifile=0; ifile<stringFile2.length; ifile++) {
    		for (ipc=0; ipc<stringPc00.length; ipc++) {
    			if (stringFile2[ifile].compareToIgnoreCase(stringPc00[ipc]) == 0) {
    				Chk.wrt("MACAddress::isMatchForLicense match ii=" + ifile + " jj=" + ipc + " " + stringFile2[ifile]);
    				return true;
    			}
    		}
    	}
    	Chk.wrt("MACAddress::isMatchForLicense not match for " + stringFile1);
    	return false;
    }
   
    /**
     * Only a '|' or '-' at index 1 or later counts, so "A|B" and "A|B-C" give true, "A-B" gives
     * false, and a string with neither character gives true. Null or empty input gives false.
     */
    public static boolean isHardwareProfileMacAddress(String mac)
    {
    	if   (mac == null) {
    		ErrorLog.println("MACAdress::isHardwareProfileMacAddress string is null");
    		return false;
    	}
    	if (mac.length()==0) {
    		ErrorLog.println("MACAdress::isHardwareProfileMacAddress string length is zero");
    		return false;
    	}
    	if (mac.indexOf(VERTIACAL_BAR_FOR_LICENSE) > 0) {
    		return true;
    	} else if (mac.indexOf('-') > 0) {
    		return false;
    	} else {
    		Chk.wrt("MACAdress::isHardwareProfileMacAddress string=[" + mac + "]");
    		return true;
    	}
    }
}
