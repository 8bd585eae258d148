/*
 * Binds a stitched-image set to a RecyclerView, one item per entry in the bean's image list.
 * Entries whose image value is one of three stitch_camera placeholder names show an append-camera
 * icon. Real images are loaded by URL, and the entry that matches the selected row and column also
 * shows a delete button. setData swaps the bean and recomputes the selection before refreshing.
 * Clicks on the image or the delete button go to the registered listener.
 */
package com.lansatec.lenzenginelibrary.activity.stitch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.util.DensityUtils;
import com.lansatec.lenzenginelibrary.util.ImageLoader;
import com.lansatec.lenzenginelibrary.bean.StitchImgBean;
import com.lansatec.lenzenginelibrary.listener.StitchItemClickListener;

import java.util.List;

public class StitchItemAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final Context context;
    private StitchImgBean stitchBean;
    /**
     * When true, bindItemHolder shrinks real-image items to 40dp squares with 3dp margins on every
     * side.
     */
    private boolean compact;

    /**
     * Row and column of the entry that shows the delete button; -1 for both means nothing is
     * selected.
     */
    private int selectedColumn = -1;
    private int selectedRow = -1;

    private StitchItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public StitchItemAdapter(Context context, StitchImgBean stitchBean) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.stitchBean = stitchBean;
        updateSelection(stitchBean, false);
    }

    /**
     * Selects the last non-placeholder entry in list order, because the loop keeps overwriting.
     * For entries A at row 0 column 0, B at row 0 column 1 and a stitch_camera_right placeholder,
     * the selection ends at row 0, column 1. With ignoreSelected the selection is cleared instead.
     * A null bean leaves it unchanged.
     */
    private void updateSelection(StitchImgBean stitchBean, boolean ignoreSelected) {
        if (stitchBean != null) {
            if (!ignoreSelected) {
                List<StitchImgBean.ImagesBean> images = stitchBean.getImages();
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        StitchImgBean.ImagesBean image = images.get(i);
                        if (image != null) {
                            String url = image.getImage();
                            // Null entries and empty image values are skipped and never become
                            // selected.
                            if (!TextUtils.isEmpty(url)) {
                                if (!TextUtils.equals(url, "stitch_camera_down") &&
                                        !TextUtils.equals(url, "stitch_camera_right") &&
                                        !TextUtils.equals(url, "stitch_camera_left")) {
                                    selectedRow = image.getRow();
                                    selectedColumn = image.getColumn();
                                }
                            }
                        }
                    }
                }
            } else {
                selectedRow = -1;
                selectedColumn = -1;
            }
        }
    }

    /**
     * Only changes fields; nothing notifies the RecyclerView, so visible items keep their old look
     * until the next setData or rebind.
     */
    public void reset() {
        selectedRow = -1;
        selectedColumn = -1;
        compact = true;
    }

    /**
     * A null bean is ignored entirely, which keeps the previous data, compact flag and selection.
     */
    public void setData(StitchImgBean stitchBean, boolean ignoreSelected, boolean compact) {
        if (stitchBean != null) {
            this.stitchBean = stitchBean;
            this.compact = compact;
            updateSelection(stitchBean, ignoreSelected);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(StitchItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private ImageView deleteView;
        /**
         * Holds the whole stitched-image set, not a single entry; bindItemHolder assigns it and
         * both click callbacks receive it.
         */
        private StitchImgBean bean;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_rl_iv);
            deleteView = (ImageView) itemView.findViewById(R.id.del_splicing);

            imageView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && v != null) {
                int id = v.getId();
                if (id == R.id.item_rl_iv) {
                    // Passes the current adapter position and the RecyclerView given to
                    // setRecyclerView, which is null if that setter was never called.
                    clickListener.onItemClick(getAdapterPosition(), bean, recyclerView);
                } else if (id == R.id.del_splicing) {
                    // The delete callback receives this adapter rather than the RecyclerView.
                    clickListener.onDelClick(getAdapterPosition(), bean, StitchItemAdapter.this);
                }
            }
        }
    }


    public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_splicingleftright, parent, false));
    }

    public void bindItemHolder(ImageViewHolder holder, int position) {
        // 设置内容
        if (stitchBean != null && stitchBean.getImages() != null
                && stitchBean.getImages().size() > position) {
            // Positions beyond the image list are not bound, and holder.bean is set only here, so
            // such a holder keeps whatever bean it had before.
            if (context != null) {
                holder.bean = stitchBean;
                StitchImgBean.ImagesBean imageBean = stitchBean.getImages().get(position);
                if (TextUtils.equals(imageBean.getImage(), "stitch_camera_down") ||
                        TextUtils.equals(imageBean.getImage(), "stitch_camera_right") ||
                        TextUtils.equals(imageBean.getImage(), "stitch_camera_left")) {
                    holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stitch_camera_append));
                    holder.deleteView.setVisibility(View.GONE);
                } else {
                    // Both branches load the same image; only the delete button's visibility
                    // depends on matching the selected row and column.
                    if (imageBean.getRow() == selectedRow && imageBean.getColumn() == selectedColumn) {
                        ImageLoader.loadImage(context.getApplicationContext(), imageBean.getImage(), holder.imageView);
                        holder.deleteView.setVisibility(View.VISIBLE);
                    } else {
                        ImageLoader.loadImage(context.getApplicationContext(), imageBean.getImage(), holder.imageView);
                        holder.deleteView.setVisibility(View.GONE);
                    }

                    // Placeholder entries never reach this block, so compact sizing applies only
                    // to real images.
                    if (compact) {
                        //设置view的宽高
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                        params.width = DensityUtils.dp2px(context, 40.0f);
                        params.height = DensityUtils.dp2px(context, 40.0f);
                        params.bottomMargin = DensityUtils.dp2px(context, 3.0f);
                        params.topMargin = DensityUtils.dp2px(context, 3.0f);
                        params.leftMargin = DensityUtils.dp2px(context, 3.0f);
                        params.rightMargin = DensityUtils.dp2px(context, 3.0f);
                    }
                }
            }
        }
    }

    /**
     * A null bean or a null image list counts as zero items, which matches the guard in
     * bindItemHolder.
     */
    @Override
    public int getItemCount() {
        // 返回数据总数
        return stitchBean == null || stitchBean.getImages() == null ? 0 : stitchBean.getImages().size();
    }

    private RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
