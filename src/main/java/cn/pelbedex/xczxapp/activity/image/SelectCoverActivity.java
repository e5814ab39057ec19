/*
 * Lets the user choose which picture of an album becomes its cover. On creation the album id comes
 * from the intent, and request 21 fetches the album's pictures; the shared httpListener parses
 * them into albumList and only then builds the grid adapter, which preselects the picture flagged
 * IsCover 1. Tapping a cell moves the single selection and records picid. Confirm sends request 20
 * only when the tapped picture differs from the starting cover, and a successful reply returns
 * RESULT_OK and closes the screen.
 */
package cn.pelbedex.xczxapp.activity.image;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.Album;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.MyToast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：选择封面界面
 */
public class SelectCoverActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Only has an adapter after request 21 succeeds, so the grid stays empty until then.
     */
    private GridView gridView;
    private List<Album> albumList;
    private LayoutInflater mInflater;
    /**
     * Cell size in pixels, computed in the adapter constructor and applied only when a cell view
     * is first inflated.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Read from the intent, then sent with both requests; a tap overwrites it with the picture's
     * UserAlbumID, which parsing set to this same value.
     */
    private String albumId = "";
    /**
     * Stays empty until a cell is tapped; sent as picId in the cover update.
     */
    private String picid = "";
    /**
     * Index of the cover as loaded, or -1 if no picture is flagged; it never changes after the
     * adapter is built, so comparing it with lastPosition tells whether the user picked a
     * different picture.
     */
    private int currentPosition = -1;
    /**
     * Index of the currently selected cell, shared with the adapter; changeState clears this index
     * before marking the new one.
     */
    private int lastPosition = -1;
    private SelectCoverAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cover);
        albumId = getIntent().getStringExtra("albumId");
        initView();
    }

    private void initView() {
        //绑定控件
        initToolBar("选择封面", "确认");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.activity_select_cover_gridview);
        getAlbumPicList();
    }


    /**
     * 获取相册图片列表
     */
    private void getAlbumPicList() {
        String url = "http://www.photo-host.example/index.php?a=mobapi&f=album&m=getAlbumPicList";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("albumId", albumId);
        // 21 is the code httpListener checks to treat the reply as the picture list.
        request(21, request, httpListener, false, true);
    }

    /**
     * 更改封面
     */
    private void startChangeCover() {
        String url = "http://www.photo-host.example/index.php?a=mobapi&f=album&m=updateAlbumPrePic";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        // The user id and name come from saved preferences under the sp_user_id and sp_user_name
        // keys.
        request.add("userId", SharedPreferencesTools.getXczxUserValue(SelectCoverActivity.this, "sp_user_id"));
        request.add("userName", SharedPreferencesTools.getXczxUserValue(SelectCoverActivity.this, "sp_user_name"));
        request.add("albumId", albumId);
        request.add("picId", picid);
        // 20 routes the reply to the cover-changed branch of httpListener.
        request(20, request, httpListener, false, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:
                // Equal positions mean nothing new was chosen, including when the user taps the
                // original cover again, so the screen just closes.
                if (currentPosition != lastPosition) {
                    startChangeCover();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private class SelectCoverAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * One flag per picture, in albumList order, telling whether its checkbox shows as
         * selected.
         */
        private Vector<Boolean> vector = new Vector<Boolean>();

        private SelectCoverAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            itemWidth = Utils.getScreenWidth(mContext) / 3;
            // The grid shows three columns and about four rows: for a 1080 px wide screen each
            // cell is 360 px wide, and the height is a quarter of the screen after removing 65 dp
            // and the status bar.
            itemHeight = (Utils.getScreenHeight(mContext) - Utils.dip2px(mContext, 65.0F) - Utils.getStatusBarHeight(mContext)) / 4;
            // Must run after albumList is filled; if several pictures are flagged, the last one
            // wins the positions while each keeps a true flag.
            for (int i = 0; i < albumList.size(); i++) {
                int isCove = albumList.get(i).getIsCover();
                if (isCove == 1) {
                    lastPosition = i;
                    currentPosition = lastPosition;
                    vector.add(true);
                } else {
                    vector.add(false);
                }
            }
        }

        /**
         * Keeps at most one flag true when starting from one cover. For example, with the cover at
         * 2, tapping 5 sets flag 2 false and flag 5 true, and lastPosition becomes 5. Tapping the
         * selected cell clears then toggles it back to true, so it stays selected.
         */
        private void changeState(int position) {
            if (lastPosition != -1) {
                vector.setElementAt(false, lastPosition);
            }
            vector.setElementAt(!vector.elementAt(position), position);
            lastPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero while the list is null or empty.
            return albumList==null?0:albumList.size()>0?albumList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return albumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.modify_cover_adapter_item, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.modify_cover_adapter_item_layout);
                holder.ivThumb = (ImageView) convertView.findViewById(R.id.modify_cover_adapter_item_iv);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.modify_cover_adapter_item_checkbox);
                // Sizing runs only for new views, because recycled views already carry the cell
                // size.
                setLayout(holder.layout);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if(albumList!=null && albumList.size()>0){
                Glide
                        .with(mContext)
                        .load(albumList.get(position).getUserAlbumPicThumbnailUrl())
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.mipmap.icon_logo)
                        .error(R.mipmap.icon_logo)
                        .into(holder.ivThumb);
            }
            // A fresh listener is set on every bind because recycled views may now show a
            // different position.
            holder.layout.setOnClickListener(new MyOnClickListener(position));

            // The selection is redrawn from the flags on each bind, so recycled views don't keep a
            // stale checkmark.
            if (vector.elementAt(position)) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
            return convertView;
        }

        private void setLayout(View view) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            view.setLayoutParams(lp);
        }

        private class Holder {
            private RelativeLayout layout;
            private ImageView ivThumb;
            private ImageView checkBox;
        }

        private class MyOnClickListener implements View.OnClickListener {
            private int position = -1;

            private MyOnClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                changeState(position);
                if (albumList != null && albumList.size() > 0) {
                    // Copies the tapped picture's ids into the activity fields that
                    // startChangeCover sends.
                    albumId = albumList.get(position).getUserAlbumID();
                    picid = albumList.get(position).getUserAlbumPicID();
                    Logcat.I("=======所选图片Id=======" + picid);
                }
            }
        }
    }

    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            try {
                JSONObject object = new JSONObject(result);
                String code = object.getString("code");
                String msg = object.getString("msg");
                // Only a code of "yes" counts as success; any other reply just shows its msg.
                if ("yes".equals(code)) {
                    if (what == 21) {
                        // A new list replaces any earlier one, and a new adapter is built from it,
                        // which resets the selection from the server's IsCover flags.
                        albumList = new ArrayList<Album>();
                        JSONArray jsonArray = object.getJSONArray("picList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Album album = new Album();
                            album.setUserAlbumID(albumId);
                            album.setUserAlbumPicID(obj.getString("UserAlbumPicID"));
                            album.setIsCover(obj.getInt("IsCover"));
                            // The server returns relative paths, so the host is prefixed to each
                            // picture URL.
                            album.setUserAlbumPicUrl("http://www.photo-host.example" + obj.getString("UserAlbumPicUrl"));
                            album.setUserAlbumPicThumbnailUrl("http://www.photo-host.example" + obj.getString("UserAlbumPicThumbnailUrl"));
                            album.setUserAlbumPicCompressUrl("http://www.photo-host.example" + obj.getString("UserAlbumPicCompressUrl"));
                            albumList.add(album);
                        }
                        adapter = new SelectCoverAdapter(SelectCoverActivity.this);
                        gridView.setAdapter(adapter);
                    }else if(what==20){
                        MyToast.show(SelectCoverActivity.this,msg);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    MyToast.show(SelectCoverActivity.this, msg);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, leaving the screen as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }
    };
}
