/*
 * Lets a user compose a post with a title, body, category, contact details and location, attach up
 * to nine images or one video, and then send it. Attachments come from the image picker, the
 * recorder screen, or an album video. An album video is first shrunk by FFmpeg on a worker thread,
 * and the result reaches the UI through a Handler. On submit, the attachments are uploaded one at
 * a time: uploadFile, MyFileUploadListener and whetherToContinue form a chain, and each
 * server-assigned id is gathered in jsonSb before submitInfo posts the article. Responses are
 * routed by their request code (25, 41, 48) through shared listeners, and defaultList keeps the
 * full selection while selImageList2 is the list currently being worked on.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.ImageItem2;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.bean.WzTypeBean;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.listener.UploadListener;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.widget.MyProgressDialog;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.PictureUtil;
import cn.pelbedex.xczxapp.view.SelectDialog;
import cn.pelbedex.xczxapp.widget.TipDialog;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.nohttp.BitmapBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WzPublishActivity extends BaseAppCompatActivity implements View.OnClickListener, ImageAdapter.OnRecyclerViewItemClickListener
{

	private TextView tvImage, tvVideo;//图文切换
	private EditText etTitle, etContent, etLocation;//标题、内容、位置
	private LinearLayout userLayout, typeLayout;//用户信息布局
	private EditText etName, etPhone;//真实姓名、手机号码
	private RecyclerView recyclerView;
	private NewsImageAdapter adapter;
	/**
	 * Switching mode through showChangeDialog flips this flag together with type, and clears every
	 * selected attachment.
	 */
	private boolean isImages = true;//当前显示的是否为图片
	/**
	 * Full list of attachments the user has selected; selImageList2 is reset to this list before
	 * any edit so that a failures-only retry list never hides the real selection.
	 */
	private ArrayList<ImageItem2> defaultList = null;
	/**
	 * Working list used by the adapter and the upload chain; after a partial failure
	 * whetherToContinue replaces it with just the failed items.
	 */
	private ArrayList<ImageItem2> selImageList2 = null;
	/**
	 * Items whose upload failed in the current pass; whetherToContinue moves them into a fresh
	 * working list and then clears this list.
	 */
	private ArrayList<ImageItem2> errorList = null;
	private TextView tvTips;
	/**
	 * Also the picker's select limit; the remaining slots are recomputed from it before each pick.
	 */
	private int maxImgCount = 9;//图片最多选择9张
	private File videoFile = null;
	//文章分类
	private List<WzTypeBean> wzTypelList = null;
	private double longitude = 0;
	private double latitude = 0;
	private MyDialog myDialog = null;
	private TextView tvType; //新闻类别
	private int type = 12;//图片类别默认为12，视频为16
	private UserInfo userInfo;
	private String title, content, location;
	private String documentNewsId = "0";   //附件关联标识ID
	private String siteId = "11";          //栏目标识ID
	private String syndata = "1";          //视频截图自动提取1图片
	/**
	 * Accumulates one JSON object per successful upload, each followed by a comma; submitInfo
	 * strips the last comma and wraps the text in brackets.
	 */
	private StringBuffer jsonSb = new StringBuffer();
	/**
	 * Upload counters shown in the retry prompt; they are reset on mode switch, on submit failure
	 * and when a retry starts.
	 */
	private int uploadSucceed = 0;
	private int uploadError = 0;
	/**
	 * Index of the last item in the working list; the upload chain stops once the current index
	 * reaches it, e.g. 3 items give 2.
	 */
	private int totalIndex = 0;

	private String author = "", realName = "", phone = "", userId = "";
	/**
	 * Category identifiers set when a category is picked; submitInfo puts them into the create
	 * URL, and Aid must be non-empty to submit.
	 */
	private String Pid = "", Aid = "", Cid = "";
	private ProgressDialog progressDialog = null;
	private Dialog noticeDialog = null;
	private Dialog publishDialog = null;
	private Dialog continueDialog = null;

	/**
	 * Both limits are in megabytes and are multiplied by 1024*1024 before they are compared with
	 * byte sizes.
	 */
	private long maxSize = 0;//视频最大值
	private long warningsize = 0;//视频警告值
	private String maxsize_msg = "", warningsize_msg = "";
	private PublicBean.UploadBean uploadBean = null;
	private TipDialog tipDialog = null;
	private Dialog changeDialog;
	private AlbumFile albumFile = null;
	private int duration;
	private MyProgressDialog compressDialog = null;
	/**
	 * Output path of the FFmpeg run, built from the start time; the Handler and uploadUI read it
	 * after the worker thread finishes.
	 */
	private String compressFilePath = "";
	private File compressFile = null;
	private String[] baiduLocation = null;
	/**
	 * Set in onDestroy so that a compression result arriving late does not touch dialogs or views.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news_publish);

		userInfo = SharedPreferencesTools.getXczxUserValue(this);
		if (userInfo != null)
		{
			author = userInfo.getUserName();
			realName = userInfo.getRealName();
			phone = userInfo.getPhone();
			userId = userInfo.getUserId();
		}

		// The config getters are chained through nested beans, so any exception here leaves the
		// video limits at their zero or empty defaults instead of aborting onCreate.
		try
		{
			if (configBean != null)
			{
				PublicBean publicBean = configBean.getPublicBean();
				if (publicBean != null)
				{
					uploadBean = publicBean.getUploadBean();
					if (uploadBean != null)
					{
						maxSize = uploadBean.getMaxSize();
						warningsize = uploadBean.getWarningsize();
						maxsize_msg = uploadBean.getMaxsize_msg();
						warningsize_msg = uploadBean.getWarningsize_msg();
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Must run after the user fields are loaded, because it copies realName and phone into the
		// edit boxes.
		initView();
	}

	private void initView()
	{
		initToolBar("民声", "发布");
		line.setBackgroundColor(ContextCompat.getColor(this, R.color.publish_tab_bg));
		tvImage = (TextView) findViewById(R.id.activity_news_publish_image_tv);
		tvVideo = (TextView) findViewById(R.id.activity_news_publish_video_tv);
		isImages = true;
		type = 12;
		tvImage.setBackgroundColor(ContextCompat.getColor(this, R.color.publish_tab_bg));
		tvImage.setTextColor(ContextCompat.getColor(this, R.color.white));
		tvVideo.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		tvVideo.setTextColor(ContextCompat.getColor(this, R.color.publish_tab_bg));
		tvImage.setOnClickListener(onClickListener);
		tvVideo.setOnClickListener(onClickListener);

		ivActivityLeft.setOnClickListener(this);
		tvActivityRight.setOnClickListener(this);

		etTitle = (EditText) findViewById(R.id.activity_news_publish_title);
		etContent = (EditText) findViewById(R.id.activity_news_publish_content);
		etLocation = (EditText) findViewById(R.id.activity_news_publish_location);

		typeLayout = (LinearLayout) findViewById(R.id.activity_news_publish_type_layout);
		tvType = (TextView) findViewById(R.id.activity_news_publish_type);
		typeLayout.setOnClickListener(this);

		userLayout = (LinearLayout) findViewById(R.id.activity_news_publish_user_layout);
		userLayout.setVisibility(View.VISIBLE);

		etName = (EditText) findViewById(R.id.activity_news_publish_name);
		etPhone = (EditText) findViewById(R.id.activity_news_publish_tel);
		etName.setText(realName);
		etPhone.setText(phone);
		tvTips = (TextView) findViewById(R.id.activity_news_publish_tips);
		tvTips.setText("最多上传9张图片");

		// Element 0 is shown as the address, and elements 1 and 2 are parsed as latitude and
		// longitude, which submitInfo later sends as "lat,lon".
		baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
		if (baiduLocation != null && baiduLocation.length > 0)
		{
			etLocation.setText(!TextUtils.isEmpty(baiduLocation[0]) ? baiduLocation[0] : "定位失败");
			latitude = Double.valueOf(baiduLocation[1]);
			longitude = Double.valueOf(baiduLocation[2]);
		} else
		{
			etLocation.setText("定位失败");
		}
		initImagePicker();
		recyclerView = (RecyclerView) findViewById(R.id.activity_news_publish_recyclerView);

		defaultList = new ArrayList<ImageItem2>();
		selImageList2 = new ArrayList<ImageItem2>();
		errorList = new ArrayList<ImageItem2>();
		// The adapter is given the working list and the maximum count; defaultList is swapped in
		// as the working list on the first selection.
		adapter = new NewsImageAdapter(this, selImageList2, maxImgCount);
		adapter.setOnItemClickListener(this);
		// Four columns of attachment thumbnails.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);

		if (configBean != null)
		{
			wzTypelList = configBean.getWzTypeBeanList();
		}
	}

	/**
	 * Sets up the shared ImagePicker singleton for multi-select without cropping; the select limit
	 * set here is overwritten with the remaining slot count before each launch.
	 */
	private void initImagePicker()
	{
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());                   //设置图片加载器
		imagePicker.setShowCamera(true);                      //显示拍照按钮
		imagePicker.setCrop(false);                           //允许裁剪（单选才有效）
		imagePicker.setMultiMode(true);
		imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
		imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
		imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
		imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
		imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
		imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
	}

	/**
	 * Requests the category list with request code 25; httpListener rebuilds wzTypelList from the
	 * "data" array when code is "yes".
	 */
	private void getChannel()
	{
		String url = "http://cms-api.example/view/?act=api&m=channel&P=9&A=1&C=2";
		Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
		request(25, request, httpListener, false, false);
	}

	//切换图文or视频
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String title1 = tvImage.getText().toString();
			String title2 = tvVideo.getText().toString();
			int id = v.getId();
			switch (id)
			{
				case R.id.activity_news_publish_image_tv:
					if (!isImages)
					{
						showChangeDialog(id, title1, title2);
					}
					break;
				case R.id.activity_news_publish_video_tv:
					if (isImages)
					{
						showChangeDialog(id, title2, title1);
					}
					break;
			}
		}
	};

	/**
	 * On confirm, sets mode and type, restyles both tabs, swaps the add-tile icon, clears the
	 * selection and resets the upload state; cancel or the back key only closes the dialog.
	 */
	private void showChangeDialog(final int id, String newtitle, String oldtilte)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确认是否要切换");
		builder.setMessage("切换模式后，您当前选择的附件将会清除");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (id)
				{
					case R.id.activity_news_publish_image_tv:
						isImages = true;
						type = 12;
						tvImage.setBackgroundColor(ContextCompat.getColor(WzPublishActivity.this, R.color.publish_tab_bg));
						tvImage.setTextColor(ContextCompat.getColor(WzPublishActivity.this, R.color.white));
						tvVideo.setBackgroundColor(ContextCompat.getColor(WzPublishActivity.this, R.color.white));
						tvVideo.setTextColor(ContextCompat.getColor(WzPublishActivity.this, R.color.publish_tab_bg));
						if (adapter != null)
						{
							adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
						}
						tvTips.setText("最多上传9张图片");
						break;
					case R.id.activity_news_publish_video_tv:
						isImages = false;
						type = 16;
						tvVideo.setBackgroundColor(ContextCompat.getColor(WzPublishActivity.this, R.color.publish_tab_bg));
						tvVideo.setTextColor(ContextCompat.getColor(WzPublishActivity.this, R.color.white));
						tvImage.setBackgroundColor(ContextCompat.getColor(WzPublishActivity.this, R.color.white));
						tvImage.setTextColor(ContextCompat.getColor(WzPublishActivity.this, R.color.publish_tab_bg));
						if (adapter != null)
						{
							adapter.notifyAddImage(R.mipmap.icon_video_pub_add);
						}
						tvTips.setText("最长可拍摄1分钟视频");
						break;
				}
				// The JSON buffer and counters are cleared so that ids from the previous mode
				// cannot leak into the next submit.
				dismissDialog();
				jsonSb.setLength(0);
				uploadSucceed = 0;
				uploadError = 0;
				if (selImageList2 != null && selImageList2.size() > 0)
				{
					selImageList2.clear();
					adapter.setImages(selImageList2);
				}
				if (errorList != null && errorList.size() > 0)
				{
					errorList.clear();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dismissDialog();
			}
		});
		builder.create();
		changeDialog = builder.show();
		changeDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dismissDialog();
				}
				// Returning false lets the dialog still handle back itself after the reference has
				// been cleared.
				return false;
			}
		});
	}

	/**
	 * Drops the reference after dismissing, so showChangeDialog always builds a fresh dialog.
	 */
	private void dismissDialog()
	{
		if (changeDialog != null && changeDialog.isShowing())
		{
			changeDialog.dismiss();
			changeDialog = null;
		}
	}

	//获取网络数据回调
	private HttpListener<String> httpListener = new HttpListener<String>()
	{
		@Override
		public void onSucceed(int what, Response<String> response)
		{
			// The progress dialog is closed for every response before it is routed by request
			// code.
			dissmiss();
			if (response.isSucceed())
			{
				String result = response.get();
				try
				{
					JSONObject object = new JSONObject(result);
					// Category response: each element becomes a WzTypeBean with AID, CID, PID and
					// CName, replacing any list taken from config.
					if (what == 25)//获取文章分类
					{
						String code = object.getString("code");
						object.getString("msg");
						if ("yes".equals(code))
						{
							JSONArray array = object.getJSONArray("data");
							wzTypelList = new ArrayList<WzTypeBean>();
							for (int i = 0; i < array.length(); i++)
							{
								WzTypeBean channel = new WzTypeBean();
								JSONObject obj = array.getJSONObject(i);
								channel.setAID(obj.getString("AID"));
								channel.setCID(obj.getString("CID"));
								channel.setPID(obj.getString("PID"));
								channel.setCName(obj.getString("CName"));
								wzTypelList.add(channel);
							}
						}
					} else if (what == 48)//提交信息
					{
						Logcat.I("==问政发布成功==" + result);
						String code = object.getString("code");
						String msg = "";
						if (object.has("msg"))
						{
							msg = object.getString("msg");
						}
						if ("yes".equals(code))
						{
							showNoticeDialog(msg);
						} else
						{
							showPublishDialog();
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					if (what == 48)//提交信息
					{
						showPublishDialog();
					}
				}
			} else
			{
				if (what == 48)//提交信息
				{
					showPublishDialog();
				}
			}
		}

		@Override
		public void onFailed(int what, Response<String> response)
		{
			Logcat.I("==============");
			dissmiss();
			// For code 5, a failed request only fills the location box with a failure text when
			// the box is empty.
			if (what == 5)
			{
				if (TextUtils.isEmpty(etLocation.getText().toString()))
				{
					etLocation.setText("定位失败!");
				}
			} else if (what == 48)
			{
				showPublishDialog();
			}
		}
	};

	//文章分类选择回调
	private IDialogCallback iDialogCallback = new IDialogCallback()
	{
		// Category picks arrive with type 0, matching the MyDialog built in onClick; the chosen
		// item's ids are stored for submitInfo.
		@Override
		public void onItemClick(int position, int type)
		{
			if (type == 0)
			{
				WzTypeBean wzTypeBean = wzTypelList.get(position);
				tvType.setText(wzTypeBean.getCName());
				Aid = wzTypeBean.getAID();
				Pid = wzTypeBean.getPID();
				Cid = wzTypeBean.getCID();
			}
			if (myDialog != null && myDialog.isShowing())
			{
				myDialog.dismiss();
				// Clearing the dialog reference makes the next tap on the category row build a new
				// MyDialog.
				myDialog = null;
			}
		}
	};

	/**
	 * Creates and shows the choice sheet only while the activity is not finishing, but returns the
	 * dialog in either case.
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names)
	{
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
		if (!isFinishing())
		{
			dialog.show();
		}
		return dialog;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.activity_news_publish_type_layout://选择分类

				if (wzTypelList != null && wzTypelList.size() > 0)
				{
					// The dialog is reused while it exists, so a category list rebuilt later is
					// only picked up after a selection has cleared it.
					if (myDialog == null)
					{
						myDialog = new MyDialog<WzTypeBean>(this, wzTypelList, iDialogCallback, 0);
					}
					myDialog.show();
				}
				break;
			case R.id.toolbar_activity_left:
				finish();
				break;
			case R.id.toolbar_activity_right:
				startSubmit();
				break;
		}
	}

	@Override
	public void onItemClick(View view, int position)
	{
		switch (view.getId())
		{
			default:
				switch (position)
				{
					case -1://添加图片
						// In image mode the sheet offers camera or gallery; in video mode it
						// offers recording or an album file.
						if (isImages)
						{
							List<String> names = new ArrayList<String>();
							names.add("拍照");
							names.add("相册");
							showDialog(new SelectDialog.SelectDialogListener()
							{

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id)
								{
									switch (position)
									{
										case 0://调用相机

											// Limits the picker to the free slots, e.g. 4 already
											// chosen leaves 9 - 4 = 5. Both branches use request
											// code 100, and the "TAKE" extra is passed only for
											// the camera choice.
											ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList2.size());
											Intent intent = new Intent(WzPublishActivity.this, ImageGridActivity.class);
											intent.putExtra("TAKE", true);
											startActivityForResult(intent, 100);
											break;
										case 1://调用相册

											ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList2.size());
											Intent intent1 = new Intent(WzPublishActivity.this, ImageGridActivity.class);
											startActivityForResult(intent1, 100);
											break;
									}
								}
							}, names);
						} else
						{
							List<String> names = new ArrayList<String>();
							names.add("拍摄");
							names.add("选择视频文件");
							showDialog(new SelectDialog.SelectDialogListener()
							{
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id)
								{
									switch (position)
									{
										case 0://拍摄
											Intent intent = new Intent(WzPublishActivity.this, RecorderActivity.class);
											// The recorder result is handled in onActivityResult
											// with request code 20001 and a File in the "file"
											// extra.
											startActivityForResult(intent, 20001);
											break;
										case 1://选择视频文件
											selectVideoFile();
											break;
									}
								}
							}, names);
						}
						break;
				}
				break;
			case R.id.news_image_adapter_item_describe://添加描述
				// Restores the full selection first, because after a partial upload failure the
				// working list may hold only failed items.
				selImageList2 = defaultList;
				showAddDescribe(position);
				defaultList = selImageList2;
				break;
			case R.id.news_image_adapter_item_del://删除
				selImageList2 = defaultList;
				if (selImageList2 != null && selImageList2.size() > 0)
				{
					selImageList2.remove(position);
					adapter.notifyItemRemoved(position);
					adapter.setImages(selImageList2);
					// Keeps totalIndex pointing at the new last item; removing the only item gives
					// -1.
					totalIndex = selImageList2.size() - 1;
				}
				defaultList = selImageList2;
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// New items are always added to the full selection, never to a failures-only retry list.
		selImageList2 = defaultList;
		if (requestCode == 20001 && resultCode == RESULT_OK)
		{
			videoFile = (File) data.getSerializableExtra("file");
			if (videoFile != null)
			{
				Log.i("========", videoFile.toString());
				// Writes a PNG thumbnail under the SD path using a timestamp name; the thumbnail
				// becomes the item's image path, while the video path is stored separately for
				// upload.
				String filePath = Utils.getVideoThumbPath(videoFile.toString(), Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".png");
				ImageItem imageItem = new ImageItem();
				imageItem.path = filePath;
				imageItem.name = videoFile.getName();
				ImageItem2 imageItem2 = new ImageItem2();
				imageItem2.setImageItem(imageItem);
				imageItem2.setVideoFile(videoFile.getPath());
				selImageList2.add(imageItem2);
				adapter.setImages(selImageList2);
			}
		} else if (resultCode == ImagePicker.RESULT_CODE_ITEMS)
		{
			if (data != null && requestCode == 100)
			{
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
				if (images != null)
				{
					for (int i = 0; i < images.size(); i++)
					{
						ImageItem item = images.get(i);
						ImageItem2 imageItem2 = new ImageItem2();
						imageItem2.setImageItem(item);
						selImageList2.add(imageItem2);
					}
					if (adapter != null)
					{
						adapter.setImages(selImageList2);
					}
				}
			}
		}

		if (selImageList2 != null && selImageList2.size() > 0)
		{
			totalIndex = selImageList2.size() - 1;
		}
		// The working list and the full selection point to the same list again after any result.
		defaultList = selImageList2;
	}

	//添加描述
	private Dialog dialog;

	/**
	 * Stores the text on the item at the given position, refreshes the adapter and closes the
	 * describe dialog; with an empty list nothing happens and the dialog stays open.
	 */
	private void addDescribe(String describe, int position)
	{
		if (selImageList2 != null && selImageList2.size() > 0)
		{
			ImageItem2 imageItem2 = selImageList2.get(position);
			imageItem2.setDescribe(describe);
			selImageList2.set(position, imageItem2);
			if (adapter != null)
			{
				adapter.setImages(selImageList2);
			}
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

	//添加描述弹窗
	private void showAddDescribe(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入图片描述");
		View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
		final EditText editText = (EditText) view.findViewById(R.id.dialog_describe_et);
		Button button = (Button) view.findViewById(R.id.dialog_describe_btn);
		if (selImageList2 != null && selImageList2.size() > 0)
		{
			editText.setText(selImageList2.get(position).getDescribe());
		}
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String describe = editText.getText().toString();
				addDescribe(describe, position);
			}
		});
		builder.setView(view);
		builder.create();
		dialog = builder.show();
	}

	//提交信息
	private void startSubmit()
	{
		title = etTitle.getText().toString();
		content = etContent.getText().toString();
		location = etLocation.getText().toString();
		tvType.getText().toString();
		realName = etName.getText().toString();
		phone = etPhone.getText().toString();
		if (TextUtils.isEmpty(title))
		{
			MyToast.show(this, "请输入标题");
			etTitle.requestFocus();
		} else if (TextUtils.isEmpty(content))
		{
			MyToast.show(this, "请输入内容");
			etContent.requestFocus();
		} else if (TextUtils.isEmpty(Aid))
		{
			MyToast.show(this, "请选择一个分类");
		} else if (TextUtils.isEmpty(realName))
		{
			MyToast.show(this, "请输入姓名");
			etName.requestFocus();
		} else if (TextUtils.isEmpty(phone))
		{
			MyToast.show(this, "请输入联系方式");
			etPhone.requestFocus();
		} else
		{
			//上传附件
			if (progressDialog == null)
			{
				progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
			}
			progressDialog.show();
			if (selImageList2 != null && selImageList2.size() > 0)
			{
				// Resets totalIndex so the chain covers the whole current working list.
				totalIndex = selImageList2.size() - 1;
			}

			// With no attachments, uploadFile goes straight to submitInfo.
			uploadFile(0);
		}
	}

	/**
	 * Uploads the item at index with request code 41; its listener calls whetherToContinue, which
	 * starts index + 1, so only one upload is in flight at a time. An empty list skips straight to
	 * submitting the post.
	 */
	private void uploadFile(int index)
	{
		if (selImageList2 != null && selImageList2.size() > 0)
		{
			Request<String> request = NoHttp.createStringRequest("http://cms-api.example/apc/server/appfileupload.php", RequestMethod.POST);
			ImageItem2 imageItem = selImageList2.get(index);
			String videoFile = imageItem.getVideoFile();
			String describe = imageItem.getDescribe();
			request.add("siteid", siteId);
			request.add("syndata", syndata);
			request.add("col1", describe);
			request.add("bigfiletype", "0");
			ImageItem item = imageItem.getImageItem();
			long size = item.size;
			int width = item.width;
			int height = item.height;
			String name = item.name;
			String path = item.path;
			Logcat.I("图片大小：" + FileUtil.sizeFormatNum2String(size) + "\n宽:" + width + "\n高：" + height + "\n路径：" + path);

			if (isImages)
			{
				// A width or height of 0 means the picker did not report the size, so the original
				// file is sent unscaled.
				if (width != 0 && height != 0)
				{
					// Caps the longer side at 900 while keeping the aspect ratio with integer
					// division, e.g. 1800x1200 gives 900x600 and 1200x1800 gives 600x900. Height
					// must be computed before width is overwritten.
					if (width > 900 || height > 900)
					{
						if (width > height)
						{
							height = 900 * height / width;
							width = 900;
						} else if (width == height)
						{
							width = 900;
							height = 900;
						} else
						{
							width = 900 * width / height;
							height = 900;
						}
					}

					// If the bitmap cannot be decoded the raw file is sent; if the JPEG cannot be
					// saved, the in-memory bitmap is sent instead under the original name.
					Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
					String tempFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
					if (newBitmap != null)
					{
						try
						{
							File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, tempFile);
							FileBinary binary = new FileBinary(newTempFile);
							request.add("file", binary);
						} catch (IOException e)
						{
							e.printStackTrace();
							BitmapBinary binary = new BitmapBinary(newBitmap, name);
							request.add("file", binary);
						}
					} else
					{
						FileBinary binary = new FileBinary(new File(path));
						request.add("file", binary);
					}

				} else
				{
					Logcat.I("=====文件不要压缩======");
					FileBinary binary = new FileBinary(new File(path));
					request.add("file", binary);
				}
			} else
			{
				// Videos get 30-second connect and read timeouts; the video goes as "file", and
				// the item's image path, which is the thumbnail, goes as "thumbnail".
				request.setConnectTimeout(30 * 1000);
				request.setReadTimeout(30 * 1000);
				FileBinary binary = new FileBinary(new File(videoFile));
				request.add("file", binary);
				FileBinary binary1 = new FileBinary(new File(path));
				request.add("thumbnail", binary1);
			}

			request(41, request, new MyFileUploadListener(index, describe), false, false);
		} else
		{
			submitInfo();
		}
	}

	/**
	 * Keeps the index and description of the upload it belongs to, because the chained requests
	 * all share request code 41 and the responses carry no item reference.
	 */
	private class MyFileUploadListener implements HttpListener<String>
	{
		private int index = 0;
		private String describe = "";

		private MyFileUploadListener(int index, String describe)
		{
			this.index = index;
			this.describe = describe;
		}

		@Override
		public void onSucceed(int what, Response<String> response)
		{
			if (response.isSucceed())
			{
				String result = response.get();
				try
				{
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if (what == 41)
					{
						if ("yes".equals(code))
						{
							Logcat.I("第" + index + "个附件上传成功" + result);
							uploadSucceed++;
							// The server's attachment id is paired with the fixed news and site
							// ids, the description and the current type, and becomes one array
							// element in submitInfo.
							String videoId = object.getJSONObject("data_back").getString("uploadileid");
							JSONObject obj = new JSONObject();
							obj.put("ID", videoId);
							obj.put("DocumentNewsId", documentNewsId);
							obj.put("SiteId", siteId);
							obj.put("Col1", describe);
							obj.put("Col2", String.valueOf(type));
							jsonSb.append(obj.toString()).append(",");
						} else
						{
							Logcat.I("第" + index + "个附件上传失败======!yes");
							uploadError++;
							// A non-"yes" code, a parse error, an unsuccessful response or
							// onFailed each count as a failure and queue the item for retry.
							errorList.add(selImageList2.get(index));
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					Logcat.I("第" + index + "个附件上传失败======catch");
					uploadError++;
					errorList.add(selImageList2.get(index));
				}
			} else
			{
				Logcat.I("第" + index + "个附件上传失败==!isSucceed");
				uploadError++;
				errorList.add(selImageList2.get(index));
			}
			// Called on every outcome, so a failed item never stops the chain.
			whetherToContinue(index);
		}

		@Override
		public void onFailed(int what, Response<String> response)
		{
			Logcat.I("第" + index + "个附件上传失败==onFailed");
			uploadError++;
			errorList.add(selImageList2.get(index));
			whetherToContinue(index);
		}
	}

	/**
	 * Posts the article with request code 48 to a URL carrying Pid, Aid and Cid. Coordinates are
	 * sent as "lat,lon", e.g. "1.5,2.5".
	 */
	private void submitInfo()
	{
		String url = "http://cms-api.example/view/?act=api&m=create&P=" + Pid + "&A=" + Aid + "&C=" + Cid;
		Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
		request.add("f_MainTitle", title);
		request.add("f_HtmlCont", content);
		request.add("f_Int1", userId);
		request.add("f_UserName", author);
		request.add("f_TrueName", realName);
		request.add("f_Phone", phone);
		request.add("f_String40", latitude + "," + longitude);
		request.add("f_Address", location);
		request.add("bigfiletype", "0");
		request.add("col2", type);

		String videosJson = jsonSb.toString();
		// Turns the buffer into a JSON array, e.g. "{a},{b}," becomes "[{a},{b}]"; with no uploads
		// the empty string is Base64-encoded and sent.
		if (videosJson != null && !TextUtils.isEmpty(videosJson))
		{
			if (videosJson.endsWith(","))
			{
				videosJson = videosJson.substring(0, videosJson.length() - 1);
			}
			videosJson = "[" + videosJson + "]";
		} else
		{
			videosJson = "";
		}
		Logcat.I("=文件上传==json=" + videosJson);
		request.add("bigfiles", Utils.encodeBase64(videosJson));
		request(48, request, httpListener, false, false);
	}

	/**
	 * Drops the reference after dismissing, so startSubmit and the retry button create a new
	 * progress dialog.
	 */
	private void dissmiss()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows the server message, or a default review notice when it is empty; outside touches and
	 * the back key are blocked, so only OK, which finishes the activity, closes it.
	 */
	private void showNoticeDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		if (msg == null || TextUtils.isEmpty(msg))
		{
			builder.setMessage("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。");
		} else
		{
			builder.setMessage(msg);
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		builder.create();
		noticeDialog = builder.show();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				} else
				{
					return false;
				}
			}
		});
	}

	/**
	 * Resets the counters, failure list and JSON buffer, and restores the full selection, so the
	 * next submit uploads every attachment again before showing the retry notice.
	 */
	private void showPublishDialog()
	{
		uploadError = 0;
		uploadSucceed = 0;
		if (errorList != null && errorList.size() > 0)
		{
			errorList.clear();
		}
		jsonSb.setLength(0);
		selImageList2 = defaultList;
		dissmiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("提交失败，请重试~");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dismissPublishDialog();
			}
		});
		builder.create();
		publishDialog = builder.show();
		publishDialog.setCanceledOnTouchOutside(false);
		publishDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				} else
				{
					return false;
				}
			}
		});
	}

	private void dismissPublishDialog()
	{
		if (publishDialog != null && publishDialog.isShowing())
		{
			publishDialog.dismiss();
			publishDialog = null;
		}
	}

	//选择视频文件
	private void selectVideoFile()
	{
		Album.video(WzPublishActivity.this)
				.singleChoice()
				.requestCode(20001)
				.columnCount(3)
				.camera(false)
				.widget(Widget.newDarkBuilder(WzPublishActivity.this).title("视频选择").build())
				.onResult(new Action<ArrayList<AlbumFile>>()
				{
					@Override
					public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result)
					{
						if (requestCode == 20001)
						{
							if (result != null && result.size() > 0)
							{
								albumFile = result.get(0);
								if (albumFile != null)
								{
									long fileSize = albumFile.getSize();
									Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(fileSize));
									// Bytes are compared with megabytes, e.g. maxSize 50 allows up
									// to 52,428,800 bytes.
									if (fileSize > 1024 * 1024 * maxSize)
									{
										showTipDialog(5001, maxsize_msg);
									} else
									{
										// Duration is converted from milliseconds to whole seconds
										// with rounding, e.g. 61500 ms gives 62, and is given to
										// the progress dialog.
										duration = (int) Math.round((double) albumFile.getDuration() / 1000);
										compressVideoFile();
									}
								}
							}
						}
					}
				})
				.onCancel(new Action<String>()
				{
					@Override
					public void onAction(int requestCode, @NonNull String result)
					{

					}
				})
				.start();
	}

	/**
	 * Closes the compression progress and shows one reused TipDialog whose type and message are
	 * replaced on each call; the user's choice comes back through uploadListener.
	 */
	private void showTipDialog(int type, String msg)
	{
		if (compressDialog != null)
		{
			compressDialog.disMyProgress();
		}
		if (tipDialog == null)
		{
			tipDialog = new TipDialog(this, uploadListener, msg);
		}
		tipDialog.setValues(type, msg);
		tipDialog.show();
	}

	//上传
	private UploadListener uploadListener = new UploadListener()
	{
		@Override
		public void uploadResult(int input)
		{
			// 5001 and 5005 only log, 5002 attaches the compressed file, and any other code
			// attaches the original album file.
			if (input == 5001 || input == 5005)
			{
				Logcat.I("------超过文件最大值或者选择了取消按钮-------");
			} else if (input == 5002)
			{
				uploadUI(true);//压缩文件
			} else
			{
				uploadUI(false);//原文件
			}
		}
	};

	//更新界面
	private void uploadUI(boolean isCompress)
	{
		selImageList2 = defaultList;
		if (albumFile != null)
		{
			String filePath = albumFile.getThumbPath();
			ImageItem imageItem = new ImageItem();
			imageItem.path = filePath;
			if (isCompress)
			{
				File file = new File(compressFilePath);
				imageItem.name = file.getName();
				ImageItem2 imageItem2 = new ImageItem2();
				imageItem2.setImageItem(imageItem);
				imageItem2.setVideoFile(compressFilePath);
				selImageList2.add(imageItem2);
				adapter.setImages(selImageList2);
			} else
			{
				imageItem.name = albumFile.getName();
				ImageItem2 imageItem2 = new ImageItem2();
				imageItem2.setImageItem(imageItem);
				imageItem2.setVideoFile(albumFile.getPath());
				selImageList2.add(imageItem2);
				adapter.setImages(selImageList2);
			}
		}
		defaultList = selImageList2;
	}

	/**
	 * Shows the progress dialog, then runs FFmpeg on a new thread; the result code returns to the
	 * UI thread through myHandler.
	 */
	private void compressVideoFile()
	{
		compressDialog = new MyProgressDialog(this, duration);
		compressDialog.show();
		if (myHandler != null)
		{
			myHandler.removeCallbacks(myRunnable);
		}
		new Thread(myRunnable).start();
	}

	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (destroyed)
			{
				return;
			}
			if (compressDialog != null)
			{
				compressDialog.disMyProgress();
			}
			try
			{
				// A result of 0 with an existing output is checked against the limits: above
				// maxSize shows 5001, from warningsize up to just below maxSize shows 5002, and
				// anything else attaches the compressed file. Any other outcome attaches the
				// original.
				if (msg.what == 0)
				{
					compressFile = new File(compressFilePath);
					if (compressFile != null && compressFile.exists())
					{
						long size = FileUtil.getFileSize(compressFile);
						Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
						if (size > maxSize * 1024 * 1024)
						{
							showTipDialog(5001, maxsize_msg);
						} else if (size < maxSize * 1024 * 1024 && size >= warningsize * 1024 * 1024)
						{
							showTipDialog(5002, warningsize_msg);
						} else
						{
							uploadUI(true);
						}
					} else
					{
						uploadUI(false);
					}
				} else
				{
					uploadUI(false);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				uploadUI(false);
			}
		}
	};

	private Runnable myRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Starts at 1, so a missing album file or an exception reports failure and leads to
			// the original file being attached.
			int ret = 1;
			try
			{
				if (albumFile != null)
				{
					long startTime = System.currentTimeMillis();
					String filePath = albumFile.getPath();
					Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + filePath);
					compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
					// Re-encodes to H.264 at 500k, scaled to 640 pixels high with an even width,
					// at 15 fps, with AAC audio at 64k and 22050 Hz; faststart moves the index to
					// the front of the file.
					String[] command = new String[]{"ffmpeg", "-i", filePath, "-y", "-c:v", "libx264", "-c:a", "aac",
							"-vf", "scale=-2:640", "-preset", "ultrafast", "-b:v", "500k", "-b:a", "64k", "-r",
							"15", "-ar", "22050", "-movflags", "faststart", compressFilePath};
					ret = FFmpegNativeBridge.run(false, command, compressProgressListener);
					long endTime = System.currentTimeMillis();
					Logcat.I("------压缩结束----------ret:" + ret + "\n结束时间：" + Utils.formatData(endTime) + "\n目标文件地址：" + compressFilePath);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Sent even after an exception, so the progress dialog is always closed by the
			// Handler.
			myHandler.sendEmptyMessage(ret);
		}
	};

	private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener()
	{
		@Override
		public void onProgress(int progress)
		{
			// Passes FFmpeg's progress value straight to the dialog while it exists.
			if (compressDialog != null)
			{
				compressDialog.setMyProgress(progress);
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The worker thread is not stopped here; the flag makes handleMessage ignore its result.
		destroyed = true;
		if (myHandler != null)
		{
			myHandler.removeCallbacks(myRunnable);
		}
	}

	/**
	 * Moves to the next attachment until totalIndex. After the last one, failed items replace the
	 * list being uploaded, so a retry uploads only those. With no failures the post is submitted.
	 */
	private void whetherToContinue(int index)
	{
		if (index < totalIndex)
		{
			uploadFile(index + 1);
		} else
		{
			Logcat.I("上传附件完成：" + uploadSucceed + "个成功," + uploadError + "个失败");
			if (errorList != null && errorList.size() > 0)
			{
				if (selImageList2 != null && selImageList2.size() > 0)
				{
					// A fresh list keeps defaultList, which may be the same object, holding the
					// full selection; the ids of successful uploads stay in jsonSb and are
					// submitted after the retry.
					selImageList2 = new ArrayList<ImageItem2>();
				}
				selImageList2.addAll(errorList);
				errorList.clear();
				// The retry chain covers only the failures, e.g. 2 failed items give totalIndex 1.
				totalIndex = selImageList2.size() - 1;
				toContinueDialog();
			} else
			{
				submitInfo();
			}
		}
	}

	private void dismissContinueDialog()
	{
		if(continueDialog!=null&&continueDialog.isShowing()){
			continueDialog.dismiss();
			continueDialog = null;
		}
	}

	/**
	 * Reports the success and failure counts and offers a retry of the failed items; cancel
	 * finishes the activity without submitting, and the back key is blocked.
	 */
	private void toContinueDialog()
	{
		dissmiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("附件上传成功" + uploadSucceed + "个，失败" + uploadError + "个，是否需要重新上传失败附件？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dismissContinueDialog();
				finish();
			}
		});
		builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				uploadSucceed = 0;
				uploadError = 0;
				dismissContinueDialog();
				if (progressDialog == null)
				{
					progressDialog = ProgressDialog.show(WzPublishActivity.this, "", "正在请求，请稍候...", true, false);
				}
				progressDialog.show();
				// Restarts the chain at 0 on the failures-only working list, with fresh counters.
				uploadFile(0);
			}
		});

		builder.create();
		continueDialog = builder.show();
		continueDialog.setCanceledOnTouchOutside(false);
		continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}else{
					return false;
				}
			}
		});
	}

}
