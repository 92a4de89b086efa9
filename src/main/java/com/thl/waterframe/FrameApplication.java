/*
 * Application base that, at startup, sets up preferences, app folders, the image picker and
 * analytics, and keeps the logged-in user consistent between memory, the LitePal database and a
 * stored uid preference. isLogin lazily reloads the first stored UserModel and routes through
 * setLoginIn or setLoginOut, which update the isLogin flag, the database row and the preference
 * key together. initWaterData seeds the watermark category and watermark tables from bundled JSON
 * assets on two background threads. The watermark thread then copies each entry's images from
 * assets into the cache folder and records the local paths on each row.
 */
package com.thl.waterframe;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rx.img.RxImagePicker;
import com.thl.framework.base.BaseApplication;
import com.thl.utils.FileUtil;
import com.thl.waterframe.bean.UserModel;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.config.AppFileConfig;
import com.thl.waterframe.config.GlideImageLoader;
import com.thl.waterframe.config.PreferenceConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.litepal.LitePal;

public abstract class FrameApplication extends BaseApplication<UserModel> {
    /**
     * Static handle assigned in onCreate; other classes reach the application through it, so it is
     * null until onCreate has run.
     */
    public static FrameApplication mContext;
    /**
     * Cached current user, letting isLogin answer without a database query while the flag is also
     * set.
     */
    public UserModel mUser;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The preference store must be ready before setLoginIn or setLoginOut write the uid key.
        PreferenceConfig.init(this); //初始化配置文件
        AppFileConfig.init(mContext);//初始化文件夹名称
        RxImagePicker.init(new GlideImageLoader());
        UMConfigure.preInit(getApplicationContext(), null, null);
        //设置session连续时长为40秒
        MobclickAgent.setSessionContinueMillis(40000);
        //设置页面采集模式为自动采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
    @Override
    public boolean isLogin() {
        // Fast path trusts the flag only when a user object is also cached; otherwise the state is
        // rebuilt from the database.
        if (isLogin) {
            if (mUser != null) return true;
        }
        // Example: flag true but mUser null, as after a process restart, loads the first stored
        // UserModel; if one exists setLoginIn re-saves it and sets the flag, if none exists
        // setLoginOut clears everything.
        mUser = LitePal.findFirst(UserModel.class);
        if (mUser == null) {
            setLoginOut();
        } else {
            setLoginIn(mUser);
        }
        return isLogin;
    }
    @Override
    public void setLoginOut() {
        isLogin = false;
        // Deletes the user's database row, so the next isLogin finds nothing and stays logged out.
        if (mUser != null) {
            mUser.delete();
            mUser = null;
        }
        // The uid key is set to an empty string rather than removed.
        PreferenceConfig.setKeyValue("uid_of_login", "");
    }
    @Override
    public void setLoginIn(UserModel user) {
        this.mUser = user;
        // Saving persists a user handed in from outside, making it the row that isLogin can reload
        // later.
        this.mUser.save();
        isLogin = true;
        PreferenceConfig.setKeyValue("uid_of_login", mUser.getF_UserId());
    }
    public void initWaterData(){
        // Seeding runs only when both tables are empty; if either already holds a row, neither
        // asset is loaded.
        final WaterClassfyModel waterClassfyModel = LitePal.findFirst(WaterClassfyModel.class);
        final WaterModel waterModel = LitePal.findFirst(WaterModel.class);
        if (waterClassfyModel == null && waterModel == null){
            //加载水印分类
            Thread categoryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder result = new StringBuilder();
                    AssetManager am = getAssets();
                    InputStreamReader isr = null;
                    try {
                        // The asset is decoded as GBK, so it has to be stored in that encoding;
                        // lines are joined without separators, which leaves JSON structure intact.
                        isr = new InputStreamReader(am.open("CategoryList.json"), "GBK");//防止乱码
                        BufferedReader br = new BufferedReader(isr);
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        //关闭
                        br.close();
                        isr.close();
                        //解析
                        try {
                            Gson gson = new Gson();
                            BaseModel<List<WaterClassfyModel>> categoryResult = gson.fromJson(result.toString(), new TypeToken<BaseModel<List<WaterClassfyModel>>>() {
                            }.getType());
                            LitePal.saveAll(categoryResult.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            categoryThread.start();
            //加载水印
            Thread waterThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder result = new StringBuilder();
                    AssetManager am = getAssets();
                    InputStreamReader isr = null;
                    try {
                        isr = new InputStreamReader(am.open("DetailList.json"), "GBK");//防止乱码
                        BufferedReader br = new BufferedReader(isr);
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        //关闭
                        br.close();
                        isr.close();
                        //解析
                        try {
                            Gson gson = new Gson();
                            BaseModel<List<WaterModel>> waterResult = gson.fromJson(result.toString(), new TypeToken<BaseModel<List<WaterModel>>>() {
                            }.getType());
                            LitePal.saveAll(waterResult.getData());
                            //初始化文件
                            initWaterFile(waterResult.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            waterThread.start();
        }
    }
    /**
     * For each watermark, copies its mark image from assets/water into the cache folder under the
     * file name taken from its URL, gets the demo image path from saveImg, then stores both local
     * paths on the row; a null or empty list does nothing.
     */
    private void initWaterFile(List<WaterModel> list){
        if (list != null && list.size() > 0){
            AssetManager am = getAssets();
            for (WaterModel waterModel : list) {
                //处理大图
                String localUrl = saveImg(waterModel, am);
                //处理水印小图
                String markFileUrl = waterModel.getF_MarkFileUrl();
                String path = FileUtil.getNewFilePath(markFileUrl, AppFileConfig.getCacheFile());
                File imageFile = new File(path);
                // An existing cache file is kept and not re-copied; the path is recorded on the
                // model either way.
                if (!imageFile.exists()) {
                    try (InputStream input = am.open("water/" + FileUtil.getFileNameWithSuffix(markFileUrl));
                         OutputStream out = new FileOutputStream(path)) {
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while((len = input.read(buffer))!= -1){
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                waterModel.setF_MarkFileLocalUrl(path);
                waterModel.setF_DemoFileLocalUrl(localUrl);
                // Writes the two local paths back to the database row with this model's id.
                waterModel.update(waterModel.getId());
            }
        }
    }
    /**
     * Copies the demo image the same way as the mark image and returns the cache path whether the
     * file already existed or was just copied.
     */
    private String saveImg(WaterModel waterModel, AssetManager am){
        String url = waterModel.getF_DemoFileUrl();
        String path = FileUtil.getNewFilePath(url, AppFileConfig.getCacheFile());
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            try (InputStream input = am.open("water/" + FileUtil.getFileNameWithSuffix(url));
                 OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[1024];
                int len = 0;
                while((len = input.read(buffer))!= -1){
                    out.write(buffer, 0, len);
                }
                out.flush();
                return path;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return path;
    }

}
