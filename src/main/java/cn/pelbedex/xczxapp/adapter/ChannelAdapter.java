/*
 * Backs a channel-management grid with two sections, "我的栏目" and "推荐栏目", built from myList and
 * hotList. Adapter positions are derived from both list sizes: position 0 is the first header,
 * 1..myList.size() are my items, the next position is the second header, and hot items follow.
 * Taps, long presses and drag callbacks change the two lists in place, send RecyclerView move
 * notifications, and push both lists to the attached activity through notifyListsChanged. A bitmap
 * snapshot of the tapped cell is laid over the grid's parent and slid to the computed target cell
 * while the real cell is hidden.
 */
package cn.pelbedex.xczxapp.adapter;

import cn.pelbedex.xczxapp.drag.DragSortAdapter;
import cn.pelbedex.xczxapp.drag.DragStateListener;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DrawableUtils;
import app.util.LogUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.main.Main6Activity;
import cn.pelbedex.xczxapp.activity.main.SearchXCNumberActivity;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.GridItemEntity;
import cn.pelbedex.xczxapp.utils.AppConfigManager;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

import java.util.List;

/**
 * 频道管理适配器
 * <p>
 * 功能说明：
 * 1. 列表依次为："我的栏目"标题、"我的栏目"项、"推荐栏目"标题、"推荐栏目"项。
 * 2. 编辑模式下支持拖拽排序（通过 DragSortAdapter 接口），以及在两个栏目之间移动栏目。
 * 3. 栏目移动时以快照平移动画过渡。
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragSortAdapter {

    // ================= ViewType 定义 =================
    // My Items Header (我的栏目标题)
    public static final int TYPE_MY_HEADER = 0;
    // My Items (我的栏目项)
    public static final int TYPE_MY_ITEM = 1;
    // Hot Items Header (推荐栏目标题)
    public static final int TYPE_HOT_HEADER = 2;
    // Hot Items (推荐栏目项)
    public static final int TYPE_HOT_ITEM = 3;
    // ================= ViewType 定义 =================

    public static final int VIEW_TYPE_ONE = 1;
    public static final int VIEW_TYPE_TWO = 2;

    // ================= 动画常量 =================
    // 动画时长（毫秒）
    public static final long ANIMATION_DURATION = 360;
    // 编辑模式下按下后移动超过该时间（毫秒）才开始拖拽
    public static final long LONG_PRESS_DELAY = 100;
    // ================= 动画常量 =================

    // ================= 成员变量 =================
    public Context context;
    public LayoutInflater inflater;
    /**
     * Used to start drags manually from the long-click and touch handlers, so it must be the
     * helper attached to the same RecyclerView.
     */
    public ItemTouchHelper itemTouchHelper;

    // 数据列表
    public List<GridItemEntity> myList;
    /**
     * Held by reference, not copied: every move edits the caller's lists directly.
     */
    public List<GridItemEntity> hotList;
    /**
     * Stays null when AppConfigManager has no config entity; isHotItem then answers false for
     * every item.
     */
    public List<GridItemEntity> homeHotList; // 配置中的热门栏目，用于判断被移出"我的栏目"的项是否回到"推荐栏目"

    // 布局参数
    public int itemWidth;
    /**
     * itemHeight and itemWidth are also rewritten by each MyItemHolder constructor with the same
     * formulas, so a value set through setItemWidth or setItemHeight lasts only until the next
     * such holder is created.
     */
    public int itemHeight;
    public int itemSpacing;

    // 交互状态
    public boolean editMode = false; // 是否处于编辑模式
    /**
     * Set in onCreateViewHolder and later cast to RecyclerView by the click, drag and edit-mode
     * code, so those handlers assume at least one holder has been created.
     */
    public ViewGroup parentView; // 所属的 RecyclerView
    /**
     * Set on every touch event in edit mode by setupDragTouch and read by onItemDismiss to find
     * the item being removed.
     */
    public MyItemHolder dragHolder; // 当前正在拖拽的 ViewHolder

    // 动画辅助
    public final Handler handler = new Handler();
    /**
     * 0 means no press is being tracked; the touch handler resets it on up and cancel.
     */
    public long touchDownTime; // 记录手指按下时间，用于判断何时开始拖拽

    // 页面引用
    public OnItemClickListener itemClickListener; // 外部点击回调
    public Main6Activity activity;

    // ================= 构造方法 =================
    public ChannelAdapter(Context context, ItemTouchHelper itemTouchHelper, List<GridItemEntity> devMyList, List<GridItemEntity> devHotList) {
        // The context is also used to start the search activity from the second header.
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemTouchHelper = itemTouchHelper;
        this.myList = devMyList;
        this.hotList = devHotList;

        // 计算布局尺寸
        itemWidth = (ScreenUtils.screenWidth - ScreenUtils.dp2px(50)) / 4;
        itemHeight = ScreenUtils.dp2px(40);
        itemSpacing = ScreenUtils.dp2px(10);

        // 获取配置信息
        ConfigureEntity configEntity = AppConfigManager.getInstance().getConfigEntity();
        if (configEntity != null) {
            homeHotList = configEntity.getHomeHotList();
        }
    }

    /**
     * Two headers are always present, so an empty pair of lists still yields 2 rows.
     */
    @Override
    public int getItemCount() {
        return myList.size() + hotList.size() + 2;
    }

    // ================= Adapter 重写方法 =================

    @Override
    public int getItemViewType(int position) {
        // Example with 5 my items and 3 hot items: 0 is the my header, 1–5 are my items, 6 is the
        // hot header and 7–9 are hot items.
        if (position == 0) {
            return TYPE_MY_HEADER;
        } else if (position == myList.size() + 1) {
            return TYPE_HOT_HEADER;
        } else if (position > 0 && position < myList.size() + 1) {
            return TYPE_MY_ITEM;
        } else {
            return TYPE_HOT_ITEM;
        }
    }

    /**
     * Every position maps to one of the four types from getItemViewType, so the null return is
     * reached only for a type value outside 0–3.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 保存父视图引用
        this.parentView = parent;
        View view = null;
        switch (viewType) {
            case TYPE_MY_HEADER:
                view = inflater.inflate(R.layout.adapter_channel_item_my_header, parent, false);
                return new MyHeaderHolder(view);
            case TYPE_MY_ITEM:
                view = inflater.inflate(R.layout.adapter_channel_item_my, parent, false);
                return new MyItemHolder(view);
            case TYPE_HOT_HEADER:
                view = inflater.inflate(R.layout.adapter_channel_item_hot_header, parent, false);
                return new HotHeaderHolder(view);
            case TYPE_HOT_ITEM:
                view = inflater.inflate(R.layout.adapter_channel_item_hot, parent, false);
                return new HotItemHolder(view);
            default:
                break;
        }
        return null;
    }

    /**
     * Re-registers click, long-click and touch listeners on every bind, so a holder always calls
     * back with its current position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_MY_HEADER:
                MyHeaderHolder headerHolder = (MyHeaderHolder) holder;
                if (editMode) {
                    MyHeaderHolder.getEditButton(headerHolder).setText("完成");
                } else {
                    MyHeaderHolder.getEditButton(headerHolder).setText("编辑");
                }
                // Toggling goes through showEditIcons/hideEditIcons, which restyle only attached
                // children instead of rebinding; off-screen rows pick up the mode when they are
                // next bound.
                MyHeaderHolder.getEditButton(headerHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ChannelAdapter.this.editMode) {
                            showEditIcons((RecyclerView) parentView);
                            MyHeaderHolder.getEditButton(headerHolder).setText("完成");
                        } else {
                            hideEditIcons((RecyclerView) parentView);
                            MyHeaderHolder.getEditButton(headerHolder).setText("编辑");
                        }
                    }
                });
                break;
            case TYPE_MY_ITEM:
                MyItemHolder myItemHolder = (MyItemHolder) holder;
                GridItemEntity myItem = myList.get(position - 1);
                String myName = myItem.getTitle();
                myItemHolder.getName().setText(myName);
                // Measured after setText with whatever text size the view currently has; text that
                // fits itemWidth stays at 14sp, wider text drops to 12sp.
                int myNameWidth = measureTextWidth(myItemHolder.getName());
                if (myNameWidth <= itemWidth) {
                    myItemHolder.getName().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    myItemHolder.getName().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                // 编辑模式下，可移出的栏目显示编辑图标
                int tempAgree = myItem.getAgree();
                if (editMode && (tempAgree == 1)) {
                    myItemHolder.getEditIcon().setVisibility(View.VISIBLE);
                } else {
                    myItemHolder.getEditIcon().setVisibility(View.INVISIBLE);
                }
                // Keeps this holder out of the recycled pool, so a my-item view is not handed to
                // another position while its snapshot animation or drag is still running.
                myItemHolder.setIsRecyclable(false);

                // 设置点击
                bindMyItemClick(myItemHolder);
                bindMyItemLongClick(myItemHolder);
                setupDragTouch(myItemHolder);

                // 设置编辑态样式
                setEditState(myItemHolder.itemView, editMode);
                break;
            case TYPE_HOT_HEADER:
                // Header 无需绑定数据
                break;
            case TYPE_HOT_ITEM:
                HotItemHolder hotItemHolder = (HotItemHolder) holder;
                // Hot index = position - myList.size() - 2; with 5 my items, position 8 reads
                // hotList[1].
                String hotName = hotList.get(position - myList.size() - 2).getTitle();
                HotItemHolder.getName(hotItemHolder).setText(hotName);
                // Hot items choose text size by character count rather than measured width: up to
                // 4 characters, or empty, use 14sp, longer names use 12sp.
                if (StringUtils.isEmpty(hotName) || hotName.length() <= 4) {
                    HotItemHolder.getName(hotItemHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    HotItemHolder.getName(hotItemHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                bindHotItemClick(hotItemHolder);
                break;
            default:
                break;
        }
    }

    /**
     * The edit button is read through the static accessor, and its text ("编辑"/"完成") is the only
     * visible sign of the adapter's editMode.
     */
    public static class MyHeaderHolder extends RecyclerView.ViewHolder {
        public MyTextView editButton;

        public MyHeaderHolder(View itemView) {
            super(itemView);
            editButton = itemView.findViewById(R.id.adapter_channel_item_my_header_edit);
        }

        public static MyTextView getEditButton(MyHeaderHolder tempHolder) {
            return tempHolder.editButton;
        }
    }

    /**
     * Inner (non-static) class because it reads the adapter's lists and layout fields and calls
     * notifyListsChanged.
     */
    public class MyItemHolder extends RecyclerView.ViewHolder implements DragStateListener {
        public RelativeLayout layout;
        public MyTextView nameView;
        public ImageView editIcon;

        public MyItemHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.adapter_channel_item_my_layout);
            nameView = itemView.findViewById(R.id.adapter_channel_item_my_name);
            editIcon = itemView.findViewById(R.id.adapter_channel_item_my_edit_iv);

            // Recomputes the same column width as the adapter constructor and stores it on the
            // adapter, not on the holder.
            int calculatedWidth = (ScreenUtils.screenWidth - ScreenUtils.dp2px(50)) / 4;
            itemWidth = calculatedWidth;

            itemHeight = ScreenUtils.dp2px(40);
        }

        public MyTextView getName() {
            return nameView;
        }

        public ImageView getEditIcon() {
            return editIcon;
        }

        // DragStateListener 实现
        @Override
        public void onItemSelected() {
        }

        /**
         * When the drag callback clears this item, the reordered lists are handed to the activity;
         * reordering itself is done earlier in onItemMove.
         */
        @Override
        public void onItemClear() {
            notifyListsChanged(myList, hotList);
        }

        /**
         * Scales from startScale to endScale and fades to alpha together over 200ms with a linear
         * rate.
         */
        public final void animateScale(float startScale, float endScale, float alpha) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", startScale, endScale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", startScale, endScale);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(itemView, "alpha", alpha);

            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(200);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.playTogether(scaleX, scaleY, alphaAnim);
            animSet.start();
        }
    }

    /**
     * The search icon is tinted gray and opens SearchXCNumberActivity with the adapter's context.
     */
    public class HotHeaderHolder extends RecyclerView.ViewHolder {
        public MyTextView headerTitle;
        public ImageView searchIcon;

        public HotHeaderHolder(@NonNull View itemView) {
            super(itemView);
            searchIcon = itemView.findViewById(R.id.adapter_channel_item_hot_header_search);
            Drawable drawable = DrawableUtils.getTintedDrawable(getContext(ChannelAdapter.this), R.mipmap.ic_nav_search, R.color.gray);
            searchIcon.setImageDrawable(drawable);
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(ChannelAdapter.this), SearchXCNumberActivity.class);
                    getContext(ChannelAdapter.this).startActivity(intent);
                }
            });
        }
    }

    public static class HotItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public MyTextView nameView;

        public HotItemHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.adapter_channel_item_hot_layout);
            nameView = itemView.findViewById(R.id.adapter_channel_item_hot_name);
        }

        public static MyTextView getName(HotItemHolder hotItemHolder) {
            return hotItemHolder.nameView;
        }
    }

    /**
     * Static accessors used by the listeners; they read and write the adapter fields directly.
     */
    public static boolean isEditMode(ChannelAdapter channelAdapter) {
        return channelAdapter.editMode;
    }

    public static ItemTouchHelper getItemTouchHelper(ChannelAdapter channelAdapter) {
        return channelAdapter.itemTouchHelper;
    }

    public static List getMyList(ChannelAdapter channelAdapter) {
        return channelAdapter.myList;
    }

    /**
     * Returns the value just stored, so callers can chain the assignment.
     */
    public static int setItemWidth(ChannelAdapter channelAdapter, int width) {
        channelAdapter.itemWidth = width;
        return channelAdapter.itemWidth;
    }

    public static int setItemHeight(ChannelAdapter channelAdapter, int height) {
        channelAdapter.itemHeight = height;
        return channelAdapter.itemHeight;
    }

    public static Context getContext(ChannelAdapter channelAdapter) {
        return channelAdapter.context;
    }

    public static ViewGroup getParentView(ChannelAdapter channelAdapter) {
        return channelAdapter.parentView;
    }

    public static void enterEditMode(ChannelAdapter channelAdapter, RecyclerView recyclerView) {
        channelAdapter.showEditIcons(recyclerView);
    }

    public static void exitEditMode(ChannelAdapter channelAdapter, RecyclerView recyclerView) {
        channelAdapter.hideEditIcons(recyclerView);
    }

    public static MyItemHolder setDragHolder(ChannelAdapter channelAdapter, MyItemHolder dragHolder) {
        channelAdapter.dragHolder = dragHolder;
        return channelAdapter.dragHolder;
    }

    public static long getTouchDownTime(ChannelAdapter channelAdapter) {
        return channelAdapter.touchDownTime;
    }

    public static long setTouchDownTime(ChannelAdapter channelAdapter, long touchDownTime) {
        channelAdapter.touchDownTime = touchDownTime;
        return channelAdapter.touchDownTime;
    }

    /**
     * Membership uses GridItemEntity.equals through List.contains, so an item equal to a
     * configured hot entry counts even if it is a different instance.
     */
    public final boolean isHotItem(GridItemEntity gridItemEntity) {
        if(homeHotList != null && homeHotList.size() > 0){
            return homeHotList.contains(gridItemEntity);
        }

        return false;
    }

    /**
     * A long press on a my item enters edit mode if needed and then starts a drag on that holder.
     */
    private boolean startEditDrag(MyItemHolder myItemHolder, View view) {
        if (!isEditMode(ChannelAdapter.this)) {
            RecyclerView recyclerView = (RecyclerView) getParentView(ChannelAdapter.this);
            showEditIcons(recyclerView);

            // The header's text is updated only if child 0 is really adapter position 0; when the
            // header is scrolled off, its text is set later by onBindViewHolder from editMode.
            View firstView = recyclerView.getChildAt(0);
            View findView = recyclerView.getLayoutManager().findViewByPosition(0);
            if (firstView == findView) {
                MyTextView editView = (MyTextView) firstView.findViewById(R.id.adapter_channel_item_my_header_edit);
                editView.setText("完成");
            }
        }
        // Returning true consumes the long press, so no click follows it.
        getItemTouchHelper(ChannelAdapter.this).startDrag(myItemHolder);
        return true;
    }

    /**
     * 当"我的栏目"某个position点击
     */
    private void onMyItemClick(MyItemHolder myItemHolder, View view) {
        // Adapter position is read at click time; subtracting 1 for the header gives the myList
        // index.
        int clickPosition = myItemHolder.getAbsoluteAdapterPosition();
        if (isEditMode(ChannelAdapter.this)) {
            GridItemEntity gridItemEntity = myList.get(clickPosition - 1);
            int clickAgree = gridItemEntity.getAgree();
            boolean isHotItem = isHotItem(gridItemEntity);
            LogUtils.logError("------click-----" + gridItemEntity.getTitle() + "---是否是热门----" + isHotItem);
            // Only items with agree == 1 can leave "我的栏目"; other taps in edit mode do nothing.
            if(clickAgree == 1){
                RecyclerView recyclerView = (RecyclerView) getParentView(ChannelAdapter.this);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Position myList.size() + 2 is the first hot item, and position myList.size() + 1
                // (previousView below) is the hot header; both views are read before the lists
                // change.
                View hotHeaderView = layoutManager.findViewByPosition(myList.size() + 2);
                View clickView = layoutManager.findViewByPosition(clickPosition);

                int endLeft = 0;
                int endTop = 0;
                boolean hasTarget = true;
                if(recyclerView.indexOfChild(hotHeaderView) >= 0){
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

                    // If myList.size() - 1 is a multiple of spanCount, the last my item sits alone
                    // at the start of a row (with 4 columns: 1, 5 or 9 items), so the target is
                    // the hot header's corner offset by 5dp right and 25dp down instead of the
                    // first hot cell.
                    if((myList.size() - 1) % spanCount == 0){
                        View previousView = layoutManager.findViewByPosition(myList.size() + 2 - 1);
                        endLeft = previousView.getLeft() + ScreenUtils.dp2px(5);
                        endTop = previousView.getTop() + ScreenUtils.dp2px(25);
                    }else{
                        endLeft = hotHeaderView.getLeft();
                        endTop = hotHeaderView.getTop();
                    }
                }else{
                    // With the first hot item off screen, the target falls just below the hot
                    // header; if the header is off screen too, no animation runs.
                    View previousView = layoutManager.findViewByPosition(myList.size() + 2 - 1);
                    if (previousView != null) {
                        endLeft = previousView.getLeft() + ScreenUtils.dp2px(5);
                        endTop = previousView.getTop() + previousView.getHeight();
                    } else {
                        hasTarget = false;
                    }
                }

                // The click view was found before this call because the move changes positions.
                moveMyItemToHot(myItemHolder, isHotItem);

                // Only items found in homeHotList go back to "推荐栏目", and they get the flying
                // animation when a target view was found. Any other removable item leaves myList, is
                // not added to hotList, and the list is simply rebound.
                if(isHotItem && hasTarget){
                    animateDropView(recyclerView, clickView, endLeft, endTop, true);
                }
            }
        } else {
            if (itemClickListener != null) {
                itemClickListener.onClick(view, clickPosition - 1);
            }
        }
    }

    /**
     * Moves a tapped hot item to the end of "我的栏目", animating toward the cell after the last my
     * item when that item is on screen.
     */
    private void onHotItemClick(HotItemHolder hotItemHolder, View view) {
        RecyclerView recyclerView = (RecyclerView) getParentView(ChannelAdapter.this);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int clickPosition = hotItemHolder.getAbsoluteAdapterPosition();
        View clickView = layoutManager.findViewByPosition(clickPosition);

        // Position myList.size() is the last my item (or the my header when myList is empty).
        View lastView = layoutManager.findViewByPosition(myList.size() - 1 + 1);
        if (recyclerView.indexOfChild(lastView) >= 0) {
            int endLeft = 0;
            int endTop = 0;
            endLeft = lastView.getLeft();
            endTop = lastView.getTop();

            // 计算新item的位置
            int newIndex = myList.size() - 1 + 2;

            GridLayoutManager layoutManager1 = (GridLayoutManager) layoutManager;
            int spanCount = layoutManager1.getSpanCount();

            // 拼接的item是否需要换行
            boolean nextNeedChangeLine = (newIndex - 1) % spanCount == 0;
            // newIndex - 1 equals myList.size(), so a full last row (for example 8 items with 4
            // columns) sends the item to a new row; the target is the hot header's position plus
            // 5dp, where that new row will appear.
            if (nextNeedChangeLine) {
                // 需要换行，取新位置处视图的x,y坐标
                View nextView = layoutManager.findViewByPosition(myList.size() - 1 + 1 + 1);
                endLeft = nextView.getLeft() + ScreenUtils.dp2px(5);
                endTop = nextView.getTop();
            } else {
                // 目标位置位于当前行
                endLeft += lastView.getWidth() + ScreenUtils.dp2px(10);

                // 检查最后一项是否可见
                boolean isLastItemVisible = layoutManager1.findLastVisibleItemPosition() == getItemCount() - 1;
                // When the grid is scrolled to its end, removing the hot item can shorten the
                // list, so the target's top is corrected below.
                if (isLastItemVisible) {
                    // 检查是否形成新行
                    boolean willCreateNewRow = (getItemCount() - 1 - myList.size() - 2) % spanCount == 0;
                    // The condition reduces to (hotList.size() - 1) % spanCount == 0: the last hot
                    // item sits alone in its row, e.g. 5 hot items in 4 columns.
                    if (willCreateNewRow) {
                        if (layoutManager1.findFirstVisibleItemPosition() == 0) {
                            // 第一项只有部分可见时，加上其被滚出的高度
                            if (layoutManager1.findFirstCompletelyVisibleItemPosition() != 0) {
                                // 计算实际的顶部偏移量
                                int topOffset = -recyclerView.getChildAt(0).getTop() - recyclerView.getPaddingTop();
                                // topOffset is how far the header is scrolled above the padding: a
                                // first child at top -30px with 0 padding adds 30px.
                                endTop += topOffset;
                            }
                        } else {
                            endTop += lastView.getHeight();
                        }
                    }
                } else {
                    LogUtils.logError("------current--No-------");
                }
            }

            // When the tapped cell is the last visible one, not in the first hot column, and no
            // new row is needed, the RecyclerView move notice is held back until the slide ends;
            // otherwise it is sent at once.
            if (clickPosition == layoutManager1.findLastVisibleItemPosition() && (clickPosition - myList.size() - 2) % spanCount != 0 && !nextNeedChangeLine) {
                moveHotItemDelayed(hotItemHolder);
            } else {
                commitHotItemMove(hotItemHolder);
            }

            // 执行移动动画
            animateDropView(recyclerView, clickView, endLeft, endTop, false);
        } else {
            // With the last my item off screen, the move happens without an animation.
            commitHotItemMove(hotItemHolder);
        }
    }

    /**
     * 立即执行推荐栏目项的位移，并通知数据变化。
     *
     * @param holder ViewHolder
     */
    public final void commitHotItemMove(HotItemHolder holder) {
        // position is the pre-move adapter position; -1 means the computed hot index was past the
        // end of hotList.
        int position = moveHotItemToMy(holder);
        if (position == -1) {
            return;
        }
        // After the append, myList.size() is the new item's position: with 5 my items, a hot item
        // at position 8 moves to position 6.
        notifyItemMoved(position, myList.size() - 1 + 1);

        notifyListsChanged(myList, hotList);
    }

    /**
     * 延迟到平移动画结束后再执行推荐栏目项的位移。
     *
     * @param holder ViewHolder
     */
    public final void moveHotItemDelayed(HotItemHolder holder) {
        // The lists change and the activity is told right away; only the RecyclerView notice
        // waits.
        final int position = moveHotItemToMy(holder);
        if (position == -1) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // myList.size() is read when the runnable runs 360ms later, not when it was
                // posted.
                notifyItemMoved(position, myList.size() - 1 + 1);
            }
        }, ChannelAdapter.ANIMATION_DURATION);

        notifyListsChanged(myList, hotList);
    }

    // ================= 数据操作 =================

    public final void moveMyItemToHot(MyItemHolder myItemHolder, boolean moveToHot){
        // myIndex is the adapter position minus the my header; positions past the end of myList
        // return with no change.
        int myPosition  = myItemHolder.getAbsoluteAdapterPosition();
        int myIndex = myPosition - 1;
        if (myIndex > myList.size() - 1) {
            return;
        }
        GridItemEntity gridItemEntity = myList.get(myIndex);
        myList.remove(myIndex);

        // moveToHot comes from isHotItem in the click path, but onItemDismiss always passes true.
        if(moveToHot){
            hotList.add(0, gridItemEntity);
            // After the removal, position myList.size() + 2 is the first hot slot: with 5 my
            // items, removing position 3 moves it to 4 + 2 = 6.
            notifyItemMoved(myPosition, myList.size() + 2);
        }else{
            // The item is dropped from both sections, so the whole list is rebound instead of
            // moved.
            notifyDataSetChanged();
        }

        // 通用变化通知
        notifyListsChanged(myList, hotList);
    }

    /**
     * 将推荐栏目项从 Hot List 移动到 My List。
     *
     * @param holder ViewHolder
     * @return 该项移动前的适配器位置，若无效返回 -1
     */
    public final int moveHotItemToMy(HotItemHolder holder) {
        int position = holder.getAbsoluteAdapterPosition();
        // 转换为 Hot List 索引: Absolute - MyList.size() - Header(1) - Header(1) = Absolute - MyList.size() - 2
        int hotIndex = position - myList.size() - 2;

        // Only an index past the end is rejected; the item is appended to the end of myList.
        if (hotIndex > hotList.size() - 1) {
            return -1;
        }
        GridItemEntity gridItemEntity = hotList.get(hotIndex);
        hotList.remove(hotIndex);
        myList.add(gridItemEntity);

        return position;
    }

    /**
     * 通知页面数据已变化。
     */
    public final void notifyListsChanged(List<GridItemEntity> currentMy, List<GridItemEntity> currentHot) {
        // Does nothing until setActivity has been called.
        if (activity != null) {
            activity.updateChannels(currentMy, currentHot);
        }
    }

    // ================= 公共方法 =================

    /**
     * 外部调用：更新数据源并刷新列表。
     */
    public void updateLists(List<GridItemEntity> newList, List<GridItemEntity> newHot) {
        // Replaces the list references rather than merging, so later edits go to the new lists.
        myList = newList;
        hotList = newHot;
        notifyDataSetChanged();
    }

    /**
     * 外部调用：取消编辑模式。
     */
    public void cancelEditMode() {
        // Rebinding only on a real change keeps a repeated cancel from redrawing the grid.
        if (editMode) {
            editMode = false;
            // 触发全列表刷新，隐藏所有编辑态视图
            notifyDataSetChanged();
        }
    }

    public void setActivity(Main6Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // ================= DragSortAdapter 实现 =================

    @Override
    public void onItemDismiss() {
        // Removes the item held in dragHolder, using the same target rule as a tap but without the
        // 5dp/25dp offsets and without checking agree or homeHotList.
        int myPosition = dragHolder.getAbsoluteAdapterPosition();
        RecyclerView recyclerView = (RecyclerView) parentView;
        // As in onMyItemClick, position myList.size() + 2 is the first hot item and myList.size()
        // + 1 is the hot header.
        View hotHeaderView = recyclerView.getLayoutManager().findViewByPosition(myList.size() + 2);
        View clickView = recyclerView.getLayoutManager().findViewByPosition(myPosition);
        if(recyclerView.indexOfChild(hotHeaderView) >= 0){
            int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();

            int endLeft = 0;
            int endTop = 0;
            if((myList.size() - 1) % spanCount == 0){
                View previousView = recyclerView.getLayoutManager().findViewByPosition(myList.size() + 2 - 1);
                endLeft = previousView.getLeft();
                endTop = previousView.getTop();
            }else{
                endLeft = hotHeaderView.getLeft();
                endTop = hotHeaderView.getTop();
            }

            moveMyItemToHot(dragHolder, true);
            animateDropView(recyclerView, clickView, endLeft, endTop, false);
        }else{
            moveMyItemToHot(dragHolder, true);
        }
    }

    /**
     * Positions include the header, so list indices are positions minus 1; moving from 2 to 4
     * removes index 1 and inserts at index 3.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        GridItemEntity gridItemEntity = myList.get(fromPosition - 1);
        myList.remove(fromPosition - 1);
        myList.add(toPosition - 1, gridItemEntity);

        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The snapshot lives in the RecyclerView's parent, so it stays in place while the grid rebinds
     * or scrolls underneath it.
     */
    public final void animateDropView(RecyclerView recyclerView, View clickView, float finalX, float finalY, boolean isRemove) {
        ViewGroup parentView = (ViewGroup) recyclerView.getParent();
        // 创建用于动画的 Overlay ImageView
        ImageView iconImageView = createDragImage(parentView, recyclerView, clickView);

        // 创建平移动画：从原位置飞入目标位置
        Animation animation = createTranslateAnimation(finalX - clickView.getLeft(), finalY - clickView.getTop());

        // 隐藏原始 View，由快照执行动画
        clickView.setVisibility(View.INVISIBLE);
        // The listener is attached after startAnimation; its end callback still fires because the
        // animation runs on later frames.
        iconImageView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 移除快照，显示原始View
                parentView.removeView(iconImageView);
                // Only a view still hidden is shown again, so a rebind that already changed its
                // visibility is left alone.
                if (clickView.getVisibility() == View.INVISIBLE) {
                    clickView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Copies the cell into a bitmap and places an ImageView over it inside parentView using
     * FrameLayout margins.
     */
    public final ImageView createDragImage(ViewGroup parentView, RecyclerView recyclerView, View itemView) {
        // 开启图片缓冲
        itemView.destroyDrawingCache();
        // The cache is destroyed first so the bitmap reflects the cell as drawn now rather than an
        // earlier cache.
        itemView.setDrawingCacheEnabled(true);
        // 将 View 转为 Bitmap 给 ImageView 设置
        ImageView iv = new ImageView(recyclerView.getContext());
        // createBitmap makes a copy, so disabling the drawing cache next does not affect the
        // snapshot.
        Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        iv.setImageBitmap(bitmap);
        // 关闭图片缓冲
        itemView.setDrawingCacheEnabled(false);

        // 计算新的位置
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int[] parentLocation = new int[2];
        recyclerView.getLocationOnScreen(parentLocation);

        // 将 ImageView 添加到 RecyclerView 的父布局
        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // The left margin is the cell's absolute screen x, and the top margin is its y relative to
        // the RecyclerView's top on screen.
        lp.setMargins(location[0], location[1] - parentLocation[1], 0, 0);
        parentView.addView(iv, lp);

        return iv;
    }

    /**
     * 创建从当前位置平移指定偏移量的动画
     *
     * @param toXValue 水平偏移量
     * @param toYValue 垂直偏移量
     */
    public final TranslateAnimation createTranslateAnimation(float toXValue, float toYValue) {
        // Starts at the view's own position and moves by absolute pixel deltas.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toXValue, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toYValue);
        animation.setDuration(ChannelAdapter.ANIMATION_DURATION);
        // Fill-after holds the snapshot at the target until onAnimationEnd removes it.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Enters edit mode and restyles only the attached children; rows created later pick up the
     * mode in onBindViewHolder.
     */
    public final void showEditIcons(RecyclerView recyclerView) {
        editMode = true;

        // Only my-item rows contain the my-layout id, so headers and hot items skip the body.
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View itemView = recyclerView.getChildAt(i);
            ImageView editIcon = itemView.findViewById(R.id.adapter_channel_item_my_edit_iv);
            RelativeLayout myLayout = itemView.findViewById(R.id.adapter_channel_item_my_layout);
            MyTextView headerTips = (MyTextView) itemView.findViewById(R.id.adapter_channel_item_my_header_tips);
            if (myLayout != null) {
                // The child's adapter position selects its "我的栏目" entry. Rows without a current
                // "我的栏目" position update only when they are next bound.
                int position = recyclerView.getChildAdapterPosition(itemView);
                if (position < 1 || position > myList.size()) {
                    continue;
                }
                GridItemEntity gridItemEntity = myList.get(position - 1);
                int agree = gridItemEntity.getAgree();
                if (editIcon != null) {
                    // Items without agree == 1 get GONE here, while binding and hideEditIcons use
                    // INVISIBLE.
                    if (agree == 1) {
                        setEditState(myLayout, true);
                        editIcon.setVisibility(View.VISIBLE);
                    } else {
                        setEditState(myLayout, false);
                        editIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Clears edit mode and hides every attached edit icon; the header button text is updated by
     * its own click handler.
     */
    public final void hideEditIcons(RecyclerView recyclerView) {
        editMode = false;

        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View itemView = recyclerView.getChildAt(i);
            ImageView editIcon = itemView.findViewById(R.id.adapter_channel_item_my_edit_iv);
            RelativeLayout myLayout = itemView.findViewById(R.id.adapter_channel_item_my_layout);
            MyTextView headerTips = (MyTextView) itemView.findViewById(R.id.adapter_channel_item_my_header_tips);
            if (myLayout != null) {
                setEditState(myLayout, false);
            }
            if (editIcon != null) {
                editIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 切换 item 的编辑态样式，当前为空实现
     */
    public final void setEditState(final View view, boolean hasBg) {
    }

    /**
     * Long press is handled in both modes; in view mode it first switches to edit mode.
     */
    public final void bindMyItemLongClick(final MyItemHolder myItemHolder) {
        myItemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return startEditDrag(myItemHolder, v);
            }
        });
    }

    /**
     * 绑定"我的栏目" Item 点击事件
     *
     * @param holder ViewHolder
     */
    public final void bindMyItemClick(final MyItemHolder holder) {
        // The holder, not a captured position, is passed so the click resolves its current adapter
        // position.
        holder.itemView.setOnClickListener(v -> onMyItemClick(holder, v));
    }

    /**
     * 绑定"推荐栏目" Item 点击事件
     *
     * @param holder ViewHolder
     */
    public final void bindHotItemClick(final HotItemHolder holder) {
        // Hot items have no long-press or drag handling; a tap always moves the item.
        holder.itemView.setOnClickListener(v -> onHotItemClick(holder, v));
    }

    /**
     * 测量 TextView 文本宽度
     *
     * @return 文本宽度 px
     */
    public final int measureTextWidth(MyTextView textView) {
        // Uses the view's paint, so the result depends on its current text size and typeface.
        TextPaint paint = textView.getPaint();
        String text = textView.getText().toString();
        return (int) paint.measureText(text);
    }

    /**
     * Gives edit mode a short-press drag: moving a finger more than LONG_PRESS_DELAY after
     * touching down starts a drag without waiting for a long press.
     */
    public final void setupDragTouch(MyItemHolder holder) {
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside edit mode the event passes through, so normal click and long click
                // handling applies.
                if (!isEditMode(ChannelAdapter.this)) {
                    return false;
                }
                // Recorded on every event so onItemDismiss removes the item last touched.
                setDragHolder(ChannelAdapter.this, holder);
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        setTouchDownTime(ChannelAdapter.this, System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTime = System.currentTimeMillis();
                        // Every move event past the 100ms threshold calls startDrag again.
                        if ((currentTime - getTouchDownTime(ChannelAdapter.this)) > LONG_PRESS_DELAY) {
                            // 手动触发拖拽
                            getItemTouchHelper(ChannelAdapter.this).startDrag(holder);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 清除按下时间
                        setTouchDownTime(ChannelAdapter.this, 0);
                        break;
                }
                // Never consumes the event, so click and long-click listeners on the same view
                // still run.
                return false;
            }
        });
    }
}
