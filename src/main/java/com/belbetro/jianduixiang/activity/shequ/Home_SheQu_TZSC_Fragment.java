/*
 * Shows a paged, pull-to-refresh list of notices that other users collected the current user's
 * posts, fetched from a server endpoint. requestNotices sends the user code and page number,
 * parses the returned JSON array with Gson into TC_Item3_TZSC rows, appends them to the shared
 * items list followed by the footInfo footer, and notifies the adapter. itemBinder then draws each
 * row from that same list. The loading flag keeps one request in flight at a time, so pageNumber
 * does not change between a request and its response handler.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.activity.base.PermissionsFragment;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3_TZSC;
import com.belbetro.jianduixiang.adapter.putong.LimitedImageGridAdapter;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.DensityUtils2;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.MyGridView;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_tongzhi)
public class Home_SheQu_TZSC_Fragment extends BaseFragment {

	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(R.id.recyclerview)
	private RecyclerView recyclerView;
	@ViewInject(R.id.ll_noresource)
	private View emptyView;

	private BaseRecyclerAdapter adapter;
	/**
	 * Backing list shared with the adapter. It holds data rows in server order, with footInfo as
	 * the last entry once any response has arrived.
	 */
	ArrayList<ViewItem> items = new ArrayList<>();

	/**
	 * Set when a request is sent and cleared when its response arrives. While it is set,
	 * requestNotices returns early, so a refresh and scroll paging cannot overlap.
	 */
	boolean loading = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppState.showEmptyState(null,view,"通知收藏");

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestNotices(1);// 重新获取数据
			}
		});

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.setHasFixedSize(true);

		//上滚分页
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Updated on every scroll so the idle check can tell whether the last adapter
			// position, the footer, is on screen.
			int lastVisiblePosition;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				try {
					// Paging starts only when scrolling has stopped with the last item visible.
					// For example, with 21 items the last visible position must be 20.
					if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) == adapter.getItemCount()) {

						// During a pull-to-refresh, only the footer is redrawn and no next page is
						// requested.
						if (refreshLayout.isRefreshing()){
							adapter.notifyItemChanged(adapter.getItemCount() - 1);
						}else {
							//延时1秒
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									requestNotices(2);// 请求下一页
								}
							}, 1000);
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
			}
		});
		// The adapter must exist before the first request, because the response callback notifies
		// it.
		adapter = new BaseRecyclerAdapter(activity, items, itemBinder);
		recyclerView.setAdapter(adapter);

		requestNotices(1);
	}
	@Override
	protected void loadData() {

	}

	private void requestNotices(int what) {

		if (loading) {
			return;
		}
		// Hides the pull-to-refresh spinner as soon as a request starts, whether it was started by
		// pulling or by scrolling.
		refreshLayout.setRefreshing(false);
		loading = true;

		// A what of 1 restarts at the first page. Any other value advances pageNumber by one.
		if (what == 1) {
			pageNumber = 1;
		} else {
			pageNumber++;
		}
		RequestParams params = new RequestParams();
		params.put("ucode", getUcode());
		params.put("page", pageNumber + "");
		new HttpRequest(activity, "https://app.example/api.php/grass/noticeCollect", params, new HttpRequest.ResponseCallback() {

			@Override
			public void onResponse(Message msg) {
				loading = false;
				refreshLayout.setRefreshing(false);
				// A non-zero what means the request failed. The list is left as it was, and
				// loading is already cleared, so another request can start.
				if (msg.what != 0) {
					return;
				}
				String lists = msg.getData().getString("data");
				LogUtil.logDebug("lists", "lists=" + lists);
				final ArrayList<TC_Item3_TZSC> list = new Gson().fromJson(lists, new TypeToken<List<TC_Item3_TZSC>>() {
				}.getType());
				// A first page replaces every row. In all cases the old footer is removed so that
				// it stays last after the new rows are appended.
				if (pageNumber == 1) {
					items.clear();
				}
				if (items.contains(footInfo)) {
					items.remove(footInfo);
				}
				// Number of rows before this page. With 10 data rows plus a footer, removing the
				// footer makes listSize 10.
				final int listSize = items.size();

				// A full page of 10 rows suggests more may follow, so the footer shows the loading
				// text. A shorter page blanks the footer.
				if (list.size() == 10) {
					footInfo.setText("加载中……");
				} else {
					footInfo.setText("");
				}
				items.addAll(list);
				items.add(footInfo);

				// The notifications are posted to the view's message queue rather than sent
				// directly from the callback.
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						if (pageNumber == 1) {
							adapter.notifyDataSetChanged();
							recyclerView.scrollToPosition(0);
						} else {
							// Position listSize held the old footer and now holds the first new
							// row. Example: listSize 10 and a new page of 10 give 21 items, so
							// position 10 is changed and positions 11 to 20, including the new
							// footer, are inserted.
							adapter.notifyItemChanged(listSize);
							adapter.notifyItemRangeInserted(listSize + 1, items.size() - listSize - 1);
						}
					}
				});

				// The empty view replaces the list only when the first page comes back with no
				// rows. Later empty pages keep the list visible.
				if (list.size() == 0 && pageNumber == 1) {
					emptyView.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Draws rows of type 1 from their TC_Item3_TZSC data and sets their click handlers. Rows of
	 * any other type, including the footer, get no binding here.
	 */
	ItemBinder itemBinder = new ItemBinder() {
		@Override
		public void bind(BaseViewHolder viewHolder, final ViewItem item, final int position) {
			if (item.gettype() == 1) {
				final TC_Item3_TZSC itemData = (TC_Item3_TZSC) item.getdata();

				ImageView iv_header = (ImageView) viewHolder.getView(R.id.iv_header);
				TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
				ImageView iv_sex = (ImageView) viewHolder.getView(R.id.iv_sex);
				TextView tv_age = (TextView) viewHolder.getView(R.id.tv_age);
				View shabiwanyier = (View) viewHolder.getView(R.id.shabiwanyier);

				// The footer is always at items.size() - 1, so this position is the last data row,
				// and its divider view is hidden.
				if (position == items.size() - 2) {
					shabiwanyier.setVisibility(View.GONE);
				} else {
					shabiwanyier.setVisibility(View.VISIBLE);
				}

				TextView tv_content = (TextView) viewHolder.getView(R.id.tv_content);
				View fl_gridview = (View) viewHolder.getView(R.id.fl_gridview);
				MyGridView gridView = (MyGridView) viewHolder.getView(R.id.gridview);
				ImageView iv_chat = (ImageView) viewHolder.getView(R.id.iv_chat);

				GlideImageLoader.getInstance().loadImageCropped(activity, itemData.getHead_img(), iv_header);
				tv_name.setText(itemData.getNack_name());

				int icon = 0;
				// Any value other than 男 gets the female icon.
				if (itemData.getSex().equals("男")) {
					icon = R.mipmap.icon_male;
				} else {
					icon = R.mipmap.icon_female;
				}
				GlideImageLoader.getInstance().loadResourceImage(activity, icon, iv_sex);

				final String content = itemData.getText();
				if (PermissionsFragment.isEmptyString(content)) {
					tv_content.setVisibility(View.GONE);
				} else {
					tv_content.setVisibility(View.VISIBLE);
					tv_content.setText(content);
				}

				String createtime = "" + itemData.getCreate_time();
				if (!PermissionsFragment.isEmptyString(createtime)) {
					tv_age.setText("收藏了你的种草  " + DateUtil.formatDayMinute(createtime));
				}

				String imgs = itemData.getImg();
				LogUtil.logDebug("lists", "img=" + imgs);
				ArrayList<String> imgList = new ArrayList<String>();
				// Backslashes are stripped, the string is split on commas, and only the first
				// three paths are kept, each prefixed with the server host.
				if (imgs != null && !imgs.equals("")) {
					String httpAddress = "https://app.example";
					String img = imgs.trim().replace("\\", "");
					String[] temp = img.split(",");
					int size = temp.length;
					if (temp.length > 3) {
						size = 3;
					}
					for (int i = 0; i < size; i++) {
						imgList.add(httpAddress + temp[i].trim());
					}

					// Column count equals the image count, capped at 3.
					if (imgList.size() >= 3) {
						gridView.setNumColumns(3);
					} else {
						gridView.setNumColumns(imgList.size());
					}
					LimitedImageGridAdapter adapter = new LimitedImageGridAdapter(activity, imgList);
					gridView.setAdapter(adapter);

					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidthPixels = dm.widthPixels;

					// A third of the screen width after 72dp is taken off. Example: if 72dp is
					// 216px on a 1080px screen, each item is 288px wide.
					int gridview_item_width = (screenWidthPixels - DensityUtils2.dipToPx(activity, 72))/3;

					// The grid's width from the layout is saved once in a tag, because reused view
					// holders may already carry a width narrowed by an earlier row.
					if (gridView.getTag(R.id.gridview) == null) {
						gridView.setTag(R.id.gridview, gridView.getLayoutParams().width);
					}
					// Three images restore the saved width. One image uses a single item width.
					// Two use two item widths plus 8dp, for example 576px plus the gap.
					switch (imgList.size()) {
						default:
							gridView.getLayoutParams().width = (Integer) gridView.getTag(R.id.gridview);
							break;
						case 1:
							gridView.getLayoutParams().width = gridview_item_width ;
							break;
						case 2:
							gridView.getLayoutParams().width = gridview_item_width*2 + dpToPx(8);
							break;
					}

					fl_gridview.setVisibility(View.VISIBLE);

				} else {
					fl_gridview.setVisibility(View.GONE);
				}

				//点击头像，打开用户简介
				iv_header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openDetails(itemData, v);
					}
				});

				//点击聊天按钮
				iv_chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startChat(itemData, v);
					}
				});

			}
		}

		private void openDetails(TC_Item3_TZSC itemData, View v) {
			// Opens the profile by the row's rid, not its uid.
			UserResourceHelper.openUserDetails(activity, itemData.getRid());
		}

		private void startChat(TC_Item3_TZSC itemData, View v) {
			ChatMessage mChatMessage = new ChatMessage();
			mChatMessage.setTo_uid(itemData.getUid());
			mChatMessage.setTouid_logo(itemData.getHead_img());
			mChatMessage.setTouid_name(itemData.getNack_name());

			// The chat target's uid, avatar and name are passed to UserApi.checkChatPermission
			// rather than opening a chat directly.
			UserApi.checkChatPermission(activity, mChatMessage, true, null);
		}
	};
}
