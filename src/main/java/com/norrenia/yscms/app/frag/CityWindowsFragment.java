/*
 * Loads a list of channels from the server and shows them as coloured cells in a grid, where
 * tapping a cell opens that channel's page. getData requests base URL plus
 * "/services/shixianzhichuang.json", assembleNodes turns each "result" element into a
 * SocirtyNewsChannel, and GridViewAdpater.update swaps that list into the grid. The adapter must
 * exist before getData runs, because the network callback writes straight into it. A tapped cell
 * opens SliderMenuActivity with the channel's title, link and the CommWebFragment class name as
 * extras, or WelcomeHeKouAct when the title is "河口".
 */
package com.norrenia.yscms.app.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.network.HttpParameters;
import com.norrenia.core.network.HttpUtil;
import com.norrenia.core.network.IHttpResponseListener;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.act.SliderMenuActivity;
import com.norrenia.yscms.app.act.WelcomeHeKouAct;
import com.norrenia.yscms.business.SocirtyNewsEntity.SocirtyNewsChannel;
import com.norrenia.yscms.app.util.JsonCreater;
import com.norrenia.yscms.ui.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityWindowsFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private GridView gview;
	private Activity act;
	private Context context;
    /**
     * The cell background is picked by grid position, so cell 0 gets the first colour; positions
     * 13 and above keep the layout's default background.
     */
    String[] itemsColors = new String[]{
    		"#f26d7e",
    		"#2ebbb4",
    		"#82ca9c",
    		"#59bfe5","#e67de6","#2ebbb5","#f26d7e","#82ca9c","#f26d7e","#e67de6","#f26d7e","#59bfe5","#59bfe5"
    };


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = this.getActivity();
		context = this.getContext();

		rootView = inflater.inflate(R.layout.area_windos_layout, null);
		gview =(GridView) findViewById(R.id.gview);
		// The adapter is created before getData so the asynchronous onComplete always has an
		// adapter to update.
		adpater=new GridViewAdpater(getActivity());
        gview.setAdapter(adpater);
        getData();
        gview.setOnItemClickListener(new GridView.OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        			long id) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                        R.anim.image_click));
				// getView sets a ViewHolder as each cell's tag, and its item is the channel bound
				// to that position; with no holder the tap does nothing.
				ViewHolder holder=(ViewHolder)view.getTag();
        		Intent intent = new Intent();
        		intent.setClass(getActivity(), SliderMenuActivity.class);
        		if(holder!=null){
            		intent.putExtra("fragment_title", holder.item.newsTitle);
            		// newsThumb carries the field_shixian_link value from the JSON, so it is
            		// passed on as the page URL.
            		intent.putExtra("fragment_url", holder.item.newsThumb);
            		intent.putExtra("fragment_name", CommWebFragment.class.getName());
            		// Both branches send the same extras; only the target activity changes for the
            		// "河口" title.
            		if(!"河口".equals(holder.item.newsTitle)){startActivity(intent);}else{
            			intent.setClass(getActivity(), WelcomeHeKouAct.class);
						startActivity(intent);
            		}
        		}
        	}
		});		
		return rootView;
	}

	private View findViewById(int id) {
		return rootView.findViewById(id);
	}
	GridViewAdpater adpater;
	
	public void getData(){
		// onError is empty, so a failed request leaves the grid as it was, which is empty on first
		// load.
		String mCmsUrl = App.getInstance().getBaseUrl()+"/services/shixianzhichuang.json";
		HttpUtil.doGet(mCmsUrl, null, new HttpParameters(), new IHttpResponseListener() {
			@Override
			public void onError(Object tag, ApiException exception) {
			}

			@Override
			public void onComplete(Object tag, String data) {
				try {
					JSONObject jsonObj = JsonCreater.jsonParseString(data);
					// An ApiException from parsing or from the error check is only printed, and
					// the grid keeps its current list.
					Util.checkError(jsonObj);
					ArrayList<SocirtyNewsChannel> dlist = assembleNodes(jsonObj);
					adpater.update(dlist);
				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Caches a cell's views; item is stored so the click listener can find the tapped channel from
	 * the view's tag alone.
	 */
	class ViewHolder{
		public TextView image;
		public TextView title;
		public View imageTextView;
		SocirtyNewsChannel item;
	}
	
	class GridViewAdpater extends BaseAdapter{
        private LayoutInflater inflater;
        private ArrayList<SocirtyNewsChannel> items;
        public GridViewAdpater(Context context) {
            this.inflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Returns 0 while items is still null, so the grid stays empty until the first
            // response arrives.
            return items!=null?items.size():0;
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Null or empty data is ignored. If the first id matches the current first id, the whole
         * list is skipped: with current ids [5,7] and new ids [5,9] nothing refreshes.
         */
        public void update(ArrayList<SocirtyNewsChannel> data){
        	boolean noData = false;
        	if(data!=null && !data.isEmpty()){
				// skip the refresh when the first item is unchanged
				if(items != null && items.size() > 0){
					if(items.get(0).id == data.get(0).id){
						noData = true;
					}
				}
				if(!noData)items=data;
				if(!noData)this.notifyDataSetChanged();
		    }
        }
              
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.image = (TextView) convertView.findViewById(R.id.image);
				viewHolder.imageTextView = convertView.findViewById(R.id.image_layout);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// Binds the channel to the holder here, because cells are recycled and the holder may
			// still point at an earlier position.
			viewHolder.item = items.get(position);
			viewHolder.title.setText(items.get(position).newsTitle);
			// The image_layout overlay is shown only for the "河口" cell and hidden on every other
			// cell, so recycled cells don't keep it.
			if("河口".equals(items.get(position).newsTitle)){
				viewHolder.imageTextView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imageTextView.setVisibility(View.GONE);
			}
			if(position<itemsColors.length){
				viewHolder.image.setBackgroundColor(Color.parseColor(itemsColors[position]));
			}
			return convertView;
		}
	}

	/**
	 * Any exception is caught and printed. If "result" is missing the method returns null; if an
	 * element fails partway, the items built so far are returned. A missing nid or link leaves
	 * that field at its default.
	 */
	public ArrayList<SocirtyNewsChannel> assembleNodes(JSONObject jsonObject) {
		ArrayList<SocirtyNewsChannel >socityNewsAarry = null;
		try {
			JSONArray result = jsonObject.getJSONArray("result");
			if(result != null){
				socityNewsAarry =new ArrayList<>();
				JSONObject item;
				for (int i = 0; i < result.length(); i++) {
					item = (JSONObject) result.get(i);
					SocirtyNewsChannel snews = new SocirtyNewsChannel();
					if(!item.isNull("nid")){
					    snews.id = item.getLong("nid");
					}
					snews.newsTitle=item.optString("node_title");
					if(!item.isNull("field_shixian_link")){
					    snews.newsThumb = item.optString("field_shixian_link");
					}
					socityNewsAarry.add(snews);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return socityNewsAarry;
	}
	private void initAction() {
	}

	@Override
	public void onClick(View v) {
		// The tag must be an Integer or the cast throws; every value falls to the default branch,
		// so nothing else happens.
		int index = (Integer)v.getTag();
		switch (index) {
		default:
			break;
		}
	}
	

	
}
