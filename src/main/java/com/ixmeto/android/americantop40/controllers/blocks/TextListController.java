/*
 * Shows a block's settings as a tappable ListView. The settings are read from the block in the
 * constructor and again in refreshView, and the inner adapter reads labels, images and the row
 * count from that same field. Notifying the adapter after the re-read therefore redraws the rows
 * from the block's current settings. Tapping a row forwards a "tap" event to the setting at that
 * position.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TextListBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.models.other.settings.TextListSetting;
import com.ixmeto.android.americantop40.views.ESArrayListAdapter;

import java.util.List;

public class TextListController extends BlockViewController {

    /**
     * Shared with TextListAdapter; each entry must be a TextListSetting because the adapter casts
     * entries to read labels and images.
     */
    private List<Setting> mSettingsList;
    private AppViewControllerActivity mContext;
    private ListView mListView;
    private FontSpec mFontSpec;

	public TextListController(Block block) {
		super(block);
        mSettingsList = block.getSettings();
        mFontSpec = getBlock().getFontSpec();
	}

	@Override
	public Class getBlockClass() {
		return TextListBlock.class;
	}

	@Override
	public TextListBlock getBlock() {
		return (TextListBlock) block;
	}

	@Override
    public View getViewLayout(final AppViewControllerActivity context) {
        mContext = context;

        mListView = new ListView(context);
        // The adapter's constructor reads mContext, so it must be created after mContext is
        // assigned above.
        mListView.setAdapter(new TextListAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingsList.get(position).handleEvent(mContext, "tap", view);
            }
        });

        TextListBlock block = getBlock();
        mListView.setDivider(new ColorDrawable(block.getRowSeparatorColor()));

        // With a background image the cache color hint is 0 (transparent), so scrolling does not
        // paint the fill color over the image; otherwise the fill color is used as the hint.
        if (block.getBackgroundImage() != null) {
	       	mListView.setCacheColorHint(0);
        } else {
        	mListView.setCacheColorHint(block.getFillColor());
        }

        mListView.setDivider(new ColorDrawable(block.getRowSeparatorColor()));
        mListView.setDividerHeight(1);
        // Catching Error as well as Exception lets the view still be built when the platform lacks
        // setOverscrollFooter.
        try {
            mListView.setOverscrollFooter(null);
        } catch (Exception e) {
        	
        } catch (Error e) {
        
        }

		setLayoutBackground(context, mListView, block);
		return mListView;
	}

    @Override
    public void refreshView() {
    	// The adapter exists only after getViewLayout, hence the null check; after redrawing, the
    	// list returns to its first row.
    	mSettingsList = block.getSettings();
        if (mListView != null) {
           TextListAdapter adapter = (TextListAdapter) mListView.getAdapter();
           adapter.notifyDataSetChanged();
           mListView.setSelectionAfterHeaderView();
        }
    }

    /**
     * Rows come from mSettingsList, while font, disclosure indicators and line limit come from the
     * block or the font spec captured in the constructor.
     */
    private class TextListAdapter extends ESArrayListAdapter {
 
        public TextListAdapter() {
        	super(mContext, getBlock());
        }
        
    	@Override
    	protected String getDisclosureIndicatorImage() {
            return getBlock().getDisclosureIndicatorImage();
    	}

    	@Override
    	protected FontSpec getFontSpec() {
    		return mFontSpec;
    	}

    	@Override
    	protected String getLabelText(int pos) {
            return ((TextListSetting) mSettingsList.get(pos)).getItem();
    	}

    	@Override
    	protected List getList() {
    		return mSettingsList;
    	}

    	@Override
    	protected boolean hasDisclosureIndicators() {
            return getBlock().hasDisclosureIndicators();
    	}

    	@Override
        protected String getLeftImg(int position) {
            return ((TextListSetting) mSettingsList.get(position)).getLeftImage();
        }

        @Override
        protected String getRightImg(int position) {
            return ((TextListSetting) mSettingsList.get(position)).getRightImage();
        }

        @Override
        protected List<Setting> getSettings() {
            return mSettingsList;
        }

        @Override
        protected int getMaxLines() {
        	return getBlock().getMaxLines();
        }
        

    }


}
