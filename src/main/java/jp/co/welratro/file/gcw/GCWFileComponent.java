/*
 * Syncs the selected state of a Swing check box or radio button with a string held by this object,
 * in either direction. A load copies the stored string onto the component, and a save copies the
 * component's state into the string as "true" or "false". Every call also stores the component
 * statement and text it was given, then writes all three values to the check log.
 */
package jp.co.welratro.file.gcw;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class GCWFileComponent
{
	public GCWFileComponent()
	{
	}
	
	/** コンポーネント容器のステートメント */
	private String stringComponent;
	/** コンポーネントのテキスト */
	private String stringText;
	/** コンポーネントの値 */
	private String stringValue;
	
	/**コンポーネントの変更の判定.
	 * <p>各コンポーネントにより判定手続を変更する。
	 * <p>今のところ{@link javax.swing.JRadioButton}、JCheckBox{@link javax.swing.JCheckBox}だけ
	 * <p>対象外のコンポーネントなら、ログ出力とする。
	 * 
	 * @param jComponent 対象の{@link javax.swing.JComponent}
	 * @param stringComponent コンポーネント容器のステートメント
	 * @param stringText コンポーネントのテキスト
	 * @param updateLoad Iniに書き込む:false (save)、Iniを設定する:true(load)
	 */
	void updateIni(
		JComponent jComponent,
		String stringComponent,
		String stringText,
		boolean updateLoad
	){
		// Both labels are stored before the type checks, so even an unsupported component leaves
		// them updated for the log dump at the end.
		this.stringComponent = stringComponent;
		this.stringText = stringText;
		if (jComponent instanceof JCheckBox) {
			JCheckBox jCheckBox = (JCheckBox) jComponent;
			// On load the value used is whatever stringValue already holds. Within this class only
			// an earlier save call assigns it, so a load on a fresh object deselects the
			// component.
			if (updateLoad) {
				// The comparison ignores case, so "TRUE" also selects the box. Any other string,
				// or no value at all, deselects it.
				if (stringValue != null && stringValue.compareToIgnoreCase("true") == 0) {
					jCheckBox.setSelected(true);
				} else {
					jCheckBox.setSelected(false);
				}
			} else {
				if (jCheckBox.isSelected() == true) {
					stringValue = "true";
				} else {
					stringValue = "false";
				}
			}
		} else if (jComponent instanceof JRadioButton) {
			JRadioButton jRadioButton = (JRadioButton) jComponent;
			if (updateLoad) {
				if (stringValue != null && stringValue.compareToIgnoreCase("true") == 0) {
					jRadioButton.setSelected(true);
				} else {
					jRadioButton.setSelected(false);
				}
			} else {
				if (jRadioButton.isSelected() == true) {
					stringValue = "true";
				} else {
					stringValue = "false";
				}
			}
		} else {
			// Other component types are not changed, and stringValue keeps its previous value;
			// only the error log records them.
			ErrorLog.println("GCWFileComponent::updateIni not yet jComponent " + jComponent.toString());
		}
		Chk.wrt("GCWFileComponent::updateIni checkWrite...");
		checkWrite();
	}
			
	private void checkWrite(){
		Chk.wrt("GCWFileComponent::checkWrite stringComponent = " + this.stringComponent);
		Chk.wrt("GCWFileComponent::checkWrite stringText..... = " + this.stringText);
		Chk.wrt("GCWFileComponent::checkWrite stringValue.... = " + this.stringValue);
	}
	

}
