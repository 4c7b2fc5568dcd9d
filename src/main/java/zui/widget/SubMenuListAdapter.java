/*
 * Turns an ActionMenu into list rows, showing either its visible top-level items or, after
 * toggleSubmenu, one submenu's header followed by its items, all marked as indented. setMenu must
 * run first: it stores the source menu, copies its items into flatMenu and builds entries, which
 * getView, getItem and toggleSubmenu then read. Every rebuild refills entries from flatMenu and
 * keeps only visible items. The submenuExpanded flag lets refreshMenu leave an expanded submenu in
 * place for one call.
 */
package zui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import menu.ActionMenu;

public class SubMenuListAdapter extends BaseAdapter{

	private Context context;
	private int layoutRes;
	
	private ArrayList<MenuEntry> entries;
	private ActionMenu sourceMenu;
	private ActionMenu flatMenu;
	
	/**
	 * Set by toggleSubmenu when a submenu is expanded; refreshMenu reads it to skip one rebuild
	 * and then clears it.
	 */
	private boolean submenuExpanded;
	
	public SubMenuListAdapter(Context context, int layoutRes){
		this.context=context;
		this.layoutRes=layoutRes;
	}
	
	@Override
	public int getCount(){
		// Reports zero rows if called before setMenu, since entries is created there.
		return entryCount();
	}

	@Override
	public Object getItem(int index){
		return entries.get(index);
	}

	@Override
	public long getItemId(int index){
		return entries.get(index).getItemId();
	}
	
	/**
	 * Falls back to the row position itself when setMenu has not run yet, so callers get a value
	 * instead of touching a null list.
	 */
	public int getEntryId(int index){
		if(entries!=null)return entries.get(index).getItemId();
		return index;
	}
	
	private int entryCount(){
		if(entries==null)return 0;
		return entries.size();
	}
	
	/**
	 * Adds a copy of source to menu with the same group, id, order and title, then copies its
	 * state; if add returns null, only that state copy is skipped.
	 */
	private void copyMenuItem(Menu menu, MenuItem source){
		MenuItem item=menu.add(source.getGroupId(),source.getItemId(),source.getOrder(),source.getTitle());
		if(item!=null){
			item.setVisible(source.isVisible());
			item.setCheckable(source.isCheckable());
			item.setChecked(source.isChecked());
			item.setEnabled(source.isEnabled());
			item.setIcon(source.getIcon());
		}
	}
	
	/**
	 * Row positions count visible items only: with three items and the second hidden, row 1 maps
	 * to the third item. indent is the same for every entry built in one call.
	 */
	private void rebuildEntries(Menu sourceMenu, boolean indent){
		entries.clear();
		for(int i=0;i<sourceMenu.size();i++){
			MenuItem item=sourceMenu.getItem(i);
			if(item.isVisible()){
				MenuEntry entry=new MenuEntry(item.getItemId(),item.getTitle());
				if(item.hasSubMenu())entry.setHasSubMenu(true);
				entry.setIcon(item.getIcon());
				entry.setIndented(indent);
				entries.add(entry);
			}
		}
	}
	
	/**
	 * Reuses the existing entries list on later calls, so getView never holds a stale list object.
	 */
	public void setMenu(ActionMenu menu){
		sourceMenu=menu;
		flatMenu=new ActionMenu(context);
		for(int i=0;i<sourceMenu.size();i++)flatMenu.addItem(sourceMenu.getItem(i));
		if(entries==null)entries=new ArrayList<MenuEntry>();
		rebuildEntries(flatMenu,false);
	}
	
	/**
	 * While a submenu is expanded, this call leaves its rows in place and only clears the flag, so
	 * the next call rebuilds the top level.
	 */
	public void refreshMenu(){
		if(!submenuExpanded){
			flatMenu=new ActionMenu(context);
			for(int i=0;i<sourceMenu.size();i++)flatMenu.addItem(sourceMenu.getItem(i));
			rebuildEntries(flatMenu,false);
		}
		submenuExpanded=false;
	}
	
	/**
	 * index is a row position in entries. For a row with a submenu, the rows become its header
	 * then each of its items, and it returns true; otherwise only the flag changes and it returns
	 * false, as it also does before setMenu.
	 */
	public boolean toggleSubmenu(int index){
		boolean success=false;
		if(entries!=null){
			MenuEntry root=entries.get(index);
			if(root.hasSubMenu()){
				// Looks the item up by id in the original menu rather than in flatMenu.
				SubMenu source=sourceMenu.findItem(root.getItemId()).getSubMenu();
				flatMenu=new ActionMenu(context);
				//copy header
				copyMenuItem(flatMenu,source.getItem());
				//copy contents
				int subItems=source.size();
				for(int i=0;i<subItems;i++){
					copyMenuItem(flatMenu,source.getItem(i));
				}
				rebuildEntries(flatMenu,true);
				submenuExpanded=true;
				success=true;
			}
			else{
				submenuExpanded=false;
			}
		}
		return success;
	}
		
	
	private class MenuEntry{
		private int itemId;
		private CharSequence title;
		private Drawable icon;
		private boolean hasSubMenu;
		private boolean indented;
		
		public MenuEntry(int id, CharSequence title){
			itemId = id;
			this.title=title;
			icon = null;
			hasSubMenu = false;
			indented = false;
		}
		
		public CharSequence getTitle(){
			return title;
		}
		
		public Drawable getIcon(){
			return icon;
		}
		
		public int getItemId(){
			return itemId;
		}
		
		public boolean hasSubMenu(){
			return hasSubMenu;
		}
		
		public boolean isIndented(){
			return indented;
		}

		public void setHasSubMenu(boolean submenu){
			hasSubMenu = submenu;
		}
		
		public void setIcon(Drawable icon_){
			icon = icon_;
		}
		
		public void setIndented(boolean indent){
			indented = indent;
		}
	}
	
	//row layout holder
	private class RowHolder{
		public TextView titleView;
		public ImageView iconView;
		public ImageView arrowView;
	}
	
	
	/**
	 * Inflated rows keep their RowHolder as a tag so recycled rows skip findViewById. The arrow
	 * and icon views may be absent from the layout, hence the null checks; icons show only for
	 * indented rows that have one.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent){
		View row = convertView;
		RowHolder holder =null;
		
		if(row==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			row=inflater.inflate(layoutRes, parent, false);
			holder=new RowHolder();
			holder.titleView=(TextView) row.findViewById(android.R.id.text1);
			holder.iconView=(ImageView)row.findViewById(android.R.id.icon);
			holder.arrowView=(ImageView)row.findViewById(android.R.id.icon1);
			row.setTag(holder);
		}
		else{
			holder = (RowHolder)row.getTag();
		}
		
		MenuEntry entry = entries.get(index);
		holder.titleView.setText(entry.getTitle());
		if(holder.arrowView!=null){
			if(entry.hasSubMenu())holder.arrowView.setVisibility(View.VISIBLE);
			else holder.arrowView.setVisibility(View.GONE);
		}
		if(holder.iconView!=null){
			if(entry.getIcon()!=null && entry.isIndented()){
				holder.iconView.setImageDrawable(entry.getIcon());
				holder.iconView.setVisibility(View.VISIBLE);
			}
			else holder.iconView.setVisibility(View.GONE);
		}
		return row;
	}

}
