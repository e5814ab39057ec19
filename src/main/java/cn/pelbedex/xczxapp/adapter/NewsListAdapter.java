/*
 * Shows a feed of news items in up to three row layouts and handles clicks for liking, sharing and
 * opening them. resolveViewType picks the layout for each position and bindItem fills the row,
 * giving each clickable view a NewsItemClickListener that carries that position. The listener
 * checks the clicked view's id: the like button saves a Like record locally and, when a user sign
 * is stored, sends it to the server through saveLike. The share button opens a share sheet that is
 * created once and then reused, and any other click goes to the ItemClickListener.
 */
package cn.pelbedex.xczxapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.lhl.base.BaseMultiRecyclerAdapter;
import cn.pelbedex.lhl.base.BaseViewHolder;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.db.CommonDaoUtils;
import cn.pelbedex.xczxapp.db.DaoUtilsStore;
import cn.pelbedex.xczxapp.db.Like;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.shinebuttonlib.ShineImage;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.ShareUtils;

import app.image.GlideImageLoader;
import app.util.ScreenUtils;
import app.util.StringUtils;

import cn.pelbedex.xczxapp.callback.DownloadCallback;

import cn.pelbedex.xczxapp.listener.ClickListener;

import cn.pelbedex.xczxapp.listener.ItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class NewsListAdapter extends BaseMultiRecyclerAdapter<ChannelItemEntity> {
	public static final int TYPE_ITEM0 = 0;
	public static final int TYPE_ITEM1 = 1;
	public static final int TYPE_ITEM2 = 2;

	/**
	 * itemWidth is the width of every image; imageHeight is the default height, fixed in the
	 * constructor by adapterType.
	 */
	public int itemWidth, imageHeight;
	public Context context;
	public ItemClickListener listener;
	/**
	 * Kept alongside the base adapter's data so click handlers can look items up by position;
	 * updateItems keeps both in step.
	 */
	public List<ChannelItemEntity> items;
	/**
	 * Created on the first share click and reused after that, so only one share sheet is built per
	 * adapter.
	 */
	public ShareUtils shareUtils;
	public int adapterType;
	public CommonDaoUtils<Like> likeDaoUtils;
	/**
	 * Set from preferences on each like click, just before saveLike reads it.
	 */
	public String userSign;
	public DaoUtilsStore daoUtilsStore;

	public NewsListAdapter(Context context, List<ChannelItemEntity> items, ItemClickListener listener, int adapterType) {
		super(context, items);
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.adapterType = adapterType;
		// Screen width less 20dp, in pixels.
		this.itemWidth = ScreenUtils.screenWidth - ScreenUtils.dp2px(20.0F);
		// likeDaoUtils serves the like path in NewsItemClickListener, which any type 2 row reaches.
		daoUtilsStore= DaoUtilsStore.getInstance();
		likeDaoUtils=daoUtilsStore.getLikeDaoUtils();
		// Integer division truncates: with itemWidth 1000, adapterType 2 gives 1000*671/1195 = 561
		// and any other type gives 1000*179/500 = 358.
		if (adapterType == 2) {
			this.imageHeight = itemWidth * 671 / 1195;
		} else {
			this.imageHeight = itemWidth * 179 / 500;
		}
	}

	@Override
	public int resolveViewType(List<ChannelItemEntity> dataList, int position) {
		if (adapterType == 2) {
			return TYPE_ITEM2;
		}
		if (dataList != null && dataList.size() > 0) {
			return dataList.get(position).getItemType();
		}
		return TYPE_ITEM0;
	}

	@Override
	public int getLayoutId(int viewType) {
		if (viewType == TYPE_ITEM0) {
			return R.layout.adapter_news_list_item0;
		} else if (viewType == TYPE_ITEM1) {
			return R.layout.adapter_news_list_item1;
		} else if (viewType == TYPE_ITEM2) {
			return R.layout.adapter_news_list_item2;
		} else {
			return R.layout.adapter_news_list_item0;
		}
	}

	// size is "width,height"; the width is fixed and the height scaled to match
	public final int computeImageHeight(String size) {
		// The default height is kept when size is empty, has no comma or holds a zero or negative
		// number.
		int itemHeight = imageHeight;
		try {
			if (!StringUtils.isEmpty(size) && size.contains(",")) {
				String[] split = size.split(",");
				if (split != null && split.length > 0) {
					// A part that is not a number, or a missing second part such as in "5,",
					// throws; the catch below then returns the default height.
					int w = Integer.parseInt(split[0]);
					int h = Integer.parseInt(split[1]);
					if (w > 0 && h > 0) {
						// For example "1200,800" with itemWidth 1000 gives 1000*800/1200 = 666, so
						// the image keeps the aspect ratio of its source.
						itemHeight = itemWidth * h / w;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemHeight;
	}

	/**
	 * Replaces the list used by the click handlers and the list the base adapter shows, so
	 * positions stay in sync.
	 */
	public void updateItems(List<ChannelItemEntity> items) {
		this.items = items;
		setDatas(items);
	}

	@Override
	public void bindItem(BaseViewHolder holder, ChannelItemEntity data, int position, int viewType) {
		View rootView = null;
		// Type 0 rows size the thumbnail from their layout; only types 1 and 2 set its size in
		// code.
		if (viewType == TYPE_ITEM0) {
			rootView = (LinearLayout) holder.findView(R.id.adapter_news_list_item0_layout);
			TextView title = (MyTextView) holder.findView(R.id.adapter_news_list_item0_title);
			TextView author = (MyTextView) holder.findView(R.id.adapter_news_list_item0_author);
			TextView date = (MyTextView) holder.findView(R.id.adapter_news_list_item0_date);
			ImageView thumb = (ImageView) holder.findView(R.id.adapter_news_list_item0_thumb);

			if (data != null) {
				title.setText(data.getDocumentNewsTitle());
				String sourceName = data.getSourceName();
				author.setText(sourceName);

				String showDate = data.getShowDate();

				// With only a date the date shows alone; otherwise it follows the source with a
				// separator, so source "A" and date "B" show as "A" then " | B".
				if (StringUtils.isEmpty(sourceName) && !StringUtils.isEmpty(showDate)) {
					date.setText(showDate);
				} else {
					date.setText(" | " + showDate);
				}
			}
			GlideImageLoader.getInstance().loadImage(thumb, data.getPoster());
		} else if (viewType == TYPE_ITEM1) {
			rootView = (LinearLayout) holder.findView(R.id.adapter_news_list_item1_layout);
			TextView title = (MyTextView) holder.findView(R.id.adapter_news_list_item1_title);
			ImageView thumb = (ImageView) holder.findView(R.id.adapter_news_list_item1_thumb);

			// Type 1 rows always use the default height and ignore the item's image size.
			VideoUtils.setViewSize(thumb, itemWidth, imageHeight);
			title.setText(data.getDocumentNewsTitle());
			GlideImageLoader.getInstance().loadImage(thumb, data.getPoster());
		} else if (viewType == TYPE_ITEM2) {
			rootView = (LinearLayout) holder.findView(R.id.adapter_news_list_item2_layout);
			ImageView thumb = (ImageView) holder.findView(R.id.adapter_news_list_item2_thumb);
			TextView title = (MyTextView) holder.findView(R.id.adapter_news_list_item2_title);
			TextView author = (MyTextView) holder.findView(R.id.adapter_news_list_item2_author);
			TextView date = (MyTextView) holder.findView(R.id.adapter_news_list_item2_date);
			ImageView shareView = (ImageView) holder.findView(R.id.adapter_news_list_item2_share);
			if (data != null) {
				// Type 2 rows size each image from the item's own "width,height" string.
				int itemHeight = computeImageHeight(data.getImageSize());
				VideoUtils.setViewSize(thumb, itemWidth, itemHeight);
				title.setText(data.getDocumentNewsTitle());
				String sourceName = data.getSourceName();
				author.setText(sourceName);

				String showDate = data.getShowDate();
				if (StringUtils.isEmpty(sourceName) && !StringUtils.isEmpty(showDate)) {
					date.setText(showDate);
				} else {
					date.setText(" | " + showDate);
				}

				GlideImageLoader.getInstance().loadImage(thumb, data.getPoster());
				// The share button, like button and whole row all use the same listener class,
				// which tells them apart by view id.
				shareView.setOnClickListener(new NewsItemClickListener(position));
				ImageView favView = (ImageView) holder.findView(R.id.adapter_news_list_item2_fav);
				// A reused row shows the like state of this item, not of the row before.
				favView.setImageResource(data.isLike() ? R.mipmap.ic_item_favorites_s : R.drawable.selector_fav);
				favView.setOnClickListener(new NewsItemClickListener(position));
			}
		}
		// A click on the row body falls through to the ItemClickListener in NewsItemClickListener.
		if (rootView != null) {
			rootView.setOnClickListener(new NewsItemClickListener(position));
		}
	}

	/**
	 * Holds the adapter position from bind time; click looks the item up in items by that index.
	 */
	public class NewsItemClickListener extends ClickListener {
		public int position;

		public NewsItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void click(View v) {
			int id = v.getId();
			if (id == R.id.adapter_news_list_item2_fav) {
				// The like branch needs a ShineImage so it can swap the icon; any other view with
				// this id is ignored.
				if(!(v instanceof ShineImage)){
					return;
				}
				ShineImage imageView = (ShineImage) v;
				ChannelItemEntity itemEntity = items.get(position);
				int siteId = itemEntity.getSiteId();
				int channelId = itemEntity.getChannelId();
				int documentNewsId = itemEntity.getDocumentNewsId();
				boolean isLike = itemEntity.isLike();
				// An item already liked only shows a toast, and no second Like record is inserted.
				if (isLike) {
					CustomToast.INSTANCE.show("已经赞过了！");
				} else {
					Like like=new Like();
					like.setId(null);
					like.setSiteId(siteId);
					like.setChannelId(channelId);
					like.setDocumentNewsId(documentNewsId);
					likeDaoUtils.insert(like);
					imageView.setImageResource(R.mipmap.ic_item_favorites_s);
					// Marks the entity so the row shows the liked icon again when it is rebound
					// after scrolling.
					items.get(position).setLike(true);
				}
				// The server save runs for liked and newly liked items alike, but only when a user
				// sign is stored; userSign must be set here because saveLike reads the field.
				userSign = PreferenceStore.getInstance().getValue("user", "usersign", "");
				if (!StringUtils.isEmpty(userSign)) {
					saveLike(itemEntity);
				}
			} else if (id == R.id.adapter_news_list_item2_share) {
				if (items == null || items.isEmpty())
					return;
				ChannelItemEntity itemEntity = items.get(position);
				ShareEntiy shareEntiy = new ShareEntiy();
				shareEntiy.setShareUrl(itemEntity.getLinkUrl());
				shareEntiy.setShareTitle(itemEntity.getDocumentNewsTitle());
				shareEntiy.setShareContent(itemEntity.getDocumentNewsIntro());
				shareEntiy.setShareImage(itemEntity.getPoster());
				shareEntiy.setSiteId(itemEntity.getSiteId());
				shareEntiy.setChannelId(itemEntity.getChannelId());
				shareEntiy.setDocumentNewsId(itemEntity.getDocumentNewsId());
				shareEntiy.setItemType(1);
				shareEntiy.setObject(null);
				// The first share builds the sheet; later shares hand the new item to the same
				// sheet through notifyData.
				if (shareUtils == null) {
					// The cast needs the adapter's context to be an Activity.
					shareUtils = new ShareUtils((Activity) context, shareEntiy);
				} else {
					shareUtils.notifyData(shareEntiy);
				}
				shareUtils.show();
			} else {
				if (listener != null) {
					listener.onClick(v, position);
				}
			}
		}
	}

	/**
	 * Sends one like to the server as a GET with the user sign and the item's site, channel,
	 * document id and document type.
	 */
	public final void saveLike(ChannelItemEntity itemEntity) {
		// Cancels any request still pending under the "likeinfo" tag, so quick repeat likes leave
		// only the newest one in flight.
		HttpUtils.getInstance().cancelTag("likeinfo");
		Map<String, Object> headers = new HashMap<>();
		headers.put("state", 2);
		Map<String, Object> params = new HashMap<>();
		params.put("sign",userSign);
		params.put("SiteId", itemEntity.getSiteId());
		params.put("ChannelId", itemEntity.getChannelId());
		params.put("DocId", itemEntity.getDocumentNewsId());
		params.put("DocType", itemEntity.getDocType());
		HttpUtils.getInstance().get("likeinfo", "https://api.example/ugc/uc/likeinfo/save", headers, params, new DownloadCallback<String>() {
			// Both outcomes are passed to DownloadCallback unchanged; nothing here rolls back the
			// local Like record if the request fails.
			@Override
			public void onFailure(Call call, String errorMsg) {
				super.onFailure(call, errorMsg);
			}

			@Override
			public void onSuccess(Call call, Response response, String result) {
				super.onSuccess(call, response, result);
			}
		});
	}
}
