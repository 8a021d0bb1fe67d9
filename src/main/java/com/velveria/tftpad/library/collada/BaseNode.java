/*
 * Base for nodes with an id, which starts empty until a subclass sets it.
 */
package com.velveria.tftpad.library.collada;

public class BaseNode extends ArrayReader { 
	protected String id;

	public BaseNode() { 
		id = "";
	}
	
	public final String getId(){
		return id;
	}


}
