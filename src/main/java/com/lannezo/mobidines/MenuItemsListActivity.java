/*
 * Lists the menu items of the category held on the shared current order and opens
 * MenuItemDetailsActivity for a tapped item, passing its id. onCreate wires the list and the
 * checkout button. onResume rebuilds the rows and the checkout total each time the screen shows,
 * so quantities added on the details screen appear when the user returns.
 */
package com.lannezo.mobidines;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannezo.mobidines.components.ui.ImageListAdapter;
import com.lannezo.mobidines.components.ui.TransparentPanel;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.kudu.R;

import java.util.ArrayList;

public class MenuItemsListActivity extends BaseActivity{
	
	private ListView listView = null;
	private ImageListAdapter itemsAdapter=null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.menu_items_list_activity);
        
        // The category must already be set on the current order; both onCreate and populateList
        // use it without a null check.
        CategoryVo selectedCateogry = getAppSharedData().getCurrentOrder().getSelectedCategory(); 
        
        setTitle("Menu Items");
        
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.menu_items_list_activity_main_layout);
        
        BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
        layout.setBackgroundDrawable(bd);

        listView =(ListView)findViewById(R.id.menu_items_list_activity_list);
        itemsAdapter =new ImageListAdapter(this, R.layout.menu_item_list_row);
        listView.setAdapter(itemsAdapter);
        
       
        ArrayList<MenuItemVo> menuItems = selectedCateogry.getMenuItems();
        TextView categoryName = (TextView)findViewById(R.id.menu_items_list_ativity_category_text);
        
        // With no items, only the name and an alert are shown, and neither the row click nor the
        // checkout listener is attached.
        if (menuItems==null || menuItems.size()<=0){
        	categoryName.setText(selectedCateogry.getCategoryName());
        	showAlert("There's no menu items for the selected category");
        }
        else
        {
            categoryName.setText(selectedCateogry.getCategoryName());
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("rawtypes")
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					
					MenuItemVo selectedItem = (MenuItemVo)itemsAdapter.getRefObj(position);
					// The item is stored on the order, and its id goes in the extra that the
					// details screen uses to look the item up in the shared map.
					getAppSharedData().getCurrentOrder().setSelectedItem(selectedItem);
					
					Intent myIntent = new Intent(MenuItemsListActivity.this, MenuItemDetailsActivity.class);
				    
				    myIntent.putExtra("SELECTED_MENU_ITEM_ID", new Integer(selectedItem.getMenuItemId()));
					startActivity(myIntent);
				}
			});
            
			Button checkout = (Button)findViewById(R.id.menu_items_list_activity_checkout_buttom);
			checkout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(MenuItemsListActivity.this, OrderReviewActivity.class);
					startActivity(myIntent);
				}
			});
            
            /* If the selected store is not available, then hide order buttom. */
            StoreLocationVo storeLocation = getAppSharedData().getSelectedStore();
            // With no selected store the bottom panel stays visible; it is hidden only when a
            // known store is closed.
            if (storeLocation!=null)
            {
	            if (storeLocation.isOpen()==false)
	            {
					TransparentPanel panel = (TransparentPanel)findViewById(R.id.menu_items_list_activity_bottom_panel);
					panel.setVisibility(LinearLayout.GONE);
	            }
            }
        }
    }

	
	private void populateList(){	
		
		// Cleared first because this runs on every resume and would otherwise duplicate rows.
		itemsAdapter.clear();
		
		Bitmap arrow=BitmapFactory.decodeResource(getResources(), R.drawable.arrow_list);
		Bitmap checked = BitmapFactory.decodeResource(getResources(), R.drawable.icon_checked);
		Bitmap tmpChecked;
		CategoryVo selectedCateogry = getAppSharedData().getCurrentOrder().getSelectedCategory(); 
		// A category without items lists nothing; onCreate has already told the user.
		if (selectedCateogry.getMenuItems() != null)
		for (MenuItemVo menuItem : selectedCateogry.getMenuItems())
		{
			tmpChecked = null;
			// The check icon appears once addToOrderAction has raised the item's quantity above
			// zero.
			if (menuItem.getQuantity() > 0)
				tmpChecked = checked;
			
			// Example row text: "2 - Burger\n\nPrice: $5.00", which shows the base price, not the
			// customized one.
			itemsAdapter.addRow(arrow, tmpChecked, 
								menuItem.getQuantity()+" - " + menuItem.getItemName() + "\n\nPrice: $" + menuItem.getBasePriceAsBigDecimal().toString(),			
								menuItem);
		}
		itemsAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again when returning from the details or checkout screens, so
		// rows and total reflect the latest order.
		populateList();
		Button checkOut = (Button)findViewById(R.id.menu_items_list_activity_checkout_buttom);
		checkOut.setText("Check out ($"+Utils.round(getAppSharedData().getCurrentOrder().getTotalOrder())+")");
	}
}
