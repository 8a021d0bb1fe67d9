/*
 * Reads a structured response through the node's reader into two lists: Controller entries in
 * coarchives and parsed documents in tftwebNodes. read walks the top-level fields. Page and output
 * bodies go through readBody, coarchive arrays fill coarchives directly, and application entries
 * become documents. read must run before apply and loadAll, and both of those use tftwebNodes when
 * it is set and coarchives otherwise. apply rebuilds the tree's drawable list from that list and
 * then filters it by the surface's render mode.
 */
package com.velveria.tftpad.library.collada;

import android.opengl.GLES20;

import com.google.gson.stream.JsonToken;
import com.velveria.tftpad.library.scenegraph.IndexedMesh;
import com.velveria.tftpad.library.scenegraph.MeshInstance;
import com.velveria.tftpad.library.scenegraph.RenderModel;
import com.velveria.tftpad.library.scenegraph.SceneSurface;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PageParser extends ArrayReader {
	/**
	 * Holds controllers from every coarchive array. readBody replaces it with its own list, which
	 * drops the controllers read earlier by read.
	 */
	private List coarchives    ;
	/**
	 * Holds documents parsed from application entries. While it is non-null, apply and loadAll
	 * ignore coarchives.
	 */
	private List tftwebNodes   ;

	/**
	 * callCount and key are set only by readKey, from the nbcall and key fields of a partial page.
	 */
	public  int    callCount;
	public  String key;

	// guards against re-entrant application
	private boolean applied; 
	
	public PageParser() {
		coarchives    = null;
		tftwebNodes   = null;
		callCount     = 0;
		key           = "";
		applied       = false;
	} 

	/**
	 * Reads one object, keeping key and nbcall and skipping every other field. A field that is
	 * missing leaves the earlier value in place.
	 */
	private void  readKey(SceneNode pNode) throws IOException {
		com.a.a.a.a  reader = pNode.getReader();
		reader.beginObject();
		while(reader.hasNext()){
			String name = reader.nextName();
			if(name.equals("key")){
				key = reader.nextString();
			}else if(name.equals("nbcall")){
				callCount = reader.nextInt();
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	/**
	 * Each tftweb field is parsed into a new ColladaDocument, and any Throwable from parsing is
	 * wrapped in a SceneException tagged with this class name. tftwebNodes is replaced only when
	 * at least one document was read, so an empty array keeps the previous list.
	 */
	private void readApplication(SceneNode pNode) throws SceneException, IOException {
		com.a.a.a.a reader = pNode.getReader();
		List list = null; 
		reader.beginArray();
		while(reader.hasNext()){
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				if(name.equals("tftweb")){
					ElementBase document = new ColladaDocument();
					try{
						document.parseContent(pNode);
						if(list == null)  list = new ArrayList();
						list.add(document);
					}catch(Throwable e){
						SceneException ie = new SceneException(e);
						ie.setClassName(this.getClass().getName());
						throw ie;
					}
				}else{
					reader.skipValue();
				}
				
			}
			reader.endObject();
		}
		reader.endArray();

		if((list != null)&&(list.size() != 0)){
			tftwebNodes = new ArrayList(list);
		}
	}

	/**
	 * Field order matters. status must come before result for an error to be raised, and partial
	 * must come before json3d inside page for the page to be read as a key rather than a body. Any
	 * SceneException or IOException is caught at the end and printed. read then returns normally,
	 * keeping whatever the lists held before the failure.
	 */
	public final void read(SceneNode pNode) {
		com.a.a.a.a  reader = pNode.getReader();
		try{
			boolean hasError = false;
			boolean hasPartial  = false;
			
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				if(name.equals("status")){
					String status = reader.nextString();
					if(!status.equals("OK")){
						hasError = true;
					}
				}else if(name.equals("result")){
					// Throw an exception when there's an error
					if(hasError) {
						SceneException exceptionParsing = new SceneException();
						exceptionParsing.setClassName(this.getClass().getName());
						// With a failed status, result is read as a string that holds the error
						// text.
						String error = reader.nextString();
					    exceptionParsing.setDetail("error : "+error); 
						throw exceptionParsing;
					}
					reader.beginObject();

					while(reader.hasNext()){
						String name2 = reader.nextName();
						if((name2.equals("page"))&&(!pNode.isInterrupted())){
							
							reader.beginObject();
							while(reader.hasNext()){
								String name3 = reader.nextName();
								// Once the node is interrupted, the remaining page fields are
								// skipped, so the reader still reaches the end of the page object.
								if(pNode.isInterrupted()){
									reader.skipValue();
								}else if(name3.equals("json3d")){
									// a partial page only carries the key and the call count
									if(hasPartial){
										readKey(pNode);
									}else{
										// A SocketException or SceneException from the body is
										// printed and the page loop goes on. Any other IOException
										// reaches the outer catch.
										try{
											readBody(pNode);
										} catch (SocketException e1) {
											e1.printStackTrace();
										} catch (SceneException e) {
											e.printStackTrace();
										}
									}
								}else if(name3.equals("partial")){
									//set the partial flag info
									int partialInt = reader.nextInt();
									// Only the value 1 marks the page as partial; any other number
									// leaves the flag as it was.
									if(partialInt == 1){
										hasPartial = true;
									}
								}else{
									reader.skipValue();
								}
							}
							reader.endObject();
						}else if((name2.equals("coarchive"))&&(!pNode.isInterrupted())){
							reader.beginArray();
							while(reader.hasNext()){
								Controller co = new Controller();
								// A SocketException is rethrown to the catch below, which prints
								// it and moves to the next element without adding this controller.
								// Any other IOException becomes a SceneException, which ends read.
								try {
									try {
										co.read(pNode);
									} catch (SocketException e) {
										throw e;
									}
									if(coarchives == null){
										coarchives = new ArrayList();
									}
									coarchives.add(co);
								} catch (SocketException e1) {
									e1.printStackTrace();
								} catch (IOException e) {
									SceneException ie = new SceneException(e);
									ie.setClassName(this.getClass().getName());
									throw ie;
								}
							}
							reader.endArray();
						}else if(name2.equals("output")){
							try {
								readBody(pNode);
							} catch (SocketException e1) {
								e1.printStackTrace();
							} catch (SceneException e) {
								e.printStackTrace();
							}
						}else if(name2.contains("exception")){
							SceneException exceptionParsing = new SceneException();
							exceptionParsing.setClassName(this.getClass().getName());
						    exceptionParsing.setDetail(name2);
							throw exceptionParsing;
						}else if(name2.equals("result")){
							String res = reader.nextString();
							if(!res.equals("0")){
								SceneException exceptionParsing = new SceneException();
								exceptionParsing.setClassName(this.getClass().getName());
								exceptionParsing.setDetail("Error:"+res);
								throw exceptionParsing;
							}
						}else{
							reader.skipValue();
						}
					}
					reader.endObject();					
				}else if(name.equals("coarchive")&&(!pNode.isInterrupted())){
					reader.beginArray();
					while(reader.hasNext()){
						Controller co = new Controller();
						try {
							try {
								co.read(pNode);
							} catch (SocketException e) {
								throw e;
							}
							if(coarchives == null){
								coarchives = new ArrayList();
							}
							coarchives.add(co);
						} catch (SocketException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							SceneException ie = new SceneException(e);
							ie.setClassName(this.getClass().getName());
							throw ie;
						}
					}
					reader.endArray();

				}else if((name.equals("application"))&&(!pNode.isInterrupted())){
					// application may be an array, read directly, or an object that wraps
					// application and coarchive fields.
					if(reader.peek() == JsonToken.BEGIN_ARRAY){
						readApplication(pNode);
					}else{
						reader.beginObject();
						while(reader.hasNext()){
							String name2 = reader.nextName();
							if(name2.equals("application")){
								readApplication(pNode);
							}else if(name2.equals("coarchive")){
								reader.beginArray();
								while(reader.hasNext()){
									Controller co = new Controller();
									// Here any Throwable from a controller, socket errors
									// included, becomes a SceneException.
									try {
										co.read(pNode);
										if(coarchives == null){
											coarchives = new ArrayList();
										}
										coarchives.add(co);
									}catch(Throwable e){
										SceneException ie = new SceneException(e);
										ie.setClassName(this.getClass().getName());
										throw ie;
									}
								}
								reader.endArray();
							}else{
								reader.skipValue();
							}
						}
						reader.endObject();
					}
				}else if(name.equals("import")){
					reader.beginObject();
					while(reader.hasNext()){
						String name2 = reader.nextName();
						if(name2.equals("coarchive")){
							reader.beginArray();
							while(reader.hasNext()){
								Controller co = new Controller();
								try {
									try {
										co.read(pNode);
									} catch (SocketException e) {
										throw e;
									}
									if(coarchives == null){
										coarchives = new ArrayList();
									}
									coarchives.add(co);
								}catch(SocketException e){
									e.printStackTrace();
								} catch(Throwable e){
									SceneException ie = new SceneException(e);
									ie.setClassName(this.getClass().getName());
									throw ie;
								}
							}
							reader.endArray();
						}else{
							reader.skipValue();
						}
					}
					reader.endObject();
					
				}else{
					reader.skipValue();
				}

			}
			reader.endObject();

			
		} catch (SceneException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the tree's drawables for the given surface. applied blocks a nested call while one
	 * is running, and tree.hidden blocks calls while another apply holds the tree. Both are
	 * cleared at the end, so the next call can run. The drawables are cleared and the sorted and
	 * batch lists dropped before anything resolves, so nothing from a previous pass remains.
	 */
	public final void apply(SceneNode pNode, SceneSurface pSurface) {
		if(applied == false){
			applied = true;
			RenderModel tree =pNode.getTree();
			if(tree != null){
				if(tree.hidden){
					// Resets applied so that this early return does not block later calls.
					applied = false;
					return ;
				}
				tree.hidden = true;

				//destroy previous drawables
				if(tree.drawables !=null){
					tree.drawables.clear();
				}
				tree.sortedDrawables = null;
				tree.opaqueBatches = null;
				tree.translucentBatches = null;
					
				//keep this order
				pSurface.linkGroups();

				
				// Documents take priority; controllers are resolved only when there is no document
				// list.
				if(tftwebNodes != null){
					Iterator iter = tftwebNodes.iterator();
					while(iter.hasNext()){
						ElementBase document = (ElementBase)iter.next();
						document.resolveController(pNode);
					}

				}else{
					if(coarchives != null){
						Iterator iter = coarchives.iterator();
						while(iter.hasNext()){
							Controller co = (Controller)iter.next();
							co.resolve(pNode);
						}
						
					}
				}
				
				pSurface.unlinkGroups();
				
					if(pSurface != null){
						
						// A background is created only when the surface has a color.
						if(pSurface.getColor() != null){
							pSurface.createBackground();
						}

	                    tree.needsUpdate = true;
						
						// Only modes 1, 2 and 4 filter the drawables. Any other mode keeps the
						// full list and leaves sortedDrawables null.
						short  renderMode     = pSurface.getRenderMode();
						boolean filtersDrawables    = 
							renderMode == 1 ||
							renderMode == 2 ||
							renderMode == 4;						
						if(filtersDrawables && (tree.drawables != null)){
							
							// switching away from render mode 4 releases the pending materials
							boolean leavesMode4 = 
								tree.appliedLayer != null && tree.appliedLayer.getRenderMode() == 4 &&
								renderMode != 4;
							// Every pending material that reports itself transparent and has a
							// common-profile effect gets all its color or texture profiles made
							// opaque. The queue is emptied afterwards.
							if (leavesMode4 && (tree.pendingMaterials != null)) {
								for (final Material state : tree.pendingMaterials) {
									if (state.isTransparent() && (state.effectInstance != null)) {
										final EffectProfile effectProfile = state.effectInstance.effect;
										if (effectProfile != null) {
											final Effect effect = effectProfile.profileCommon;
											if (effect != null) {
												final List profiles = effect.profiles;
												if (profiles != null) {
													for (ColorOrTexture profile : (List<ColorOrTexture>) profiles) {
														profile.makeOpaque();
													}
												}
											}
										}
									}
								}
								tree.pendingMaterials.clear();
							}

							
							// Created when the first shape is kept, so it stays null when every
							// shape is left out.
							ArrayList selectedDrawables = null;
							int     modcounter  = 0 ; 

							// Mode 1 leaves triangle meshes out of the list: dirty ones are
							// counted, and the others switch from triangles to lines. Modes 2 and 4
							// leave out line and point meshes. Every other mesh is added.
							for (final MeshInstance shape : tree.drawables) {
								final IndexedMesh mesh = shape.getMesh();
								
								// A shape with no mesh is neither kept nor counted.
								if (mesh != null) {
									mesh.resetMode();
									switch (renderMode) {
									case 1:
										if (mesh.kind == GLES20.GL_TRIANGLES) {
											if (mesh.dirty) {
												modcounter++ ;
												continue;
											}
											// Clean triangle meshes are switched to lines and left
											// out without being counted. A mode 1 pass with only
											// such meshes therefore leaves sortedDrawables null.
											if (mesh.mode == GLES20.GL_TRIANGLES){ 
												mesh.mode = GLES20.GL_LINES;
											}
											continue;
										}
										break;
									case 2:
									case 4:
										if ((mesh.kind == GLES20.GL_LINES) || (mesh.kind == GLES20.GL_POINTS)) {
											modcounter++;
											continue;
										} 
										break;
									default:
										break;
									}

									// add this shape to the render list
									if(selectedDrawables == null){
										selectedDrawables = new ArrayList(tree.drawables.size());
									}
									if (selectedDrawables != null) {
										selectedDrawables.add(shape);
										// In mode 4, opaque materials that are made translucent are
										// queued in pendingMaterials and counted. A later apply
										// that leaves mode 4 releases them.
										if (renderMode == 4) {
											final Material material = shape.getState();
											if ((material != null) && !material.isTransparent() && material.makeTranslucent()) {
												if(tree.pendingMaterials == null){
													tree.pendingMaterials = new ArrayList();
												}
												tree.pendingMaterials.add(material);
												modcounter++;
											}
										}
									}
								}
							}
							
							// Set only when something was left out or queued. For example, three
							// drawables in mode 2, one of them points, give modcounter 1 and a
							// sorted list of the other two.
							if ((modcounter != 0) && (selectedDrawables != null)) {
								// Copies the list, so later changes to selectedDrawables do not
								// reach the tree.
								tree.sortedDrawables = new ArrayList(selectedDrawables);
							}
						}
						
						// currentLayer changes only when pSurface is not already the first visible
						// layer; appliedLayer is set in either case.
						if (tree.firstVisibleLayer() != pSurface) {
							tree.currentLayer = pSurface;
						}
						tree.appliedLayer = pSurface;
					}

					// Sorting runs only when computeBounds returns true.
					if(tree.computeBounds()){
						tree.sortDrawables();
					}
					

				// Matrices are cleared and the drawable list is trimmed before the tree is
				// unhidden.
				pNode.clearMatrices();
				if(tree.drawables != null){
					tree.drawables.trimToSize();
				}
				tree.hidden = false;

			}
			
			applied = false; 
		}
		
	}

	/**
	 * Collects controllers from coarchive, application and import fields into a local list. That
	 * list replaces coarchives only if it is non-empty and the node was not interrupted. Documents
	 * from application arrays go to tftwebNodes through readApplication.
	 */
	public final void  readBody(SceneNode pNode) throws IOException, SceneException {
		com.a.a.a.a  reader = pNode.getReader();
		List list = null; 
		reader.beginObject();
		while(reader.hasNext()){
			String name = reader.nextName();
			if(name.equals("coarchive")){
				reader.beginArray();
				while(reader.hasNext()){
					Controller co = new Controller();
					// Unlike in read, a SocketException here is printed and then rethrown, which
					// ends the body.
					try {
						try {
							co.read(pNode);
						} catch (SocketException e) {
							throw e;
						}
						if(list == null){
							list = new ArrayList();
						}
						list.add(co);
					} catch (SocketException e1) {
						e1.printStackTrace();
						throw e1;
					} catch (IOException e) {
						SceneException ie = new SceneException(e);
						ie.setClassName(this.getClass().getName());
						throw ie;
					}
				}
				reader.endArray();

			}else if(name.equals("application")){
				if(reader.peek() == JsonToken.BEGIN_ARRAY){
					readApplication(pNode);
				}else{
					reader.beginObject();
					while(reader.hasNext()){
						String name2 = reader.nextName();
						if(name2.equals("application")){
							readApplication(pNode);
						}else if(name2.equals("coarchive")){
							reader.beginArray();
							while(reader.hasNext()){
								Controller co = new Controller();
								try {
									co.read(pNode);
									if(list == null){
										list = new ArrayList();
									}
									list.add(co);
								}catch(Throwable e){
									SceneException ie = new SceneException(e);
									ie.setClassName(this.getClass().getName());
									throw ie;
								}
							}
							reader.endArray();
						}else{
							reader.skipValue();
						}
					}
					reader.endObject();
				}
			}else if(name.equals("import")){
				reader.beginObject();
				while(reader.hasNext()){
					String name2 = reader.nextName();
					if(name2.equals("coarchive")){
						reader.beginArray();
						while(reader.hasNext()){
							Controller co = new Controller();
							try {
								try {
									co.read(pNode);
								} catch (SocketException e) {
									throw e;
								}
								if(list == null){
									list = new ArrayList();
								}
								list.add(co);
							}catch(SocketException e){
								e.printStackTrace();
							} catch(Throwable e){
								SceneException ie = new SceneException(e);
								ie.setClassName(this.getClass().getName());
								throw ie;
							}
						}
						reader.endArray();
					}else{
						reader.skipValue();
					}
				}
				reader.endObject();
				
			}else{
				reader.skipValue();
			}

		}
	    reader.endObject();
	    
		if((list != null)&&(list.size() != 0)&&(!pNode.isInterrupted())){
			coarchives = new ArrayList(list);
		}

	}
	
	/**
	 * Uses the same priority as apply: documents if tftwebNodes is set, otherwise each controller
	 * is attached to the node. With neither list set, nothing happens.
	 */
	public final void loadAll(SceneNode pNode){
		if(tftwebNodes != null){
			Iterator iter = tftwebNodes.iterator();
			while(iter.hasNext()){
				ElementBase document = (ElementBase)iter.next();
				document.resolveSession(pNode);
			}

		}else{
			if(coarchives != null){
				Iterator iter = coarchives.iterator();
				while(iter.hasNext()){
					Controller co = (Controller)iter.next();
					co.attach(pNode);
				}
				
			}
		}
	}
	
}
