package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class SceneObject extends BaseNode {
	Mesh mesh;

	public SceneObject() {
		mesh = null;
	}

	/**
	 * Saves the node's three primitive skip flags, clears them while the fields are read, and
	 * restores them afterwards; an IOException from the mesh propagates before the restore runs.
	 */
	public final void read(SceneNode pNode) throws IOException {
		com.a.a.a.a  reader = pNode.getReader();
		
		// save state
		boolean skipVertices = pNode.skipsVertices(); 
		boolean skipLines = pNode.skipsLines();
		boolean skipTriangles = pNode.skipsTriangles();

		pNode.setSkipVertices(false);
		pNode.setSkipLines(false);
		pNode.setSkipTriangles(false);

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
		pNode.setSkipVertices(skipVertices);
		pNode.setSkipLines(skipLines);
		pNode.setSkipTriangles(skipTriangles);		
		
	}


}
