/*
 * Loads a remote photo into an ImageView, with all the work started by the constructor. It skips a
 * view whose id-keyed tag is already true unless refresh is set. For an empty photo id it returns
 * early, hiding the view only if gone is set. Otherwise it builds the address from size and photo
 * id. When the application's cache flag is on, it reads through the RemoteResourceManager; on an
 * IOException it registers a one-shot observer and requests the resource, and updateImageView then
 * decodes the result on the UI thread. When the flag is off, it hands the view to AsyncImageTask.
 */
package cn.com.elrotor.cs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.elrotor.cs.utils.RemoteResourceManager.ResourceRequestObserver;
import cn.com.elrotor.cs4android.MainApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

public class AsyncUpdateImageView
{
    private final String TAG = "AsyncUpdateImageView";
    private final boolean  DEBUG = Preferences.DEBUG;
    
    private Activity mActivity;
    private RemoteResourceManager rrm;
    
    private ImageView gView;
    private Uri imageUri;
    /**
     * When true, an empty photo id, or a failure in updateImageView, hides the view.
     */
    private boolean mGone = true;
    private boolean mRound = false;
    

    public AsyncUpdateImageView(Activity activity, final ImageView imageView, String size, String photoid)
    {
    	this(activity, imageView, size, photoid, true);
    }
    
    public AsyncUpdateImageView(Activity activity, final ImageView imageView, String size, String photoid, boolean gone)
    {
        // Refresh and round both default to false, so a view already marked loaded is not reloaded
        // and corners stay square.
        this(activity, imageView, size, photoid, gone, false, false);
    }

    public AsyncUpdateImageView(Activity activity, final ImageView imageView, String size, String photoid, boolean gone,boolean refresh,boolean round)
    {
        mActivity = activity;
        gView = imageView;
        rrm = ((MainApplication)activity.getApplication()).getRemoteResourceManager();
        mGone = gone;
        mRound = round;
        
        
        // The fields are set before this check, but a null view ends here and nothing is loaded.
        if (gView == null){
        	return;
        }
     	// The tag keyed by the view's id is set to true only after a bitmap is shown; passing
     	// refresh ignores it and forces a reload.
     	Boolean retrieved = (Boolean)gView.getTag(gView.getId());
 		if ( (retrieved != null) && retrieved && !refresh){
 	        
 	        return;
 		}
 		
        String imageUrl;
        // A null or empty photo id never loads anything; when gone is false the view is left
        // exactly as it was.
        if (TextUtils.isEmpty(photoid)){
        	if(mGone){
        		if (DEBUG) Log.d(TAG, "gone:" + photoid);
        		gView.setVisibility(View.GONE);
        	}
        	
        	return ;
        }
        
        if (DEBUG) Log.d(TAG, "loading image:" + photoid);
        // Example: size "120" and id "a.jpg" give the fixed prefix followed by 120/auto/a.jpg.
        imageUrl = "http://s.image.hnol.net/x/"+size+"/auto/"+photoid;

        boolean cacheStatus = ((MainApplication) activity.getApplication()).isCache();
        imageUri = Uri.parse(imageUrl);
        if ((imageUri != null) && cacheStatus)
        {
	    	if (DEBUG)Log.d(TAG, "cache");
            try {
                // An IOException from this read is taken to mean the image is not stored yet, and
                // control goes to the request branch below.
                InputStream in = rrm.getInputStream(imageUri);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                
                // Rounding uses an 8-pixel corner radius; a null decode skips both rounding and
                // display and leaves the view unmarked, so a later call tries again.
                if (mRound && (bmp != null)){
                	bmp = toRoundCorner(bmp, 8);
                }
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                	imageView.setTag(imageView.getId(), true);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
            catch (IOException e) {
                if (DEBUG) Log.d(TAG, "image not already retrieved, requesting: " + imageUri);                
                // The observer is tied to this URI, removes itself on its first callback so
                // updateImageView runs once, and is added before the request is issued.
                rrm.addObserver(new ResourceRequestObserver(imageUri) {
                    @Override
                    public void requestReceived(Observable observable, Uri uri) {
                        observable.deleteObserver(this);
                        
                        updateImageView();
                    }
                });
                
                rrm.request(imageUri);
            }				
        } else if ((imageUri != null) && !cacheStatus)
        {
        	if (DEBUG)Log.d(TAG, "no cache");
        	// This path rounds no corners and never hides the view on failure, unlike the cached
        	// path.
        	AsyncImageTask task = new AsyncImageTask(imageUri);
			task.execute(gView);
        }
    }

    /**
     * View changes must happen on the UI thread, so the reread and decode are posted with
     * runOnUiThread, which runs the Runnable at once if already on that thread.
     */
    private void updateImageView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	InputStream in = rrm.getInputStream(imageUri);
                	Bitmap bmp = BitmapFactory.decodeStream(in);
                	in.close();
                    
                	if (mRound && (bmp != null)){
                		bmp = toRoundCorner(bmp, 8);
                    }
                	
                    if (bmp != null) {
                        gView.setImageBitmap(bmp);
                    	gView.setTag(gView.getId(), true);
                        gView.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e) {
                    if (DEBUG) Log.d(TAG, "Ummm............", e);
                    if(mGone){
                    	gView.setVisibility(View.GONE);
                    }
                }	
            }	            
        });
    }
    
    /**
     * Returns a new ARGB_8888 bitmap of the same size whose corners, with the given radius, are
     * transparent; a null or zero-sized input returns null.
     */
    private Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        final int color = 0xff424242;
        Bitmap output = null;
        
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0){
	        
        	output = Bitmap.createBitmap(bitmap.getWidth(),
	                bitmap.getHeight(), Config.ARGB_8888);
        	Canvas canvas = new Canvas(output);
	 
	        final Paint paint = new Paint();
	        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
	                bitmap.getHeight());
	        final RectF rectF = new RectF(rect);
	        final float roundPx = pixels;
	 
	        paint.setAntiAlias(true);
	        // Clears the canvas to fully transparent, so everything outside the rounded mask ends
	        // up clear.
	        canvas.drawARGB(0, 0, 0, 0);
	        // The mask colour itself never shows: under SRC_IN only its full alpha matters, and it
	        // decides where the source pixels are kept.
	        paint.setColor(color);
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	                
	        paint.setXfermode(new PorterDuffXfermode(
	                PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, rect, rect, paint);
	 
        }
        
        return output;
    }
}
