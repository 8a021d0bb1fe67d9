/*
 * Exception for scene reading that carries an optional class name and detail text along with the
 * usual message and cause.
 */
package com.velveria.tftpad.library.collada;

public final class SceneException extends Exception {
	private String  className;
	private String  detail;

	public SceneException() {
		super();
		className = null;
		detail = null;
	}

	public SceneException(String msg) {
		super(msg);
		className = null;
		detail = null;
	}

	public SceneException(Throwable cause) {
		super(cause);
		className = null;
		detail = null;
	}
	
	public final void  setClassName(String name){
		className = name;
	
	}

	public final void  setDetail(String string){
		detail = string;
	}

	@Override
	public final String  getMessage(){
		String  returnValue;
		String  meaningMsg = super.getMessage();
		
		boolean isBrief = meaningMsg != null && meaningMsg.length() !=0;
		boolean isParsed = 
			detail != null && detail.length() != 0;
		
		if(className != null && className.length() !=0){
			returnValue = "Class:"+className;
			if(isBrief || isParsed){
				returnValue += "\n";
			}
		}else{
			returnValue = "";
		}
		
		if(isBrief){
			returnValue += meaningMsg;
			if(isParsed){
				returnValue += "\n";
			}
		}

		if(isParsed){
			returnValue += detail;
		}
		
		return returnValue;		
	}

	
	
}
