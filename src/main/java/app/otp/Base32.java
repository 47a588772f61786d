package app.otp;

import java.util.HashMap;
import java.util.Locale;

/**
 * Decodes Base32 text using a power-of-two alphabet; one shared instance holds the standard
 * 32-character alphabet.
 */
public class Base32 {

    /**
     * Основной класс исключений
     */
    public static class DecodeException extends Exception {
        public DecodeException(String sMessage) {
            super(sMessage);
        }
    }

    /**
     * Строка алфавита
     */
    private String alphabet;
    /**
     * Символы алфавита, преобразованные в массив char
     */
    private char[] alphabetChars;
    private HashMap<Character, Integer> charValues;
    /**
     * Маска младших битов для работы со старшими
     */
    private int mask;
    /**
     * Количество бит в каждом символе строки alphabet
     */
    private int bitsPerChar;

    private static final Base32 INSTANCE;

    static {
        INSTANCE = new Base32("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");
    }

    /**
     * конструктор, в который передаётся строка алфавита
     */
    protected Base32(String _alphabet) {
        this.alphabet = _alphabet;
        this.alphabetChars = this.alphabet.toCharArray();
        this.mask = this.alphabetChars.length - 1;
        // Only correct when the alphabet length is a power of two: 32 characters give 5 bits per
        // character and a mask of 31.
        this.bitsPerChar = Integer.numberOfTrailingZeros(this.alphabetChars.length);
        this.charValues = new HashMap<Character, Integer>();
        for (int i = 0; i < this.alphabetChars.length; i++)
            this.charValues.put(this.alphabetChars[i], i);
    }

    /**
     * Клонировать экземпляр класса запрещено
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Декодировать строку.
     */
    protected byte[] decodeString(String str) throws DecodeException {
        // Dashes, spaces and trailing '=' padding are removed and letters upper-cased, so
        // "abcd-efgh==" decodes the same as "ABCDEFGH".
        str = str
                .trim()
                .replaceAll("-", "")
                .replaceAll(" ", "")
                .replaceFirst("[=]*$", "")
                .toUpperCase(Locale.US);
        // Empty or all-separator input yields an empty array rather than an error.
        if (str.length() == 0)
            return new byte[0];
        // Output size rounds down, so leftover bits that do not fill a whole byte are dropped; 16
        // characters give 16*5/8 = 10 bytes.
        byte[] outBA = new byte[str.length() * this.bitsPerChar / 8];
        char[] chars = str.toCharArray();
        int buffer = 0, bufferLength = 0, byteCounter = 0;
        for (char ch : chars) {
            // Any character outside the alphabet, such as '0', '1' or '8', stops decoding with an
            // exception.
            if (!this.charValues.containsKey(ch))
                throw new DecodeException("Illegal character: " + ch);
            // The buffer is never cleared, so older bits shift past the top of the int; only the
            // low bits that are still unread are used.
            buffer = (buffer << this.bitsPerChar) | (this.charValues.get(ch) & this.mask);
            bufferLength += this.bitsPerChar;
            if (bufferLength >= 8) {
                // The cast keeps only the 8 bits just completed; higher leftover bits in the
                // buffer are discarded.
                outBA[byteCounter] = (byte) (buffer >> (bufferLength - 8));
                bufferLength -= 8;
                byteCounter++;
            }
        }
        return outBA;
    }

    /**
     * Декодировать строку с помощью уже созданного экземпляра
     *
     * @param _code строка для декодирования
     * @return массив декодированных байтов
     * @throws DecodeException при недопустимом символе
     */
    public static byte[] decode(final String _code) throws DecodeException {
        return Base32.getInstance().decodeString(_code);
    }

    /**
     * Получить экземпляр класса со стандартным алфавитом
     *
     * @return экземпляр класса
     */
    static Base32 getInstance() {
        return INSTANCE;
    }
}
