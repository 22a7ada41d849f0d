/*
 * Holds deposit and withdrawal configuration: a list of transfer types and a map from an integer
 * key to lists of bank accounts. Each nested type sets its id to 0 and its strings to empty on
 * construction. The outer reset empties both collections but keeps the same instances, so
 * references held elsewhere see the cleared state.
 */
package obnonia.qlmobile.configmgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class tag_Trade_KXCT {

	//存取款类型{"1":"银行-证券","2":"证券-银行"}
    public ArrayList<tag_Trade_KXCT_DepositType> m_ary_tag_Trade_KXCT_DepositType = new ArrayList<tag_Trade_KXCT_DepositType>();
    //银行账号{"client_id":"000003","bank":["999","1895"]}
    public Map<Integer, ArrayList<tag_Trade_KXCT_BankAccount>> m_map_MoneyAccount = new HashMap<Integer, ArrayList<tag_Trade_KXCT_BankAccount>>();
    
    public static class tag_Trade_KXCT_MoneyType{
    	public int id;//货币类型代码
    	public String name;//货币类型名称
    	public tag_Trade_KXCT_MoneyType(){
    		reset();
    	}
    	public void reset(){
    		id = 0;
    		name = "";
    	}
    }
    
    public static class tag_Trade_KXCT_DepositType
    {
    	public int id;//类型代码
    	public String name;//类型名称
    	public tag_Trade_KXCT_DepositType(){
    		reset();
    	}
    	public void reset(){
    		id = 0;
    		name = "";
    	}
    }
    
    public static class tag_Trade_KXCT_BankAccount
    {
    	public int id;//银行类型
    	public String bank_code;//银行代码
    	public String bank_name;//银行名称
    	public String account_name;//银行客户名称
    	public tag_Trade_KXCT_BankAccount(){
    		reset();
    	}
    	public void reset(){
    		id = 0;
    		bank_code = "";
    		bank_name = "";
    		account_name = "";
    	}
    }
	public tag_Trade_KXCT(){
		reset();
	}
	/**
	 * Only clears the collections; the nested objects they held are dropped, not reset.
	 */
	public void reset(){
		m_ary_tag_Trade_KXCT_DepositType.clear();
		m_map_MoneyAccount.clear();
	}
}
