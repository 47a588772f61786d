/*
 * Lists three US server regions plus a CUSTOM choice.
 */
package net.torranor;

public enum ServerRegion{
    // 美国
    US_MS,
    US_NB,
    US_IB,
    // 自定义
    CUSTOM,
}
