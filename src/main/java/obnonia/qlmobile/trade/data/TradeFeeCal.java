/*
 * Keeps the fee rows in a list guarded by this object's lock. ClearAllInfo and InsertOneFeeInfo
 * rebuild the list, and GetCalcMaxBuyResult searches for a buy quantity using GetFee. Every public
 * method is synchronized, so a rebuild and a calculation never interleave.
 */
package obnonia.qlmobile.trade.data;

import java.util.ArrayList;

/**
 * The fee schedule from reply 146/34 (one row per market, currency and buy/sell type) and the
 * largest buyable quantity it allows. A row's fee on an amount is amount * rate, at least minFee
 * and, when maxFee is above 0, at most maxFee; the fees of all matching rows add up.
 */
public class TradeFeeCal {

	public static class stFeeInfo {
		public long exch;//市场
		public long moneyType;//币种
		public long bsType;//买卖类别，1买 2卖
		public double rate;//费率
		public double maxFee;//最高收费，0为不限
		public double minFee;//最低收费
		public String name;//费用名称

		public stFeeInfo(long exch, long moneyType, long bsType, double rate, double maxFee, double minFee, String name) {
			this.exch = exch;
			this.moneyType = moneyType;
			this.bsType = bsType;
			this.rate = rate;
			this.maxFee = maxFee;
			this.minFee = minFee;
			this.name = name;
		}
	}

	/**
	 * Filled only through InsertOneFeeInfo. Row order does not matter because GetFee adds up every
	 * matching row.
	 */
	private ArrayList<stFeeInfo> mFeeList = new ArrayList<stFeeInfo>();

	public synchronized void ClearAllInfo() {
		mFeeList.clear();
	}

	public synchronized void InsertOneFeeInfo(stFeeInfo info) {
		mFeeList.add(info);
	}

	/**
	 * The largest multiple of lot whose cost (quantity * price) plus its buy fees fits in money.
	 */
	public synchronized long GetCalcMaxBuyResult(long exch, double money, int moneyType, double price, int lot) {
		// A zero or negative price or lot returns 0 before any division by them.
		if (price <= 0 || lot <= 0) {
			return 0;
		}
		// Starts from the most shares money buys before fees, rounded down to whole lots. For
		// example, money 10000, price 9.8 and lot 100 give 1020, which rounds down to 1000.
		long num = (long) (money / price) / lot * lot;
		// Steps down one lot at a time until cost plus buy fees (bsType 1) fits. In the example,
		// 1000 × 9.8 = 9800 plus a 5.0 fee is 9805, which is at most 10000, so 1000 is kept.
		while (num > 0 && num * price + GetFee(exch, moneyType, 1, num * price) > money) {
			num -= lot;
		}
		return num;
	}

	/**
	 * Called only from the synchronized GetCalcMaxBuyResult, so the list is read under the lock.
	 * With no matching rows the fee is 0.
	 */
	private double GetFee(long exch, long moneyType, long bsType, double amount) {
		double total = 0;
		for (stFeeInfo info : mFeeList) {
			if (info.exch != exch || info.moneyType != moneyType || info.bsType != bsType) {
				continue;
			}
			// For example, amount 9800 at rate 0.0003 gives 2.94, which is raised to a minFee of
			// 5. A maxFee of 0 applies no cap.
			double fee = amount * info.rate;
			if (fee < info.minFee) {
				fee = info.minFee;
			}
			if (info.maxFee > 0 && fee > info.maxFee) {
				fee = info.maxFee;
			}
			total += fee;
		}
		return total;
	}
}
