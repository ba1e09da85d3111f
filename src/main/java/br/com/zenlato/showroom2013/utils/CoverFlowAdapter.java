package br.com.zenlato.showroom2013.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.zenlato.showroom2013.data.FileType;
import br.com.zenlato.showroom2013.data.SerieList;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Classe que cria o adapter do coverflow
 */
public class CoverFlowAdapter extends BaseAdapter{
	private Activity mActivity;	
	private Integer[] mImageIds;
	private Bitmap[] mImages;
	private ImageView[] mImagesView;
	private static float PERCENTE = 0.65f;
	private SerieList serieList;
	private Gallery.LayoutParams layoutParams;		
	private int hidePosition = GridView.INVALID_POSITION;
	
	public CoverFlowAdapter(Activity activity, SerieList serieList){
		// Construction only happens when Global.adapter is still null; otherwise every array stays
		// null and later calls on this instance fail.
		if(getInstance() == null){
			mActivity = activity;
			this.serieList = serieList;
			int length = this.serieList.size();
			mImageIds = new Integer[length];
			mImages = new Bitmap[length];
			mImagesView = new ImageView[length];
						
			// Both sides are 65% of the display. A 1280x800 screen gives height 520 and width 832.
			int displayHeight = mActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
			int displayWidth = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			int height = Math.round(PERCENTE*displayHeight);
			int width = Math.round(PERCENTE*displayWidth); 
			
			// Gallery.LayoutParams takes width first, so height is passed as the width and width
			// as the height.
			layoutParams = new Gallery.LayoutParams(height, width);
			
			for(int i = 0 ; i < length; i++) {
				String filename = this.serieList.getSeries().get(i).getFilename(FileType.COVERFLOW);
				BufferedInputStream bis = new BufferedInputStream(Global.getStream(filename));
				// The swapped order carries through here, so the sample size is computed against
				// the swapped sides.
				mImages[i] = decodeSampledBitmapFromStream(bis, height, width);			
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mImagesView[i] = new ImageView(activity);
				mImagesView[i].setImageBitmap(mImages[i]);
				mImagesView[i].setLayoutParams(layoutParams);
				mImagesView[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		}
	}
	
	public CoverFlowAdapter getInstance(){
		return Global.adapter;
	}
	
	/**
	 * Esconde o item na posicao POSITION para ser exibicao posteriormente
	 */
	public void hideItem(int position){
		hidePosition = position;
	}
	
	public int getHidePosition(){
		return hidePosition;
	}
	
	/**
	 * Exibe todos os itens na tela
	 */
	public void showAllItems(){
		hidePosition = GridView.INVALID_POSITION;
	}
	
	@Override
	public int getCount() {	
		// While an item is hidden the list is one shorter; the hidden position must lie within the
		// arrays, and with no images a hidden item would give a negative count.
		return (hidePosition != GridView.INVALID_POSITION) ? ( mImageIds.length - 1 ) : mImageIds.length;
	}

	@Override
	public Object getItem(int position) {		
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Maps a visible position to the array index by skipping the hidden slot. With
		// hidePosition 2, positions 0 and 1 map to themselves and position 2 maps to index 3.
		return (hidePosition != GridView.INVALID_POSITION) ? ( (position < hidePosition) ? position : position + 1 ) : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the same mapping as getItemId. convertView is ignored because every item keeps one
		// ImageView built in the constructor.
		return ((hidePosition != GridView.INVALID_POSITION) ? ( (position < hidePosition) ? mImagesView[position] : mImagesView[position + 1] ) : mImagesView[position]);
	}
    
    /**
     * Scale halves for each step away from the centre: offset 0 gives 1.0, offset 1 gives 0.5 and
     * offset 2 gives 0.25. The result is never negative, so max(0, ...) never changes it.
     */
    public float getScale(boolean focused, int offset) {
        /* Formats the getView() item to be a percentage of the default size */
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset))); 
    }
	
	//carregar um bitmap da drawable
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;		
		return BitmapFactory.decodeResource(res, resId, options);
	}	
	
	//carregar um bitmap a partir de uma stream
	public Bitmap decodeSampledBitmapFromStream(BufferedInputStream buf, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds pass reads the head of the stream; reset hands the whole image to the decode.
		buf.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(buf, null, options);
		try {
			buf.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;		
		return BitmapFactory.decodeStream(buf, null, options);
	}
	
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		// The factor comes from the shorter side. A 2000x1000 image asked for 500 on height gives
		// round(1000/500) = 2.
		if (height > reqHeight || width > reqWidth) {
			// reduction factor rounded from the ratio of the smaller side to the requested size
			if(width > height) 
				inSampleSize = Math.round((float) height / (float) reqHeight);
			else 
				inSampleSize = Math.round((float) width / (float) reqWidth);
		}
	
		return inSampleSize;
	}
	
	public void recycleBitmaps(){
		// Detach each bitmap from its view before recycling it, so that no view keeps drawing a
		// recycled bitmap. A failed decode leaves a null entry, with nothing to recycle.
		for(int i = 0; i < mImages.length; i++){
			ImageView img = mImagesView[i];
			img.setImageBitmap(null);
			if (mImages[i] != null)
				mImages[i].recycle();
		}
	}
}
