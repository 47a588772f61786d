/*
 * Pairs a code with a display label; the no-arg constructor sets both to "", and the other takes
 * the code first.
 */
package app.ui2;

//存label和code
public class NamePair {
	private String label;
	private String code;
	
	public NamePair(){
		code = "";
		label = "";
	}
	//指定value的構造方法
	public NamePair(String codeString, String labelString){
		this.code = codeString;
		this.label = labelString;
	}
	public String getLabel() {
		return label;
	}
	public String getCode() {
		return code;
	}

}
