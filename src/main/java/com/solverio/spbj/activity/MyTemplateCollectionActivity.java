/*
 * Lists the templates collected on this device in a two-column grid; tapping one opens its detail
 * screen. The list is read from the detail screen's store each time the screen resumes, not once
 * in initData. Because of that, a template un-collected in its detail screen drops out of the list
 * as soon as the user comes back here.
 */
package com.solverio.spbj.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.lib.RoundedCornersTransformation;
import com.solverio.spbj.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：本机收藏的模版，点开进入详情。
 */
public class MyTemplateCollectionActivity extends BaseActivity {
    private RecyclerView collectionRecyclerView;
    private TextView stateTextView;
    /**
     * This field is replaced with a new list on every resume; the adapter reads the field on each
     * call, so it always uses the current list.
     */
    private List<VideoModelVo.VideoBean> templateList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_template_collection;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的收藏");
        stateTextView = findViewById(R.id.tv_state);
        collectionRecyclerView = findViewById(R.id.rcv_collection);
        collectionRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        collectionRecyclerView.setAdapter(new CollectionAdapter());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A template uncollected in its detail screen is gone when coming back.
        templateList = TemplateDetailActivity.getCollectedTemplates(this);
        // The empty-state text uses INVISIBLE rather than GONE when hidden, so it keeps its place
        // in the layout.
        stateTextView.setVisibility(templateList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        // A full refresh is used because the whole list may have changed.
        collectionRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
            int margin = Utils.dip2px(parent.getContext(), 5);
            // Two columns fit because each cell takes half the parent width minus its left and
            // right margins.
            int width = parent.getWidth() / 2 - margin * 2;
            // Cells are 125:160 portrait; for example, a width of 500 gives a height of 640.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, width * 160 / 125);
            params.setMargins(margin, margin, margin, margin);
            itemView.setLayoutParams(params);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            VideoModelVo.VideoBean data = templateList.get(position);
            holder.titleTextView.setText(data.getTemplateName());
            Glide.with(holder.itemView).load(data.getTemplatePic()).transform(new RoundedCornersTransformation(5, 0)).into(holder.thumbnailImageView);
            // The VIP mark compares the authority text without regard to case, so both "vip" and
            // "VIP" show it.
            holder.vipFlagView.setVisibility("VIP".equalsIgnoreCase(data.getTemplateAuthority()) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> TemplateDetailActivity.actionStart(MyTemplateCollectionActivity.this, data));
        }

        @Override
        public int getItemCount() {
            return templateList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbnailImageView;
            final TextView titleTextView;
            final View vipFlagView;

            ViewHolder(View itemView) {
                super(itemView);
                thumbnailImageView = itemView.findViewById(R.id.iv_template_thumbnail);
                titleTextView = itemView.findViewById(R.id.tv_template_title);
                vipFlagView = itemView.findViewById(R.id.iv_vip_flag);
            }
        }
    }
}
