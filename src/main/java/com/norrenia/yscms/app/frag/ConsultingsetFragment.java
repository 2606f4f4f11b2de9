package com.norrenia.yscms.app.frag;

import com.norrenia.yscms.R;

/**
 * 资讯集: the news the logged-in user has favourited (node type "news").
 */
public class ConsultingsetFragment extends PlaysetFragment {

	public ConsultingsetFragment() {
		mNodeType = "news";
		mItemLayout = R.layout.consultingset_item_list;
	}
}
