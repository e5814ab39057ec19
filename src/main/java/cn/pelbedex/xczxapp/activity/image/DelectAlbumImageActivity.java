/*
 * Shows the pictures of one album, whose id comes from the launching intent, in a grid where the
 * user ticks pictures, then asks the server to delete the ticked ones. onCreate sizes the cells
 * and initView requests the picture list. A response tagged 21 fills albumList and attaches a new
 * adapter and click listener. Taps toggle entries in mSelectMap, which is keyed by index into
 * albumList and shared by the adapter, the click listener and getSelectPicId. The confirm button
 * calls startDelete, which sends the joined ids tagged 22; on success the activity returns
 * RESULT_OK and finishes.
 */
package cn.pelbedex.xczxapp.activity.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除相册图片
 */
public class DelectAlbumImageActivity extends BaseAppCompatActivity implements View.OnClickListener{

  private DeletePicAdapter adapter;
  private List<Album> albumList;
  private GridView gridView;
  private LayoutInflater mInflater;
  /**
   * Cell size in pixels, computed once in onCreate and applied to each newly inflated grid cell.
   */
  private int itemWidth = 0;
  private int itemHeight = 0;
  private String albumId = "";
  private String picid = "";
  private String selectPicId = "";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_cover);
    albumId = getIntent().getStringExtra("albumId");
    mInflater = LayoutInflater.from(this);
    // A third of the screen width gives three columns. For height, the screen height minus
    // Utils.dip2px(this, 65) and the status bar is split into four rows; e.g. 1920 - 195 - 72 =
    // 1653, and 1653 / 4 = 413 after integer division.
    itemWidth = Utils.getScreenWidth(this) / 3;
    itemHeight = (Utils.getScreenHeight(this) - Utils.dip2px(this, 65)
        - Utils.getStatusBarHeight(this)) / 4;
    initView();
  }

  /**
   * 初始化View
   */
  private void initView() {
    initToolBar("图片删除", "确认");
    ivActivityLeft.setOnClickListener(this);
    tvActivityRight.setOnClickListener(this);
    gridView = (GridView) findViewById(R.id.activity_select_cover_gridview);
    // The grid stays empty until the list response tagged 21 arrives.
    getAlbumPicList();
  }

  /**
   * 获取所有选中图片id
   */
  private String getSelectPicId() {
    // Appends each selected id followed by "@@", in list order: ids 7 and 9 give "7@@9@@", and no
    // selection gives an empty string.
    StringBuffer sb = new StringBuffer();
    sb.setLength(0);
    // albumList is null until the list response arrives, so an early call returns an empty string.
    for (int i = 0; albumList != null && i < albumList.size(); i++) {
      if (mSelectMap.get(i)) {
        String id = albumList.get(i).getUserAlbumPicID();
        sb.append(id).append("@@");
      }
    }
    Logcat.I("图片id:" + sb.toString());
    return sb.toString();
  }

  /**
   * Maps grid position to ticked state, using the same indexes as albumList; the adapter
   * constructor seeds every position with false.
   */
  private Map<Integer, Boolean> mSelectMap = new HashMap<>();

  private AdapterView.OnItemClickListener onItemClickListener =
      new AdapterView.OnItemClickListener() {
        // Flips the tapped cell's checkbox and records the new state, so getView can restore it on
        // recycled cells and getSelectPicId can read it.
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          CheckBox checkBox =
              (CheckBox) view.findViewById(R.id.delete_pic_adapter_item_checkbox);
          boolean theBack = true;
          if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            theBack = false;
            mSelectMap.put(position, theBack);
          } else {
            checkBox.setChecked(true);
            theBack = true;
            mSelectMap.put(position, theBack);
          }
        }
      };

  /**
   * 获取当前相册内图片列表
   */
  private void getAlbumPicList() {
    String url = "http://www.server.example/index.php?a=mobapi&f=album&m=getAlbumPicList";
    Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
    request.add("albumId", albumId);
    // Request code 21 sends the response to the list-building branch of httpListener.
    request(21, request, httpListener, false, true);
  }

  private class DeletePicAdapter extends BaseAdapter{

    /**
     * Seeds false for every index, so getView and getSelectPicId find an entry for each position.
     * A new adapter is built for each list response, which clears all earlier selections.
     */
    private DeletePicAdapter(){
      if (albumList != null && albumList.size() > 0) {
        for (int i = 0; i < albumList.size(); i++) {
          mSelectMap.put(i, false);
        }
      }
    }

    @Override public int getCount() {
      return albumList != null && albumList.size() > 0
          ? albumList.size() : 0;
    }

    @Override public Object getItem(int position) {
      return albumList.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses convertView through the Holder tag. setLayout runs only for freshly inflated cells,
     * because recycled cells keep their size.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      Holder holder;
      if(convertView == null){
        holder = new Holder();
        convertView = mInflater.inflate(R.layout.delete_pic_adapter_item, null);
        holder.layout = (RelativeLayout) convertView.findViewById(R.id.delete_pic_adapter_item_layout);
        holder.ivThumb = (ImageView) convertView.findViewById(R.id.delete_pic_adapter_item_iv);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.delete_pic_adapter_item_checkbox);
        setLayout(holder.layout);
        convertView.setTag(holder);
      }else{
        holder = (Holder) convertView.getTag();
      }
      // Loads the thumbnail center-cropped with a cross-fade, using the logo as placeholder and on
      // error.
      if (albumList != null && albumList.size() > 0) {
        Glide.with(DelectAlbumImageActivity.this)
            .load(albumList.get(position).getUserAlbumPicThumbnailUrl())
            .centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .placeholder(R.mipmap.icon_logo)
            .error(R.mipmap.icon_logo)
            .into(holder.ivThumb);
      }

      // 根据mSelectMap来设置checkbox的选中状况
      if(mSelectMap.get(position)) {
        holder.checkBox.setChecked(true);
      } else {
        holder.checkBox.setChecked(false);
      }
      return convertView;
    }
    private class MyOnClickListener implements View.OnClickListener {
      private int position = -1;
      private MyOnClickListener(int position) {
        this.position = position;
      }
      @Override
      public void onClick(View v) {
        if (albumList != null && albumList.size() > 0) {
        }
      }
    }

    private class Holder{
      private RelativeLayout layout;
      private ImageView ivThumb;
      private CheckBox checkBox;
    }

    /**
     * Overwrites the cell's existing layout params with the computed width and height.
     */
    private void setLayout(View view){
      ViewGroup.LayoutParams lp = view.getLayoutParams();
      lp.width = itemWidth;
      lp.height = itemHeight;
      view.setLayoutParams(lp);
    }
  }

  private HttpListener<String> httpListener = new HttpListener<String>() {
    @Override
    public void onSucceed(int what, Response<String> response) {
      // The body must be JSON with "code" and "msg". Only code "yes" counts as success; anything
      // else just shows msg.
      String result = response.get();
      try {
        JSONObject object = new JSONObject(result);
        String code = object.getString("code");
        String msg = object.getString("msg");
        if("yes".equals(code)){
          // The request code tells which call answered: 21 is the picture list, 22 is the
          // deletion.
          if(what == 21){
            // Each list response replaces the previous list. Server paths are prefixed with the
            // host to make full URLs.
            albumList = new ArrayList<>();
            JSONArray jsonArray = object.getJSONArray("picList");
            for(int i = 0; i < jsonArray.length(); i++){
              JSONObject obj = jsonArray.getJSONObject(i);
              Album album = new Album();
              album.setUserAlbumID(albumId);
              album.setUserAlbumPicID(obj.getString("UserAlbumPicID"));
              album.setIsCover(obj.getInt("IsCover"));
              album.setUserAlbumPicUrl("http://www.server.example" + obj.getString("UserAlbumPicUrl"));
              album.setUserAlbumPicThumbnailUrl("http://www.server.example" + obj.getString("UserAlbumPicThumbnailUrl"));
              album.setUserAlbumPicCompressUrl("http://www.server.example" + obj.getString("UserAlbumPicCompressUrl"));
              albumList.add(album);
            }
            // The adapter must be built after albumList is filled, because its constructor seeds
            // mSelectMap from the list size.
            adapter = new DeletePicAdapter();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(onItemClickListener);
          } else if(what == 22){
            MyToast.show(DelectAlbumImageActivity.this, msg);
            // RESULT_OK tells the calling screen that pictures were deleted.
            setResult(RESULT_OK);
            finish();
          }
        } else {
          MyToast.show(DelectAlbumImageActivity.this, msg);
        }
      } catch (JSONException e) {
        // A body that is not valid JSON, or that lacks an expected key, is only printed; the
        // screen stays as it was.
        e.printStackTrace();
      }
    }

    @Override
    public void onFailed(int what, Response<String> response) {

    }
  };

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // The left toolbar button leaves without deleting; the right one confirms the deletion.
      case R.id.toolbar_activity_left:
        this.finish();
        break;
      case R.id.toolbar_activity_right:
        startDelete();
        break;
      default:
        break;
    }
  }

  /**
   * 开始删除
   */
  private void startDelete() {
    selectPicId = getSelectPicId();
    // Drops the trailing separator, so "7@@9@@" is sent as picIds "7@@9".
    if (selectPicId.endsWith("@@")) {
      selectPicId = selectPicId.substring(0, selectPicId.length() - 2);
    }
    // An empty id string means nothing is ticked, so no request is sent and a toast asks the user
    // to select pictures.
    if (selectPicId != null && !"".equals(selectPicId)) {
      String url = "http://www.server.example/index.php?a=mobapi&f=album&m=deleteAlbumPics";
      Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
      request.add("picIds", selectPicId);
      // The user id is read from shared preferences under "sp_user_id"; request code 22 routes the
      // reply to the finish branch.
      request.add("userId", SharedPreferencesTools.getXczxUserValue(this, "sp_user_id"));
      request(22, request, httpListener, false, true);
    } else {
      MyToast.show(this, "请选择所需要删除的图片");
    }
  }
}
