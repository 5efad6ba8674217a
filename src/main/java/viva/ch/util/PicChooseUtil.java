/*
 * Helps an Android screen pick, crop, shrink and upload a picture. The camera and crop intents
 * built here write to one shared temp file in a folder on external storage. The result helpers
 * then turn either that file or a returned content Uri into a Uri or a path. compressPic decodes a
 * sampled bitmap, turns it by its EXIF angle and encodes it on an io thread, then hands the bytes
 * on the main thread to a context that implements onCompressCompletedListener. uploadPic wraps
 * those bytes in a hand-built multipart body and posts it to a URL picked by the upload type.
 * Aspect ratio, target size and picture type sit in static fields, so every caller shares and
 * overwrites the same values.
 */
package viva.ch.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.VivaHttpRequest;
import viva.ch.recordset.activity.CreateArticleActivity;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.widget.ToastUtils;

/**
 * 挑选图片的帮手
 */
public class PicChooseUtil {
    /**
     * 调起系统选择图片的requestCode
     */
    public final static int FILE_CHOOSER_RESULT_CODE = 1001;
    /**
     * Request codes the calling screen can pass to startActivityForResult and match in
     * onActivityResult; cropPic takes its code as a parameter rather than using these directly.
     */
    public final static int GET_PIC_RESULT_CODE = 1002;
    public final static int GET_CROP_RESULT_CODE = 1003;
    /**
     * 上传头像的请求url标记
     */
    public final  static int HEAD_PORTRAIT_UPLOAD_TYPE = 0;
    /**
     * 上传背景的类型标记
     */
    public final static int BACKGROUND_UPLOAD_TYPE = 1;
    /**
     * 上传文章的类型标记
     */
    public final static int ARTICLE_EDIT_UPLOAD_TYPE = 2;


    public static final String ARTICLE_HEAD_PIC = "pageTop";
    public static final String ARTICLE_PASSAGE_PIC = "pageTest";
    public static final String ARTICLE_OTHER_PIC = "pageOther";

    public static final String ARTICLE_COLLECTION_COVER_PIC = "assembleCover";
    public static final String ARTICLE_COLLECTION_BACK_COVER_PIC = "assembleBack";
    public static final String ARTICLE_COLLECTION_DIRECTORY_PIC = "assembleList";

    /**
     * 临时图片文件的名字
     */
    private static final String PIC_TEMP_FILE = "pic_tmp.jpg";

    public static final int REQ_WIDTH_FOR_SAMPLE = 700;


    public static final int REQ_WIDTH_FOR_SMALL_PIC = 200;
    // 图片文件头（前3个字节的十六进制）
    private static final String JPEG_FILE_HEAD = "FFD8FF";
    private static final String PNG_FILE_HEAD = "89504E";
    private static final String GIF_FILE_HEAD = "474946";

    /**
     * Crop ratio defaults to 1:1 and is overwritten by every cropPic call, so the getters report
     * the ratio of the most recent crop, not a per-screen value.
     */
    private static int aspectX = 1;
    private static int aspectY = 1;

    /**
     * 当前上传美图的类型
     */
    private static String picType;

    public static void setAspectX(int aspectX) {
        PicChooseUtil.aspectX = aspectX;
    }

    public static int getAspectX() {
        return aspectX;
    }

    public static void setAspectY(int aspectY) {
        PicChooseUtil.aspectY = aspectY;
    }

    public static int getAspectY() {
        return aspectY;
    }

    public static void setPicType(String type) {
        picType = type;
    }

    /**
     * Shared target size for callers to stash between steps; compressPic and
     * decodeSampledBitmapFromUri read their own parameters, not these fields. Passing the default
     * 0 on to decodeSampledBitmapFromUri makes it return null.
     */
    private static int reqWidth = 0;
    private static int reqHeight = 0;

    public static int getReqWidth() {
        return reqWidth;
    }

    public static void setReqWidth(int reqWidth) {
        PicChooseUtil.reqWidth = reqWidth;
    }

    public static int getReqHeight() {
        return reqHeight;
    }

    public static void setReqHeight(int reqHeight) {
        PicChooseUtil.reqHeight = reqHeight;
    }

    public static String getPicType() {
        return picType;
    }

    /**
     * 返回打开视频选择窗口的Intent
     */
    public static Intent createOpenVideoIntent(String mimeType) {
        // The ACTION_GET_CONTENT intent filtered by mimeType becomes the chooser's main target,
        // and the video-capture intent is offered beside it as an extra entry.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        Intent chooser = createChooserIntent(createCamcorderIntent());
        chooser.putExtra("android.intent.extra.TITLE", "请选择");
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }


    /**
     * 返回选取图片的Intent
     */
    public static Intent createOpenPicIntent(String mimeType, Context context, File file) {
        // The chooser lists the apps that answer GET_CONTENT for mimeType plus the camera intent.
        // The camera writes to the given file, so a result with no data means the picture is in
        // that file.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        Intent chooser = createChooserIntent(createCameraIntent(context, file));
        chooser.putExtra("android.intent.extra.TITLE", "请选择");
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }

    /**
     * 创建一个选择器的Intent
     */
    private static Intent createChooserIntent(Intent... initialIntents) {
        // EXTRA_INITIAL_INTENTS takes an array, so the varargs array is passed as is. Any number
        // of extra entries can be shown ahead of the chooser's main intent.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        return chooser;
    }

    /**
     * 创建一个相机的Intent
     */
    private static Intent createCameraIntent(Context context, File file) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // On newer releases the output goes through a FileProvider content Uri, with read and
        // write grants so the camera app may write it. The authority string must be the one the
        // app's FileProvider is declared with, or getUriForFile throws.
        if (AppUtil.hasMarshmallow()) {
            Uri contentUri = FileProvider.getUriForFile(context
                    , "viva.ch.fileprovider", file);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        return cameraIntent;
    }

    /**
     * 创建一个录制视频的Intent
     */
    private static Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * 调起裁剪界面工具来剪切一张图片
     * @param uri 图片的Uri
     */
    public static void cropPic(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY, int cropRequestCode) {
        // A null source Uri starts nothing and leaves the shared aspect fields unchanged.
        if (uri == null) {
            return;
        }

        // This is an implicit action that only devices with a matching crop app handle. The
        // cropped image is written as JPEG into the shared temp file instead of being returned in
        // the intent, since return-data is false.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // 裁剪结果输出到临时文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPicTempFile()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);

        // outputX and outputY are sent only when both are non-zero; with either one at 0 the crop
        // app picks the output size.
        if (outputX != 0 && outputY != 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("circleCrop", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Stored after the intent is built, so later getAspectX or getAspectY calls reflect this
        // crop.
        PicChooseUtil.aspectX = aspectX;
        PicChooseUtil.aspectY = aspectY;

        // For the two editing activities the crop is started from their fragment, so Android
        // delivers the result to that fragment's onActivityResult instead of the activity's. Any
        // other activity receives the result itself.
        if (activity instanceof CreateArticleActivity) {
            ((CreateArticleActivity) activity).getRecordSetEditTextPaeFragemnt().startActivityForResult(intent, cropRequestCode);
        } else if (activity instanceof RecordSetActivity) {
            ((RecordSetActivity) activity).getRecordSetEditTextPaeFragemnt().startActivityForResult(intent, cropRequestCode);
        } else {
            activity.startActivityForResult(intent, cropRequestCode);
        }
    }

    /**
     * 压缩图片的监听
     */
    public interface onCompressCompletedListener {
        /**
         * 压缩完毕
         * @param data 返回的数据
         * @param uploadType 上传方式
         */
        void onCompressCompleted(byte[] data, int uploadType);
    }

    /**
     * 压缩图片
     */
    public static void compressPic(final Context context, final Uri uri, final String path, final boolean hasMaxSizeLimited
            , final int maxSize, final int uploadType, final int reqWidth, final int reqHeight) {

        // With no Uri nothing is decoded, and only the loading view of an editing activity is
        // hidden.
        if (null == uri) {
            hideLoading(context);
            return;
        }

        // just("") is only a trigger: map runs the decode, rotate and encode work on an io thread,
        // and the result is observed on the main thread.
        Observable.just("").map(new Function<String, byte[]>() {
            @Override
            public byte[] apply(@NonNull String s) throws Exception {
                // Pixels come from the Uri while the EXIF angle comes from the path, so both must
                // name the same picture. A zero target width or height gives a null bitmap here,
                // and rotateBitmapByDegree then throws reading its width, which ends in onError.
                Bitmap bitmap = decodeSampledBitmapFromUri(context, uri, reqWidth, reqHeight);

                //旋转图片
                int bitmapDegree = getBitmapDegree(path);
                Bitmap rotateBitmap = rotateBitmapByDegree(bitmap, bitmapDegree);

                byte[] bitmapArray = null;
                if (rotateBitmap != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The first encoding is PNG, which is lossless and ignores the quality 100.
                    // Without a size limit these PNG bytes are what the listener receives.
                    rotateBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    if (hasMaxSizeLimited ) {
                       int options = 100;
                        // Size is checked in whole megabytes because of integer division: for
                        // example 2.9 MB against a maxSize of 2 gives 2 > 2, false, so the loop
                        // stops. Each pass re-encodes as JPEG, first at quality 100 and then 96,
                        // 92 and so on.
                        while (outputStream.toByteArray().length / 1024 / 1024 > maxSize) {//循环判断压缩后图片是否大于maxSize（MB），大于则继续压缩
                            outputStream.reset();//重置outputStream即清空outputStream
                            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, options, outputStream);//重新压缩
                            options -= 4;//每次降低4的压缩质量
                        }
                    }
                    // RxJava 2 does not accept null from map, so a null array here would go to
                    // onError rather than onNext.
                    bitmapArray = outputStream.toByteArray();
                }
                return bitmapArray;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    // onNext is reached only when map returned bytes.
                    @Override
                    public void onNext(@NonNull byte[] bytes) {
                        // Only a context that implements onCompressCompletedListener receives the
                        // bytes. On error the loading view is hidden instead.
                        if (context instanceof onCompressCompletedListener) {
                            ((onCompressCompletedListener) context).onCompressCompleted(bytes, uploadType);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any failure in the chain, from decoding, rotation or encoding, only logs
                        // and hides the loading view; no listener is told.
                        e.printStackTrace();
                        hideLoading(context);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Handler() binds to the Looper of the thread that first loads this class, so toasts sent
     * through it are shown on that thread whichever thread calls showTipMessage.
     */
    private static Handler tipHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAILED_TOAST_MSG_WHAT:
                    String errorInfo = (String) msg.obj;
                    ToastUtils.instance().showTextToast(errorInfo);
                    break;
                default:
                    break;
            }
        };
    };

    private static final int FAILED_TOAST_MSG_WHAT = 0;

    /**
     * 上传图片到服务器
     */
    public static void uploadPic(Context context, byte[] bitmapArray, final int uploadType, final VivaHttpRequest.OnHttpCallback onHttpCallback) {
        // A type outside 0 to 2 gives a null url here, which is still passed to the request.
        String url = getUploadUrl(context, uploadType);

        final VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
        request.addHeader("ENCTYPE", "multipart/form-data");
        // The boundary must be the same "*****" that getHeadOfBody writes between the parts, or
        // the server cannot split the body.
        String boundary = "*****";
        request.addHeader("Content-Type", "multipart/form-data" + ";" + "boundary=" + boundary);
        byte[] body = getHeadOfBody(context, bitmapArray);

        request.setBody(body);
        request.setOnHttpResponse(onHttpCallback);

        // The request is sent with the application context, not the caller's context, which is
        // used only to build the url and body.
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    /**
     * 根据上传类型返回不同的上传url
     */
    private static String getUploadUrl(Context context, int uploadType) {
        String url = null;
        // The case values 0, 1 and 2 are the HEAD_PORTRAIT_UPLOAD_TYPE, BACKGROUND_UPLOAD_TYPE and
        // ARTICLE_EDIT_UPLOAD_TYPE constants.
        switch (uploadType) {
            case 0:
                url = getHeadPortraitUploadUrl(context);
                break;
            case 1:
                url = getBackgroundUploadUrl(context);
                break;
            case 2:
                url = getPicUploadUrl(context);
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * 创建一个更换头像的url
     */
    private static String getHeadPortraitUploadUrl(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_CHANGE_IMAGE);
        // Portrait uploads use buildUpImamgeParams while the other two types use
        // buildPublicParams; the builder output is appended straight after the base URL.
        builder.append(HttpReq.buildUpImamgeParams(context, null, false));
        String url = builder.toString();
        builder.setLength(0);
        return url;
    }

    /**
     * 创建一个更换背景的url
     */
    private static String getBackgroundUploadUrl(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_CHANGE_BG);
        builder.append(HttpReq.buildPublicParams(context, null, false));
        String url = builder.toString();
        builder.setLength(0);
        return url;
    }

    /**
     * 创建一个上传图片的url
     */
    private static String getPicUploadUrl(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_UPLOAD_PIC);
        builder.append(HttpReq.buildPublicParams(context, null, false));
        // A millisecond timestamp with ".jpg" gives the img1 query value, so each call names the
        // file differently.
        String ext = System.currentTimeMillis() + ".jpg";
        builder.append("&img1=");
        builder.append(ext);
        String url = builder.toString();
        builder.setLength(0);
        return url;
    }



    /**
     * 构造multipart请求体，包含各表单字段和图片数据
     */
    private static byte[] getHeadOfBody(Context context, byte[] data) {
        // The body holds four text parts (platform, channelno, installversion, uid) and then one
        // file part carrying the image bytes. It ends with the boundary followed by two hyphens,
        // which marks the last part.
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        DataOutputStream outputStream = null;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            outputStream = new DataOutputStream(arrayOutputStream);

            // writeBytes keeps only the low byte of each char, so every field value and header
            // written here must be ASCII to arrive unchanged.
            outputStream.writeBytes(twoHyphens + boundary + end);
            outputStream.writeBytes("Content-Disposition: form-data; name=\""
                    + "platform" + "\"" + end);
            outputStream.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + end);
            outputStream.writeBytes(end);
            outputStream.writeBytes("android");
            outputStream.writeBytes(end);

            outputStream.writeBytes(twoHyphens + boundary + end);
            outputStream.writeBytes("Content-Disposition: form-data; name=\""
                    + "channelno" + "\"" + end);
            outputStream.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + end);
            outputStream.writeBytes(end);
            outputStream.writeBytes("12dddd");
            outputStream.writeBytes(end);

            outputStream.writeBytes(twoHyphens + boundary + end);
            outputStream.writeBytes("Content-Disposition: form-data; name=\""
                    + "installversion" + "\"" + end);
            outputStream.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + end);
            outputStream.writeBytes(end);
            outputStream.writeBytes("5.5");
            outputStream.writeBytes(end);


            outputStream.writeBytes(twoHyphens + boundary + end);
            outputStream.writeBytes("Content-Disposition: form-data; name=\""
                    + "uid" + "\"" + end);
            outputStream.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + end);
            outputStream.writeBytes(end);
            // The login id is written as its decimal string form.
            outputStream.writeBytes(Login.getLoginId(context) + "");
            outputStream.writeBytes(end);

            outputStream.writeBytes(twoHyphens + boundary + end);
            // The file part carries no Content-Type header, and its name and filename are written
            // without quotes.
            outputStream.writeBytes("Content-Disposition: form-data; name="
                    + "ok" + ";filename=" + "ok.png" + end);
            outputStream.writeBytes(end);

            // The image bytes go in as given, whatever format compressPic produced, even though
            // the filename says .png.
            outputStream.write(data);
            outputStream.writeBytes(end);


            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
            outputStream.flush();
        } catch (Exception e) {
            // On a failure the method still returns whatever had been written before the
            // exception, so the body may be cut short.
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // Closing the DataOutputStream also closes the byte array stream, but its contents stay
        // readable, so toByteArray still returns the whole body.
        return arrayOutputStream.toByteArray();
    }

    /**
     * 通过提示信息
     */
    public static void showTipMessage(Context context, int resID) {
        // The string is resolved on the caller's thread and then handed to tipHandler, so this may
        // be called from a background thread.
        String tip = context.getResources().getString(resID);
        Message msg = Message.obtain();
        msg.what = FAILED_TOAST_MSG_WHAT;
        msg.obj = tip;
        tipHandler.sendMessage(msg);
    }

    public interface OnReceiveUrlListener {
        void onReceiveUrl(String url);
    }

    public interface OnHideLoadingListener {
        /**
         * hide loading animation.
         */
        void hideLoading();
    }


    /**
     * 获取上传临时文件
     */
    public static File getPicTempFile(){
        // Crop output, camera output and the result helpers all go through this single file, so a
        // new capture overwrites the previous one. The folder is created on demand and the mkdirs
        // result is not checked.
        File sdCardDir = new File(Environment.getExternalStorageDirectory(), "viva5");
        if (!sdCardDir.exists()) {
            sdCardDir.mkdirs();
        }
        return new File(sdCardDir, PIC_TEMP_FILE);
    }

    /**
     * 清除上传的临时文件
     */
    public static void deletePicTempFile() {
        // Builds the same path as getPicTempFile but does not create the folder when it is
        // missing.
        File sdCardDir = new File(Environment.getExternalStorageDirectory(),
                "viva5");
        File tempFile = new File(sdCardDir, PIC_TEMP_FILE);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * 计算图片的降低采样率
     *
     * @param options   参数
     * @param reqWidth  目标的宽度
     * @param reqHeight 目标的高度
     * @return 图片降低的采样率
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        // outWidth and outHeight hold the real size only because the first decode ran with
        // inJustDecodeBounds set.
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Sampling starts only when both sides exceed the target. For example 4000x3000 with a
        // 700x700 target gives halves 2000 and 1500; the rate goes 1, 2, 4 and stops when 2000/4 =
        // 500 < 700. The result is 4, for a 1000x750 decode.
        if (height > reqHeight && width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // 在采样后的半尺寸仍不小于目标宽高时，不断将采样率加倍
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 获取计算采样后的图片
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri,
                                                    int reqWidth, int reqHeight) {
        // A zero target would make every picture count as large enough, so the method refuses it
        // and returns null.
        if (reqWidth == 0 || reqHeight == 0) {
            Log.w("TAG", "大概是忘记设置目标宽高了吧！");
            return null;
        }
        if (uri == null) {
            return null;
        }

        Bitmap src = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//只解析图片的尺寸等属性，不把图片加载到内存中
            // The stream is opened twice because the bounds-only decode consumes it; the second
            // stream feeds the real decode.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeStream(in);
            Log.w("TAG", "width:" + reqWidth);
            Log.w("TAG", "height:" + reqHeight);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            Log.w("TAG", "inSampleSize:" + options.inSampleSize);
            options.inJustDecodeBounds = false;//只有设置为false，才把图片真正加载到内存中
            in = context.getContentResolver().openInputStream(uri);
            src = BitmapFactory.decodeStream(in, null, options);
            closeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return src;
    }

    /**
     * Hides the loading view of the two editing activities; other contexts have none.
     */
    private static void hideLoading(Context context) {
        if (context instanceof CreateArticleActivity) {//隐藏加载页面
            ((CreateArticleActivity) context).getRecordSetEditTextPaeFragemnt().hideLoading();
        } else if (context instanceof RecordSetActivity) {
            ((RecordSetActivity) context).getRecordSetEditTextPaeFragemnt().hideLoading();
        }
    }

    /**
     * Closes quietly, only logging an IOException, so one failed close does not stop a decode.
     */
    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    // 返回选图结果的文件路径，没有返回数据时使用临时文件路径
    public static String getPathFromChoosePicResultIntent(Context context, Intent data) {
       String path;
        // A result with no data means the camera wrote into the temp file, so its fixed path is
        // returned without checking that the file exists.
        if (data == null || data.getData() == null) {
           path = Environment.getExternalStorageDirectory()
                   + File.separator
                   + "viva5"
                   + File.separator
                   + PIC_TEMP_FILE;
        } else {
            if (data != null) {
                path = FileUtil.getPath(context, data.getData());
            } else {
                return null;
            }
        }
        return path;
    }
    public static String getPathFromCameraOrCropResultIntent() {
        // Same location as getPicTempFile, built as a string; the file may not exist yet.
        String path = Environment.getExternalStorageDirectory()
                + File.separator
                + "viva5"
                + File.separator
                + PIC_TEMP_FILE;
        return path;
    }
    /**
     * 获取选图结果的Uri，没有返回数据时使用临时文件
     */
    public static Uri getUriFromChoosePicResultIntent(Context context, Intent data) {
        Uri uri = null;
        if (data == null || data.getData() == null) {
            File file = getPicTempFile();
            if(!file.exists()){
                return null;
            }
            if (AppUtil.hasNougat()) {
                uri = FileProvider.getUriForFile(context, "viva.ch.fileprovider", file);
            }else{
                uri = Uri.fromFile(file);
            }
        } else {
            if (data != null) {
                Uri sourceFileUri = data.getData();
                if (sourceFileUri != null) {
                    // A content Uri that FileUtil cannot resolve to a local path gives null; the
                    // file must also exist.
                    String path = FileUtil.getPath(context, sourceFileUri);
                    if(path == null){
                        return null;
                    }
                    File file = new File(path);
                    if(!file.exists()){
                        return null;
                    }
                    //只支持jpg、png、gif三种格式
                    if(!isFileTypeSuitable(file)){
                        if(context instanceof CreateArticleActivity){
                            ((CreateArticleActivity)context).upLoadOver();
                        }
                        Toast.makeText(context,context.getResources().getString(R.string.just_support_jpg_png_gif),
                                Toast.LENGTH_SHORT).show();
                        return null;
                    }
                    if (AppUtil.hasNougat()) {
                        uri = FileProvider.getUriForFile(context, "viva.ch.fileprovider", file);
                    }else{
                        uri = Uri.fromFile(file);
                    }
                }
            } else {
                return null;
            }
        }
        return uri;
    }

    private static boolean isFileTypeSuitable(File file){
        boolean isSuitable = false;

        // The header string is uppercase hex, so the comparison only works against uppercase
        // constants. A null or empty header matches none of them and is rejected.
        String lowerCaseFileHeader = getFileHeader(file);
        if (JPEG_FILE_HEAD.equals(lowerCaseFileHeader) ||
                PNG_FILE_HEAD.equals(lowerCaseFileHeader) ||
                GIF_FILE_HEAD.equals(lowerCaseFileHeader)) {
            isSuitable = true;
        }

        return isSuitable;
    }
    private static String getFileHeader(File file){
        String lowerCaseFileHeader = "";
        // Files shorter than 4 bytes are not read and get a header that matches no constant. A
        // read error returns null instead.
        if(file.exists() && file.length() >= 4){
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[3];
                inputStream.read(buffer, 0, buffer.length);
                lowerCaseFileHeader = bytesToHexString(buffer);
                return lowerCaseFileHeader;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        return lowerCaseFileHeader;
    }
    private static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 gives "FF". One-digit
            // results are padded, so 0x0A gives "0A" and each byte always gives two characters.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    /**
     * 获取从相机拍照返回的Uri
     */
    public static Uri getUriFromCameraOrCropResultIntent(Context context) {
        // Crop and camera results both land in the temp file, so only its existence is checked;
        // the intent data is not read at all.
        Uri cameraUri = null;
        File file = getPicTempFile();
        if(!file.exists()){
            return null;
        }
        if (AppUtil.hasNougat()) {
            cameraUri = FileProvider.getUriForFile(context, "viva.ch.fileprovider", file);
        }else{
            cameraUri = Uri.fromFile(file);
        }

        return cameraUri;
    }

    /**
     * 获取从相册选取图片返回的Uri
     */
    public static Uri getUriFromAlbumResultIntent(Context context, Intent data) {
        Uri uri = null;

        // A null intent gives a null Uri, as does a Uri with no file path or a path whose file does not exist.
        if (data == null) {
            return uri;
        }

        String path = FileUtil.getPath(context, data.getData());
        if(path == null){
            return null;
        }
        File file = new File(path);
        if(!file.exists()){
            return null;
        }
        // Uri form follows the same Nougat split as the other result helpers, so callers always
        // get a Uri another app can be granted.
        if (AppUtil.hasNougat()) {
            uri = FileProvider.getUriForFile(context, "viva.ch.fileprovider", file);
        }else{
            uri = Uri.fromFile(file);
        }

        return uri;
    }


    /**
     * 获取指定文件图片的旋转角度
     */
    private static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Normal, mirrored and transposed
            // orientations, and a path that cannot be read, all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     * @param bitmap 需要旋转的图片
     * @param degree 旋转的角度
     * @return 旋转后的图片
     */
    private static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // Rotating about the origin is fine because createBitmap places the result from the
        // rotated bounds, so a 90-degree turn of a 400x300 bitmap gives 300x400.
        matrix.postRotate(degree);
        Bitmap returnBm = null;
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // An OutOfMemoryError while building the turned copy leaves returnBm null, so the unturned
        // source is returned instead.
        if (returnBm == null) {
            returnBm = bitmap;
        }
        // The source is recycled only when a new bitmap replaced it; when createBitmap hands back
        // the source itself, as it can for a zero-degree turn, nothing is recycled.
        if (bitmap != null && bitmap != returnBm) {
            bitmap.recycle();
        }
        return returnBm;
    }

}
