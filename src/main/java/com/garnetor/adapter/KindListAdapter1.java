/*
 * Adds no behaviour to KindListAdapter; it only passes the context and list to the parent
 * constructor.
 */
package com.garnetor.adapter;

import android.content.Context;

import com.garnetor.entity.CustomerKind;

import java.util.List;

/**
 * KindList1（修改客户时选择类型）的列表，行为同 KindListAdapter。
 */
public class KindListAdapter1 extends KindListAdapter {

	public KindListAdapter1(Context context, List<CustomerKind> list) {
		super(context, list);
	}
}
