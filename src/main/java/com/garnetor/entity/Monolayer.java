/*
 * Holds a list of Leader objects that starts empty; the setter swaps in the caller's list
 * reference as given.
 */
package com.garnetor.entity;

import java.util.ArrayList;
import java.util.List;

public class Monolayer {
    private List<Leader> listLeaders = new ArrayList<Leader>();

	public void setListLeaders(List<Leader> listLeaders) {
		this.listLeaders = listLeaders;
	}

	public List<Leader> getListLeaders() {
		return listLeaders;
	}

}
