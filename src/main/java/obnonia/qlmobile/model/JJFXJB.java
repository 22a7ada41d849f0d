package obnonia.qlmobile.model;

/**
 * Fund risk-level record; all fields are kept as strings.
 */
public class JJFXJB {
	/** 类型名称　低、中低风险偏好、中风险偏好、中高风险偏好、高风险偏好 */
	public String FXJBMC;
	/** 测评日期 */
	public String CPRQ;
	/** 风险测试答分 */
	public String FXCSDF;
	/** 备注 */
	public String BZ;
	/** 风险级别代码 */
	public String FXJB;
}
