/*
 * Holds a url and a source node, which nothing here sets. readUrl takes the url field of one
 * object and skips all other fields.
 */
package com.velveria.tftpad.library.collada;

public final class TextureSource extends ArrayReader {
	String url;
	SceneNode2 source;

	public TextureSource(){
		url = "";
		source = null;
	}
	

	public final void readUrl(com.a.a.a.a pReader) throws java.io.IOException {
		pReader.beginObject();
		while(pReader.hasNext()){
			String name = pReader.nextName();
			if(name.equals("url")){
				url = pReader.nextString();
			}else{
				pReader.skipValue();
			}
		}
		pReader.endObject();

	}

}
