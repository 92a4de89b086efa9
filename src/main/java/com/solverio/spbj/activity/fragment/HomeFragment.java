/*
 * Builds the home screen: a banner that mixes a bundled image with server adverts, a grid of
 * recommended templates, and a set of tool entries that each open VideoChooseActivity with an
 * operation_type extra. The one exception is the link watermark entry, which opens its own
 * activity. initData and initEvent use the views that initView looks up, so initView has to run
 * before them. initData starts two requests: adverts are cached with LitePal and fed to
 * showAdvertModel, and hot templates are stored in recommendTemplateList, which TemplateAdapter
 * reads for its count and bindings. The camera puzzle entry first checks camera and audio
 * permissions and, when any were missing, continues from the permission callback.
 */
package com.solverio.spbj.activity.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseFragment;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.LocalImageInfo;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.TemplateDetailActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoLinkMarkEraseActivity;
import com.solverio.spbj.advert.BannerImageInfo;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.lib.RoundedCornersTransformation;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.thl.thl_advertlibrary.config.AppBuildConfig;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * description：首页 <br>
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both open VideoChooseActivity from initEvent: the audio pick entry with operation_type 1,
     * and the camera puzzle entry with 3 after the permission check.
     */
    private LinearLayout audioPickLinearLayout;
    private LinearLayout cameraPuzzleLinearLayout;

    /**
     * 首页置顶
     */
    private NestedScrollView containerScrollView;

    /**
     * 无缝加速
     */
    private LinearLayout videoSpeedLinearLayout;

    /**
     * 视频拼接
     */
    private LinearLayout videoPuzzleLinearLayout;
    /**
     * 拼接
     */
    private ImageView videoConcatImageView;
    /**
     * 倒放
     */
    private ImageView videoReverseImageView;
    /**
     * 裁剪
     */
    private ImageView videoClipImageView;


    /**
     * Placeholder for the template grid; it is hidden only when a non-empty template list arrives,
     * so it stays visible after an empty response or an error.
     */
    private TextView templateStateTextView;

    private RecyclerView recommendTemplateRecycleView;
    /**
     * Null until the first non-empty template response; the adapter treats null as an empty list,
     * and a later response replaces the reference instead of merging into it.
     */
    private List<VideoModelVo.VideoBean> recommendTemplateList;

    private TemplateAdapter recommendTemplateAdapter;
    private LinearLayoutManager recommendTemplateLinearLayoutManager;
    /**
     * Column count and spacing are used together by the item decoration and by the cell width
     * formula in onBindViewHolder, so changing one without the other makes cells too wide or too
     * narrow. The spacing is in pixels, because item offsets are pixel values.
     */
    public static final int KColumnCount = 2;
    public static final int KItemSpace = 10;
    /**
     * Passed to requestPermissions; requestPermissionResult ignores any result that carries a
     * different code.
     */
    private static final int REQUEST_CODE_PERMISSION = 4900;
    /**
     * 每页获取条数
     */
    private final int KRecommendTemplatePageSize = 100;
    /**
     * Keeps the int default 0, and nothing in this class changes it, so each template request asks
     * for page 0 with up to KRecommendTemplatePageSize items.
     */
    private int recommendTemplatePageIndex;
    private XBanner homeBanner;
    /**
     * Tool entries from the layout; each uses the fragment itself as click listener, and onClick
     * tells them apart by view id.
     */
    private View itemLinkRemoveWatermark;
    private View itemVideoAddWatermark;
    private View itemVideoContact;
    private View itemVideoFilter;
    private View itemVideoMusic;
    private View itemVideoRegionClip;
    private View itemVideoRemoveWatermark;
    private View itemVideoReverse;
    private View itemVideoTimeClip;
    private View itemVideo2Gif;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View rootView) {
        containerScrollView = rootView.findViewById(R.id.sv_container);
        homeBanner = rootView.findViewById(R.id.home_banner);
        audioPickLinearLayout = rootView.findViewById(R.id.ll_audio_pick);

        videoSpeedLinearLayout = rootView.findViewById(R.id.ll_video_speed);

        cameraPuzzleLinearLayout = rootView.findViewById(R.id.ll_camera_puzzle);

        videoPuzzleLinearLayout = rootView.findViewById(R.id.ll_video_puzzle);
        videoConcatImageView = rootView.findViewById(R.id.iv_videp_concat);
        videoReverseImageView = rootView.findViewById(R.id.iv_videp_reverse);
        videoClipImageView = rootView.findViewById(R.id.iv_video_clip);

        recommendTemplateRecycleView = rootView.findViewById(R.id.rcv_template_recommend);
        templateStateTextView = rootView.findViewById(R.id.tv_state);

        // Gives every cell the same margin on all four sides, which the width calculation in
        // onBindViewHolder subtracts again.
        recommendTemplateRecycleView.addItemDecoration(new HomeFragment.SpacesItemDecoration(KItemSpace));
        recommendTemplateRecycleView.setHasFixedSize(true);
        recommendTemplateRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recommendTemplateRecycleView.setVerticalScrollBarEnabled(true);
        // With nested scrolling off, the enclosing scroll view does the scrolling for the grid.
        recommendTemplateRecycleView.setNestedScrollingEnabled(false);

        itemVideoTimeClip = rootView.findViewById(R.id.item_video_time_clip);

        itemVideoRegionClip = rootView.findViewById(R.id.item_video_region_clip);

        itemVideoContact = rootView.findViewById(R.id.item_video_contact);

        itemVideoMusic = rootView.findViewById(R.id.item_video_music);

        itemVideoRemoveWatermark = rootView.findViewById(R.id.item_video_remove_watermark);

        itemVideoAddWatermark = rootView.findViewById(R.id.item_video_add_watermark);

        itemVideo2Gif = rootView.findViewById(R.id.item_video_2_gif);

        itemVideoFilter = rootView.findViewById(R.id.item_video_filter);

        itemVideoReverse = rootView.findViewById(R.id.item_video_reverse);

        itemLinkRemoveWatermark = rootView.findViewById(R.id.item_link_remove_watermark);

        itemVideoTimeClip.setOnClickListener(this);
        itemVideoRegionClip.setOnClickListener(this);
        itemVideoContact.setOnClickListener(this);
        itemVideoMusic.setOnClickListener(this);
        itemVideoRemoveWatermark.setOnClickListener(this);
        itemVideoAddWatermark.setOnClickListener(this);
        itemVideo2Gif.setOnClickListener(this);
        itemVideoFilter.setOnClickListener(this);
        itemVideoReverse.setOnClickListener(this);
        itemLinkRemoveWatermark.setOnClickListener(this);

        // Created only once per fragment instance, so a recreated view reuses the same adapter,
        // which still reads recommendTemplateList.
        if (recommendTemplateAdapter == null)
            recommendTemplateAdapter = new HomeFragment.TemplateAdapter();

        // State saving is disabled and layout errors are swallowed
        recommendTemplateLinearLayoutManager = new GridLayoutManager(getContext(), KColumnCount) {
            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // With prefetch off and a view cache size of 0 further down, rows that leave the screen go
        // straight to the recycled pool and are rebound, with their size recomputed, when they
        // come back.
        recommendTemplateLinearLayoutManager.setInitialPrefetchItemCount(0);
        recommendTemplateLinearLayoutManager.setItemPrefetchEnabled(false);
        recommendTemplateRecycleView.setLayoutManager(recommendTemplateLinearLayoutManager);

        recommendTemplateRecycleView.setAdapter(recommendTemplateAdapter);
        recommendTemplateRecycleView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {

        // Fetches adverts for this package, version code and channel; only a non-empty list
        // replaces the cached adverts and rebuilds the banner, so an empty or missing response
        // keeps the previously cached ones.
        MethodsRequest.updateAdvert(AppBuildConfig.getInstance().getPackageName(),
                AppBuildConfig.getInstance().getVersionCode(),
                AppBuildConfig.getInstance().getChannel(),
                new BaseObserver<BaseEntity<List<AdvertModel>>>() {
                    @Override
                    public void onNext(BaseEntity<List<AdvertModel>> listBaseEntity) {
                        if (listBaseEntity != null && listBaseEntity.getData() != null && listBaseEntity.getData().size() > 0) {
                            // Deleting before saving keeps the table holding exactly the latest
                            // list instead of adding copies on each start.
                            LitePal.deleteAll(AdvertModel.class);
                            LitePal.saveAll(listBaseEntity.getData());
                            showAdvertModel(listBaseEntity.getData());
                        }
                    }
                }
        );

        // Fills the banner with just the bundled image; a successful advert response calls
        // showAdvertModel again with its list, which replaces the banner data.
        showAdvertModel(null);

        // Requests hot templates. On a non-empty list the placeholder is hidden, the list
        // reference is swapped and the whole grid is rebound; an empty list or an error leaves the
        // grid and placeholder as they were.
        MethodsRequest.getHotTemplateList(recommendTemplatePageIndex, KRecommendTemplatePageSize, new BaseObserver<BaseEntity<VideoModelVo>>() {
            @Override
            public void onNext(BaseEntity<VideoModelVo> videoModelVoBaseEntity) {
                if (videoModelVoBaseEntity != null && videoModelVoBaseEntity.getData() != null) {
                    List<VideoModelVo.VideoBean> list = videoModelVoBaseEntity.getData().getData();
                    if (list != null && list.size() > 0) {
                        templateStateTextView.setVisibility(View.INVISIBLE);
                        recommendTemplateList = list;
                        recommendTemplateAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Rebuilds the banner from scratch on every call: both callbacks are set again, and the data
     * is the bundled image at index 0 followed by each advert whose location equals "banner", in
     * list order. Example: three adverts, two of them banner ones, give three pages with the local
     * image first. With null or an empty list only the local page remains.
     */
    private void showAdvertModel(List<AdvertModel> list) {
        homeBanner.setOnItemClickListener((banner, model, view, position) -> {
            if (model instanceof BannerImageInfo) {
                AdvertModel advertModel = ((BannerImageInfo) model).getXBannerUrl();
                // Both advert calls cast mContext to AppCompatActivity, so the host context must
                // be one.
                AdvertUtils.clickAdvert((AppCompatActivity) mContext, advertModel);
            }
            // The bundled image page leads to the VIP center.
            if (model instanceof LocalImageInfo) {
                startActivity(new Intent(getContext(), VIPCenterActivity.class));
            }
        });
        // Local to this call, so each rebuild starts a fresh record; it makes showAdvert run once
        // per advert even though the auto-playing banner loads the same page again on each pass.
        List<AdvertModel> realShowAdvert = new ArrayList<>();
        homeBanner.loadImage((banner, model, view, position) -> {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (model instanceof BannerImageInfo) {
                AdvertModel advert = ((BannerImageInfo) model).getXBannerUrl();
                Glide.with(view.getContext())
                        .load(advert.getAdvert_param_0())
                        .into(imageView);
                if (!realShowAdvert.contains(advert)) {
                    realShowAdvert.add(advert);
                    // Reported right after the first image load of that advert in this rebuild.
                    AdvertUtils.showAdvert((AppCompatActivity) mContext, advert, imageView);
                }
            }
            if (model instanceof LocalImageInfo) {
                int res = ((LocalImageInfo) model).getXBannerUrl();
                Glide.with(view.getContext()).load(res).into(imageView);
            }
        });
        // Untyped because it mixes LocalImageInfo and BannerImageInfo entries, which the two
        // lambdas above tell apart with instanceof.
        List bannerImageInfos = new ArrayList<>();
        bannerImageInfos.add(0, new LocalImageInfo(R.mipmap.clip_img_banner));
        if (list != null && list.size() > 0) {
            for (AdvertModel model : list) {
                // Adverts with a null location or any other location are left out of the banner.
                if (model.getAdvert_location() != null && model.getAdvert_location().equals("banner")) {
                    bannerImageInfos.add(new BannerImageInfo(model));
                }
            }
        }
        homeBanner.setBannerData(bannerImageInfos);
        homeBanner.startAutoPlay();
    }

    @Override
    protected void initEvent() {
        // Every entry below opens VideoChooseActivity with FLAG_ACTIVITY_CLEAR_TOP, which brings
        // back an instance already in the task and closes the activities above it. It also passes
        // a number under operation_type that tells the chooser which tool was picked. The audio
        // pick entry sends 1, while the music tool in onClick sends 9.
        audioPickLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoMusicIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoMusicIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoMusicIntent.putExtra("operation_type", 1);
                startActivity(videoMusicIntent);
            }
        });
        videoSpeedLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoSpeedIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoSpeedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoSpeedIntent.putExtra("operation_type", 2);
                startActivity(videoSpeedIntent);
            }
        });

        // Goes through the permission check instead of starting the chooser directly.
        cameraPuzzleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndJumpToCameraPuzzleActivity();
            }
        });

        videoPuzzleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoPuzzleIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoPuzzleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoPuzzleIntent.putExtra("operation_type", 4);
                startActivity(videoPuzzleIntent);
            }
        });

        // The concat, reverse and clip images send the same operation_type as the matching tools
        // in onClick (5, 6 and 7), but the clip image sends no video_clip_type extra.
        videoConcatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoConcatIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoConcatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoConcatIntent.putExtra("operation_type", 5);
                startActivity(videoConcatIntent);
            }
        });

        videoReverseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoReverseIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoReverseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoReverseIntent.putExtra("operation_type", 6);
                startActivity(videoReverseIntent);
            }
        });

        videoClipImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoClipIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoClipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoClipIntent.putExtra("operation_type", 7);
                startActivity(videoClipIntent);
            }
        });
    }

    /**
     * Each time the page becomes visible it scrolls back to the top; the null check covers calls
     * that come before initView has found the scroll view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && containerScrollView != null) {
            containerScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Collects only the permissions not yet granted and requests just those. Example: with camera
     * already granted, only RECORD_AUDIO is requested. When both are granted the chooser opens at
     * once with operation_type 3; otherwise the flow continues in requestPermissionResult.
     */
    private void checkPermissionAndJumpToCameraPuzzleActivity() {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };

        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }

        if (!requestPermissions.isEmpty()) {
            requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE_PERMISSION);
        } else {
            // jump
            Intent cameraPuzzleIntent = new Intent(getContext(), VideoChooseActivity.class);
            cameraPuzzleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cameraPuzzleIntent.putExtra("operation_type", 3);
            startActivity(cameraPuzzleIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles only REQUEST_CODE_PERMISSION with a non-empty result; an empty result, which Android
     * delivers when the request is interrupted, does nothing. grantResults[i] belongs to
     * permissions[i], so denied names are gathered by index. If none were denied the chooser opens
     * with operation_type 3, as in the direct path. Otherwise a dialog that back and outside
     * touches cannot dismiss offers to open the app's system settings page.
     */
    protected void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            List<String> permissionDenies = new ArrayList<>();
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    permissionDenies.add(permissions[index]);
                }
            }
            if (permissionDenies.isEmpty()) {
                // jump
                Intent cameraPuzzleIntent = new Intent(getContext(), VideoChooseActivity.class);
                cameraPuzzleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cameraPuzzleIntent.putExtra("operation_type", 3);
                startActivity(cameraPuzzleIntent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？");
                // Opens the application details settings for this package in a new task; the no
                // button only closes the dialog and the feature stays closed.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent();
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // On API 9 and later the standard application details action is used with
                        // a package URI built from this app's package name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            mIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            mIntent.setAction(Intent.ACTION_VIEW);
                            mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            mIntent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
                        }
                        getActivity().startActivity(mIntent);
                    }
                });
                builder.setNegativeButton("否", null);
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Adds the same offset to all four sides of each cell, so neighbouring cells sit 2 * space
     * apart and outer cells sit space from the edge; with KItemSpace 10 that is 20 and 10 pixels.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    /**
     * Shared click handler for the tool entries registered in initView, chosen by view id; ids
     * without a case are ignored. Each case except the link one opens VideoChooseActivity with its
     * own operation_type. The two clip cases both send 7 and differ only in video_clip_type, 1 or
     * 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_video_time_clip://裁剪 根据时间裁剪
                Intent videoTimeClipIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoTimeClipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoTimeClipIntent.putExtra("video_clip_type", 1);
                videoTimeClipIntent.putExtra("operation_type", 7);
                startActivity(videoTimeClipIntent);
                break;
            case R.id.item_video_region_clip://裁剪 根据画面
                Intent videoClipIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoClipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoClipIntent.putExtra("video_clip_type", 2);
                videoClipIntent.putExtra("operation_type", 7);
                startActivity(videoClipIntent);
                break;
            case R.id.item_video_contact://拼接
                Intent videoConcatIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoConcatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoConcatIntent.putExtra("operation_type", 5);
                startActivity(videoConcatIntent);
                break;
            case R.id.item_video_music:
                Intent videoMusicIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoMusicIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoMusicIntent.putExtra("operation_type", 9);
                startActivity(videoMusicIntent);
                break;
            case R.id.item_video_2_gif:
                Intent video2GIFIntent = new Intent(getContext(), VideoChooseActivity.class);
                video2GIFIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                video2GIFIntent.putExtra("operation_type", 12);
                startActivity(video2GIFIntent);
                break;
            case R.id.item_video_add_watermark:
                Intent videoWatermarkIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoWatermarkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoWatermarkIntent.putExtra("operation_type", 11);
                startActivity(videoWatermarkIntent);
                break;
            case R.id.item_video_remove_watermark:
                Intent videoRemoveIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoRemoveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoRemoveIntent.putExtra("operation_type", 10);
                startActivity(videoRemoveIntent);
                break;
            case R.id.item_video_filter:
                Intent videoFilterIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoFilterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoFilterIntent.putExtra("operation_type", 8);
                startActivity(videoFilterIntent);
                break;
            case R.id.item_video_reverse:
                Intent videoReverseIntent = new Intent(getContext(), VideoChooseActivity.class);
                videoReverseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoReverseIntent.putExtra("operation_type", 6);
                startActivity(videoReverseIntent);
                break;
            case R.id.item_link_remove_watermark:
                // The link watermark tool is the only entry that skips the video chooser.
                VideoLinkMarkEraseActivity.actionStart(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Binds recommendTemplateList into fixed-ratio cells. Each holder keeps its bound item, so its
     * click listener, created once per holder, always acts on the item currently shown.
     */
    private class TemplateAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
            return new PreviewThumbItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only this holder type.
            PreviewThumbItemViewHolder itemViewHolder = (PreviewThumbItemViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = itemViewHolder.itemView.getLayoutParams();

            // Sizes each cell from the RecyclerView's current width, less the spacing on both
            // sides of each cell, so the list must already be laid out when binding. Example:
            // width 1080 gives (1080 - 10 * 2 * 2) / 2 = 520 wide and 520 * 160 / 125 = 665 high,
            // using integer division.
            int width = (recommendTemplateRecycleView.getWidth() - KItemSpace * 2 * KColumnCount) / KColumnCount;
            int height = width * 160 / 125;
            // A new holder may have no layout params yet; otherwise the existing params are
            // changed in place.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(width, height);
                itemViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }

            // Sizing happens before this check, so even a position outside the list gets a
            // correctly sized, empty cell.
            if (recommendTemplateList == null || position < 0 || position >= recommendTemplateList.size()) {
                return;
            }

            VideoModelVo.VideoBean data = recommendTemplateList.get(position);
            itemViewHolder.data = data;
            itemViewHolder.titleTextView.setText(data.getTemplateName());
            Glide.with(getContext()).load(data.getTemplatePic()).transform(new RoundedCornersTransformation(5, 0)).into(itemViewHolder.thumbnailImageView);
            // Visibility is set in both directions because holders are reused for other templates.
            itemViewHolder.vipFlagView.setVisibility(isShowVipFlag(data) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return recommendTemplateList == null ? 0 : recommendTemplateList.size();
        }

        /**
         * Compares the template's authority with "VIP" ignoring case, so "vip" or "Vip" also
         * count.
         */
        private boolean isShowVipFlag(VideoModelVo.VideoBean videoBean) {
            return videoBean.getTemplateAuthority().equalsIgnoreCase("VIP");
        }

        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnailImageView;
            private TextView titleTextView;
            private final View vipFlagView;

            private VideoModelVo.VideoBean data;

            public PreviewThumbItemViewHolder(View itemView) {
                super(itemView);

                thumbnailImageView = itemView.findViewById(R.id.iv_template_thumbnail);
                titleTextView = itemView.findViewById(R.id.tv_template_title);
                vipFlagView = itemView.findViewById(R.id.iv_vip_flag);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing has been bound to this holder yet, so the click is ignored.
                        if (data == null) {
                            return;
                        }
                        if (isNeedPay(data)) {
                            VIPCenterActivity.actionStart(HomeFragment.this.getActivity(), false);
                        } else {
                            TemplateDetailActivity.actionStart(HomeFragment.this.getActivity(), data);
                        }
                    }
                });
            }

            /**
             * A template needs payment only if it is marked VIP and the user is either not logged
             * in or has a vip level below 1. Example: a VIP template opens the VIP center at level
             * 0 and the template detail at level 1. A non-VIP template always opens the detail.
             */
            private boolean isNeedPay(VideoModelVo.VideoBean dataBean) {
                return isShowVipFlag(dataBean) &&
                        (MainApplication.userInfo == null || MainApplication.userInfo.getVip() < 1);
            }
        }
    }
}
