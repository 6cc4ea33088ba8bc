/*
 * Builds the display message and 3D flag for a picked SIM object. It checks the picked source
 * against point, field, vertical result, cross-section result and route types, in that order. Each
 * branch wraps its text in 【】 and ends with the source line number. An unrecognized source is
 * logged and gives an empty message or false.
 */
package ixdefen.file.sim;

import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.PickInfo;

/** SIM座標、画地、路線などのクリックを受け付けてオブジェクトの種類等表示させるクラスです。 */
public class SIMInfo extends PickInfo{
    /**
     * コンストラクター
     * @param x double
     * @param y double
     * @param z double
     * @param source Object 座標、画地、路線　いずれか
     */
    public SIMInfo(double x, double y, double z, Object source){
        super(x, y, z, source, false);
    }

    /**
     * 表示させるクリック位置のメッセージ文字列を作成します。
     * @return String
     */
    @Override
    public String getMessage(double scrX, double scrY, double scrZ){
        StringBuffer messageBuffer = new StringBuffer();

        if(source instanceof SIMPoint){
            SIMPoint simPoint = (SIMPoint)source;

			messageBuffer.append("【座標データ : 点番号=" + simPoint.getPointNumber());
			String name = simPoint.getPointName();
			String xValue = simPoint.getStrX();
			String yValue = simPoint.getStrY();
			String zValue = simPoint.getStrZ();
			if(name != null && name.length() > 0) messageBuffer.append(" 点名称=[" + name + "]");
			// 表示上のX/Yは入れ替える
			if(yValue!= null && yValue.length() > 0) messageBuffer.append(" X=[" + yValue + "]");
			if(xValue!= null && xValue.length() > 0) messageBuffer.append(" Y=[" + xValue + "]");
			if(zValue!= null && zValue.length() > 0) messageBuffer.append(" Z=[" + zValue + "]");
			messageBuffer.append(" 行番号=" + simPoint.getLineNumber());
			messageBuffer.append("】");

        }else if(source instanceof ixdefen.file.sim.SIMField){
            SIMField simField = (SIMField)source;

			messageBuffer.append("【画地 : 画地番号=" + simField.getFieldNumber());
			String name = simField.getPlaceName();
			if(name != null && name.length() > 0) messageBuffer.append(" 地番=[" + name + "]");
			// Only closed fields get an area, formatted by Fmt.fmt with 4 as its second argument.
			// Open fields show only their type.
			if(simField.isClosed()){
				messageBuffer.append(" 画地種別=閉合型");
				double area = simField.getArea();
				messageBuffer.append(" 面積=" + Fmt.fmt(area, 4) + "平方メートル");
			}else{
				messageBuffer.append(" 画地種別=解放型");
			}
			messageBuffer.append(" 行番号=" + simField.getLineNumber());
			messageBuffer.append("】");

        }else if(source instanceof SIMVertical){
            SIMVertical simVertical = (SIMVertical)source;

			String routeNumber = simVertical.getRouteNumber();
			String routeName = simVertical.getRouteName();
			// Missing route numbers or names print as empty text, so the labels still appear.
			if(routeNumber == null) routeNumber = "";
			if(routeName == null) routeName = "";
			messageBuffer.append("【縦断成果 : 路線番号=" + routeNumber + " 路線名称=" + routeName);
			messageBuffer.append(" 行番号=" + simVertical.getLineNumber());
			messageBuffer.append("】");

        }else if(source instanceof SIMCross){
            SIMCross simCross = (SIMCross)source;

			String routeNumber = simCross.getRouteNumber();
			String routeName = simCross.getRouteName();
			if(routeNumber == null) routeNumber = "";
			if(routeName == null) routeName = "";
			messageBuffer.append("【横断成果 : 路線番号=" + routeNumber + " 路線名称=" + routeName);
			messageBuffer.append(" 行番号=" + simCross.getLineNumber());
			messageBuffer.append("】");

        }else if(source instanceof SIMRoute){
            SIMRoute simRoute = (SIMRoute)source;

			messageBuffer.append("【路線 : 路線番号=" + simRoute.getRouteNumber());
			messageBuffer.append(" グループ番号=" + simRoute.getGroupNumber());
			String name = simRoute.getRouteName();
			if(name != null && name.length() > 0) messageBuffer.append(" 路線名称=[" + name + "]");
			// Route kinds 1 to 7 get a labelled description. Any other value adds nothing.
			switch(simRoute.getRouteKind()){
			case 1: messageBuffer.append(" 路線種別=1.IP(直線のみ)"); break;
			case 2: messageBuffer.append(" 路線種別=2.主要線(曲線含み)"); break;
			case 3: messageBuffer.append(" 路線種別=3.中心線(曲線含み)"); break;
			case 4: messageBuffer.append(" 路線種別=4.幅杭線左(直線のみ)"); break;
			case 5: messageBuffer.append(" 路線種別=5.幅杭線右(直線のみ)"); break;
			case 6: messageBuffer.append(" 路線種別=6.連続線(直線のみ)"); break;
			case 7: messageBuffer.append(" 路線種別=7.連続線(曲線含み)"); break;
			default: break;
			}
			// The optional start distance and the two pitch values are printed as stored strings,
			// and only when non-empty.
			name = simRoute.getStartDistance();
			if(name != null && name.length() > 0) messageBuffer.append(" 開始追加距離=" + name);
			name = simRoute.getStationPitch();
			if(name != null && name.length() > 0) messageBuffer.append(" ステーションピッチ=" + name);
			name = simRoute.getMiddlePitch();
			if(name != null && name.length() > 0) messageBuffer.append(" 中間ピッチ=" + name);
			messageBuffer.append(" 行番号=" + simRoute.getLineNumber());
			messageBuffer.append("】");
        }else{
            ErrorLog.println("SIMInfo::getMessage unknown souce");
        }
        return messageBuffer.toString();
    }

    /**
     * ３次元かどうか
     * @return boolean
     */
    @Override
    public boolean is3D(){
        // Each known type answers with its own is3D. Any other source is logged and counts as not
        // 3D.
        if(source instanceof SIMPoint) return ((SIMPoint)source).is3D();
        else if(source instanceof ixdefen.file.sim.SIMField) return ((SIMField)source).is3D();
		else if(source instanceof SIMVertical) return ((SIMVertical)source).is3D();
		else if(source instanceof SIMCross) return ((SIMCross)source).is3D();
		else if(source instanceof SIMRoute) return ((SIMRoute)source).is3D();
        else ErrorLog.println("SIMInfo::is3D unknown souce");

        return false;
    }
}
