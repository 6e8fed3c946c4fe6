/*
 * Runs a landscape camera screen that previews, takes one JPEG, crops it to an on-screen frame,
 * saves it to external storage and uploads it, then returns the server's answer to the caller as
 * the activity result. onCreate wires the views, and a one-shot layout listener sizes the frame in
 * initUI once layout4 has been measured. The surface callbacks open the camera through initCamera
 * and setPreviewDisplay, and release it when the surface goes. The shutter leads to
 * myjpegCallback, which calls getBitmap to crop and save and sets photoPath; MyAsyncTask then
 * reads photoPath to upload. isPreview switches the screen between live preview and captured
 * photo, and isStatus blocks a second upload while one is running.
 */
package com.solsaren.honeycar.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.PictureUtil;
import com.solsaren.honeycar.view.user.guide.AuthenticationInfoFragment;
import com.solsaren.honeycar.widget.ClipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 调用相机来拍摄照片并裁剪
 */
@SuppressWarnings("deprecation")
public class CameraTailorActivity extends Activity {

    Bundle bundle = null;
    /**
     * Holds the activity itself, so anonymous listeners and the inner task can pass a Context
     * without qualifying this.
     */
    private Context mContext = this;
    private LinearLayout layout_remake, layout_uploadphoto; // 重新拍摄和上传照片

    private LinearLayout layout_cancel, layout_guide , layout3;

    private RelativeLayout layout4;
    private SurfaceView surfaceView; // 声明SurfaceView对象
    private SurfaceHolder surfaceHolder; // SurfaceView类的辅助类
    /**
     * Created in initUI, not inflated; getBitmap reads its clip size and margins, so a picture can
     * only be cropped after the first layout pass has run.
     */
    private ClipView clipview;
    /**
     * Set by initCamera and nulled in surfaceDestroyed; every use first checks it for null, since
     * the surface can go away at any time.
     */
    private Camera camera; // 声明相机对象
    private Bitmap mBitmap; // 声明位图对象
    /**
     * 相框布局的宽度
     */
    private int width;
    /**
     * 相框布局的高度
     */
    private int height;
    /**
     * 相框的高度
     */
    private int surfaceView_height;
    /**
     * 相框的宽度
     */
    private int surfaceView_width;
    /**
     * 相机预览的宽度
     */
    private int screenWidth;
    /**
     * 相机预览的高度
     */
    private int screenHeight;
    private ImageView iv_photo;
    private ImageView iv_left_top, iv_left_bottom, iv_right_bottom, iv_right_top;

    /** 照片上传的类型 */
    private String type;

    /** 请求的id，也作为返回的结果码 */
    private int id = 0;
    /** 照片存储本地后的地址 */
    private String photoPath;
    /**
     * True while the live preview is shown and false while the captured photo is shown; it gates
     * the shutter and the bitmap reload in onRestart.
     */
    private boolean isPreview = true;
    /**
     * 防止重复点击上传照片的接口
     */
    private boolean isStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setContentView(R.layout.activity_camera1);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // Defaults to 0 when the caller passes no id; for the generic photo upload this value also
        // becomes the request id and the result code.
        id = intent.getIntExtra("id",0);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout_remake = (LinearLayout) findViewById(R.id.layout_remake);
        layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
        layout_uploadphoto = (LinearLayout) findViewById(R.id.layout_uploadphoto);
        layout_guide = (LinearLayout) findViewById(R.id.layout_guide);
        layout4 = (RelativeLayout) findViewById(R.id.layout4);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_left_top = (ImageView) findViewById(R.id.iv_left_top);
        iv_left_bottom = (ImageView) findViewById(R.id.iv_left_bottom);
        iv_right_bottom = (ImageView) findViewById(R.id.iv_right_bottom);
        iv_right_top = (ImageView) findViewById(R.id.iv_right_top);
        ViewTreeObserver vto2 = layout4.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so initUI adds the ClipView only once even
                // though global layout fires again on later changes.
                layout4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                width = layout4.getWidth();
                height = layout4.getHeight();
                initUI(height, width);
            }
        });
        // 给图片显示框设置触摸事件监听
        // 触摸屏幕时重新设置相机参数
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down resets the JPEG format, auto flash and continuous-picture focus and
                // restarts the preview; other touch actions fall through and are not consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN && camera != null) {
                    System.out.println("可以拍照");
                    Camera.Parameters params = camera.getParameters();
                    params.setPictureFormat(ImageFormat.JPEG);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    params
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(params);
                    camera.startPreview();
                    camera.cancelAutoFocus();
                    return true;
                }
                return false;
            }
        });
        surfaceHolder = surfaceView.getHolder(); // 获得句柄
        surfaceHolder.addCallback(new SurfaceHolder.Callback() { // 添加回调
            public void surfaceCreated(SurfaceHolder surfaceholder) {
                // The camera is opened only once a surface exists, because setPreviewDisplay needs
                // the holder to be ready.
                initCamera(); // 初始化相机
            }

            public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                // 如果camera不为null，释放摄像头
                if (camera != null) {
                    // Releasing here lets other apps use the camera; when the surface comes back,
                    // surfaceCreated opens it again.
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {

            }

        });
        // The push-buffer type is what older Camera API devices need to draw the preview on this
        // surface.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置类型
    }

    /**
     * 设置页面控件的相关参数
     *
     * @param height
     * @param width
     */
    private void initUI(int height, int width) {
        // The frame height leaves 52dp of vertical space, which matches the two 26dp top and
        // bottom margins used below.
        surfaceView_height = height - DensityUtil.dip2px(this, 52);
        // 当前相框的宽度，为相框高度的3/2
        surfaceView_width = (surfaceView_height / 2) * 3;
        // 距离左边的边距
        int about_margin = (width - surfaceView_width) / 2;
        clipview = new ClipView(mContext);
        clipview.setClipWidth(surfaceView_width);
        clipview.setClipHeight(surfaceView_height);
        // 距离左边的边距
        clipview.setClipLeftMargin(about_margin);
        // 距离上边的边距
        clipview.setClipTopMargin(DensityUtil.dip2px(this, 26));
        // The ClipView is added over the preview, and the four corner images are then placed at
        // the same margins so they mark its corners.
        layout4.addView(clipview);
        RelativeLayout.LayoutParams ltParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ltParams.topMargin = DensityUtil.dip2px(this, 26);
        ltParams.leftMargin = about_margin;
        iv_left_top.setLayoutParams(ltParams);
        RelativeLayout.LayoutParams lbParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The -1 passed to addRule is RelativeLayout.TRUE, the value that turns on an alignment
        // rule.
        lbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        lbParams.bottomMargin = DensityUtil.dip2px(this, 26);
        lbParams.leftMargin = about_margin;
        iv_left_bottom.setLayoutParams(lbParams);
        RelativeLayout.LayoutParams rbParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        rbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        rbParams.bottomMargin = DensityUtil.dip2px(this, 26);
        rbParams.rightMargin = about_margin;
        iv_right_bottom.setLayoutParams(rbParams);
        RelativeLayout.LayoutParams rtParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        rtParams.topMargin = DensityUtil.dip2px(this, 26);
        rtParams.rightMargin = about_margin;
        iv_right_top.setLayoutParams(rtParams);
    }

    /**
     * 控件点击监听事件
     * @param v
     */
    public void btnOnclick(View v) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.iv_shoot_btn: // 拍照
                // isPreview is false once a photo has been taken, so further shutter presses do
                // nothing until the user chooses retake.
                if(isPreview && camera != null){
                    camera.takePicture(null, null, myjpegCallback); // 使用相机对象拍照并获取图片
                }
                break;
            case R.id.layout_guide:
                Intent intent = new Intent(mContext, PhotoGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_cancel:
                finish();
                break;
            case R.id.layout_remake://重新拍摄
                layout3.setVisibility(View.GONE);
                layout_remake.setVisibility(View.GONE);
                layout_uploadphoto.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                layout_cancel.setVisibility(View.VISIBLE);
                layout_guide.setVisibility(View.VISIBLE);
                if (camera != null) {
                    // The Camera API stops the preview after takePicture, so it has to be
                    // restarted here to show a live image again.
                    camera.stopPreview();
                    camera.startPreview();
                }
                isPreview = true;
                break;
            case R.id.layout_uploadphoto://上传照片

                // isStatus is set back to true only in onPostExecute, so repeated taps start one
                // upload at a time.
                if (isStatus) {
                    new MyAsyncTask(this,type).execute();
                    isStatus = false;
                }
                break;
        }

    }

    // 初始化相机
    private void initCamera() {
        try {
            // Camera.open() opens the first back-facing camera and can throw when the service is
            // unavailable; that case is handled in the catch block below.
            camera = Camera.open(); // 打开相机
            if (null != camera) {
                setPreviewDisplay(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.toString();
            // The permission message is shown only when the exception text contains this phrase;
            // any other failure is only printed.
            if (error.contains("Fail to connect to camera service")) {
                DialogUtil.showMsg(mContext, "没有相机权限");
            }
        }
    }

    /**
     * 设置相机预览的参数
     *
     * @param isDefault false 取第一个满足条件的分辨率，并同时设置拍照尺寸
     *                  true 取最后一个满足条件的分辨率，不设置拍照尺寸
     */
    private void setPreviewDisplay(boolean isDefault) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes(); // 获取所有支持的分辨率
            float previewRate = DensityUtil.getScreenRate(this); //获取预览的纵横比比值
            // screenWidth and screenHeight start at 0, so on the first open any size with a close
            // aspect ratio passes the size test. They keep their values after the camera is
            // released, so a reopen needs a size at least as large as the previous one.
            if (!isDefault) {
                if (sizeList.size() > 1) {
                    Iterator<Camera.Size> itor = sizeList.iterator();
                    while (itor.hasNext()) {
                        Camera.Size cur = itor.next();
                        // In this branch the loop stops at the first match, so the list order
                        // decides which size is picked; the same size is also used as the picture
                        // size.
                        if (cur.width >= screenWidth && cur.height >= screenHeight
                                && equalRate(cur, previewRate)) {
                            screenWidth = cur.width;
                            screenHeight = cur.height;
                            break;
                        }
                    }
                }
                parameters.setPreviewSize(screenWidth, screenHeight); //设置相机预览尺寸
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPictureSize(screenWidth, screenHeight);
            } else {
                if (sizeList.size() > 1) {
                    Iterator<Camera.Size> itor = sizeList.iterator();
                    while (itor.hasNext()) {
                        Camera.Size cur = itor.next();
                        // Without a break, each later match must be at least as large as the
                        // current choice, so the size keeps growing and the last such match wins.
                        // The picture size is left at the camera's default.
                        if (cur.width >= screenWidth && cur.height >= screenHeight
                                && equalRate(cur, previewRate)) {
                            screenWidth = cur.width;
                            screenHeight = cur.height;
                        }
                    }
                }
                parameters.setPreviewSize(screenWidth, screenHeight); //设置相机预览尺寸
                parameters.setPictureFormat(ImageFormat.JPEG);
            }
            parameters.set("jpeg-quality", 100);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder); //设置展示
            camera.startPreview(); //开始预览
            // The first autofocus result reaches afcb, which switches to continuous focus.
            camera.autoFocus(afcb); //自动对焦
        } catch (Exception e) {
            /**
             * 参数设置出异常时，换一种方式重新设置一次
             */
            if (!isDefault) {
                // The retry passes true, and the true branch never calls itself again, so at most
                // two tries are made.
                setPreviewDisplay(true);
            }
        }
    }

    Camera.AutoFocusCallback afcb = new Camera.AutoFocusCallback() { // 自动对焦回调对象
        // Only a successful focus changes anything: the parameters are set as in the touch handler
        // and the preview is restarted. A failed focus leaves the camera as it is.
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                System.out.println("可以拍照");
                Camera.Parameters params = camera.getParameters();
                params.setPictureFormat(ImageFormat.JPEG);
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
                camera.startPreview();
                camera.cancelAutoFocus();
            }
        }
    };

    Camera.PictureCallback myjpegCallback = new Camera.PictureCallback() { // 图片回调对象
        // This runs after takePicture with the JPEG bytes. getBitmap crops and saves them, and the
        // screen then switches from the preview controls to the retake and upload controls.
        public void onPictureTaken(byte[] data, Camera camera) {
            // 解码生成位图
            mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            mBitmap = getBitmap(mBitmap); // 裁剪图片

            layout_remake.setVisibility(View.VISIBLE);
            layout_uploadphoto.setVisibility(View.VISIBLE);
            layout_cancel.setVisibility(View.GONE);
            layout_guide.setVisibility(View.GONE);
            layout3.setVisibility(View.VISIBLE);
            layout4.setVisibility(View.GONE);

            iv_photo.setImageBitmap(mBitmap);// 将位图设置到图片框
            surfaceView.setVisibility(View.GONE);
            // Clearing isPreview disables the shutter and allows onRestart to reload the saved
            // photo.
            isPreview = false;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the captured bitmap when the activity stops. iv_photo is cleared first, and
        // onRestart reloads the photo from photoPath.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            iv_photo.setImageDrawable(null);
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The photo is reloaded only while the captured photo is on screen, onStop has freed the
        // bitmap, and a file was saved; it is read back from photoPath, which holds the cropped
        // image.
        if (!isPreview && mBitmap == null && photoPath != null) {
            mBitmap = BitmapFactory.decodeFile(photoPath);
            iv_photo.setImageBitmap(mBitmap);
        }
    }

    /**
     * 根据clipview的位置和相框的长宽，裁剪图片
     *
     * @param bitmap 需要裁剪的图片数据
     * @return 需要的正确的图片
     */
    private Bitmap getBitmap(Bitmap bitmap) {
        // count is an extra 42dp added to the ClipView's left margin when working out the crop's
        // left edge, so the crop starts that far to the right of the frame's margin.
        int count = DensityUtil.dip2px(mContext,42);
        System.out.println("原始图片尺寸" + bitmap.getWidth() + ":" + bitmap.getHeight());
        // Converts the frame from view pixels to picture pixels by the width ratio: for example, a
        // 1920px-wide picture on a 960px-wide SurfaceView gives a factor of 2, so a 900px frame
        // becomes an 1800px crop. The same ratio scales the left margin plus count, and the height
        // ratio scales the top margin.
        int width = (int) (((float) bitmap.getWidth() / (float) surfaceView.getWidth()) * clipview.getClipWidth());
        int height = (int) (((float) bitmap.getHeight() / (float) surfaceView.getHeight()) * clipview.getClipHeight());

        /**
         * 根据clipview和surfaceview的位置关系，获取裁剪图片的位置
         * x,y是裁剪图片的左上角顶点位置
         * width,height是裁剪图片的宽和高
         */
        bitmap = Bitmap.createBitmap(bitmap,
                (int) (((float) bitmap.getWidth() / (float) surfaceView.getWidth()) * (clipview.getClipLeftMargin() + count)),
                (int) (((float) bitmap.getHeight() / (float) surfaceView.getHeight())* clipview.getClipTopMargin()),
                width, height);
        // The returned bitmap is the cropped one; the caller replaces mBitmap with it.
        System.out.println("裁剪之后图片尺寸" + bitmap.getWidth() + ":" + bitmap.getHeight());

        File fileFolder;
        // mkdir creates only this last folder level and its result is not checked.
        fileFolder = new File(Environment.getExternalStorageDirectory()+ "/chemi/");
        if(!fileFolder.exists()){
            fileFolder.mkdir();
        }
        // The current time in milliseconds gives each capture its own file name, so a retake
        // writes a new file instead of overwriting the old one.
        String fileName = System.currentTimeMillis()+".jpg";
        // photoPath is assigned before the write below; the upload task and onRestart both read
        // this path.
        photoPath = Environment.getExternalStorageDirectory() + "/chemi/" +fileName;
        File file = new File(fileFolder,fileName);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // The crop is stored as a JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();

        } catch ( IOException e) {
            e.printStackTrace();
        }

        // The stream is closed outside the try, so it is closed even when compress or flush
        // throws.
        if(outStream != null){
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;

    }

    /**
     * 图片上传
     */
    private class MyAsyncTask extends BaseAsyncTask {
        /**
         * This field hides the activity's type; the constructor fills it from the value the
         * activity passes in.
         */
        private String type = "";

        public MyAsyncTask(Activity mContext,String type) {
            super(mContext);
            this.type = type;

        }
        @Override
        protected void onPreExecute() {
            DialogUtil.showLoadingProgressDialog(CameraTailorActivity.this.mContext,false);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            if (params != null) {
                // The saved file at photoPath is encoded to a string by PictureUtil and sent as
                // the content parameter.
                String content = PictureUtil.bitmapToString(photoPath);
                RequestGson requestGson = new RequestGson();
                Map<String, String> map = new HashMap<String, String>();
                map.put("content", content);
                requestGson.setParams(map);
                // The upload type picks the server method; only the generic photo upload adds a
                // type parameter and sets the request id, and that id comes from the intent.
                if(AuthenticationInfoFragment.CAR.equals(type)) {
                    requestGson.setMethod("user.commit_car_license");
                }else if(AuthenticationInfoFragment.DRIVING.equals(type)){
                    requestGson.setMethod("user.commit_driving_license");
                }else{
                    requestGson.setMethod("user.commit_photo");
                    map.put("type","png");
                    requestGson.setId(id);
                }
                try {
                    return HttpConnection.content2Http(requestGson);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            DialogUtil.hideLoadingProgressDialog();
            // isStatus is reset before the result is checked, so the user can press upload again
            // after a failed or rejected upload.
            isStatus = true;
            if(result != null) {
                String resultStr = HttpConnection.isSuccess(CameraTailorActivity.this.mContext, result);
                // When isSuccess returns null or an empty string, the activity stays open with the
                // photo still shown.
                if (resultStr == null || "".equals(resultStr))
                    return;
                Gson gson = new Gson();
                Intent intent = new Intent();
                // Car and driving uploads return result codes 1 and 2 with the parsed license
                // fields and the local photo path. Any other type returns the caller's id as the
                // result code and the raw JSON as value.
                if (TextUtils.equals(type, AuthenticationInfoFragment.CAR)) {
                    User.License license_tmp = gson.fromJson(resultStr, User.License.class);
                    intent.putExtra("image", license_tmp.getImage());
                    intent.putExtra("state", license_tmp.getState());
                    intent.putExtra("message", license_tmp.getMessage());
                    intent.putExtra("data", photoPath);
                    setResult(1, intent);
                } else if (TextUtils.equals(type, AuthenticationInfoFragment.DRIVING)) {
                    User.License license_tmp = gson.fromJson(resultStr, User.License.class);
                    intent.putExtra("image", license_tmp.getImage());
                    intent.putExtra("state", license_tmp.getState());
                    intent.putExtra("message", license_tmp.getMessage());
                    intent.putExtra("data",photoPath);
                    setResult(2, intent);
                }else {
                    intent.putExtra("value",result.toString());
                    setResult(id,intent);
                }
                finish();
            }
        }

    }

    /**
     * Compares height/width with the given rate, allowing a difference of up to 0.1: a 1920x1080
     * size gives 0.5625 and matches any rate from 0.4625 to 0.6625.
     */
    public boolean equalRate(Camera.Size s, float rate) {
        float r = (float) (s.height) / s.width;
        if (Math.abs(r - rate) <= 0.1) {
            return true;
        } else {
            return false;
        }
    }
}
