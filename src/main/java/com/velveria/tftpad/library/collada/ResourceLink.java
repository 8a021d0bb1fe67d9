/*
 * Finds a material by key, then fills in the effect it points to and each image that the effect's
 * parameters name. Every lookup is cached in its field, so a found value is not looked up again.
 */
package com.velveria.tftpad.library.collada;

import java.util.Iterator;

public final class ResourceLink extends ArrayReader {
	String key;
	String name;
	Material resource;

	public ResourceLink() {
		key = "";
		name = "";
		resource = null;
	}

	/**
	 * Each lookup happens only while its field is null. When the material itself is not found, a
	 * later call tries again. Every image entry that is present gets resolveImage, including one
	 * cached by an earlier call.
	 */
	public final void resolve(SceneNode pNode){
		if(resource == null){
			resource = (Material)pNode.getElement(key);
			if(resource != null){
				if(resource.effectInstance != null){
					UrlLoader pUrlLoader = resource.effectInstance;
					if(pUrlLoader.effect == null){
						pUrlLoader.effect = (EffectProfile)pNode.getElement(pUrlLoader.url);
					}
					EffectProfile pTexture = pUrlLoader.effect;
					if((pTexture != null)&&(pTexture.profileCommon != null)){
						Effect pEffect = pTexture.profileCommon;
						if(pEffect.profiles != null){
							// the profiles are only walked, nothing is resolved for them
							Iterator iter = pEffect.profiles.iterator();
							while(iter.hasNext()){
								iter.next();
							}
						}
						if(pEffect.params != null){
							Iterator iter = pEffect.params.iterator();
							while(iter.hasNext()){
								EffectParam  ep = (EffectParam)iter.next();
								if(ep.texture != null){
									if(ep.texture.image != null){
										ShapeRef cv = ep.texture.image;
										if(cv.entry == null){
											cv.entry = (ImageEntry)pNode.getElement(cv.reference);
										}
										if(cv.entry != null){
											ImageEntry pp = cv.entry;
											pp.resolveImage(pNode);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
