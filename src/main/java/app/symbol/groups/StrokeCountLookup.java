/*
 * Maps a code point to the integer on the matching line of config/ChineseStroke.csv, read once in
 * the static block.
 */
package app.symbol.groups;

import java.util.Properties;
import java.util.Scanner;

public class StrokeCountLookup {
  private static Properties strokeTable = new Properties();
  static  {
    Scanner sc = new Scanner(StrokeCountLookup.class.getClassLoader().getResourceAsStream("config/ChineseStroke.csv"));
    // 由 U+4E00 開始，每行對應一個字元
    int i = 19968;
    while(sc.hasNextLine())  {
      String s = sc.nextLine();
      strokeTable.setProperty(""+i++, s);
    }
  }

  /**
   * Takes a decimal code point, so 19968 reads the first line; an absent key returns -1, and a
   * non-integer line throws NumberFormatException.
   */
  public static int getStrokeCount(int str) {
    String key = "" + str;
    String value = strokeTable.getProperty(key);
    if (value == null) value = "-1";
    return Integer.valueOf(value);
  }
}
