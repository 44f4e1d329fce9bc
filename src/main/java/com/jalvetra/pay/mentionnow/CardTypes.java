/*
 * Builds the rows for a card-type dropdown by pairing each label in card_type with the code at the
 * same index in card_id. Each call rebuilds the shared static list and map fields, so earlier
 * returned lists are not reused.
 */
package com.jalvetra.pay.mentionnow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardTypes {

	public static String card_type[] = {"储蓄卡", "信用卡", "结算账户/存折"};
    public static String card_id[] = {"1", "2", "3"};
	
	public static List<Map<String, Object>> listData_spiner = null;
	public static Map<String, Object> map_spiner = null;
    
    public static List<Map<String, Object>> getSpinerCardType() {
    	listData_spiner = new ArrayList<Map<String, Object>>();
    	// The loop runs over card_type's length, so card_id needs at least as many entries.
    	for(int i = 0; i < card_type.length; i++) {
    		map_spiner = new HashMap<String, Object>();
    		map_spiner.put("card_type", card_type[i]);
    		map_spiner.put("card_id", card_id[i]);
    		listData_spiner.add(map_spiner);
    	}
    	return listData_spiner; 
    }
}
