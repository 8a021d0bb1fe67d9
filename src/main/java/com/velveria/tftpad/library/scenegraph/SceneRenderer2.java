package com.velveria.tftpad.library.scenegraph;

import android.annotation.TargetApi;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velveria.tftpad.library.settings.RenderSettings;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 *	SceneRenderer2 provides the GLSurfaceView.Renderer implementation
 *	for the scene view. It sets up the OpenGL state when the surface
 *	is (re)created and renders the loaded RenderModel in each frame.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public final class SceneRenderer2 extends com.velveria.tftpad.library.scenegraph.SceneRenderer
{
	// Constants
	/** When set, zooming is centred on the projected scene centre
	 *	instead of the centre of the surface.
	 */
	private static boolean usePivot = false;
	
	// Reusable members
	private float[] lightPosition = new float[] { 0f, 0f, 1f, 1f };
	private float[] spinAxis = null;
	private long frameCount = 0L;
	private long lastFrameTime = 0L;
	private long fpsWindowStart = 0L;
	private float spinSpeed = 0f;
	private float dragX = 0f, dragY = 0f;
	private float pivotX = 0f, pivotY = 0f;
	private boolean surfaceReady = false;
	private boolean needsLayout = true;
	private boolean needsRedraw = false;
	private Camera camera = new Camera();
	
	/** SceneRenderer constructor. */
	public SceneRenderer2( GLSurfaceView view, com.velveria.tftpad.library.collada.SceneNode scene, RenderSettings settings )
	{
		super( view, scene, settings );
	}
	private void applyCulling( GL11 gl )
	{
		// Culling follows the cullBackFaces flag; cullingApplied records the mode applied, so
		// onDrawFrame re-applies it only after cullBackFaces changes.
		setBackfaceCulling( gl, cullBackFaces );
		cullingApplied = cullBackFaces;
	}
	public static void setBackfaceCulling( GL11 gl, boolean flag )
	{
		if ( flag )
		{
			gl.glEnable( GL10.GL_CULL_FACE );
			gl.glCullFace( GL11.GL_BACK );
			// Back faces are culled, so one-sided lighting is enough.
			gl.glLightModelx( GL11.GL_LIGHT_MODEL_TWO_SIDE, 0 );
		}
		else
		{
			gl.glDisable( GL10.GL_CULL_FACE );
			gl.glCullFace( GL11.GL_FRONT_AND_BACK );
			// With culling off, back faces are visible and two-sided lighting lights them as well.
			gl.glLightModelx( GL11.GL_LIGHT_MODEL_TWO_SIDE, 1 );
		}
	}
	/**
	 * The clear colour installed after glClear is used by the next clear, so a change of
	 * transparency shows from the next call on.
	 */
	private static void clearBackground( GL11 gl, boolean alphaEnabled )
	{
		//--Clear background-----------------------------------
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
		if ( alphaEnabled )
			gl.glClearColor( TRANSPARENT_CLEAR_COLOR[0], TRANSPARENT_CLEAR_COLOR[1], TRANSPARENT_CLEAR_COLOR[2], TRANSPARENT_CLEAR_COLOR[3] );
		else
			gl.glClearColor( DEFAULT_CLEAR_COLOR[0], DEFAULT_CLEAR_COLOR[1], DEFAULT_CLEAR_COLOR[2], DEFAULT_CLEAR_COLOR[3] );
	}
	
	// Public methods
	/** Handler for touch move events. */
	@Override public final void onTouchMove( float x, float y )
	{
		super.onTouchMove( x, y );
		
		// Pass the event on to the camera-controller
		camera.dragTo( this.scene, x, y );
		needsRedraw = true;
	}
	/** Generic TouchEvent handler. Passes the raw touch position
	 *	on to the camera.
	 */
	@Override public final void onTouchEvent( MotionEvent e )
	{
		//--Call superclass implementation-----------------------
		super.onTouchEvent( e );
		
		camera.dragTo( this.scene, e.getRawX(), e.getRawY() );
	}
	/** Handler for scaling events. */
	@Override public final boolean onScale( float x, float y, float factor )
	{
		// Halves the gesture's change from 1, e.g. 0.8 becomes 0.9 and 1.2 becomes 1.1, so zooming
		// runs at half the pinch rate.
		factor = 1.0F - ( 1.0F - factor ) / 2.0F;
		// A lastDistance of -1 marks the first scale event of a gesture; onTouchStart and the
		// first onSurfaceChanged set it.
		if ( this.lastDistance != -1 )
		{
			// The step is half the change from the previous adjusted factor, e.g. 1.10 then 1.05
			// gives 0.025.
			float scalar = Math.abs( this.lastDistance - factor ) / 2.0F;
			// touchX and touchY hold the surface width and height set in onSurfaceChanged, so
			// these halves are the surface centre.
			float scalarX = this.touchX / 2.0F;
			float scalarY = this.touchY / 2.0F;
			
			//--Update pivot coordinate info-------------------
			// Zoom around the cached pivot point instead of the surface centre
			if (SceneRenderer2.usePivot)
			{
				scalarX = this.pivotX;
				scalarY = this.pivotY;
			}
			
			//--Zoom the scene with respect to the given point-
			if ( factor != 1.0f )
			{
				if ( factor > 1.0f )	// Scaling up
					camera.zoomAtPoint( scene, scalarX, scalarY, scalar );
				else					// Scaling down
					camera.zoomAtPoint( scene, scalarX, scalarY, -scalar );
				needsRedraw = true;
				this.lastDistance = factor;
				super.onScale( x, y, factor );
				return true;
			}
		}
		else
		{
			// First scale event of a gesture: cache the pivot point
			if (SceneRenderer2.usePivot && scene != null)
			{
				float[] pivotPoint = camera.projectToScreen( scene.center );
				if ( pivotPoint != null )
				{
					this.pivotX = pivotPoint[ 0 ];
					this.pivotY = pivotPoint[ 1 ];
				}
			}
		}
		// Stored so the next event measures its step from this factor.
		this.lastDistance = factor;
		return false;
	}
	
	/**
	 *	Sent whenever the 1st, or lead finger comes into contact
	 *	with the screen. 
	 */
	@Override public final void onTouchDown( float x, float y )
	{
		super.onTouchDown( x, y );
		
		// The x offset is passed negated before panning.
		camera.pan( this.scene, -x, y );
	}
	
	/**
	 *	Generic touchStart handler. Resets the gesture state.
	 */
	@Override public final void onTouchStart( MotionEvent e )
	{
		// Pass message to base class handler
		super.onTouchStart( e );
		
		// Reset saved distance metric
		this.lastDistance = -1f;
		this.needsRedraw = true;
		this.needsLayout = true;
	}
	
	/**
	 *	Handles/signals the end of an offset operation from onTouchDown.
	 */
	@Override public final void onTouchUp( float x, float y )
	{
		super.onTouchUp( x, y );
		
		// Hand the release position to the camera
		camera.setPanOffset( x, y );
	}
	
	/**
	 *	Handles single-tap gestures.
	 */
	@Override public final boolean onTap( float x, float y )
	{
		//--Determine new spin rate and vector-------------------
		this.dragX = x;
		// Kept so onDrawFrame can scale the spin's yaw by y and its pitch by x.
		this.dragY = y;

		// Compute new rotation axis
		if ( x != 0 || y != 0 )
		{
			// A tap at the origin keeps the previous axis; its spin speed is then 0.
			this.spinAxis = camera.unprojectToPlane( x, -y );
		}
		
		// Spin magnitude based on the distance from the origin (center)
		this.spinSpeed = ( float )Math.sqrt( x * x + y * y );
		this.lastFrameTime = 0L;
		
		super.onTap( x, y );
	
		return true;
	}
	
	/**
	 *	Called to draw an individual frame based upon the current
	 *	RenderModel and camera settings.
	 */
	@Override public final void onDrawFrame( GL10 gl10 )
	{
		// Downcast to GL11
		if ( gl10 instanceof GL11 )
	    {
	    	// Only GL11 contexts are rendered; a plain GL10 context leaves the frame untouched.
	    	GL11 gl = ( GL11 )gl10;

	    	// Get local copies of reused member variables
	    	BackgroundQuad background = this.background;
	    	RenderModel model = this.scene;
	    	Camera camera = this.camera;
	    	
	    	if (model == null)
	    	{
	    		// No scene loaded yet: only draw the background
				if (background != null)
					background.draw( gl );
				else
	    			clearBackground( gl, SceneRenderer2.this.hasTransparentBackground() );
	    		
	    		// surfaceReady becomes true on the first frame drawn.
	    		if ( !surfaceReady )
	    		{
	    			surfaceReady = true;
	    		}
	    	}
			else
			{
				//--Clear scene-window--------------------------
				// The active layer's background takes precedence over
				// the renderer's own background
				BackgroundQuad imageBg = ( ( model.appliedLayer != null ) && ( model.appliedLayer.getBackground() != null ) ?
					model.appliedLayer.getBackground() :
					null
					);
				// The active layer's background beats the renderer's own, which beats a plain
				// clear.
				if ( imageBg != null )
					imageBg.draw( gl );
				else if ( background != null )
					background.draw( gl );
				else
					clearBackground( gl, SceneRenderer2.this.hasTransparentBackground() );

				
	    		// The first frame with a model draws only the background and asks for another
	    		// render; the scene is drawn from the next frame on.
	    		if ( !surfaceReady )
	    		{
	    			surfaceReady = true;
	    			if ( SceneRenderer2.this.surfaceView != null )
	    				SceneRenderer2.this.surfaceView.requestRender();
	    		}
	    		else if ( !model.hidden )
	    		{
					//--Apply pending layer updates------------------
					if ( model.needsUpdate )
					{
						// Cleared before applying, so the update runs once even when applyCamera
						// fails.
						model.needsUpdate = false;
						
		    			boolean updated = false;
		    			
						if ( ( model.appliedLayer != null ) && ( camera != null ) )
						{
							// The layer works on a copy of the camera state
							Camera cameraBackup = new Camera( camera );
							
							// A visible applied layer or at most one layer discards the camera copy
							// and ignores applyCamera's result; otherwise the camera takes the copy
							// only when applyCamera returns true.
							if ( model.appliedLayer.isVisible() || ( model.layers.size() <= 1 ) )
							{
								model.appliedLayer.applyCamera( model, cameraBackup );
								updated = true;
							}
							else if ( model.appliedLayer.applyCamera( model, cameraBackup ) )
							{
								camera.copyFrom( cameraBackup );
								updated = true;
							}
						}
						
			    		if ( updated )
			    		{
							this.needsLayout = false;
							
							// Re-frame the camera when only a single layer is shown
							boolean singleLayer;
			    			if ( ( model.appliedLayer != null ) && ( model.layers != null ) )
			    				singleLayer = model.appliedLayer.isVisible() || ( model.layers.size() <= 1 );
			    			else if ( model.layers != null )
			    				singleLayer = model.layers.size() <= 1;
			    			else
			    				singleLayer = false;
			    			// Re-framing is requested again only when a single layer is shown.
			    			if ( singleLayer )
			    				this.needsLayout = true;
							needsRedraw = true;
			    		}
						else
						{
							needsRedraw = true;
						}
					}
					
					// Re-apply culling if the mode changed
		    		if ( ( cullingApplied != cullBackFaces ) )
		    			applyCulling( gl );
		    		
					// needsLayout re-frames the target and recomputes the clip planes; needsRedraw
					// only recomputes clip planes and ortho size.
					if ( needsLayout )
					{
						// Update projection matrix, dependent upon model clip planes
						camera.frameTarget( model );
						camera.computeClipPlanes( model );
						camera.updateOrthoSize( model );
						
						this.needsLayout = false;
						needsRedraw = false;
					}
					else if ( needsRedraw )
					{
						camera.computeClipPlanes( model );
						camera.updateOrthoSize( model );
						needsRedraw = false;
					}
			    	
					//--Target initialized scene and camera----------
		    		camera.applyProjection( gl );
					// The light position is only applied for render mode other than 1
					if ( ( model.appliedLayer != null ) && ( model.appliedLayer.getRenderMode() != 1 ) && camera.getEyeLocation( model, this.lightPosition ) )
					{
						// getEyeLocation fills lightPosition; without a material, in render mode 1
						// or when it returns false, no light position is passed.
						camera.applyModelView( gl, this.lightPosition );
					}
					else camera.applyModelView( gl, null );
					
					//--Render scene to viewport---------------------
					boolean cullBackFaces = this.cullBackFaces;
					
					if (!model.hidden)
					{
						List<MeshInstance> nodes;
						List<SceneNode> opaqueBatches = model.opaqueBatches, translucentBatches = model.translucentBatches;
						// Meshes are drawn directly only when both batch lists are null or empty.
						if ( ( ( opaqueBatches == null ) || ( opaqueBatches.size() == 0 ) ) && ( ( translucentBatches == null ) || ( translucentBatches.size() == 0 ) ) )
						{
							//--No batches: draw the mesh instances directly--
							if ( model.sortedDrawables != null )
							{
								nodes = model.sortedDrawables;
							}
							else
							{
								nodes = model.drawables;
							}
							if ( nodes != null )
							{
								if ( model.hasAlphaMask )
								{
									// Polygon offset (1, 1, set in onSurfaceCreated) pushes faces
									// back in depth only while the model has an alpha mask.
									gl.glEnable( GL11.GL_POLYGON_OFFSET_FILL );
									for ( MeshInstance instance : nodes )
										instance.draw( gl );
									gl.glDisable( GL11.GL_POLYGON_OFFSET_FILL );
								}
								else
								{
									for ( MeshInstance instance : nodes )
										instance.draw( gl );
								}
							}
						}
						else
						{
							//--Batched drawing--------------------
							if ( model.hasAlphaMask )
							{
								gl.glEnable( GL11.GL_POLYGON_OFFSET_FILL );
							}
							
							// Render mode 3 is used when there is no material.
							Short rendermode = ( short )3;
							if ( model.appliedLayer != null )
								rendermode = model.appliedLayer.getRenderMode();
			
							// Draw opaque meshes first
							if ( opaqueBatches != null )
							{
								for ( SceneNode node : opaqueBatches )
									node.render( gl, cullBackFaces, rendermode );
							}
						
							// Draw translucent meshes second
							if ( translucentBatches != null && translucentBatches.size() != 0 )
							{
								// Blending is on only during the translucent pass.
								gl.glEnable( GL10.GL_BLEND );
								gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
						
						        for ( SceneNode node : translucentBatches )
						        {
						        	if ( node.hasTransparency() )
						        	{
						        		// Don't write transparent geometry to the depth buffer
						        		gl.glDepthMask( false );
				
								        // While back faces are culled, transparent nodes are drawn
								        // with culling off so their back faces show, then it is
								        // turned back on.
								        if ( cullBackFaces )
								        {
								        	// Disable back-face culling
											setBackfaceCulling( gl, false );

											node.render( gl, false, rendermode );

											// Re-enable
											setBackfaceCulling( gl, true );
								        }
								    	else
								    	{
											node.render( gl, false, rendermode );
								    	}
								        	
						        		// Depth writes are restored before the next node.
						        		gl.glDepthMask( true );
						        	}
						        	else
						        	{
										node.render( gl, cullBackFaces, rendermode );
						        	}
						        }
						
						        // Disable alpha blending
						    	gl.glDisable( GL10.GL_BLEND );
							}
							if ( model.hasAlphaMask )
					    	{
								gl.glDisable( GL11.GL_POLYGON_OFFSET_FILL );
					    	}
						}
					}
			        
					//--Update framerate & camera spinning---------------------
			        long ticks = SystemClock.uptimeMillis();
					// The first frame after creation or a tap has no previous time, so no damping
					// is applied.
					if (SceneRenderer2.this.lastFrameTime != 0L)
					{
						long tickDelta = ticks - SceneRenderer2.this.lastFrameTime;
				    	// Mode 3 never damps; mode 1 scales by 1 - 0.001 per ms (16 ms gives
				    	// 0.984), mode 2 by 1 - 0.0001 per ms (0.9984), never below 0; other
				    	// modes keep the speed.
				    	if ( ( spinSpeed != 0 ) && ( SceneRenderer2.this.displayMode != 3 ) )
				    	{
							// Damp the spin depending on the display mode
							if (SceneRenderer2.this.displayMode == 1)
							{
								spinSpeed *= Math.max( 0F, 1F - (float)tickDelta * 0.001F );
							}
							else if (SceneRenderer2.this.displayMode == 2)
							{
								spinSpeed *= Math.max( 0F, 1F - (float)tickDelta * 0.0001F );
							}
							// Speeds under 0.001 snap to 0, which ends the spin.
							if ( Math.abs(spinSpeed) < 0.001f )
							{
								spinSpeed = 0;
							}
						}
					}
					SceneRenderer2.this.lastFrameTime = ticks;
			        SceneRenderer2.this.frameCount ++;
			        // frameCount counts frames within the current one-second window.
			        if ( SystemClock.uptimeMillis() - fpsWindowStart > 1000L )
			        {
			        	fpsWindowStart = SystemClock.uptimeMillis();
			        	SceneRenderer2.this.frameCount = 0;
			        }
			        if ( spinSpeed != 0 && spinAxis != null )
			        {
			            // Tap (3, 4) gives spinSpeed 5, yaw 20, pitch 15 and an angle of 25, i.e.
			            // the speed squared.
			            float yaw = spinSpeed * dragY;
			            float pitch = spinSpeed * dragX;
			            float distance = ( float )Math.sqrt( (yaw * yaw) + (pitch * pitch) );
			            
						camera.rotateAroundAxis( model, distance, spinAxis );
						
						needsRedraw = true;
			        }
			        else
			        {
			            // Suspend continuous frame-rendering
			        	if ( SceneRenderer2.this.surfaceView != null )
			        		SceneRenderer2.this.surfaceView.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
			            
			            // Without an axis the spin stays stopped until the next tap sets one.
			            spinAxis = null;
			        }
	    		}
			}
	    }
	}
	
	/**
	 *	Called after the surface size changes.
	 */
	@Override
	public final void onSurfaceChanged( GL10 gl10, int width, int height )
	{
		if ( gl10 instanceof GL11 )
		{
			GL11 gl = ( GL11 )gl10;
			
			float newWidth = (float)width, newHeight = (float)height;
			// A stored size of 0 by 0 means this is the first size seen.
			boolean initial = ( ( touchX == 0 ) && ( touchY == 0 ) );

			// A repeated size is ignored.
			if (  ( newWidth != touchX ) || ( newHeight != touchY ) )
			{
				camera.resize( gl, width, height, initial, scene );
				needsRedraw = true;

				this.touchX = newWidth;
				this.touchY = newHeight;
				
				if ( initial )
				{
					// First size: reset the gesture state and aim the camera at the scene
					this.lastDistance = -1f;
					this.needsLayout = true;

					this.camera.lookAt( scene );
				}
				else if ( ( surfaceReady && ( surfaceView != null ) ) )
				{
					// Later resizes request a render only after the first frame has been drawn.
					surfaceView.requestRender();
				}
			}
		}
	}

	/**
	 *	Called after surface initialization.
	 */
	@Override
	public final void onSurfaceCreated( GL10 gl10, EGLConfig config )
	{
		// Downcast to GL11
		if ( gl10 instanceof GL11 )
		{
	    	GL11 gl = ( GL11 )gl10;
			
	    	// Surface ready flag is toggled in onDrawFrame
			surfaceReady = false;
	    	
			frameCount = 0L;
			// Starts a new one-second frame-count window.
			fpsWindowStart = SystemClock.uptimeMillis();
			
			boolean isTransparent = SceneRenderer2.this.hasTransparentBackground();
	    	
			// Clear background (install clear color)
			if ( background != null )
			{
				// Replace a transparent clear color with a copy of the default
				// one when the background is not meant to be transparent
				if ( ( background.clearColor == TRANSPARENT_CLEAR_COLOR ) && !isTransparent )
				{
					// Only the shared TRANSPARENT_CLEAR_COLOR array itself is replaced; its values
					// are copied into a separate array, so the shared constant is never written.
					BackgroundQuad quad = background;
					float[] color = DEFAULT_CLEAR_COLOR;
					if ( ( color != null ) && ( color.length == 4 ) )
					{
						quad.clearColor = new float[ 4 ];
						System.arraycopy( color, 0, quad.clearColor, 0, 4 );
						// Alpha 1 marks the background opaque.
						if ( quad.clearColor[ 3 ] == 1f )
						{
							quad.useQuad = true;
							quad.buildBuffers();
						}
						else quad.useQuad = false;
					}
					else quad.clearColor = null;
				}
				background.draw( gl );
			}
			else clearBackground( gl, isTransparent );
			
			gl.glShadeModel( GL11.GL_SMOOTH );
			
			// Dithering and rendering hints depend on the pointer count
			if ( pointerCount == 0 )
			{
				gl.glDisable( GL11.GL_DITHER );
				gl.glDisable( GL11.GL_MULTISAMPLE );
				gl.glHint( GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST );
			}
			else
			{
				gl.glEnable( GL11.GL_DITHER );
				gl.glHint( GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST );
				gl.glPointSize( 4f );
			}

			// MeshInstance switches to clockwise for mirrored transforms and restores
			// counter-clockwise after.
			gl.glFrontFace( GL11.GL_CCW );
			
			// Culling is set from cullBackFaces and cullingApplied is updated to match.
			applyCulling( gl );
			
			gl.glEnable( GL11.GL_COLOR_MATERIAL );
			gl.glPolygonOffset( 1f, 1f );
			
			gl.glClearDepthf( 1f );
			gl.glEnable( GL11.GL_DEPTH_TEST );
	    	gl.glEnable( GL11.GL_TEXTURE_2D );
	    	gl.glActiveTexture( GL11.GL_TEXTURE0 );
			// ONLY draw if closer than or as close as others
			gl.glDepthFunc( GL11.GL_LEQUAL );
			
			// Rescales normals under uniformly scaled model-view transforms so lighting stays
			// correct.
			gl.glEnable( GL11.GL_RESCALE_NORMAL );

			gl.glEnable( GL11.GL_LIGHTING );
			gl.glEnable( GL11.GL_LIGHT0 );
			
			// Install default black ambient and white diffuse/specular lighting
			float[] light;
			light = new float[]{ 0f, 0f, 0f, 1f };
			gl.glLightfv( GL11.GL_LIGHT0, GL11.GL_AMBIENT, light, 0 );
			light = new float[]{ 1f, 1f, 1f, 1f };
			gl.glLightfv( GL11.GL_LIGHT0, GL11.GL_DIFFUSE, light, 0 );
			gl.glLightfv( GL11.GL_LIGHT0, GL11.GL_SPECULAR, light, 0 );
			
			// w = 1 makes LIGHT0 a positional light at (0, 0, 1), transformed by the model-view
			// matrix current at this call.
			gl.glLightfv( GL11.GL_LIGHT0, GL11.GL_POSITION, lightPosition, 0 );
		}
	}
}
