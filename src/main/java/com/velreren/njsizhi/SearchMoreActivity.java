/*
 * Shows a two-pane category browser. The left list comes from CategoryData.getItems, and selecting
 * row N replaces the right list with CategoryData.subCategories[N] and highlights that row. Row 0
 * is preselected at start, so subCategories needs an entry for every top-level item.
 */
package com.velreren.njsizhi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import lib.base.adapter.CategoryAdapter;
import lib.base.adapter.SubCategoryAdapter;
import lib.base.data.CategoryData;

import java.util.List;
import java.util.Map;

public class SearchMoreActivity extends Activity {
	
	private List<Map<String, Object>> items;
	
	private ListView categoryList; // 顶级分类列表
    private ListView subCategoryList; // 二级分类列表
	
	CategoryAdapter topAdapter;
	SubCategoryAdapter subAdapter;
	
	private ImageView backButton; // 返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Must follow requestWindowFeature, which Android rejects once content has been set.
		setContentView(R.layout.search_more);
		
		initViews();
	}
	
	private void initViews() {
		// 初始化控件
        backButton = findViewById(R.id.button_back);
        categoryList = findViewById(R.id.category_list);
        subCategoryList = findViewById(R.id.sub_category_list);
        
		// 返回按钮点击事件
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        // 初始化顶级分类列表适配器
        items = CategoryData.getItems();
        topAdapter = new CategoryAdapter(this, items);
        // Index 0 here must match the subCategories[0] shown at the end of this method.
        topAdapter.setSelectedPosition(0); // 设置高亮项为默认选中项
        categoryList.setAdapter(topAdapter);

        // 设置顶级列表点击事件
        TopItemClickListener itemClickListener = new TopItemClickListener();
        categoryList.setOnItemClickListener(itemClickListener);
        
        // 加载默认选中的二级分类
        showSubCategories(CategoryData.subCategories[0]);
	}
	
	/**
     * 显示指定的二级分类
     */
    private void showSubCategories(String[] categories) {
        // 初始化二级列表适配器
        subAdapter = new SubCategoryAdapter(this, categories);
        // A new adapter is built for each selection rather than updating the old one.
        subCategoryList.setAdapter(subAdapter);
        
        subAdapter.notifyDataSetChanged();
    }
    
    /**
     * 顶级分类项点击事件监听器
     */
    private class TopItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 显示选中的二级列表
            // position indexes subCategories directly, so both arrays must keep the same length
            // and order.
            showSubCategories(CategoryData.subCategories[position]);
            
            topAdapter.setSelectedPosition(position); // 设置选中项为高亮
            topAdapter.notifyDataSetChanged(); // 通知相应的适配器值改变
        }
    }
}
