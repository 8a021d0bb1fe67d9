package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class SceneObject extends BaseNode {
	Mesh mesh;

	public SceneObject() {
		mesh = null;
	}

	/**
	 * Saves three node flags, clears them while the fields are read, and restores them afterwards;
	 * an IOException from the mesh propagates before the restore runs.
	 */
	public final void read(SceneNode pNode) throws IOException {
		com.a.a.a.a  reader = pNode.getReader();
		
		// save state
		boolean parseTree = pNode.isStatic(); 
		boolean parseAll = pNode.isLocked();
		boolean bHistory = pNode.isSelectableFlag();
		
		boolean bCache   = true;

		pNode.setDirty(!bCache);
		pNode.setSelectable(!bCache);
		pNode.setVisible(!bCache);

		reader.beginObject();
		while(reader.hasNext()){
			String name = reader.nextName();
			if(pNode.isInterrupted()){
				reader.skipValue();
				continue;
			}
			if(name.equals("id")){
				id = reader.nextString();
				pNode.putElement("#"+id, this);
			}else if(name.equals("annotation_mesh")){
				try{
					if(mesh == null){
						mesh = new Mesh();
					}
					mesh.parse(pNode);
				}catch(IOException e){
					// A half-read mesh is dropped before rethrowing, so it is never kept.
					mesh = null;
					throw e;
				}
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();

		// restore state
		pNode.setDirty(parseTree);
		pNode.setSelectable(parseAll);
		pNode.setVisible(bHistory);		
		
	}


}
