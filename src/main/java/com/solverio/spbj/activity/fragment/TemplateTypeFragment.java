/*
 * Shows the templates of one type as a two-column grid of thumbnail cards, and a tapped card opens
 * either the template detail or the VIP center. The host calls setTemplate before the fragment
 * loads. initView builds the grid, and initData fetches one page for that type's id and stores it
 * in templateList, which the adapter reads for its count and its bindings. Each card is sized from
 * the grid's current width, and both SpacesItemDecoration and that size formula use KItemSpace, so
 * they must change together.
 */
package com.solverio.spbj.activity.fragment;

import android.graphics.Rect;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.TemplateDetailActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.VideoModelTypeVo;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.lib.RoundedCornersTransformation;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;

import java.util.List;

public class TemplateTypeFragment extends BaseFragment {

    /**
     * Number of grid columns, which is also the divisor in the card width formula.
     */
    public static final int KColumnCount = 2;
    /**
     * Pixels that SpacesItemDecoration adds on every side of each card, so neighbouring cards end
     * up 2 * KItemSpace apart.
     */
    public static final int KItemSpace = 10;
    /**
     * Page size sent with the request in initData.
     */
    private final int KTemplatePageSize = 100;
    private VideoModelTypeVo templateType;
    private RecyclerView templateRecycleView;
    private LinearLayoutManager templateLinearLayoutManager;
    private TemplateAdapter templateAdapter;
    /**
     * Page number sent with the request. Nothing in this class assigns it, so it keeps its default
     * of 0.
     */
    private int templatePageIndex;
    private TextView templateStateTextView;
    /**
     * Replaced as a whole after a successful load. It is null until then, and the adapter reports
     * zero items for null.
     */
    private List<VideoModelVo.VideoBean> templateList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_type_template;
    }

    /**
     * Must be called before initData runs; if no type is set, initData sends no request.
     */
    public void setTemplate(VideoModelTypeVo videoModelTypeVo) {
        this.templateType = videoModelTypeVo;
    }

    @Override
    protected void initView(View view) {
        templateRecycleView = view.findViewById(R.id.rcv_template);
        templateStateTextView = view.findViewById(R.id.tv_state);
        templateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        templateRecycleView.setHasFixedSize(true);
        // 取消overScrollMode避免出现"glow"
        templateRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 启用垂直滚动条
        templateRecycleView.setVerticalScrollBarEnabled(true);
        // The adapter is created once and reused if initView runs again for a new view.
        if (templateAdapter == null) {
            templateAdapter = new TemplateAdapter();
        }
        // A GridLayoutManager held in a LinearLayoutManager field, which works because the grid
        // manager extends the linear one.
        templateLinearLayoutManager = new GridLayoutManager(getContext(), KColumnCount) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Exceptions thrown during layout are caught and printed, so they do not propagate
                // out of the layout pass.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 不保存布局状态
             */
            @Nullable
            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }
        };
        // With prefetch off here and the view cache set to 0 below, cards are only bound when they
        // come on screen, and those leaving it go straight back to the recycled pool.
        templateLinearLayoutManager.setInitialPrefetchItemCount(0);
        templateLinearLayoutManager.setItemPrefetchEnabled(false);
        templateRecycleView.setLayoutManager(templateLinearLayoutManager);
        templateRecycleView.setAdapter(templateAdapter);
        templateRecycleView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {
        if(templateType == null){
            return;
        }
        // Sends templatePageIndex, the page size and this type's id; the observer then sets the
        // state text or the list.
        MethodsRequest.getTemplateList(templatePageIndex, KTemplatePageSize, templateType.getId(), new BaseObserver<BaseEntity<VideoModelVo>>() {
            @Override
            public void onNext(BaseEntity<VideoModelVo> videoModelVoBaseEntity) {
                // On a null entity or payload only the text changes, and any list shown before
                // stays.
                if (videoModelVoBaseEntity == null || videoModelVoBaseEntity.getData() == null) {
                    templateStateTextView.setText("数据加载失败！");
                    return;
                }
                List<VideoModelVo.VideoBean> data = videoModelVoBaseEntity.getData().getData();
                // A null or empty page shows the state text and keeps the previous list.
                if (data == null || data.size() <= 0) {
                    templateStateTextView.setText("暂无数据！");
                    return;
                }
                templateStateTextView.setVisibility(View.INVISIBLE);
                // Keeps the returned list reference rather than a copy; notifyDataSetChanged then
                // rebinds every card.
                templateList = data;
                templateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                templateStateTextView.setText("数据加载失败！");
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class TemplateAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
            return new PreviewThumbItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder previewThumbItemViewHolder = (PreviewThumbItemViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = previewThumbItemViewHolder.itemView.getLayoutParams();
            // Item size in pixels from the current grid width, less the spacing on both sides of
            // each item, split over the columns, at a 125:160 aspect. Example: width 1080 gives
            // (1080 - 40) / 2 = 520 wide and 520 * 160 / 125 = 665 high.
            int itemWidth = (templateRecycleView.getWidth() - KItemSpace * 2 * KColumnCount) / KColumnCount;
            int itemHeight = itemWidth * 160 / 125;
            // A card may have no layout params; then new ones are set, and otherwise the existing
            // ones are changed in place.
            if (layoutParams == null) {
                previewThumbItemViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            // The bounds check leaves a card's old contents if its position falls outside the
            // current list.
            if (templateList != null && position >= 0 && position < templateList.size()) {
                VideoModelVo.VideoBean videoBean = templateList.get(position);
                previewThumbItemViewHolder.data = videoBean;
                previewThumbItemViewHolder.titleTextView.setText(videoBean.getTemplateName());
                // Glide loads the picture into the thumbnail asynchronously, with
                // RoundedCornersTransformation applied.
                Glide.with(getContext())
                        .load(videoBean.getTemplatePic())
                        .transform(new RoundedCornersTransformation(5, 0))
                        .into(previewThumbItemViewHolder.thumbnailImageView);
                // Uses GONE rather than INVISIBLE, so a non-VIP card frees the space the flag
                // takes.
                previewThumbItemViewHolder.vipFlagView.setVisibility(isShowVipFlag(videoBean) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * A template counts as VIP when its authority string equals "VIP", ignoring case.
         */
        private boolean isShowVipFlag(VideoModelVo.VideoBean videoBean) {
            return videoBean.getTemplateAuthority().equalsIgnoreCase("VIP");
        }

        @Override
        public int getItemCount() {
            if (templateList == null) {
                return 0;
            } else {
                return templateList.size();
            }
        }

        /**
         * Holds the card's views and the template from the last in-range bind, which the click
         * listener reads.
         */
        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnailImageView;
            private TextView titleTextView;
            private View vipFlagView;
            private VideoModelVo.VideoBean data;

            public PreviewThumbItemViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnailImageView = itemView.findViewById(R.id.iv_template_thumbnail);
                titleTextView = itemView.findViewById(R.id.tv_template_title);
                vipFlagView = itemView.findViewById(R.id.iv_vip_flag);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A card that has never been bound to a template ignores taps.
                        if (data == null) {
                            return;
                        }
                        // Users who must pay go to the VIP center; everyone else goes to the
                        // detail screen for the bound template.
                        if (isNeedPay(data)) {
                            VIPCenterActivity.actionStart(getActivity(), false);
                        } else {
                            TemplateDetailActivity.actionStart(getActivity(), data);
                        }
                    }
                });
            }

            /**
             * True only for a VIP template when MainApplication.userInfo is null or its getVip()
             * is below 1. Example: a VIP template with getVip() 0 gives true, with 1 gives false,
             * and a non-VIP template always gives false.
             */
            private boolean isNeedPay(VideoModelVo.VideoBean videoBean) {
                boolean isNeedPay = false;
                if (isShowVipFlag(videoBean)) {
                    if (MainApplication.userInfo == null || MainApplication.userInfo.getVip() < 1) {
                        isNeedPay = true;
                    }
                }
                return isNeedPay;
            }
        }
    }

    /**
     * Adds the same pixel gap to all four sides of every item. Example: with 10, two neighbouring
     * cards are 20 apart and each grid edge gets 10, which is the 40 per row that the width
     * formula subtracts for two columns.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

}
