/*
 * Bitmap helpers. zoomImage rescales a bitmap with a Matrix, and createCircleImage uses it before
 * cropping the result to a circle. The loadImage methods ask AsyncBitmapLoader for a bitmap. They
 * show it at once if one is returned, otherwise they show a placeholder and let the callback set
 * the image later. The loadpic methods walk a list of maps and feed each "imgview"/"picurl" pair
 * to the matching loadImageHttpUrl overload. Every loader swallows exceptions silently.
 */
package com.galmedex.child.childvoice.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.widget.ImageView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;

import java.util.HashMap;
import java.util.List;

public class BitmapUtils {

    /**
     * Width and height are scaled independently, so the aspect ratio is not kept. For example,
     * 200x100 resized to 50x50 scales by 0.25 and 0.5. The matrix is applied to the whole source
     * with filtering on.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();

        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();

        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap bitmap = Bitmap
                .createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);

        return bitmap;
    }
    /**
     * 根据url加载网络图片
     * @param view
     * @param imageUrl 网络资源定位
     */
    public static void loadImage(ImageView view, String imageUrl) {
        try {
            Log.i(MyApplication.TAG, ">>>>>>>>>>>>loadImage>>>>>>>>>>>>");
            //开启一个带有内存缓存的异步加载类
            AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
            // The relative imageUrl is appended to a fixed host prefix; the other loaders expect a
            // full URL.
            Bitmap bitmap = asyncLoader.loadBitmap(view, "http://media-host.example" + imageUrl, new AsyncBitmapLoader.ImageCallBack() {

                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            });


            // A null return shows the placeholder drawable. The callback sets the real bitmap if
            // the loader delivers one later.
            if (bitmap == null) {
                view.setImageResource(R.drawable.friends_sends_pictures_no);
            } else {
                view.setImageBitmap(bitmap);
            }

        } catch (Exception e) {
        }
    }
    /**
     * 根据url加载网络图片
     * @param view
     * @param imageUrl 网络资源定位
     */
    public static void loadImageHttpUrl(ImageView view, String imageUrl) {
        try {
            //开启一个带有内存缓存的异步加载类
            AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
            Bitmap bitmap = asyncLoader.loadBitmap(view, imageUrl, new AsyncBitmapLoader.ImageCallBack() {

                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            });

            if (bitmap == null) {
                view.setImageResource(R.drawable.friends_sends_pictures_no);
            } else {
                view.setImageBitmap(bitmap);
            }

        } catch (Exception e) { }
    }
    /**
     * 根据url加载网络图片
     * @param view
     * @param imageUrl 网络资源定位
     */
    public static void loadImageHttpUrl(ImageView view, String imageUrl,int size) {
        try {
            //开启一个带有内存缓存的异步加载类
            AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
            // Same as the two-argument loader, but the size is passed on to AsyncBitmapLoader.
            Bitmap bitmap = asyncLoader.loadBitmap(view, imageUrl, new AsyncBitmapLoader.ImageCallBack() {

                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            },size);

            if (bitmap == null) {
                view.setImageResource(R.drawable.friends_sends_pictures_no);
            } else {
                view.setImageBitmap(bitmap);
            }

        } catch (Exception e) { }
    }
    /**
     * 根据url加载网络图片
     * @param view
     * @param imageUrl 网络资源定位
     */
    public static void loadImageHttpUrl(ImageView view, String imageUrl,int size,int defaultpic) {
        try {
            //开启一个带有内存缓存的异步加载类
            AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
            Bitmap bitmap = asyncLoader.loadBitmap(view, imageUrl, new AsyncBitmapLoader.ImageCallBack() {

                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            },size);

            if (bitmap == null) {
                // Caller-chosen drawable resource is the placeholder instead of the fixed one.
                view.setImageResource(defaultpic);
            } else {
                view.setImageBitmap(bitmap);
            }

        } catch (Exception e) { }
    }
    /**
     * 加载图片集合
     * @param allpiclist
     * 
     */
    public static void loadpic(List<HashMap> allpiclist){
		try {
			// Each map must hold an ImageView under "imgview" and the address under "picurl",
			// which goes through WebTools.show first. The try wraps the whole loop, so a bad
			// entry, such as a non-ImageView, stops all entries after it.
			for(int i=0;i<allpiclist.size();i++){
				HashMap pichash = allpiclist.get(i);
				ImageView imageview = (ImageView)pichash.get("imgview");
				String imageUrl = WebTools.show(pichash.get("picurl"));
				loadImageHttpUrl(imageview, imageUrl);
			}
		} catch (Exception e) { }
	}
    /**
     * 加载图片集合
     * @param allpiclist
     * 
     */
    public static void loadpic(List<HashMap> allpiclist,int size){
		try {
			// Same loop as above, passing size to each load.
			for(int i=0;i<allpiclist.size();i++){
				HashMap pichash = allpiclist.get(i);
				ImageView imageview = (ImageView)pichash.get("imgview");
				String imageUrl = WebTools.show(pichash.get("picurl"));
				loadImageHttpUrl(imageview, imageUrl,size);
			}
		} catch (Exception e) { }
	}
    /**
     * 加载图片集合
     * @param allpiclist
     * 
     */
    public static void loadpic(List<HashMap> allpiclist,int size,int defaultpic){
		try {
			// Same loop, passing both size and the placeholder resource to each load.
			for(int i=0;i<allpiclist.size();i++){
				HashMap pichash = allpiclist.get(i);
				ImageView imageview = (ImageView)pichash.get("imgview");
				String imageUrl = WebTools.show(pichash.get("picurl"));
				loadImageHttpUrl(imageview, imageUrl,size,defaultpic);
			}
		} catch (Exception e) { }
	}
    /**
     * 制作圆形图片的方法
     * @param bitmap 原始的图片
     * @return 处理好的图片
     */
    public static Bitmap createCircleImage(Bitmap bitmap,int min) {
    	// The source is first stretched to a min x min square, so non-square images are distorted,
    	// not cropped.
    	bitmap = zoomImage(bitmap, min, min);
    	//在创建bitmap之前需要一个画笔
		final Paint paint = new Paint();
		//设置是否抗锯齿,抗锯齿得设置
		paint.setAntiAlias(true);
		//创建目标bitmap
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		//创建canvas对象
		Canvas canvas = new Canvas(target);
		//画一个圆
		canvas.drawCircle(min/2, min/2, min/2, paint);
		//设置画笔的模式
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//把原始bitmap画到画布上
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return target;
	}
}
