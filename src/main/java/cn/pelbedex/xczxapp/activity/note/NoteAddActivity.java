/*
 * Lets the user compose or edit a note as an ordered list of text, image and video items in a
 * swipe list, then posts the title and the items as JSON to an add or an edit endpoint. Taps on an
 * item's icons record editPosition and whether the next media replaces an item or is inserted,
 * then open a chooser dialog. Text edits come back as NoteEditEvent on the main thread. A chosen
 * image or video passes through three chained requests, createMatter, uploadFile and
 * markMatterDone, which share xPanToken, fileAlias and the progress dialog; the URL from the last
 * step becomes the item's src. At start the stored login data fills the note credentials, and
 * syncUserInfo refreshes them from the server.
 */
package cn.pelbedex.xczxapp.activity.note;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.adapter.NoteAddAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.NoteItem;
import cn.pelbedex.xczxapp.entity.RectModel;
import cn.pelbedex.xczxapp.entity.User;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.entity.XNote;
import cn.pelbedex.xczxapp.entity.XPan;
import cn.pelbedex.xczxapp.utils.PictureHelper;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.view.CompressDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.SelectDialog;

import com.google.gson.Gson;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.pelbedex.xczxapp.event.NoteChangedEvent;
import cn.pelbedex.xczxapp.event.NoteEditEvent;

import com.google.gson.reflect.TypeToken;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.listener.MediaSelectCallback;

/**
 * items is the one list behind the adapter: every change below mutates it in place, then either
 * notifies the adapter or hands the same list back with setItems.
 */
public class NoteAddActivity extends BaseActivity {

    private EditText titleEdit;

    private SwipeRecyclerView recyclerView;
    private NoteAddAdapter adapter;
    private List<NoteItem> items;

    /* 附件选择弹框 */
    private SelectDialog attachDialog;
    private SelectDialog mediaDialog;
    private List<String> attachOptions;
    private List<String> mediaOptions;

    /* 用户信息 */
    private UserInfo userInfo;
    private XNote note;
    private String userSign;

    /**
     * True only when the launching bundle carries a "note" parcelable; it picks the toolbar
     * labels, the endpoint in submitNote and whether the note id is sent.
     */
    private boolean isEditMode;

    private NoteItem editItem;
    private int noteId;
    private String title;
    /**
     * Index for the next insert or replace, set by the item tap that opened a chooser and read
     * when the upload finishes or the text editor reports back.
     */
    private int editPosition;
    /**
     * Cleared when a chooser dialog or the picker is cancelled and when any of the three upload
     * requests fails, so a later upload does not overwrite an item by mistake.
     */
    private boolean isReplacing;
    private CompressDialog compressDialog;

    /**
     * Sent as the x-token header in the first and third upload steps; syncUserInfo may replace it
     * with a fresh value.
     */
    private String xPanToken;
    private String uploadUrl;
    /**
     * Set by createMatter from the response's data.alias and used by markMatterDone to build its
     * URL, so the steps must run in this order.
     */
    private String fileAlias;

    /**
     * Also handed to CompressDialog in createMatter, so one listener serves both the list rows and
     * the progress dialog.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View v, int position) {
            // A position of -1 is taken as a cancel: every pending HTTP call is cancelled and the
            // progress dialog is closed; no list index is touched.
            if(position == -1){
                HttpUtils.getInstance().cancelAll();
                dismissCompressDialog();
            }else{
                switch (v.getId()) {
                case R.id.adapter_note_add_item_top_iv:
                    // 添加附件
                    editPosition = position;
                    // An add (not a replace) makes markMatterDone insert a new item at editPosition
                    // instead of overwriting the one there.
                    isReplacing = false;
                    if (!attachDialog.isShowing()) {
                        attachDialog.show();
                    }
                    break;

                case R.id.adapter_note_add_item_bottom_iv:
                    // 添加附件
                    editPosition = position + 1;
                    isReplacing = false;
                    if (!attachDialog.isShowing()) {
                        attachDialog.show();
                    }
                    break;

                case R.id.adapter_note_add_item_delete:

                    // Removes by index and notifies only that row, so the positions of the rows
                    // after it shift down by one.
                    items.remove(position);

                    if (adapter != null) {
                        adapter.notifyItemRemoved(position);
                    }

                    break;

                case R.id.adapter_note_add_item_thumb:

                    editPosition = position;
                    NoteItem item = items.get(position);
                    String mimeType = item.getMimeType();
                    // Only rows whose mime type is "text/plain" or "text" open the media chooser
                    // in replace mode; taps on other rows' thumbnails just set editPosition.
                    if ("text/plain".equals(mimeType) || "text".equals(mimeType)) {
                        isReplacing = true;
                        if (!mediaDialog.isShowing()) {
                            mediaDialog.show();
                        }
                    }
                    break;

                case R.id.adapter_note_add_item_content:
                    // 编辑文字
                    NoteItem textItem = items.get(position);
                    String content = textItem.getContent();
                    // Opens the text editor for an existing row; without an addItem flag the
                    // resulting event overwrites the row at this position.
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("content", content);
                    openActivity(EditTextActivity.class, bundle);
                    break;

                default:
                    break;
                }
            }

        }
    };

    private SelectDialog.SelectDialogListener attachListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cases follow the order of attachOptions built in initViews: 0 album, 1 video, 2
            // text.
            switch (position) {
            case 0:
                // 相册
                openPicker(SelectMimeType.ofImage());
                break;
            case 1:
                // 视频
                openPicker(SelectMimeType.ofVideo());
                break;
            case 2:
                // 文字
                Bundle bundle = new Bundle();
                // A new text item goes to editPosition; the addItem flag makes onMessageEvent
                // insert rather than overwrite.
                bundle.putInt("position", editPosition);
                bundle.putBoolean("addItem", true);
                openActivity(EditTextActivity.class, bundle);
                break;
            default:
                break;
            }
        }
    };

    private SelectDialog.SelectDialogCancelListener attachCancelListener = new SelectDialog.SelectDialogCancelListener() {
        @Override
        public void onCancelClick(View v) {
            // Closing the chooser without a choice ends the pending add, so the replace flag must
            // not linger.
            isReplacing = false;
        }
    };

    private SelectDialog.SelectDialogListener mediaListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The media chooser offers only album and video; any other index is ignored.
            if (position == 0) {
                // 相册
                openPicker(SelectMimeType.ofImage());
            } else if (position == 1) {
                // 视频
                openPicker(SelectMimeType.ofVideo());
            }
        }
    };

    private SelectDialog.SelectDialogCancelListener mediaCancelListener = new SelectDialog.SelectDialogCancelListener() {
        @Override
        public void onCancelClick(View v) {
            isReplacing = false;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_note_add;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a second register call from being made for the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching an activity that is already destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteEditEvent event) {
        if (event != null) {
            int position = event.getPosition();
            String content = event.getContent();

            // An add inserts a new "text/plain" item at the event position: with items [A, B] and
            // position 1 the list becomes [A, new, B].
            if (event.isAdd()) {
                NoteItem item = new NoteItem();
                item.setMimeType("text/plain");
                item.setContent(content);

                // items can still be null here when no note was passed in or its stored JSON
                // failed to parse.
                if (items == null) {
                    items = new ArrayList<>();
                }

                items.add(position, item);

                if (adapter != null) {
                    adapter.setItems(items);
                }

            } else {
                // An edit changes the content of the existing item at the position and redraws the
                // whole list.
                NoteItem item = items.get(position);
                item.setContent(content);
                items.set(position, item);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void initViews() {
        super.initViews();

        // 获取上一个页面数据
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Data from the previous screen arrives in the "bundle" extra; a "note" parcelable in it
        // switches the screen to edit mode and supplies title, id and items.
        if (bundle != null) {
            editItem = bundle.getParcelable("note");
            if (editItem != null) {
                isEditMode = true;

                this.title = editItem.getTitle();
                noteId = editItem.getNoteId();

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<NoteItem>>() {
                }.getType();
                // The note body is stored as a JSON array of NoteItem; if parsing throws, items is
                // left null and the list starts empty.
                try {
                    items = gson.fromJson(editItem.getJson(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                    items = null;
                }
            }
        }

        titleEdit = findViewById(R.id.note_add_title);

        recyclerView = findViewById(R.id.note_add_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter may receive a null list; later additions create the list and pass it with
        // setItems.
        adapter = new NoteAddAdapter(this, items, itemClickListener);
        recyclerView.setAdapter(adapter);

        // 添加附件
        attachOptions = new ArrayList<>();
        attachOptions.add("相册");
        attachOptions.add("视频");
        attachOptions.add("文字");
        // The chooser reports its choice through attachListener and a dismissal through
        // attachCancelListener.
        attachDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, attachListener, attachCancelListener,
                attachOptions);

        // 替换图片或视频
        mediaOptions = new ArrayList<>();
        mediaOptions.add("相册");
        mediaOptions.add("视频");
        mediaDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, mediaListener, mediaCancelListener,
                mediaOptions);

        // 登录信息
        userInfo = PreferenceStore.getInstance().getUserInfo();
        // Without stored login data note stays null, and none of the credential fields are filled.
        if (userInfo != null) {
            userSign = userInfo.getUserSign();
            note = new XNote();
            note.setToken(userInfo.getNoteToken());
            note.setUserId(userInfo.getNoteUserId());
            note.setUserName(userInfo.getUserName());

            xPanToken = userInfo.getxPanToken();
            // Refreshes the stored credentials in the background; the values read just above are
            // used until it succeeds.
            syncUserInfo();
        }

        setToolbarIcons(null, null);

        // Edit mode shows the loaded title; a new note starts with an empty title field.
        if (isEditMode) {
            toolbarTitle.setText("编辑笔记");
            toolbarRight.setText("编辑");
            titleEdit.setText(title);
        } else {
            toolbarTitle.setText("发布笔记");
            toolbarRight.setText("发布");
        }
        toolbarRight.setCompoundDrawables(null, null, null, null);
        toolbarRight.setVisibility(View.VISIBLE);
        toolbarRight.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onToolbarClick(View view) {
        super.onToolbarClick(view);
        switch (view.getId()) {
        case R.id.common_toolbar_left:
            finish();
            break;

        case R.id.common_toolbar_right:
            submitNote();
            break;

        default:
            break;
        }
    }

    private void submitNote() {

        // A note is not sent without a title; the toast asks for one and nothing is posted.
        String title = titleEdit.getText().toString();
        if (StringUtils.isEmpty(title)) {
            CustomToast.INSTANCE.show("请先输入一个标题");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("username", note.getUserName());
        params.put("userid", note.getUserId());
        params.put("usertoken", note.getToken());
        params.put("title", title);

        String json = "";
        // Each item is copied into a fresh NoteItem holding only content, main mime type and src,
        // so fields such as the media list are left out of the posted JSON.
        if (items != null && items.size() > 0) {
            List<NoteItem> list = new ArrayList<>();
            for (NoteItem item : items) {
                NoteItem noteItem = new NoteItem();
                noteItem.setContent(item.getContent());
                // The server gets the main type only, for example "image" for "image/jpeg".
                noteItem.setMimeType(getMainType(item.getMimeType()));
                noteItem.setSrc(item.getSrc());
                list.add(noteItem);
            }

            if (list.size() > 0) {
                Gson gson = new Gson();
                json = gson.toJson(list);
            }
        }
        // The json field is omitted entirely when there are no items.
        if (!StringUtils.isEmpty(json)) {
            params.put("json", json);
        }

        String url;
        // Editing sends the note id and uses the edit endpoint; a new note uses the add endpoint
        // without an id.
        if (isEditMode) {
            params.put("id", noteId);
            url = "https://notes.portal.example/api/editNotes";
        } else {
            url = "https://notes.portal.example/api/addNotes";
        }

        HttpUtils.getInstance().post(url, params, new LoadCallBack<BaseData>(this, true) {
            @Override
            public void onFailure(Call call, String e) {
                CustomToast.INSTANCE.show(e);
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData bean) {
                String code = bean.getCode();
                // On a "200" code the server message is shown, a NoteChangedEvent is posted so
                // other screens can reload, and the screen closes; any other code only shows the
                // message.
                if ("200".equals(code)) {
                    CustomToast.INSTANCE.show(bean.getMsg());

                    EventBus.getDefault().post(new NoteChangedEvent());

                    finish();
                } else {
                    CustomToast.INSTANCE.show(bean.getMsg());
                }
            }
        });
    }

    private String getMainType(String mimeType) {
        // Returns the part before the first slash: "video/mp4" gives "video", and "text", with no
        // slash, is returned whole.
        String[] split = mimeType.split("/");
        return split[0];
    }

    private void openPicker(int mediaType) {
        PictureHelper.getInstance().openGalleryWithCallback(this, mediaType, false, true, new MediaSelectCallback() {
            @Override
            public void onResult(ArrayList<LocalMedia> list) {
                // Only the first selected media is uploaded, but the whole selection is later
                // stored on the item through setMediaList.
                if (list != null && list.size() > 0) {
                    LocalMedia media = list.get(0);
                    createMatter(list, media);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled picker ends the pending add or replace, like a cancelled dialog.
                isReplacing = false;
            }
        });
    }

    // 同步用户信息、xPan token
    private void syncUserInfo() {
        // The stored user sign is the only parameter; failures are ignored and the old credentials
        // stay in use.
        Map<String, Object> params = new HashMap<>();
        params.put("sign", userSign);

        String url = "https://u.portal.example/OcApi/?action=synAuthApi";
        HttpUtils.getInstance().get(url, params,
                new LoadCallBack<BaseData<RectModel>>(this, true) {
                    @Override
                    public void onFailure(Call call, String e) {
                    }

                    @Override
                    public void onSuccess(Call call, Response response, BaseData<RectModel> bean) {
                        String code = bean.getCode();
                        String sign = bean.getSign();
                        // A "yes" code with both user info and user data updates the name, phone
                        // and sign from the response, then saves them.
                        if ("yes".equals(code)) {
                            RectModel data = bean.getT();
                            if (data != null) {
                                UserInfo userInfo = data.getUserInfo();
                                User user = data.getUser();
                                if (userInfo != null && user != null) {
                                    userInfo.setUserSign(sign);
                                    userInfo.setUserName(user.getUserName());
                                    userInfo.setUserPhone(user.getPhone());

                                    XNote xNote = data.getxNote();
                                    if (xNote != null) {
                                        // The server's note credentials replace the ones built in
                                        // initViews, so a later submitNote uses them.
                                        note = xNote;
                                        userInfo.setNoteToken(note.getToken());
                                        userInfo.setNoteUserId(note.getUserId());
                                        userInfo.setNoteUserName(note.getUserName());

                                        XPan xPan = note.getxPan();
                                        if (xPan != null) {
                                            userInfo.setxPanToken(xPan.getxPanToken());
                                            // The field is updated as well as the stored copy, so
                                            // uploads started after this use the new token.
                                            xPanToken = xPan.getxPanToken();
                                        }
                                    }

                                    // Saves the updated user info even when the response carried
                                    // no note credentials.
                                    PreferenceStore.getInstance().saveUserInfo(userInfo);
                                }
                            }
                        }

                    }
                });
    }

    private void dismissCompressDialog(){
        // Safe to call before any upload: the dialog is created only in createMatter's onStart.
        if(compressDialog != null && compressDialog.isShowing()){
            compressDialog.dismiss();
        }
    }

    // 第一步：创建虚拟对象
    private void createMatter(ArrayList<LocalMedia> list, LocalMedia media) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("x-token", xPanToken);

        String url = "https://nas.portal.example/api/matters";

        Map<String, Object> params = new HashMap<>();
        // Describes the file by name, size and mime type; sid is sent as a fixed 1.
        params.put("name", media.getFileName());
        params.put("sid", 1);
        params.put("size", media.getSize());
        params.put("type", media.getMimeType());

        Gson gson = new Gson();
        String json = gson.toJson(params);

        // Step one posts the description as a JSON body, not as form fields, with the token in the
        // header.
        HttpUtils.getInstance().post(url, headers, json, new LoadCallBack<String>(this, false) {
            @Override
            public void onFailure(Call call, String e) {
                isReplacing = false;
                dismissCompressDialog();
                if (call.isCanceled()) {
                    CustomToast.INSTANCE.show("上传取消");
                } else {
                    CustomToast.INSTANCE.show(e);
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                // The progress dialog is created once and reused; each upload resets its title,
                // hides the info area and sets progress to zero.
                if (compressDialog == null) {
                    compressDialog = new CompressDialog(NoteAddActivity.this, itemClickListener);
                }
                if (!compressDialog.isShowing()) {
                    compressDialog.show();
                }
                compressDialog.setTitle("文件上传中,请稍候...");
                compressDialog.setInfoLayoutVisibility(View.GONE);
                compressDialog.setProgressBar(0);
            }

            @Override
            public void onSuccess(Call call, final Response response, String body) {
                if (!StringUtils.isEmpty(body)){
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.getInt("code");
                        // A code of 0 means the server created the entry and returned where and
                        // how to upload the file.
                        if (code == 0) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            fileAlias = jsonObject1.getString("alias");

                            JSONObject jsonObject2 = jsonObject1.getJSONObject("uploader");
                            JSONObject jsonObject3 = jsonObject2.getJSONObject("upHeaders");

                            // Each upload header may arrive as an array or as a plain value; for
                            // an array the first element is used, so
                            // {"Content-Type":["image/png"]} becomes Content-Type: image/png.
                            Iterator<String> iterator = jsonObject3.keys();
                            Map<String, Object> headers = new HashMap<>();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (!StringUtils.isEmpty(key)) {
                                    JSONArray jsonArray = jsonObject3.optJSONArray(key);
                                    if (jsonArray == null || jsonArray.length() <= 0) {
                                        headers.put(key, jsonObject3.optString(key));
                                    } else {
                                        String object = jsonArray.get(0).toString();
                                        headers.put(key, object);
                                    }
                                }
                            }

                            uploadUrl = jsonObject2.getString("upURL");

                            // Step two starts only after the alias, headers and upload URL are all
                            // read from this response.
                            uploadFile(list, media, uploadUrl, headers);
                        } else {
                            dismissCompressDialog();
                            CustomToast.INSTANCE.show(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        isReplacing = false;
                        dismissCompressDialog();
                        CustomToast.INSTANCE.show("文件上传失败");
                    }
                }
            }
        });
    }

    // 第二步：上传文件
    private void uploadFile(ArrayList<LocalMedia> list, LocalMedia media, String url, Map<String, Object> headers) {
        // The file is read from the media's real path, not from its content URI.
        final File file = new File(media.getRealPath());
        HttpUtils.getInstance().putFile(url, file, headers, new LoadCallBack<String>(this, false) {
            @Override
            public void onFailure(Call call, String e) {
                isReplacing = false;

                dismissCompressDialog();
                if (call.isCanceled()) {
                    CustomToast.INSTANCE.show("上传取消");
                } else {
                    CustomToast.INSTANCE.show(e);
                }
            }

            @Override
            public void onSuccess(Call call, Response response, String body) {
                // The body of the upload response is not read; success moves straight on to step
                // three.
                markMatterDone(list, media);
            }

            @Override
            public void onProgress(long currentLength, long totalLength) {
                super.onProgress(currentLength, totalLength);
                // Percent of bytes sent: 512 of 2048 bytes gives 0.25 × 100, shown as 25.
                compressDialog.setProgressBar((int) (currentLength * 1.0f / totalLength * 100));
            }
        });
    }

    // 第三步：标记完成
    private void markMatterDone(ArrayList<LocalMedia> list, LocalMedia media) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("x-token", xPanToken);

        // The alias from step one goes into the path, marking that upload as complete.
        String url = String.format("https://nas.portal.example/api/matters/%s/done", fileAlias);

        // Step three is a PATCH with no body; the token header is the only data sent.
        HttpUtils.getInstance().patch(url, headers, null, new LoadCallBack<String>(this, false) {
            @Override
            public void onFailure(Call call, String e) {
                isReplacing = false;
                dismissCompressDialog();
                if (call.isCanceled()) {
                    CustomToast.INSTANCE.show("上传取消");
                } else {
                    CustomToast.INSTANCE.show(e);
                }
            }

            @Override
            public void onSuccess(Call call, final Response response, String body) {
                if (!StringUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String src = jsonObject1.getString("url");
                            // isReplacing picks the branch: replace keeps the item and changes its
                            // src, mime type and media list, while the other branch builds a new
                            // item.
                            if (isReplacing) {
                                // 替换图片
                                NoteItem item = items.get(editPosition);
                                item.setSrc(src);
                                item.setMimeType(media.getMimeType());
                                item.setMediaList(list);

                                items.set(editPosition, item);
                                adapter.notifyDataSetChanged();
                            } else {
                                // 新增一项
                                NoteItem noteItem = new NoteItem();
                                noteItem.setMimeType(media.getMimeType());
                                noteItem.setSrc(src);
                                noteItem.setMediaList(list);

                                if (items == null) {
                                    items = new ArrayList<>();
                                }
                                // Inserted where the tapped add icon points, as a new text item is.
                                items.add(editPosition, noteItem);

                                if (adapter != null) {
                                    adapter.setItems(items);
                                }
                            }

                            // The dialog is closed only after the list is updated, so the new row
                            // appears once the upload fully completes.
                            dismissCompressDialog();
                        } else {
                            isReplacing = false;
                            dismissCompressDialog();
                            CustomToast.INSTANCE.show(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        isReplacing = false;
                        dismissCompressDialog();
                        CustomToast.INSTANCE.show("文件上传失败");
                    }
                }
            }
        });
    }
}
