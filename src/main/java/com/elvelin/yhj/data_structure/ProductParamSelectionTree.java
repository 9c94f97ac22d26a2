/*
 * Tree node for product parameter selection, linked up to its parent and down to its children.
 */
package com.elvelin.yhj.data_structure;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品参数选择 数据树
 */
public class ProductParamSelectionTree {     
	public String name;//参数值
	public boolean selected;//是否被选中
	public ProductParamSelectionTree parent;
	public List<ProductParamSelectionTree> children=new ArrayList<>();
}
