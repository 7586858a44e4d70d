/*
 * Lets a web page take a photo or pick an image, shrink it, save it as a low-quality JPEG and post
 * it with a system id to a URL, then returns the server's reply to the page's callback. execute
 * checks the arguments and stores them in fields. takePicture opens the camera or a chooser, and
 * onActivityResult routes the result to takePickCallBack. There the image is decoded with
 * subsampling and scaled, then uploadImage writes a temp file and upload posts it. The fields set
 * in execute are read later by these asynchronous callbacks.
 */
package com.valvalio.ec.unitdesk.web.plugins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.net.asyncClient.AsyncHttpResponseHandler;
import com.valvalio.ec.unitdesk.net.asyncClient.RequestParams;
import com.valvalio.ec.unitdesk.net.portal.PortalClient;
import com.valvalio.ec.unitdesk.utils.Log;
import com.valvalio.ec.unitdesk.utils.ResourceUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class UpLoadPicPlugin extends CordovaPlugin implements MediaScannerConnection.MediaScannerConnectionClient{
	private static final String LOG_TAG = "UpLoadPicPlugin";
	   private Uri scanMe;
	   private MediaScannerConnection conn;
	   /**
	    * Source codes passed as args[1]. CAMERA launches image capture; the other two both go
	    * through the same content chooser and differ only in the request code.
	    */
	   public static final int CAMERA = 0; // 从照相机获取
       public static final int PHOTOLIBRARY = 1; // 从相册获取
       public static final int SAVEDPHOTOALBUM = 2; // 从全部中获取
       private static final int PNG = 1;
       private static final int PICTURE = 0;
       /**
        * JPEG quality on the 0–100 scale, used when re-encoding before upload.
        */
       private static final int IMAGE_QUALITY = 25;
       private static final int JPEG = 0;
 	   /**
 	    * Fallback upload target, used when args[2] is null or empty.
 	    */
 	   private final  String defaultUrl=Constants.getInstance().uploadPicUrl;
       private static final int VIDEO = 1;
       private static final int ALLMEDIA = 2;
       private String filePath;
       private String systemId=null;
       private String url=null;
       /**
        * Holds the decoded source image; uploadImage rescales and encodes this bitmap.
        */
       private Bitmap cameraBitmap;
       private Bitmap bitmapCache;
       private int mediaType;
       private int srcType;
       private int targetWidth;
       private int targetHeight;
       private static final String GET_VIDEO = "Get Video";
       private static final String GET_PICTURE = "Get Picture";
       private static final String GET_All = "Get All";
       /**
        * Request code for camera capture. Chooser requests use (srcType + 1) * 16 + 1 instead,
        * which gives 33 for PHOTOLIBRARY and 49 for SAVEDPHOTOALBUM, so the two never collide with
        * 7000.
        */
       private static final int ACTION_CAMERA = 7000;
       public CallbackContext callbackContext;
       
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
		// Kept in a field so the later activity result and HTTP callbacks answer this same
		// JavaScript call.
		this.callbackContext = callbackContext;
		boolean handled= false;
		if (action.equals("Upload")) {				
		    targetWidth=0;
			targetHeight=0;
			mediaType=PICTURE;
				// Argument layout is 0 systemId, 1 source type, 2 URL, 3 width and 4 height.
				// getString and getInt throw JSONException when an index is missing.
				systemId=args.getString(0);
				int srcType=args.getInt(1);
				url=args.isNull(2)||StringUtils.isEmpty(args.getString(2))?defaultUrl:args.getString(2);
				// A width of zero or less falls back to the screen width. Height falls back to the
				// screen height minus the status bar and DP_60.
				targetWidth=args.getInt(3)>0?args.getInt(3):ResourceUtil.SCREEN_WIDTH;
				targetHeight=args.getInt(4)>0?args.getInt(4):ResourceUtil.SCREEN_HEIGHT-ResourceUtil.STATUS_BAR_HEIGHT-ResourceUtil.DP_60;
				// The error is reported only after all five arguments have been parsed, so a short
				// args array fails with JSONException before this check.
				if(StringUtils.isEmpty(systemId)){
					callbackContext.error("systemId不能为空");
					PluginResult r = new PluginResult(PluginResult.Status.ERROR);
					callbackContext.sendPluginResult(r);
					return true;
				}		
			try {
				if(srcType==CAMERA||srcType==PHOTOLIBRARY||srcType==SAVEDPHOTOALBUM){
					takePicture(srcType);
				}else{
					callbackContext.error("动作类型参数错误");
					PluginResult r = new PluginResult(PluginResult.Status.ERROR);
					callbackContext.sendPluginResult(r);
					return true;
				}
			} catch (IllegalArgumentException e) {
				callbackContext.error("Illegal Argument Exception");
				PluginResult r = new PluginResult(PluginResult.Status.ERROR);
				callbackContext.sendPluginResult(r);
				return true;
			}
			// NO_RESULT with keepCallback leaves the JavaScript callback open until failPicture or
			// the upload handler sends the final success or error.
			PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
			r.setKeepCallback(true);
			callbackContext.sendPluginResult(r);
			handled = true;
		}
		// Returning false for any other action lets Cordova report the action as unknown.
		return handled;
	}
	public void takePicture(int srcType) {
		this.srcType = srcType;
		// 照相
	    if(srcType==CAMERA){
	        // Camera output folder on external storage, created on first use.
	        File outDir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(),"/UniDesk/Photo/");
	        if(!outDir.exists()){
	        	outDir.mkdirs();
	        }
	    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	    	Date   curDate   =   new  Date(System.currentTimeMillis());//获取当前时间 
	    	// filePath is stored because takePickCallBack decodes the capture from this path, not
	    	// from the returned intent. It names the same file passed as EXTRA_OUTPUT.
	    	this.filePath  = outDir+"/"+df.format(curDate) + ".jpg";
	        File output = new File(outDir,df.format(curDate) + ".jpg");
	        Uri outputUri = Uri.fromFile(output);
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        intent.putExtra(android.provider.MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
	        // The result comes back through onActivityResult with requestCode ACTION_CAMERA.
	        cordova.startActivityForResult(this, intent, ACTION_CAMERA);
	    }else{
	    	getImage(srcType);
	    }
	}
	public void getImage(int srcType) {
			Intent intent = new Intent();
		String title = GET_PICTURE;
		if (mediaType == PICTURE) {
			intent.setType("image/*");
		} else if (mediaType == VIDEO) {
			intent.setType("video/*");
			title = GET_VIDEO;
		} else if (mediaType == ALLMEDIA) {
			intent.setType("*/*");
			title = GET_All;
		}
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (this.cordova != null) {
			this.cordova.startActivityForResult(this,Intent.createChooser(intent,title),
					(srcType + 1) * 16 + 1);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Matches against the srcType stored by takePicture. A cancel and any other non-OK code
		// both end the call through failPicture.
		if(requestCode==ACTION_CAMERA||requestCode==(srcType + 1) * 16 + 1){
			if (resultCode == Activity.RESULT_OK) {
				takePickCallBack(intent);
			}else if (resultCode == Activity.RESULT_CANCELED) {
				failPicture("Camera cancelled.");
			}else {
				failPicture("Did not complete!");
			}
		}
    }
	/**
	 * For the camera, the bitmap is read from the file given as EXTRA_OUTPUT; for the chooser, it
	 * is read from the intent's content URI. Any decode or scaling exception reports an error and
	 * returns before uploading.
	 */
	private void takePickCallBack(Intent intent){
		if(srcType==CAMERA){
	        try {
				cameraBitmap = safeDecodeStream(filePath,targetWidth,targetHeight);
		    	bitmapCache=compress(cameraBitmap, targetWidth, targetHeight);
			} catch (Exception e) {
				Log.saveErrorLogToServer(e);
				e.printStackTrace();
				failPicture("Unable to read the picture.");
				return;
			}
		}else{
			Uri uri=intent.getData();
			Bitmap cbitmap;
			try {
				cbitmap = safeDecodeStream(uri,targetWidth,targetHeight);
				cameraBitmap = cbitmap;
				bitmapCache=compress(cbitmap, targetWidth, targetHeight);
			} catch (Exception e) {
				Log.saveErrorLogToServer(e);
				failPicture("Unable to read the picture.");
				return;
			}
		}
		
		uploadImage();
	}
	
	/**
	 * Uses two passes. The first reads only the bounds. The loop then halves until either
	 * dimension falls below its positive target. Example: 4000x3000 with a target of 1080x1700
	 * gives 2000x1500 after one halving; 1500 < 1700 stops the loop, so inSampleSize is 2. With
	 * both targets at zero the loop is skipped and scale stays 1.
	 */
	protected Bitmap safeDecodeStream(String filePath,int newWidth, int newHeight) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[16 * 1024];

		int scaleFactor = 1;

		if (newWidth > 0 || newHeight > 0){
			options.inJustDecodeBounds = true;
			BitmapFactoryInstrumentation.decodeFile(filePath, options);

			// Double the sample size until the image is smaller than the requested size
			int widthFactor = options.outWidth;
			int heightFactor = options.outHeight;
			while (true) {
				if (newWidth > 0 && widthFactor < newWidth) {
					break;
				}
				if (newHeight > 0 && heightFactor < newHeight) {
					break;
				}

				widthFactor /= 2;
				heightFactor /= 2;
				scaleFactor *= 2;
			}
		}

		// Decode the image file into a Bitmap sized to fill the view
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleFactor;
		options.inPurgeable = true;
		// RGB_565 uses 2 bytes per pixel and has no alpha, which halves memory compared with
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;

		return BitmapFactoryInstrumentation.decodeFile(filePath, options);
	}
	/**
	 * Width and height are scaled independently, so the aspect ratio is not kept. Example:
	 * 2000x1500 to 1080x1700 gives scale factors of 0.54 and about 1.133, producing 1080x1700. A
	 * null bitmap throws here, and the caller's catch reports the error.
	 */
	protected Bitmap compress(Bitmap orginalImg, int tw,int th) throws Exception {
		int width = orginalImg.getWidth();
		int height = orginalImg.getHeight();
		// 定义预转换成的图片的宽度和高度
		int newWidth = tw;
		int newHeight = th;
		// 计算缩放率，新尺寸除原始尺寸
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		return compress(orginalImg, scaleWidth, scaleHeight);
	}
	/**
	 * The last argument, true, turns on filtering, which smooths the result of the scale.
	 */
	protected Bitmap compress(Bitmap orginalImg, float scaleWidth,float scaleHeight) {
		// 创建操作图片的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// 转换图片
		return Bitmap.createBitmap(orginalImg, 0, 0, orginalImg.getWidth(), orginalImg.getHeight(), matrix,true);
	}
	/**
	 * Ends the pending JavaScript call with an error message.
	 */
	public void failPicture(String err) {
	        callbackContext.error(err);
	    }
	  @Override
	  public void onMediaScannerConnected() {
	        try{
	            this.conn.scanFile(this.scanMe.toString(), "image/*");
	        } catch (java.lang.IllegalStateException e){
	            Log.e(LOG_TAG, "Can't scan file in MediaScanner after taking picture");
	        }
	    }
	  @Override
	  public void onScanCompleted(String path, Uri uri) {
	        this.conn.disconnect();
	    }
	  /**
	   * Same sampling algorithm as the file version. The content stream is opened twice because
	   * the bounds pass consumes the first one; try-with-resources closes each stream.
	   */
	  protected Bitmap safeDecodeStream(Uri uri, int newWidth, int newHeight) throws IOException {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];

			int scaleFactor = 1;

			ContentResolver contentResolver = webView.getContext().getContentResolver();
			if (newWidth > 0 || newHeight > 0) {
						options.inJustDecodeBounds = true;
						try (InputStream in = contentResolver.openInputStream(uri)) {
							BitmapFactoryInstrumentation.decodeStream(in, null, options);
						}
						// Double the sample size until the image is smaller than the requested size
						int widthFactor = options.outWidth;
						int heightFactor = options.outHeight;
						while (true) {
									if (newWidth > 0 && widthFactor < newWidth) {
												break;
									}
									if (newHeight > 0 && heightFactor < newHeight) {
												break;
									}

									widthFactor /= 2;
									heightFactor /= 2;
									scaleFactor *= 2;
						}
			}

			// Decode the image file into a Bitmap sized to fill the view
			options.inJustDecodeBounds = false;
			options.inSampleSize = scaleFactor;
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inInputShareable = true;
			try (InputStream in = contentResolver.openInputStream(uri)) {
				return BitmapFactoryInstrumentation.decodeStream(in, null, options);
			}
	   }
	  /**
	   * Rescales cameraBitmap to the target size and encodes it as JPEG at IMAGE_QUALITY into
	   * memory. It then writes the bytes to a temp file named by the current millisecond and hands
	   * that path to upload. Any exception ends the call with an error.
	   */
	  private void uploadImage() {
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		if(cameraBitmap != null){
			try {
				baos = new ByteArrayOutputStream();
				//得到临时的本地文件
				File tempFile = new File(getTempDirectoryPath(), System.currentTimeMillis()+".jpg");
				String picPath = tempFile.getPath();
				//再缩放一次
				cameraBitmap = compress(cameraBitmap, targetWidth, targetHeight);
				//质量压缩方法
				cameraBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, baos);
				fos = new FileOutputStream(tempFile);
				baos.writeTo(fos);
				baos.flush();
				// upload only queues the request and returns. The bytes are already in the file,
				// because writeTo writes them straight to the unbuffered FileOutputStream.
				upload(picPath);
			} catch (Exception e) {
				Log.e(LOG_TAG, "IO异常", e);
				Log.saveErrorLogToServer(e);
				failPicture("Unable to save the picture.");
			} finally{
				try {
					if(baos != null){
						baos.close();
					}
					if(fos != null){
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 返回临时根目录路径。
	 * @return 路径字符串。
	 */
	protected String getTempDirectoryPath() {
		// Uses the app's cache folder on external storage when it is mounted, otherwise the
		// internal cache directory, and creates it if it is missing.
		File cache = null;
		// SD 卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cache = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/"
					+ webView.getContext().getPackageName() + "/cache/");
		} else {
			// 内存的话直接返回目录
			cache = webView.getContext().getCacheDir();
		}
		// 目录不存在则自动创建目录
		if (!cache.exists())
			cache.mkdirs();
		return cache.getAbsolutePath();
	}
	/**
	 * 上传图片
	 * 
	 * @param tempFilePath
	 *            待上传的本地图片路径，随图片一同上传的参数为系统编号
	 */
	public void upload(String tempFilePath) {
		// Multipart form with the field "SystemId" and the file under "upload".
		RequestParams requestParams = new RequestParams();
		// 封装参数
		requestParams.put("SystemId", systemId);
		File file = new File(tempFilePath);
		try {
			requestParams.put("upload", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace(); 
			Log.saveErrorLogToServer(e);
		}

		// The dialog is indeterminate and can be cancelled; cancelling it cancels every
		// PortalClient request tied to this context.
		final ProgressDialog pdDialog = ProgressDialog.show(
				webView.getContext(), "", "正在上传中，请稍后", true, true);
		// Touches outside the dialog do nothing, while the back key still triggers the cancel
		// listener.
		pdDialog.setCanceledOnTouchOutside(false);
		// 添加监听
		pdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消掉请求
				PortalClient.client.cancelRequests(
						webView.getContext(), true);
			}
		});
		// On success, the response body is decoded with the platform default charset and returned
		// as a string. Any failure returns a fixed error message instead of the server's body.
		PortalClient.post(url, requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 进度条消失
						if (pdDialog != null && pdDialog.isShowing()) {
							pdDialog.dismiss();
						}
						// 上传成功，返回服务器响应
						callbackContext.success(new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 进度条消失
						if (pdDialog != null && pdDialog.isShowing()) {
							pdDialog.dismiss();
						}
						// 上传失败，返回错误
						callbackContext.error("上传失败");
					}
				});

	}
}
