/*
 * Looks up a named visual scene once and styles the render layer that scene becomes. resolve finds
 * the scene in the node and resolves its child nodes and instance references, but not while the
 * node is interrupted. It then adds the scene as a layer and passes the stored color, camera flag
 * and home flag to that layer's surface.
 */
package com.velveria.tftpad.library.collada;

import com.velveria.tftpad.library.scenegraph.RenderModel;
import com.velveria.tftpad.library.scenegraph.SceneSurface;
import java.util.Iterator;

public final class BufferLink extends ArrayReader {
	String name;
	private String markups;
	/**
	 * Passed to setVisible on the matching surface.
	 */
	final boolean isHome;
	VisualScene2 target;
	private float[] backgroundColor;
	private boolean cameraExploration;

	public BufferLink() {
		name = "";
		markups = "";
		target = null;
		backgroundColor = null;
		isHome = false;
		cameraExploration = false;
	}

	public BufferLink(String  url , String  markups , float[] backgroundColor , boolean cameraExploration , boolean isHome){
		name     = url;
		this.markups = markups;
		target   = null;
		this.backgroundColor = backgroundColor;
		this.isHome = isHome;
		this.cameraExploration = cameraExploration;
	}


	/**
	 * Runs only while target is null, so a call after a successful lookup does nothing. A failed
	 * lookup leaves target null, so a later call tries again. A locked scene is stored, but it is
	 * neither resolved nor added as a layer.
	 */
	public final void resolve(SceneNode pNode){
		if(target == null){
			target = (VisualScene2)pNode.getElement(name);
			if((target != null)&&(! target.locked)){
				VisualScene2 pages = target;

				if((pages.nodes != null)&&(!pNode.isInterrupted())){
					Iterator iter = pages.nodes.iterator();
					while(iter.hasNext()){
						SceneNode2 children = (SceneNode2)iter.next();
						children.resolve(pNode);
					}
				}

				if((pages.nodeReferences != null)&&(!pNode.isInterrupted())){
					Iterator iter = pages.nodeReferences.iterator();
					while(iter.hasNext()){
						InstanceReference ts = (InstanceReference)iter.next();
						ts.resolve(pNode);
					}
				}
				
				// The return of addLayer minus one is the layer index. A return of 3 styles
				// layers[2], and a return of 0 gives -1, which skips styling.
				int index = pNode.addLayer(target) - 1;
				
				if((index != -1)&&(pNode.getTree() != null)){
					RenderModel pTree = pNode.getTree();
					SceneSurface  pSurface = null;
					if((pTree.layers != null)&&(index >= 0)&&(index < pTree.layers.size())){
						pSurface = (SceneSurface)pTree.layers.get(index);
					}
					if(pSurface != null){
						pSurface.setColor(backgroundColor);
						pSurface.setSelected(cameraExploration);
						pSurface.setVisible(isHome);
					}
				}
			}

		}
	}

}
