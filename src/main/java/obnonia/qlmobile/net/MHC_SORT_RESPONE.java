/*
 * Plain holder for sort-response values; the three short counts start at zero, as do the byte
 * fields by default.
 */
package obnonia.qlmobile.net;

public class MHC_SORT_RESPONE {
	public byte sorttype;
	public byte style;
	public byte market;
	public short nTotalNum;
	public short nStartPos;
	public short nRecordNum;

	public MHC_SORT_RESPONE() {
		nTotalNum = 0;
		nStartPos = 0;
		nRecordNum = 0;
	}
}
