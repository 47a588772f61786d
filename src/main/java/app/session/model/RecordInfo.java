/*
 * Declares a type constructed from five strings: id, name, note, work session id and phone.
 */
package app.session.model;

public class RecordInfo {

    public RecordInfo(String id, String name, String note, String workSessionId, String phone) {
    }
}
