/*
 * Sorts chat items by turning each message date string into a number and comparing the numbers.
 */
package com.garsaza.android.chatting;

import android.text.TextUtils;

import com.garsaza.android.utils.DebugLogger;

import java.util.Comparator;

/**
 * Orders ChattingItems by message date, oldest first.
 */
public class DateTimeComparator implements Comparator<ChattingItem>{

	@Override
	public int compare(ChattingItem leftChattingItem, ChattingItem rightChattingItem) {
		
		int result = 0;
		
		// Two null items compare equal; a single null item sorts after any non-null one.
		if(leftChattingItem==null && rightChattingItem==null){
			result = 0;
		}
		else{
			
			if(leftChattingItem==null){
				result = 1;
			}
			else if(rightChattingItem==null){
				result = -1;
			}
			else{
				
				String leftDateTime = leftChattingItem.getMsgDate();
				String rightDateTime  = rightChattingItem.getMsgDate();
				
				if(TextUtils.isEmpty(leftDateTime) && TextUtils.isEmpty(rightDateTime)){
					result = 0;
				}
				else{
					
					// Items with empty dates likewise sort after dated ones.
					if(TextUtils.isEmpty(leftDateTime)){
						result = 1;
					}
					else if(TextUtils.isEmpty(rightDateTime)){
						result = -1;
					}
					else{
						
						
						try{
							
							// Removing spaces, dashes and colons turns a value shaped like
							// yyyy-MM-dd HH:mm:ss into a 14-digit number, so numeric order matches
							// time order only when both strings share that layout.
							leftDateTime = leftDateTime.replace(" ", "");
							leftDateTime = leftDateTime.replace("-", "");
							leftDateTime = leftDateTime.replace(":", "");
							
							rightDateTime = rightDateTime.replace(" ", "");
							rightDateTime = rightDateTime.replace("-", "");
							rightDateTime = rightDateTime.replace(":", "");
							
							DebugLogger.i("test", "compare DateTime leftItemDateTime : "+leftDateTime+" , rightItemDateTime : "+rightDateTime);
							
							long longLeftDateTime = Long.parseLong(leftDateTime);
							long longRightDateTime = Long.parseLong(rightDateTime);
							
							if(longLeftDateTime < longRightDateTime){
								result = -1;
							}
							else{
								if(longLeftDateTime > longRightDateTime){
									result = 1;
								}
								else{
									result = 0;
								}
							}
						}
						catch(Exception e){
							
							// A date that is still not a plain long after stripping makes the pair
							// compare equal instead of throwing.
							DebugLogger.i("test", "compare DateTime Exception");
							result = 0;
						}
					}
				}
			}
		}
		
		return result;
	}
}
