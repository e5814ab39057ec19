/*
 * Binds a list of CircleAttachmentEntiy items to rows that each show a thumbnail and an editable
 * description, and writes each description edit straight back into the entity at that row's
 * position. onBindViewHolder picks the thumbnail source and play icon from getCol2() and from
 * whether getId() is above -1, then styles the text with the entity's colour and bold flag. Focus
 * changes go to the FocusChangeListener. Clicks on a row's up, down, add and delete icons go to
 * the OnItemClickListener along with the adapter position. notifyData swaps the list; its
 * two-argument form also marks one position whose description takes focus on the next bind.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.bean.CircleAttachmentEntiy;
import cn.pelbedex.xczxapp.listener.FocusChangeListener;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.view.MyEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.CircleHolder> {
    private Context context;
    private LayoutInflater mInflater;
    private List<CircleAttachmentEntiy> fileList;
    /**
     * Position whose description should hold focus after the next bind; -1, the starting value,
     * matches no row, so every row clears its focus.
     */
    private int select = -1;
    private FocusChangeListener focusChangeListener = null;
    private OnItemClickListener listener = null;

    public CircleAdapter(Context context, List<CircleAttachmentEntiy> fileList) {
        this.context = context;
        this.fileList = fileList;
        mInflater = LayoutInflater.from(context);
    }

    public void setFocusChangeListener(FocusChangeListener itemClickListener){
        this.focusChangeListener = itemClickListener;
    }

    public void notifyData(List<CircleAttachmentEntiy> fileList) {
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    /**
     * The list is stored, not copied, so the edits written by the text watchers land in the
     * caller's own entities.
     */
    public void notifyData(List<CircleAttachmentEntiy> fileList, int position) {
        this.fileList = fileList;
        this.select = position;
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CircleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.circle_adapter_item, parent, false);
        CircleHolder holder = new CircleHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CircleHolder holder, final int position) {
        if(fileList != null && fileList.size()>0){
            CircleAttachmentEntiy entiy = fileList.get(position);
            // The frame and divider are made visible on every bind because the type-20 branch
            // hides them, and a recycled row would otherwise stay hidden.
            holder.frameLayout.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            int type = entiy.getCol2();
            int id = entiy.getId();

            if(type == 18){ //音频
                holder.ib.setVisibility(View.VISIBLE);
                holder.ib.setImageResource(R.mipmap.icon_audio_play);
                String cover_thumbs = entiy.getCover_Thumbs();
                String cover = entiy.getCover_Audio();
                // An id above -1 loads getDomain() joined with a relative path; -1 or below falls
                // back to the entity's local path fields.
                if(id>-1){
                    Glide.with(context).load(entiy.getDomain()+cover_thumbs).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_audio_default).error(R.mipmap.icon_audio_default).into(holder.ivThumb);
                }else if(!TextUtils.isEmpty(cover)){ //有封面
                    Glide.with(context).load(cover).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_audio_default).error(R.mipmap.icon_audio_default).into(holder.ivThumb);
                }else{
                    // With no cover the play button is hidden and any pending Glide load on the
                    // thumbnail is cleared. Without the clear, an earlier request for this
                    // recycled view could finish later and replace the default audio icon.
                    holder.ib.setVisibility(View.GONE);
                    Glide.with(context).clear(holder.ivThumb);
                    holder.ivThumb.setImageResource(R.mipmap.icon_audio_default);
                }
            }else if(type == 12){
                holder.ib.setVisibility(View.GONE);
                if(id>-1){
                    Glide.with(context).load(entiy.getDomain()+entiy.getPath()).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(holder.ivThumb);
                }else{
                    Glide.with(context).load(entiy.getImgPath()).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(holder.ivThumb);
                }
            }else if(type == 16){
                holder.ib.setVisibility(View.VISIBLE);
                holder.ib.setImageResource(R.mipmap.icon_video_play);
                String cover = entiy.getCover_Thumbs();
                if(id>-1){
                    Glide.with(context).load(entiy.getDomain()+cover).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(holder.ivThumb);
                }else{
                    // With no thumbnail path set, the entity's first video capture is shown
                    // instead.
                    String coverPath = entiy.getCover_Thumbs();
                    if (TextUtils.isEmpty(coverPath)) {
                        coverPath = entiy.getVideoCapture1();
                    }
                    Glide.with(context).load(coverPath).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(holder.ivThumb);
                }
            }else if(type == 20){
                holder.frameLayout.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }


            // The previous item's watcher is taken off before setText. Otherwise setting this
            // item's text would run the old watcher and overwrite the title of the position that
            // used to be shown here.
            if(holder.etDes.getTag()!=null && holder.etDes.getTag() instanceof TextWatcher){
                holder.etDes.removeTextChangedListener((TextWatcher) holder.etDes.getTag());
            }
            String des = entiy.getTitle();
            if(!TextUtils.isEmpty(des)){
                holder.etDes.setText(des);
                holder.etDes.setSelection(des.length());
            }else{
                holder.etDes.setText("");
            }

            // Setting this listener replaces the one from the earlier bind, so only the current
            // position is reported.
            holder.etDes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(focusChangeListener !=null){
                        focusChangeListener.onFocusChange(v,hasFocus,position);
                    }
                }
            });

            String color = entiy.getTxtColor();
            boolean isBold = entiy.isBold();

            // Unbolded text is reset to Typeface.DEFAULT so that bold from an earlier item on this
            // recycled row does not carry over.
            if(isBold){
                holder.etDes.setTypeface(holder.etDes.getTypeface(), Typeface.BOLD);
            }else{
                holder.etDes.setTypeface(Typeface.DEFAULT);
            }
            // getTxtColor() must be a string Color.parseColor accepts, such as "#RRGGBB"; any
            // other value makes it throw and the bind fails.
            holder.etDes.setTextColor(Color.parseColor(color));
            holder.etDes.setHintTextColor(Color.parseColor(color));
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Logcat.I("-------附件的描述：-----------"+s.toString()+"--position--"+position);
                    // The position is captured when the row is bound, so each keystroke writes the
                    // full text into that index of the current list.
                    fileList.get(position).setTitle(s.toString());
                }
            };
            holder.etDes.addTextChangedListener(watcher);
            // Keeping the watcher in the view's tag is what lets the next bind find it and remove
            // it.
            holder.etDes.setTag(watcher);

            if(position>-1){
                // Only the row matching select asks for focus; every other bound row gives focus
                // up, so at most one description is active after a refresh.
                if(position == select)
                    holder.etDes.requestFocus();
                else
                    holder.etDes.clearFocus();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives a count of 0, which is also why onBindViewHolder's null check
        // never fails for a bound row.
        return fileList != null && fileList.size() > 0 ? fileList.size() : 0;
    }

    public class CircleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivUp,ivDown,ivAdd,ivDelete;
        private ImageButton ib;
        private ImageView ivThumb;
        private FrameLayout frameLayout;
        private MyEditText etDes;
        private View line;
        public CircleHolder(View itemView) {
            super(itemView);
            ivUp = (ImageView) itemView.findViewById(R.id.circle_adapter_item_up);
            ivDown = (ImageView) itemView.findViewById(R.id.circle_adapter_item_down);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.circle_adapter_item_frame);
            line = itemView.findViewById(R.id.circle_adapter_item_line);
            ivThumb = (ImageView) itemView.findViewById(R.id.circle_adapter_item_thumb);
            ib = (ImageButton) itemView.findViewById(R.id.circle_adapter_item_video_play);
            ivDelete = (ImageView) itemView.findViewById(R.id.circle_adapter_item_delete);
            ivAdd = (ImageView) itemView.findViewById(R.id.circle_adapter_item_add);
            etDes = (MyEditText) itemView.findViewById(R.id.circle_adapter_item_des);
            ivUp.setOnClickListener(this);
            ivDown.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
            ivAdd.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition() gives the row's current place in the list, which can be
                // RecyclerView.NO_POSITION (-1) if the item was just removed, so the listener must
                // handle -1.
                listener.onClick(v,getAdapterPosition());
            }
        }
    }
}
