/*
 * Holds one fund company; toString returns jjgsmc, so a list adapter shows the name.
 */
package obnonia.qlmobile.model;

/**
 * Fund company record from the fund company query; shown in a spinner by its name.
 */
public class Company {
	/** 基金公司代码 (TA代码) */
	public String jjgsdm;
	/** 基金公司名称 */
	public String jjgsmc;

	@Override
	public String toString() {
		return jjgsmc;
	}
}
