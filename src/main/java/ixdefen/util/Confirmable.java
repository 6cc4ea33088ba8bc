/*
 * Declares one check that returns an int state for a medium and check record.
 */
package ixdefen.util;

/** チェック対象 */
public interface Confirmable {
	public abstract int confirmState(
		final Object dbMedium,
		final CheckInfo checkInfo ) ;
}
