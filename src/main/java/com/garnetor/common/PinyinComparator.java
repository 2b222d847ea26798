package com.garnetor.common;

import com.garnetor.entity.JcContactEntity;

import java.util.Comparator;

/**
 * Orders contacts by their index letter, then by name, so that the list's letter sections
 * come in order.
 */
public class PinyinComparator implements Comparator<JcContactEntity> {
	@Override
	public int compare(JcContactEntity o1, JcContactEntity o2) {
		int c = String.valueOf(o1.getLetter()).compareTo(String.valueOf(o2.getLetter()));
		if (c != 0)
			return c;
		return String.valueOf(o1.getContactName()).compareTo(String.valueOf(o2.getContactName()));
	}
}
