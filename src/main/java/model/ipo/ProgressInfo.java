/*
 * A snapshot of one progress step with public fields, all set once in the constructor.
 */
package model.ipo;

/**
 * Progress of the ASA load after one data code was decoded (asa.AsaInitiator posts it with
 * NssEvent.ASA_PROGRESS): the code, how many codes are done of the total, and the percentage.
 */
public class ProgressInfo {
    public String code;
    public int done;
    public int total;
    /**
     * The caller supplies this value and nothing here computes it, so it is not checked against
     * done and total.
     */
    public int percent;

    public ProgressInfo(String code, int done, int total, int percent) {
        this.code = code;
        this.done = done;
        this.total = total;
        this.percent = percent;
    }
}
