/*
 * Lets the user tick several pictures of an album and delete them together. initView reads the
 * album id and user id, then loadAlbumPics posts the album id. On a "yes" code with a non-empty
 * list, it builds DeleteGridAdapter and attaches itemClickListener. The adapter seeds
 * checkedStates with false for every position; taps flip both the tile's checkbox and that map
 * entry, and getView redraws checkboxes from the map. The confirm button calls deleteSelected,
 * which joins the checked picture ids with "@@" and posts them; on success it posts a
 * PublishSuccessEvent and finishes.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AlbumDeleteImageActivity extends BaseActivity {
    private GridView gridView;

    private UserInfo userInfo;
    /**
     * Rebuilt from checkedStates on each confirm, so it never carries picks over from an earlier
     * press.
     */
    private String selectedPicIds = "";
    /**
     * Set only by a successful list response; the adapter and getSelectedPicIds both index into it
     * by position.
     */
    private List<AlbumBean> albumList;
    private String userId;

    private String albumId = "";

    /**
     * Keyed by grid position, not by picture id. It holds the check state because grid cells are
     * recycled and a cell's checkbox cannot keep it alone. getSelectedPicIds unboxes every entry,
     * so each position must be filled first, which the adapter constructor does.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    private DeleteGridAdapter adapter;

    @Override
    protected void initView() {
        albumId = getIntent().getStringExtra("albumId");

        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userId = userInfo.getUserID();
        }
        setCommonTitle("图片删除");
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
                // Confirm always goes through deleteSelected, which itself refuses an empty
                // selection.
                deleteSelected();
                break;
        }
    }

    private void loadAlbumPics() {
        final HttpRequest request = new HttpRequest("https://app-server.example/index.php?a=mobapi&f=album&m=getAlbumPicList",
                RequestMethod.POST);
        request.add("albumId", albumId);
        // The failure paths match the cover screen: a transport failure shows the response
        // message, an empty or unparsable body shows a fixed text, and a non-"yes" code shows the
        // server's msg.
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
                                    adapter = new DeleteGridAdapter(AlbumDeleteImageActivity.this);
                                    gridView.setAdapter(adapter);
                                    // The click listener is attached only after the adapter has
                                    // filled checkedStates, so every tap overwrites an existing
                                    // entry.
                                    gridView.setOnItemClickListener(itemClickListener);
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

    /**
     * Builds the id list, drops the trailing separator and posts it with the user id; with nothing
     * ticked it only shows a prompt and sends nothing.
     */
    private void deleteSelected() {
        selectedPicIds = getSelectedPicIds();
        //去掉末尾的分隔符
        if (selectedPicIds.endsWith("@@")) {
            // Example: pictures with ids 12 and 15 ticked give "12@@15@@", trimmed to "12@@15".
            // With none ticked the string is empty, does not end with "@@", and stays empty.
            selectedPicIds = selectedPicIds.substring(0, selectedPicIds.length() - 2);
        }

        if (!TextUtils.isEmpty(selectedPicIds)) {
            final HttpRequest request = new HttpRequest("https://app-server.example/index.php?a=mobapi&f=album&m=deleteAlbumPics", RequestMethod.POST);
            request.add("picIds", selectedPicIds);
            request.add("userId", userId);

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
                                // The server message is shown whatever the code is; only "yes"
                                // posts the event on the default EventBus and closes the screen.
                                CustomToast.INSTANCE.show(msg);
                                if ("yes".equals(code)) {//成功返回
                                    EventBus.getDefault().post(new PublishSuccessEvent());
                                    finish();
                                }
                            } else {
                                CustomToast.INSTANCE.show("图片删除失败");
                            }
                        } else {
                            CustomToast.INSTANCE.show("图片删除失败");
                        }
                    } else {
                        CustomToast.INSTANCE.show(response.getMessage());
                    }
                }
            });
        } else {
            CustomToast.INSTANCE.show("请选择所需要删除的图片");
        }
    }

    /**
     * Walks albumList in order and appends each checked picture's id followed by "@@". It returns
     * an empty string when the list was never loaded or nothing is ticked.
     */
    private String getSelectedPicIds() {
        StringBuffer picIds = new StringBuffer();
        picIds.setLength(0);

        if (albumList != null) {
            for (int i = 0; i < albumList.size(); i++) {
                if (checkedStates.get(i)) {
                    picIds.append(albumList.get(i).getPicId());
                    picIds.append("@@");
                }
            }
        }

        LogUtils.info("----------图片id-----------" + picIds.toString());
        return picIds.toString();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The view passed in is the tapped tile, so its own checkbox is flipped directly for
            // immediate feedback, while the map keeps the state for later redraws.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id
                    .album_delete_adapter_item_checkbox);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                checkedStates.put(position, false);
            } else {
                checkBox.setChecked(true);
                checkedStates.put(position, true);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_cover;
    }

    /**
     * Grid adapter over the outer albumList. Constructing it resets every check state to false;
     * the toggling itself lives in itemClickListener, not here.
     */
    private class DeleteGridAdapter extends BaseAdapter {
        private int itemWidth = 0;
        private int itemHeight = 0;

        private Context context;
        private LayoutInflater inflater;

        public DeleteGridAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            // Same sizing as the cover grid: three tiles per row, and the height divides the
            // screen below the status bar and a 65dp band into four rows.
            itemWidth = ScreenSize.width / 3;
            itemHeight = (ScreenSize.height - StringUtils.dp2px(context, 65) - StringUtils
                    .getStatusBarHeight
                            (this.context)) / 4;

            if (albumList != null && albumList.size() > 0) {
                for (int i = 0; i < albumList.size(); i++) {
                    checkedStates.put(i, false);
                }
            }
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
            DeleteViewHolder holder = null;

            // Inflates and sizes a tile only when no view is recycled; otherwise the holder comes
            // back through the view's tag.
            if (convertView == null) {
                holder = new DeleteViewHolder();
                convertView = inflater.inflate(R.layout.album_delete_adapter_item, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id
                        .album_delete_adapter_item_layout);
                holder.image = (ImageView) convertView.findViewById(R.id.album_delete_adapter_item_iv);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.album_delete_adapter_item_checkbox);

                StringUtils.setViewSize(holder.layout, itemWidth, itemHeight);
                convertView.setTag(holder);
            } else {
                holder = (DeleteViewHolder) convertView.getTag();
            }

            if (albumList != null && albumList.size() > 0) {
                AlbumBean mAlbum = albumList.get(i);

                ImageLoader.display(context, "https://app-server.example" + mAlbum.getPicThumbUrl(), holder.image, null);
            }
            // Always sets the checkbox from the map, since a recycled cell may still show the
            // previous position's state.
            if (checkedStates.get(i)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        private class DeleteViewHolder {
            private RelativeLayout layout;
            private ImageView image;
            private CheckBox checkBox;
        }
    }
}
