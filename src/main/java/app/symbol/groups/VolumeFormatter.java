/*
 * Formats volumes and amounts into short strings with H, K, M or B suffixes, rounding half up at
 * each scale; the text variants accept optionally signed digit strings and return "" for anything
 * unparsable or not positive.
 */
package app.symbol.groups;

import java.util.regex.Pattern;

public class VolumeFormatter {
	/**
	 * Above 999 it rounds to hundreds, then thousands: 1250 gives "13H", 9949 gives "99H", 9950
	 * gives "10K", and 99500 or more gives ">9K"; zero and negatives give "".
	 */
	public static String formatVolume(long volume) {
		String result = "";
		if (volume > 0) {
			// 3-digit number
			if (volume <= 999) {
				result = String.format("%3d", volume);
			} else if (volume <= 9949) {
				// 4-digit number
				if (volume % 100 > 49)
					result = String.format("%2dH", volume / 100 + 1);
				else
					result = String.format("%2dH", volume / 100);
			} else if (volume <= 99499){
				// 5-digit number
				if (volume % 1000 > 499)
					result = String.format("%2dK", volume / 1000 + 1);
				else
					result = String.format("%2dK", volume / 1000);
			} else
				result = ">9K";
		}

		return result;
	}
	
	public static String formatVolumeText(String volume) {
		String result = "";
		// The blank check trims, but isNumeric and parseLong see the untrimmed text, so " 12"
		// gives ""; digit strings too large for a long fail parseLong and also give "".
		if (!"".equals(volume.trim()) && isNumeric(volume)) {
			try {
				result = formatVolume(Long.parseLong(volume));
			} catch (NumberFormatException ex) {
				
			}
		}
		
		return result;
	}

	/**
	 * Each tier rounds on the next lower digit: 1,234,567,890 gives "1.2B", 12,345,678 gives "
	 * 12M" from the %3d width, 1,550,000 gives "1.6M" and 10,500 gives "11K".
	 */
	public static String formatAmount(long amount) {
		String result = "";
		if (amount > 9949999999d) { // Billion
			long first = (long) (amount / 1000000000L);
			long second = (long) (amount / 100000000L) - 10*first;
			if (second >= 5) {
				first = first+1;
			}

			result = String.format("%1dB", first);
		}
		else if (amount > 999499999) {
			long first = (long) (amount / 100000000L);
			long second = (long) (amount / 10000000L) - 10*first;
			if (second >= 5) {
				first = first + 1;
			}

			result = String.format("%1d.%01dB", first/10, first%10);
		}
		else if (amount > 9949999) { // Million
			long first = (long) (amount / 1000000L);
			long second = (long) (amount / 100000L) - 10*first;
			if (second >= 5) {
				first = first + 1;
			}

			result = String.format("%3dM", first);
		} else if (amount > 999499) {
			long first = (long) (amount / 100000L);
			long second = (long) (amount / 10000L) - 10*first;
			if (second >= 5) {
				first = first + 1;
			}

			result = String.format("%1d.%01dM", first/10, first%10);
		} else if (amount > 9999) { // Thousand
			long first = (long) (amount / 1000L);
			long second = (long) (amount / 100L) - 10*first;
			if (second >= 5) {
				first = first + 1;
			}

			result = String.format("%1dK", first);
		} else if (amount > 0) {
			// Values from 1 to 9999 fit a short, so the cast keeps them intact.
			result = String.format("%1d", 
					(short)amount);
		}

		return result;
	}
	
	public static String formatAmountText(String amount) {
		String result = "";
		if (!"".equals(amount.trim()) && isNumeric(amount)) {
			try {
				result = formatAmount(Long.parseLong(amount));
			} catch (NumberFormatException ex) {
				
			}
		}
		
		return result;
	}

	public static boolean isNumeric(String str)
	{
		if(Pattern.compile("[-]?[0-9]+").matcher(str).matches())
		{
			return true;
		} else {
			return false;
		}

	}
}
