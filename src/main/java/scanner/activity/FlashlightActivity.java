/*
 * Runs a camera preview screen with a viewfinder overlay, a flash toggle and an image picker.
 * onCreate makes sure the shared CameraController instance exists and wires three buttons to one
 * listener class. onResume starts the preview at once if the surface already exists, or registers
 * this activity as the surface callback so surfaceCreated starts it. startPreview creates the
 * CaptureHandler only once the preview has started. onPause undoes this in order: flash off,
 * preview stopped and callbacks detached, decode thread stopped, then the static camera released
 * and nulled.
 */
package scanner.activity;

import app.AppUtils;
import app.BaseActivity;
import app.WebViewHandler;
import worker.DispatchTask;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scanner.view.ViewfinderView;

import java.io.IOException;


import camera.CameraController;
import camera.FocusCallback;
import camera.PreviewCallback;
import camera.ReflectUtils;

import capture.CaptureHandler;
import capture.DecodeThread;

import app.webview.DecodeUtils;

import listener.ButtonClickListener;

public class FlashlightActivity extends android.app.Activity implements SurfaceHolder.Callback, BaseActivity {

	public ViewfinderView viewfinder;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to choose between
     * starting the preview directly and waiting for the surface callback.
     */
    public boolean surfaceReady;
    /**
     * Created only after a successful startPreview; onPause treats a non-null value as a running
     * preview and decode thread that must be torn down, then sets it back to null.
     */
    public CaptureHandler cameraHandler;
    public boolean resumed;

    public final WebViewHandler webViewHandler = new WebViewHandler(this);
    
    public RelativeLayout pickImageButton;
    public RelativeLayout flashButton;
    public TextView statusText;

    public FlashlightActivity()
    {
    	filler();
    }

    /**
     * Has no side effects, and every call site in this class discards its result.
     */
    public static String filler()
    {
    	return "";
    }

    public static void trace(String origin, String target)
    {
    }

    /**
     * Applies flashOn to the camera and swaps the button background; if no camera is held it opens
     * one into the shared static field first, so it also works before any preview has started.
     */
    public void updateFlash()
    {
        if(CameraController.camera==null)
        {
        	CameraController.camera = Camera.open();
        }
        Camera camera = CameraController.camera;
        
        if(flashOn)
        {
        	flashButton.setBackground(getResources().getDrawable(2131165285));
        	Camera.Parameters p = camera.getParameters();
        	filler();
        	trace("", "");
            p.setFlashMode(DecodeUtils.decodeBase64Text(decodeString("")));
            
            // Camera parameters are edited as a copy, so the new flash mode only takes effect once
            // the whole set is written back here.
            camera.setParameters(p);
        }
        else
        {
        	flashButton.setBackground(getResources().getDrawable(2131165290));
        	Camera.Parameters p = camera.getParameters();
        	filler();
        	trace("off", "off");
        	p.setFlashMode("off");
            camera.setParameters(p);
        }
    	filler();
    }

    /**
     * onPause flips this to false before calling updateFlash, so the flash is off once the
     * activity pauses.
     */
    public boolean flashOn = false;

    @Override
    public final void onCreate(Bundle bundle)
    {
    	super.onCreate(bundle);
        setContentView(2131427366);
        Application application = getApplication();
        
        // Later activity instances reuse the static controller rather than creating a new one.
        if(CameraController.instance==null)
        {
        	CameraController.instance = new CameraController(application);
        }

        viewfinder = (ViewfinderView)findViewById(2131230904);
        pickImageButton = (RelativeLayout)findViewById(2131230887);
        flashButton = (RelativeLayout)findViewById(2131230888);
        statusText = (TextView)findViewById(2131230901);
        
        // The index tells the shared listener class which control was tapped: 0 for the image
        // picker, 1 for the flash button, 2 for the status text.
        pickImageButton.setOnClickListener(new  ButtonClickListener(this,0));
        
        flashButton.setOnClickListener(new  ButtonClickListener(this,1));
        
        statusText.setOnClickListener(new  ButtonClickListener(this,2));
        
        // No surface exists yet, so the preview cannot start until surfaceCreated or a later
        // onResume.
        surfaceReady = false;
        
		filler();
    }

    public String imagePath;
    public ProgressDialog progressDialog;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only a successful result for request code 100 is handled here; every other result goes
        // straight to the superclass.
        if(resultCode == RESULT_OK && requestCode == 100) {
        		Uri uri = intent.getData();
        		String str = null;
        		
        		try
        		{
        			String documentId = DocumentsContract.getDocumentId(uri);
        			
        			filler();
        			trace(":", ":");
        			// For an id such as "image:42" the part after the colon, "42", becomes the
        			// selection argument; an id without a colon is used whole.
        			String[] parts = documentId.split(":");
        			if (parts != null) {
        				String id = parts.length > 1 ? parts[1] : parts[0];
        				
        				filler();
        				String[] projection = { DecodeUtils.decodeBase64Text(decodeString("")) };
        				filler();
        				trace("", "");
        				String selection = DecodeUtils.decodeBase64Text(decodeString(""));
        				
        				//照片的绝对路径
        				Cursor cursor = getContentResolver(). query( 
        						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
        						projection,
        						selection,
        						new String[]{ id }, 
        						null);
        				
        				// The column index is looked up by the same projected name, so it always
        				// matches the single projected column.
        				int columnIndex = cursor.getColumnIndex(projection[0]);
        				String path = null;
        				// If no row matches the id, path stays null.
        				if (cursor.moveToFirst()) {
        					    path = cursor.getString(columnIndex);
        				}
        				cursor.close();
        				str = path;
        			}
        		}
        		catch (Exception e) {
        		}
        		
        		// Any exception above, for example DocumentsContract rejecting a URI that is not a
        		// document URI, leaves imagePath null, and the background task is still started.
        		imagePath = str;
        		
        		// One dialog is reused across picks; making it non-cancelable keeps the back key
        		// from closing it while the task runs.
        		if (this.progressDialog == null)
        			progressDialog = new ProgressDialog(this);
        		
        		filler();
        		
        		progressDialog.setMessage(DecodeUtils.decodeBase64Text(decodeString("")));
        		
        		progressDialog.setCancelable(false);
        		progressDialog.show();
        		
        		// The task gets this activity, whose public imagePath and progressDialog fields it
        		// can reach.
        		AppUtils.getExecutor().execute(new DispatchTask(12, this));
        	}
        
        super.onActivityResult(requestCode, resultCode, intent);
        filler();
    }

    /**
     * If starting fails with an IOException from the surface or a RuntimeException from the
     * camera, it returns quietly without creating a handler, so no decoding runs.
     */
    public final void startPreview(SurfaceHolder surfaceholder)
    {
        try
        {
            CameraController.instance.startPreview(surfaceholder);
        }
        catch(IOException ioexception)
        {
        	filler();
            return;
        }
        catch(RuntimeException runtimeexception)
        {
        	filler();
            return;
        }
        // An existing handler is kept, so a second call does not replace the handler whose decode
        // thread onPause has to stop.
        if(cameraHandler == null)
        {
            cameraHandler = new CaptureHandler(this);
        }
        
     	filler();
    }

    @Override
    public final void onPause()
    {
    	super.onPause();
    	
        if(flashOn)
        {
        	flashOn = !flashOn;
        	updateFlash();
        }
    	
        if(cameraHandler != null)
        {
            cameraHandler.state = 3;

            // Stop the running preview and detach its callbacks
            CameraController controller = CameraController.instance;
            Camera camera = CameraController.camera;
            if(camera != null)
            {
            	if(controller.previewing)
            	{
            		if(!controller.oneShotPreview)
            		{
            			camera.setPreviewCallback(null);
            		}
            		CameraController.camera.stopPreview();
            		// Clearing the handler and message id on both callbacks keeps late camera
            		// callbacks from posting into the handler that is being torn down.
            		PreviewCallback previewCallback = controller.previewCallback;
            		previewCallback.handler = null;
            		previewCallback.messageId = 0;
            		FocusCallback focusCallback = controller.focusCallback;
            		focusCallback.handler = null;
            		focusCallback.messageId = 0;
            		controller.previewing = false;
            	}
            }

            // Ask the decode thread to quit and wait for it
            DecodeThread decodeThread = cameraHandler.decodeThread;
            try
            {
            	// The latch is awaited before the decode thread's handler is read, so the quit
            	// message goes to a handler that has been set.
            	decodeThread.latch.await();
            }
            catch(InterruptedException e)
            {
            }
            // The thread is then joined so it has ended before the handler is dropped;
            // interruptions in both waits are ignored.
            Message.obtain(decodeThread.handler, 2131230883).sendToTarget();
            try
            {
            	decodeThread.join();
            }
            catch(InterruptedException e)
            {
            }
            // Messages with these two ids that were queued before the thread stopped are
            // discarded, so none runs after the pause.
            cameraHandler.removeMessages(2131230863);
            cameraHandler.removeMessages(2131230862);
            cameraHandler = null;
        }

        // Switch the flash off and release the camera
        if(CameraController.camera != null)
        {
        	// When a reflected flash service is available, it is told false before the camera is
        	// released.
        	Object service = ReflectUtils.service;
        	if(service != null)
        	{
        		Object[] args = {Boolean.FALSE};
        		ReflectUtils.invoke(ReflectUtils.flashMethod, service, args);
        	}
        	CameraController.camera.release();
        	// Nulling the static field lets updateFlash or a later preview open the camera again.
        	CameraController.camera = null;
        }
        
        filler();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        
        SurfaceHolder surfaceholder = ((SurfaceView)findViewById(2131230891)).getHolder();
        
        // After a pause the surface may still exist, and surfaceCreated will not fire again, so
        // the preview must start here.
        if(surfaceReady)
        {
            startPreview(surfaceholder);
        } else
        {
            surfaceholder.addCallback(this);
            // Push-buffer surfaces are required for camera preview on old Android releases and
            // ignored on newer ones.
            surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        filler();
        AudioManager audiomanager = (AudioManager)getSystemService(DecodeUtils.decodeBase64Text(decodeString("")));
        audiomanager.getRingerMode();
		
		resumed=true;
		
		filler();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
		filler();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        // The guard keeps a repeated callback from starting the preview twice.
        if(!surfaceReady)
        {
            surfaceReady = true;
            startPreview(surfaceholder);
        }
		filler();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        // Cleared so the next onResume registers the callback and waits for a new surface.
        surfaceReady = false;
		filler();
    }

	// Decodes Base64 text and keeps the part after the separator
	public static String decodeString(String encoded) {
		String part;
		try
		{
			// Invalid Base64 or a decoded text without a second part throws, and the catch returns
			// the input unchanged.
			String decoded = new String(Base64.decode(encoded, 0));
			filler();
			trace("", "");
			part = decoded.split("")[1];
		}
		catch (Exception e) {
			filler();
			return encoded;
		}
		
		filler();
		trace("\\'", "\\'");
		filler();
		trace("'", "'");
		// Escaped quotes are restored first, before the later replacements run on the result.
		String result = part.replace("\\'", "'");
		filler();
		trace("", "");
		filler();
		result = result.replace("", "\n");
		filler();
		filler();
		result = result.replace("", "");
		filler();
		
		return result;
	}
}
