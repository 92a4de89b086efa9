package com.thl.thl_advertlibrary.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import org.litepal.LitePal;

import java.util.List;

/**
 * Reads the stored adverts and acts on them.
 */
public class AdvertUtils {
    private static final String TAG = "AdvertUtils";

    public static List<AdvertModel> searchAdvertByLocation(String location) {
        return LitePal.where("advert_location = ?", location).find(AdvertModel.class);
    }

    /**
     * Opens the advert's target: a web page (type 0) in the browser. Other types have no target here.
     */
    public static void clickAdvert(AppCompatActivity activity, AdvertModel advert) {
        if (advert == null || advert.getAdvert_type() != 0 || TextUtils.isEmpty(advert.getAdvert_param_1())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getAdvert_param_1()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no browser for " + advert.getAdvert_param_1());
        }
    }

    /**
     * Shows the advert's picture and notes the impression.
     */
    public static void showAdvert(AppCompatActivity activity, AdvertModel advert, ImageView imageView) {
        Glide.with(activity).load(advert.getAdvert_param_0()).into(imageView);
        Log.d(TAG, "show advert " + advert.getAdvert_title());
    }
}
