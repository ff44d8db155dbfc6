/*
 * Downloads one bitmap from a fixed URI off the UI thread and puts it into the ImageView passed to
 * execute. doInBackground keeps that view in gView, and onPostExecute, which runs on the UI
 * thread, sets the bitmap and marks the view's id-keyed tag true.
 */
package cn.com.elrotor.cs.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URL;

public class AsyncImageTask extends AsyncTask<ImageView, Void, Bitmap>{
	
	private Uri mUrl;
	private ImageView gView;
	
	public AsyncImageTask(Uri imageUri){
		
		mUrl = imageUri;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected Bitmap doInBackground(ImageView... imgViews){
		Bitmap bm = null;
	    
		ImageView iv = imgViews[0];
		gView = iv;
	    
		// A null view skips the download, so bm stays null and onPostExecute leaves everything
		// untouched.
		if ( (iv != null) ){
			try {
				URL imageUrl = new URL(mUrl.toString()); 
				bm = ImageUtils.readBitmapFromNetwork(imageUrl);
			} catch (Exception e) {
			}
		}
		
		return bm;
	}
	
	 protected void onPostExecute(Bitmap bm){
	        if (bm != null) {
	        	gView.setImageBitmap(bm);
		 		gView.setTag(gView.getId(), true);
	 	        
		        gView = null;
	        }
	 }
	
	

}
