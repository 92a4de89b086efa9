/*
 * Gathers app-wide helpers around the shared MainApplication state. Login checks combine
 * MainApplication.userInfo with an is_login flag in SPUtils, and the user record is saved
 * AES-encrypted under login_info. Other helpers cover display-name masking, response status
 * checks, version and device details for request beans, reflective field copying, and a toast that
 * can be shown from any thread. encryptString and decryptString share the fixed key from
 * getPasswordOfAES, so text stored by saveUserToLocal can be read back with decryptString.
 */
package com.solverio.spbj.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import apache.rio.kluas_base.utils.SPUtils;

import com.green.mainlibrary.info.AESEncrypUtil;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.BaseRequestBean;

import java.lang.reflect.Field;

public class MyUtils {

    /**
     * Copies each field declared directly on newObj's class into the same-named field declared on
     * oldObj's class, writing into oldObj itself and returning it. Inherited fields are not
     * visited. A name that oldObj lacks is printed and skipped, and copying carries on with the
     * next field.
     */
    public static Object objectClone(Object oldObj,Object newObj){

        Field[] fields = newObj.getClass().getDeclaredFields();

        for(Field field: fields){
            field.setAccessible(true);
            try {
                Field oldField =oldObj.getClass().getDeclaredField(field.getName());
                oldField.setAccessible(true);
                oldField.set(oldObj,field.get(newObj));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return oldObj;
    }


    public static boolean isMyDebug(){
        return false;
    }


    /**
     * Replaces the quoted string value of the first "data": key with repStr, quotes included. For
     * {"code":1,"data":"abc","x":2} and repStr {"k":1}, head is {"code":1,"data":, oldValue is
     * abc, and the result is {"code":1,"data":{"k":1},"x":2}. The old value must be a quoted
     * string without escaped quotes, since its end is taken as the next quote character.
     */
    public static String getAssembleResult(String result,String repStr){
        //只执行一次
        int dataKeyIdx = result.indexOf("data\":");
        int colonIdx = result.indexOf(":",dataKeyIdx+1);
        int openQuoteIdx = result.indexOf("\"",colonIdx);
        String head = result.substring(0,openQuoteIdx);
        String oldValue = result.substring(openQuoteIdx+1,result.indexOf("\"",openQuoteIdx+1));
        return head + repStr + result.substring(openQuoteIdx+1+oldValue.length()+1);
    }


    public static String getPasswordOfAES(){
        return "AES_KEY_16_BYTES";
    }

    /**
     * Prefers the nickname. Otherwise it masks the middle four of eleven digits in the mobile
     * number, so 13812345678 becomes 138****5678. Returns empty when there is no user or neither
     * field is set.
     */
    public static String getUserName(){
        if(MainApplication.userInfo==null)
            return "";
        String userNickname = MainApplication.userInfo.getNickname();
        if(!TextUtils.isEmpty(userNickname))
            return userNickname;
        String tel = MainApplication.userInfo.getMobile();
        if(!TextUtils.isEmpty(tel)){
            tel = tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            return tel;
        }
        return "";
    }

    public static void saveUserToLocal(){
        // Stores userInfo.toString() encrypted with encryptString, so userInfo must be set before
        // this is called.
        SPUtils.put(MainApplication.getInstance(),"login_info",encryptString(MainApplication.userInfo.toString()));
    }

    public static boolean isLogin(){
        if(MainApplication.userInfo==null)
            return false;

        // Both a positive user type and the stored is_login flag are needed; either alone counts
        // as logged out.
        if(MainApplication.userInfo.getUserType()>0&&hasLoginFlag())
            return true;
        return false;
    }

    public static void setLoginFlag(boolean loggedIn){
        SPUtils.put(MainApplication.getInstance(),"is_login",loggedIn);
    }

    public static boolean hasLoginFlag(){
        // The flag defaults to false when it was never written.
        return (boolean) SPUtils.get(MainApplication.getInstance(),"is_login",false);
    }

    /**
     * 请求数据相应之后处理
     * @param entity
     * @return
     */
    public static boolean isResponseSuccess(BaseEntity entity){
        if(entity!=null&&entity.getStatus()==BaseEntity.SUCCESS_CODE){
            return true;
        }
        return false;
    }

    public static boolean isResponseInvalid(BaseEntity entity){
        if(entity.getStatus()==BaseEntity.ERROR_CODE){
            return true;
        }
        return false;
    }

    /**
     * AES加密
     * @param str
     * @return
     */
    public static String encryptString(String str){
        return AESEncrypUtil.Encrypt(str,getPasswordOfAES());
    }

    /**
     * AES解密
     * @param str
     * @return
     */
    public static String decryptString(String str){
        return AESEncrypUtil.Decrypt(str,getPasswordOfAES());
    }


    /**
     * 获取DeviceId
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        //ANDROID_ID是设备第一次启动时产生和存储的64bit的一个数, 当设备被wipe后该数重置
        return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }


    //获取程序的版本名
    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed package lookup yields this fixed fallback name instead of null.
            versionName = "V3.1.1";
        }
        return versionName;
    }

    public static int getVersionCode() {
        int versionCode;
        Context context = MainApplication.getInstance();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed package lookup yields -1.
            versionCode = -1;
        }
        return versionCode;
    }

    public static void setDeviceInfoToBaseRequestBean(BaseRequestBean requestBean) {
        requestBean.setChannel("huawei");
        requestBean.setDeviceId(getDeviceId(MainApplication.getInstance()));
        requestBean.setDeviceType(2);
        requestBean.setPackageName(MainApplication.getInstance().getPackageName());
        // The version is the version name prefixed with V, so 3.2.0 becomes V3.2.0.
        requestBean.setVersion("V" + getVersionName(MainApplication.getInstance()));
        requestBean.setWithoutToken(1);
        // Without a current user, the bean's token is left as it was.
        if (MainApplication.userInfo != null) {
            requestBean.setToken(MainApplication.userInfo.getToken());
        }
    }

    /**
     * 显示Toast
     * @param context
     * @param toast
     * @param time
     */
    public static void showToast(final Context context, final String toast, final int time){
        // Toast needs a Looper on the thread that shows it. The new thread prepares one and then
        // stays in loop() to deliver the toast's messages until the long toast time has passed,
        // so callers can use this from any thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context,toast,time).show();
                new Handler().postDelayed(() -> Looper.myLooper().quitSafely(), 3500);
                Looper.loop();
            }
        }).start();
    }

}
