/*
 * Socket handle that sends text or closes with a code and reason. Both calls return a boolean.
 */
package net.jalvovia;

public interface WebSocket {
    boolean send(String text);

    boolean close(int code, String reason);
}
