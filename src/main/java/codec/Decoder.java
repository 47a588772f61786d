package codec;

/**
 * Reads one text frame of the US feed socket: the feed sends plain text lines, so decoding drops
 * the line break that ends the frame. A null frame throws.
 */
public class Decoder {
    public String decode(String frame) {
        int end = frame.length();
        while (end > 0 && (frame.charAt(end - 1) == '\n' || frame.charAt(end - 1) == '\r')) end--;
        return frame.substring(0, end);
    }
}
