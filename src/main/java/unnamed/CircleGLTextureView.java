/*
 * Draws the live camera preview clipped to a circle on a GL texture view. The renderer turns the
 * camera into a SurfaceTexture bound to an external OES texture, draws it as a triangle fan, and
 * samples it with one of four precomputed texture coordinate sets picked from the camera's
 * mounting orientation and the display rotation. onSurfaceCreated builds the texture,
 * SurfaceTexture and shader program. onSurfaceChanged opens the camera and posts startPreview to
 * the main looper. startPreview picks a preview size and rebuilds the coordinate buffers with its
 * aspect ratio while onDrawFrame reads them, so both sides lock on bufferLock.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.game.gamelive.egl.ConfigChooser;
import com.samsung.android.game.gamelive.egl.GLTextureView;
import com.samsung.android.game.gamelive.utility.AppLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Its only job is to build the renderer with the requested camera facing and hand it to the base
 * view with a GLES 2.0 context.
 */
public class CircleGLTextureView extends GLTextureView {

	private CircleRenderer renderer;


	/**
	 * Owns the camera, the SurfaceTexture and all GL objects for the circle; its callbacks run in
	 * the order created, changed (repeatable), draw, destroyed.
	 */
	private class CircleRenderer implements GLTextureView.Renderer {


		/**
		 * Holds a single texture name from createTexture; index 0 backs both the SurfaceTexture
		 * and the sampler in onDrawFrame.
		 */
		private int[] textureIds;
		private int program;


		// circle vertices and one set of texture coordinates per rotation
		private FloatBuffer vertexBuffer;
		/**
		 * Keyed by 0, 90, 180 and 270, the degrees by which each set's sampling start is turned;
		 * selectTexCoordBuffer reads only these four keys.
		 */
		private SparseArray<FloatBuffer> texCoordBuffers= new SparseArray<FloatBuffer>();

		/**
		 * Vertex count for the fan: one centre point plus 179 ring points, and the same count is
		 * passed to glDrawArrays.
		 */
		private int pointCount = 180; 
		/**
		 * When false, buildBuffers leaves every array at zero, so all vertices and coordinates
		 * collapse to the origin.
		 */
		private boolean buildShape = true;

		private SurfaceTexture surfaceTexture;
		private Camera camera;

		private boolean frontFacing = false;
		/**
		 * Filled from CameraInfo.orientation in openCamera; it stays 0 when only one camera
		 * exists, because that branch reads no info.
		 */
		private int cameraOrientation = 0;
		private WindowManager windowManager;
		/**
		 * Guards vertexBuffer and texCoordBuffers between the rebuild in startPreview on the main
		 * thread and their use in onDrawFrame.
		 */
		private final Object bufferLock = new Object();
		private final Object cameraLock = new Object();

		CircleRenderer(boolean front) {
			frontFacing = front;
			windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			// Seeds the buffers so frames can be drawn before any preview size is known;
			// startPreview later rebuilds them with the real ratio.
			buildBuffers(0.8181818181818182);
		}

		/**
		 * Ring point i sits at angle 2π·i/178, so i=0 and i=178 both land at angle 0 and close the
		 * fan. Each coordinate set maps the unit circle into texture space as u = 0.5 +
		 * cos(a)/2·aspect and v = 0.5 + sin(a)/2, with its angle offset by 0, π/2, π or 3π/2. With
		 * aspect 1.0 and i=0, set 0 gives (1.0, 0.5) and set 90 gives (0.5, 1.0).
		 */
		private void buildBuffers(double aspect) {
			synchronized (bufferLock) {
				float[] texCoords0 = new float[pointCount*2];
				float[] texCoords90 = new float[pointCount*2];
				float[] texCoords180 = new float[pointCount*2];
				float[] texCoords270 = new float[pointCount*2];

				float[] verts = new float[pointCount*2];
				if(buildShape){
					// render point
					verts[0] = 0;
					verts[1] = 0;

					//render texture

					texCoords0[0] = 0.5f;
					texCoords0[1] = 0.5f;

					texCoords90[0] = 0.5f;
					texCoords90[1] = 0.5f;

					texCoords180[0] = 0.5f;
					texCoords180[1] = 0.5f;

					texCoords270[0] = 0.5f;
					texCoords270[1] = 0.5f;

					int idx = 2;
					int particlesToGenerating = pointCount - 1;
					for(int i=0; i<particlesToGenerating; i++){
						double percent = i / (double)(particlesToGenerating - 1);
						double rad = 2f * percent * Math.PI;
						double rad0 = 0 + 2f * percent * Math.PI;
						double rad90 = Math.PI/2f + 2f * percent * Math.PI;
						double rad180 = Math.PI + 2f * percent * Math.PI;
						double rad270 = 3f*Math.PI/2f + 2f * percent * Math.PI;

						double outerX = 0 + Math.cos(rad) * 1f;
						double outerY = 0 + Math.sin(rad) * 1f;

						verts[idx] = (float) outerX;
						verts[idx + 1] = (float) outerY;

						// vertex coordinate x = -1~1 => 0 ~ 1 로 변환하려면
						// 1 나누기2 더하기0.5
						// vertex corrdinate
						double circleCoordinate0u = 0 + Math.cos(rad0) * 1f;
						double circleCoordinate0v = 0 + Math.sin(rad0) * 1f;
						double circleCoordinate90u = 0 + Math.cos(rad90) * 1f;
						double circleCoordinate90v = 0 + Math.sin(rad90) * 1f;
						double circleCoordinate180u = 0 + Math.cos(rad180) * 1f;
						double circleCoordinate180v = 0 + Math.sin(rad180) * 1f;
						double circleCoordinate270u = 0 + Math.cos(rad270) * 1f;
						double circleCoordinate270v = 0 + Math.sin(rad270) * 1f;


							texCoords0[idx] = 0.5f + (float) ((circleCoordinate0u / 2f) * aspect);
							texCoords0[idx + 1] = 0.5f + (float) (circleCoordinate0v / 2f);
							texCoords90[idx] = 0.5f + (float) ((circleCoordinate90u / 2f) * aspect);
							texCoords90[idx + 1] = 0.5f + (float) (circleCoordinate90v / 2f);
							texCoords180[idx] = 0.5f + (float) ((circleCoordinate180u / 2f) * aspect);
							texCoords180[idx + 1] = 0.5f + (float) (circleCoordinate180v / 2f);
							texCoords270[idx] = 0.5f + (float) ((circleCoordinate270u / 2f) * aspect);
							texCoords270[idx + 1] = 0.5f + (float) (circleCoordinate270v / 2f);

						idx+=2;
					}

				}

				// Direct buffers in native byte order are needed because glVertexAttribPointer
				// reads client memory straight from the buffer; position(0) rewinds it after the
				// put.
				ByteBuffer bb = ByteBuffer.allocateDirect(verts.length*4);
				bb.order(ByteOrder.nativeOrder());

				vertexBuffer = bb.asFloatBuffer();
				vertexBuffer.put(verts);
				vertexBuffer.position(0);



				ByteBuffer texByteBuffer0 = ByteBuffer.allocateDirect(texCoords0.length*4);
				texByteBuffer0.order(ByteOrder.nativeOrder());
				FloatBuffer texBuffer0 = texByteBuffer0.asFloatBuffer();
				texBuffer0.put(texCoords0);
				texBuffer0.position(0);
				texCoordBuffers.put(0, texBuffer0);

				ByteBuffer texByteBuffer90 = ByteBuffer.allocateDirect(texCoords90.length*4);
				texByteBuffer90.order(ByteOrder.nativeOrder());
				FloatBuffer texBuffer90 = texByteBuffer90.asFloatBuffer();
				texBuffer90.put(texCoords90);
				texBuffer90.position(0);
				texCoordBuffers.put(90, texBuffer90);

				ByteBuffer texByteBuffer180 = ByteBuffer.allocateDirect(texCoords180.length*4);
				texByteBuffer180.order(ByteOrder.nativeOrder());
				FloatBuffer texBuffer180 = texByteBuffer180.asFloatBuffer();
				texBuffer180.put(texCoords180);
				texBuffer180.position(0);
				texCoordBuffers.put(180, texBuffer180);

				ByteBuffer texByteBuffer270 = ByteBuffer.allocateDirect(texCoords270.length*4);
				texByteBuffer270.order(ByteOrder.nativeOrder());
				FloatBuffer texBuffer270 = texByteBuffer270.asFloatBuffer();
				texBuffer270.put(texCoords270);
				texBuffer270.position(0);
				texCoordBuffers.put(270, texBuffer270);
			}



		}

		/**
		 * Combines the sensor orientation with the display rotation. For example, orientation 90
		 * at ROTATION_0 picks set 90, and orientation 0 at ROTATION_270 picks set 270. Any
		 * orientation other than the four cases, or an unknown rotation, falls back to set 0.
		 */
		private FloatBuffer selectTexCoordBuffer() {
			FloatBuffer ret;
			int rotation = windowManager.getDefaultDisplay().getRotation();

			switch (cameraOrientation){
				case 0:
					if(rotation==Surface.ROTATION_0){ ret = texCoordBuffers.get(0); }
					else if(rotation==Surface.ROTATION_90){ ret = texCoordBuffers.get(90); }
					else if(rotation==Surface.ROTATION_180){ ret = texCoordBuffers.get(180); }
					else if(rotation==Surface.ROTATION_270){ ret = texCoordBuffers.get(270); }
					else {ret = texCoordBuffers.get(0); }
					break;
				case 90:
					if(rotation==Surface.ROTATION_0){ ret = texCoordBuffers.get(90); }
					else if(rotation==Surface.ROTATION_90){ ret = texCoordBuffers.get(180); }
					else if(rotation==Surface.ROTATION_180){ ret = texCoordBuffers.get(270); }
					else if(rotation==Surface.ROTATION_270){ ret = texCoordBuffers.get(0); }
					else {ret = texCoordBuffers.get(0); }
					break;
				case 180:
					if(rotation==Surface.ROTATION_0){ ret = texCoordBuffers.get(180); }
					else if(rotation==Surface.ROTATION_90){ ret = texCoordBuffers.get(270); }
					else if(rotation==Surface.ROTATION_180){ ret = texCoordBuffers.get(0); }
					else if(rotation==Surface.ROTATION_270){ ret = texCoordBuffers.get(90); }
					else {ret = texCoordBuffers.get(0); }
					break;
				case 270:
					if(rotation==Surface.ROTATION_0){ ret = texCoordBuffers.get(270); }
					else if(rotation==Surface.ROTATION_90){ ret = texCoordBuffers.get(180); }
					else if(rotation==Surface.ROTATION_180){ ret = texCoordBuffers.get(90); }
					else if(rotation==Surface.ROTATION_270){ ret = texCoordBuffers.get(0); }
					else {ret = texCoordBuffers.get(0); }
					break;
				default:
					ret = texCoordBuffers.get(0);
			}
			return ret;
		}
		/**
		 * Called from onSurfaceDestroyed; surfaceTexture is nulled, so onDrawFrame must not run
		 * again until onSurfaceCreated makes a new one.
		 */
		public synchronized void release(){
			surfaceTexture.release();
			surfaceTexture = null;

			closeCamera();
			deleteTexture();
		}


		/**
		 * Does nothing and returns false when a camera is already open, which lets repeated
		 * onSurfaceChanged calls reuse it. With several cameras it opens the first match: a front
		 * camera when frontFacing is false, a back camera when it is true. It returns true after
		 * the lookup even if nothing matched or setPreviewTexture failed.
		 */
		private boolean openCamera(){
			if(camera == null) {
				closeCamera();

				synchronized (cameraLock) {
					try{
						int numberOfCameras = Camera.getNumberOfCameras();
						if (numberOfCameras == 1) {
							camera = Camera.open();
						} else {
							for (int i = 0; i < numberOfCameras; i++) {
								Camera.CameraInfo info = new Camera.CameraInfo();
								Camera.getCameraInfo(i, info);
								if (frontFacing == false && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
									camera = Camera.open(i);
									cameraOrientation = info.orientation;
									break;
								}else if(frontFacing == true && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
									camera = Camera.open(i);
									cameraOrientation = info.orientation;
									break;
								}
							}
						}
					}catch (RuntimeException e){
						AppLog.error("GameLive-CircleGLTextureView", "FAILED OPENING CAMERA : msg="+e);
						return false;
					}
					AppLog.info("GameLive-CircleGLTextureView", "mCameraOrientation:" + cameraOrientation);
					if(camera!=null) {
						try {
							camera.setPreviewTexture(surfaceTexture);

						} catch (IOException e) {
							AppLog.error("GameLive-CircleGLTextureView","FAILED to setPreviewTexture: " + e);
						}
					}
					return true;
				}

			}
			return false;
		}

		/**
		 * Resetting the cached preview size ensures the next startPreview cannot take the early
		 * return and skip configuring the new camera.
		 */
		private void closeCamera() {
			synchronized (cameraLock){
				if(camera!=null) {
				    try {
				        camera.stopPreview();
				        camera.release();						
						camera = null;
						mPreviewWidth = -1;
						mPreviewHeight = -1;
                    } catch (Exception e) {
                        AppLog.error("GameLive-CircleGLTextureView", " error in closeCamera"+e);
                    }
				}				
			}
		}

		/**
		 * Last size applied by startPreview; -1 means none is applied yet.
		 */
		private int mPreviewWidth = -1;
		private int mPreviewHeight = -1;
		private Handler mainHandler = new Handler(Looper.getMainLooper());
		/**
		 * Posted by onSurfaceChanged and kept afterwards, so it also marks that a first preview
		 * has already been scheduled.
		 */
		private Runnable pendingPreview;
		/**
		 * Runs on the main looper via pendingPreview and holds cameraLock throughout, so it cannot
		 * overlap closeCamera.
		 */
		private void startPreview(int viewWidth, int viewHeight){
			synchronized (cameraLock) {
			if(camera == null){ AppLog.info("GameLive-CircleGLTextureView", "previewCamera failed: camera was not opened. preview size=(" + viewWidth+", "+viewHeight+") "); return; }
			try{
				double ratio = 1.0;
				Camera.Parameters pm = camera.getParameters();
				List<Camera.Size > size = pm.getSupportedPreviewSizes();

				if (size != null && size.size() > 0) {
					int pos = 0;
					// skip sizes covering the view; take the first one that does not
					while(pos < size.size()){
						if(size.get(pos).width >= viewWidth && size.get(pos).height >= viewHeight){ pos++; continue; }
						// Returning here leaves the running preview and buffers untouched when the
						// size did not change.
						if(mPreviewWidth == size.get(pos).width && mPreviewHeight == size.get(pos).height){ return; }
						mPreviewWidth = size.get(pos).width;
						mPreviewHeight = size.get(pos).height;
						break;
					}
					if(pos >= size.size()){pos--;}

					pm.setPreviewSize(size.get(pos).width, size.get(pos).height);
					// Height over width, for example 720/1280 = 0.5625; buildBuffers multiplies u
					// by it to squeeze the horizontal sampling span.
					ratio =  (double)(size.get(pos).height)/size.get(pos).width;
					// Camera fps ranges are scaled by 1000, so this asks for at least 7 fps,
					// raised to the minimum of the first supported range when that is higher.
					int defaultFPS = 7000;
					try {
						List<int[]> ranges = pm.getSupportedPreviewFpsRange();
						if (ranges != null)
							defaultFPS = Math.max(defaultFPS, ranges.get(0)[0]);
					}catch (Exception e){
						AppLog.info("GameLive-CircleGLTextureView","exception occured @camera preview option: "+e);
					}
					pm.setPreviewFpsRange(defaultFPS, defaultFPS);
				}

				camera.setParameters(pm);

				// The buffers are rebuilt before startPreview so the first frames are sampled with
				// the new ratio.
				buildBuffers(ratio);
				camera.startPreview();
			}catch (Exception e){
				AppLog.error("GameLive-CircleGLTextureView", " error in previewCamera "+e);
			}
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig EGLConfig) {


			AppLog.debug("GameLive-CircleGLTextureView","onSurfaceCreated");
			createTexture();
			// The SurfaceTexture must wrap the external texture before openCamera passes it to
			// setPreviewTexture in onSurfaceChanged.
			surfaceTexture = new SurfaceTexture(textureIds[0]);

			String vertShader =
					"attribute vec2 vPosition;\n"+
							"attribute vec2 vTexCoord;\n" +
							"varying vec2 texCoord;\n" +
							"void main() {\n" +
							"  texCoord = vTexCoord;\n" +
							"  gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n" +
							"}";

			// samplerExternalOES and its extension are required because SurfaceTexture frames can
			// only be bound as GL_TEXTURE_EXTERNAL_OES.
			String fragShader =
					"#extension GL_OES_EGL_image_external : require\n"+
							"precision mediump float;\n"+
							"uniform samplerExternalOES sTexture;\n"+
							"varying vec2 texCoord;\n"+
							"void main() {\n"+
							"  gl_FragColor = texture2D(sTexture,texCoord);\n"+
							"}";

			// Zero alpha leaves everything outside the circle transparent with the RGBA config
			// chosen in the constructor.
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);


			program = compileProgram(vertShader, fragShader);


		}

		@Override
		public void onDrawFrame(GL10 gl) {

			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			// Latches the newest camera frame into textureIds[0]; this must happen on the thread
			// that owns the GL context.
			surfaceTexture.updateTexImage();
			GLES20.glUseProgram(program);

			int ph = GLES20.glGetAttribLocation(program, "vPosition");
			int tch = GLES20.glGetAttribLocation (program, "vTexCoord" );
			int th = GLES20.glGetUniformLocation (program, "sTexture" );

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
			GLES20.glUniform1i(th, 0);


			synchronized (bufferLock) {
				GLES20.glVertexAttribPointer ( ph, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer );
				GLES20.glVertexAttribPointer ( tch, 2, GLES20.GL_FLOAT, false, 0, selectTexCoordBuffer() );
			}
			GLES20.glEnableVertexAttribArray ( ph );
			GLES20.glEnableVertexAttribArray ( tch );


			// Vertex 0 is the centre, so the fan forms 178 slices from it to consecutive ring
			// points.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, pointCount);
			GLES20.glFlush();
		}


		@Override
		public void onSurfaceChanged(GL10 gl, final int width, final int height) {
			AppLog.error("GameLive-CircleGLTextureView","width =" + width );
			AppLog.error("GameLive-CircleGLTextureView","height =" + height);
			GLES20.glViewport(0, 0, width, height);
			AppLog.debug("GameLive-CircleGLTextureView", "onSurfaceChanged wxh="+width+"x"+height);
			openCamera();

			// the first preview starts at once, later size changes are delayed by 500 ms
			boolean needImmediatePreview = pendingPreview == null;
			if(pendingPreview != null){ mainHandler.removeCallbacks(pendingPreview);}
			pendingPreview = new Runnable() {
				@Override
				public void run() {
					startPreview(width, height);
				}
			};
			mainHandler.removeCallbacks(null);
			if(needImmediatePreview){
				mainHandler.post(pendingPreview);
			}else{
				mainHandler.postDelayed(pendingPreview, 500);
			}
		}

		/**
		 * Clamping keeps coordinates outside 0 to 1 on the edge texel instead of wrapping; nearest
		 * filtering samples without interpolation.
		 */
		private void createTexture() {
			textureIds = new int[1];
			GLES20.glGenTextures(1, textureIds, 0);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0] );

			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST );
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST );
		}
		private void deleteTexture() {
			GLES20.glDeleteTextures(1, textureIds,0);
		}

		/**
		 * Each shader's compile status is checked and its info log is written at debug level on
		 * failure; the linked program is stored in program for the lookups in onDrawFrame.
		 */
		private int compileProgram(String vShader, String fShader) {
			int program, vertexShader, fragmentShader;

			vertexShader = GLES20.glCreateShader ( GLES20.GL_VERTEX_SHADER );
			GLES20.glShaderSource(vertexShader, vShader);
			GLES20.glCompileShader(vertexShader);
			
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				AppLog.error("GameLive-CircleGLTextureView","Could not compile vshader");
				AppLog.debug("GameLive-CircleGLTextureView","Could not compile vshader:"+GLES20.glGetShaderInfoLog(vertexShader));
				GLES20.glDeleteShader(vertexShader);
				vertexShader = 0;
			}

			fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
			GLES20.glShaderSource(fragmentShader, fShader);
			GLES20.glCompileShader(fragmentShader);
			GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if(compiled[0] == 0){
				AppLog.error("GameLive-CircleGLTextureView","Could not compile fshader");
				AppLog.debug("GameLive-CircleGLTextureView","Could not compile fshader:"+GLES20.glGetShaderInfoLog(fragmentShader));
				GLES20.glDeleteShader ( fragmentShader );
				fragmentShader = 0;
			}
				
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program); 

			return program;
		}	

		
		@Override
		public void onSurfaceDestroyed(GL10 gl) {
			AppLog.error("GameLive-CircleGLTextureView","onSurfaceDestroyed");
			release();
		}

	}
	
	public CircleGLTextureView(Context context, AttributeSet attrs, boolean front) {
		super(context, attrs);


		renderer = new CircleRenderer(front);

		setVersion(GLESVersion.OpenGLES20);
		setRenderer(renderer);
		// RGBA - 8888, no depth or stencil
		setEGLConfigChooser(new ConfigChooser(8,8,8,8,0,0));
	}



}
