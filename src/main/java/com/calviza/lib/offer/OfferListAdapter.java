/*
 * List adapter for thirty fixed sample rows, each a RelativeLayout built in code with an icon, a
 * title, a detail line and a download button. A row is built only when convertView is null; on
 * every call its views are found again by child index, so the order in which they are added
 * decides which child is which. The button shows a toast with its row position.
 */
package com.calviza.lib.offer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class OfferListAdapter extends BaseAdapter{
	private Context context;
	
	ArrayList<HashMap<String, Object>> listItem;
	public OfferListAdapter(Context context){
		this.context = context;
		listItem = new ArrayList<HashMap<String, Object>>();
		// Thirty sample rows, positions 0 to 29, each with ItemTitle and ItemText strings.
		for(int i=0;i<30;i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemTitle", "第" + i + "行");
            map.put("ItemText", "这是第" + i + "行");
            listItem.add(map);
		}
	}
	@Override
	public int getCount() {
		return listItem.size();
	}

	/**
	 * Always null; getView reads row data straight from listItem.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new RelativeLayout(context);
			convertView.setBackgroundColor(Color.WHITE);
			
			ImageView imgLogo = new ImageView(context);
			imgLogo.setImageResource(android.R.drawable.ic_dialog_alert);
			// Ids 1 and 2 are only anchors for the RIGHT_OF, BELOW and ALIGN_LEFT rules below and
			// need to be unique only within the row.
			imgLogo.setId(1);
			RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			logoLp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
			logoLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			((RelativeLayout) convertView).addView(imgLogo,logoLp);
			
			TextView tvTitle = new TextView(context);
			tvTitle.setId(2);
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The title sits to the right of the logo; the detail line goes below the title,
			// aligned with its left edge.
			titleLp.addRule(RelativeLayout.RIGHT_OF,1);
			((RelativeLayout) convertView).addView(tvTitle,titleLp);
			
			TextView tvDetail = new TextView(context);
			RelativeLayout.LayoutParams detailLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			detailLp.addRule(RelativeLayout.BELOW, 2);
			detailLp.addRule(RelativeLayout.ALIGN_LEFT, 2);
			((RelativeLayout) convertView).addView(tvDetail,detailLp);

			Button btnDownload = new Button(context);
			btnDownload.setText("免费下载");
			RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The button is pinned top-right and added last, which makes it child 3.
			btnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
			btnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			((RelativeLayout) convertView).addView(btnDownload,btnLp);
		}
		// a recycled row gets this position's data too: title, text and button are children 1, 2 and 3
		RelativeLayout row = (RelativeLayout) convertView;
		final HashMap<String, Object> bean = listItem.get(position);
		((TextView) row.getChildAt(1)).setText((String)bean.get("ItemTitle"));
		((TextView) row.getChildAt(2)).setText((String)bean.get("ItemText"));
		// The position is copied into a final local for the listener, and the listener is replaced
		// on every bind, so a recycled row reports its current position.
		final int itemIdx = position;
		row.getChildAt(3).setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
			    Toast.makeText(context, "itemIdx:"+itemIdx, Toast.LENGTH_SHORT).show();	
			}
			
		});
		return convertView;
	}
	
	
	
}
