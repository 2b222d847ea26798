/*
 * Keeps the settled cells of a 10-wide, 17-tall board twice: as Diamond objects in vDiamonds and
 * as an [x][y] occupancy grid. Landed pieces enter through addDiamonds. update clears each full
 * row, drops the cells above it, then rebuilds the grid from vDiamonds so both views agree.
 * getWordFillstype returns the live grid.
 */
package com.badlogic.androidgames.diamonds.shap;

import android.util.Log;

import com.badlogic.androidgames.diamonds.Const;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 游戏世界，用以存储存在的小方块
 *
 */
public class ShapWorld extends Shap{
	/**
	 * X轴方向为10个单位
	 * Y轴方向为17个单位
	 * 存储x*y个单位的信息
	 */
	private boolean[][] wordFillstype;
	
	public ShapWorld(Const.DiaColor color, int initX, int initY) {
		super(Const.SHAPTYPE.SHAPTYPE_WORLD, color, initX,initY);
		
		wordFillstype = new boolean[10][17];
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 17; j++) {
				wordFillstype[i][j] = false;
			}
		}
	}

	@Override
	public List<Diamond> diamondsAfterChangeShap() {
		return null;
	}

	@Override
	public boolean changeShap() {
		return false;
	}

	@Override
	public boolean init(int initX, int initY) {
		return false;
	}
	/**
	 * Stores the same Diamond objects, which update later moves. Cells still above the top
	 * (y < 0) are left out.
	 */
	public void addDiamonds(List<Diamond> vdiamonds){
		for(Diamond diamond : vdiamonds){
			if (diamond.y < 0)
				continue;
			vDiamonds.add(diamond);
			// A cell with x outside 0..9 or y of 17 or more throws ArrayIndexOutOfBoundsException.
			wordFillstype[diamond.x][diamond.y] = true;
		}
	}
	/**
	 * 更新
	 * @return 返回消除的行数 
	 */
	public int update(){
		int delRow = 0;
		ArrayList<Integer> fillRow = new ArrayList<Integer>();
		// Rows are collected top to bottom, and y grows downward, so each removal shifts only rows
		// above it and the lower full rows still in the list keep their indices. With rows 15 and
		// 16 full, clearing 15 moves rows 0-14 down one, then row 16 is cleared.
		for(int i=0; i < 17; i++){
			boolean allFill = true;
			for(int j =0; j < 10; j++){
				if(!wordFillstype[j][i]){
					allFill = false;
					break;
				}
			}
			if(allFill){
				fillRow.add(i);
				delRow++;
			}
		}
		for(Integer integer : fillRow){
			Log.d("remove","row:"+new Integer(integer).toString() );
			Iterator<Diamond> ite = vDiamonds.iterator();
			while (ite.hasNext()) {
				Diamond diamond = ite.next();
				if(diamond.y == integer){
					wordFillstype[diamond.x][diamond.y] = false;
					ite.remove();
				}
			}
			ite = vDiamonds.iterator();
			while (ite.hasNext()) {
				Diamond diamond = ite.next();
				if(diamond.y < integer){
					wordFillstype[diamond.x][diamond.y] = false;
					diamond.y++;
					wordFillstype[diamond.x][diamond.y] = true;
				}
				
			}
		}
		
		// The per-cell flag updates above can clear a cell that another moved diamond has just
		// filled, so the grid is rebuilt from vDiamonds here.
		synchronization();
		return delRow;
	}
	
	public boolean[][] getWordFillstype() {
		return wordFillstype;
	}

	protected void synchronization(){
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 17; y++) {
				wordFillstype[x][y] = false;
			}
		}		
		for (Diamond diamond : vDiamonds) {
			wordFillstype[diamond.x][diamond.y] = true;
		}
		
	}
}
