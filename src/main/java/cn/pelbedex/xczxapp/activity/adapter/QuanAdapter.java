/*
 * Binds attachment rows, each an image, video or audio thumbnail with an editable description,
 * through the hooks of BaseRecyclerAdapter. createViewHolder builds a QuanHolder that shares the
 * adapter's ItemActionListener, and bindItem fills it from a CircleAttachmentEntiy. An id above -1
 * selects domain-prefixed paths, and a negative id selects local paths. Typing writes the text
 * straight back into the row's bean through a TextWatcher kept in the field's tag.
 * setDataWithSelection marks which row takes focus when it is bound.
 */
package cn.pelbedex.xczxapp.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.holder.QuanHolder;
import cn.pelbedex.xczxapp.bean.CircleAttachmentEntiy;
import cn.pelbedex.xczxapp.listener.FocusChangeListener;
import cn.pelbedex.xczxapp.listener.ItemActionListener;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import app.util.LogUtils;

import java.util.List;

/**
 * 说明：附件列表适配器
 */
public class QuanAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Row that requests focus when bound; the starting value of -1 matches no row.
     */
    private int selectedPosition = -1;
    private FocusChangeListener focusListener = null;
    private ItemActionListener holderListener = null;

    /**
     * The listener is handed to every holder, which reports the up, down, delete and add buttons
     * to it.
     */
    public QuanAdapter(Context context, List<CircleAttachmentEntiy> list, ItemActionListener listener) {
        super(context, list);
        this.context = context;
        this.holderListener = listener;
    }

    public void setFocusListener(FocusChangeListener listener) {
        this.focusListener = listener;
    }

    public void setDataWithSelection(List<CircleAttachmentEntiy> list, int position) {
        // Stored first, so rows bound from the new list compare against the new selection.
        this.selectedPosition = position;
        setData(list);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View v) {
        return createHolder(v);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // Unchecked casts: the item must be a CircleAttachmentEntiy and the holder one built by
        // createHolder, or a ClassCastException is thrown.
        bindItem((QuanHolder) holder, position, (CircleAttachmentEntiy) item);
    }

    protected QuanHolder createHolder(View v) {
        return new QuanHolder(v, holderListener);
    }

    protected void bindItem(QuanHolder holder, final int position, CircleAttachmentEntiy bean) {
        if (bean != null) {
            // Frame and divider are shown again first, because a recycled holder may have been
            // hidden by a type 20 row.
            holder.frame.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            String path = "";
            int col2 = bean.getCol2();
            int id = bean.getId();
            String domain = bean.getDomain();
            String content = bean.getPath();
            String cover = bean.getCover_Thumbs();
            String localpath = bean.getFilePath();
            // col2：12 图片，16 视频，18 音频，20 隐藏缩略图与分隔线
            if (id > -1) {
                switch (col2) {
                    case 12:
                        holder.videoPlay.setVisibility(View.GONE);
                        path = domain + content;
                        ImageLoader.load(context, path, holder.thumb, null);
                        break;
                    case 16:
                        holder.videoPlay.setVisibility(View.VISIBLE);
                        holder.videoPlay.setImageResource(R.mipmap.icon_video_play);
                        path = domain + cover;
                        ImageLoader.load(context, path, holder.thumb, null);
                        break;
                    case 18:
                        holder.videoPlay.setVisibility(View.VISIBLE);
                        holder.videoPlay.setImageResource(R.mipmap.icon_audio_play);
                        // With no cover, the default audio icon is shown, but the play overlay
                        // stays visible.
                        if (!TextUtils.isEmpty(cover)) {
                            path = domain + cover;
                            ImageLoader.load(context, path, holder.thumb, null);
                        } else {
                            holder.thumb.setImageResource(R.mipmap.icon_audio_default);
                        }
                        break;
                    case 20:
                        holder.frame.setVisibility(View.GONE);
                        holder.line.setVisibility(View.GONE);
                        break;
                    // An unknown type changes nothing, so the row keeps whatever overlay and
                    // thumbnail the holder last showed.
                    default:
                        break;
                }
            } else {
                switch (col2) {
                    case 12:
                        holder.videoPlay.setVisibility(View.GONE);
                        ImageLoader.load(context, localpath, holder.thumb, null);
                        break;
                    case 16:
                        holder.videoPlay.setVisibility(View.VISIBLE);
                        holder.videoPlay.setImageResource(R.mipmap.icon_video_play);
                        String cover_local = bean.getCover_Thumbs();
                        if (TextUtils.isEmpty(cover_local)) {
                            // A local video with no cover thumbnail falls back to
                            // getVideoCapture1().
                            cover_local = bean.getVideoCapture1();
                        }
                        ImageLoader.load(context, cover_local, holder.thumb, null);
                        break;
                    case 18:
                        holder.videoPlay.setVisibility(View.VISIBLE);
                        holder.videoPlay.setImageResource(R.mipmap.icon_audio_play);
                        String audioCover = bean.getCover_Audio();
                        if (!TextUtils.isEmpty(audioCover)) {
                            ImageLoader.load(context, audioCover, holder.thumb, null);
                        } else {
                            // Unlike the server branch, a local audio row without a cover also
                            // hides the play overlay.
                            holder.videoPlay.setVisibility(View.GONE);
                            holder.thumb.setImageResource(R.mipmap.icon_audio_default);
                        }
                        break;
                    case 20:
                        holder.frame.setVisibility(View.GONE);
                        holder.line.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
            // The previous row's watcher must be removed before setText below, or that text would
            // be written into the bean the holder showed before.
            if (holder.content.getTag() != null && holder.content.getTag() instanceof TextWatcher) {
                holder.content.removeTextChangedListener((TextWatcher) holder.content.getTag());
            }
            String desc = bean.getTitle();
            if (!TextUtils.isEmpty(desc)) {
                holder.content.setText(desc);
                holder.content.setSelection(desc.length());
            } else {
                holder.content.setText("");
            }
            holder.content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (focusListener != null) {
                        // Reports the position captured at bind time, not one read when focus
                        // changes.
                        focusListener.onFocusChange(v, hasFocus, position);
                    }
                }
            });
            String color = bean.getTxtColor();
            if (bean.isBold()) {
                // Bold keeps the current typeface and adds the bold style; non-bold resets to
                // Typeface.DEFAULT and drops any other face.
                holder.content.setTypeface(holder.content.getTypeface(), Typeface.BOLD);
            } else {
                holder.content.setTypeface(Typeface.DEFAULT);
            }
            // The colour must be a string Color.parseColor accepts, such as #RRGGBB, or it throws
            // IllegalArgumentException; text and hint share it.
            holder.content.setTextColor(Color.parseColor(color));
            holder.content.setHintTextColor(Color.parseColor(color));
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    LogUtils.log("-------附件的描述：-----------" + s.toString() + "--position--" + position);
                    // Every edit replaces the bean's title, so the list holds the typed
                    // descriptions without a separate save step.
                    bean.setTitle(s.toString());
                }
            };
            holder.content.addTextChangedListener(watcher);
            // Kept in the tag so the next bind of this holder can find and remove it.
            holder.content.setTag(watcher);
            // Only the selected row requests focus; every other row clears it, so a recycled
            // holder does not keep focus from an earlier row.
            if (position > -1) {
                if (position == selectedPosition) {
                    holder.content.requestFocus();
                } else {
                    holder.content.clearFocus();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quan_adapter_item;
    }
}
