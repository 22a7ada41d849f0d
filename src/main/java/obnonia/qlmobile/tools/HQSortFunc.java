/*
 * Translates a request number into a sort type code through a fixed switch table. The mapping is
 * not one-to-one: 42, 43 and 44 all give 23.
 */
package obnonia.qlmobile.tools;

public class HQSortFunc {

	// 将请求编号映射为排序类型, 未知编号返回 0
	public static int getSortType( int reqid ) {
		int ret = 0;
		// Gaps fall through to the default. For example, 9 and 11 are not listed, so both return
		// 0, the same value callers get for any unrecognised number.
		switch ( reqid ) {
		case 1:
			ret = 15;
			break;
		case 2:
			ret = 24;
			break;
		case 3:
			ret = 16;
			break;
		case 4:
			ret = 17;
			break;
		case 5:
			ret = 3;
			break;
		case 6:
			ret = 6;
			break;
		case 7:
			ret = 7;
			break;
		case 8:
			ret = 45;
			break;
		case 10:
			ret = 35;
			break;
		case 14:
			ret = 19;
			break;
		case 15:
			ret = 4;
			break;
		case 16:
			ret = 5;
			break;
		case 17:
			ret = 2;
			break;
		case 18:
			ret = 28;
			break;
		case 23:
			ret = 1;
			break;
		case 24:
			ret = 18;
			break;
		case 25:
			ret = 21;
			break;
		case 26:
			ret = 22;
			break;
		case 40:
			ret = 20;
			break;
		case 42:
			ret = 23;
			break;
		case 43:
			ret = 23;
			break;
		case 44:
			ret = 23;
			break;
		case 46:
			ret = 27;
			break;
		case 60:
			ret = 30;
			break;
		case 61:
			ret = 32;
			break;
		case 62:
			ret = 33;
			break;
		case 72:
			ret = 29;
			break;
		case 73:
			ret = 31;
			break;
		case 75:
			ret = 34;
			break;
		case 84:
			ret = 25;
			break;
		case 85:
			ret = 26;
			break;
		case 101:
			ret = 8;
			break;
		case 102:
			ret = 9;
			break;
		case 103:
			ret = 10;
			break;
		case 104:
			ret = 11;
			break;
		case 105:
			ret = 12;
			break;
		case 106:
			ret = 13;
			break;
		case 107:
			ret = 14;
			break;
		default:
			break;
		}
		
		return ret;
	}
}
