/*
 * Sorts and compares strings with a java.text collator chosen by an int: 0 for Traditional
 * Chinese, 1 for Simplified Chinese, any other value English.
 */
package app.symbol.groups;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class StringCollator implements Comparator {
	RuleBasedCollator  collator;
	public StringCollator(int locale) {
		setLocale(locale);
	}

	/**
	 * Builds one CollationKey per string, sorts the keys by their natural order, and copies their
	 * source strings into a new array, leaving the input unchanged.
	 */
	public String[] sortStrings(String[] str) {
		String[] newstr=new String[str.length];
		int size=str.length;
		CollationKey[] ckarray = new CollationKey[size];
		for(int i=0; i<size; i++) {
			ckarray[i] = collator.getCollationKey(str[i]);
		}
		Arrays.sort(ckarray);
		for(int i=0; i<size; i++) {
		    newstr[i]=ckarray[i].getSourceString();
		}
		return newstr;
	}
	public void setLocale(int locale){
		if(locale==0){//繁体
			collator = (RuleBasedCollator) Collator.getInstance(Locale.TRADITIONAL_CHINESE);
		}else if(locale==1){//简体
			collator = (RuleBasedCollator) Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
		}else {//英文
			collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
		}
	}
	/**
	 * Accepts only CollationKey arguments, throwing IllegalArgumentException otherwise, and
	 * compares their source strings with the current collator.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		if (!(o1 instanceof CollationKey) || !(o2 instanceof CollationKey) )
			throw new java.lang.IllegalArgumentException();
		return collator.compare(( (CollationKey) o1).getSourceString(),((CollationKey)o2).getSourceString() );

	}
}
