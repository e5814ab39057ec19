/*
 * Lets the user pick one picture of an album as its cover. initView reads the album id and the
 * stored user, then loadAlbumPics posts the album id. On a "yes" code with a non-empty list, it
 * builds AlbumGridAdapter, which marks the picture flagged as cover and records its index in both
 * initialCoverIndex and selectedIndex. Tapping a tile moves the single selection and stores that
 * picture's id in picId. The confirm button sends updateCover only when the selected index differs
 * from the initial one; on success it posts a PublishSuccessEvent and finishes.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.AlbumBean;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.BaseListBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.event.PublishSuccessEvent;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.CustomToast;

import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

public class AlbumCoverActivity extends BaseActivity {
    private String userId;
    /**
     * Filled from the "albumId" intent extra in initView and sent with both the list request and
     * the update request.
     */
    private String albumId = "";
    /**
     * Stays empty until a tile is tapped; CoverClickListener then overwrites it with the tapped
     * picture's id, and updateCover sends it.
     */
    private String picId = "";
    private String userName;

    private int initialCoverIndex = -1;//初始封面
    private int selectedIndex = -1;//选中的封面
    private GridView gridView;

    private UserInfo userInfo;
    /**
     * Set only by a successful list response; the adapter reads this field directly instead of
     * holding its own list, so it must be assigned before the adapter is built.
     */
    private List<AlbumBean> albumList;
    private AlbumGridAdapter adapter;

    @Override
    protected void initView() {
        albumId = getIntent().getStringExtra("albumId");

        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userId = userInfo.getUserID();
            userName = userInfo.getUserName();
        }
        setCommonTitle("选择封面");
        tvRight.setText("确认");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.activity_album_cover_gridview);

        loadAlbumPics();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.common_toolbar_right:
                // Both indexes start at -1, so with no cover flagged and no tap they match and the
                // screen just closes. Tapping the current cover also leaves them equal, so no
                // request is sent. Any other tap makes them differ, and by then picId holds that
                // tile's id.
                if (initialCoverIndex != selectedIndex) {
                    updateCover();
                } else {
                    finish();
                }
                break;
        }
    }

    private void loadAlbumPics() {
        final HttpRequest request = new HttpRequest("https://app-server.example/index.php?a=mobapi&f=album&m=getAlbumPicList",
                RequestMethod.POST);
        request.add("albumId", albumId);
        // The callback has three failure paths: a transport failure shows the response message, an
        // empty body or unparsable JSON shows a fixed text, and a non-"yes" code shows the
        // server's msg. A "yes" with an empty list leaves the grid without an adapter.
        request(request, true, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String result = response.getResult();
                    if (!TextUtils.isEmpty(result)) {
                        LogUtils.info("-----获取相册信息---------" + result);
                        BaseListBean info = BaseListBean.fromJson(result, AlbumBean.class);
                        if (info != null) {
                            String code = info.getCode();
                            String msg = info.getMsg();

                            if ("yes".equals(code)) {//成功返回
                                albumList = info.getData();
                                if (albumList != null && albumList.size() > 0) {
                                    adapter = new AlbumGridAdapter(AlbumCoverActivity.this);
                                    gridView.setAdapter(adapter);
                                }
                            } else {//失败返回
                                CustomToast.INSTANCE.show(msg);
                            }
                        } else {
                            CustomToast.INSTANCE.show("获取相册信息失败");
                        }
                    } else {
                        CustomToast.INSTANCE.show("获取相册信息失败");
                    }
                } else {
                    CustomToast.INSTANCE.show(response.getMessage());
                }
            }
        });
    }

    private void updateCover() {
        final HttpRequest request = new HttpRequest("https://app-server.example/index.php?a=mobapi&f=album&m=updateAlbumPrePic",
                RequestMethod.POST);
        request.add("userId", userId);
        request.add("userName", userName);
        request.add("albumId", albumId);
        request.add("picId", picId);

        // Sends the stored user fields along with the album and picture ids; userId and userName
        // stay null if no user info was stored.
        request(request, true, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String result = response.getResult();
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode info = BaseCode.fromJson(result, BaseCode.class);
                        if (info != null) {
                            String code = info.getCode();
                            String msg = info.getMsg();
                            // The server message is shown whatever the code is; only "yes" posts
                            // the event on the default EventBus and closes the screen.
                            CustomToast.INSTANCE.show(msg);
                            if ("yes".equals(code)) {//成功返回
                                EventBus.getDefault().post(new PublishSuccessEvent());
                                finish();
                            }
                        } else {
                            CustomToast.INSTANCE.show("封面修改失败");
                        }
                    } else {
                        CustomToast.INSTANCE.show("封面修改失败");
                    }
                } else {
                    CustomToast.INSTANCE.show(response.getMessage());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_cover;
    }

    /**
     * Grid adapter over the outer albumList. It also writes the outer selectedIndex and
     * initialCoverIndex, so building it resets the selection to whatever the server marks as
     * cover.
     */
    private class AlbumGridAdapter extends BaseAdapter {
        private int itemWidth = 0;
        private int itemHeight = 0;
        /**
         * One flag per picture, in the same order as albumList; getView reads it by position to
         * set the check image's selected state.
         */
        private Vector<Boolean> selectedStates = new Vector<>();

        private Context context;
        private LayoutInflater inflater;

        public AlbumGridAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            // Three tiles per row, with the height sized so four rows fill the screen below the
            // status bar and a 65dp band. Example: on a 1080x1920 screen with 195px for 65dp and a
            // 72px status bar, tiles are 360 wide and (1920-195-72)/4 = 413 high.
            itemWidth = ScreenSize.width / 3;
            itemHeight = (ScreenSize.height - StringUtils.dp2px(context, 65) - StringUtils.getStatusBarHeight
                    (this.context)) / 4;

            // A picture whose isCover is 1 becomes both the initial and the current selection, so
            // confirming without a tap makes no request.
            for (int i = 0; i < albumList.size(); i++) {
                if (albumList.get(i).getIsCover() == 1) {
                    selectedIndex = i;
                    initialCoverIndex = selectedIndex;

                    selectedStates.add(true);
                } else {
                    selectedStates.add(false);
                }
            }
        }

        /**
         * Clears the old flag first, then toggles the tapped one. If position 2 is selected and 5
         * is tapped, 2 goes false and 5 goes from false to true. If 2 is tapped again, it is
         * cleared and then toggled back to true, so one tile stays selected.
         */
        private void selectItem(int position) {
            if (selectedIndex != -1) {
                selectedStates.setElementAt(false, selectedIndex);
            }
            selectedStates.setElementAt(!selectedStates.elementAt(position), position);
            selectedIndex = position;

            // Redraws the grid so each visible tile's check image matches selectedStates.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (albumList != null && albumList.size() > 0) {
                return albumList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (albumList != null && albumList.size() > 0) {
                return albumList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            CoverViewHolder holder = null;

            // Inflates and sizes a tile only when no view is recycled; a recycled view brings its
            // holder through its tag and already has its size.
            if (convertView == null) {
                holder = new CoverViewHolder();
                convertView = inflater.inflate(R.layout.select_image_adapter_item, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id
                        .select_image_adapter_item_layout);
                holder.image = (ImageView) convertView.findViewById(R.id.select_image_adapter_item_iv);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.select_image_adapter_item_checkbox);

                StringUtils.setViewSize(holder.layout, itemWidth, itemHeight);
                convertView.setTag(holder);
            } else {
                holder = (CoverViewHolder) convertView.getTag();
            }

            if (albumList != null && albumList.size() > 0) {
                AlbumBean mAlbum = albumList.get(i);

                // The thumbnail path from the bean is appended to the server base address.
                ImageLoader.display(context, "https://app-server.example" + mAlbum.getPicThumbUrl(), holder.image, null);
                // A new listener is set on every bind because recycled views move between
                // positions; each listener carries this bind's position and picture.
                holder.layout.setOnClickListener(new CoverClickListener(i, mAlbum));

                if (selectedStates.elementAt(i)) {
                    holder.checkBox.setSelected(true);
                } else {
                    holder.checkBox.setSelected(false);
                }
            }
            return convertView;
        }

        private class CoverClickListener implements View.OnClickListener {
            private int position = -1;
            private AlbumBean bean;

            private CoverClickListener(int position, AlbumBean bean) {
                this.position = position;
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                selectItem(position);
                // Runs after selectItem, so picId always belongs to the tile now held in
                // selectedIndex.
                picId = bean.getPicId();
                LogUtils.debug("-------------所选图片Id-----------" + picId);
            }
        }

        private class CoverViewHolder {
            private RelativeLayout layout;
            private ImageView image;
            private ImageView checkBox;
        }
    }
}
