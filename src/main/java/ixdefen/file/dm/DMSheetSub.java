package ixdefen.file.dm;

/**
 * 図郭レコード(4)。作成と修正ごとに１レコードあり、作業年月・計画機関・作業機関・図郭の端数を持つ。
 * <pre>
 *  0- 1  "M4"
 *  2- 3  修正番号（作成は0）
 *  4- 7  作業年月 (YYMM)
 *  8-37  計画機関名（30バイト）
 * 38-67  作業機関名（30バイト）
 * 68-83  図郭の端数（16桁）
 * </pre>
 */
public class DMSheetSub implements Cloneable
{
	/** 図郭の端数の桁数 */
	static final int FRACTION_LENGTH = 16;

	private int modifyNumber;
	private String dateWork;
	private String planOrganization;
	private String workOrganization;
	private String sheetFraction;

	DMSheetSub(int modifyNumber, String dateWork, String planOrganization, String workOrganization,
		String sheetFraction)
	{
		this.modifyNumber = modifyNumber;
		this.dateWork = (dateWork == null) ? "    " : dateWork;
		this.planOrganization = (planOrganization == null) ? "" : planOrganization;
		this.workOrganization = (workOrganization == null) ? "" : workOrganization;
		this.sheetFraction = (sheetFraction == null) ? "" : sheetFraction;
	}

	public Object clone()
	{
		try{
			return super.clone();
		}catch(CloneNotSupportedException e){
			throw new InternalError(e.toString());
		}
	}

	int getModifyNumber(){ return modifyNumber; }
	String getDateWork(){ return dateWork; }
	String getPlanOrganization(){ return planOrganization; }
	String getWorkOrganization(){ return workOrganization; }
	String getSheetFraction(){ return sheetFraction; }
	void setDateWork(String dateWork){ this.dateWork = dateWork; }
	void setPlanOrganization(String planOrganization){ this.planOrganization = planOrganization; }
	void setWorkOrganization(String workOrganization){ this.workOrganization = workOrganization; }

	/**
	 * 図郭の端数を0にする（図郭を1メートル単位の整数にしたとき）
	 */
	public void clearSheetFraction()
	{
		StringBuffer buf = new StringBuffer(FRACTION_LENGTH);
		while(buf.length() < FRACTION_LENGTH){ buf.append('0'); }
		sheetFraction = buf.toString();
	}
}
