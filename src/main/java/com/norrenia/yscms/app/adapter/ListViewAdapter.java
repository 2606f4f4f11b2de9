/*
 * Backs a news list with an in-memory list of channel items and builds a row for each from one of
 * three layouts, chosen by the item's typeId. update replaces the list or appends a page, and
 * skips the refresh when the incoming data looks already loaded. init and saveInstanceState carry
 * the list through a Bundle, but only once the adapter is marked initialised. getView reuses
 * recycled rows through holders stored in the view tag. Each bind rewrites every field shown,
 * including the grey or black title colour taken from the session's read state.
 */
package com.norrenia.yscms.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.SocirtyNewsEntity.SocirtyNewsChannel;
import com.norrenia.yscms.ui.Util;
import com.norrenia.yscms.util.UtilHelp;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {
	private final static int TYPE_NEWS = 0;
	private final static int TYPE_VIDEO = 1;
	private final static int TYPE_GROUP = 2;
	private final static int TYPE_ACTIVIRY = 2;
	/**
	 * Must stay above every value getItemViewType returns (here 0 to 2), because the list keeps
	 * its recycled views per type.
	 */
	private final static int TYPE_COUNT = 3;

	/**
	 * Bundle key shared by init and saveInstanceState.
	 */
	private final String STATE_LIST = "ListAdapter.mlist";
	private LayoutInflater inflater;
	private ArrayList<SocirtyNewsChannel> items = new ArrayList<SocirtyNewsChannel>();
	/**
	 * True once the list holds loaded data; saveInstanceState writes nothing while it is false.
	 */
	public boolean bInit = false;
    private Context mCotext;
	
	public ListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		bInit = false;
		mCotext = context;
	}
	
	/**
	 * savedInstanceState must be non-null. When no list is stored under STATE_LIST, the current
	 * items and bInit are left as they were.
	 */
	public void init(Bundle savedInstanceState) {
		ArrayList<SocirtyNewsChannel> sList = savedInstanceState.getParcelableArrayList(STATE_LIST);
		if(sList != null){
			items = sList;
			notifyDataSetChanged();
			bInit = true;
		}
	}
	
	public void SetInitStatus(boolean flag){
		bInit = flag;
	}
	
	public long getMinId(){
		// Reads the tail of the list, or -1 when it is empty; getMaxId reads the head.
		return items.isEmpty() ? -1 : items.get(items.size()-1).id;
	}
	
	public long getMaxId(){
		return items.isEmpty() ? -1 : items.get(0).id;
	}
	
	/**
	 * Stores the live list object in the bundle only after the adapter has been initialised.
	 */
	public void saveInstanceState(Bundle outState) {
		if(bInit) {
			outState.putParcelableArrayList(STATE_LIST, items);
		}
	}
	
	public boolean isInited(){
		return bInit;
	}

	/**
	 * bAddTail true appends a page and false replaces the list. Non-empty data marks the adapter
	 * initialised. Null or empty data empties the list, without touching bInit.
	 */
	public void update(ArrayList<SocirtyNewsChannel> data, boolean bAddTail) {
		if(data != null && !data.isEmpty()) {
			boolean noData = false;
			if(bAddTail) {
				// Treats the page as already loaded when the list is at least as long as the page
				// and both end on the same id. For example, items with ids 9,8,7,6 and a page with
				// ids 7,6 match on 6, so nothing is added and no refresh happens.
				if(items.size() >= data.size() && items.get(items.size()-1).id == data.get(data.size()-1).id) {
					noData = true;
				} else {
					// Items are appended as given, with no check for duplicate ids.
					items.addAll(data);
				}
			} else {
				// 结果与之前相同
				if((items != null && items.size() == data.size()) && (items.size() > 0 && items.get(0).id == data.get(0).id)) {
					noData = true;
				} 
				if(!noData){
					// The adapter now holds the caller's list object itself, so later changes the
					// caller makes to it show up here.
					items = data;
				}
			} 
			
			bInit = true;
			if(!noData){
				notifyDataSetChanged();
			}
		} else {
			// A null argument is swapped for a fresh empty list so getCount and getView never see
			// null; an empty non-null list is kept as given.
			items = data != null ? data : new ArrayList<SocirtyNewsChannel>();
			notifyDataSetChanged();
		}
	}
	/**
	 * index must be a valid position. The count is written into the stored item, and the list is
	 * redrawn.
	 */
	public void updateCommendNumer(int index, int commnedNum){
		SocirtyNewsChannel chs = items.get(index);
		chs.commengNumber = commnedNum;
		notifyDataSetChanged();
	}
 
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items are inserted or removed ahead of a row.
		return position;
	}
    
	public int getItemViewType(int position) {
		// The base result is discarded; the type comes only from typeId.
		super.getItemViewType(position);
		SocirtyNewsChannel item = items.get(position);

		int type = TYPE_NEWS;
		if (item.typeId == 0) {
			type = TYPE_NEWS;
		} else if(item.typeId == 1) {
			type = TYPE_VIDEO;
		}else if(item.typeId == 2) {
			type = TYPE_GROUP;
		} else if(item.typeId == 13 || item.typeId == 14){
			type = TYPE_ACTIVIRY;
		}
		
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

        // Recycled views are handed back per view type, so the tag on a non-null view is the
        // holder kind built by the same branch.
        int currentType = getItemViewType(position);
        //view == null使用inflate机制和findViewByID的内存是需要加载的时间的。因此需要对view进行findview
		if (currentType == TYPE_NEWS ) {						
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.news_news_list_item_app, null); // 加载布局
				viewHolder = new ViewHolder();
				viewHolder.titleTextView = (TextView) view
						.findViewById(R.id.news_list_item_title);
				viewHolder.thumbnailImageView = (ImageView) view
						.findViewById(R.id.news_news_list_item_image);
				viewHolder.ctimeTextView = (TextView) view
						.findViewById(R.id.news_list_item_source);
				viewHolder.counterView = (TextView) view
						.findViewById(R.id.news_list_item_count);
				viewHolder.item = items.get(position);
				view.setTag(viewHolder);// 通过setTag将ViewHolder和convertView绑定
			} else {
				viewHolder = (ViewHolder) view.getTag();// 通过getTag重新获得viewHolder
			}
			viewHolder.item = items.get(position);//data 只需要更新数据即可
			viewHolder.pos = position;
			viewHolder.ctimeTextView.setText(viewHolder.item.newsTime);
			// Items the session reports as read get a grey title, and others a black one. Both
			// colours are set on every bind because the recycled view may carry the other colour.
			if(App.getInstance().getmSession().isRead((int)viewHolder.item.id)){
				viewHolder.titleTextView.setTextColor(Color.parseColor("#ff8b8b8b"));
			}else{
				viewHolder.titleTextView.setTextColor(Color.parseColor("#ff000000"));
			}
			viewHolder.titleTextView.setText(viewHolder.item.newsTitle);
			viewHolder.counterView.setText(viewHolder.item.counter + "次阅读");
			String imageUrl = viewHolder.item.newsThumb;
			// The thumbnail is reloaded on each bind so a recycled row does not keep the previous
			// item's image.
			Util.LoadThumebImage(viewHolder.thumbnailImageView, imageUrl, null);
		}  else if (currentType == TYPE_VIDEO) {
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.news_video_list_item_app, null); // 加载布局
				viewHolder = new ViewHolder();
				viewHolder.titleTextView = (TextView) view
						.findViewById(R.id.news_list_item_title);
				viewHolder.thumbnailImageView = (ImageView) view
						.findViewById(R.id.news_news_list_item_image);
				viewHolder.ctimeTextView = (TextView) view
						.findViewById(R.id.news_list_item_source);
				viewHolder.counterView = (TextView) view
						.findViewById(R.id.news_list_item_count);
				viewHolder.item = items.get(position);
				view.setTag(viewHolder);// 通过setTag将ViewHolder和convertView绑定
			} else {
				viewHolder = (ViewHolder) view.getTag();// 通过getTag重新获得viewHolder
			}
			viewHolder.item = items.get(position);//data 只需要更新数据即可
			viewHolder.pos = position;
			viewHolder.ctimeTextView.setText(viewHolder.item.newsTime);
			if(App.getInstance().getmSession().isRead((int)viewHolder.item.id)){
				viewHolder.titleTextView.setTextColor(Color.parseColor("#ff8b8b8b"));
			}else{
				viewHolder.titleTextView.setTextColor(Color.parseColor("#ff000000"));
			}
			viewHolder.titleTextView.setText(viewHolder.item.newsTitle);
			viewHolder.counterView.setText(viewHolder.item.counter + "次阅读");
			String imageUrl = viewHolder.item.newsThumb;
			Util.LoadThumebImage(viewHolder.thumbnailImageView, imageUrl, null);
			
		} else if(currentType == TYPE_GROUP){
				Multphotoholder viewHolder;
				if (view == null) {
					view = inflater.inflate(R.layout.news_item_multphotos, null); // 加载布局
					viewHolder = new Multphotoholder();
					viewHolder.titleTextView = (TextView) view
							.findViewById(R.id.group_title_txt);
					viewHolder.thumbnailImageView = (ImageView) view
							.findViewById(R.id.news_news_list_item_image);
					viewHolder.contentTextView = (TextView) view
							.findViewById(R.id.news_list_item_content);
					viewHolder.ctimeTextView = (TextView) view
							.findViewById(R.id.news_list_item_source);
					viewHolder.relayoutArea = (RelativeLayout) view.findViewById(R.id.news_list_iamgelayout);
					viewHolder.groupConttxt = (TextView) view.findViewById(R.id.news_group_count);
					//图片布局添加到
					int nItmeWidh = (UtilHelp.getScreenWidth(mCotext) - 60)/3;
					LinearLayout mLayout = new LinearLayout(mCotext);
					mLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					mLayout.setLayoutParams(params);
					// Three image slots, each with a 30 px right margin and a placeholder
					// drawable, are built only when the row is inflated; recycled rows reuse them.
					for(int i = 0; i < 3; i++){
						ImageView bg = new ImageView(mCotext);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nItmeWidh, nItmeWidh * 3/4, 1.0f);
						lp.setMargins(0, 0, 30, 0);
						
						bg.setLayoutParams(lp);
						bg.setImageResource(R.drawable.main_page_zhibo);
						bg.setScaleType(ImageView.ScaleType.FIT_XY);
						mLayout.addView(bg,i);
					}
					// This strip becomes child 0 of relayoutArea, which is how the bind code below
					// finds it again.
					viewHolder.relayoutArea.addView(mLayout);
					viewHolder.item = items.get(position);
					view.setTag(viewHolder);// 通过setTag将ViewHolder和convertView绑定
				} else {
					viewHolder = (Multphotoholder) view.getTag();// 通过getTag重新获得viewHolder
				}

				viewHolder.item = items.get(position);//data 只需要更新数据即可
				viewHolder.pos = position;
				viewHolder.titleTextView.setText(viewHolder.item.newsTitle);
				LinearLayout linp = (LinearLayout) viewHolder.relayoutArea.getChildAt(0);
				// groupThumbs is a comma-separated list of image URLs.
				String[] imgs = viewHolder.item.groupThumbs.split(",");
				viewHolder.groupConttxt.setText(viewHolder.item.counter + "次阅读");
				// Only as many slots as there are URLs, up to three, get an image load. For
				// example, "a,b" fills the first two slots.
				for(int i = 0; i < linp.getChildCount(); i++){
					if( i < imgs.length){
						ImageView img = (ImageView) linp.getChildAt(i);
						// Each image keeps the row position under tag_group_postion, so code
						// holding just the image view can find its row.
						img.setTag(R.id.tag_group_postion,position);
						Util.LoadThumebImage(img, imgs[i].toString(), null);
					}
				}
				
		} else if(currentType == TYPE_ACTIVIRY) {
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.news_news_list_item_app, null); // 加载布局
				viewHolder = new ViewHolder();
				viewHolder.titleTextView = (TextView) view
						.findViewById(R.id.news_list_item_title);
				viewHolder.thumbnailImageView = (ImageView) view
						.findViewById(R.id.news_news_list_item_image);
				viewHolder.contentTextView = (TextView) view
						.findViewById(R.id.news_list_item_content);
				viewHolder.ctimeTextView = (TextView) view
						.findViewById(R.id.news_list_item_source);
				viewHolder.counterView = (TextView) view
						.findViewById(R.id.news_list_item_count);
				viewHolder.item = items.get(position);
				view.setTag(viewHolder);// 通过setTag将ViewHolder和convertView绑定
			} else {
				viewHolder = (ViewHolder) view.getTag();// 通过getTag重新获得viewHolder
			}
			
			viewHolder.item = items.get(position);//data 只需要更新数据即可
			viewHolder.pos = position;
			viewHolder.ctimeTextView.setText(viewHolder.item.newsTime);
			if(App.getInstance().getmSession().isRead((int)viewHolder.item.id)){
				viewHolder.titleTextView.setTextColor(Color.parseColor("#ff8b8b8b"));
			}else{
				viewHolder.titleTextView.setTextColor(Color.parseColor("#ff000000"));
			}
			viewHolder.titleTextView.setText(viewHolder.item.newsTitle);
			viewHolder.counterView.setText(viewHolder.item.counter + "次阅读");
			String imageUrl = viewHolder.item.newsThumb;
			Util.LoadThumebImage(viewHolder.thumbnailImageView, imageUrl, null);
		}

		return view;
	}
	
	/**
	 * Checks only the upper bound and does not redraw the list; notifyDataSetChanged is left to
	 * the caller. The same holds for addItem and addItemByIndex.
	 */
	public boolean remove(int position) {
		if (position < items.size()) {
			items.remove(position);
			return true;
		}
		return false;
	}
	
	public void addItem(SocirtyNewsChannel item) {
		items.add(item);
	}
	
	public void addItemByIndex(SocirtyNewsChannel item , int index) {
		items.add(index, item);
	}
	/**
	 * Caches the looked-up views of one row. item and pos are rewritten on every bind, so they
	 * always match the row currently shown.
	 */
	public class ViewHolder {
		public TextView titleTextView;
		public ImageView thumbnailImageView;
		public TextView contentTextView;
		public TextView ctimeTextView;
		public TextView counterView; 
		public SocirtyNewsChannel item;
		public int pos;
	}
	
	/**
	 * Adds the three-image strip area and its count text, used only by the group layout.
	 */
	public class Multphotoholder extends ViewHolder{
		public RelativeLayout relayoutArea;
		public TextView groupConttxt;
	}
}
