/*
 * Holds a symbol's name, title and code, each filled in through its own setter.
 */
package app.model2;

public class SymbolInfo {
    private String name;
    private String title;
    private String code;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
