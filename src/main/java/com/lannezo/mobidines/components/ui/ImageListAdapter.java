/*
 * Backs a list view whose rows each show one line of text and up to two bitmaps, and carry a
 * caller-supplied reference object. Callers fill the adapter with addRow and empty it with clear;
 * getRefObj gives back the object stored for a tapped position. getView reuses a recycled row view
 * when one is passed in, otherwise inflates the layout given to the constructor, then writes the
 * row's text and both images into it.
 */
package com.lannezo.mobidines.components.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannezo.mobidines.kudu.R;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter
{

    private Activity activity;
    private ArrayList<ImageListLine> data;
    private LayoutInflater inflater=null;
    /**
     * Layout resource inflated for each new row; it must contain row_text, row_image_right and
     * row_image_left, because getView looks up and sets all three.
     */
    private int row_layout_id = -1;

    public ImageListAdapter(Activity a, int rowLayoutId) {
        activity = a;
    	data = new ArrayList<ImageListLine>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row_layout_id = rowLayoutId;
    }

    public int getCount() {
        return data.size();
    }
    
    /**
     * This form leaves leftImage null, so getView sets the left image view to no bitmap for the
     * row.
     */
    public void addRow(Bitmap imgRight, String lineText, Object refObj) {
    	ImageListLine l = new ImageListLine();
    	l.rightImage = imgRight;
    	l.lineText = lineText;
    	l.refObj = refObj;
    	data.add(l);
    }

    public void addRow(Bitmap imgRight, Bitmap imgLeft, String lineText, Object refObj) {
    	ImageListLine l = new ImageListLine();
    	l.rightImage = imgRight;
    	l.leftImage = imgLeft;
    	l.lineText = lineText;
    	l.refObj = refObj;
    	data.add(l);
    }

    public Object getItem(int position) {
        return data.get(position);
    }
    
    public Object getRefObj(int position) {
        return data.get(position).refObj;
    }

    public long getItemId(int position) {
        // The id is the row position, so ids shift after clear and new addRow calls.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ImageListLine l = data.get(position);
        // A recycled view already has the three child views, so only a fresh row needs inflating;
        // every field is rewritten below either way.
        if(convertView==null) {
            vi = inflater.inflate(row_layout_id, null);
        }
        
        TextView rowText=(TextView)vi.findViewById(R.id.row_text);
        ImageView imgRight=(ImageView)vi.findViewById(R.id.row_image_right);
        ImageView imgLeft=(ImageView)vi.findViewById(R.id.row_image_left);
        rowText.setText(l.lineText);
        imgRight.setImageBitmap(l.rightImage);
        imgLeft.setImageBitmap(l.leftImage);

        return vi;
    }

    public void clear() {
    	data.clear();
    }

    /**
     * One row's data; the bitmaps may be null and then show as empty image views.
     */
    private class ImageListLine {
    	public String lineText;
    	public Object refObj;
    	public Bitmap rightImage;
    	public Bitmap leftImage;
    }
    
}
